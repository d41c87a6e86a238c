/*
 * Runs the rate-me prompt as a small state machine on currentUiFlowState. onShow resets it to the
 * enjoying step. Yes and not-really then move to the rating or feedback step through setFlowState,
 * which rewrites the texts and rebuilds the layout with that step's buttons. The sure and
 * no-thanks buttons serve both later steps, so the sure click reads the current state to choose
 * between review and feedback. Every closing choice writes a RateMeFlowStatus, and
 * wasShownDuringSession reports whether the window has appeared since launch.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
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
import com.miriro.chroma.utils.AppSpecificUtils;

/**
 * Rate-me prompt in three steps: "enjoying the game?", then a review request for a yes or a
 * feedback offer for a no. Each choice is logged to analytics; the final ones store a status.
 * GameScreen counts the showings, so this window does not.
 */
public class RateMeFlowWindow extends AbstractWindow {

    /**
     * Status stored in preferences.
     */
    public enum RateMeFlowStatus {
        /**
         * This window never writes NONE. Its buttons store LATER, NEVER, RATED or FEEDBACK.
         */
        NONE,
        LATER,
        NEVER,
        RATED,
        FEEDBACK,
    }

    /**
     * Both refreshLocalization and reconstruct branch on this, treating FEEDBACK_STEP as the else
     * case.
     */
    private enum UiFlowState {
        ENJOYING_STEP,
        RATING_STEP,
        FEEDBACK_STEP,
    }

    /**
     * Set on every showing and never cleared here, so it stays true for the rest of the process.
     */
    private boolean wasShownDuringSession;

    private UiFlowState currentUiFlowState;

    private Label title;
    private Label message;

    private AbstractPopUpButton yesButton;
    private AbstractPopUpButton notReallyButton;
    private AbstractPopUpButton sureButton;
    private AbstractPopUpButton maybeLaterButton;
    private AbstractPopUpButton noThanksButton;

    public boolean wasShownDuringSession() {
        return wasShownDuringSession;
    }

