/*
 * Builds and animates the main menu: a spaced-out title, four stacked text buttons at the left of
 * the center area, two rows of icon buttons anchored at the top right, and an optional more-games
 * folder at the bottom left. refreshButtonsPositions lays everything out and stores each button's
 * resting coordinate in the finalPosition fields, and when asked it also parks the buttons off
 * screen. startEntranceSequence then animates the buttons from where they sit toward those stored
 * coordinates. Pressing play runs exitSequence, which slides everything out and schedules a flag
 * on a private actor, so render hands the chosen level to the game screen. render also reapplies
 * colors every frame, and show swaps locked or unlocked icon styles before re-spacing the top
 * rows.
 */
package com.miriro.chroma.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.customButtons.MyImageButton;
import com.miriro.chroma.customButtons.MyImageTextButton;
import com.miriro.chroma.enums.LevelType;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.library.BasicMessageToast;
import com.miriro.chroma.library.MoreGames;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.models.objects.Divider;
import com.miriro.chroma.utils.AppSpecificUtils;

/**
 * Extends BaseScreen, whose topUiGroup, centerUiGroup and bottomUiGroup receive every actor built
 * here; the constructor's properties set how tall each of those groups is.
 */
public class AnimatedSplashScreen extends BaseScreen {

    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    final String TAG = this.getClass().getSimpleName();

    /**
     * Text buttons stacked in the center group with play on top. Each is moved to an x of minus an
     * offset computed in refreshButtonsPositions, so when that offset is positive the left part of
     * its background lies past the group's left edge.
     */
    private MyImageTextButton playButton;
    private MyImageTextButton levelsButton;
    private MyImageTextButton storeButton;
    private MyImageTextButton settingsButton;
    /**
     * Icon buttons kept in topRightButtonsHolder and laid out in two rows that extend left and
     * down from the holder's origin.
     */
    private MyImageButton statsButton;
    private MyImageButton artGalleryButton;
    private MyImageButton dailyPuzzlesButton;
    private MyImageButton infinitePuzzlesButton;
    private MyImageButton challengeButton;

    /**
     * onRefreshLayout places this group near the top-right corner. Its children get right edges at
     * or left of x = 0 and tops at or below y = 0, so the group's origin acts as the top-right
     * anchor of both rows.
     */
    private Group topRightButtonsHolder;

    private boolean initCompleted = false;

    /**
     * Resting coordinates recorded by refreshButtonsPositions before any off-screen reset.
     * startEntranceSequence animates toward them, and topButtonsToast anchors to
     * finalPositionChallengeY, so the toast is placed correctly even while the challenge button is
     * still sliding in.
     */
    private float finalPositionPlayX;
    private float finalPositionLevelsX;
    private float finalPositionStoreX;
    private float finalPositionSettingsX;
    private float finalPositionStatsY;
    private float finalPositionArtGalleryY;
    private float finalPositionDailyPuzzlesY;
    private float finalPositionInfinitePuzzlesY;
    private float finalPositionChallengeY;
    private float finalPositionMoreGamesY;

    /**
     * Table holding the seven letter labels. Its packed width also sets the divider's width.
     */
    private Table titleGroup;
    private Label C, O1, L, O2, R, M, A;
    /**
     * Same order as the table cells. The entrance and exit loops use this index order to stagger
     * the fade durations letter by letter.
     */
    private Array<Label> titleLetters;

    /**
     * Null until exitSequence first runs. tryToSwitchToGameScreen falls back to the first normal
     * level in that case.
     */
    private String levelToLoad;

    /**
     * Summed from render's delta since construction; nothing in this class resets it.
     */
    private float elapsedTime = 0f;

    /**
     * Never added to a stage. render calls act on it by hand, so its delay action runs on this
     * screen's frame time and fires the screen switch.
     */
    private Actor taskSchedulerUi = new Actor();
    /**
     * Blocks a second exitSequence, for example from a double tap, until resetToDefault clears it.
     */
    private boolean exitSequenceStarted;
    /**
     * Set by the scheduled action in exitSequence and consumed by tryToSwitchToGameScreen on the
     * same frame the scheduler acts.
     */
    private boolean readyToSwitchScreen;

    private boolean isFirstTimeOpenScreen = true;

    /**
     * Line drawn under the title. It is closed and opened by the entrance and exit sequences.
     */
    private Divider divider;

    // Custom button drawables
    private ImageButton.ImageButtonStyle challengeButtonUnlockedDrawable;
    /**
     * Each locked style is the style its button was constructed with, and each unlocked style is
     * built separately on the same rounded background. show picks one per button from the current
     * unlock state.
     */
    private ImageButton.ImageButtonStyle challengeButtonLockedDrawable;
    private ImageButton.ImageButtonStyle dailyPuzzleButtonUnlockedDrawable;
    private ImageButton.ImageButtonStyle dailyPuzzleButtonLockedDrawable;
    private ImageButton.ImageButtonStyle infinitePuzzleButtonUnlockedDrawable;
    private ImageButton.ImageButtonStyle infinitePuzzleButtonLockedDrawable;

    /**
     * Message box shown under the top icon rows. It lives inside topRightButtonsHolder, so its
     * coordinates share the icon buttons' space.
     */
    private BasicMessageToast toast;

    public AnimatedSplashScreen(MyGame game) {
        // The three group ratios add up to 1.0 (0.23 + 0.6 + 0.17), which splits the screen height
        // among the top, center and bottom groups.
        super(game, new ScreenProperties.Builder()
                .setTopGroupRatio(0.23f)
                .setCenterGroupRatio(0.6f)
                .setBottomGroupRatio(0.17f)
                .setTopGroupExtraHeightRatio(0.4f)
                .setCenterGroupExtraHeightRatio(0.3f)
                .setBottomGroupExtraHeightRatio(0.3f)
                .setScreenAllowsBannerAds(true)
                .build());

        // Must run before refreshLocalization, which dereferences every button and the toast.
        // initializeTitle must also precede it, because that call restyles the seven letter
        // labels.
        initializeButtons();
        initializeTitle();

        // Both onRefreshLayout and refreshButtonsPositions return early until this flag is set.
        // It is set before refreshLocalization, so that call lays the buttons out once and the
        // first menu's layout (resetToDefault) measures them as every later one does.
        initCompleted = true;

        // The method reference keeps this screen registered with the localization manager, so any
        // later language change re-runs the font, text and layout refresh below.
        registerLocalizationListener();
        // The buttons are created with empty text, so this first call supplies their real labels
        // and the layout that depends on label width.
        refreshLocalization();
    }

