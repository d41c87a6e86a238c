/*
 * Runs the in-level screen: the shared LevelController board sits in the middle, with a top bar
 * for level name, arrows, deal countdown and challenge indicator, and a bottom menu of home,
 * settings, store, levels, color switch, restart and hint controls. A listener on the controller
 * drives the flow: a newly set level is checked for being unlocked, then either blocked, sent
 * home, or followed by a prioritised chain of pop-ups and ads; completion stores progress and
 * go-to-next loads the following level or heads home. Every exit goes through transitionToHome,
 * whose delayed task marks SwitchToAnimatedScreenSettings ready for render to hand to the game.
 */
package com.miriro.chroma.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.components.LevelInfo;
import com.miriro.chroma.components.PackInfo;
import com.miriro.chroma.components.PackState;
import com.miriro.chroma.components.PlayerLevelState;
import com.miriro.chroma.controllers.LevelController;
import com.miriro.chroma.controllers.LevelControllerEventListener;
import com.miriro.chroma.customButtons.MyTextButton;
import com.miriro.chroma.customButtons.SpecialBundle;
import com.miriro.chroma.enums.GDPRStatus;
import com.miriro.chroma.enums.GenLevelSize;
import com.miriro.chroma.enums.HintState;
import com.miriro.chroma.enums.LegacyRateMeStatus;
import com.miriro.chroma.enums.LevelCompleteState;
import com.miriro.chroma.enums.LevelType;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.library.BasicMessageToast;
import com.miriro.chroma.library.GDPRConsentWindow;
import com.miriro.chroma.library.LevelPackLockedWindow;
import com.miriro.chroma.library.RateMeFlowSimpleWindow;
import com.miriro.chroma.library.RateMeFlowWindow;
import com.miriro.chroma.library.WelcomeGiftWindow;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.managers.services.GoogleAdsServices;
import com.miriro.chroma.models.objects.Divider;
import com.miriro.chroma.utils.AppSpecificUtils;
import com.miriro.chroma.utils.CommonUtils;

/**
 * Holds only per-screen UI state; the board and its rules live in levelController, and persistent
 * progress is read and written through myGame.preferences.
 */
public class GameScreen extends BaseScreen {
    /**
     * Tag for every Gdx.app.log call in this class.
     */
    private final String TAG = getClass().getSimpleName();

    private LevelControllerEventListener levelControllerEventListener;
    /**
     * Set as the last step of the constructor; onRefreshLayout does nothing while it is false, so
     * a layout refresh cannot touch UI fields before initializeUI has created them.
     */
    private boolean initCompleted = false;
    /**
     * Set by resetToDefault; while true, render slides and fades the top and bottom bars in, and
     * clears it once TRANSITION_TIME has passed.
     */
    private boolean animateOnShow;

    // Top UI
    private Group levelInfoGroup;
    private Label levelLabel;
    private Label levelCompleteLabel;
    private Image medalLevelComplete;
    /**
     * Remembered so refreshLocalization can re-translate the same randomly chosen word after a
     * language change instead of picking a new one.
     */
    private MyBundle currentLevelCompleteBundle = MyBundle.LEVEL_COMPLETE_WORD_1;
    /**
     * Filled with ten words in initTopUi; transitionToLevelCompleteUi draws one at random on each
     * completion.
     */
    private Array<MyBundle> levelCompleteBundles = new Array<>();
    private ImageButton leftArrow;
    private ImageButton rightArrow;
    /**
     * Horizontal distance from the top bar's center to the inner edge of each arrow; refreshTopUi
     * uses the gallery value for gallery levels and this one otherwise.
     */
    private final float ARROW_SPACING_NORMAL = 425f;
    private final float ARROW_SPACING_GALLERY = 425f;
    private ImageButton removeAds;
    private Label bundleDealTimer;
    /**
     * The deal countdown text is rebuilt once per this many seconds; render counts
     * bundleDealTimerUpdateTime down by each frame's delta and resets it to this value when it
     * reaches zero.
     */
    private final float BUNDLE_DEAL_TIMER_UPDATE_RESET = 1f;
    private float bundleDealTimerUpdateTime = 0f;
    private Group levelCompleteGroup;

    private ImageButton challengeIndicator;
    /**
     * Explains the challenge indicator when tapped; it lives inside levelInfoGroup so it moves and
     * fades with the top bar.
     */
    private BasicMessageToast challengeToast;

    // Bottom UI
    private Group bottomMenuContentGroup;
    private final Table bottomMenuElementsTable = new Table();
    private Divider bottomMenuDivider;
    private Label shuffledLabel;
    private Label decoyLabel;
    private Label keylessLabel;
    private Label cloneLabel;
    private ImageButton hintButton;
    private Label hintLabel;

    /**
     * True while the restart confirmation prompt is shown; the restart button toggles the prompt
     * by reading it.
     */
    private boolean restartActive = false;

    private MyTextButton confirmRestartButton;
    private Table confirmRestartTable;

    private ImageButton colorBlindButton;
    private ImageButton restartButton;
    private ImageButton homeButton;
    private ImageButton settingsButton;
    private ImageButton storeButton;
    private ImageButton levelsButton;

    /**
     * CHOOSING_HINT while the player is picking where to apply a hint; refreshColors also uses it
     * to highlight the hint button.
     */
    private HintState hintState = HintState.IDLE;
    /**
     * Reference to the scale action on the hint image, kept so the next state change can remove
     * exactly this action before adding its own.
     */
    private Action hintButtonActiveAction;

    // Transition config
    private final Interpolation MOVE_INTERPOLATION = Interpolation.exp5Out;
    /**
     * Both interpolations and TRANSITION_TIME shape only the bar intro animation in render;
     * currentTransitionTime accumulates frame deltas from zero after resetToDefault.
     */
    private final Interpolation FADE_INTERPOLATION = Interpolation.fade;
    private final float TRANSITION_TIME = 0.5f;
    private float currentTransitionTime = 0f;

    /**
     * Created once in the constructor and never replaced; the same instance is re-attached to
     * centerUiGroup on every show and loadLevel.
     */
    private final LevelController levelController;

    /**
     * Carries which window the next screen should open plus the readyToSwitch flag; render passes
     * it to myGame.transitionToSplashScreen once the screen is ready to leave.
     */
    public static class SwitchToAnimatedScreenSettings {
        private boolean readyToSwitch;
        private boolean showGameCompleteWindow;
        private boolean showArtGalleryWindow;
        private boolean showLevelsWindow;
        private boolean showChallengeWindow;
        private boolean showDailyPuzzlesWindow;
        private boolean showGeneratedPuzzlesWindow;

        public SwitchToAnimatedScreenSettings() {
        }

        /**
         * readyToSwitch is not a parameter and stays false; showGameCompleteWindow can only be set
         * through this constructor, as there is no setter for it.
         */
        public SwitchToAnimatedScreenSettings(
                boolean showGameCompleteWindow,
                boolean showArtGalleryWindow,
                boolean showLevelsWindow,
                boolean showChallengeWindow,
                boolean showDailyPuzzlesWindow,
                boolean showGeneratedPuzzlesWindow) {
            this.showGameCompleteWindow = showGameCompleteWindow;
            this.showArtGalleryWindow = showArtGalleryWindow;
            this.showLevelsWindow = showLevelsWindow;
            this.showChallengeWindow = showChallengeWindow;
            this.showDailyPuzzlesWindow = showDailyPuzzlesWindow;
            this.showGeneratedPuzzlesWindow = showGeneratedPuzzlesWindow;
        }

        /**
         * Clears every flag, readyToSwitch included; called after each hand-off in render and on
         * show and resetToDefault so flags from an earlier exit do not carry over.
         */
        public void reset() {
            readyToSwitch = false;
            showGameCompleteWindow = false;
            showArtGalleryWindow = false;
            showLevelsWindow = false;
            showChallengeWindow = false;
            showDailyPuzzlesWindow = false;
            showGeneratedPuzzlesWindow = false;
        }

        public boolean isReadyToSwitch() {
            return readyToSwitch;
        }

        public void setReadyToSwitch(boolean readyToSwitch) {
            this.readyToSwitch = readyToSwitch;
        }

        public boolean isShowGameCompleteWindow() {
            return showGameCompleteWindow;
        }

        public boolean isShowArtGalleryWindow() {
            return showArtGalleryWindow;
        }

        public void setShowArtGalleryWindow(boolean showArtGalleryWindow) {
            this.showArtGalleryWindow = showArtGalleryWindow;
        }

        public boolean isShowLevelsWindow() {
            return showLevelsWindow;
        }

        public void setShowLevelsWindow(boolean showLevelsWindow) {
            this.showLevelsWindow = showLevelsWindow;
        }

        public boolean isShowChallengeWindow() {
            return showChallengeWindow;
        }

        public void setShowChallengeWindow(boolean showChallengeWindow) {
            this.showChallengeWindow = showChallengeWindow;
        }

        public void setShowDailyPuzzlesWindow(boolean showDailyPuzzlesWindow) {
            this.showDailyPuzzlesWindow = showDailyPuzzlesWindow;
        }

        public boolean isShowDailyPuzzlesWindow() {
            return showDailyPuzzlesWindow;
        }

        public boolean isShowGeneratedPuzzlesWindow() {
            return showGeneratedPuzzlesWindow;
        }

        public void setShowGeneratedPuzzlesWindow(boolean showGeneratedPuzzlesWindow) {
            this.showGeneratedPuzzlesWindow = showGeneratedPuzzlesWindow;
        }
    }
    /**
     * One instance for the screen's lifetime: transition paths set its window flags before
     * transitionToHome, the delayed task sets readyToSwitch, and render reads it.
     */
    private final SwitchToAnimatedScreenSettings switchToAnimatedScreenSettings = new SwitchToAnimatedScreenSettings();

    // UI tasks
    /** This actor's actions run on UI thread. */
    private final Actor nextLevelAction = new Actor();
    /**
     * Neither actor is added to a stage; render calls act(delta) on each, so their actions work as
     * timers. taskSchedulerUi holds delayed work such as the add-more-hints window and the end of
     * the home transition; clearing its actions cancels what is pending.
     */
    private final Actor taskSchedulerUi = new Actor();

    /**
     * Steps run in dependency order: the controller first because the listener and UI refer to it,
     * UI before localization because refreshLocalization sets fonts on labels that initializeUI
     * creates.
     */
    public GameScreen(final MyGame game) {
        // Height shares of 0.07, 0.85 and 0.08 add up to 1, as do the extra-height shares 0.04,
        // 0.92 and 0.04; banner ads are allowed on this screen.
        super(game, new ScreenProperties.Builder()
                .setTopGroupRatio(0.07f)
                .setCenterGroupRatio(0.85f)
                .setBottomGroupRatio(0.08f)
                .setTopGroupExtraHeightRatio(0.04f)
                .setCenterGroupExtraHeightRatio(0.92f)
                .setBottomGroupExtraHeightRatio(0.04f)
                .setScreenAllowsBannerAds(true)
                .build());

        levelController = new LevelController(game);

        // Installed on the stage so any touch can dismiss the restart prompt.
        createStageTouchListener();

        createLevelControllerListener();

        initializeUI();

        registerLocalizationListener();
        refreshLocalization();
        // Set last so onRefreshLayout stays inert until every field used by it exists.
        this.initCompleted = true;
    }


