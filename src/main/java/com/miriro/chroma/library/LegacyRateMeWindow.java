/*
 * Shows a modal prompt asking the player to rate the game, with three choices. Each choice logs an
 * analytics event, plays a click, stores a LegacyRateMeStatus in preferences and closes the window
 * through the windows manager. The constructor builds the labels and buttons with empty text and
 * fonts only. refreshLocalization fills in their text, refreshColors tints the buttons, and
 * reconstruct lays out the title, divider, message and a vertical button column. display sets a
 * flag that callers can read through wasShownDuringSession.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.enums.LegacyRateMeStatus;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.utils.AppSpecificUtils;

public class LegacyRateMeWindow extends AbstractWindow {
    /**
     * Set only in display and never cleared in this class, so once the window has been shown it
     * stays true for the life of this instance.
     */
    private boolean wasShownDuringSession;
    private Label title, message;
    private TextureRegionDrawable unitPixel;
    private NinePatchDrawable buttonBackgroundPatch;
    private AbstractPopUpButton rateMe, maybeLater, never;

    public LegacyRateMeWindow(final MyGame myGame) {
        super(myGame);
        // Closing on an outside touch is turned off, so the three button listeners below are the
        // only paths in this class that close the window, and each one records a status first.
        setCloseOnOutsideTouch(false);
        // The labels start with empty text, and refreshLocalization supplies the real strings and
        // fonts.
        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        // Labels are excluded from hit detection so they take no touch events.
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
        message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);
        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));
        rateMe = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        maybeLater = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        never = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        // The steps run in this order: log the choice, open the platform store page, play the
        // sound, save RATED, then close.
        rateMe.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.LEGACY_RATE_ME_WINDOW_EVENT.value, "rate me");
                // Only Android and iOS open a store page; any other application type skips both
                // branches but still records RATED and closes.
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    Gdx.net.openURI("https://play.google.com/store/apps/details?id=YOUR_PACKAGE_NAME");
                } else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                    Gdx.net.openURI("https://apps.apple.com/app/idYOUR_APP_ID");
                }
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // The status is saved before the window closes, so the choice persists even when
                // no page was opened.
                myGame.preferences.setLegacyRateMeStatus(LegacyRateMeStatus.RATED);
                myGame.windowsManager.closeWindow(LegacyRateMeWindow.this);
            }
        });
        maybeLater.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.LEGACY_RATE_ME_WINDOW_EVENT.value, "maybe later");
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.preferences.setLegacyRateMeStatus(LegacyRateMeStatus.LATER);
                myGame.windowsManager.closeWindow(LegacyRateMeWindow.this);
            }
        });
        never.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.LEGACY_RATE_ME_WINDOW_EVENT.value, "never");
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.preferences.setLegacyRateMeStatus(LegacyRateMeStatus.NEVER);
                myGame.windowsManager.closeWindow(LegacyRateMeWindow.this);
            }
        });
        // The window is created hidden and only appears once it is displayed.
        hide(true);
    }

    public boolean wasShownDuringSession() {
        return wasShownDuringSession;
    }

    @Override
    void display() {
        super.display();
        // The flag is set after the base display has run, marking that the prompt reached the
        // screen during this session.
        this.wasShownDuringSession = true;
    }

    @Override
    protected void refreshLocalization() {
        // The font is changed on the label's existing style object, and the same object is passed
        // back through setStyle so the label re-reads it; changing the field alone would leave the
        // label using its old font layout.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        // The title template receives the uppercase game title as its single format argument; for
        // example, a template "Enjoying %s?" with "GAME" gives "Enjoying GAME?".
        title.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_TITLE.value), myGame.localizationManager.getBundle().get(MyBundle.GAME_TITLE_UPPERCASE.value)));
        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        message.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_MESSAGE.value));
        rateMe.getStyle().font = myGame.localizationManager.getSmallFont();
        rateMe.setStyle(rateMe.getStyle());
        rateMe.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_NOW_OPTION.value));
        maybeLater.getStyle().font = myGame.localizationManager.getSmallFont();
        maybeLater.setStyle(maybeLater.getStyle());
        maybeLater.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_LATER_OPTION.value));
        never.getStyle().font = myGame.localizationManager.getSmallFont();
        never.setStyle(never.getStyle());
        never.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_NEVER_OPTION.value));
    }

    @Override
    protected void refreshColors() {
        // All three buttons share the call-to-action background color, so none is visually
        // favored.
        rateMe.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        maybeLater.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        never.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    @Override
    protected void refreshConfig() {}

    @Override
    protected void reconstruct() {
        // Rebuilds the layout from the current width: title at 80% of the width, a divider as wide
        // as the window with 65 above and 100 below it, a wrapping full-width message with 100
        // below it, then the stacked buttons.
        clearChildren();
        divider.setDividerWidth(getWidth());
        clearChildren();
        add(title).expandX().prefWidth(getWidth()*0.8f);
        row();
        add(divider).pad(65, 0, 100, 0);
        row();
        add(message).expandX().prefWidth(getWidth()).padBottom(100);
        row();
        add(getButtonsTableVertical(rateMe, maybeLater, never));
        // pack resizes the window to its new content, and refreshPosition then re-places it, which
        // depends on that new size.
        pack();
        refreshPosition();
    }
}