    /**
     * Puts the screen back into its pre-entrance state and must precede startEntranceSequence.
     * That method animates from wherever the buttons currently sit, so without this reset they
     * would not slide in from off screen.
     */
    public void resetToDefault(){
        // Drops any pending delayed action from an earlier exit, so a stale readyToSwitchScreen
        // flip cannot fire after the menu has been reset.
        taskSchedulerUi.clearActions();

        playButton.clearActions();
        levelsButton.clearActions();
        storeButton.clearActions();
        settingsButton.clearActions();
        statsButton.clearActions();
        dailyPuzzlesButton.clearActions();
        artGalleryButton.clearActions();
        infinitePuzzlesButton.clearActions();
        challengeButton.clearActions();
        myGame.moreGames.getFolderButton().clearActions();

        // Recomputes the resting positions first, then parks every button off screen so the
        // entrance has somewhere to move from.
        refreshButtonsPositions(true);

        // Only alpha is zeroed. refreshColors keeps each letter's current alpha every frame, so
        // the letters stay invisible until the entrance fade-in raises it.
        for(Label label : titleLetters){
            label.getColor().a = 0;
        }

        // Re-arms exitSequence, which ignores calls while this flag is true.
        exitSequenceStarted = false;
        readyToSwitchScreen = false;
    }

    private void registerLocalizationListener() {
        myGame.localizationManager.addListener(this::refreshLocalization);
    }

    /**
     * Each style's font is replaced in place and then passed back through setStyle, so the widget
     * picks up the new font. Play and the seven letters use the large font, and the other three
     * buttons use the medium one.
     */
    private void refreshLocalization() {
        playButton.getStyle().font = myGame.localizationManager.getLargeFont();
        playButton.setStyle(playButton.getStyle());
        refreshPlayButtonText();

        levelsButton.getStyle().font = myGame.localizationManager.getMediumFont();
        levelsButton.setStyle(levelsButton.getStyle());
        levelsButton.setText(myGame.localizationManager.getBundle().get(MyBundle.LEVELS.value));

        storeButton.getStyle().font = myGame.localizationManager.getMediumFont();
        storeButton.setStyle(storeButton.getStyle());
        storeButton.setText(myGame.localizationManager.getBundle().get(MyBundle.STORE.value));

        settingsButton.getStyle().font = myGame.localizationManager.getMediumFont();
        settingsButton.setStyle(settingsButton.getStyle());
        settingsButton.setText(myGame.localizationManager.getBundle().get(MyBundle.SETTINGS.value));

        // The toast updates its own localized content.
        toast.refreshLocalization();

        C.getStyle().font = myGame.localizationManager.getLargeFont();
        C.setStyle(C.getStyle());
        L.getStyle().font = myGame.localizationManager.getLargeFont();
        L.setStyle(L.getStyle());
        R.getStyle().font = myGame.localizationManager.getLargeFont();
        R.setStyle(R.getStyle());
        O1.getStyle().font = myGame.localizationManager.getLargeFont();
        O1.setStyle(O1.getStyle());
        O2.getStyle().font = myGame.localizationManager.getLargeFont();
        O2.setStyle(O2.getStyle());
        M.getStyle().font = myGame.localizationManager.getLargeFont();
        M.setStyle(M.getStyle());
        A.getStyle().font = myGame.localizationManager.getLargeFont();
        A.setStyle(A.getStyle());

        // New texts change label widths, so the layout and stored resting positions are redone.
        // With false, the buttons move straight to their resting spots instead of being parked off
        // screen.
        refreshButtonsPositions(false);
    }

    /**
     * Shown text follows the same test the play click uses: with no last played level it reads
     * PLAY, otherwise CONTINUE.
     */
    public void refreshPlayButtonText(){
        if(myGame.preferences.getLastPlayedLevel().isEmpty()){
            playButton.setText(myGame.localizationManager.getBundle().get(MyBundle.PLAY.value));
        }else{
            playButton.setText(myGame.localizationManager.getBundle().get(MyBundle.CONTINUE.value));
        }
    }

    @Override
    public void onRefreshLayout() {
        // Skipped during construction because the holder, title and divider do not exist yet. The
        // icon holder's right edge sits 100 units in from the right plus the scaled right safe
        // inset. Its top sits 100 below the group top, or exactly at the top when a nonzero top
        // inset is reported.
        if (initCompleted){
            topRightButtonsHolder.setX(topUiGroup.getWidth() - 100 - myGame.applicationServices.getSafeInsetRightScaled(), Align.right);
            topRightButtonsHolder.setY(topUiGroup.getHeight() - (myGame.applicationServices.getSafeInsetTopScaled() != 0 ? 0 :100), Align.top);

            // Back buffer aspect ratio test. For example, 1920 tall by 1080 wide gives 1.78, so
            // the shift is 0. For 1024 by 768, the ratio is 1.33 ≤ 1.5, so the title is lowered by
            // 130 units.
            float adjustYAmount = ((float)Gdx.graphics.getBackBufferHeight() / (float)Gdx.graphics.getBackBufferWidth()) <= 1.5f ? 130f : 0f;

            // Anchors the title's top-right corner 100 units in from the center group's right
            // edge.
            titleGroup.setPosition(centerUiGroup.getWidth() - 100, centerUiGroup.getHeight() - adjustYAmount, Align.topRight);

            // Centers the divider under the title, with its top 20 units below the title's bottom
            // edge.
            divider.setPosition(titleGroup.getX(Align.center), titleGroup.getY(Align.bottom) - 20f, Align.top);
        }
    }