    ////////////////////////////////////
    //         INITIALIZATION         //
    ////////////////////////////////////
    private void createStageTouchListener() {
        // This listener sees every touch on the stage, so it works as an outside-tap dismissal for
        // the restart prompt.
        mainStage.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Do not cancel the restart prompt if the current hit event is for the restart confirm button.
                if (event.getTarget() == confirmRestartButton) {
                    return true;
                }
                // Any touch whose target is not the confirm button hides the prompt; returning
                // false keeps this listener from claiming the rest of the touch.
                hideConfirmRestart();
                return false;
            }
        });
    }

    /**
     * All screen reactions to the controller go through this listener: level info set, level
     * loaded, level complete and go-to-next.
     */
    private void createLevelControllerListener() {
        levelControllerEventListener = new LevelControllerEventListener() {

            @Override
            public void onLevelInfoSet(LevelInfo levelInfo, boolean isRestart) {
                Gdx.app.log(TAG, "On level info set. Is restarted: " + isRestart);

                // Banner ads are loaded and then shown on each new level or restart.
                myGame.tryToLoadBannerAds();

                myGame.tryToShowBannerAds(true);

                refreshUi();

                // Animated, not immediate, so the level-complete header slides away and the normal
                // top and bottom bars come back.
                transitionToLevelOnGoingUi(false);

                // Running slides from the previous level are stopped, then every level-type label
                // is parked 50 units past the bottom group's right edge; animateLevelTypes slides
                // them in from there once the level has loaded.
                decoyLabel.clearActions();
                shuffledLabel.clearActions();
                cloneLabel.clearActions();
                keylessLabel.clearActions();
                decoyLabel.setX(bottomUiGroup.getWidth() + 50, Align.left);
                shuffledLabel.setX(decoyLabel.getX(Align.left), Align.left);
                cloneLabel.setX(decoyLabel.getX(Align.left), Align.left);
                keylessLabel.setX(decoyLabel.getX(Align.left), Align.left);

                // Recorded before the unlock check, so a NORMAL or HEX level is saved as last
                // played even when it turns out to be locked.
                updateLastPlayedLevelOnLevelStart();

                // Locked NORMAL and HEX levels stay on screen behind a locked-pack window; locked
                // gallery, daily and generated levels send the player home with the matching
                // window flag; any other type just goes home.
                if (!isLevelUnlocked(levelInfo)) {
                    // Level is locked.
                    if (levelInfo.getLevelType() == LevelType.NORMAL
                            || levelInfo.getLevelType() == LevelType.HEX) {

                        // The board stops taking touches while the locked-pack window is shown;
                        // backAction treats this window as a reason to go home.
                        levelController.setTouchable(Touchable.disabled);
                        myGame.windowsManager.displayWindow(myGame.windowsManager.getLevelPackLockedWindow());
                    }
                    else if (levelInfo.getLevelType() == LevelType.GALLERY) {

                        // Staggered animation.
                        switchToAnimatedScreenSettings.setShowArtGalleryWindow(true);
                        // The window flag is set before transitionToHome so it is already in place
                        // when the delayed task marks the settings ready.
                        transitionToHome();
                    }
                    else if (levelInfo.getLevelType() == LevelType.DAILY) {
                        // Staggered animation.
                        switchToAnimatedScreenSettings.setShowDailyPuzzlesWindow(true);
                        transitionToHome();
                    }
                    else if (levelInfo.getLevelType() == LevelType.GEN_SQUARE
                            || levelInfo.getLevelType() == LevelType.GEN_HEX) {
                        // Both generated types share the generated-puzzles window.
                        switchToAnimatedScreenSettings.setShowGeneratedPuzzlesWindow(true);
                        transitionToHome();
                    }
                    else {
                        // Go to Home screen.
                        transitionToHome();
                    }
                }
                else {
                    // Touches are re-enabled because a previous locked level may have disabled
                    // them, and the locked-pack window left open by such a level is closed.
                    levelController.setTouchable(Touchable.enabled);

                    // Close the LevelPackLocked window.
                    myGame.windowsManager.closeWindow(myGame.windowsManager.getLevelPackLockedWindow());

                    // Restarts skip the whole pop-up and ad chain.
                    if (!isRestart) {
                        // Both calls run before their results are combined, so the gift window and
                        // the bundle deal can both open at once; either one suppresses everything
                        // that follows.
                        boolean giftPopUpDisplayed = tryToShowGiftWindow();
                        boolean storeBundleDeal = tryToShowStoreBundleDealWindow();
                        if (!giftPopUpDisplayed && !storeBundleDeal) {
                            boolean welcomeGiftPopUpDisplayed = tryToShowWelcomeGiftWindow();

                            // The && chain stops at the first window that opens, in this priority
                            // order. The welcome gift result is checked last, so chain windows can
                            // still open alongside it, but it does block the rate-me and ad step.
                            if (!tryToShowChallengeWindow()
                                && !tryToShowHexLevelsIntroductionWindow()
                                && !tryToShowHexDealWindow()
                                && !tryToShowDailyPuzzlesUnlockWindow()
                                && !tryToShowInfinitePuzzlesUnlockWindow()
                                && !welcomeGiftPopUpDisplayed) {

                                boolean levelCompleteWindowDisplayed;
                                // A remote config flag picks between the simple rate-me flow and
                                // the full one.
                                if (GlobalConstants.getInstance().rateMeWindowConfig.isSimpleFlow()) {
                                    levelCompleteWindowDisplayed = tryToShowSimpleFlow();
                                }
                                else {
                                    levelCompleteWindowDisplayed = tryToShowRateMeFlow();
                                }

                                // Tried whether or not a rate-me window opened.
                                tryToShowColorSwitchWindow();

                                // An interstitial is attempted only when no rate-me window was
                                // shown on this level.
                                if (!levelCompleteWindowDisplayed) {
                                    tryToShowAds();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onLevelLoaded() {
                Gdx.app.log(TAG, "On level loaded.");
                // Slides the decoy, shuffled, clone and keyless labels for whichever of those
                // properties the loaded level has.
                animateLevelTypes();
            }

            @Override
            public void onLevelComplete() {
                onLevelCompleteAction();
            }

            @Override
            public void onGoToNextLevel() {
                onGoToNextLevelAction();
            }
        };
        // Registered once; the controller is never replaced, so no re-registration is needed.
        levelController.addLevelControllerEventsListener(levelControllerEventListener);
    }

    /**
     * Prepares the screen for a fresh entry: pending delayed tasks are cancelled, the bars start
     * transparent and untouchable, and animateOnShow lets render fade them in and re-enable touch
     * after TRANSITION_TIME.
     */
    public void resetToDefault() {
        taskSchedulerUi.clearActions();
        nextLevelAction.clearActions();

        // uiGroup may have been left in another touchable state; the bars themselves stay disabled
        // until the intro finishes.
        uiGroup.setTouchable(Touchable.enabled);

        animateOnShow = true;
        currentTransitionTime = 0f;

        topUiGroup.setTouchable(Touchable.disabled);
        bottomUiGroup.setTouchable(Touchable.disabled);
        topUiGroup.getColor().a = 0f;
        bottomUiGroup.getColor().a = 0f;
        topUiGroup.setVisible(true);
        bottomUiGroup.setVisible(true);

        // Tutorial progress and switch flags restart with each entry.
        levelController.resetTutorial();

        getSwitchToAnimatedScreenSettings().reset();
    }

    private void registerLocalizationListener() {
        // Re-runs refreshLocalization whenever the language changes.
        myGame.localizationManager.addListener(() -> {
            refreshLocalization();
        });
    }

    /**
     * For each label the style's font is replaced and the style is set again, since a Label only
     * picks up a new font through setStyle; texts are re-read from the bundle and labels repacked
     * so their sizes fit the new text.
     */
    private void refreshLocalization() {
        levelController.refreshLocalization();
        levelLabel.getStyle().font = myGame.localizationManager.getMediumFont();
        levelLabel.setStyle(levelLabel.getStyle());
        bundleDealTimer.getStyle().font = myGame.localizationManager.getSmallFontBoldGdpr();
        bundleDealTimer.setStyle(bundleDealTimer.getStyle());
        challengeToast.refreshLocalization();

        levelCompleteLabel.getStyle().font = myGame.localizationManager.getMediumFont();
        levelCompleteLabel.setStyle(levelCompleteLabel.getStyle());
        levelCompleteLabel.setText(myGame.localizationManager.getBundle().get(currentLevelCompleteBundle.value));

        hintLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        hintLabel.setStyle(hintLabel.getStyle());

        shuffledLabel.getStyle().font = myGame.localizationManager.getMediumFont();
        shuffledLabel.setStyle(shuffledLabel.getStyle());
        shuffledLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.SHUFFLED.value));
        // Packed so animateLevelTypes can compute slide distances from the real width.
        shuffledLabel.pack();
        decoyLabel.getStyle().font = myGame.localizationManager.getMediumFont();
        decoyLabel.setStyle(decoyLabel.getStyle());
        decoyLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.DECOYS.value));
        decoyLabel.pack();
        cloneLabel.getStyle().font = myGame.localizationManager.getMediumFont();
        cloneLabel.setStyle(cloneLabel.getStyle());
        cloneLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.CLONES.value));
        cloneLabel.pack();
        keylessLabel.getStyle().font = myGame.localizationManager.getMediumFont();
        keylessLabel.setStyle(keylessLabel.getStyle());
        keylessLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.KEYLESS.value));
        keylessLabel.pack();

        confirmRestartButton.getStyle().font = myGame.localizationManager.getSmallFont();
        confirmRestartButton.setStyle(confirmRestartButton.getStyle());
        confirmRestartButton.setText(myGame.localizationManager.getBundle().get(MyBundle.CONFIRM.value));
        confirmRestartButton.pack();
        confirmRestartTable.pack();

        // Sizes changed above, so positions are recomputed from them.
        refreshUi();
    }

    /**
     * Loads a level by filename; generated puzzles are recognised from their filename, which also
     * encodes their size, and are generated by the controller instead of being read from a file.
     */
    public void loadLevel(String levelFile) {
        // Undoes the disableInputs done by transitionToHome.
        this.enableInputs();
        // Re-add the LevelController, since it is shared and may have been attached to another parent.
        centerUiGroup.addActor(levelController);

        // The board is sized before loading so the level is laid out within the current center
        // group.
        refreshLevelControllerSize();

        // Only GEN_SQUARE and GEN_HEX use generation; every other type goes to loadLevel with the
        // filename unchanged.
        if (AppSpecificUtils.getLevelTypeFromFilename(levelFile) == LevelType.GEN_SQUARE
                || AppSpecificUtils.getLevelTypeFromFilename(levelFile) == LevelType.GEN_HEX) {
            levelController.loadLevelGenerated(
                    AppSpecificUtils.getLevelTypeFromFilename(levelFile),
                    AppSpecificUtils.getGeneratedLevelSizeFromFilename(levelFile)
            );
        }
        else {
            levelController.loadLevel(levelFile);
        }
    }

    /**
     * Called once from the constructor; the bottom group is emptied first so building never stacks
     * onto existing children.
     */
    private void initializeUI() {
        bottomUiGroup.clearActions();
        bottomUiGroup.clearChildren();

        initTopUi();
        initBottomUi();

        // Immediate, so the bars start directly in the in-level layout without animation.
        transitionToLevelOnGoingUi(true);
    }


    ////////////////////////////////
    //          TOP PANEL         //
    ////////////////////////////////
    private void initTopUi() {
        // Builds the top bar: level label and arrows in levelInfoGroup, the completion word and
        // medal in levelCompleteGroup; the two groups swap places on completion.
        levelLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        levelLabel.setAlignment(Align.center);

        medalLevelComplete = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.MEDAL)));
        // Width keeps the texture's aspect ratio at a height of 125; a 200x100 region, for
        // instance, becomes 250x125.
        medalLevelComplete.setSize(medalLevelComplete.getWidth() / medalLevelComplete.getHeight() * 125f, 125f);
        medalLevelComplete.setTouchable(Touchable.disabled);
        medalLevelComplete.setAlign(Align.center);
        medalLevelComplete.setOrigin(Align.center);

        levelCompleteLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        levelCompleteLabel.setAlignment(Align.center);
        levelCompleteLabel.setFontScale(1f);
        levelCompleteBundles.addAll(
                MyBundle.LEVEL_COMPLETE_WORD_1,
                MyBundle.LEVEL_COMPLETE_WORD_2,
                MyBundle.LEVEL_COMPLETE_WORD_3,
                MyBundle.LEVEL_COMPLETE_WORD_4,
                MyBundle.LEVEL_COMPLETE_WORD_5,
                MyBundle.LEVEL_COMPLETE_WORD_6,
                MyBundle.LEVEL_COMPLETE_WORD_7,
                MyBundle.LEVEL_COMPLETE_WORD_8,
                MyBundle.LEVEL_COMPLETE_WORD_9,
                MyBundle.LEVEL_COMPLETE_WORD_10
        );

        leftArrow = new ImageButton(
                new AppSpecificUtils.ImageButtonStyleBuilder()
                        .setImage(
                                new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.LEFT_ARROW_FILLED)),
                                null)
                        .build()
        );
        // The image is packed, centred and scaled to 0.9 around its center inside a 150x150
        // button, so the arrow is drawn slightly smaller than its touch area.
        leftArrow.getImage().pack();
        leftArrow.getImage().setOrigin(Align.center);
        leftArrow.setOrigin(Align.center);
        leftArrow.getImage().setScale(0.9f);
        leftArrow.setSize(150f, 150f);
        // Clicks play a sound and step to the previous level; hovering plays a hover sound only on
        // desktop, where pointer -1 means plain mouse movement rather than a touch.
        leftArrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                previousLevelAction();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop
                        && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        rightArrow = new ImageButton(
                new AppSpecificUtils.ImageButtonStyleBuilder()
                        .setImage(
                                new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.RIGHT_ARROW_FILLED)),
                                null)
                        .build()
        );
        rightArrow.setSize(150f, 150f);
        rightArrow.getImage().pack();
        rightArrow.getImage().setOrigin(Align.center);
        rightArrow.setOrigin(Align.center);
        rightArrow.getImage().setScale(0.9f);
        rightArrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                nextLevelAction();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop
                        && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // The initial text is a placeholder; render replaces it with the remaining deal time once
        // per second.
        bundleDealTimer = new Label("48h", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFontBoldGdpr()).build());
        bundleDealTimer.setAlignment(Align.left);
        bundleDealTimer.setFontScale(0.8f);

        removeAds = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(
                        new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.REMOVE_ADS)),
                        null)
                .build());
        removeAds.setOrigin(Align.center);
        removeAds.setSize(180f, 180f);
        // A 120x120 image inside a 180x180 button, so the touch area is larger than the icon.
        removeAds.getImageCell().size(120f, 120f);
        removeAds.getImage().pack();
        removeAds.getImage().setOrigin(Align.center);
        removeAds.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.windowsManager.displayWindow(myGame.windowsManager.getStoreWindow());
                // Each press is logged as an analytics event with the value "pressed".
                myGame.firebaseServices.logSingleStringParamEvent(
                        FirebaseServices.AnalyticsEvents.REMOVE_ADS_TOP_MENU.value,
                        "pressed"
                );
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop
                        && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        challengeToast = new BasicMessageToast(myGame);

        challengeIndicator = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(
                        new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SKULL)),
                        null)
                .build());
        challengeIndicator.setOrigin(Align.center);
        challengeIndicator.setSize(165f, 165f);
        challengeIndicator.getImageCell().size(120f, 120f);
        challengeIndicator.getImage().pack();
        challengeIndicator.getImage().setOrigin(Align.center);
        // The toast text is set before its height is taken from getPrefHeight, so the height fits
        // the wrapped text at 950 width; it opens with its top-right corner at the indicator's
        // right edge, 30 units below the indicator.
        challengeIndicator.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                challengeToast.setText(myGame.localizationManager.getBundle().get(MyBundle.CHALLENGE_WINDOW_ACTIVE_TOAST.value));
                challengeToast.setFontScale(0.7f);
                challengeToast.setPadding(20f);
                challengeToast.setWidth(950f);
                challengeToast.setHeight(challengeToast.getPrefHeight());
                challengeToast.setEndPos(challengeIndicator.getX(Align.right), challengeIndicator.getY() - 30f, Align.topRight);
                challengeToast.show();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop
                        && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // Transform is off for both groups, so they are drawn without their own scale or rotation;
        // their position and alpha, used by the transitions, still apply to the children.
        levelInfoGroup = new Group();
        levelInfoGroup.setTransform(false);
        levelInfoGroup.addActor(leftArrow);
        levelInfoGroup.addActor(rightArrow);
        levelInfoGroup.addActor(levelLabel);
        levelInfoGroup.addActor(removeAds);
        levelInfoGroup.addActor(bundleDealTimer);
        levelInfoGroup.addActor(challengeIndicator);
        levelInfoGroup.addActor(challengeToast);
        // Kept in a separate group so the completion header can slide in while levelInfoGroup
        // slides out.
        levelCompleteGroup = new Group();
        levelCompleteGroup.setTransform(false);
        levelCompleteGroup.addActor(levelCompleteLabel);
        levelCompleteGroup.addActor(medalLevelComplete);
        topUiGroup.addActor(levelInfoGroup);
        topUiGroup.addActor(levelCompleteGroup);
    }


    //////////////////////////////////
    //          BOTTOM MENU         //
    //////////////////////////////////
    private void initBottomUi() {
        // All four level-type labels ignore touches, so they never block the menu buttons they
        // slide across.
        shuffledLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        shuffledLabel.setAlignment(Align.center);
        shuffledLabel.setTouchable(Touchable.disabled);

        decoyLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        decoyLabel.setAlignment(Align.center);
        decoyLabel.setTouchable(Touchable.disabled);

        keylessLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        keylessLabel.setAlignment(Align.center);
        keylessLabel.setTouchable(Touchable.disabled);

        cloneLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        cloneLabel.setAlignment(Align.center);
        cloneLabel.setTouchable(Touchable.disabled);

        hintButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(
                        new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.MAGNIFIER_IMAGE)),
                        null)
                .build());
        hintButton.getImage().pack();
        hintButton.getImage().setOrigin(Align.center);
        hintButton.setOrigin(Align.center);
        hintLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        hintLabel.setAlignment(Align.center);
        hintLabel.setOrigin(Align.center);
        hintLabel.setFontScale(0.68f);
        // One listener serves both the magnifier and the count label, so tapping the count also
        // toggles hint mode.
        ClickListener hintButtonListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                hintButtonPressedAction();
            }
        };
        hintButton.addListener(hintButtonListener);
        hintLabel.addListener(hintButtonListener);

        // One style per color shift value 0 to 5; the button shows the one matching the
        // controller's current shift.
        ImageButton.ImageButtonStyle blindStyle1 = new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(
                        new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.COLOR_SWITCH_IMAGE_1)),
                        null)
                .build();
        ImageButton.ImageButtonStyle blindStyle2 = new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(
                        new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.COLOR_SWITCH_IMAGE_2)),
                        null)
                .build();
        ImageButton.ImageButtonStyle blindStyle3 = new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(
                        new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.COLOR_SWITCH_IMAGE_3)),
                        null)
                .build();
        ImageButton.ImageButtonStyle blindStyle4 = new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(
                        new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.COLOR_SWITCH_IMAGE_4)),
                        null)
                .build();
        ImageButton.ImageButtonStyle blindStyle5 = new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(
                        new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.COLOR_SWITCH_IMAGE_5)),
                        null)
                .build();
        ImageButton.ImageButtonStyle blindStyle6 = new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(
                        new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.COLOR_SWITCH_IMAGE_6)),
                        null)
                .build();
        colorBlindButton = new ImageButton(blindStyle1);
        // colorSwitch advances the controller's shift, then the icon is chosen from the new value;
        // a value outside 0..5 keeps the previous icon.
        colorBlindButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                levelController.colorSwitch();
                if (levelController.getColorShift() == 0) {
                    colorBlindButton.setStyle(blindStyle1);
                }
                else if (levelController.getColorShift() == 1) {
                    colorBlindButton.setStyle(blindStyle2);
                }
                else if (levelController.getColorShift() == 2) {
                    colorBlindButton.setStyle(blindStyle3);
                }
                else if (levelController.getColorShift() == 3) {
                    colorBlindButton.setStyle(blindStyle4);
                }
                else if (levelController.getColorShift() == 4) {
                    colorBlindButton.setStyle(blindStyle5);
                }
                else if (levelController.getColorShift() == 5) {
                    colorBlindButton.setStyle(blindStyle6);
                }
            }
        });

        // The label inside ignores touches so a tap reports the button itself as target, which is
        // what the stage listener compares against to keep the prompt open.
        confirmRestartButton = new MyTextButton("", myGame.localizationManager.getSmallFont(), new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_15_PATCH)));
        confirmRestartButton.getLabel().setFontScale(1f);
        confirmRestartButton.getLabel().setTouchable(Touchable.disabled);
        confirmRestartButton.pad(40f);

        confirmRestartTable = new Table();
        // A unit-pixel background tinted each frame by refreshColors with the inventory background
        // color; alpha 0 keeps the prompt hidden until showConfirmRestart fades it in.
        confirmRestartTable.setBackground(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        confirmRestartTable.add(confirmRestartButton).pad(40f);
        confirmRestartTable.getColor().a = 0f;
        confirmRestartTable.pack();

        restartButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(
                        new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.RESTART_IMAGE)),
                        null)
                .build());
        restartButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // The restart button only toggles the prompt; restarting needs the confirm button.
                if (!restartActive) {
                    showConfirmRestart();
                }
                else {
                    hideConfirmRestart();
                }
            }
        });
        confirmRestartButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Restart count statistic is increased before the restart itself runs.
                myGame.preferences.setLevelRestartStats(myGame.preferences.getLevelRestartStats() + 1);
                restartAction();
                hideConfirmRestart();
            }
        });

        homeButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(
                        new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.HOME_IMAGE)),
                        null)
                .build());
        homeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // The home button leaves without setting any window flag.
                transitionToHome();
            }
        });

        settingsButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(
                        new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SETTINGS_IMAGE)),
                        null)
                .build());
        settingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.windowsManager.displayWindow(myGame.windowsManager.getSettingsWindow());
            }
        });

        storeButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(
                        new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.STORE_IMAGE)),
                        null)
                .build());
        storeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.windowsManager.displayWindow(myGame.windowsManager.getStoreWindow());
            }
        });

        levelsButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(
                        new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.LEVELS_IMAGE)),
                        null)
                .build());
        levelsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.windowsManager.displayWindow(myGame.windowsManager.getLevelsWindow());

                // NORMAL, HEX and any other type not listed open the levels window directly on the
                // current level's pack; gallery, daily and generated levels open the pack list
                // instead.
                if (levelController.getLevelInfo().getLevelType() != LevelType.GALLERY
                        && levelController.getLevelInfo().getLevelType() != LevelType.DAILY
                        && levelController.getLevelInfo().getLevelType() != LevelType.GEN_SQUARE
                        && levelController.getLevelInfo().getLevelType() != LevelType.GEN_HEX) {
                    myGame.windowsManager.getLevelsWindow().transitionToLevelsView(
                            levelController.getLevelInfo().getPackInfo(), true);
                }
                else {
                    myGame.windowsManager.getLevelsWindow().transitionToPacksView(true);
                }
            }
        });

        // Created closed; it opens at the end of the intro animation or of the return to the
        // in-level layout.
        bottomMenuDivider = new Divider(myGame, false, false);
        bottomMenuDivider.close(true);

        Table hintTable = new Table();
        hintTable.add(hintButton).padRight(25f);
        hintTable.add(hintLabel);

        // Expanding defaults give the seven cells equal shares of the table width; the heights
        // differ per icon.
        bottomMenuElementsTable.defaults().expand();
        bottomMenuElementsTable.add(homeButton).height(130f);
        bottomMenuElementsTable.add(settingsButton).height(130f);
        bottomMenuElementsTable.add(storeButton).height(135f);
        bottomMenuElementsTable.add(levelsButton).height(130f);
        bottomMenuElementsTable.add(colorBlindButton).height(140f);
        bottomMenuElementsTable.add(restartButton).height(140f);
        bottomMenuElementsTable.add(hintTable).height(130f);

        bottomMenuContentGroup = new Group();
        bottomMenuContentGroup.setTransform(false);
        bottomMenuContentGroup.addActor(bottomMenuDivider);
        bottomMenuContentGroup.addActor(bottomMenuElementsTable);
        bottomMenuContentGroup.addActor(decoyLabel);
        bottomMenuContentGroup.addActor(keylessLabel);
        bottomMenuContentGroup.addActor(shuffledLabel);
        bottomMenuContentGroup.addActor(cloneLabel);

        // Placed in the center group so the prompt can sit just above the bottom menu;
        // refreshBottomUi positions it and brings it to the front.
        centerUiGroup.addActor(confirmRestartTable);

        bottomUiGroup.addActor(bottomMenuContentGroup);
    }

    /**
     * Actions are cleared first so a running fade-out cannot overwrite the fade-in; touch is
     * enabled at once.
     */
    private void showConfirmRestart() {
        confirmRestartTable.setTouchable(Touchable.enabled);
        confirmRestartTable.clearActions();
        confirmRestartTable.addAction(Actions.fadeIn(0.2f, Interpolation.fade));
        restartActive = true;
    }

    /**
     * Touch is disabled immediately, so the prompt cannot be tapped during its 0.2 s fade-out.
     */
    private void hideConfirmRestart() {
        confirmRestartTable.setTouchable(Touchable.disabled);
        confirmRestartTable.clearActions();
        confirmRestartTable.addAction(Actions.fadeOut(0.2f, Interpolation.fade));
        restartActive = false;
    }



    ///////////////////////////
    //          UI           //
    ///////////////////////////
    public void refreshUi() {
        // Top first, then bottom; neither depends on the other's layout.
        refreshTopUi();
        refreshBottomUi();
    }

    /**
     * Builds the top bar title. NORMAL and HEX show the pack name, or a numbered pack label for
     * unlockable packs, then " - " and the level number; gallery shows roman label, number and the
     * name or "???" until solved; daily spaces out the hyphens of its filename; generated shows
     * the difficulty word and number. Any unmatched case gives "ERROR".
     */
    private String formatTopUiLabelName(LevelInfo levelInfo) {
        if (levelInfo.getLevelType() == LevelType.NORMAL) {
            if (levelInfo.getPackInfo().getAccessType() == PackInfo.AccessType.UNLOCKABLE_SQUARE) {
                return String.format(myGame.localizationManager.getBundle().get(MyBundle.EXTRA_SQUARE_LEVEL_PACK_LABEL.value),
                        levelInfo.getPackInfo().getRomanLabel()
                ) + " - " + levelInfo.getLevelNumber();
            }
            return myGame.localizationManager.getBundle().get(levelInfo.getPackInfo().getDisplayNameBundle().value)
                    + " - " + levelInfo.getLevelNumber();
        }

        else if (levelInfo.getLevelType() == LevelType.HEX) {
            if (levelInfo.getPackInfo().getAccessType() == PackInfo.AccessType.UNLOCKABLE_HEX) {
                return String.format(myGame.localizationManager.getBundle().get(MyBundle.HEXAGON_LEVEL_PACK_LABEL.value),
                        levelInfo.getPackInfo().getRomanLabel()
                ) + " - " + levelInfo.getLevelNumber();
            }
            return myGame.localizationManager.getBundle().get(levelInfo.getPackInfo().getDisplayNameBundle().value)
                    + " - " + levelInfo.getLevelNumber();
        }

        else if (levelInfo.getLevelType() == LevelType.GALLERY) {
            String labelText = levelInfo.getPackInfo().getRomanLabel() + levelInfo.getLevelNumber() + " - ";
            // Expects the preferences map to hold an entry for this level's id.
            if (myGame.preferences.getPlayerLevelStatesMap().get(levelInfo.getId()).getState() == PlayerLevelState.State.UNSOLVED) {
                labelText += "???";
            }
            else {
                labelText += levelInfo.getLocalizedName(myGame.localizationManager.getBundle().getLocale());
            }
            return labelText;
        }

        else if (levelInfo.getLevelType() == LevelType.DAILY) {
            // For example a filename "a-b" is shown as "a - b".
            return levelInfo.getLevelFilename().replace("-", " - ");
        }

        else if (levelInfo.getLevelType() == LevelType.GEN_SQUARE
                || levelInfo.getLevelType() == LevelType.GEN_HEX) {

            // Sizes map to difficulty words: SMALL to easy, MEDIUM to medium, LARGE to hard.
            if (levelController.getLevelInfo().getGeneratedLevelSize() == GenLevelSize.SMALL) {
                return myGame.localizationManager.getBundle().get(MyBundle.EASY.value)
                        + " - " + levelInfo.getLevelNumber();
            }
            else if (levelController.getLevelInfo().getGeneratedLevelSize() == GenLevelSize.MEDIUM) {
                return myGame.localizationManager.getBundle().get(MyBundle.MEDIUM.value)
                        + " - " + levelInfo.getLevelNumber();
            }
            else if (levelController.getLevelInfo().getGeneratedLevelSize() == GenLevelSize.LARGE) {
                return myGame.localizationManager.getBundle().get(MyBundle.HARD.value)
                        + " - " + levelInfo.getLevelNumber();
            }
        }

        return "ERROR";
    }

    /**
     * Texts, arrow states and visibility are refreshed only while a level is loaded, that is when
     * its filename is not null; positions are recomputed every time.
     */
    private void refreshTopUi() {
        if (levelController.getLevelInfo().getLevelFilename() != null) {
            // The title starts at scale 0.8 and is then shrunk so its preferred width does not
            // exceed 765; at 0.8 a width of 900 gives 0.8 × 765 / 900 = 0.68, while widths up to
            // 765 keep 0.8.
            levelLabel.setFontScale(0.8f);
            levelLabel.setText(formatTopUiLabelName(levelController.getLevelInfo()));
            levelLabel.pack();

            if (levelController.getLevelInfo().getLevelType() == LevelType.NORMAL
                    || levelController.getLevelInfo().getLevelType() == LevelType.HEX
                    || levelController.getLevelInfo().getLevelType() == LevelType.DAILY) {
                levelLabel.setFontScale(
                        levelLabel.getFontScaleX() *
                                Math.min(1,
                                765f / levelLabel.getPrefWidth()));
            }
            else if (levelController.getLevelInfo().getLevelType() == LevelType.GALLERY) {
                levelLabel.setFontScale(
                        levelLabel.getFontScaleX() *
                                Math.min(1,
                                        765f / levelLabel.getPrefWidth()));
            }
            else if (levelController.getLevelInfo().getLevelType() == LevelType.GEN_SQUARE
                    || levelController.getLevelInfo().getLevelType() == LevelType.GEN_HEX) {
                levelLabel.setFontScale(
                        levelLabel.getFontScaleX() *
                                Math.min(1,
                                        765f / levelLabel.getPrefWidth()));
            }

            // Generated levels have no neighbours, so both arrows are hidden and disabled.
            // Otherwise each arrow is shown but disabled at the first or last level or when that
            // neighbour is locked; refreshColors then draws it faded.
            if (levelController.getLevelInfo().getLevelType() == LevelType.GEN_SQUARE
                    || levelController.getLevelInfo().getLevelType() == LevelType.GEN_HEX) {

                leftArrow.setVisible(false);
                rightArrow.setVisible(false);
                leftArrow.setTouchable(Touchable.disabled);
                rightArrow.setTouchable(Touchable.disabled);
            }
            else {
                leftArrow.setVisible(true);
                rightArrow.setVisible(true);
                if (AppSpecificUtils.isFirstLevel(levelController.getLevelInfo())
                        || isPreviousLevelLocked(levelController.getLevelInfo())) {
                    leftArrow.setTouchable(Touchable.disabled);
                } else {
                    leftArrow.setTouchable(Touchable.enabled);
                }

                if (AppSpecificUtils.isLastLevel(levelController.getLevelInfo())
                        || isNextLevelLocked(levelController.getLevelInfo())) {
                    rightArrow.setTouchable(Touchable.disabled);
                } else {
                    rightArrow.setTouchable(Touchable.enabled);
                }
            }

            // Shown only while the config enables the top-menu button and ads have not been
            // removed; the deal timer follows the button's visibility.
            removeAds.setVisible(GlobalConstants.getInstance().removeAdsWindowConfig.isTopMenuRemoveAdsButtonActive()
                    && !myGame.preferences.isNoAdsActivated());
            bundleDealTimer.setVisible(removeAds.isVisible());

            // Shown in challenge mode except on gallery levels, matching the medal rule on
            // completion.
            challengeIndicator.setVisible(myGame.challengeModeActive
                    && levelController.getLevelInfo().getLevelType() != LevelType.GALLERY);
        }

        // Arrows, remove-ads button and challenge indicator are vertically centred on the title.
        levelLabel.setPosition(topUiGroup.getWidth() / 2f, topUiGroup.getHeight() / 2f, Align.center);

        float arrowSpacing = ARROW_SPACING_NORMAL;
        if (levelController.getLevelInfo().getLevelType() == LevelType.GALLERY) {
            arrowSpacing = ARROW_SPACING_GALLERY;
        }
        leftArrow.setPosition(
                topUiGroup.getWidth() / 2f - arrowSpacing,
                levelLabel.getY(Align.center),
                Align.right);
        rightArrow.setPosition(
                topUiGroup.getWidth() / 2f + arrowSpacing,
                levelLabel.getY(Align.center),
                Align.left);

        // Offsets of 60 are added to the left and right safe insets, keeping these buttons clear
        // of screen cutouts.
        removeAds.setPosition(
                myGame.applicationServices.getSafeInsetLeftScaled() + 60,
                levelLabel.getY(Align.center),
                Align.left
        );

        // The timer's bottom-left corner sits at the remove-ads button's right edge, 10 units
        // above its bottom.
        bundleDealTimer.setPosition(
                removeAds.getX(Align.right),
                removeAds.getY() + 10f,
                Align.bottomLeft
        );

        challengeIndicator.setPosition(
                topUiGroup.getWidth() - myGame.applicationServices.getSafeInsetRightScaled() - 60f,
                levelLabel.getY(Align.center),
                Align.right
        );

        // The completion word is centred in the top bar with the medal 100 units to its right.
        levelCompleteLabel.setPosition(topUiGroup.getWidth() / 2f, topUiGroup.getHeight() / 2f, Align.center);
        medalLevelComplete.setPosition(levelCompleteLabel.getX(Align.right) + 100f, levelCompleteLabel.getY(Align.center), Align.left);
    }

    /**
     * Starts as locked and unlocks only when the type's rule holds: NORMAL and HEX need a previous
     * filename to exist, gallery needs its number within the unlocked count, daily needs its date
     * not after today. Generated and other types stay locked.
     */
    private boolean isPreviousLevelLocked(LevelInfo levelInfo) {
        boolean prevLevelLocked = true;
        String prevLevelFilename = AppSpecificUtils.getPreviousLevel(levelInfo.getLevelFilename(), levelInfo.getLevelType());

        if (levelInfo.getLevelType() == LevelType.NORMAL
                || levelInfo.getLevelType() == LevelType.HEX) {

            if (prevLevelFilename != null) {
                prevLevelLocked = false;
            }
        }

        else if (levelInfo.getLevelType() == LevelType.GALLERY) {
            if (prevLevelFilename != null) {
                // With 5 gallery levels unlocked, a previous level numbered 4 is reachable and one
                // numbered 6 is not.
                int prevLevelNumber = AppSpecificUtils.getLevelFromLevelFileName(prevLevelFilename);
                if (prevLevelNumber <= myGame.preferences.getArtGalleryUnlockedLevelCount()) {
                    prevLevelLocked = false;
                }
            }
        }

        else if (levelInfo.getLevelType() == LevelType.DAILY) {
            if (prevLevelFilename != null) {
                if (!AppSpecificUtils.isDateAfterToday(prevLevelFilename)) {
                    prevLevelLocked = false;
                }
            }
        }

        return prevLevelLocked;
    }

    /**
     * Whether an input level gameplay can be displayed or not.
     *
     * @param levelInfo Information of the level to be displayed.
     * @return true if level is unlocked, false if locked.
     */
    private boolean isLevelUnlocked(LevelInfo levelInfo) {
        if (levelInfo.getLevelType() == LevelType.NORMAL) {
            // Either the purchase unlocking all square packs or the pack's own UNLOCKED state
            // opens a NORMAL level; HEX follows the same rule with the hex purchase.
            if (myGame.preferences.isAllSquareLevelPacksUnlockedActivated()
                    || myGame.preferences.getLevelPacksStateMap().get(levelInfo.getPackInfo().getId()).getState() == PackState.State.UNLOCKED) {
                return true;
            }
        }

        else if (levelInfo.getLevelType() == LevelType.HEX) {
            if (myGame.preferences.isAllHexLevelPacksUnlockedActivated()
                    || myGame.preferences.getLevelPacksStateMap().get(levelInfo.getPackInfo().getId()).getState() == PackState.State.UNLOCKED) {
                return true;
            }
        }

        else if (levelInfo.getLevelType() == LevelType.GALLERY) {
            // Gallery levels numbered up to the unlocked count are open.
            if (levelInfo.getLevelNumber() <= myGame.preferences.getArtGalleryUnlockedLevelCount()) {
                return true;
            }
        }

        else if (levelInfo.getLevelType() == LevelType.GEN_SQUARE
                || levelInfo.getLevelType() == LevelType.GEN_HEX) {

            // Only the next generated level of that type and size is open: with 3 completed, level
            // 4 is unlocked and any other number is not.
            if (levelInfo.getLevelNumber() == myGame.preferences.getGeneratedCompleted(
                    levelInfo.getLevelType(), levelInfo.getGeneratedLevelSize()) + 1) {

                return true;
            }
        }

        else if (levelInfo.getLevelType() == LevelType.DAILY) {
            // Daily puzzles need the feature unlocked and a date not after today.
            if (AppSpecificUtils.isDailyPuzzlesUnlocked(myGame)
                    && !AppSpecificUtils.isDateAfterToday(levelInfo.getLevelFilename())) {
                return true;
            }
        }

        // Types with no branch, and failed checks, count as locked.
        return false;
    }

    /**
     * Mirror of isPreviousLevelLocked for the following level, except that daily levels also need
     * their JSON file to exist under levelsInfo/levels.
     */
    private boolean isNextLevelLocked(LevelInfo levelInfo) {
        boolean nextLevelLocked = true;
        String nextLevelFilename = AppSpecificUtils.getNextLevel(levelInfo.getLevelFilename(), levelInfo.getLevelType());

        if (levelInfo.getLevelType() == LevelType.NORMAL
                || levelInfo.getLevelType() == LevelType.HEX) {

            if (nextLevelFilename != null) {
                nextLevelLocked = false;
            }
        }

        else if (levelInfo.getLevelType() == LevelType.GALLERY) {
            if (nextLevelFilename != null) {
                int nextLevelNumber = AppSpecificUtils.getLevelFromLevelFileName(nextLevelFilename);
                if (nextLevelNumber <= myGame.preferences.getArtGalleryUnlockedLevelCount()) {
                    nextLevelLocked = false;
                }
            }
        }

        else if (levelInfo.getLevelType() == LevelType.DAILY) {
            FileHandle nextFile = Gdx.files.internal("levelsInfo/levels/" + nextLevelFilename + ".json");
            if (nextLevelFilename != null && !AppSpecificUtils.isDateAfterToday(nextLevelFilename) && nextFile.exists()) {
                nextLevelLocked = false;
            }
        }

        return nextLevelLocked;
    }

    private void refreshBottomUi() {

        // Shows the infinity sign with unlimited hints, otherwise the count in brackets, such as
        // "(3)".
        hintLabel.setText(myGame.preferences.isUnlimitedHintsActivated() ? "\u221E" : ("(" + myGame.preferences.getNumberOfHints() + ")"));
        hintLabel.pack();

        // Height divided by width of the back buffer; below 1.45 (a 4:3 screen gives 1.33) the
        // menu spans 75% of the width, taller screens such as 1080x2400 (ratio 2.22) use 96%.
        float ratioCutOff = 1.45f;
        float ratio = (float) Gdx.graphics.getBackBufferHeight() / Gdx.graphics.getBackBufferWidth();
        float percentOfWidth = ratio < ratioCutOff ? 0.75f : 0.960f;

        bottomMenuElementsTable.setWidth(bottomUiGroup.getWidth() * percentOfWidth);
        bottomMenuElementsTable.setHeight(bottomUiGroup.getHeight() - bottomMenuDivider.getHeight());
        // Validating lays out the cells now, so the levels button's position inside the table is
        // known for the centring below.
        bottomMenuElementsTable.validate();

        // The levels button is the fourth of seven cells; its center in table coordinates is found
        // and the table is shifted so that point lands on the bottom group's horizontal center.
        Vector2 centerTableVector = new Vector2();
        Vector2 centerTablePointInBottomUi = new Vector2(levelsButton.localToActorCoordinates(bottomMenuElementsTable, centerTableVector));
        centerTablePointInBottomUi.add(levelsButton.getWidth() / 2f, levelsButton.getHeight() / 2f);


        // Align.left means x is the left edge and y the vertical center; the center height is
        // reduced by a quarter of the divider height.
        bottomMenuElementsTable.setPosition(
                bottomUiGroup.getWidth() / 2f - centerTablePointInBottomUi.x,
                (bottomUiGroup.getHeight()  - bottomMenuDivider.getHeight() / 4f) / 2f,
                Align.left);

        // The divider is 5% wider than the bottom group so its ends reach past the edges.
        bottomMenuDivider.setDividerWidth(bottomUiGroup.getWidth() * 1.05f);
        bottomMenuDivider.setPosition(bottomUiGroup.getWidth() / 2f, bottomUiGroup.getY(Align.top), Align.center);

        // The top-center of the restart button, converted into centerUiGroup coordinates, gives
        // the prompt's x; its bottom sits 40 units up, and toFront draws it above the board added
        // to the same group.
        Vector2 confirmRestartPosition = new Vector2(restartButton.getWidth() / 2f, restartButton.getHeight());
        restartButton.localToActorCoordinates(centerUiGroup, confirmRestartPosition);
        confirmRestartTable.setPosition(confirmRestartPosition.x, 40f, Align.bottom);
        confirmRestartTable.toFront();
    }

    /**
     * Each flagged label slides from its parked spot to the bottom group's center in 1.2 s, then
     * leaves past the left edge in 1.2 s; each later label starts 2.1 s after the previous one, so
     * neighbours overlap by 0.3 s.
     */
    private void animateLevelTypes() {
        float delay = 0f;

        Interpolation leftInterpolation = Interpolation.exp10Out;
        Interpolation rightInterpolation = Interpolation.exp10In;
        float horizontalOffset = 50f;

        // Sets each label's parent and height before slide distances are computed from their
        // positions.
        refreshGameLayout();

        // Both move distances are fixed from the start position. With a 1080-wide group and a
        // 200-wide label parked at left 1130, center 1230: first move -690 brings the center to
        // 540, second move -(50 + 1330) = -1380 ends it at center -840, fully off screen.
        if (getLevelController().getLevelInfo().isDecoy()) {
            decoyLabel.addAction(
                    Actions.sequence(
                            Actions.delay(delay),
                            Actions.moveBy(bottomUiGroup.getWidth() / 2f - decoyLabel.getX(Align.center), 0f, 1.2f, leftInterpolation),
                            Actions.delay(0),
                            Actions.moveBy(-(horizontalOffset + decoyLabel.getX(Align.right)), 0f, 1.2f, rightInterpolation)
                    )
            );
            delay += 2.1f;
        }

        if (getLevelController().getLevelInfo().isShuffled()) {
            shuffledLabel.addAction(
                    Actions.sequence(
                            Actions.delay(delay),
                            Actions.moveBy(bottomUiGroup.getWidth() / 2f - shuffledLabel.getX(Align.center), 0f, 1.2f, leftInterpolation),
                            Actions.delay(0),
                            Actions.moveBy(-(horizontalOffset + shuffledLabel.getX(Align.right)), 0f, 1.2f, rightInterpolation)
                    )
            );
            delay += 2.1f;
        }

        if (getLevelController().getLevelInfo().isClone()) {
            cloneLabel.addAction(
                    Actions.sequence(
                            Actions.delay(delay),
                            Actions.moveBy(bottomUiGroup.getWidth() / 2f - cloneLabel.getX(Align.center), 0f, 1.2f, leftInterpolation),
                            Actions.delay(0),
                            Actions.moveBy(-(horizontalOffset + cloneLabel.getX(Align.right)), 0f, 1.2f, rightInterpolation)
                    )
            );
            delay += 2.1f;
        }

        // Keyless is last, so no further delay is added.
        if (getLevelController().getLevelInfo().isKeyless()) {
            keylessLabel.addAction(
                    Actions.sequence(
                            Actions.delay(delay),
                            Actions.moveBy(bottomUiGroup.getWidth() / 2f - keylessLabel.getX(Align.center), 0f, 1.2f, leftInterpolation),
                            Actions.delay(0),
                            Actions.moveBy(-(horizontalOffset + keylessLabel.getX(Align.right)), 0f, 1.2f, rightInterpolation)
                    )
            );
        }
    }

    /**
     * Running actions on all three groups and the medal are cleared first so no previous
     * transition keeps moving them.
     */
    public void transitionToLevelOnGoingUi(boolean immediateTransition) {
        levelCompleteGroup.clearActions();
        levelInfoGroup.clearActions();
        bottomMenuContentGroup.clearActions();
        medalLevelComplete.clearActions();
        bottomMenuContentGroup.setTouchable(Touchable.enabled);

        // The immediate path sets the end state directly: completion header above the top bar and
        // transparent, level info and bottom menu in place and opaque.
        if (immediateTransition) {
            levelCompleteGroup.setY(topUiGroup.getHeight());
            levelInfoGroup.setY(0f);
            levelCompleteGroup.getColor().a = 0f;
            levelInfoGroup.getColor().a = 1f;
            bottomMenuContentGroup.setY(0f);
            bottomMenuContentGroup.getColor().a = 1f;

            // During the intro the divider is left to render, which opens it when the intro ends.
            if (currentTransitionTime > TRANSITION_TIME) {
                bottomMenuDivider.open(false);
            }
        }
        else {
            // The completion header leaves upward in 0.5 s; the level info waits 0.9 s before
            // sliding back, and the divider opens only once the bottom menu has arrived.
            levelCompleteGroup.addAction(Actions.parallel(
                    Actions.moveTo(0f, topUiGroup.getHeight(), TRANSITION_TIME, Interpolation.exp5In),
                    Actions.fadeOut(0.2f))
            );
            levelInfoGroup.addAction(Actions.sequence(
                    Actions.delay(0.9f),
                    Actions.parallel(
                            Actions.moveTo(0f, 0f, TRANSITION_TIME, Interpolation.exp5Out),
                            Actions.fadeIn(0.2f)))
            );
            bottomMenuContentGroup.addAction(Actions.parallel(
                    Actions.sequence(
                            Actions.moveTo(0f, 0f, TRANSITION_TIME, Interpolation.exp5Out),
                            Actions.run(() -> bottomMenuDivider.open(false))),
                    Actions.fadeIn(0.2f)
            ));
        }
    }

    /**
     * Puts the top bar into completion mode and hides the bottom menu, using the same
     * clear-then-immediate-or-animated pattern as transitionToLevelOnGoingUi.
     */
    public void transitionToLevelCompleteUi(boolean immediateTransition) {
        levelCompleteGroup.clearActions();
        levelInfoGroup.clearActions();
        bottomMenuContentGroup.clearActions();
        medalLevelComplete.clearActions();

        // MathUtils.random(int) includes its bound, so with ten words the index is 0 to 9.
        currentLevelCompleteBundle = levelCompleteBundles.get(MathUtils.random(levelCompleteBundles.size - 1));
        levelCompleteLabel.setText(myGame.localizationManager.getBundle().get(currentLevelCompleteBundle.value));
        levelCompleteLabel.pack();

        // Re-do top menu organization.
        refreshTopUi();

        // The menu stops taking touches while it slides away.
        bottomMenuContentGroup.setTouchable(Touchable.disabled);

        // The medal is used only in challenge mode and not on gallery levels, the same rule as the
        // challenge indicator.
        boolean showMedal = myGame.challengeModeActive
                && levelController.getLevelInfo().getLevelType() != LevelType.GALLERY;

        // The header ends at y -100, lower in the top bar than the level info at 0; the bottom
        // menu sits a full bar height below and transparent, with the divider closed.
        if (immediateTransition) {
            levelInfoGroup.setY(topUiGroup.getHeight());
            levelCompleteGroup.setY(-100f);
            levelInfoGroup.getColor().a = 0f;
            levelCompleteGroup.getColor().a = 1f;
            medalLevelComplete.setScale(showMedal ? 1f : 0f);
            bottomMenuContentGroup.setY(-bottomUiGroup.getHeight());
            bottomMenuContentGroup.getColor().a = 0f;
            bottomMenuDivider.close(true);
        }
        else {
            levelInfoGroup.addAction(Actions.parallel(
                    Actions.moveTo(0f, topUiGroup.getHeight(), TRANSITION_TIME, Interpolation.exp5In),
                    Actions.fadeOut(0.2f))
            );
            levelCompleteGroup.addAction(Actions.sequence(
                    Actions.delay(0.9f),
                    Actions.parallel(
                            Actions.moveTo(0f, -100f, TRANSITION_TIME, Interpolation.exp5Out),
                            Actions.fadeIn(0.2f)))
            );
            // Starts hidden on every animated completion.
            medalLevelComplete.setScale(0f);

            if (showMedal) {
                // A level already solved in challenge mode shows the medal at once, without the
                // sound and pop.
                if (levelController.getLevelInfo().isWasLevelAlreadySolvedChallenge()) {
                    medalLevelComplete.setScale(1f);
                }
                else {
                    // After 2.5 s the medal sound plays and the medal pops to 1.7× in 0.4 s, then
                    // settles at 1× over 0.8 s.
                    medalLevelComplete.addAction(Actions.sequence(
                            Actions.delay(2.5f),
                            Actions.run(() -> myGame.assets.playSound(Assets.SOUND_MEDAL)),
                            Actions.sequence(
                                    Actions.scaleTo(1.7f, 1.7f, 0.4f, Interpolation.exp10Out),
                                    Actions.scaleTo(1f, 1f, 0.8f, Interpolation.pow3Out))
                    ));
                }
            }
            // The divider closes only after the menu has moved down out of view.
            bottomMenuContentGroup.addAction(Actions.parallel(
                    Actions.sequence(
                            Actions.moveTo(0f, -bottomUiGroup.getHeight(), TRANSITION_TIME, Interpolation.exp5In),
                            Actions.run(() -> bottomMenuDivider.close(true))),
                    Actions.fadeOut(0.2f)
            ));
        }
    }

    /**
     * Loads the following level if the helper reports one; otherwise only logs.
     */
    private void nextLevelAction() {
        if (AppSpecificUtils.hasNextLevel(levelController.getLevelInfo().getLevelFilename(), levelController.getLevelInfo().getLevelType())) {
            loadLevel(AppSpecificUtils.getNextLevel(levelController.getLevelInfo().getLevelFilename(), levelController.getLevelInfo().getLevelType()));
        }
        else {
            Gdx.app.log(TAG, "No next level.");
        }
    }

    /**
     * Same as nextLevelAction in the other direction.
     */
    private void previousLevelAction() {
        if (AppSpecificUtils.hasPreviousLevel(levelController.getLevelInfo().getLevelFilename(), levelController.getLevelInfo().getLevelType())) {
            loadLevel(AppSpecificUtils.getPreviousLevel(levelController.getLevelInfo().getLevelFilename(), levelController.getLevelInfo().getLevelType()));
        }
        else {
            Gdx.app.log(TAG, "No previous level.");
        }
    }

    /**
     * Restart also records an analytics event with the level filename.
     */
    private void restartAction() {
        levelController.restart();
        myGame.firebaseServices.logLevelRestart(levelController.getLevelInfo().getLevelFilename());
    }

    /**
     * Used by the desktop U key in checkInputs.
     */
    private void undoAction() {
        levelController.undoMove();
    }

    private void testAction() {
        levelController.testAction();
    }

    private void testAction2() {
        levelController.testAction2();
    }

    /**
     * Pressing again while choosing cancels hint mode; otherwise hint mode starts if hints are
     * unlimited or at least one remains, and with none left the add-more-hints window opens.
     */
    private void hintButtonPressedAction() {
        if (hintState == HintState.CHOOSING_HINT) {
            hintFinishAction();
        }
        else if (myGame.preferences.isUnlimitedHintsActivated()
                || myGame.preferences.getNumberOfHints() > 0) {
            hintStartedAction();
        }
        else {
            myGame.windowsManager.displayWindow(myGame.windowsManager.getAddMoreHintsWindow());
        }
    }

    /**
     * Called once a hint has been applied to the board. The count is reduced and the usage
     * statistic raised before refreshUi, so the label already shows the new count.
     */
    public void hintAppliedAction() {
        myGame.assets.playSound(Assets.SOUND_HINT);
        myGame.preferences.setNumberOfHints(myGame.preferences.getNumberOfHints() - 1);
        myGame.preferences.setHintsUsedStats(myGame.preferences.getHintsUsedStats() + 1);
        refreshUi();
        hintFinishAction();

        // With no hints left, the add-more-hints window opens 0.4 s later through taskSchedulerUi,
        // so going home first cancels it.
        if (myGame.preferences.getNumberOfHints() == 0
                && !myGame.preferences.isUnlimitedHintsActivated()) {
            taskSchedulerUi.addAction(Actions.delay(0.4f, Actions.run(() -> {
                myGame.windowsManager.displayWindow(myGame.windowsManager.getAddMoreHintsWindow());
            })));
        }
    }

    /**
     * Ends hint mode: the pulse is removed by its stored reference and replaced with a 0.7 s scale
     * back to 1, which becomes the new stored action.
     */
    public void hintFinishAction() {
        hintState = HintState.IDLE;
        hintButton.getImage().removeAction(hintButtonActiveAction);
        hintButtonActiveAction = Actions.scaleTo(1f, 1f, 0.7f, Interpolation.pow3Out);
        hintButton.getImage().addAction(hintButtonActiveAction);
    }

    /**
     * Starts hint mode with an endless pulse of 1.15× and back, 1.4 s per cycle; the instructions
     * window appears only the first time.
     */
    public void hintStartedAction() {
        hintState = HintState.CHOOSING_HINT;
        hintButton.getImage().removeAction(hintButtonActiveAction);
        hintButtonActiveAction =
                Actions.forever(
                        Actions.sequence(
                                Actions.scaleTo(1.15f, 1.15f, 0.7f, Interpolation.pow3Out),
                                Actions.scaleTo(1f, 1f, 0.7f, Interpolation.pow3Out)
                        )
                );
        hintButton.getImage().addAction(hintButtonActiveAction);

        if (!myGame.preferences.isUserHasSeenHintWindowInstructions()) {
            myGame.preferences.setUserHasSeenHintWindowInstructions(true);
            myGame.windowsManager.displayWindow(myGame.windowsManager.getHintInstructionsWindow());
        }
        // Any selected board cell is cleared when hint mode starts.
        levelController.unselectSelectedCell();
    }

    public HintState getHintState() {
        return hintState;
    }

    /**
     * Shows the daily-puzzles unlock window once: feature enabled, on a NORMAL or HEX level, and
     * daily puzzles unlocked.
     */
    private boolean tryToShowDailyPuzzlesUnlockWindow() {
        if (GlobalConstants.getInstance().dailyPuzzlesConfig.isEnabled()
                && (levelController.getLevelInfo().getLevelType() == LevelType.NORMAL
                || levelController.getLevelInfo().getLevelType() == LevelType.HEX)
                && !myGame.preferences.isUserHasSeenDailyPuzzlesUnlockWindow()
                && AppSpecificUtils.isDailyPuzzlesUnlocked(myGame)) {

            myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.DAILY_PUZZLE_EVENT.value, "unlocked");

            // The seen flag is stored before the window opens, so it is not shown again even if
            // the player leaves.
            myGame.preferences.setUserHasSeenDailyPuzzlesUnlockWindow(true);
            myGame.windowsManager.getDailyPuzzlesWindow().setUnlockLayout();
            myGame.windowsManager.displayWindow(myGame.windowsManager.getDailyPuzzlesWindow());
            return true;
        }
        return false;
    }

    /**
     * Same pattern as the daily unlock, but it can also fire after a daily level.
     */
    private boolean tryToShowInfinitePuzzlesUnlockWindow() {
        if (GlobalConstants.getInstance().infinitePuzzlesConfig.isEnabled()
                && (levelController.getLevelInfo().getLevelType() == LevelType.NORMAL
                || levelController.getLevelInfo().getLevelType() == LevelType.HEX
                || levelController.getLevelInfo().getLevelType() == LevelType.DAILY)
                && !myGame.preferences.isUserHasSeenInfinitePuzzlesUnlockWindow()
                && AppSpecificUtils.isInfinitePuzzlesUnlocked(myGame)) {

            myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.INFINITE_PUZZLE_EVENT.value, "unlocked");

            myGame.preferences.setUserHasSeenInfinitePuzzlesUnlockWindow(true);
            myGame.windowsManager.getInfinitePuzzlesWindow().setUnlockLayout();
            myGame.windowsManager.displayWindow(myGame.windowsManager.getInfinitePuzzlesWindow());
            return true;
        }
        return false;
    }

    /**
     * Two one-time windows on NORMAL or HEX levels: the unlock layout when challenge mode first
     * becomes available, then the skull explanation the first time a level starts with challenge
     * mode active.
     */
    @SuppressWarnings("ConstantConditions")
    private boolean tryToShowChallengeWindow() {
        if (GlobalConstants.getInstance().challengeModeConfig.isEnabled()
                && (levelController.getLevelInfo().getLevelType() == LevelType.NORMAL
                    || levelController.getLevelInfo().getLevelType() == LevelType.HEX)
                && !myGame.preferences.isUserHasSeenChallengeUnlockWindow()
                && AppSpecificUtils.isChallengeModeUnlocked(myGame)) {

            myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.CHALLENGE_MODE.value, "unlocked");

            myGame.preferences.setUserHasSeenChallengeUnlockWindow(true);
            myGame.windowsManager.getChallengeWindow().setUnlockLayout();
            myGame.windowsManager.displayWindow(myGame.windowsManager.getChallengeWindow());
            return true;
        }
        else if (GlobalConstants.getInstance().challengeModeConfig.isEnabled()
                && (levelController.getLevelInfo().getLevelType() == LevelType.NORMAL
                || levelController.getLevelInfo().getLevelType() == LevelType.HEX)
                && !myGame.preferences.isUserHasSeenChallengeSkullWindow()
                && AppSpecificUtils.isChallengeModeUnlocked(myGame)
                && myGame.challengeModeActive) {

            // Reached only once the unlock window has been seen or the first condition fails for
            // another reason.
            myGame.preferences.setUserHasSeenChallengeSkullWindow(true);
            myGame.windowsManager.getChallengeWindow().setSkullExplanationLayout();
            myGame.windowsManager.displayWindow(myGame.windowsManager.getChallengeWindow());
            return true;
        }
        return false;
    }

    /**
     * Offers the welcome gift when its status is still NONE and the NORMAL plus HEX completion
     * count has reached the configured minimum.
     */
    private boolean tryToShowWelcomeGiftWindow() {
        if (GlobalConstants.getInstance().welcomeRewardConfig.isEnabled()
                && (levelController.getLevelInfo().getLevelType() == LevelType.NORMAL
                || levelController.getLevelInfo().getLevelType() == LevelType.HEX)
                && myGame.preferences.getWelcomeGiftStatus() == WelcomeGiftWindow.Status.NONE
                && GlobalConstants.getInstance().welcomeRewardConfig.getMinLevelCompleteBeforeShow()
                <= AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(),
                LevelType.NORMAL, LevelType.HEX)) {

            myGame.windowsManager.getWelcomeGiftWindow().setNotifyLayout();
            myGame.windowsManager.displayWindow(myGame.windowsManager.getWelcomeGiftWindow());
            // The status moves to GIFT_PREPARATION and the ready time is set to now plus the
            // configured delay; a delay of 3,600,000 ms makes it ready one hour later.
            myGame.preferences.setWelcomeGiftStatus(WelcomeGiftWindow.Status.GIFT_PREPARATION);
            myGame.preferences.setWelcomeGiftReadyTime(
                    TimeUtils.millis()
                            + GlobalConstants.getInstance().welcomeRewardConfig.getAddScheduleTimeInMillis());
            return true;
        }
        return false;
    }

    /**
     * A player who has already completed a hex level gets the introduction marked as shown, with
     * its time, without seeing it, and false is returned so the chain continues. Otherwise it is
     * shown once on a non-hex level after enough NORMAL and HEX completions.
     */
    private boolean tryToShowHexLevelsIntroductionWindow() {
        if (!myGame.preferences.isHexIntroductionWindowShown()
                && AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(), LevelType.HEX) != 0) {
            myGame.preferences.setHexIntroductionWindowShown(true);
            myGame.preferences.setHexIntroductionWindowShownTime(TimeUtils.millis());
        }
        else if (!myGame.preferences.isHexIntroductionWindowShown()
                && levelController.getLevelInfo().getLevelType() != LevelType.HEX
                && GlobalConstants.getInstance().storeConfig.getHexIntroductionMinLevelCompleteBeforeShow()
                <= AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(), LevelType.NORMAL, LevelType.HEX)) {
            // The time recorded here starts the clock that tryToShowHexDealWindow waits on.
            myGame.preferences.setHexIntroductionWindowShown(true);
            myGame.preferences.setHexIntroductionWindowShownTime(TimeUtils.millis());
            myGame.windowsManager.displayWindow(myGame.windowsManager.getHexExpansionWindow());
            return true;
        }
        return false;
    }

    /**
     * Offers the hex deal once, when some level pack still needs more ads, hex packs are not all
     * bought, and either enough hex levels are done or enough time has passed since the hex
     * introduction.
     */
    private boolean tryToShowHexDealWindow() {
        // Stays true until a level pack that needs more ads is found.
        boolean noLevelPackNeedsMoreAds = true;
        // Once a NEED_MORE_ADS pack is found the flag turns false and every later iteration keeps
        // it false, so it ends false exactly when at least one pack needs more ads.
        for (PackState packState : myGame.preferences.getLevelPacksStateMap().values()) {
            if (noLevelPackNeedsMoreAds && packState.getState() != PackState.State.NEED_MORE_ADS) {
                noLevelPackNeedsMoreAds = true;
            }
            else {
                noLevelPackNeedsMoreAds = false;
            }
        }

        // Buying all hex packs counts as no pack needing ads, which prevents the deal.
        noLevelPackNeedsMoreAds = noLevelPackNeedsMoreAds
                || myGame.preferences.isAllHexLevelPacksUnlockedActivated();

        boolean minLevelsCompletedReached = GlobalConstants.getInstance().storeConfig.getHexLevelsCompletedToForceShowDeal()
                <= AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(), LevelType.HEX);

        // Seconds from config become milliseconds; with 86400 seconds the deal becomes possible
        // 86,400,000 ms after the introduction was shown.
        boolean timeAfterHexIntroShown = myGame.preferences.isHexIntroductionWindowShown()
                && (myGame.preferences.getHexIntroductionWindowShownTime()
                + GlobalConstants.getInstance().storeConfig.getTimeAfterHexIntroToShowDealInSeconds() * 1000L <= TimeUtils.millis());

        // tryToLoadBundles is only called once the deal has not been shown yet.
        if (!myGame.preferences.isHexDealWasShown()
                && myGame.windowsManager.getStoreDealWindow().tryToLoadBundles()
                && GlobalConstants.getInstance().storeConfig.isHexDealEnabled()
                && !noLevelPackNeedsMoreAds
                && (minLevelsCompletedReached || timeAfterHexIntroShown)) {

            // The deal expires the configured number of seconds from now.
            myGame.preferences.setHexDealExpirationTime(
                    TimeUtils.millis() + GlobalConstants.getInstance().storeConfig.getHexDealDurationInSeconds() * 1000L
            );
            myGame.preferences.setHexDealWasShown(true);
            myGame.preferences.setLastTimeHexDealShown(TimeUtils.millis());
            myGame.windowsManager.getStoreDealWindow().setHexLayout();
            myGame.windowsManager.displayWindow(myGame.windowsManager.getStoreDealWindow());
            return true;
        }
        return false;
    }

    /**
     * Offers the store bundle deal at most twice: once after enough completions, and once more as
     * an ending-soon reminder when it is about to expire or has expired. Nothing is offered once
     * all three purchases are owned.
     */
    private boolean tryToShowStoreBundleDealWindow() {
        // All three purchases must be owned for the deal to be skipped.
        boolean allBundlesBought = myGame.preferences.isUnlimitedHintsActivated()
                && myGame.preferences.isNoAdsActivated()
                && myGame.preferences.isAllSquareLevelPacksUnlockedActivated();

        // Show the deal a first time.
        if (!myGame.preferences.isStoreBundleDealWasShown()
                && myGame.windowsManager.getStoreDealWindow().tryToLoadBundles()
                && GlobalConstants.getInstance().storeConfig.isWelcomeDealEnabled()
                && !allBundlesBought
                && GlobalConstants.getInstance().storeConfig.getWelcomeDealMinLevelCompleteBeforeShow()
                <= AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(), LevelType.NORMAL, LevelType.HEX)) {

            // The first showing sets the expiry and returns, so the reminder can only come on a
            // later level start.
            myGame.preferences.setStoreBundleDealExpirationTime(
                    TimeUtils.millis() + GlobalConstants.getInstance().storeConfig.getWelcomeDealDurationInSeconds() * 1000L
            );
            myGame.preferences.setStoreBundleDealWasShown(true);
            myGame.preferences.setLastTimeStoreBundleDealShown(TimeUtils.millis());
            myGame.windowsManager.getStoreDealWindow().setStoreBundleLayout();
            myGame.windowsManager.displayWindow(myGame.windowsManager.getStoreDealWindow());
            return true;
        }

        // Ending soon means time remains but less than the configured window: with a window of
        // 3600 s, 1,800,000 ms left qualifies. A remaining time of exactly zero counts as neither
        // ending soon nor expired.
        boolean isDealExpiringSoon = myGame.preferences.getStoreBundleDealExpirationTime() - TimeUtils.millis() > 0
                && myGame.preferences.getStoreBundleDealExpirationTime() - TimeUtils.millis()
                < GlobalConstants.getInstance().storeConfig.getWelcomeDealEndingSoonShowTimeLeftInSeconds() * 1000L;
        boolean isDealExpired = myGame.preferences.getStoreBundleDealExpirationTime() - TimeUtils.millis() < 0;
        // Show the deal again if the ending-soon reminder wasn't shown, the deal was shown, and the deal is ending or over.
        if (!myGame.preferences.isStoreBundleDealEndingSoonWasShown()
                && myGame.preferences.isStoreBundleDealWasShown()
                && myGame.windowsManager.getStoreDealWindow().tryToLoadBundles()
                && GlobalConstants.getInstance().storeConfig.isWelcomeDealEnabled()
                && !allBundlesBought
                && (isDealExpiringSoon || isDealExpired)) {

            // Extend an expired deal.
            if (isDealExpired) {
                // An expired deal gets the configured extra seconds from now, so the reminder
                // shows a live offer.
                myGame.preferences.setStoreBundleDealExpirationTime(
                        TimeUtils.millis() + GlobalConstants.getInstance().storeConfig.getWelcomeDealEndingSoonAddedTime() * 1000L
                );
            }
            // The reminder flag makes this branch fire once.
            myGame.preferences.setStoreBundleDealEndingSoonWasShown(true);
            myGame.preferences.setLastTimeStoreBundleDealShown(TimeUtils.millis());
            myGame.windowsManager.getStoreDealWindow().setStoreBundleEndingSoonLayout();
            myGame.windowsManager.displayWindow(myGame.windowsManager.getStoreDealWindow());
            return true;
        }

        return false;
    }

    /**
     * Readiness is decided by the unlocked-gift window itself.
     */
    private boolean tryToShowGiftWindow() {
        if (myGame.windowsManager.getUnlockedGiftWindow().isReadyToDisplay()) {
            myGame.windowsManager.displayWindow(myGame.windowsManager.getUnlockedGiftWindow());
            return true;
        }
        return false;
    }

    /**
     * Shows the color switch instructions once, after at least 3 NORMAL and HEX completions.
     */
    private boolean tryToShowColorSwitchWindow() {
        if (!myGame.preferences.isUserHasSeenColorSwitchWindow() && (3 <= AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(), LevelType.NORMAL, LevelType.HEX))) {
            myGame.windowsManager.displayWindow(myGame.windowsManager.getColorSwitchInstructionWindow());
            myGame.preferences.setUserHasSeenColorSwitchWindow(true);
            return true;
        }
        return false;
    }

    /**
     * Returns true only when an interstitial was actually shown; the remove-ads window opened here
     * does not count.
     */
    private boolean tryToShowAds() {
        // Try to show regular ads.
        boolean interstitialAdDisplayed = false;
        // Interstitials need a non-desktop platform, ads not removed, normal interstitials
        // enabled, and, if config requires it, a completion in this session.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop
                && !myGame.preferences.isNoAdsActivated()
                && myGame.isNormalInterstitialEnabled()
                && (!GlobalConstants.getInstance().interstitialAdConfig.isAtLeastOneLevelCompletedDuringSessionEnabled()
                    || myGame.atLeastOneLevelCompletedDuringSession)
                ) {
            // Strictly greater: with a configured minimum of 2, ads start at 3 completed NORMAL,
            // HEX and DAILY levels.
            if (GlobalConstants.getInstance().interstitialAdConfig.getMinLevelCompleteCountBeforeShowingAds()
                    < AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(),
                    LevelType.NORMAL, LevelType.HEX, LevelType.DAILY)) {

                // The ad timer decides spacing between ads and is reset only after an ad actually
                // shows.
                if (myGame.getAdTimer().isTimeToShowInterstitialAd()) {
                    boolean regularInterstitialAdShown = myGame.googleAdsServices.tryToShowInterstitialAd(
                            GoogleAdsServices.InterstitialType.NORMAL,
                            GlobalConstants.getInstance().interstitialAdConfig.isTwoInterstitialInARow()
                                    && myGame.atLeastOneLevelCompletedDuringSession,
                            null
                    );
                    if (regularInterstitialAdShown) {
                        // The remove-ads window follows an interstitial only once, after the
                        // configured completion threshold.
                        myGame.getAdTimer().reset();

                        // Show Remove Ads window if enabled
                        if (!myGame.preferences.isRemoveAdsPopUpShownOnce()
                                && GlobalConstants.getInstance().removeAdsWindowConfig.isRemoveAdsWindowEnabled()
                                && AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(),
                                LevelType.NORMAL, LevelType.HEX, LevelType.DAILY)
                                >= GlobalConstants.getInstance().removeAdsWindowConfig.getLevelCompleteThreshold()) {

                            myGame.windowsManager.displayWindow(myGame.windowsManager.getRemoveAdsWindow());
                            myGame.preferences.setRemoveAdsPopUpShownOnce(true);
                        }

                        interstitialAdDisplayed = true;
                    }
                }
            }
        }

        // Banner-only mode: offer the Remove Ads window once.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop
                && !myGame.isNormalInterstitialEnabled()
                && myGame.isBannerAdsEnabled()
                && !myGame.preferences.isNoAdsActivated()
                && !myGame.preferences.isRemoveAdsPopUpShownOnce()
                && AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(),
                LevelType.NORMAL, LevelType.HEX, LevelType.DAILY)
                >= GlobalConstants.getInstance().removeAdsWindowConfig.getLevelCompleteThreshold()) {

            // With interstitials off but banners on, the remove-ads window is offered once on the
            // same threshold, independent of the interstitial path above.
            myGame.windowsManager.displayWindow(myGame.windowsManager.getRemoveAdsWindow());
            myGame.preferences.setRemoveAdsPopUpShownOnce(true);
        }

        return interstitialAdDisplayed;
    }

    /**
     * Simple rate-me flow, on mobile only: at most one rate-me window per session, only after a
     * completion this session, and only while the displayed count is below the number of
     * configured thresholds.
     */
    private boolean tryToShowSimpleFlow() {
        if (Gdx.app.getType() != Application.ApplicationType.Desktop
                && GlobalConstants.getInstance().rateMeWindowConfig.isRateMeFlowEnabled()) {

            // The displayed count indexes the threshold array, and the preceding length check
            // keeps the index in range. With thresholds {10, 30, 60} and a count of 1, 30
            // completions or the play-time threshold are needed.
            if ((myGame.preferences.getSimpleRateMeStatus() == RateMeFlowSimpleWindow.SimpleRateMeStatus.NONE
                    || myGame.preferences.getSimpleRateMeStatus() == RateMeFlowSimpleWindow.SimpleRateMeStatus.LATER)
                    && (myGame.preferences.getLegacyRateMeStatus() == LegacyRateMeStatus.NONE
                        || myGame.preferences.getLegacyRateMeStatus() == LegacyRateMeStatus.LATER)
                    && !myGame.windowsManager.getLegacyRateMeWindow().wasShownDuringSession()
                    && !myGame.windowsManager.getRateMeFlowWindow().wasShownDuringSession()
                    && !myGame.windowsManager.getSimpleRateMeFlowWindow().wasShownDuringSession()
                    && myGame.atLeastOneLevelCompletedDuringSession
                    && myGame.preferences.getRateMeWindowDisplayedCount() < GlobalConstants.getInstance().rateMeWindowConfig.getLevelThresholds().length
                    && ((AppSpecificUtils
                            .getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(), LevelType.NORMAL, LevelType.DAILY, LevelType.HEX)
                            >= GlobalConstants.getInstance().rateMeWindowConfig.getLevelThresholds()[myGame.preferences.getRateMeWindowDisplayedCount()]
                        || myGame.preferences.getPlayTime() >= GlobalConstants.getInstance().rateMeWindowConfig.getPlayTimeThreshold())))
            {
                // A first prompt opens the simple window; after LATER the platform review is
                // requested directly, falling back to the legacy window when the request does not
                // go through.
                if (myGame.preferences.getSimpleRateMeStatus() == RateMeFlowSimpleWindow.SimpleRateMeStatus.NONE) {
                    myGame.windowsManager.displayWindow(myGame.windowsManager.getSimpleRateMeFlowWindow());
                }
                else {
                    myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_SIMPLE_WINDOW_EVENT.value, "direct");

                    boolean reviewRequested = myGame.platformServices.tryToRequestReview();
                    if (!reviewRequested) {
                        myGame.windowsManager.displayWindow(myGame.windowsManager.getLegacyRateMeWindow());
                    }
                }

                // Counted on every path, so the next prompt waits for the next threshold.
                myGame.preferences.setRateMeWindowDisplayedCount(myGame.preferences.getRateMeWindowDisplayedCount() + 1);
                return true;
            }
        }

        return false;
    }

    /**
     * Full rate-me flow, on mobile only. The flow window is used only for the very first prompt;
     * after that, or when the flow is disabled, the direct review path uses the threshold for the
     * current count.
     */
    private boolean tryToShowRateMeFlow() {
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            // When this outer check passes but the inner one fails, false is returned without
            // trying the direct review path.
            if (GlobalConstants.getInstance().rateMeWindowConfig.isRateMeFlowEnabled()
                    && myGame.preferences.getRateMeWindowDisplayedCount() == 0) {
                // Index 0 of the thresholds is used here, since the displayed count is 0.
                if (myGame.atLeastOneLevelCompletedDuringSession
                        && myGame.preferences.getRateMeFlowStatus() == RateMeFlowWindow.RateMeFlowStatus.NONE
                        && !myGame.windowsManager.getRateMeFlowWindow().wasShownDuringSession()
                        && (AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(), LevelType.NORMAL, LevelType.DAILY, LevelType.HEX)
                            >= GlobalConstants.getInstance().rateMeWindowConfig.getLevelThresholds()[myGame.preferences.getRateMeWindowDisplayedCount()]
                            || myGame.preferences.getPlayTime() >= GlobalConstants.getInstance().rateMeWindowConfig.getPlayTimeThreshold())) {

                    myGame.windowsManager.displayWindow(myGame.windowsManager.getRateMeFlowWindow());
                    myGame.preferences.setRateMeWindowDisplayedCount(myGame.preferences.getRateMeWindowDisplayedCount() + 1);
                    return true;
                }
            }
            else if ((myGame.preferences.getLegacyRateMeStatus() == LegacyRateMeStatus.NONE || myGame.preferences.getLegacyRateMeStatus() == LegacyRateMeStatus.LATER)
                    && !myGame.windowsManager.getLegacyRateMeWindow().wasShownDuringSession()
                    && !myGame.windowsManager.getRateMeFlowWindow().wasShownDuringSession()
                    && myGame.atLeastOneLevelCompletedDuringSession
                    && myGame.preferences.getRateMeWindowDisplayedCount() < GlobalConstants.getInstance().rateMeWindowConfig.getLevelThresholds().length
                    && (AppSpecificUtils
                        .getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(), LevelType.NORMAL, LevelType.DAILY, LevelType.HEX)
                        >= GlobalConstants.getInstance().rateMeWindowConfig.getLevelThresholds()[myGame.preferences.getRateMeWindowDisplayedCount()])) {

                // The direct path uses only the completion threshold, not play time.
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_WINDOW_EVENT.value, "direct");

                boolean reviewRequested = myGame.platformServices.tryToRequestReview();
                if (!reviewRequested) {
                    myGame.windowsManager.displayWindow(myGame.windowsManager.getLegacyRateMeWindow());
                }

                myGame.preferences.setRateMeWindowDisplayedCount(myGame.preferences.getRateMeWindowDisplayedCount() + 1);
                return true;
            }
        }

        return false;
    }

    /**
     * Runs when the controller reports the level solved.
     */
    public void onLevelCompleteAction() {
        System.out.println("On Level Complete");

        // A rewarded ad is preloaded, the ad timer counts a level, and the session flag read by
        // the ad and rate-me checks is set.
        myGame.tryToLoadRewardedAds(GoogleAdsServices.RewardType.EXPERIENCE);
        myGame.getAdTimer().decrementLevelCounter();
        myGame.atLeastOneLevelCompletedDuringSession = true;

        // Cancels any press in progress on the hint button so it does not fire after completion.
        hintButton.getClickListener().cancel();

        updateLastPlayedLevelOnLevelComplete();

        // Generated levels only raise their completed count for that type and size;
        // isLevelUnlocked compares against it, so going from 3 to 4 makes level 5 the open one.
        if (levelController.getLevelInfo().getLevelType().equals(LevelType.GEN_SQUARE)
                || levelController.getLevelInfo().getLevelType().equals(LevelType.GEN_HEX)) {

            int currentCount = myGame.preferences.getGeneratedCompleted(
                    levelController.getLevelInfo().getLevelType(),
                    levelController.getLevelInfo().getGeneratedLevelSize()
            );
            myGame.preferences.setGeneratedCompleted(
                    levelController.getLevelInfo().getLevelType(),
                    levelController.getLevelInfo().getGeneratedLevelSize(),
                    currentCount + 1
            );

            myGame.firebaseServices.logSingleStringParamEvent(
                    (levelController.getLevelInfo().getLevelType().equals(LevelType.GEN_SQUARE)
                            ? FirebaseServices.AnalyticsEvents.GEN_SQUARE_END
                            : FirebaseServices.AnalyticsEvents.GEN_HEX_END).value,
                    levelController.getLevelInfo().getGeneratedLevelSize().name()
            );
        }
        else {
            // Other levels rebuild their stored state: a best time of 0 means none yet, so the
            // first time taken is stored; later the smaller one stays, so 42000 then 38000 gives
            // 38000.
            PlayerLevelState prevLevelState = myGame.preferences.getPlayerLevelStatesMap().get(levelController.getLevelInfo().getId());
            // Marked solved and unlocked; challenge completion, once true, stays true, and is
            // newly earned only in challenge mode on a non-gallery level.
            PlayerLevelState newLevelState = new PlayerLevelState.Builder(prevLevelState)
                    .personalBestTimeToComplete(
                            prevLevelState.getBestTime() == 0
                                    ? levelController.getStopwatch().getTime()
                                    : Math.min(prevLevelState.getBestTime(), levelController.getStopwatch().getTime())
                    )
                    .locked(false)
                    .state(PlayerLevelState.State.SOLVED)
                    .challengeCompleted(prevLevelState.isChallengeCompleted()
                            || (myGame.challengeModeActive && levelController.getLevelInfo().getLevelType() != LevelType.GALLERY))
                    .build();

            // The map is updated in place and then saved.
            myGame.preferences.getPlayerLevelStatesMap().put(levelController.getLevelInfo().getId(), newLevelState);

            myGame.preferences.savePlayerLevelStateMap(true, true);
            myGame.updateAchievement(levelController.getLevelInfo().getPackInfo());

            myGame.firebaseServices.logLevelComplete(levelController.getLevelInfo().getLevelFilename(), myGame.challengeModeActive, levelController.getStopwatch().getTime());

            // Milestone events fire when the NORMAL plus HEX total after this save equals 5, 10,
            // 15, 20, 25 or 30.
            if (AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(), LevelType.NORMAL, LevelType.HEX) == 5) {
                myGame.firebaseServices.logEvent(FirebaseServices.AnalyticsEvents.LEVELS_COMPLETED_5.value);
            }
            else if (AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(), LevelType.NORMAL, LevelType.HEX) == 10) {
                myGame.firebaseServices.logEvent(FirebaseServices.AnalyticsEvents.LEVELS_COMPLETED_10.value);
            }
            else if (AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(), LevelType.NORMAL, LevelType.HEX) == 15) {
                myGame.firebaseServices.logEvent(FirebaseServices.AnalyticsEvents.LEVELS_COMPLETED_15.value);
            }
            else if (AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(), LevelType.NORMAL, LevelType.HEX) == 20) {
                myGame.firebaseServices.logEvent(FirebaseServices.AnalyticsEvents.LEVELS_COMPLETED_20.value);
            }
            else if (AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(), LevelType.NORMAL, LevelType.HEX) == 25) {
                myGame.firebaseServices.logEvent(FirebaseServices.AnalyticsEvents.LEVELS_COMPLETED_25.value);
            }
            else if (AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(), LevelType.NORMAL, LevelType.HEX) == 30) {
                myGame.firebaseServices.logEvent(FirebaseServices.AnalyticsEvents.LEVELS_COMPLETED_30.value);
            }
        }

        levelController.hideTutorial(false);
    }

    /**
     * Waits 0.05 s, then decides where to go; earlier pending decisions are cleared first so only
     * one runs.
     */
    public void onGoToNextLevelAction() {
        System.out.println("On go to next level.");

        nextLevelAction.clearActions();
        // Move on after a short delay.
        nextLevelAction.addAction(Actions.sequence(
                Actions.delay(0.05f),
                Actions.run(() -> {
                    // Gallery and daily load their next level or go home with their window flag
                    // when it is locked; generated levels get a fresh random level of the same
                    // type and size straight from the controller; any other non-NORMAL, non-HEX
                    // type goes home.
                    if (levelController.getLevelInfo().getLevelType() != LevelType.NORMAL
                            && levelController.getLevelInfo().getLevelType() != LevelType.HEX) {

                        if (levelController.getLevelInfo().getLevelType() == LevelType.GALLERY) {
                            if (isNextLevelLocked(levelController.getLevelInfo())) {
                                // Staggered animation.
                                switchToAnimatedScreenSettings.setShowArtGalleryWindow(true);
                                transitionToHome();
                            }
                            else {
                                loadLevel(AppSpecificUtils.getNextLevel(levelController.getLevelInfo().getLevelFilename(), LevelType.GALLERY));
                            }
                        }
                        else if (levelController.getLevelInfo().getLevelType() == LevelType.DAILY) {
                            if (isNextLevelLocked(levelController.getLevelInfo())) {
                                // Staggered animation.
                                switchToAnimatedScreenSettings.setShowDailyPuzzlesWindow(true);
                                transitionToHome();
                            }
                            else {
                                loadLevel(AppSpecificUtils.getNextLevel(levelController.getLevelInfo().getLevelFilename(), LevelType.DAILY));
                            }
                        }
                        else if (levelController.getLevelInfo().getLevelType() == LevelType.GEN_SQUARE
                                || levelController.getLevelInfo().getLevelType() == LevelType.GEN_HEX) {
                            // Load other random level.
                            levelController.loadLevelGenerated(levelController.getLevelInfo().getLevelType(),
                                    levelController.getLevelInfo().getGeneratedLevelSize());
                        }
                        else {
                            // Go to menu
                            transitionToHome();
                        }
                    }
                    else if (levelController.getLevelInfo().getPackInfo().getLevelCount()
                            == AppSpecificUtils.getLevelFromLevelFileName(levelController.getLevelInfo().getLevelFilename())) {
                        // Staggered animation
                        switchToAnimatedScreenSettings.setShowLevelsWindow(true);
                        transitionToHome();
                    }
                    else {
                        // NORMAL and HEX go home with the levels window after the pack's last
                        // level, whose number equals the pack's level count; otherwise the next
                        // level loads.
                        loadLevel(AppSpecificUtils.getNextLevel(levelController.getLevelInfo().getLevelFilename(), levelController.getLevelInfo().getLevelType()));
                    }

                })));
    }

    /**
     * For NORMAL and HEX, the next level is stored as last played so continuing resumes after the
     * solved one; the pack's last level stores itself. Other types keep the stored value.
     */
    private void updateLastPlayedLevelOnLevelComplete() {
        if (levelController.getLevelInfo().getLevelType() == LevelType.GALLERY
                || levelController.getLevelInfo().getLevelType() == LevelType.DAILY
                || levelController.getLevelInfo().getLevelType() == LevelType.GEN_SQUARE
                || levelController.getLevelInfo().getLevelType() == LevelType.GEN_HEX) {
            // Nothing to update.
        }
        else if (levelController.getLevelInfo().getLevelType() == LevelType.NORMAL
                || levelController.getLevelInfo().getLevelType() == LevelType.HEX) {
            // isLastLevel decides whether there is a next level to record.
            if (!AppSpecificUtils.isLastLevel(levelController.getLevelInfo())) {
                myGame.preferences.setLastPlayedLevel(
                        AppSpecificUtils.getNextLevel(levelController.getLevelInfo().getLevelFilename(), levelController.getLevelInfo().getLevelType()));
            }
            else {
                myGame.preferences.setLastPlayedLevel(
                        levelController.getLevelInfo().getLevelFilename());
            }
        }
    }

    /**
     * Same type rule as on completion, storing the level being started.
     */
    private void updateLastPlayedLevelOnLevelStart() {
        if (levelController.getLevelInfo().getLevelType() == LevelType.GALLERY
                || levelController.getLevelInfo().getLevelType() == LevelType.DAILY
                || levelController.getLevelInfo().getLevelType() == LevelType.GEN_SQUARE
                || levelController.getLevelInfo().getLevelType() == LevelType.GEN_HEX) {
            // Nothing to update.
        }
        else if (levelController.getLevelInfo().getLevelType() == LevelType.NORMAL
                || levelController.getLevelInfo().getLevelType() == LevelType.HEX) {
            myGame.preferences.setLastPlayedLevel(
                    levelController.getLevelInfo().getLevelFilename());
        }
    }

    /**
     * Leaves the level in a fixed order: pending tasks cancelled, input off, windows and toast
     * closed, bars faded out and hidden, board popped out, then after a delay the level info is
     * cleared and readyToSwitch set. render completes the switch.
     */
    public void transitionToHome() {
        Gdx.app.log(TAG, "TRANSITION TO HOME.");
        uiGroup.setTouchable(Touchable.enabled);

        // Clearing the scheduler also drops any pending add-more-hints window.
        taskSchedulerUi.clearActions();
        disableInputs();

        myGame.windowsManager.closeAllWindows();
        challengeToast.hide(false);

        // The bars end invisible, which render requires before switching.
        topUiGroup.addAction(Actions.sequence(
                Actions.fadeOut(0.5f, Interpolation.fade),
                Actions.visible(false)));
        bottomUiGroup.addAction(Actions.sequence(
                Actions.fadeOut(0.5f, Interpolation.fade),
                Actions.visible(false)));

        levelController.hideTutorial(false);
        levelController.popOutLevelFast();
        // Without a pending go-to-next, the wait is 10% longer than the fast pop-out plus 0.35 s,
        // so the board has vanished first; while going to the next level there is no wait.
        float delay = levelController.getLevelCompleteState() == LevelCompleteState.GOING_TO_NEXT_LEVEL
                ? 0f
                : LevelController.LEVEL_POP_OUT_FAST_TIME * 1.1f + 0.35f;

        levelController.onTransitionToHomeInitiated();

        // Runs on taskSchedulerUi, so a later clearActions would cancel it.
        taskSchedulerUi.addAction(
                Actions.delay(delay, Actions.run(() -> {
                    levelController.clearLevelInfo();
                    switchToAnimatedScreenSettings.setReadyToSwitch(true);
                })));
    }

    public LevelController getLevelController() {
        return levelController;
    }

    public SwitchToAnimatedScreenSettings getSwitchToAnimatedScreenSettings() {
        return switchToAnimatedScreenSettings;
    }

    /**
     * With windows open, the locked-pack window or an answered consent window sends the player
     * home; any other window is just closed. With no windows, back goes home.
     */
    @Override
    public void backAction() {
        if (myGame.windowsManager.getOpenWindows().size > 0) {
            // Go home when the Level-Locked window, or an already answered consent window, is in front.
            // Otherwise only close the front window.
            if (myGame.windowsManager.getWindowFront() instanceof LevelPackLockedWindow
                    || (myGame.windowsManager.getWindowFront() instanceof GDPRConsentWindow
                        && !myGame.preferences.getGdprConsentStatus().equals(GDPRStatus.UNKNOWN.value))) {
                transitionToHome();
            }
            else {
                myGame.windowsManager.closeWindowFront();
            }
        }
        else {
            transitionToHome();
        }
    }

    /**
     * Re-sizes the board, re-places the level-type labels, refreshes both bars, then lets the
     * controller lay out its own content in the new size.
     */
    @Override
    public void onRefreshLayout() {
        if (initCompleted) {
            refreshLevelControllerSize();
            refreshGameLayout();
            refreshUi();
            levelController.refreshGameLayout();
        }
    }

    /**
     * The board takes 88% of the center group's width and 94% of its height, centred horizontally
     * and at 52% of the height; a 1000x1600 group gives 880x1504 centred at (500, 832).
     */
    public void refreshLevelControllerSize() {
        levelController.setSize(
                centerUiGroup.getWidth() * 0.88f,
                centerUiGroup.getHeight() * 0.94f);
        levelController.setPosition(
                centerUiGroup.getWidth() / 2f,
                centerUiGroup.getHeight() * 0.52f,
                Align.center);
    }

    /**
     * Moves the level-type labels into the top group when the inventory-bottom preference is on,
     * hanging down from its y 0; otherwise into the bottom menu, 80 units above the bottom group's
     * height. addActor takes each label out of its previous parent.
     */
    public void refreshGameLayout() {
        if (myGame.preferences.isInventoryBottomMode()) {
            decoyLabel.setY(0f, Align.top);

            topUiGroup.addActor(decoyLabel);
            topUiGroup.addActor(keylessLabel);
            topUiGroup.addActor(shuffledLabel);
            topUiGroup.addActor(cloneLabel);
        }
        else {
            decoyLabel.setY(bottomUiGroup.getHeight() + 80f, Align.bottom);

            bottomMenuContentGroup.addActor(decoyLabel);
            bottomMenuContentGroup.addActor(keylessLabel);
            bottomMenuContentGroup.addActor(shuffledLabel);
            bottomMenuContentGroup.addActor(cloneLabel);
        }

        // The other three labels share decoyLabel's vertical center; x is set separately when a
        // level starts.
        shuffledLabel.setY(decoyLabel.getY(Align.center), Align.center);
        keylessLabel.setY(decoyLabel.getY(Align.center), Align.center);
        cloneLabel.setY(decoyLabel.getY(Align.center), Align.center);
    }


    ///////////////////////////
    //         UPDATE        //
    ///////////////////////////
    @Override
    public void render(float delta) {
        // Colors are reapplied each frame, so a theme change shows immediately.
        refreshColors();

        // These off-stage actors only advance because of these calls.
        nextLevelAction.act(delta);
        taskSchedulerUi.act(delta);

        super.render(delta);

        // Once per second the countdown shows the store bundle deal's remaining time; an expired
        // deal shows the formatted value for zero.
        bundleDealTimerUpdateTime -= delta;
        if (bundleDealTimerUpdateTime <= 0) {
            bundleDealTimerUpdateTime = BUNDLE_DEAL_TIMER_UPDATE_RESET;
            long timeLeft = myGame.preferences.getStoreBundleDealExpirationTime() - System.currentTimeMillis();
            String timeLeftText = timeLeft > 0
                    ? CommonUtils.formatBundleSaleShort(timeLeft)
                    : CommonUtils.formatBundleSaleShort(0L);
            bundleDealTimer.setText(timeLeftText);
        }

        // Intro animation: progress is elapsed time divided by 0.5 s and clamped to 0..1. At 0 the
        // top bar sits just above uiGroup and the bottom bar just below it; at 1 they rest at
        // uiGroup height minus bar height and at 0.
        if (animateOnShow) {
            currentTransitionTime += delta;

            float alpha = MathUtils.clamp(FADE_INTERPOLATION.apply(currentTransitionTime / TRANSITION_TIME), 0f, 1f);
            float pos = MathUtils.clamp(MOVE_INTERPOLATION.apply(currentTransitionTime / TRANSITION_TIME), 0f, 1f);
            topUiGroup.setPosition(
                    topUiGroup.getX(),
                    uiGroup.getHeight() - topUiGroup.getHeight() * pos);
            bottomUiGroup.setPosition(
                    bottomUiGroup.getX(),
                    -bottomUiGroup.getHeight() + bottomUiGroup.getHeight() * pos);

            topUiGroup.getColor().a = alpha;
            bottomUiGroup.getColor().a = alpha;

            // At the end the divider opens, the flag clears and both bars accept touches.
            if (currentTransitionTime >= TRANSITION_TIME) {
                bottomMenuDivider.open(false);
                animateOnShow = false;
                topUiGroup.setTouchable(Touchable.enabled);
                bottomUiGroup.setTouchable(Touchable.enabled);
            }
        }

        // Before switching, ensure that any associated windows are closed.
        if (switchToAnimatedScreenSettings.isReadyToSwitch()
                && myGame.windowsManager.getOpenWindows().size == 0
                && !(topUiGroup.isVisible() || bottomUiGroup.isVisible())) {

            // Switches only when readyToSwitch is set, no window remains open and both bars have
            // finished fading to invisible; the settings are reset afterwards so this does not
            // fire again next frame.
            myGame.transitionToSplashScreen(switchToAnimatedScreenSettings);
            switchToAnimatedScreenSettings.reset();
        }
    }


    ///////////////////////////
    //         INPUTS        //
    ///////////////////////////
    @Override
    public void checkInputs() {
        // Desktop shortcuts, active only while the screen renderer reports unblurred.
        super.checkInputs();
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (myGame.screenRenderer.isUnblurred()) {
                if (Gdx.input.isKeyJustPressed(Input.Keys.R)) {
                    // R mirrors the confirm button, including the restart statistic.
                    myGame.preferences.setLevelRestartStats(myGame.preferences.getLevelRestartStats() + 1);
                    restartAction();
                }
                if (Gdx.input.isKeyJustPressed(Input.Keys.U)) {
                    undoAction();
                }
                if (Gdx.input.isKeyJustPressed(Input.Keys.T)) {
                    testAction();
                }
                if (Gdx.input.isKeyJustPressed(Input.Keys.Y)) {
                    testAction2();
                }
                if (Gdx.input.isKeyJustPressed(Input.Keys.H)) {
                    hintButtonPressedAction();
                }
                if (Gdx.input.isKeyJustPressed(Input.Keys.N)) {
                    nextLevelAction();
                }
                if (Gdx.input.isKeyJustPressed(Input.Keys.P)) {
                    previousLevelAction();
                }
            }
        }
    }

    /**
     * Reapplies config-dependent UI such as the remove-ads button and deal timer visibility.
     */
    public void refreshConfig() {
        refreshUi();
    }


    ///////////////////////////
    //         COLORS        //
    ///////////////////////////
    protected void refreshColors() {
        // Opacity has to be set only when the arrow is disabled.
        if (leftArrow.getTouchable().equals(Touchable.disabled)) {
            // Disabled arrows get the UI color combined with ColorUtils.OPACITY_20; enabled ones
            // get the plain UI color.
            ColorUtils.combineEffects(leftArrow.getImage().getColor(), myGame.colorTheme.GAMEPLAY_UI_COLOR, ColorUtils.OPACITY_20);
        }
        else {
            leftArrow.getImage().setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR);
        }
        if (rightArrow.getTouchable().equals(Touchable.disabled)) {
            ColorUtils.combineEffects(rightArrow.getImage().getColor(), myGame.colorTheme.GAMEPLAY_UI_COLOR, ColorUtils.OPACITY_20);
        }
        else {
            rightArrow.getImage().setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR);
        }
        removeAds.getImage().setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR);
        challengeIndicator.getImage().setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR);
        homeButton.getImage().setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR);
        restartButton.getImage().setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR);
        confirmRestartButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        // The prompt keeps its own alpha so per-frame tinting does not undo its fade actions; the
        // medal below does the same.
        confirmRestartTable.setColor(myGame.colorTheme.INVENTORY_BACKGROUND.r, myGame.colorTheme.INVENTORY_BACKGROUND.g, myGame.colorTheme.INVENTORY_BACKGROUND.b, confirmRestartTable.getColor().a);
        storeButton.getImage().setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR);
        levelsButton.getImage().setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR);
        colorBlindButton.getImage().setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR);
        settingsButton.getImage().setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR);
        // In hint mode the button and count use the call-to-action color.
        if (hintState == HintState.CHOOSING_HINT) {
            hintButton.getImage().setColor(myGame.colorTheme.CALL_TO_ACTION);
            hintLabel.setColor(myGame.colorTheme.CALL_TO_ACTION);
        }
        else {
            hintButton.getImage().setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR);
            hintLabel.setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR);
        }
        levelLabel.setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR);
        levelCompleteLabel.setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR);
        bottomMenuDivider.setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR);
        medalLevelComplete.setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR.r, myGame.colorTheme.GAMEPLAY_UI_COLOR.g, myGame.colorTheme.GAMEPLAY_UI_COLOR.b, medalLevelComplete.getColor().a);
        bundleDealTimer.setColor(SpecialBundle.timerColor);

        // The board's colors are refreshed last, inside the same per-frame call.
        levelController.refreshColors();
    }


    ///////////////////////////
    //      SCREEN EVENTS    //
    ///////////////////////////
    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void show() {
        super.show();

        // Consent pop-ups are tried on every show.
        myGame.tryToShowConsentPopUps();

        // The shared controller is re-attached here, since it may have been added elsewhere.
        centerUiGroup.addActor(levelController);

        // Clears flags left from the previous exit so render does not switch away straight after
        // showing.
        switchToAnimatedScreenSettings.reset();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
