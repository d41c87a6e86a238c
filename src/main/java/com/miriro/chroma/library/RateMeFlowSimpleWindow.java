/*
 * Runs a two-step rating prompt: the player picks one to five stars and submits, and only a full
 * five-star submit goes on to a review request, while any lower score switches the same window to
 * a feedback step. The constructor builds every widget and listener once, and onShow resets the
 * stars, the disabled submit button and the step before each showing. setFlowState is the one
 * switch between steps; it re-texts the labels and lays the window out again, and reconstruct
 * picks the rows for the current step. Each choice closes the window through the windows manager,
 * logs an analytics event, and for most choices stores a SimpleRateMeStatus in preferences.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.utils.AppSpecificUtils;

public class RateMeFlowSimpleWindow extends AbstractWindow {

    /**
     * Outcome stored in preferences by the button listeners: RATED, FEEDBACK, LATER or NEVER. NONE
     * is never written here.
     */
    public enum SimpleRateMeStatus {
        NONE,
        LATER,
        NEVER,
        RATED,
        FEEDBACK,
    }

    /**
     * Which content the window shows. It selects the message text in refreshLocalization and the
     * button rows in reconstruct.
     */
    private enum UiFlowState {
        STARS_STEP,
        FEEDBACK_STEP,
    }

    /**
     * Set to true by onShow and never cleared in this class, so it reports whether the prompt
     * appeared at any point since the window was created.
     */
    private boolean wasShownDuringSession;
    /**
     * Computed in onShow from the displayed count. It decides whether the stars step offers
     * "later" or "never ask again".
     */
    private boolean firstShowing;

    private UiFlowState currentUiFlowState;

    private Label title;
    private Label message;
    /**
     * Minimum height of the message cell, so the layout does not jump when the text changes
     * length.
     */
    private float messageMinHeight;

    private Array<ImageButton> stars;

    /**
     * Holds the five stars in one row. It is created once and refilled on every rebuild.
     */
    private Table starsTable = new Table();

    private TextureRegionDrawable unitPixel;
    /**
     * Shared background for the submit and feedback buttons, the two filled call-to-action
     * buttons. The other three are built with a null background.
     */
    private NinePatchDrawable buttonBackgroundPatch;

    private AbstractPopUpButton submitButton;
    private AbstractPopUpButton feedbackButton;
    private AbstractPopUpButton noThanksButton;
    private AbstractPopUpButton laterButton;
    private AbstractPopUpButton neverAskAgainButton;

    public boolean wasShownDuringSession() {
        return wasShownDuringSession;
    }

    public RateMeFlowSimpleWindow(final MyGame myGame) {
        super(myGame);

        // Outside taps do not dismiss the prompt, so it closes only through its buttons, and each
        // button records its own outcome.
        setCloseOnOutsideTouch(false);

        currentUiFlowState = UiFlowState.STARS_STEP;

        AppSpecificUtils.LabelStyleBuilder labelStyleBuilder = new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont());

        title = new Label("", labelStyleBuilder.build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        labelStyleBuilder = new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont());
        message = new Label("", labelStyleBuilder.build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.top);
        // measure the height of two lines to keep the message area stable
        message.setText("a\na");
        messageMinHeight = message.getPrefHeight();

        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));

        stars = new Array<ImageButton>();
        for(int i = 0; i < 5; i++){
            // Toggle style: an unchecked star is drawn at OPACITY_70 and a checked one in GOLD, so
            // checked stars read as the chosen score.
            stars.add(new ImageButton(AppSpecificUtils.getDefaultToggleImageButtonStyle(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.REVIEW_STAR)), ColorUtils.OPACITY_70, new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.REVIEW_STAR)), ColorUtils.GOLD)));
        }

        submitButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        feedbackButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        // Text-only secondary actions: no background patch.
        noThanksButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, null);
        laterButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, null);
        neverAskAgainButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, null);

        // finalI captures each star's index for its listener, because the loop variable cannot be
        // used inside the anonymous class.
        for(int i = 0; i < stars.size; i++){
            final int finalI = i;
            stars.get(i).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    myGame.assets.playSound(Assets.SOUND_CLICK);

                    for(int j = 0; j < stars.size; j++){
                        // Fills the stars up to the tapped one and clears the rest. Tapping the
                        // third star (finalI = 2) checks indices 0, 1 and 2 and unchecks 3 and 4,
                        // so the score is three. Tapping any star also enables submit.
                        stars.get(j).setChecked(j <= finalI);
                        submitButton.setDisabled(false);
                    }
                }
            });
        }

        submitButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // onShow disables submit until a star is tapped. The listener still receives
                // clicks, so this guard stops a submit that has no score.
                if(submitButton.isDisabled()){
                    return;
                }

                myGame.assets.playSound(Assets.SOUND_CLICK);

                // The score is the number of checked stars. The star listener keeps them
                // contiguous from the left, so the count equals the tapped position plus one.
                int checkedCount = 0;
                for(ImageButton s : stars){
                    if(s.isChecked()){
                        checkedCount++;
                    }
                }

                // Only a full score of 5 leads to a review request. Scores of 1 to 4 stay in the
                // window and move to the feedback step instead of closing.
                if(checkedCount == 5) {
                    myGame.windowsManager.closeWindow(myGame.windowsManager.getSimpleRateMeFlowWindow());

                    // If the in-app review cannot be requested, the store page for the current
                    // platform is opened. On any other platform nothing opens, but RATED is still
                    // stored.
                    if(!myGame.platformServices.tryToRequestReview()) {
                        if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                            Gdx.net.openURI("https://play.google.com/store/apps/details?id=YOUR_APP_ID");
                        } else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                            Gdx.net.openURI("https://apps.apple.com/app/idYOUR_APP_ID");
                        }
                    }
                    myGame.preferences.setSimpleRateMeFlowStatus(SimpleRateMeStatus.RATED);
                } else {
                    setFlowState(UiFlowState.FEEDBACK_STEP);
                    myGame.preferences.setSimpleRateMeFlowStatus(SimpleRateMeStatus.FEEDBACK);
                }

                // Logged for both branches, with the score in the value. Three stars logs "submit
                // 3".
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_SIMPLE_WINDOW_EVENT.value,"submit " + checkedCount);
            }
        });
        feedbackButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                // Closes before opening the form, so the window is gone when the player returns to
                // the game. Leaving through this button stores no new status; FEEDBACK was already
                // stored at submit.
                myGame.windowsManager.closeWindow(myGame.windowsManager.getSimpleRateMeFlowWindow());

                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    Gdx.net.openURI("https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform?usp=pp_url&entry.1591633300=Android&entry.1054368699=Chroma+Feedback");
                } else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                    Gdx.net.openURI("https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform?usp=pp_url&entry.1591633300=iOS&entry.1054368699=Chroma+Feedback");
                }

                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_SIMPLE_WINDOW_EVENT.value,"yesFeedback");
            }
        });
        noThanksButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                // Declines feedback. It closes and logs, and keeps the FEEDBACK status stored at
                // submit.
                myGame.windowsManager.closeWindow(myGame.windowsManager.getSimpleRateMeFlowWindow());

                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_SIMPLE_WINDOW_EVENT.value,"noFeedback");
            }
        });
        laterButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                myGame.windowsManager.closeWindow(myGame.windowsManager.getSimpleRateMeFlowWindow());

                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_SIMPLE_WINDOW_EVENT.value,"later");

                // Stored after the window closes and the event is logged. The caller reads this
                // status to decide whether to prompt again.
                myGame.preferences.setSimpleRateMeFlowStatus(SimpleRateMeStatus.LATER);
            }
        });
        neverAskAgainButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                myGame.windowsManager.closeWindow(myGame.windowsManager.getSimpleRateMeFlowWindow());

                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_SIMPLE_WINDOW_EVENT.value,"never");

                myGame.preferences.setSimpleRateMeFlowStatus(SimpleRateMeStatus.NEVER);
            }
        });

        hide(true);
    }

    @Override
    public void onShow(){
        // Marks the session as having shown the prompt before any state is reset.
        wasShownDuringSession = true;
        // GameScreen counts each showing once it is displayed; a rebuild while shown (a banner
        // change relays out every window) keeps the buttons of this showing.
        firstShowing = myGame.preferences.getRateMeWindowDisplayedCount() == 0;

        // Each showing starts fresh: stars step, no stars checked, submit disabled until a star is
        // tapped. Without this, a reopened window would show the previous score or the feedback
        // step.
        setFlowState(UiFlowState.STARS_STEP);
        for(ImageButton b : stars){
            b.setChecked(false);
        }
        submitButton.setDisabled(true);
    }

    /**
     * Order matters: texts are set before the layout is rebuilt, so the new message is measured at
     * its real size.
     */
    public void setFlowState(UiFlowState uiFlowState){
        currentUiFlowState = uiFlowState;
        refreshLocalization();
        refreshLayout();
    }

    @Override
    protected void refreshLocalization() {
        // The font is written into the existing style and the style set back, so the label takes
        // up a font the localization manager may have changed since the last call.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        // The localized templates are filled with String.format, with the localized game title as
        // the argument.
        title.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_SIMPLE_TITLE.value), myGame.localizationManager.getBundle().get(MyBundle.GAME_TITLE.value)));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        if(currentUiFlowState == UiFlowState.STARS_STEP) {
            message.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_SIMPLE_QUESTION_MESSAGE.value), myGame.localizationManager.getBundle().get(MyBundle.GAME_TITLE.value)));
        } else {
            message.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_SIMPLE_FEEDBACK_MESSAGE.value), myGame.localizationManager.getBundle().get(MyBundle.GAME_TITLE.value)));
        }

        submitButton.getStyle().font = myGame.localizationManager.getSmallFont();
        submitButton.setStyle(submitButton.getStyle());
        submitButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_SIMPLE_SUBMIT.value));

        feedbackButton.getStyle().font = myGame.localizationManager.getSmallFont();
        feedbackButton.setStyle(feedbackButton.getStyle());
        feedbackButton.setText(myGame.localizationManager.getBundle().get(MyBundle.CONTACT_US.value));

        laterButton.getStyle().font = myGame.localizationManager.getSmallFont();
        laterButton.setStyle(laterButton.getStyle());
        laterButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_BUTTON_MAYBE_LATER.value));

        noThanksButton.getStyle().font = myGame.localizationManager.getSmallFont();
        noThanksButton.setStyle(noThanksButton.getStyle());
        noThanksButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_BUTTON_NO_THANKS.value));

        neverAskAgainButton.getStyle().font = myGame.localizationManager.getSmallFont();
        neverAskAgainButton.setStyle(neverAskAgainButton.getStyle());
        neverAskAgainButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_NEVER_OPTION.value));

        // Applied last, after the styles are set, so "later" and "never ask again" sit at 80% of
        // the submit text size.
        laterButton.getLabel().setFontScale(0.8f);
        neverAskAgainButton.getLabel().setFontScale(0.8f);
    }

    @Override
    protected void refreshConfig() {

    }

    @Override
    protected void refreshColors() {
        // Only the two buttons with a background patch take the call-to-action color. The
        // text-only buttons have no background to tint.
        submitButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        feedbackButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    @Override
    protected void reconstruct() {
        // Every rebuild starts from an empty window and adds the rows for the current step, so
        // switching steps never leaves rows from the other step.
        clearChildren();

        divider.setDividerWidth(getWidth());

        add(title).expandX().prefWidth(getWidth() * .8f);
        row();
        add(divider).pad(65f, 0 , 100f, 0);
        row();
        // Full width with wrapping, and at least the two-line height measured in the constructor.
        add(message).expandX().prefWidth(getWidth()).padBottom(150f).minHeight(messageMinHeight);

        row();

        if(currentUiFlowState == UiFlowState.STARS_STEP) {
            // Emptied before the stars are added again, so each rebuild lays out exactly the five
            // stars in order.
            starsTable.clearChildren();
            for (final ImageButton s : stars) {
                starsTable.add(s).space(75);
            }
            add(starsTable).padBottom(150f);
            row();
            // "Later" on the first showing, "never ask again" on later ones.
            if(firstShowing) {
                add(getButtonsTableVertical(submitButton, laterButton));
            } else {
                add(getButtonsTableVertical(submitButton, neverAskAgainButton));
            }
        } else if(currentUiFlowState == UiFlowState.FEEDBACK_STEP){
            add(getButtonsTableVertical(feedbackButton, noThanksButton));
        }


        // Packs to the content before positioning, because the feedback step is shorter than the
        // stars step and the window must be centered on its new size.
        pack();
        refreshPosition();

        // The close button is added only in the feedback step, after packing and positioning. In
        // the stars step the player must leave through submit or the later/never button.
        if(currentUiFlowState == UiFlowState.FEEDBACK_STEP){
            addCloseButton();
        }
    }
}