    /**
     * Lays out the four text buttons and the icon rows, then stores their resting coordinates.
     * With withPositionReset true, it then moves every button off screen, ready for the entrance.
     * Calls made before construction finishes are ignored.
     */
    public void refreshButtonsPositions(boolean withPositionReset) {

        if (!initCompleted){
            return;
        }

        //Make sure all sizes are correct
        levelsButton.getLabel().setFontScale(0.85f);
        // The scale is reset to 0.85 before measuring, so every call measures from the same base.
        // Otherwise a label shrunk by the previous call would report a smaller preferred width and
        // be scaled back up.
        storeButton.getLabel().setFontScale(0.85f);
        settingsButton.getLabel().setFontScale(0.85f);

        // Widest of the three secondary labels at scale 0.85, capped at 700. For example, widths
        // 380, 410 and 350 give 410.
        float buttonTitleLongestWidth = Math.min((float) 700,
                Math.max(levelsButton.getLabel().getPrefWidth(),
                Math.max(storeButton.getLabel().getPrefWidth(), settingsButton.getLabel().getPrefWidth())));

        // Uses the button width from the previous layout, because the pack for this call comes
        // later. For example, a width of 1200 with a longest label of 400 gives 1200 - (320 + 200
        // + 400) = 280. This offset is how far the button is pushed left of the group edge.
        float secondarySizeButtonOffset = levelsButton.getWidth() - (320f + 200 + buttonTitleLongestWidth);

        //LEVEL BUTTON**************************************************
        levelsButton.getLabelCell().padRight(200).getActor();
        levelsButton.getImageCell().height(100f).width(110f).getActor();

        levelsButton.getLabelCell().padLeft(140 + 0).getActor();
        // The extra offset in the icon's left padding ends up past the group edge once the button
        // sits at x = -offset, which leaves the icon 80 units from the visible edge.
        levelsButton.getImageCell().padLeft(80 + secondarySizeButtonOffset).getActor();

        levelsButton.align(Align.left);

        // Shrinks labels wider than 700 to fit. For example, a preferred width of 875 at scale
        // 0.85 gives 0.85 × 700 / 875 = 0.68, so the label lands at about 700 wide. Labels of 700
        // or less keep 0.85.
        levelsButton.getLabel().setFontScale(0.85f * Math.min(1, 700f/levelsButton.getLabel().getPrefWidth()));
        levelsButton.pack();
        levelsButton.invalidate();

        //STORE BUTTON**************************************************
        storeButton.getLabelCell().padRight(200).getActor();
        storeButton.getLabelCell().padLeft(140).getActor();
        storeButton.getImageCell().size(110f).getActor();

        storeButton.getImageCell().padLeft(80 + secondarySizeButtonOffset).getActor();

        storeButton.align(Align.left);

        storeButton.getLabel().setFontScale(0.85f * Math.min(1, 700f/storeButton.getLabel().getPrefWidth()));
        storeButton.pack();

        storeButton.invalidate();

        //SETTINGS BUTTON**************************************************
        settingsButton.getLabelCell().padRight(200).getActor();
        settingsButton.getLabelCell().padLeft(140).getActor();
        settingsButton.getImageCell().size(110f).getActor();

        settingsButton.getImageCell().padLeft(80 + secondarySizeButtonOffset).getActor();

        settingsButton.align(Align.left);

        settingsButton.getLabel().setFontScale(0.85f * Math.min(1, 700f/settingsButton.getLabel().getPrefWidth()));
        settingsButton.pack();

        settingsButton.invalidate();

        //PLAY BUTTON**************************************************

        float mainButtonWidthOffset = playButton.getWidth() - 200 - (levelsButton.getWidth() - secondarySizeButtonOffset) - 150;

        playButton.getLabelCell().padRight(200).getActor();
        playButton.getLabelCell().padLeft(110).getActor();
        playButton.getImageCell().size(130f).getActor();

        playButton.getImageCell().padLeft(80 + mainButtonWidthOffset).getActor();

        playButton.align(Align.left);

        // Fixed scale for play, with no fit-to-700 shrink as the secondary labels have.
        playButton.getLabel().setFontScale(0.72f);
        playButton.pack();

        playButton.invalidate();
        //ALL ICON BUTTONS**************************************************
        float buttonSize = artGalleryButton.getImage().getPrefWidth();

        // The first pack gives the image a laid-out size before its origin is centered. The second
        // pack applies the 20-unit padding and the fixed cell width.
        statsButton.pack();
        statsButton.getImage().setOrigin(Align.center);
        statsButton.getImageCell().pad(20).width(buttonSize).getActor();
        statsButton.pack();
        statsButton.invalidate();

        dailyPuzzlesButton.pack();
        dailyPuzzlesButton.getImage().setOrigin(Align.center);
        dailyPuzzlesButton.getImageCell().pad(20).width(buttonSize).getActor();
        dailyPuzzlesButton.pack();
        dailyPuzzlesButton.invalidate();

        artGalleryButton.pack();
        artGalleryButton.getImage().setOrigin(Align.center);
        artGalleryButton.getImageCell().pad(20).width(buttonSize).getActor();
        artGalleryButton.pack();
        artGalleryButton.invalidate();

        infinitePuzzlesButton.pack();
        infinitePuzzlesButton.getImage().setOrigin(Align.center);
        infinitePuzzlesButton.getImageCell().pad(20).width(buttonSize).getActor();
        infinitePuzzlesButton.pack();
        infinitePuzzlesButton.invalidate();

        challengeButton.pack();
        challengeButton.getImage().setOrigin(Align.center);
        challengeButton.getImageCell().pad(20).width(buttonSize).getActor();
        challengeButton.pack();
        challengeButton.invalidate();

        statsButton.setStyle(statsButton.getStyle());
        statsButton.pack();
        artGalleryButton.setStyle(artGalleryButton.getStyle());
        artGalleryButton.pack();
        dailyPuzzlesButton.setStyle(dailyPuzzlesButton.getStyle());
        dailyPuzzlesButton.pack();
        infinitePuzzlesButton.setStyle(infinitePuzzlesButton.getStyle());
        infinitePuzzlesButton.pack();
        challengeButton.setStyle(challengeButton.getStyle());
        challengeButton.pack();

        // Stacks the text buttons upward with 40-unit gaps. For example, if each secondary button
        // is 150 tall, settings sits at y 0, store at 190 and levels at 380, and play's bottom
        // sits at 570.
        settingsButton.setPosition(-secondarySizeButtonOffset, 0);
        storeButton.setPosition(-secondarySizeButtonOffset, settingsButton.getY(Align.top) + 40);
        levelsButton.setPosition(-secondarySizeButtonOffset, storeButton.getY(Align.top) + 40);

        playButton.setPosition(-mainButtonWidthOffset, levelsButton.getY(Align.top) + 40);

        // First icon row: daily's top is at the holder origin, and infinite and gallery share that
        // top. The second row's top sits 40 below daily's bottom, with stats level with challenge.
        dailyPuzzlesButton.setY(0, Align.top);
        infinitePuzzlesButton.setY(dailyPuzzlesButton.getY(Align.top), Align.top);
        artGalleryButton.setY(dailyPuzzlesButton.getY(Align.top), Align.top);
        challengeButton.setY(dailyPuzzlesButton.getY(Align.bottom) - 40, Align.top);
        statsButton.setY(challengeButton.getY(Align.top), Align.top);

        // Runs after the vertical placement and before the resting coordinates below are read, so
        // those include the row x positions.
        updateTopButtonsXPosition();

        // Captured before the optional reset block, so these always hold the resting spots and not
        // the parked ones.
        finalPositionSettingsX = settingsButton.getX();
        finalPositionStoreX = storeButton.getX();
        finalPositionLevelsX = levelsButton.getX();
        finalPositionPlayX = playButton.getX();

        finalPositionStatsY = statsButton.getY();
        finalPositionDailyPuzzlesY = dailyPuzzlesButton.getY();
        finalPositionArtGalleryY = artGalleryButton.getY();
        finalPositionInfinitePuzzlesY = infinitePuzzlesButton.getY();
        finalPositionChallengeY = challengeButton.getY();

        // Places the shared folder button 70 units right of the left safe inset and 70 units up
        // from the bottom group's origin.
        myGame.moreGames.getFolderButton().setPosition(myGame.applicationServices.getSafeInsetLeftScaled() + 70, 70, Align.bottomLeft);
        finalPositionMoreGamesY = myGame.moreGames.getFolderButton().getY();

        if(withPositionReset){
            // Parks each text button further left than its own preferred width. For example, a
            // preferred width of 1400 gives x = -1680, so the whole button is past the left edge.
            settingsButton.setX(-settingsButton.getPrefWidth() * 1.2f);
            storeButton.setX(-storeButton.getPrefWidth() * 1.2f);
            levelsButton.setX(-levelsButton.getPrefWidth() * 1.2f);

            playButton.setX(-playButton.getPrefWidth() * 1.2f);

            // Bottom edges are placed at 1.1 times the top group height in holder coordinates. The
            // holder already sits near the top of that group, so the icons start above it.
            statsButton.setY(topUiGroup.getHeight() * 1.1f, Align.bottom);
            dailyPuzzlesButton.setY(topUiGroup.getHeight() * 1.1f, Align.bottom);
            infinitePuzzlesButton.setY(topUiGroup.getHeight() * 1.1f, Align.bottom);
            artGalleryButton.setY(topUiGroup.getHeight() * 1.1f, Align.bottom);
            challengeButton.setY(topUiGroup.getHeight() * 1.1f, Align.bottom);

            // Top edge at -10, so the folder starts just below the bottom group's lower edge.
            myGame.moreGames.getFolderButton().setY(-10, Align.top);
        }
    }
    /**
     * Spaces each icon row leftward from x = 0 with 40-unit gaps. Only enabled features and a
     * visible gallery take part, and stats is always in the second row. Gallery visibility is set
     * in show, so calls made earlier use the button's default visibility.
     */
    private void updateTopButtonsXPosition(){
        Array<MyImageButton> topRightButtons = new Array<>();
        Array<MyImageButton> topRightButtons2 = new Array<>();

        // Row order from right to left: daily, infinite, gallery. Challenge then stats for the
        // second row.
        if (GlobalConstants.getInstance().dailyPuzzlesConfig.isEnabled()) topRightButtons.add(dailyPuzzlesButton);
        if (GlobalConstants.getInstance().infinitePuzzlesConfig.isEnabled()) topRightButtons.add(infinitePuzzlesButton);
        if (artGalleryButton.isVisible()) topRightButtons.add(artGalleryButton);

        if (GlobalConstants.getInstance().challengeModeConfig.isEnabled()) topRightButtons2.add(challengeButton);
        topRightButtons2.add(statsButton);

        // The first right edge sits at 0, and each later button's right edge sits 40 left of the
        // previous one's left edge. For example, 150-wide buttons get left edges at -150, -340 and
        // -530.
        for (int i = 0; i < topRightButtons.size; i++){
            if (i == 0){
                topRightButtons.get(i).setX(0, Align.right);
            }else{
                topRightButtons.get(i).setX(topRightButtons.get(i - 1).getX(Align.left) - 40, Align.right);
            }
        }

        for (int i = 0; i < topRightButtons2.size; i++){
            if (i == 0){
                topRightButtons2.get(i).setX(0, Align.right);
            }else{
                topRightButtons2.get(i).setX(topRightButtons2.get(i - 1).getX(Align.left) - 40, Align.right);
            }
        }
    }

