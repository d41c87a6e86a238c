/*
 * Presents the challenge-mode window in one of three layouts that share a title, divider and
 * message but differ in message text and action button. The unlock layout offers a button back to
 * the home screen, the instruction layout offers one that turns challenge mode on, and the skull
 * explanation has no action button. Each layout setter records the layout and message key, then
 * refreshes texts and layout. Showing the window in any layout marks the unlock window as seen in
 * preferences.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.screens.AnimatedSplashScreen;
import com.miriro.chroma.utils.AppSpecificUtils;

public class ChallengeWindow extends AbstractWindow {
    /**
     * Null until a layout setter runs; reconstruct adds no button row in that case.
     */
    private Layout layout;
    /**
     * Key of the message text read by refreshLocalization; defaults to the unlock message.
     */
    private MyBundle messageBundle = MyBundle.CHALLENGE_WINDOW_UNLOCK_MESSAGE;
    private Label title;
    private Label message;
    private NinePatchDrawable buttonBackgroundPatch;
    private AbstractPopUpButton activateButton;
    private AbstractPopUpButton homeButton;

    public ChallengeWindow(final MyGame myGame) {
        super(myGame);

        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        // Both action buttons are built on this one NinePatchDrawable instance.
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));
        activateButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        activateButton.addListener(
                new ClickListener() {
                    @Override
                    public void clicked (InputEvent event,float x, float y){
                        myGame.assets.playSound(Assets.SOUND_CLICK);

                        // Challenge mode is switched on before the window closes. The confirming
                        // toast goes through the splash screen's top buttons, so it is only shown
                        // while that screen is the current one.
                        myGame.challengeModeActive = true;
                        myGame.windowsManager.closeWindow(ChallengeWindow.this);

                        if(myGame.getScreen() instanceof AnimatedSplashScreen){
                            myGame.animatedSplashScreen.topButtonsToast(myGame.localizationManager.getBundle().get(MyBundle.CHALLENGE_WINDOW_ACTIVE_TOAST.value));
                        }

                        // Logs the activation as a single-string-parameter analytics event with
                        // the value "activate".
                        myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.CHALLENGE_MODE.value, "activate");
                    }
                }
        );
        homeButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        homeButton.addListener(
                new ClickListener() {
                    @Override
                    public void clicked (InputEvent event,float x, float y){
                        myGame.assets.playSound(Assets.SOUND_CLICK);

                        // Sets the show-challenge-window flag on the settings used for switching
                        // to the animated screen, before starting the transition home.
                        myGame.gameScreen.getSwitchToAnimatedScreenSettings().setShowChallengeWindow(true);
                        myGame.gameScreen.transitionToHome();
                    }
                }
        );

        hide(true);
    }

    /**
     * Unlock layout: the unlock message with the home button.
     */
    public void setUnlockLayout() {
        layout = Layout.UNLOCK;
        messageBundle = MyBundle.CHALLENGE_WINDOW_UNLOCK_MESSAGE;
        refreshLocalization();
        refreshLayout();
    }

    /**
     * Instruction layout: the instruction message with the activate button.
     */
    public void setInstructionLayout() {
        layout = Layout.INSTRUCTION;
        messageBundle = MyBundle.CHALLENGE_WINDOW_INSTRUCTION_MESSAGE;
        refreshLocalization();
        refreshLayout();
    }

    /**
     * Skull layout: the skull message with no action button, leaving only the close button.
     */
    public void setSkullExplanationLayout() {
        layout = Layout.SKULL_EXPLANATION;
        messageBundle = MyBundle.CHALLENGE_WINDOW_SKULL_MESSAGE;
        refreshLocalization();
        refreshLayout();
    }

    @Override
    protected void refreshLocalization() {
        // Each label and button gets its font reassigned and its style re-applied, so a language
        // change that swaps fonts takes effect before the new text is measured.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.CHALLENGE_WINDOW_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        // The message text follows messageBundle, so it matches whichever layout setter ran last.
        message.setText(myGame.localizationManager.getBundle().get(messageBundle.value));

        activateButton.getStyle().font = myGame.localizationManager.getSmallFont();
        activateButton.setStyle(activateButton.getStyle());
        activateButton.setText(myGame.localizationManager.getBundle().get(MyBundle.CHALLENGE_WINDOW_ACTIVATE_BUTTON.value));

        homeButton.getStyle().font = myGame.localizationManager.getSmallFont();
        homeButton.setStyle(homeButton.getStyle());
        homeButton.setText(myGame.localizationManager.getBundle().get(MyBundle.HOME.value));
    }

    @Override
    protected void refreshConfig() {
    }

    @Override
    protected void refreshColors() {
        activateButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        homeButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    @Override
    protected void onShow() {
        // Recorded for every layout, not only the unlock layout, before the base class show logic
        // runs.
        myGame.preferences.setUserHasSeenChallengeUnlockWindow(true);
        super.onShow();
    }

    @Override
    protected void reconstruct() {
        clearChildren();
        // The divider is sized before pack, so it uses the window width held at that moment.
        divider.setDividerWidth(getWidth());
        // Rows go title, divider with 65 above and 100 below, message with 100 below, then the
        // layout's button; the title is limited to 80% of the width.
        add(title).expandX().prefWidth(getWidth() * .8f);
        row();
        add(divider).pad(65f, 0f, 100f, 0f);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(0f, 0f, 100f, 0f);
        row();
        if (layout == Layout.INSTRUCTION) {
            add(getButtonsTableVertical(activateButton));
        } else if (layout == Layout.UNLOCK) {
            add(getButtonsTableVertical(homeButton));
        }
        // pack sizes the window to its rows before it is positioned and the close button is added.
        pack();
        refreshPosition();
        addCloseButton();
    }

    private enum Layout {
        UNLOCK, INSTRUCTION, SKULL_EXPLANATION
    }
}
