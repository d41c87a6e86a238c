/*
 * Builds the end-of-game window: four text labels, a row of community image buttons and one
 * more-games button, all created once in the constructor and kept in fields. refreshLocalization
 * supplies fonts and texts from the current bundle, and refreshColors tints the button.
 * reconstruct then stacks every actor in a single-column table sized from the window's current
 * width, so width and texts need to be set before it runs. Each click opens an external page and
 * logs an analytics event, and the window starts out hidden.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.utils.AppSpecificUtils;

public class GameCompleteWindow extends AbstractWindow {

    private Label title;
    private Label youHaveCompleted;
    private Label gameTitle;
    private Label socialMessage;
    private TextureRegionDrawable unitPixel;
    /**
     * Rounded-corner background for the pop-up button; its tint is applied later in refreshColors.
     */
    private NinePatchDrawable buttonBackgroundPatch;
    private AbstractPopUpButton moreGames;
    private ImageButton youtubeButton;
    private ImageButton instagramButton;
    private ImageButton facebookButton;
    private ImageButton twitterButton;
    private ImageButton emailButton;
    private ImageButton tiktokButton;
    private HorizontalGroup communityButtonsGroup;

    public GameCompleteWindow(MyGame myGame) {
        super(myGame);

        // Labels start with empty text; fonts and strings are filled in by refreshLocalization, so
        // nothing readable shows until that has run.
        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        // With touch disabled, hits pass through the label to the window behind it.
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        youHaveCompleted = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        youHaveCompleted.setTouchable(Touchable.disabled);
        // A wrapping label breaks lines at the width its table cell gives it; reconstruct sets a
        // preferred width so long translated text wraps instead of widening the window.
        youHaveCompleted.setWrap(true);
        youHaveCompleted.setAlignment(Align.center);

        gameTitle = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getLargeFont()).build());
        gameTitle.setTouchable(Touchable.disabled);
        gameTitle.setWrap(true);
        gameTitle.setAlignment(Align.center);

        socialMessage = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        socialMessage.setTouchable(Touchable.disabled);
        socialMessage.setWrap(true);
        socialMessage.setAlignment(Align.center);

        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));

        // Created with empty text; refreshLocalization sets its font and text, and refreshColors
        // sets its background tint.
        moreGames = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(),
                null, buttonBackgroundPatch);

        youtubeButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_YOUTUBE)), null).build());

        instagramButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_INSTAGRAM)), null).build());

        facebookButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_FACEBOOK)), null).build());

        twitterButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_TWITTER)), null).build());

        emailButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_EMAIL)), null).build());

        tiktokButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_TIKTOK)), null).build());

        // Spaces the buttons 70 units apart in one row. Transform is off because the group is
        // never rotated or scaled, so it can draw its children without pushing its own transform
        // matrix.
        communityButtonsGroup = new HorizontalGroup();
        communityButtonsGroup.space(70f);
        communityButtonsGroup.setTransform(false);

        // The order of addActor calls is the left-to-right order on screen.
        communityButtonsGroup.addActor(youtubeButton);
        communityButtonsGroup.addActor(instagramButton);
        communityButtonsGroup.addActor(facebookButton);
        communityButtonsGroup.addActor(tiktokButton);
        communityButtonsGroup.addActor(emailButton);
        // pack sizes the group to its row of buttons, and the table cell in reconstruct takes that
        // as its preferred size.
        communityButtonsGroup.pack();

        moreGames.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The event is logged before the platform check, so it is recorded even on an
                // application type with no branch below, where nothing is opened.
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.MORE_GAMES_EVENT.value, "moreGames");

                // Each store listing matches the running platform; any other application type
                // opens nothing.
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    Gdx.net.openURI("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
                } else if (Gdx.app.getType().equals((Application.ApplicationType.iOS))) {
                    Gdx.net.openURI("https://apps.apple.com/us/developer/sample-games/id000000000");
                } else if (Gdx.app.getType().equals((Application.ApplicationType.Desktop))) {
                    Gdx.net.openURI("https://store.steampowered.com/curator/00000000-Sample-Games/#browse");
                }
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // The hover sound plays only on desktop and only for pointer -1, which scene2d
                // uses for plain mouse movement. A touch enter carries a real pointer index, so
                // tapping never plays it.
                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    if (pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            }
        });

        youtubeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.youtube.com/channel/CHANNEL_ID");
                // Every community button logs the same event type, and this string parameter is
                // the only thing that tells them apart.
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value, "youtube");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    if (pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            }
        });

        instagramButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.instagram.com/sample.games");
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value, "instagram");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    if (pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            }
        });

        facebookButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.facebook.com/SampleGames/");
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value, "facebook");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    if (pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            }
        });

        tiktokButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.tiktok.com/@sample.games");
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value, "tiktok");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    if (pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            }
        });

        emailButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://eepurl.com/NEWSLETTER_ID");
                // The mail-icon button reports itself as the newsletter in analytics.
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value, "newsletter");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    if (pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            }
        });

        // The window starts hidden, and this runs only after all actors and listeners exist.
        hide(true);
    }

    @Override
    protected void refreshLocalization() {
        // The font is changed on the existing style and setStyle is called again because Label
        // re-measures its text only in setStyle. Setting the field alone would keep laying out
        // with the old font.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        // The text is looked up in the current bundle on every call, so calling this again after a
        // language switch replaces each string.
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.GAME_COMPLETE_TITLE.value));

        youHaveCompleted.getStyle().font = myGame.localizationManager.getSmallFont();
        youHaveCompleted.setStyle(youHaveCompleted.getStyle());
        youHaveCompleted.setText(myGame.localizationManager.getBundle().get(MyBundle.GAME_COMPLETE_MESSAGE_1.value));

        gameTitle.getStyle().font = myGame.localizationManager.getLargeFont();
        gameTitle.setStyle(gameTitle.getStyle());
        gameTitle.setText(myGame.localizationManager.getBundle().get(MyBundle.GAME_TITLE_UPPERCASE.value));

        socialMessage.getStyle().font = myGame.localizationManager.getSmallFont();
        socialMessage.setStyle(socialMessage.getStyle());
        socialMessage.setText(myGame.localizationManager.getBundle().get(MyBundle.GAME_COMPLETE_MESSAGE_2.value));

        // The button is refreshed the same way through its own style.
        moreGames.getStyle().font = myGame.localizationManager.getSmallFont();
        moreGames.setStyle(moreGames.getStyle());
        moreGames.setText(myGame.localizationManager.getBundle().get(MyBundle.MORE_GAMES.value));
    }

    /**
     * No part of this window depends on configuration.
     */
    @Override
    protected void refreshConfig() {

    }

    @Override
    protected void refreshColors() {
        // Only the more-games button takes a colour from the theme.
        moreGames.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    @Override
    protected void reconstruct() {
        clearChildren();
        // The divider is stretched to the window's current width before it is placed as a row.
        divider.setDividerWidth(getWidth());

        clearChildren();
        // Rows stack from top to bottom: the title at 80% of the window width, the divider, three
        // text blocks, the social row and the button table. Bottom padding of 100 units (120 under
        // the social row) separates them, and the divider also gets 65 units above it.
        add(title).expandX().prefWidth(getWidth() * 0.8f);
        row();
        add(divider).pad(65f, 0f, 100f, 0f);
        row();
        // The full window width as preferred width is what makes these wrapping labels break at
        // the window edge.
        add(youHaveCompleted).expandX().prefWidth(getWidth()).pad(0f, 0f, 100f, 0f);
        row();
        add(gameTitle).expandX().prefWidth(getWidth()).pad(0f, 0f, 100f, 0f);
        row();
        add(socialMessage).expandX().prefWidth(getWidth()).pad(0f, 0f, 100f, 0f);
        row();
        add(communityButtonsGroup).pad(0f, 0f, 120f, 0f);
        row();
        // The single button sits in the base class's vertical button table.
        add(getButtonsTableVertical(moreGames));

        // pack sizes the window to its rows before refreshPosition and the close button run, so
        // both work with the final size.
        pack();
        refreshPosition();
        addCloseButton();
    }
}