    /**
     * Creates every button and its click handling, attaches the text buttons to the center group
     * and the icons to the top-right holder, and wires the more-games folder to the bottom group.
     */
    public void initializeButtons(){

        // The region each drawable loads decides which icon each button shows: simulation goes to
        // play, measure to store, analysis to levels, and otherInfo to settings.
        TextureRegionDrawable simulation = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.PLAY_IMAGE));
        TextureRegionDrawable measure = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.STORE_IMAGE));
        TextureRegionDrawable analysis = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.LEVELS_IMAGE));
        TextureRegionDrawable otherInfo = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SETTINGS_IMAGE));

        TextureRegionDrawable bigButtonBackground = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.MAIN_MENU_LARGE_BUTTON_BACKGROUND));
        TextureRegionDrawable smallButtonBackground = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.MAIN_MENU_SMALL_BUTTON_BACKGROUND));

        // Created with empty text, which refreshLocalization fills in. The right alignment keeps
        // the label against its 200-unit right padding.
        levelsButton = new MyImageTextButton("", myGame.localizationManager.getMediumFont(), analysis, smallButtonBackground);
        levelsButton.getLabel().setAlignment(Align.right);

        storeButton = new MyImageTextButton("", myGame.localizationManager.getMediumFont(), measure, smallButtonBackground);
        storeButton.getLabel().setAlignment(Align.right);

        settingsButton = new MyImageTextButton("", myGame.localizationManager.getMediumFont(), otherInfo, smallButtonBackground);
        settingsButton.getLabel().setAlignment(Align.right);

        playButton = new MyImageTextButton("",  myGame.localizationManager.getLargeFont(), simulation, bigButtonBackground);
        playButton.getLabel().setAlignment(Align.right);

        //====Top buttons===========================================
        statsButton = new MyImageButton(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.STATS_ICON)),
                                                    new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_15_PATCH)));
        artGalleryButton = new MyImageButton(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.GALLERY_ICON)),
                                                        new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_15_PATCH)));
        // Constructed with the locked icon, so the style read right after construction serves as
        // the locked style.
        challengeButton = new MyImageButton(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SKULL_BUTTON_LOCKED)),
                                                        new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_15_PATCH)));
        challengeButtonLockedDrawable = challengeButton.getStyle();
        challengeButtonUnlockedDrawable = new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SKULL_BUTTON_UNLOCKED)), null)
                .setBackground(new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_15_PATCH)), null)
                .build();

        dailyPuzzlesButton = new MyImageButton(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.DAILY_PUZZLES_BUTTON_LOCKED)),
                                                        new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_15_PATCH)));
        dailyPuzzleButtonLockedDrawable = dailyPuzzlesButton.getStyle();
        dailyPuzzleButtonUnlockedDrawable = new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.DAILY_PUZZLES_BUTTON_UNLOCKED)), null)
                .setBackground(new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_15_PATCH)), null)
                .build();

        infinitePuzzlesButton = new MyImageButton(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.INFINITE_PUZZLES_BUTTON_LOCKED)), new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_15_PATCH)));
        infinitePuzzleButtonLockedDrawable = infinitePuzzlesButton.getStyle();
        infinitePuzzleButtonUnlockedDrawable = new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.INFINITE_PUZZLES_BUTTON_UNLOCKED)), null)
                .setBackground(new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_15_PATCH)), null)
                .build();

        topRightButtonsHolder = new Group();
        // Turns off the group's own transform, so scale and rotation set on the group are ignored
        // when its children are drawn.
        topRightButtonsHolder.setTransform(false);
        topRightButtonsHolder.addActor(statsButton);
        topRightButtonsHolder.addActor(artGalleryButton);
        // Stats and gallery are always attached. Challenge, daily and infinite are attached only
        // when their feature config is enabled, so a disabled one is still created, styled and
        // laid out but is neither drawn nor touched.
        if (GlobalConstants.getInstance().challengeModeConfig.isEnabled()) topRightButtonsHolder.addActor(challengeButton);
        if (GlobalConstants.getInstance().dailyPuzzlesConfig.isEnabled()) topRightButtonsHolder.addActor(dailyPuzzlesButton);
        if (GlobalConstants.getInstance().infinitePuzzlesConfig.isEnabled()) topRightButtonsHolder.addActor(infinitePuzzlesButton);

        topUiGroup.addActor(topRightButtonsHolder);

        //======Top buttons toast===========================================
        toast = new BasicMessageToast(myGame);
        topRightButtonsHolder.addActor(toast);

        centerUiGroup.addActor(playButton);
        centerUiGroup.addActor(levelsButton);
        centerUiGroup.addActor(storeButton);
        centerUiGroup.addActor(settingsButton);

        playButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Loads the last played level, or the first normal level when none is stored,
                // matching the text chosen in refreshPlayButtonText. exitSequence only stores the
                // choice; the switch happens frames later in render.
                exitSequence(myGame.preferences.getLastPlayedLevel().isEmpty() ? AppSpecificUtils.getFirstLevel(LevelType.NORMAL) : myGame.preferences.getLastPlayedLevel());
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.PLAY_BUTTON_PRESSED_EVENT.value, myGame.preferences.getLastPlayedLevel());
            }
        });

        levelsButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // The window is displayed first, then switched to its packs view. showLevelsWindow
                // repeats this order.
                myGame.windowsManager.displayWindow(myGame.windowsManager.getLevelsWindow());
                myGame.windowsManager.getLevelsWindow().transitionToPacksView(true);
            }
        });

        settingsButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.windowsManager.displayWindow(myGame.windowsManager.getSettingsWindow());
            }
        });

        storeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.windowsManager.displayWindow(myGame.windowsManager.getStoreWindow());
            }
        });

        // Attaches or detaches the folder now. The setup listener below repeats this whenever the
        // more-games setup changes.
        updateMoreGamesButton();

        myGame.moreGames.getFolderButton().addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks do nothing, not even the sound, until more-games setup has completed.
                if(myGame.moreGames.isSetup()){
                    myGame.assets.playSound(Assets.SOUND_CLICK);
                    myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.MORE_GAMES_EVENT.value, "moreGamesFolder");
                    myGame.windowsManager.displayWindow(myGame.windowsManager.getMoreGamesWindow());
                }
            }
        });

        myGame.moreGames.addListener(new MoreGames.MoreGamesListener() {
            @Override
            public void onSetupChange() {
                updateMoreGamesButton();
            }
        });

        statsButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.windowsManager.displayWindow(myGame.windowsManager.getStatsWindow());
            }
        });

        artGalleryButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // The sound plays on every click, but the gallery opens only once at least one
                // gallery level is unlocked. show also hides the button below that count.
                if (myGame.preferences.getArtGalleryUnlockedLevelCount() >= 1) myGame.windowsManager.displayWindow(myGame.windowsManager.getArtGalleryWindow());
            }
        });

        dailyPuzzlesButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                if (AppSpecificUtils.isDailyPuzzlesUnlocked(myGame)) {
                    myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.DAILY_PUZZLE_EVENT.value, "open");
                    myGame.windowsManager.getDailyPuzzlesWindow().setCalendarLayout();
                    myGame.windowsManager.displayWindow(myGame.windowsManager.getDailyPuzzlesWindow());
                }else{
                    // Shows how many more levels are needed. Completed NORMAL and HEX levels both
                    // count, so a requirement of 20 with 12 completed shows 8.
                    topButtonsToast(String.format(myGame.localizationManager.getBundle().get(MyBundle.DAILY_PUZZLES_WINDOW_LOCKED_MESSAGE.value), GlobalConstants.getInstance().dailyPuzzlesConfig.getRequiredLevelsCompletedToUnlock() - AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(), LevelType.NORMAL, LevelType.HEX)));
                }
            }
        });

        infinitePuzzlesButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                if (AppSpecificUtils.isInfinitePuzzlesUnlocked(myGame)) {
                    myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.INFINITE_PUZZLE_EVENT.value, "open");
                    myGame.windowsManager.getInfinitePuzzlesWindow().setNormalLayout();
                    myGame.windowsManager.displayWindow(myGame.windowsManager.getInfinitePuzzlesWindow());
                }else{
                    topButtonsToast(String.format(myGame.localizationManager.getBundle().get(MyBundle.INFINITE_PUZZLES_WINDOW_LOCKED_MESSAGE.value), GlobalConstants.getInstance().infinitePuzzlesConfig.getRequiredLevelsCompletedToUnlock() - AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(), LevelType.NORMAL, LevelType.HEX)));
                }
            }
        });

        challengeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                // Once unlocked, the button toggles. If challenge mode is active, it switches it
                // off and shows a toast. If not, it only opens the instruction window, and nothing
                // here sets the active flag.
                if (AppSpecificUtils.isChallengeModeUnlocked(myGame)) {
                    if (myGame.challengeModeActive) {
                        myGame.challengeModeActive = false;
                        topButtonsToast(myGame.localizationManager.getBundle().get(MyBundle.CHALLENGE_WINDOW_DISABLED_TOAST.value));
                        myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.CHALLENGE_MODE.value, "deactivate");
                    } else {
                        myGame.windowsManager.getChallengeWindow().setInstructionLayout();
                        myGame.windowsManager.displayWindow(myGame.windowsManager.getChallengeWindow());
                        myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.CHALLENGE_MODE.value, "open");
                    }
                }else{
                    // The remaining count here uses NORMAL levels only, unlike the daily and
                    // infinite messages.
                    topButtonsToast(String.format(myGame.localizationManager.getBundle().get(MyBundle.CHALLENGE_WINDOW_LOCKED_TOAST.value), GlobalConstants.getInstance().challengeModeConfig.getRequiredLevelsCompletedToUnlock() - (AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStatesMap(), LevelType.NORMAL))));
                }
            }
        });
    }

    /**
     * Sizes the toast to a fixed 950-unit width with its preferred height at font scale 0.7 and 20
     * padding. Its top-right corner is pinned to the challenge button's right edge, 30 units below
     * that button's resting bottom, then it is shown.
     */
    public void topButtonsToast(String text){
        toast.setText(text);
        toast.setFontScale(0.7f);
        toast.setPadding(20);
        toast.setWidth(950);
        toast.setHeight(toast.getPrefHeight());
        toast.setEndPos(challengeButton.getX(Align.right), finalPositionChallengeY - 30f, Align.topRight);
        toast.show();
    }

    public void updateMoreGamesButton(){
        // The folder is in the bottom group only while no-ads is off and more-games is set up.
        // Otherwise it is removed, so it is neither drawn nor clickable.
        if((!myGame.preferences.isNoAdsActivated()) && myGame.moreGames.isSetup()){
            bottomUiGroup.addActor(myGame.moreGames.getFolderButton());
        }else{
            bottomUiGroup.removeActor(myGame.moreGames.getFolderButton());
        }
    }

    /**
     * Builds the seven letter labels in a non-touchable table, records their order for the
     * staggered fades, and sizes the divider from the packed title width.
     */
    private void initializeTitle(){
        C = new Label("C", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getLargeFont()).build());
        L = new Label("L", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getLargeFont()).build());
        R = new Label("R", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getLargeFont()).build());
        O1 = new Label("O", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getLargeFont()).build());
        O2 = new Label("O", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getLargeFont()).build());
        M = new Label("M", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getLargeFont()).build());
        A = new Label("A", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getLargeFont()).build());

        C.setFontScale(0.95f);
        O1.setFontScale(0.95f);
        L.setFontScale(0.95f);
        O2.setFontScale(0.95f);
        R.setFontScale(0.95f);
        M.setFontScale(0.95f);
        A.setFontScale(0.95f);

        Color accentColor = new Color(0xe68469ff);
        ColorUtils.scaleLightness(accentColor, 1.5f);
        ColorUtils.scaleSaturation(accentColor, 0.8f);

        Color secondaryAccentColor = new Color(0xbc157fff);
        ColorUtils.scaleLightness(secondaryAccentColor, 1.5f);
        ColorUtils.scaleSaturation(secondaryAccentColor, 0.8f);

        float titleHorizontalPadding = 35;
        float titleSpacingPadding = 15;

        titleGroup = new Table();

        // Each cell gets 35 units of padding on both sides, so neighbouring letters are 70 apart
        // by default. C's extra 25 makes its gap 95, and L's extra 15 makes its gap 85.
        titleGroup.defaults().pad(0, titleHorizontalPadding, 0, titleHorizontalPadding);

        // The title ignores touches, so taps on it reach whatever lies underneath.
        titleGroup.setTouchable(Touchable.disabled);

        titleGroup.add(C).padRight(titleSpacingPadding + 10);
        titleGroup.add(O1);
        titleGroup.add(L).padRight(titleSpacingPadding);
        titleGroup.add(O2);
        titleGroup.add(R);
        titleGroup.add(M);
        titleGroup.add(A);

        // Packed here so getWidth below returns the real title width for the divider.
        titleGroup.pack();

        centerUiGroup.addActor(titleGroup);

        titleLetters = new Array<>();
        titleLetters.addAll(C,O1,L,O2,R,M,A);

        divider = new Divider(myGame, true, false);
        // The divider is 5% wider than the title.
        divider.setDividerWidth(titleGroup.getWidth() * 1.05f);
        centerUiGroup.addActor(divider);
    }

    /**
     * Slides every button in from its current position to the stored resting position and fades in
     * the title. It expects a prior resetToDefault, which parks the buttons off screen and zeroes
     * the letter alpha.
     */
    public void startEntranceSequence(){

        Gdx.app.log(TAG, "Splash screen entrance sequence initiated.");

        myGame.background.popInBackgroundGradientSquares(false);
        myGame.background.disableParticles();

        // Each letter waits 0.3 s and then fades over 0.7 + 0.5 × index seconds, giving 0.7 s for
        // the first letter and 3.7 s for the seventh, so the letters finish from left to right.
        float delay = 0f;
        for (Actor a : titleLetters){
            a.clearActions();

            a.addAction(Actions.sequence(
                    Actions.delay(0.3f),
                    Actions.fadeIn(0.7f + delay * 0.5f, Interpolation.fade)
            ));

            delay += 1f;
        }

        // The divider is closed first, then after 1.2 s it opens and starts its waterfall, once
        // the first letters are partly visible.
        divider.close(true);
        divider.addAction(Actions.sequence(
                Actions.delay(1.2f),
                Actions.run(() -> {
                    divider.open(false);
                    divider.enableWaterfall();
                })
        ));

        playButton.clearActions();
        levelsButton.clearActions();
        storeButton.clearActions();
        settingsButton.clearActions();
        statsButton.clearActions();
        artGalleryButton.clearActions();
        challengeButton.clearActions();
        dailyPuzzlesButton.clearActions();
        infinitePuzzlesButton.clearActions();
        myGame.moreGames.getFolderButton().clearActions();

        // Reverses the touch disabling done by exitSequence, so a menu shown again after a level
        // responds to taps.
        playButton.setTouchable(Touchable.enabled);
        levelsButton.setTouchable(Touchable.enabled);
        storeButton.setTouchable(Touchable.enabled);
        settingsButton.setTouchable(Touchable.enabled);
        statsButton.setTouchable(Touchable.enabled);
        artGalleryButton.setTouchable(Touchable.enabled);
        challengeButton.setTouchable(Touchable.enabled);
        dailyPuzzlesButton.setTouchable(Touchable.enabled);
        infinitePuzzlesButton.setTouchable(Touchable.enabled);
        myGame.moreGames.getFolderButton().setTouchable(Touchable.enabled);

        myGame.disableRemoteConfigRefresh();

        // sequence format
        playButton.addAction(Actions.sequence(Actions.delay(1.4f), Actions.moveTo(finalPositionPlayX, playButton.getY(), 1.2f, Interpolation.exp10Out)));

        levelsButton.addAction(Actions.sequence(Actions.delay(1.7f), Actions.moveTo(finalPositionLevelsX, levelsButton.getY(), 1.2f, Interpolation.exp10Out)));

        storeButton.addAction(Actions.sequence(Actions.delay(2.0f), Actions.moveTo(finalPositionStoreX, storeButton.getY(), 1.2f, Interpolation.exp10Out)));

        settingsButton.addAction(Actions.sequence(Actions.delay(2.3f), Actions.moveTo(finalPositionSettingsX, settingsButton.getY(), 1.2f, Interpolation.exp10Out)));

        // The icons start between 1.6 s and 2.0 s, and the folder at 1.9 s, each rising or
        // dropping only along y to its stored resting coordinate.
        challengeButton.addAction(Actions.sequence(Actions.delay(1.6f), Actions.moveTo(challengeButton.getX(), finalPositionChallengeY, 1.2f, Interpolation.exp10Out)));

        statsButton.addAction(Actions.sequence(Actions.delay(1.7f), Actions.moveTo(statsButton.getX(), finalPositionStatsY, 1.2f, Interpolation.exp10Out)));

        dailyPuzzlesButton.addAction(Actions.sequence(Actions.delay(1.8f), Actions.moveTo(dailyPuzzlesButton.getX(), finalPositionDailyPuzzlesY, 1.2f, Interpolation.exp10Out)));

        infinitePuzzlesButton.addAction(Actions.sequence(Actions.delay(1.9f), Actions.moveTo(infinitePuzzlesButton.getX(), finalPositionInfinitePuzzlesY, 1.2f, Interpolation.exp10Out)));

        artGalleryButton.addAction(Actions.sequence(Actions.delay(2.0f), Actions.moveTo(artGalleryButton.getX(), finalPositionArtGalleryY, 1.2f, Interpolation.exp10Out)));

        myGame.moreGames.getFolderButton().addAction(Actions.sequence(Actions.delay(1.9f), Actions.moveTo(myGame.moreGames.getFolderButton().getX(), finalPositionMoreGamesY, 1.2f, Interpolation.exp10Out)));
    }

    /**
     * Stores the level, disables input, slides everything off screen and schedules the switch.
     * Later calls are ignored until resetToDefault clears exitSequenceStarted.
     */
    public void exitSequence(String level){
        if(!exitSequenceStarted){
            levelToLoad = level;
            exitSequenceStarted = true;

            Gdx.app.log(TAG, "Exit sequence initiated, trying to switch to mainMenuScreen.");

            // The first letter fades over 0.4 + 6 × 0.1 = 1.0 s and the last over 0.4 s, so the
            // title vanishes from right to left.
            float delay = titleLetters.size - 1;
            for(Actor a : titleLetters){
                a.clearActions();
                a.addAction(Actions.fadeOut(0.4f + delay * 0.1f, Interpolation.fade));
                delay -= 1f;
            }

            playButton.clearActions();
            levelsButton.clearActions();
            storeButton.clearActions();
            settingsButton.clearActions();
            statsButton.clearActions();
            artGalleryButton.clearActions();
            challengeButton.clearActions();
            dailyPuzzlesButton.clearActions();
            infinitePuzzlesButton.clearActions();
            myGame.moreGames.getFolderButton().clearActions();

            // Input is disabled for the whole exit, so no second button can open a window while
            // the screen is leaving.
            playButton.setTouchable(Touchable.disabled);
            levelsButton.setTouchable(Touchable.disabled);
            storeButton.setTouchable(Touchable.disabled);
            settingsButton.setTouchable(Touchable.disabled);
            statsButton.setTouchable(Touchable.disabled);
            artGalleryButton.setTouchable(Touchable.disabled);
            challengeButton.setTouchable(Touchable.disabled);
            dailyPuzzlesButton.setTouchable(Touchable.disabled);
            infinitePuzzlesButton.setTouchable(Touchable.disabled);
            myGame.moreGames.getFolderButton().setTouchable(Touchable.disabled);

            // Hides the toast, because it sits in the icon holder and the icons are leaving.
            toast.hide(false);

            // All four targets use play's preferred width. Because play is the widest button, each
            // one ends fully past the left edge, at the same x.
            float outPositionSettingsX = -playButton.getPrefWidth() * 1.2f;
            float outPositionStoreX = -playButton.getPrefWidth() * 1.2f;
            float outPositionLevelsX = -playButton.getPrefWidth() * 1.2f;
            float outPositionPlayX = -playButton.getPrefWidth() * 1.2f;
            // One shared y above the top group serves as the exit target for all five icon
            // buttons.
            float outPositionArtGalleryY = topUiGroup.getHeight() * 1.1f;

            // sequence format.
            playButton.addAction(Actions.sequence(Actions.delay(0.3f), Actions.moveTo(outPositionPlayX, playButton.getY(), 0.7f, Interpolation.pow3In)));

            levelsButton.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveTo(outPositionLevelsX, levelsButton.getY(), 0.7f, Interpolation.pow3In)));

            storeButton.addAction(Actions.sequence(Actions.delay(0.1f), Actions.moveTo(outPositionStoreX, storeButton.getY(), 0.7f, Interpolation.pow3In)));

            settingsButton.addAction(Actions.sequence(Actions.delay(0f), Actions.moveTo(outPositionSettingsX, settingsButton.getY(), 0.7f, Interpolation.pow3In)));

            artGalleryButton.addAction(Actions.sequence(Actions.delay(0f), Actions.moveTo(artGalleryButton.getX(), outPositionArtGalleryY, 0.7f, Interpolation.pow3In)));

            infinitePuzzlesButton.addAction(Actions.sequence(Actions.delay(0.1f), Actions.moveTo(infinitePuzzlesButton.getX(), outPositionArtGalleryY, 0.7f, Interpolation.pow3In)));

            dailyPuzzlesButton.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveTo(dailyPuzzlesButton.getX(), outPositionArtGalleryY, 0.7f, Interpolation.pow3In)));

            statsButton.addAction(Actions.sequence(Actions.delay(0.3f), Actions.moveTo(statsButton.getX(), outPositionArtGalleryY, 0.7f, Interpolation.pow3In)));

            challengeButton.addAction(Actions.sequence(Actions.delay(0.4f), Actions.moveTo(challengeButton.getX(), outPositionArtGalleryY, 0.7f, Interpolation.pow3In)));

            // Moves the folder so its top-left corner sits at y = -10, which is the same spot
            // resetToDefault parks it.
            myGame.moreGames.getFolderButton().addAction(Actions.sequence(Actions.delay(0f), Actions.moveToAligned(myGame.moreGames.getFolderButton().getX(), -10f, Align.topLeft, 0.7f, Interpolation.pow3In)));

            // Wait for the title fade-out, but never less than 1.15 seconds.
            float taskDelay = Math.max(Math.max(0.4f + (titleLetters.size - 1) * 0.1f, 1f), 1.15f);
            // With seven letters the first term is 0.4 + 6 × 0.1 = 1.0, so the delay comes out at
            // 1.15 s. It only grows once there are nine or more letters.
            taskSchedulerUi.addAction(Actions.delay(taskDelay, Actions.run(() -> readyToSwitchScreen = true)));

            myGame.background.popOutBackgroundGradientSquares(false);

            // The divider closes and its waterfall stops, undoing what the entrance sequence
            // started.
            divider.close(false);
            divider.disableWaterfall();
        }
    }

    public float getElapsedTime(){
        return elapsedTime;
    }

    /**
     * True from the first exitSequence call until resetToDefault.
     */
    public boolean isExitSequenceStarted(){
        return exitSequenceStarted;
    }

    @Override
    public void backAction() {
        // Back closes the front-most window if any is open. Otherwise desktop shows the exit
        // window and Android quits, and other platforms do nothing.
        if(myGame.windowsManager.getOpenWindows().size > 0){
            myGame.windowsManager.closeWindowFront();
        }else if(Gdx.app.getType().equals(Application.ApplicationType.Desktop)){
            myGame.windowsManager.displayWindow(myGame.windowsManager.getExitWindow());
        }else if(Gdx.app.getType().equals(Application.ApplicationType.Android)){
            Gdx.app.exit();
        }
    }

    /**
     * Called from render every frame, so theme changes, unlocks and challenge toggling appear on
     * the next frame without any separate refresh call.
     */
    protected void refreshColors() {
        playButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        settingsButton.setBackgroundColor(myGame.colorTheme.MAIN_MENU_BUTTONS_BACKGROUND);
        levelsButton.setBackgroundColor(myGame.colorTheme.MAIN_MENU_BUTTONS_BACKGROUND);
        storeButton.setBackgroundColor(myGame.colorTheme.MAIN_MENU_BUTTONS_BACKGROUND);
        artGalleryButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);

        // One shared scratch color is reset with set before each use. Its hue is replaced to tint
        // the icon backgrounds from the call-to-action color: 190 for stats, 270 for daily, 100
        // for infinite and 0 for active challenge.
        Color tempColor = ColorUtils.TEMP_COLOR.set(myGame.colorTheme.CALL_TO_ACTION);
        ColorUtils.setHue(tempColor, 190f);
        statsButton.setBackgroundColor(tempColor);

        if (AppSpecificUtils.isDailyPuzzlesUnlocked(myGame)) {
            tempColor.set(myGame.colorTheme.CALL_TO_ACTION);
            ColorUtils.setHue(tempColor, 270f);
            dailyPuzzlesButton.setBackgroundColor(tempColor);
            dailyPuzzlesButton.setForegroundColor(ColorUtils.DEFAULT_FOREGROUND_COLOR);
        }else{
            // Locked buttons get the default background and a foreground at 50% opacity.
            tempColor.set(ColorUtils.DEFAULT_BACKGROUND_COLOR);
            dailyPuzzlesButton.setBackgroundColor(tempColor);
            dailyPuzzlesButton.setForegroundColor(ColorUtils.OPACITY_50);
        }

        if (AppSpecificUtils.isInfinitePuzzlesUnlocked(myGame)) {
            tempColor.set(myGame.colorTheme.CALL_TO_ACTION);
            ColorUtils.setHue(tempColor, 100f);
            infinitePuzzlesButton.setBackgroundColor(tempColor);
            infinitePuzzlesButton.setForegroundColor(ColorUtils.DEFAULT_FOREGROUND_COLOR);
        }else{
            tempColor.set(ColorUtils.DEFAULT_BACKGROUND_COLOR);
            infinitePuzzlesButton.setBackgroundColor(tempColor);
            infinitePuzzlesButton.setForegroundColor(ColorUtils.OPACITY_50);
        }

        if (AppSpecificUtils.isChallengeModeUnlocked(myGame)){
            challengeButton.setForegroundColor(ColorUtils.DEFAULT_FOREGROUND_COLOR);
            // When unlocked, the challenge icon stays at full opacity, and its background shows
            // whether the mode is currently active.
            if(myGame.challengeModeActive){
                tempColor.set(myGame.colorTheme.CALL_TO_ACTION);
                ColorUtils.setHue(tempColor, 0f);
                challengeButton.setBackgroundColor(tempColor);
            }else{
                tempColor.set(ColorUtils.DEFAULT_BACKGROUND_COLOR);
                challengeButton.setBackgroundColor(tempColor);
            }
        }else{
            tempColor.set(ColorUtils.DEFAULT_BACKGROUND_COLOR);
            challengeButton.setBackgroundColor(tempColor);
            challengeButton.setForegroundColor(ColorUtils.OPACITY_50);
        }

        divider.setColor(myGame.colorTheme.MAIN_MENU_DIVIDER);

        for (Actor titleActor : titleLetters){
            // Copies only the RGB values and keeps each letter's current alpha, so the per-frame
            // recolour does not undo the fade actions.
            titleActor.setColor(myGame.colorTheme.MAIN_MENU_TITLE_COLOR.r, myGame.colorTheme.MAIN_MENU_TITLE_COLOR.g, myGame.colorTheme.MAIN_MENU_TITLE_COLOR.b, titleActor.getColor().a);
        }
    }

    @Override
    public void render(float delta) {

        // Colors are applied before the parent renders, so this frame already draws with them.
        refreshColors();

        super.render(delta);

        elapsedTime += delta;

        // The scheduler acts after the parent's render, and the switch check follows right away,
        // so the flag set by its delay is acted on the same frame.
        taskSchedulerUi.act(delta);

        tryToSwitchToGameScreen();
    }

    public void showGameCompleteWindow(){
        myGame.windowsManager.displayWindow(myGame.windowsManager.getGameCompleteWindow());
        // Marks the game-complete message as shown, after the window is displayed.
        myGame.preferences.setIsGameCompleteMessageShown(true);
    }

    public void showGalleryWindow(){
        myGame.windowsManager.displayWindow(myGame.windowsManager.getArtGalleryWindow());
    }

    public void showChallengeWindow(){
        myGame.windowsManager.getChallengeWindow().setInstructionLayout();
        myGame.windowsManager.displayWindow(myGame.windowsManager.getChallengeWindow());
    }

    public void showDailyPuzzlesWindow() {
        myGame.windowsManager.getDailyPuzzlesWindow().setCalendarLayout();
        myGame.windowsManager.displayWindow(myGame.windowsManager.getDailyPuzzlesWindow());
    }

    public void showInfinitePuzzlesWindow(){
        myGame.windowsManager.getInfinitePuzzlesWindow().setNormalLayout();
        myGame.windowsManager.displayWindow(myGame.windowsManager.getInfinitePuzzlesWindow());
    }

    public void showLevelsWindow(){
        myGame.windowsManager.displayWindow(myGame.windowsManager.getLevelsWindow());
        myGame.windowsManager.getLevelsWindow().transitionToPacksView(true);
    }

    public void showLevelsWindowHexExpansion(){
        myGame.windowsManager.displayWindow(myGame.windowsManager.getLevelsWindow());
        // The same as showLevelsWindow, but with the extra second argument passed to
        // transitionToPacksView.
        myGame.windowsManager.getLevelsWindow().transitionToPacksView(true, true);
    }

    /**
     * Runs once per scheduled exit. Clearing the scheduler and the flag before the transition
     * stops a repeated switch on later frames.
     */
    private void tryToSwitchToGameScreen(){
        if(readyToSwitchScreen){
            taskSchedulerUi.clearActions();

            readyToSwitchScreen = false;
            isFirstTimeOpenScreen = false;
            // Falls back to the first normal level when no level was stored.
            myGame.transitionToGameScreen(levelToLoad == null ? AppSpecificUtils.getFirstLevel(LevelType.NORMAL) : levelToLoad);
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width,height);
    }

    @Override
    public void show() {
        super.show();
        // The gallery is shown only once at least one gallery level is unlocked. A hidden gallery
        // is also left out of the row spacing.
        artGalleryButton.setVisible(myGame.preferences.getArtGalleryUnlockedLevelCount() >= 1);

        // Each feature icon takes its unlocked or locked style and is repacked, because the two
        // styles can differ in size.
        if (AppSpecificUtils.isChallengeModeUnlocked(myGame)){
            challengeButton.setStyle(challengeButtonUnlockedDrawable);
            challengeButton.pack();
        }else{
            challengeButton.setStyle(challengeButtonLockedDrawable);
            challengeButton.pack();
        }

        if (AppSpecificUtils.isDailyPuzzlesUnlocked(myGame)){
            dailyPuzzlesButton.setStyle(dailyPuzzleButtonUnlockedDrawable);
            dailyPuzzlesButton.pack();
        }else{
            dailyPuzzlesButton.setStyle(dailyPuzzleButtonLockedDrawable);
            dailyPuzzlesButton.pack();
        }

        if (AppSpecificUtils.isInfinitePuzzlesUnlocked(myGame)){
            infinitePuzzlesButton.setStyle(infinitePuzzleButtonUnlockedDrawable);
            infinitePuzzlesButton.pack();
        }else{
            infinitePuzzlesButton.setStyle(infinitePuzzleButtonLockedDrawable);
            infinitePuzzlesButton.pack();
        }

        // Re-spaces the rows after the style swaps and the gallery visibility change, because both
        // can change widths and which buttons take part.
        updateTopButtonsXPosition();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
