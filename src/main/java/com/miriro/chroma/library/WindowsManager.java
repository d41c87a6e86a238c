/*
 * Keeps a stack of open popup windows for the game and creates each kind of window lazily the
 * first time it is requested. Each getter builds its window, runs its localization and config
 * refresh once, and adds it to allWindows so that later refreshConfig, refreshLocalization and
 * refreshLayout broadcasts reach it. displayWindow attaches a window to the current screen's
 * pauseStage, hides the windows beneath it and pushes it onto openWindows; the close methods
 * remove windows and redisplay whatever is then on top. Music is dimmed when a window is shown
 * while none is open, and undimmed when a close leaves the stack empty. onScreenSwitch must run
 * after the screen changes so that open windows are reattached to the new screen's pauseStage.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.utils.Array;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.screens.BaseScreen;

public class WindowsManager {
    private MyGame myGame;
    /**
     * Every window a getter has created, in creation order; it is the broadcast list for the
     * refresh methods, and nothing is ever removed from it.
     */
    private Array<AbstractWindow> allWindows = new Array<AbstractWindow>();
    /**
     * Stack of shown windows whose last element is the front window the user sees; the earlier
     * ones stay in the stack but are hidden.
     */
    private Array<AbstractWindow> openWindows = new Array<AbstractWindow>();

    /**
     * Each window field below stays null until its getter first runs, then holds the one instance
     * this manager returns from then on.
     */
    private AddMoreHintsWindow addMoreHintsWindow;
    private HintInstructionsWindow hintInstructionsWindow;
    private ColorSwitchInstructionWindow colorSwitchInstructionWindow;
    private UnlockedGiftWindow unlockedGiftWindow;
    private ExitWindow exitWindow;
    private GameCompleteWindow gameCompleteWindow;
    private GDPRConsentWindow gdprConsentWindow;
    private LevelsWindow levelsWindow;
    private ArtGalleryWindow artGalleryWindow;
    private SettingsWindow settingsWindow;
    private StoreWindow storeWindow;
    private LegacyRateMeWindow legacyRateMeWindow;
    private RateMeFlowWindow rateMeFlowWindow;
    private RateMeFlowSimpleWindow simpleRateMeFlowWindow;
    private RemoveAdsWindow removeAdsWindow;
    private ResetProgressWindow resetProgressWindow;
    private LevelPackLockedWindow levelPackLockedWindow;
    private MoreGamesWindow moreGamesWindow;
    private ChallengeWindow challengeWindow;
    private WelcomeGiftWindow welcomeGiftWindow;
    private StoreDealWindow storeDealWindow;
    private StatsWindow statsWindow;
    private DailyPuzzlesWindow dailyPuzzlesWindow;
    private HexExpansionWindow hexExpansionWindow;
    private InfinitePuzzlesWindow infinitePuzzlesWindow;


    /**
     * Field initializers have already run, so allWindows is empty here and both refresh calls loop
     * over nothing; each getter does its own first refresh instead.
     */
    public WindowsManager(MyGame myGame) {
        this.myGame = myGame;
        registerLocalizationListener();
        refreshLocalization();
        refreshConfig();
    }

    /**
     * Showing a window already in the stack moves it to the front, e.g. stack [A, B] and
     * displayWindow(A): A is removed giving [B], A is attached and displayed, B is hidden, and A
     * is pushed giving [B, A].
     */
    public void displayWindow(final AbstractWindow abstractWindow) {
        // Dims only when nothing was open before, pairing with the undim in the close methods when
        // the stack empties.
        if (openWindows.size == 0)
            myGame.musicSoundManager.dimMusic();

        // Removing the window first keeps the hide loop below from hiding the window that is being
        // shown.
        openWindows.removeValue(abstractWindow, true);
        ((BaseScreen)myGame.getScreen()).pauseStage.addActor(abstractWindow);
        abstractWindow.display();
        for (AbstractWindow window : openWindows)
            window.hide(false);

        while (openWindows.removeValue(abstractWindow, true));
        openWindows.add(abstractWindow);
    }

    /**
     * Removes the window wherever it sits in the stack, not only at the front, e.g. [A, B, C]
     * closing B leaves [A, C] and display is called again on C. A window that was not open is
     * still hidden and the current top is redisplayed.
     */
    public void closeWindow(final AbstractWindow abstractWindow) {
        while (openWindows.removeValue(abstractWindow, true));
        abstractWindow.hide(false);
        if (openWindows.size > 0)
            openWindows.peek().display();
        else
            myGame.musicSoundManager.undimMusic();
    }

    /**
     * Precondition: at least one window must be open, since pop on an empty libGDX Array throws
     * instead of returning null.
     */
    public void closeWindowFront() {
        AbstractWindow windowFront = openWindows.pop();
        windowFront.hide(false);
        if (openWindows.size > 0)
            openWindows.peek().display();
        else
            myGame.musicSoundManager.undimMusic();
    }

    public void closeAllWindows() {
        for (AbstractWindow window : openWindows)
            window.hide(false);

        // Undims only when something was open, matching the single dim done when the first window
        // was shown; the size is checked before clear empties the stack.
        if (openWindows.size > 0)
            myGame.musicSoundManager.undimMusic();
        openWindows.clear();
    }

    /**
     * Same precondition as closeWindowFront: peek on an empty stack throws.
     */
    public AbstractWindow getWindowFront() {
        return openWindows.peek();
    }

    /**
     * Reattaches in stack order, so the front window is added last and drawn on top; visibility is
     * not changed because neither display nor hide is called.
     */
    public void onScreenSwitch() {
        for (AbstractWindow window : openWindows) {
            ((BaseScreen)myGame.getScreen()).pauseStage.addActor(window);
        }
    }

    private void registerLocalizationListener() {
        // The method reference stays registered, so every later localization change reaches all
        // windows created by then.
        myGame.localizationManager.addListener(this::refreshLocalization);
    }

    /**
     * Reaches only windows already created; a window built later gets its config from its getter.
     */
    public void refreshConfig() {
        for (AbstractWindow window : allWindows)
            window.refreshConfig();
    }

    /**
     * Layout runs only after every window has refreshed its localization, so each window's layout
     * pass sees the updated text.
     */
    private void refreshLocalization() {
        for (AbstractWindow window : allWindows)
            window.parentRefreshLocalization();

        refreshLayout();
    }

    public void refreshLayout() {
        for (AbstractWindow window : allWindows)
            window.refreshLayout();
    }

    /**
     * Returns the live stack, not a copy, so a caller that changes it changes which window is at
     * the front.
     */
    public Array<AbstractWindow> getOpenWindows() {
        return openWindows;
    }

    /**
     * Every getter below follows this pattern: construct with the game, refresh localization and
     * config once so the first display shows current text and settings, then register in
     * allWindows. A window is never recreated, so it keeps its state between displays.
     */
    public AddMoreHintsWindow getAddMoreHintsWindow() {
        if (addMoreHintsWindow == null) {
            addMoreHintsWindow = new AddMoreHintsWindow(myGame);
            addMoreHintsWindow.parentRefreshLocalization();
            addMoreHintsWindow.refreshConfig();
            // Without this registration the window would miss the later refreshConfig,
            // refreshLocalization and refreshLayout broadcasts.
            allWindows.add(addMoreHintsWindow);
        }
        return addMoreHintsWindow;
    }

    public HintInstructionsWindow getHintInstructionsWindow() {
        if (hintInstructionsWindow == null) {
            hintInstructionsWindow = new HintInstructionsWindow(myGame);
            hintInstructionsWindow.parentRefreshLocalization();
            hintInstructionsWindow.refreshConfig();
            allWindows.add(hintInstructionsWindow);
        }
        return hintInstructionsWindow;
    }

    public ColorSwitchInstructionWindow getColorSwitchInstructionWindow() {
        if (colorSwitchInstructionWindow == null) {
            colorSwitchInstructionWindow = new ColorSwitchInstructionWindow(myGame);
            colorSwitchInstructionWindow.parentRefreshLocalization();
            colorSwitchInstructionWindow.refreshConfig();
            allWindows.add(colorSwitchInstructionWindow);
        }
        return colorSwitchInstructionWindow;
    }

    public UnlockedGiftWindow getUnlockedGiftWindow() {
        if (unlockedGiftWindow == null) {
            unlockedGiftWindow = new UnlockedGiftWindow(myGame);
            unlockedGiftWindow.parentRefreshLocalization();
            unlockedGiftWindow.refreshConfig();
            allWindows.add(unlockedGiftWindow);
        }
        return unlockedGiftWindow;
    }

    public ExitWindow getExitWindow() {
        if (exitWindow == null) {
            exitWindow = new ExitWindow(myGame);
            exitWindow.parentRefreshLocalization();
            exitWindow.refreshConfig();
            allWindows.add(exitWindow);
        }
        return exitWindow;
    }

    public GameCompleteWindow getGameCompleteWindow() {
        if (gameCompleteWindow == null) {
            gameCompleteWindow = new GameCompleteWindow(myGame);
            gameCompleteWindow.parentRefreshLocalization();
            gameCompleteWindow.refreshConfig();
            allWindows.add(gameCompleteWindow);
        }
        return gameCompleteWindow;
    }

    public GDPRConsentWindow getGdprConsentWindow() {
        if (gdprConsentWindow == null) {
            gdprConsentWindow = new GDPRConsentWindow(myGame);
            gdprConsentWindow.parentRefreshLocalization();
            gdprConsentWindow.refreshConfig();
            allWindows.add(gdprConsentWindow);
        }
        return gdprConsentWindow;
    }

    public LevelsWindow getLevelsWindow() {
        if (levelsWindow == null) {
            levelsWindow = new LevelsWindow(myGame);
            levelsWindow.parentRefreshLocalization();
            levelsWindow.refreshConfig();
            allWindows.add(levelsWindow);
        }
        return levelsWindow;
    }

    public ArtGalleryWindow getArtGalleryWindow() {
        if (artGalleryWindow == null) {
            artGalleryWindow = new ArtGalleryWindow(myGame);
            artGalleryWindow.parentRefreshLocalization();
            artGalleryWindow.refreshConfig();
            allWindows.add(artGalleryWindow);
        }
        return artGalleryWindow;
    }

    public SettingsWindow getSettingsWindow() {
        if (settingsWindow == null) {
            settingsWindow = new SettingsWindow(myGame);
            settingsWindow.parentRefreshLocalization();
            settingsWindow.refreshConfig();
            allWindows.add(settingsWindow);
        }
        return settingsWindow;
    }

    public StoreWindow getStoreWindow() {
        if (storeWindow == null) {
            storeWindow = new StoreWindow(myGame);
            storeWindow.parentRefreshLocalization();
            storeWindow.refreshConfig();
            allWindows.add(storeWindow);
        }
        return storeWindow;
    }

    public LegacyRateMeWindow getLegacyRateMeWindow() {
        if (legacyRateMeWindow == null) {
            legacyRateMeWindow = new LegacyRateMeWindow(myGame);
            legacyRateMeWindow.parentRefreshLocalization();
            legacyRateMeWindow.refreshConfig();
            allWindows.add(legacyRateMeWindow);
        }
        return legacyRateMeWindow;
    }

    public RateMeFlowWindow getRateMeFlowWindow() {
        if (rateMeFlowWindow == null) {
            rateMeFlowWindow = new RateMeFlowWindow(myGame);
            rateMeFlowWindow.parentRefreshLocalization();
            rateMeFlowWindow.refreshConfig();
            allWindows.add(rateMeFlowWindow);
        }
        return rateMeFlowWindow;
    }

    /**
     * The field name differs in word order from the class it holds, RateMeFlowSimpleWindow.
     */
    public RateMeFlowSimpleWindow getSimpleRateMeFlowWindow() {
        if (simpleRateMeFlowWindow == null) {
            simpleRateMeFlowWindow = new RateMeFlowSimpleWindow(myGame);
            simpleRateMeFlowWindow.parentRefreshLocalization();
            simpleRateMeFlowWindow.refreshConfig();
            allWindows.add(simpleRateMeFlowWindow);
        }
        return simpleRateMeFlowWindow;
    }

    public RemoveAdsWindow getRemoveAdsWindow() {
        if (removeAdsWindow == null) {
            removeAdsWindow = new RemoveAdsWindow(myGame);
            removeAdsWindow.parentRefreshLocalization();
            removeAdsWindow.refreshConfig();
            allWindows.add(removeAdsWindow);
        }
        return removeAdsWindow;
    }

    public ResetProgressWindow getResetProgressWindow() {
        if (resetProgressWindow == null) {
            resetProgressWindow = new ResetProgressWindow(myGame);
            resetProgressWindow.parentRefreshLocalization();
            resetProgressWindow.refreshConfig();
            allWindows.add(resetProgressWindow);
        }
        return resetProgressWindow;
    }

    public LevelPackLockedWindow getLevelPackLockedWindow() {
        if (levelPackLockedWindow == null) {
            levelPackLockedWindow = new LevelPackLockedWindow(myGame);
            levelPackLockedWindow.parentRefreshLocalization();
            levelPackLockedWindow.refreshConfig();
            allWindows.add(levelPackLockedWindow);
        }
        return levelPackLockedWindow;
    }

    public MoreGamesWindow getMoreGamesWindow() {
        if (moreGamesWindow == null) {
            moreGamesWindow = new MoreGamesWindow(myGame);
            moreGamesWindow.parentRefreshLocalization();
            moreGamesWindow.refreshConfig();
            allWindows.add(moreGamesWindow);
        }
        return moreGamesWindow;
    }

    public ChallengeWindow getChallengeWindow() {
        if (challengeWindow == null) {
            challengeWindow = new ChallengeWindow(myGame);
            challengeWindow.parentRefreshLocalization();
            challengeWindow.refreshConfig();
            allWindows.add(challengeWindow);
        }
        return challengeWindow;
    }

    public WelcomeGiftWindow getWelcomeGiftWindow() {
        if (welcomeGiftWindow == null) {
            welcomeGiftWindow = new WelcomeGiftWindow(myGame);
            welcomeGiftWindow.parentRefreshLocalization();
            welcomeGiftWindow.refreshConfig();
            allWindows.add(welcomeGiftWindow);
        }
        return welcomeGiftWindow;
    }

    public StoreDealWindow getStoreDealWindow() {
        if (storeDealWindow == null) {
            storeDealWindow = new StoreDealWindow(myGame);
            storeDealWindow.parentRefreshLocalization();
            storeDealWindow.refreshConfig();
            allWindows.add(storeDealWindow);
        }
        return storeDealWindow;
    }

    public StatsWindow getStatsWindow() {
        if (statsWindow == null) {
            statsWindow = new StatsWindow(myGame);
            statsWindow.parentRefreshLocalization();
            statsWindow.refreshConfig();
            allWindows.add(statsWindow);
        }
        return statsWindow;
    }

    public DailyPuzzlesWindow getDailyPuzzlesWindow() {
        if (dailyPuzzlesWindow == null) {
            dailyPuzzlesWindow = new DailyPuzzlesWindow(myGame);
            dailyPuzzlesWindow.parentRefreshLocalization();
            dailyPuzzlesWindow.refreshConfig();
            allWindows.add(dailyPuzzlesWindow);
        }
        return dailyPuzzlesWindow;
    }

    public HexExpansionWindow getHexExpansionWindow() {
        if (hexExpansionWindow == null) {
            hexExpansionWindow = new HexExpansionWindow(myGame);
            hexExpansionWindow.parentRefreshLocalization();
            hexExpansionWindow.refreshConfig();
            allWindows.add(hexExpansionWindow);
        }
        return hexExpansionWindow;
    }

    /**
     * A new window type needs its own field and a getter like this one that adds the instance to
     * allWindows; otherwise it receives none of the refresh broadcasts.
     */
    public InfinitePuzzlesWindow getInfinitePuzzlesWindow() {
        if (infinitePuzzlesWindow == null) {
            infinitePuzzlesWindow = new InfinitePuzzlesWindow(myGame);
            infinitePuzzlesWindow.parentRefreshLocalization();
            infinitePuzzlesWindow.refreshConfig();
            allWindows.add(infinitePuzzlesWindow);
        }
        return infinitePuzzlesWindow;
    }
}
