/*
 * Shows a pop-up announcing an unlocked gift of hints, a gallery level or a music track, with a
 * title, a message, an icon and one action button that fits the gift kind. A caller picks the kind
 * through one of the setType methods, which store the kind and its message key and then rebuild
 * the text and the layout. reconstruct reads giftType to choose the icon and the button. The
 * readyToDisplay flag is set from outside and cleared whenever the window is shown.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.enums.GiftType;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.utils.AppSpecificUtils;

public class UnlockedGiftWindow extends AbstractWindow {

    /**
     * Stays null until a setType method runs; reconstruct then takes its final else branch and
     * shows the gallery icon and button.
     */
    private GiftType giftType;
    private boolean readyToDisplay;
    /**
     * Message key read by refreshLocalization; each setType method replaces it together with
     * giftType.
     */
    private MyBundle currentBundle = MyBundle.UNLOCKED_GIFT_MESSAGE_HINT;
    /**
     * Written only by setTypeMusicTrack and read only by the play-music listener, so it keeps the
     * last track set even after the gift kind changes.
     */
    private int unlockedMusicTrack;

    private Label title;
    private Label message;
    private Image hintImage;
    private Image musicImage;
    private Image artGalleryImage;
    /**
     * A single nine-patch drawable is shared as the background of all three buttons.
     */
    private NinePatchDrawable buttonBackgroundPatch;
    private AbstractWindow.AbstractPopUpButton artGalleryButton;
    private AbstractWindow.AbstractPopUpButton playMusicButton;
    private AbstractWindow.AbstractPopUpButton closeButton;

    public UnlockedGiftWindow(final MyGame myGame) {
        super(myGame);

        // Labels and buttons start with empty text, which refreshLocalization fills in.
        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        hintImage = new Image(
            new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.HINT_IMAGE))),
            Scaling.fit
        );
        musicImage = new Image(
            new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.BUTTON_MUSIC_ON))),
            Scaling.fit
        );
        artGalleryImage = new Image(
            new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.GALLERY_ICON))),
            Scaling.fit
        );

        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));
        artGalleryButton = new AbstractWindow.AbstractPopUpButton(
            "",
            myGame.localizationManager.getSmallFont(),
            null,
            buttonBackgroundPatch
        );
        playMusicButton = new AbstractWindow.AbstractPopUpButton(
            "",
            myGame.localizationManager.getSmallFont(),
            null,
            buttonBackgroundPatch
        );
        closeButton = new AbstractWindow.AbstractPopUpButton(
            "",
            myGame.localizationManager.getSmallFont(),
            null,
            buttonBackgroundPatch
        );

        artGalleryButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // The gallery request is stored in the game screen's switch settings before the
                // transition, so it is already set when the transition to home begins.
                myGame.gameScreen.getSwitchToAnimatedScreenSettings().setShowArtGalleryWindow(true);
                myGame.gameScreen.transitionToHome();
            }
        });
        playMusicButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // This window is closed first, and the track is handed to the settings window
                // before that window is displayed.
                myGame.windowsManager.closeWindow(UnlockedGiftWindow.this);
                myGame.windowsManager.getSettingsWindow().unlockAndHighlightTrackOnOpen(unlockedMusicTrack);
                myGame.windowsManager.displayWindow(myGame.windowsManager.getSettingsWindow());
            }
        });
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.windowsManager.closeWindow(UnlockedGiftWindow.this);
            }
        });

        // The window starts hidden.
        hide(true);
    }

    @Override
    protected void refreshLocalization() {
        // The font is changed on the existing style, and setStyle is then called so the label
        // picks up the new font.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.UNLOCKED_GIFT_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        // Only the hint message is passed through String.format, with the configured hint amount
        // as its argument; the other keys are used as they are.
        if(giftType == GiftType.HINTS) {
            message.setText(String.format(myGame.localizationManager.getBundle().get(currentBundle.value),
                GlobalConstants.getInstance().experienceConfig.getHintAmountGift()));
        } else {
            message.setText(myGame.localizationManager.getBundle().get(currentBundle.value));
        }

        playMusicButton.getStyle().font = myGame.localizationManager.getSmallFont();
        playMusicButton.setStyle(playMusicButton.getStyle());
        playMusicButton.setText(myGame.localizationManager.getBundle().get(MyBundle.PLAY.value));

        artGalleryButton.getStyle().font = myGame.localizationManager.getSmallFont();
        artGalleryButton.setStyle(artGalleryButton.getStyle());
        artGalleryButton.setText(myGame.localizationManager.getBundle().get(MyBundle.ART_GALLERY_TITLE.value));

        closeButton.getStyle().font = myGame.localizationManager.getSmallFont();
        closeButton.setStyle(closeButton.getStyle());
        closeButton.setText(myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value));
    }

    /**
     * Each setType method refreshes the text before the layout, so the layout is built from the
     * new strings.
     */
    public void setTypeHint() {
        giftType = GiftType.HINTS;
        currentBundle = MyBundle.UNLOCKED_GIFT_MESSAGE_HINT;
        refreshLocalization();
        refreshLayout();
    }

    public void setTypeGalleryLevel() {
        giftType = GiftType.GALLERY_LEVEL;
        currentBundle = MyBundle.UNLOCKED_GIFT_MESSAGE_GALLERY_LEVEL;
        refreshLocalization();
        refreshLayout();
    }

    /**
     * The track number is stored without any check and passed later to the settings window when
     * Play is clicked.
     */
    public void setTypeMusicTrack(int trackNumber) {
        giftType = GiftType.MUSIC;
        currentBundle = MyBundle.UNLOCKED_GIFT_MESSAGE_MUSIC;
        this.unlockedMusicTrack = trackNumber;
        refreshLocalization();
        refreshLayout();
    }

    /**
     * Set from outside; onShow resets it to false.
     */
    public void setReadyToDisplay(boolean readyToDisplay) {
        this.readyToDisplay = readyToDisplay;
    }

    public boolean isReadyToDisplay() {
        return readyToDisplay;
    }

    @Override
    protected void refreshColors() {
        // All three buttons use the theme's call-to-action colour, so switching the gift kind
        // needs no change of colour.
        artGalleryButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        playMusicButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        closeButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    @Override
    protected void refreshConfig() {
    }

    @Override
    protected void onShow() {
        myGame.assets.playSound(Assets.SOUND_DAILY_REWARD_WINDOW_APPEAR);
        readyToDisplay = false;
    }

    @Override
    protected void reconstruct() {
        clearChildren();
        // The divider width follows the current window width before the divider is added to the
        // table.
        divider.setDividerWidth(getWidth());

        clearChildren();

        // The title's preferred width is 80% of the window width; for example, a window 1000 wide
        // gives 800.
        add(title).expandX().prefWidth(getWidth() * 0.8f);
        row();
        add(divider).pad(65, 0, 100, 0);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(0, 0, 100, 0);
        row();

        // Hints pair the hint icon with the Close button, music pairs the music icon with Play,
        // and any other kind, null included, pairs the gallery icon with the gallery button. Each
        // icon is 175 by 175 with 100 of padding below it.
        if(giftType == GiftType.HINTS) {
            add(hintImage).pad(0, 0, 100, 0).size(175, 175);
            row();
            add(getButtonsTableVertical(closeButton));
        } else if(giftType == GiftType.MUSIC) {
            add(musicImage).pad(0, 0, 100, 0).size(175, 175);
            row();
            add(getButtonsTableVertical(playMusicButton));
        } else {
            add(artGalleryImage).pad(0, 0, 100, 0).size(175, 175);
            row();
            add(getButtonsTableVertical(artGalleryButton));
        }

        // pack resizes the window to its new contents, so refreshPosition runs afterwards against
        // the final size, and the close button is added last.
        pack();
        refreshPosition();
        addCloseButton();
    }
}