    public RateMeFlowWindow(final MyGame myGame) {
        super(myGame);

        // Outside touches do not close it, so only the closing buttons end the flow.
        setCloseOnOutsideTouch(false);

        // Gives the first localization and layout pass a defined step before any showing.
        currentUiFlowState = UiFlowState.ENJOYING_STEP;

        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        NinePatchDrawable buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));

        yesButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        // Not-really, maybe-later and no-thanks get no background patch. Only yes and sure are
        // filled and coloured by refreshColors.
        notReallyButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, null);
        sureButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        maybeLaterButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, null);
        noThanksButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, null);

        yesButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Moving to the next step keeps the window open and rebuilds it in place.
                setFlowState(UiFlowState.RATING_STEP);
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_WINDOW_EVENT.value, "enjoyingYes");
            }
        });
        notReallyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                setFlowState(UiFlowState.FEEDBACK_STEP);
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_WINDOW_EVENT.value, "enjoyingNotReally");
            }
        });
        sureButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.windowsManager.closeWindow(RateMeFlowWindow.this);

                // Only the rating step leads to a review. Any other state opens the feedback form
                // instead; in practice that is the feedback step, because sure is not laid out on
                // the enjoying step.
                if (currentUiFlowState == UiFlowState.RATING_STEP) {
                    // If the in-app review cannot be requested, the store page opens instead.
                    if (!myGame.platformServices.tryToRequestReview()) {
                        // On platforms other than Android and iOS, nothing opens, but RATED is
                        // still stored below.
                        if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                            Gdx.net.openURI("https://play.google.com/store/apps/details?id=YOUR_APP_ID");
                        } else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                            Gdx.net.openURI("https://apps.apple.com/app/idYOUR_APP_ID");
                        }
                    }
                    // RATED is stored whether the in-app review was requested or the store page
                    // opened.
                    myGame.preferences.setRateMeFlowStatus(RateMeFlowStatus.RATED);
                    myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_WINDOW_EVENT.value, "rate");
                } else {
                    // Each platform opens a form link that names its platform. Other platforms
                    // open nothing but still store FEEDBACK.
                    if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                        Gdx.net.openURI("https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform?usp=pp_url&entry.1591633300=Android&entry.1054368699=Chroma+Feedback");
                    } else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                        Gdx.net.openURI("https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform?usp=pp_url&entry.1591633300=iOS&entry.1054368699=Chroma+Feedback");
                    }
                    myGame.preferences.setRateMeFlowStatus(RateMeFlowStatus.FEEDBACK);
                    myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_WINDOW_EVENT.value, "feedback");
                }
            }
        });
        maybeLaterButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.windowsManager.closeWindow(RateMeFlowWindow.this);
                // LATER and NEVER differ only in the stored status and the logged value. This
                // window takes no further action on either.
                myGame.preferences.setRateMeFlowStatus(RateMeFlowStatus.LATER);
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_WINDOW_EVENT.value, "later");
            }
        });
        noThanksButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.windowsManager.closeWindow(RateMeFlowWindow.this);
                myGame.preferences.setRateMeFlowStatus(RateMeFlowStatus.NEVER);
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_WINDOW_EVENT.value, "never");
            }
        });

        // Starts hidden until the windows manager shows it.
        hide(true);
    }

    @Override
    public void onShow() {
        // Each showing starts again at the enjoying step, even if the last one closed on a later
        // step.
        wasShownDuringSession = true;
        setFlowState(UiFlowState.ENJOYING_STEP);
    }

    /**
     * Text is refreshed before the layout, so the rebuilt layout measures the new message.
     */
    private void setFlowState(UiFlowState uiFlowState) {
        currentUiFlowState = uiFlowState;
        refreshLocalization();
        refreshLayout();
    }

    @Override
    protected void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        // Picks the message for the current step, falling back to the feedback text for any step
        // that is neither enjoying nor rating.
        if (currentUiFlowState == UiFlowState.ENJOYING_STEP) {
            message.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_MESSAGE_ENJOYING.value));
        } else if (currentUiFlowState == UiFlowState.RATING_STEP) {
            message.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_MESSAGE_RATING.value));
        } else {
            message.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_MESSAGE_FEEDBACK.value));
        }

        // All five buttons are refreshed whatever the step, so a later step change already shows
        // the current language.
        refreshButton(yesButton, MyBundle.RATE_ME_FLOW_BUTTON_YES);
        refreshButton(notReallyButton, MyBundle.RATE_ME_FLOW_BUTTON_NOT_REALLY);
        refreshButton(sureButton, MyBundle.RATE_ME_FLOW_BUTTON_SURE);
        refreshButton(maybeLaterButton, MyBundle.RATE_ME_FLOW_BUTTON_MAYBE_LATER);
        refreshButton(noThanksButton, MyBundle.RATE_ME_FLOW_BUTTON_NO_THANKS);
    }

    private void refreshButton(AbstractPopUpButton button, MyBundle text) {
        button.getStyle().font = myGame.localizationManager.getSmallFont();
        button.setStyle(button.getStyle());
        button.setText(myGame.localizationManager.getBundle().get(text.value));
    }

    @Override
    protected void refreshConfig() {

    }

    @Override
    protected void refreshColors() {
        // Only the two filled buttons take the call-to-action colour; the others keep their
        // default look.
        yesButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        sureButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    @Override
    protected void reconstruct() {
        clearChildren();

        divider.setDividerWidth(getWidth());

        add(title).expandX().prefWidth(getWidth() * .8f);
        row();
        add(divider).pad(65f, 0, 100f, 0);
        row();
        // The message gets more bottom padding here than in the consent window, which leaves room
        // above the buttons.
        add(message).expandX().prefWidth(getWidth()).padBottom(150f);
        row();

        // The enjoying step offers two buttons and the rating step three. The feedback step drops
        // maybe-later and keeps only sure and no-thanks.
        if (currentUiFlowState == UiFlowState.ENJOYING_STEP) {
            add(getButtonsTableVertical(yesButton, notReallyButton));
        } else if (currentUiFlowState == UiFlowState.RATING_STEP) {
            add(getButtonsTableVertical(sureButton, maybeLaterButton, noThanksButton));
        } else {
            add(getButtonsTableVertical(sureButton, noThanksButton));
        }

        // pack runs before refreshPosition, so the window is placed according to the size of the
        // button set just added.
        pack();
        refreshPosition();
    }
}
