/*
 * Builds a confirmation dialog that asks the player whether to wipe saved progress, with a title,
 * a wrapped message and two buttons stacked vertically. The constructor creates the widgets with
 * empty text and leaves the window hidden. refreshLocalization fills in fonts and bundle strings,
 * refreshColors highlights the confirm button, and reconstruct lays the pieces out in a single
 * column. Cancel only asks the window manager to close the dialog, while confirm runs the reset
 * sequence and hides the window itself.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.screens.GameScreen;
import com.miriro.chroma.utils.AppSpecificUtils;

public class ResetProgressWindow extends AbstractWindow {

    private Label title;
    private Label message;
    private TextureRegionDrawable unitPixel;
    private NinePatchDrawable buttonBackgroundPatch;
    private AbstractPopUpButton confirm;
    private AbstractPopUpButton cancel;

    public ResetProgressWindow(final MyGame myGame) {
        super(myGame);
        // The text starts empty and is set in refreshLocalization, together with the current
        // medium font.
        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        // Wrapping needs a width from the table cell, which reconstruct supplies through
        // prefWidth.
        message.setWrap(true);
        message.setAlignment(Align.center);

        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));

        // Both buttons share one nine-patch background drawable, and their captions are filled in
        // by refreshLocalization.
        confirm = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        cancel = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);

        confirm.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Confirm goes to the splash screen, fades music in, wipes preferences, sets the
                // play button's text for the empty last level, then hides itself directly rather
                // than through windowsManager.closeWindow as cancel does.
                myGame.transitionToSplashScreen(new GameScreen.SwitchToAnimatedScreenSettings(
                        false,
                        false,
                        false,
                        false,
                        false,
                        false
                ));
                myGame.musicSoundManager.fadeInMusic();
                myGame.preferences.resetProgress();
                // This runs after resetProgress, so the button text is computed from the cleared
                // progress rather than the old one.
                myGame.animatedSplashScreen.refreshPlayButtonText();
                hide(false);
            }
        });

        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.windowsManager.closeWindow(ResetProgressWindow.this);
            }
        });

        // The window is created hidden, so building it has no visible effect.
        hide(true);
    }

    @Override
    protected void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        // Passing the same style back to setStyle makes libGDX rebuild the label's font cache and
        // invalidate its layout. Changing style.font alone would leave the old glyphs in use.
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.RESET_PROGRESS_WINDOW_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        message.setText(myGame.localizationManager.getBundle().get(MyBundle.RESET_PROGRESS_WINDOW_MESSAGE.value));

        confirm.getStyle().font = myGame.localizationManager.getSmallFont();
        confirm.setStyle(confirm.getStyle());
        confirm.setText(myGame.localizationManager.getBundle().get(MyBundle.RESET.value));

        cancel.getStyle().font = myGame.localizationManager.getSmallFont();
        cancel.setStyle(cancel.getStyle());
        cancel.setText(myGame.localizationManager.getBundle().get(MyBundle.CANCEL.value));
    }

    @Override
    protected void refreshColors() {
        // Only confirm is tinted with the call-to-action color, and cancel keeps the background it
        // was built with.
        confirm.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    @Override
    protected void reconstruct() {
        clearChildren();
        // The inherited divider is stretched to the full window width before it is added below the
        // title.
        divider.setDividerWidth(getWidth());

        clearChildren();
        // The title is held to 80% of the window width, so a 1000-wide window gives it 800.
        add(title).expandX().prefWidth(getWidth() * 0.8f);
        row();
        add(divider).pad(65f, 0f, 100f, 0f);
        row();
        // The message takes the whole width, so its wrapped text breaks at the window edge, and it
        // leaves 100 units of space before the buttons.
        add(message).expandX().prefWidth(getWidth()).pad(0f, 0f, 100f, 0f);
        row();
        add(getButtonsTableVertical(confirm, cancel));
        pack();
        // Positioning runs after pack so that it uses the window's packed size.
        refreshPosition();
        addCloseButton();
    }

    @Override
    protected void refreshConfig() {

    }
}
