/*
 * Runs the libGDX game lifecycle. The constructor wires in the platform, ad, analytics,
 * notification and purchase services. create() loads a small asset set synchronously so the
 * loading screen can appear, then starts loading the main assets in the background. Each render()
 * polls that loading, and once it completes it builds the managers, consent flow and screens in a
 * fixed order and tells the loading screen the game is ready. After that, every frame drives
 * per-second sale and welcome-gift checks, theme and music updates, notification rescheduling,
 * play-time accounting and a roughly 30 Hz platform callback, while screens reach shared objects
 * such as preferences, assets, batches and the UI viewport through the public fields.
 */
package com.miriro.chroma;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.miriro.chroma.Theme.ColorTheme;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.Theme.StaticColorTheme;
import com.miriro.chroma.components.PackInfo;
import com.miriro.chroma.components.PackState;
import com.miriro.chroma.enums.GDPRStatus;
import com.miriro.chroma.enums.LevelType;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.library.MoreGames;
import com.miriro.chroma.library.WelcomeGiftWindow;
import com.miriro.chroma.library.WindowsManager;
import com.miriro.chroma.managers.AdTimer;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.GamePreferences;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.managers.IAPManager;
import com.miriro.chroma.managers.LocalizationManager;
import com.miriro.chroma.managers.MusicSoundManager;
import com.miriro.chroma.managers.Shaker;
import com.miriro.chroma.managers.listeners.BannerAdEventListener;
import com.miriro.chroma.managers.listeners.ConsentEventListener;
import com.miriro.chroma.managers.listeners.FirebaseEventsListener;
import com.miriro.chroma.managers.listeners.PlatformEventsListener;
import com.miriro.chroma.managers.services.ApplicationServices;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.managers.services.GoogleAdsServices;
import com.miriro.chroma.managers.services.NotificationServices;
import com.miriro.chroma.managers.services.PlatformServices;
import com.miriro.chroma.models.background.BaseBackground;
import com.miriro.chroma.models.background.SolidColorBackground;
import com.miriro.chroma.screens.AnimatedSplashScreen;
import com.miriro.chroma.screens.BaseScreen;
import com.miriro.chroma.screens.GameScreen;
import com.miriro.chroma.screens.LoadingScreen;
import com.miriro.chroma.screens.ScreenRenderer;
import com.miriro.chroma.utils.AppSpecificUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import space.earlygrey.shapedrawer.ShapeDrawer;

/**
 * Acts as both the platform and the Firebase event listener and registers itself with those
 * services in the constructor, so callbacks can arrive before create() has built preferences or
 * windows; that is why the callback methods null-check those fields.
 */
public class MyGame extends Game implements PlatformEventsListener, FirebaseEventsListener {
    // Internal
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Separate log tag so the asset-loading timings logged from render() can be filtered apart
     * from the other messages.
     */
    private final String LOADING_TAG = this.getClass().getSimpleName() + "-LOADING";
    /**
     * Owns the asset manager: created in create(), it first holds the loading-screen assets and
     * then the main assets that render() polls step by step.
     */
    public Assets assets;
    public FPSLogger fpsLogger;
    public ShapeRenderer shapeRenderer;
    public ShapeDrawer shapeDrawer;
    /**
     * The screens are built once in initGameEntities after the main assets load and are reused
     * across transitions; they stay null while the loading screen is up.
     */
    public GameScreen gameScreen;
    public LoadingScreen loadingScreen;
    public AnimatedSplashScreen animatedSplashScreen;
    public ScreenRenderer screenRenderer;
    public GamePreferences preferences;
    public LocalizationManager localizationManager;
    public WindowsManager windowsManager;
    /**
     * Holds the active palette; setupColors builds it from the dark-mode preference before any
     * asset loads, and render() advances it each frame.
     */
    public StaticColorTheme colorTheme;
    public ApplicationServices applicationServices;
    public Shaker shaker;
    /**
     * The main-stage batch also backs the ShapeDrawer built in initGameEntities.
     */
    public SpriteBatch spriteBatchMainStage;
    public SpriteBatch spriteBatchPauseStage;
    public IAPManager iapManager;
    public BaseBackground background;

    public ShaderProgram ditherShader;
    public boolean ditheringEnabled;

    /**
     * Main loading state: started is set once the async load is queued, finished once the asset
     * manager reports completion, and renderingOnGoing is true only while the current screen
     * renders, so resize() can log a resize that interleaves with it.
     */
    boolean startedLoadingMainAssets, finishedLoadingMainAssets, renderingOnGoing;
    /**
     * Timestamp reused for logging: first the start of main loading, then the start of object
     * creation.
     */
    long assetLoadStart;

    public MoreGames moreGames;
    public MusicSoundManager musicSoundManager;
    public GoogleAdsServices googleAdsServices;
    public FirebaseServices firebaseServices;
    public PlatformServices platformServices;
    public NotificationServices notificationServices;
    private AdTimer adTimer;
    public OrthographicCamera cameraUi;
    public CustomViewport viewportUi;
    /**
     * Static so other classes can read the world size; set from GameSettings in the constructor
     * and multiplied by the tablet scale in create(), it stays 0 when no settings were given.
     */
    public static float WORLD_WIDTH, WORLD_HEIGHT;

    public boolean atLeastOneLevelCompletedDuringSession = false;
    public boolean challengeModeActive = false;
    /**
     * Set by updateAllAchievements, so a full achievement sync runs at most once per session on
     * first game-screen entry or cloud load.
     */
    public boolean didCheckAchievementDuringSession = false;
    /**
     * True while the stored welcome-gift status is GIFT_PREPARATION; updateGifts sets it and
     * checkForWelcomeGift clears it after granting the gift.
     */
    private boolean checkForWelcomeGift = false;

    /**
     * Equals 1800 seconds; the notification check in render() uses it minus 180 seconds as its
     * interval.
     */
    private final int NOTIFY_AFTER_SECONDS = 3600 / 2;
    /**
     * Counts seconds despite its name; starting at the full interval makes the first check fire on
     * the first frame after main loading completes.
     */
    private float notifyTimerCurrentMillis = NOTIFY_AFTER_SECONDS;

    /**
     * Only pauseGame and resumeGame toggle this, and only on iOS; while it is true, render() skips
     * everything except the platform loop callback.
     */
    private boolean paused = false;

    /**
     * One thirtieth of a second, so the platform callback fires about 30 times per second
     * regardless of frame rate; at 60 fps that is every second frame.
     */
    private final float GAME_LOOP_CALLBACK_RESET_VALUE = 1f / 30f;
    private float gameLoopCallback = GAME_LOOP_CALLBACK_RESET_VALUE;

    /**
     * Play time is added to preferences in whole 10-second steps whenever this countdown reaches
     * zero.
     */
    private final float PLAY_TIME_RESET = 10.0f;
    private float playTimeCounter = PLAY_TIME_RESET;

    /**
     * Throttles the sale and welcome-gift checks in render() to once per second.
     */
    private final float TIMER_RESET_1_SECOND = 1.0f;
    private float timer1Second = TIMER_RESET_1_SECOND;

    /**
     * Last seen state of each deal; render() compares it with the stored expiration time to detect
     * a deal starting or ending. Both start false, so a deal already running triggers one refresh
     * on the first check.
     */
    private boolean isBundleSaleCurrentlyActive = false;
    private boolean isHexSaleCurrentlyActive = false;

    /**
     * Locale string from GameSettings, used as the second choice when no language preference is
     * stored.
     */
    private String platformLocale;

    /**
     * Once set, remote config updates still reach GlobalConstants but with refreshing turned off,
     * and the dependent refreshConfig calls are skipped.
     */
    private boolean disableRemoteConfigRefresh;

    /**
     * Registers this object as a listener before anything else is built. When gameSettings is
     * null, the world size, volumes, locale and IAP manager are not set, which leaves iapManager
     * null.
     */
    public MyGame(GoogleAdsServices googleAdsServices, PlatformServices platformServices, FirebaseServices firebaseServices, NotificationServices notificationServices, ApplicationServices applicationServices, GameSettings gameSettings){
        this.firebaseServices = firebaseServices;
        this.notificationServices = notificationServices;
        this.googleAdsServices = googleAdsServices;
        this.platformServices = platformServices;
        this.applicationServices = applicationServices;

        firebaseServices.setFirebaseEventsListener(this);
        platformServices.setPlatformEventsListener(this);

        if (gameSettings != null) {
            WORLD_WIDTH = gameSettings.getWorldWidth();
            WORLD_HEIGHT = gameSettings.getWorldHeight();
            // The volume scales are static on MusicSoundManager, so they take effect before any
            // manager instance exists.
            MusicSoundManager.musicVolumePlatformScale = gameSettings.getMusicVolume();
            MusicSoundManager.soundVolumePlatformScale = gameSettings.getSoundVolume();
            this.platformLocale = gameSettings.platformLocale;
            this.iapManager = new IAPManager(this, gameSettings.getPurchaseManager());
        }
    }

    /**
     * Order matters here. Preferences come first because updateUserProperties, setupColors and the
     * sign-in check read them, and the world is scaled before the viewport is built from it. The
     * loading assets finish synchronously before the loading screen needs them, and the main
     * assets are queued last and polled in render().
     */
    @Override
    public void create(){
        preferences = new GamePreferences(this, platformServices);

        spriteBatchMainStage = new SpriteBatch();
        spriteBatchPauseStage = new SpriteBatch();

        fpsLogger = new FPSLogger();
        shapeRenderer = new ShapeRenderer();

        updateUserProperties();

        // If on tablet, scale up the world a bit
        float scale = (float) Gdx.graphics.getBackBufferHeight() / (float) Gdx.graphics.getBackBufferWidth() < (1f + (1f / 2f)) ? 1.4f : 1f;
        // Example: a 1536x2048 back buffer gives 2048/1536 = 1.33, below 1.5, so the 2000x3000
        // default world becomes 2800x4200; a 1080x1920 phone gives 1.78 and keeps scale 1.
        WORLD_WIDTH *= scale;
        WORLD_HEIGHT *= scale;

        // Must follow the scaling so the viewport gets the final world size.
        initializeViewport();

        // Login User Silently
        loginUserSilently();

        // Blocks until the loading screen's assets are ready, since that screen is shown right
        // after.
        loadLoadingAssetsSync();

        // Create and show loading screen
        displayLoadingScreen();

        // Dither shader setup
        createDitherShader();

        // beginning async loading of all main assets.
        loadMainAssetsAsync();
    }

    private void initializeViewport(){
        cameraUi = new OrthographicCamera();
        // The viewport is sized in world units; resize() later updates it with the real screen
        // size.
        viewportUi = new CustomViewport(WORLD_WIDTH, WORLD_HEIGHT, cameraUi);
    }

    private void loginUserSilently(){
        // Skips silent sign-in when the user chose to sign out, so that choice holds across
        // launches.
        if(!preferences.isUserSignedOutExplicitly()){
            platformServices.loginSilently();
        }
    }

    private void displayLoadingScreen(){
        // Logs the analytics event, then makes a new loading screen current through setScreen,
        // which shows it.
        firebaseServices.logEvent(FirebaseServices.AnalyticsEvents.LOADING_STARTED_EVENT.value);
        loadingScreen = new LoadingScreen(this);
        setScreen(loadingScreen);
    }

    private void loadLoadingAssetsSync(){
        // Reads the dark-mode preference, so preferences must already exist when this runs.
        setupColors();

        // temp holds the start time for the load-time log below.
        temp = System.currentTimeMillis();

        // initialize assets instance
        assets = new Assets(this);

        // load loading assets
        assets.loadLoading();
        // finishLoading blocks the render thread until every queued loading asset is in memory.
        assets.manager.finishLoading();

        Gdx.app.log(TAG, "LOADING ASSETS LOAD TIME: " + (System.currentTimeMillis() - temp));
    }

    private void createDitherShader(){
        // Initialize boolean for enabling dither.
        ditheringEnabled = false;
    }

    /**
     * Only queues the main assets and the I18N bundle; the actual loading happens in small steps
     * as render() calls assets.manager.update().
     */
    private void loadMainAssetsAsync(){
        // begin asynchronous assets loading
        assets.loadMain();

        // load I18N bundle based on preferred language
        if (preferences.getLanguage() != null && !preferences.getLanguage().isEmpty()) {
            // Language order: a non-empty stored language, then the locale from GameSettings, then
            // the JVM default. A stored "fr" wins even on a device set to English.
            assets.loadI18NBundle(new Locale(preferences.getLanguage()));
        } else if (platformLocale != null) {
            assets.loadI18NBundle(new Locale(platformLocale));
        } else {
            assets.loadI18NBundle(Locale.getDefault());
        }

        // Set last so render() starts polling only after everything is queued.
        startedLoadingMainAssets = true;
        assetLoadStart = System.currentTimeMillis();
    }

    private void setupFontManager(){
        // Needs the main assets and the I18N bundle loaded, so it runs only from render() after
        // loading completes.
        localizationManager = new LocalizationManager(this);
        localizationManager.loadFonts();
    }

    private void setupWindowManager(){
        windowsManager = new WindowsManager(this);
    }

    private void setupMusicAndSoundsManager(){
        musicSoundManager = new MusicSoundManager(this);
    }

    private void setupColors(){
        // Picks the starting palette from the stored dark-mode flag; cloud data loaded later can
        // switch it through transitionThemeTo in onDataLoaded.
        colorTheme = new StaticColorTheme(preferences.isDarkMode() ? ColorTheme.DARK_COLOR_THEME : ColorTheme.LIGHT_COLOR_THEME);

        // Create text highlight style used for multi-colored texts
        Color textHighlightColor = new Color(colorTheme.CALL_TO_ACTION);
        // Works on a copy of the call-to-action color, so raising its lightness to 1 leaves the
        // theme's own color unchanged.
        ColorUtils.setLightness(textHighlightColor, 1.0f);

        // Registers the names with libGDX Colors so markup text such as [TEXT_HIGHLIGHT] resolves
        // to these colors; the two entries below store the theme's color objects themselves rather
        // than copies.
        Colors.put("TEXT_HIGHLIGHT", textHighlightColor);
        Colors.put("TEXT_HIGHLIGHT_INVENTORY", colorTheme.INVENTORY_TUTORIAL_COLOR);
        Colors.put("TEXT_HIGHLIGHT_PLAYAREA", colorTheme.GRID_TUTORIAL_COLOR);
    }

    private void initIAPStore(){
        // Depends on iapManager, which exists only when the constructor received GameSettings.
        iapManager.tryToInstallPurchaseManager();
    }

    private void initGameEntities(){
        // Builds a drawer that paints with a 1x1 region cut from the unit pixel of the default
        // atlas, so it can only run once the main assets are loaded.
        shapeDrawer = new ShapeDrawer(spriteBatchMainStage, new TextureRegion(assets.manager.get(Assets.DEFAULT_ATLAS).findRegion(Assets.RegionName.UNIT_PIXEL.value), 0, 0, 1, 1));

        shaker = new Shaker(cameraUi);

        background = new SolidColorBackground(this);
        // Particles start disabled; transitionToGameScreen enables them and
        // transitionToSplashScreen disables them again.
        background.disableParticles();

        screenRenderer = new ScreenRenderer(this);

        animatedSplashScreen = new AnimatedSplashScreen(this);

        gameScreen = new GameScreen(this);

        // Registered after the screens are built; its callback still null-checks them.
        createBannerAdListener();
    }

    private void gdprRelated(){
        // Consent prompts come first. Each load call below checks isConsentAnswerRequired and does
        // nothing while an answer is pending, and the consent listeners retry the loads once an
        // answer arrives.
        tryToShowConsentPopUps();
        // Ads are personalized when the custom GDPR dialog is off, or when the stored consent
        // equals the personalized value.
        googleAdsServices.setPersonalizedStatus(!isGDPRDialogEnabled() || preferences.getGdprConsentStatus().equals(GDPRStatus.PERSONALIZED.value));
        tryToLoadInterstitialAds();
        tryToLoadBannerAds();
        tryToLoadRewardedAds();
    }

    public void tryToShowConsentPopUps(){
        // Counts the five non-consumable purchases; only owning all five skips every consent
        // prompt.
        int numberOfNonConsumablePurchase = 0;
        if(preferences.isNoAdsActivated())                  numberOfNonConsumablePurchase ++;
        if(preferences.isUnlimitedHintsActivated())             numberOfNonConsumablePurchase ++;
        if(preferences.isAllSquareLevelPacksUnlockedActivated())        numberOfNonConsumablePurchase ++;
        if(preferences.isAllHexLevelPacksUnlockedActivated())         numberOfNonConsumablePurchase ++;
        if(preferences.isPermanentXPMultiplierActivated())         numberOfNonConsumablePurchase ++;

        // Example: owning four of the five gives 4 >= 5 false, so prompts still show when consent
        // is required.
        boolean hasAllNonConsumablePurchase = numberOfNonConsumablePurchase >= 5;

        if(isConsentAnswerRequired() && !hasAllNonConsumablePurchase){
            Gdx.app.log(TAG, "Trying to show consent pop up.");

            // Runs once Google UMP consent is answered and retries every ad load, including an
            // animated attempt to show the banner.
            final ConsentEventListener umpConsentListener = new ConsentEventListener() {
                @Override
                public void onConsentAnswerObtained() {
                    tryToLoadInterstitialAds();
                    tryToLoadBannerAds();
                    tryToShowBannerAds(true);
                    tryToLoadRewardedAds();
                }
            };
            // After the platform-level dialog, the UMP dialog follows when it is still required;
            // ad loads are retried right away and again from the UMP listener.
            final ConsentEventListener platformConsentListener = new ConsentEventListener() {
                @Override
                public void onConsentAnswerObtained() {
                    if(isGoogleUmpConsentRequired()){ // Show UMP consent after the platform consent
                        googleAdsServices.showGoogleUMPConsentDialog(umpConsentListener);
                    }

                    tryToLoadInterstitialAds();
                    tryToLoadBannerAds();
                    tryToShowBannerAds(true);
                    tryToLoadRewardedAds();
                }
            };

            // The custom window is shown independently of the platform and UMP dialogs, so it can
            // appear together with either.
            if(isMyGdprConsentRequired()) // Custom GDPR consent pop up
                windowsManager.displayWindow(windowsManager.getGdprConsentWindow());

            // Platform consent takes priority. UMP is shown directly only when no platform consent
            // is needed; otherwise it is chained through platformConsentListener.
            if(isPlatformConsentRequired()) // Platform level consent pop up
                googleAdsServices.showPlatformConsentDialog(platformConsentListener);
            else if(isGoogleUmpConsentRequired()) // UMP consent pop up
                googleAdsServices.showGoogleUMPConsentDialog(umpConsentListener);
        }
    }

    /**
     * Acts only while the loading screen is current, so a second call after the switch does
     * nothing. It unloads the loading assets, opens the first normal level and restarts the
     * playlist.
     */
    public void transitionFromLoadingScreenToGameScreen(){
        Gdx.app.log(TAG, "Transition from loading screen to game screen.");
        if(getScreen() instanceof LoadingScreen) {
            // UnLoad loading assets
            assets.unloadLoading();

            // load and show game screen
            transitionToGameScreen(AppSpecificUtils.getFirstLevel(LevelType.NORMAL));

            musicSoundManager.refreshPlayList(-1, true);
        }
    }

    /**
     * Uses the same guard as above for launching into the menu; the hex expansion levels window
     * opens straight away when the application services report a redirect to it.
     */
    public void transitionFromLoadingScreenToAnimatedSplashScreen(){
        Gdx.app.log(TAG, "Transition from loading screen to animated splash screen.");
        if(getScreen() instanceof LoadingScreen) {
            // UnLoad loading assets
            assets.unloadLoading();

            animatedSplashScreen.resetToDefault();

            setScreen(animatedSplashScreen);
            animatedSplashScreen.startEntranceSequence();

            if(applicationServices.isRedirectingHexExpansion())
                animatedSplashScreen.showLevelsWindowHexExpansion();

            windowsManager.onScreenSwitch();

            musicSoundManager.refreshPlayList(-1, true);
        }
    }

    /**
     * Shows the menu and opens each window whose flag is set in the settings, in the order listed;
     * several flags can be true at once, so several windows may be requested.
     */
    public void transitionToSplashScreen(GameScreen.SwitchToAnimatedScreenSettings switchToAnimatedScreenSettings){
        Gdx.app.log(TAG, "Switching to animated splash screen.");
        setScreen(animatedSplashScreen);
        animatedSplashScreen.resetToDefault();

        animatedSplashScreen.startEntranceSequence();

        background.disableParticles();
        background.disableShootingColor();

        if(switchToAnimatedScreenSettings.isShowGameCompleteWindow())       animatedSplashScreen.showGameCompleteWindow();
        if(switchToAnimatedScreenSettings.isShowArtGalleryWindow())         animatedSplashScreen.showGalleryWindow();
        if(switchToAnimatedScreenSettings.isShowLevelsWindow())             animatedSplashScreen.showLevelsWindow();
        if(switchToAnimatedScreenSettings.isShowChallengeWindow())          animatedSplashScreen.showChallengeWindow();
        if(switchToAnimatedScreenSettings.isShowDailyPuzzlesWindow())       animatedSplashScreen.showDailyPuzzlesWindow();
        if(switchToAnimatedScreenSettings.isShowGeneratedPuzzlesWindow())   animatedSplashScreen.showInfinitePuzzlesWindow();

        windowsManager.onScreenSwitch();
    }

    public void transitionToGameScreen(String levelId){
        // The screen is made current before it is reset and the level is loaded into it.
        setScreen(gameScreen);
        gameScreen.resetToDefault();
        gameScreen.loadLevel(levelId);

        background.enableParticles();
        background.enableShootingColor();

        // The first game-screen entry of a session pushes all achievement progress; later entries
        // skip it.
        if(!didCheckAchievementDuringSession) updateAllAchievements();

        windowsManager.onScreenSwitch();
    }

    /**
     * Id 1002 belongs to this reminder. The shown notification is cleared first, then a new one is
     * scheduled 30 minutes ahead when the user setting, a non-instant app and the remote setting
     * all allow it; otherwise any pending one is cancelled.
     */
    public void tryToSchedule30MinuteNotification(){
        notificationServices.clearNotification(1002);

        if(preferences.isUserSettingNotificationEnabled()
                && !platformServices.isInstant()
                && GlobalConstants.getInstance().dailyNotificationToPlaySettings.isNotificationEnabled()) {
            long currentTimeMillis = System.currentTimeMillis();

            Calendar scheduleTime = Calendar.getInstance();

            scheduleTime.setTimeInMillis(currentTimeMillis);
            scheduleTime.add(Calendar.SECOND, 3600 / 2);

            MyBundle title;
            MyBundle description;
            // MathUtils.random(2) returns 0, 1 or 2 inclusive, giving an equal pick among the
            // three title and message pairs.
            int index = MathUtils.random(2);
            if(index == 0){
                title       = MyBundle.NOTIFICATION_30_MIN_TITLE_1;
                description = MyBundle.NOTIFICATION_30_MIN_MESSAGE_1;
            } else if(index == 1){
                title       = MyBundle.NOTIFICATION_30_MIN_TITLE_2;
                description = MyBundle.NOTIFICATION_30_MIN_MESSAGE_2;
            } else {
                title       = MyBundle.NOTIFICATION_30_MIN_TITLE_3;
                description = MyBundle.NOTIFICATION_30_MIN_MESSAGE_3;
            }

            notificationServices.scheduleNotification(
                    1002,
                    localizationManager.getBundle().get(title.value),
                    localizationManager.getBundle().get(description.value), true, scheduleTime);
        } else // If user disabled notification, cancel previous simple notifications
            notificationServices.cancelScheduledNotification(1002);
    }

    /**
     * Id 1000 is the daily reminder, scheduled at the hour and minute from the remote settings and
     * gated the same way as the 30-minute one.
     */
    public void tryToScheduleDailyRewardNotification(){
        notificationServices.clearNotification(1000);

        if(preferences.isUserSettingNotificationEnabled()
                && !platformServices.isInstant()
                && GlobalConstants.getInstance().dailyNotificationToPlaySettings.isNotificationEnabled())
            notificationServices.scheduleNotification(
                    1000,
                    localizationManager.getBundle().get(MyBundle.NOTIFICATION_TITLE.value),
                    localizationManager.getBundle().get(MyBundle.NOTIFICATION_MESSAGE.value),
                    true,
                    GlobalConstants.getInstance().dailyNotificationToPlaySettings.getNotificationTimeHour(),
                    GlobalConstants.getInstance().dailyNotificationToPlaySettings.getNotificationTimeMinute()
            );
        else // If user disabled notification, cancel previous simple notifications
            notificationServices.cancelScheduledNotification(1000);
    }

    /**
     * Id 1001 is the welcome-gift reminder; unlike the other two, it does not check the remote
     * notification switch.
     */
    public void tryToScheduleWelcomeGiftNotification(){
        notificationServices.clearNotification(1001);

        if(preferences.isUserSettingNotificationEnabled() && !platformServices.isInstant()) {
            final long currentTimeMillis = System.currentTimeMillis();

            Calendar scheduleTime = Calendar.getInstance();

            scheduleTime.setTimeInMillis(currentTimeMillis);
            // Example: a configured delay of 86,400,000 ms schedules the reminder 86,398,000 ms
            // from now.
            scheduleTime.add(Calendar.MILLISECOND, GlobalConstants.getInstance().welcomeRewardConfig.getAddScheduleTimeInMillis() - 2000); // Subtracting 2 seconds to fire a bit earlier.

            notificationServices.scheduleNotification(
                    1001,
                    localizationManager.getBundle().get(MyBundle.WELCOME_REWARD_NOTIFICATION_TITLE.value),
                    localizationManager.getBundle().get(MyBundle.WELCOME_REWARD_NOTIFICATION_MESSAGE.value),
                    true,
                    scheduleTime);
        } else // If user disabled notification, cancel previous simple notifications
            notificationServices.cancelScheduledNotification(1001);
    }

    /**
     * Runs from render() once per second and grants the gift at most once, because it clears
     * checkForWelcomeGift after granting.
     */
    private void checkForWelcomeGift(){
        // If Gdx.input.getInputProcessor() == null, this means that a loading, an animation or a window is currently on screen. Let's wait until it's done.
        if(!checkForWelcomeGift || Gdx.input.getInputProcessor() == null) return;

        // Check if welcome gift timer is past time to get ready
        if(preferences.getWelcomeReadyTime() > TimeUtils.millis())   return;

        // If not on splash or game screen, do not show welcome message
        if(getScreen() instanceof AnimatedSplashScreen || getScreen() instanceof GameScreen){
            // Find random hint number to reward
            float randomValue = MathUtils.random();
            // Weighted pick: the weights are summed in order, and the first running total that
            // reaches randomValue selects the matching count. With weights 0.5, 0.3, 0.2, counts
            // 1, 3, 5 and randomValue 0.65, the totals are 0.5 then 0.8, so 3 hints are granted.
            // If all the weights add up to less than randomValue, the first count stays. The
            // counts array needs at least as many entries as the weights.
            int hintsGranted = GlobalConstants.getInstance().welcomeRewardConfig.getHintRewardCounts()[0]; // Set default selection to first value.
            float totalWeight = 0f;
            int i = 0;
            for (; i < GlobalConstants.getInstance().welcomeRewardConfig.getHintRewardWeights().length; i++) {
                totalWeight += GlobalConstants.getInstance().welcomeRewardConfig.getHintRewardWeights()[i];
                if (randomValue <= totalWeight) {
                    hintsGranted = GlobalConstants.getInstance().welcomeRewardConfig.getHintRewardCounts()[i];
                    break;
                }
            }

            // Reward the player.
            preferences.setNumberOfHints(preferences.getNumberOfHints() + hintsGranted);
            // The status moves past GIFT_PREPARATION, so updateGifts will not set
            // checkForWelcomeGift again on later loads.
            preferences.setWelcomeGiftStatus(WelcomeGiftWindow.Status.GIFT_RECEIVED);

            checkForWelcomeGift = false;

            // The window is given the granted count before it is shown.
            windowsManager.getWelcomeGiftWindow().setSpinnerLayout(hintsGranted);

            windowsManager.displayWindow(windowsManager.getWelcomeGiftWindow());
        } else
            return;
    }

    /**
     * Lasts for the rest of the session, since nothing in this class clears the flag.
     */
    public void disableRemoteConfigRefresh(){
        this.disableRemoteConfigRefresh = true;
    }

    private void setupGlobalConstantsWithCachedRemoteConfig(){
        // Applies the last cached remote value once main assets finish, before any manager that
        // reads GlobalConstants is created.
        GlobalConstants.getInstance().setConfig(firebaseServices.remoteConfigGetString(FirebaseServices.RemoteConfigKeys.GENERAL_SETTINGS.value), true);
    }

    @Override
    public void onRemoteConfigFetchedAndActivated() {
        Gdx.app.log(TAG, "Remote config fetched and activated.");

        // Refresh constants.
        GlobalConstants.getInstance().setConfig(firebaseServices.remoteConfigGetString(FirebaseServices.RemoteConfigKeys.GENERAL_SETTINGS.value), !disableRemoteConfigRefresh);

        // Refresh the preferences.
        if(!disableRemoteConfigRefresh && preferences != null)
            preferences.refreshConfig();

        // Refresh ads timer.
        if(!disableRemoteConfigRefresh && adTimer != null)
            adTimer.refreshConfig();

        // Update configs for window manager objects.
        if(!disableRemoteConfigRefresh && windowsManager != null)
            windowsManager.refreshConfig();

        if(!disableRemoteConfigRefresh && moreGames != null)
            moreGames.refreshConfig();

        // Refresh game screen.
        if(!disableRemoteConfigRefresh && gameScreen != null)
            gameScreen.refreshConfig();
    }

    /**
     * Only iOS sets paused; on other platforms this call has no effect.
     */
    public void pauseGame(){
        if(Gdx.app.getType() == Application.ApplicationType.iOS) {
            System.out.println("Game paused.");
            paused = true;

            musicSoundManager.onGamePause();
        }
    }

    /**
     * Mirrors pauseGame: only on iOS does it clear paused and resume the music manager.
     */
    public void resumeGame(){
        if(Gdx.app.getType() == Application.ApplicationType.iOS) {
            System.out.println("Game resumed.");
            paused = false;

            musicSoundManager.onGameResume();
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * Scratch start time for the loading-asset timing log.
     */
    long temp;

    @Override
    public void render() {
        // Skip updates while the game is paused; the game loop callback still runs.
        if(!paused) {
            // Set up logic in MyGame class. Process flags here.
            renderingOnGoing = true;

            // Call render on the active screen. Most of rendering is done here.
            super.render();
            // Cleared right after the screen renders; resize() checks it.
            renderingOnGoing = false;

            // Check if we started loading assets and if we finished loading them
            if (startedLoadingMainAssets && !finishedLoadingMainAssets) {
                // At this point, finishedLoadingMainAssets is either true due to assets.manager.update() returning true or false
                if(finishedLoadingMainAssets = assets.manager.update()){
                    // Reached on the frame where update() first returns true;
                    // finishedLoadingMainAssets is assigned in the condition, so this block never
                    // runs twice.
                    Gdx.app.log(LOADING_TAG, "FINISHED LOADING MAIN ASSETS.");
                    Gdx.app.log(LOADING_TAG, "MAIN ASSETS LOAD TIME: " + (System.currentTimeMillis() - assetLoadStart));
                    // Restarts the timer to measure object-creation time.
                    assetLoadStart = System.currentTimeMillis();

                    // Setup order: cached remote config comes first so later managers read it, and
                    // the window manager is built before gdprRelated because that can display the
                    // consent window. Game entities are built after the IAP and consent steps, and
                    // setGameReady comes only once every object exists.
                    setupGlobalConstantsWithCachedRemoteConfig();

                    setupFontManager();
                    setupMusicAndSoundsManager();
                    moreGames = new MoreGames(this);
                    setupWindowManager();
                    initIAPStore();

                    gdprRelated();

                    initGameEntities();

                    loadingScreen.setGameReady(true);

                    Gdx.app.log(LOADING_TAG, "CREATING OBJECTS TIME: " + (System.currentTimeMillis() - assetLoadStart));

                    // Update this every time you load.
                    updateGifts();
                }
            }

            // Everything in this block uses objects created when loading completed, so it waits
            // for that.
            if (finishedLoadingMainAssets) {
                // Check timer for bundle and hex deal sales.
                if((timer1Second -= Gdx.graphics.getDeltaTime()) <= 0f) {

                    // A window refresh is needed only on a change of state, not on every tick.
                    boolean needToRefreshSaleText = false;

                    // Example: an expiration 5,000 ms ahead gives 5000 >= 0, so an inactive deal
                    // becomes active and the store text refreshes. Once that time passes, the
                    // value turns negative and the deal is marked over, with one more refresh.
                    long bundleSaleTimeRemaining = preferences.getStoreBundleDealExpirationTime() - System.currentTimeMillis();
                    if(isBundleSaleCurrentlyActive && bundleSaleTimeRemaining < 0){
                        isBundleSaleCurrentlyActive = false;
                        needToRefreshSaleText = true;
                    } else if(!isBundleSaleCurrentlyActive && bundleSaleTimeRemaining >= 0){
                        isBundleSaleCurrentlyActive = true;
                        needToRefreshSaleText = true;
                    }

                    long hexSaleTimeRemaining = preferences.getHexDealExpirationTime() - System.currentTimeMillis();
                    if(isHexSaleCurrentlyActive && hexSaleTimeRemaining < 0){
                        isHexSaleCurrentlyActive = false;
                        needToRefreshSaleText = true;
                    } else if(!isHexSaleCurrentlyActive && hexSaleTimeRemaining >= 0){
                        isHexSaleCurrentlyActive = true;
                        needToRefreshSaleText = true;
                    }

                    // Both store windows are notified for a change in either deal.
                    if(needToRefreshSaleText){
                        windowsManager.getStoreDealWindow().onBundleSaleChange();
                        windowsManager.getStoreWindow().onBundleSaleChange();
                    }

                    // Check for welcome gift
                    checkForWelcomeGift();

                    // Reset to a full second rather than adding to it, so leftover time from a
                    // long frame is dropped.
                    timer1Second = TIMER_RESET_1_SECOND;
                }

                // Colors
                if (colorTheme != null)
                    colorTheme.update(Gdx.graphics.getDeltaTime());

                if (musicSoundManager != null)
                    musicSoundManager.update(Gdx.graphics.getDeltaTime());

                // Notification Services
                if((notifyTimerCurrentMillis += Gdx.graphics.getDeltaTime()) > NOTIFY_AFTER_SECONDS - 180){
                    // The threshold is 1800 - 180 = 1620 seconds, so while the game runs the
                    // 30-minute reminder is rescheduled about every 27 minutes, before the
                    // previous schedule time is reached.
                    notifyTimerCurrentMillis = 0;
                    tryToSchedule30MinuteNotification();
                }
            }

            // Update the ad timer.
            if(adTimer != null)
                adTimer.updateTimer(Gdx.graphics.getDeltaTime());

            // Update the play time counter.
            if((playTimeCounter -= Gdx.graphics.getDeltaTime()) <= 0f){
                // Also runs during main asset loading, since preferences exist from create().
                preferences.setPlayTime(preferences.getPlayTime() + PLAY_TIME_RESET);
                playTimeCounter = PLAY_TIME_RESET;

                Gdx.app.log(TAG, "Current playtime is: " + preferences.getPlayTime());
            }

            // Update game save cloud timer.
            preferences.updateCloudSaveTimer(Gdx.graphics.getDeltaTime());
        }

        // Game loop callback
        if((gameLoopCallback -= Gdx.graphics.getDeltaTime()) <= 0f){
            // Runs even while paused, so the platform keeps getting its callback.
            gameLoopCallback = GAME_LOOP_CALLBACK_RESET_VALUE;

            platformServices.gameLoopCallback();
        }
    }

    @Override
    public void resize(int width, int height) {
        // Only logs; the resize still goes ahead.
        if(renderingOnGoing) Gdx.app.log(TAG, "RESIZE OCCURRED DURING RENDER, THIS IS DANGEROUS SINCE IT CAN CAUSE CONCURRENCY ISSUES.");
        Gdx.app.log(TAG, "RESIZE " + width + ", " + height + " Density: " + Gdx.graphics.getDensity());
        Gdx.app.log(TAG, "SAFE AREA: " + applicationServices.getSafeInsetLeftScaled() + ", " + applicationServices.getSafeInsetRightScaled() + ", " + applicationServices.getSafeInsetTopScaled() + ", " + applicationServices.getSafeInsetBottomScaled());

        // Passing true centers the camera on the world; apply(true) sets the GL viewport and
        // camera right away.
        viewportUi.update(width, height, true);
        viewportUi.apply(true);

        // Game.resize forwards the new size to the current screen after the UI viewport is
        // updated.
        super.resize(width, height);

        // Keep windows from breaking.
        if (windowsManager != null)
            windowsManager.refreshLayout();
    }

    private void createBannerAdListener(){
        // A banner change alters the usable space, so both screens are resized with the current
        // window size even when not shown, and open windows are laid out again.
        BannerAdEventListener bannerAdEventListener = new BannerAdEventListener() {
            @Override
            public void onLayoutChange() {
                Gdx.app.log(TAG, "On banner ad change, refreshing layout. " + googleAdsServices.getBannerAdsHeight());
                // Pass the new values to the screens.

                // Game screen resize.
                if(gameScreen != null)  //will be null on app start up, adjust resize call for when game screen is created.
                    gameScreen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

                // Animated splash screen resize.
                if(animatedSplashScreen != null) //will be null on app start up, adjust resize call for when animated splash screen is created.
                    animatedSplashScreen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

                // Windows manager.
                if (windowsManager != null) // will be null during loading screen on app start up
                    windowsManager.refreshLayout();
            }
        };

        googleAdsServices.setBannerAdEventListener(bannerAdEventListener);
    }

    /**
     * Builds one map of achievement steps and sends it in a single call: each normal pack with an
     * achievement name gets its completed level count, and the gallery count is sent to all three
     * art achievements.
     */
    public void updateAllAchievements(){
        // Update level pack and gallery achievements.
        ArrayMap<PlatformServices.AchievementName, Integer> achievementStepsMap = new ArrayMap<>();
        for(PackInfo packInfo : GlobalConstants.getInstance().getNormalPacksInfo()){
            int levelPackCompleteCount = AppSpecificUtils.getPackLevelCompleteCount(packInfo, preferences.getPlayerLevelStatesMap());
            if(packInfo.getAchievementName() != null)
                achievementStepsMap.put(packInfo.getAchievementName(), levelPackCompleteCount);
        }

        int galleryAchievementStep = AppSpecificUtils.getPackLevelCompleteCount(GlobalConstants.getInstance().galleryPackInfo, preferences.getPlayerLevelStatesMap());
        achievementStepsMap.put(PlatformServices.AchievementName.COMPLETE_3_ART_LEVEL, galleryAchievementStep);
        achievementStepsMap.put(PlatformServices.AchievementName.COMPLETE_10_ART_LEVEL, galleryAchievementStep);
        achievementStepsMap.put(PlatformServices.AchievementName.COMPLETE_20_ART_LEVEL, galleryAchievementStep);

        platformServices.setStepsAchievements(achievementStepsMap);

        didCheckAchievementDuringSession = true;
    }

    /**
     * Does nothing for null. The gallery pack is matched by id and updates its three achievements;
     * any other pack updates only its own named achievement, if it has one.
     */
    public void updateAchievement(PackInfo packInfo){
        if(packInfo == null) return;

        if(packInfo.getId().equals(GlobalConstants.getInstance().galleryPackInfo.getId())){
            int levelPackCompleteCount = AppSpecificUtils.getPackLevelCompleteCount(GlobalConstants.getInstance().galleryPackInfo, preferences.getPlayerLevelStatesMap());
            platformServices.setStepsAchievement(PlatformServices.AchievementName.COMPLETE_3_ART_LEVEL, levelPackCompleteCount);
            platformServices.setStepsAchievement(PlatformServices.AchievementName.COMPLETE_10_ART_LEVEL, levelPackCompleteCount);
            platformServices.setStepsAchievement(PlatformServices.AchievementName.COMPLETE_20_ART_LEVEL, levelPackCompleteCount);
        } else {
            int levelPackCompleteCount = AppSpecificUtils.getPackLevelCompleteCount(packInfo, preferences.getPlayerLevelStatesMap());
            if(packInfo.getAchievementName() != null)
                platformServices.setStepsAchievement(packInfo.getAchievementName(), levelPackCompleteCount);
        }
    }

    /**
     * Sends the notification and sign-out flags as "true"/"false" strings and the stored language
     * unchanged.
     */
    public void updateUserProperties(){
        firebaseServices.setProperty(FirebaseServices.AnalyticsProperties.NOTIFICATION_SETTING_PREFERENCE.value,
                String.valueOf(preferences.isUserSettingNotificationEnabled()));
        firebaseServices.setProperty(FirebaseServices.AnalyticsProperties.EXPLICIT_SIGN_OUT_PREFERENCE.value,
                String.valueOf(preferences.isUserSignedOutExplicitly()));
        firebaseServices.setProperty(FirebaseServices.AnalyticsProperties.LANGUAGE_SETTING_PREFERENCE.value,
                preferences.getLanguage());
    }

    /**
     * Only Android reports purchase revoke support.
     */
    public boolean isIAPRevokeEnabled(){
        switch (Gdx.app.getType()){
            case Android: return true;
        }

        return false;
    }

    public void updateRevoke(){ // Restore purchases on Android.
        // Restoring purchases is done only on Android, matching isIAPRevokeEnabled.
        if(Gdx.app.getType().equals(Application.ApplicationType.Android))
            iapManager.purchaseRestore();
    }

    /**
     * Needs the dialog enabled, no stored answer yet and no ads purchase; because
     * isGDPRDialogEnabled returns false, this returns false as well.
     */
    public boolean isMyGdprConsentRequired(){
        return isGDPRDialogEnabled()
                && preferences.getGdprConsentStatus().equals(GDPRStatus.UNKNOWN.value)
                && !preferences.isNoAdsActivated();
    }

    public boolean isPlatformConsentRequired(){
        if(googleAdsServices.isConsentAnswerRequiredOnPlatformLevel()) return true;

        return false;
    }

    public boolean isGoogleUmpConsentRequired(){
        if(googleAdsServices.isConsentAnswerRequiredOnGoogleUMPLevel()) return true;

        return false;
    }

    /**
     * True while any of the three consent layers still waits for an answer; the ad load methods
     * use it to hold off loading.
     */
    public boolean isConsentAnswerRequired(){
        return isGoogleUmpConsentRequired() || isMyGdprConsentRequired() || isPlatformConsentRequired();
    }

    /**
     * Static so it can be checked without an instance; platform types other than Android, iOS and
     * Desktop get false.
     */
    public static boolean isCloudSavingEnabled(){
        switch (Gdx.app.getType()){
            case Android:
            case iOS:
            case Desktop:
                return true;
        }

        return false;
    }

    public boolean isGDPRDialogEnabled(){
        return false;
    }

    /**
     * Android falls into the iOS case unless it is an instant app whose config disallows
     * interstitials; every other platform gets false.
     */
    public boolean isNormalInterstitialEnabled(){
        switch (Gdx.app.getType()){
            case Android:
                if(platformServices.isInstant() && !GlobalConstants.getInstance().interstitialAdConfig.isInstantAppEnabled())
                    return false;
                // Falls through to iOS.
            case iOS:
                return true;

        }

        return false;
    }

    /**
     * Android reads separate remote flags for instant and installed apps, iOS reads its own flag,
     * and any other platform has banners off.
     */
    public boolean isBannerAdsEnabled(){
        switch (Gdx.app.getType()){
            case Android:
                if(platformServices.isInstant())
                    return GlobalConstants.getInstance().bannerAdConfig.isEnabledAndroidInstant();
                else
                    return GlobalConstants.getInstance().bannerAdConfig.isEnabledAndroidInstalled();
            case iOS:
                return GlobalConstants.getInstance().bannerAdConfig.isEnablediOS();

        }

        return false;
    }

    /**
     * Empty varargs mean all three reward types. For example, tryToLoadRewardedAds(HINT) skips the
     * level-pack and experience branches and loads a hint video only when unlimited hints are not
     * owned and no consent is pending.
     */
    public void tryToLoadRewardedAds(GoogleAdsServices.RewardType ... rewardType){
        // Scans the pack states for one that still needs ads; a level-pack video is loaded only
        // when such a pack exists.
        boolean noLevelPackAdsNeeded = true;
        for(int i = 0; i < preferences.getLevelPacksStateMap().size; i++){
            PackState packState = preferences.getLevelPacksStateMap().getValueAt(i);
            if(packState.getState() == PackState.State.NEED_MORE_ADS) {
                noLevelPackAdsNeeded = false;
                break;
            }
        }

        if((rewardType.length == 0 || Arrays.asList(rewardType).contains(GoogleAdsServices.RewardType.LEVEL_PACK))
                && !(preferences.isAllSquareLevelPacksUnlockedActivated() && preferences.isAllHexLevelPacksUnlockedActivated()) // Do not load unless at least one level pack is not unlocked and at least one level pack needs to be unlocked with ads.
                && !noLevelPackAdsNeeded
                && !isConsentAnswerRequired())
            googleAdsServices.loadRewardedVideoAd(GoogleAdsServices.RewardType.LEVEL_PACK);

        if((rewardType.length == 0 || Arrays.asList(rewardType).contains(GoogleAdsServices.RewardType.HINT))
                && !preferences.isUnlimitedHintsActivated()
                && !isConsentAnswerRequired())
            googleAdsServices.loadRewardedVideoAd(GoogleAdsServices.RewardType.HINT);

        if((rewardType.length == 0 || Arrays.asList(rewardType).contains(GoogleAdsServices.RewardType.EXPERIENCE))
                && !isConsentAnswerRequired())
            googleAdsServices.loadRewardedVideoAd(GoogleAdsServices.RewardType.EXPERIENCE);
    }

    /**
     * Empty varargs mean both interstitial kinds. The normal one also needs the platform check and
     * no ads purchase, the hint one only needs unlimited hints not to be owned, and both wait for
     * consent.
     */
    public void tryToLoadInterstitialAds(GoogleAdsServices.InterstitialType ...  interstitialType){
        if((interstitialType.length == 0 || Arrays.asList(interstitialType).contains(GoogleAdsServices.InterstitialType.NORMAL))
                && isNormalInterstitialEnabled()
                && !preferences.isNoAdsActivated()
                && !isConsentAnswerRequired())
            googleAdsServices.loadInterstitialAd(GoogleAdsServices.InterstitialType.NORMAL, GlobalConstants.getInstance().interstitialAdConfig.isTwoInterstitialInARow());

        if((interstitialType.length == 0 || Arrays.asList(interstitialType).contains(GoogleAdsServices.InterstitialType.HINT))
                && !preferences.isUnlimitedHintsActivated()
                && !isConsentAnswerRequired())
            googleAdsServices.loadInterstitialAd(GoogleAdsServices.InterstitialType.HINT, GlobalConstants.getInstance().interstitialAdConfig.isTwoInterstitialInARow());
    }

    public void tryToLoadBannerAds(){
        if(isBannerAdsEnabled()
                && !preferences.isNoAdsActivated()
                && !isConsentAnswerRequired())
            googleAdsServices.loadBannerAds();
    }

    /**
     * Casts the current screen to BaseScreen, so every screen set through setScreen must extend
     * it; the ad timer is created here on first use.
     */
    public void tryToShowBannerAds(boolean animateOnScreen){
        if(isBannerAdsEnabled() && getScreen() != null
                && ((BaseScreen) getScreen()).isScreenAllowsBannerAds()
                && !preferences.isNoAdsActivated()
                && getAdTimer().canShowBannerAds())
            googleAdsServices.showBannerAds(animateOnScreen);
    }

    /**
     * Hiding checks only the platform flag, not purchases or consent.
     */
    public void tryToHideBannerAds(boolean animateOnScreen){
        if(isBannerAdsEnabled())
            googleAdsServices.hideBannerAds(animateOnScreen);
    }

    // Function to remove banner ads.
    public void tryToRemoveBannerAds(){
        if(isBannerAdsEnabled())
            googleAdsServices.removeBannerAds();
    }

    /**
     * Because of this lazy creation, render() updates the timer only after something has first
     * asked for it.
     */
    public AdTimer getAdTimer(){
        if(adTimer == null)
            adTimer = new AdTimer(this);

        return adTimer;
    }

    /**
     * Game.dispose hides the current screen first; each resource is null-checked because dispose
     * may run before main loading finishes.
     */
    @Override
    public void dispose() {
        super.dispose();

        if(iapManager != null)          iapManager.dispose();
        if(spriteBatchMainStage != null)     spriteBatchMainStage.dispose();
        if(spriteBatchPauseStage != null)    spriteBatchPauseStage.dispose();
        if(localizationManager != null) localizationManager.disposeAllFonts();
        if(assets != null)              assets.dispose();
        if(platformServices != null)    platformServices.dispose();
        if(background != null)          background.dispose();
        if(ditherShader != null)        ditherShader.dispose();
        if(screenRenderer != null)      screenRenderer.dispose();
        if(loadingScreen != null)       loadingScreen.dispose();
        if(animatedSplashScreen != null)animatedSplashScreen.dispose();
        if(gameScreen != null)          gameScreen.dispose();
        if(moreGames != null)           moreGames.dispose();
    }

    @Override
    public void onDataLoaded(byte[] data) {
        Gdx.app.log(TAG, "Cloud saving is found and loaded.");

        if(isCloudSavingEnabled() && !preferences.isUserSignedOutExplicitly()){
            // Loads from cloud save if it is available.
            preferences.loadPreferencesFromBytes(platformServices.getLoadedData());

            // Update revoke
            updateRevoke();

            // Updates play button if user is on animated splash screen menu.
            if(    animatedSplashScreen == null
                    || getScreen() instanceof LoadingScreen
                    || getScreen() instanceof AnimatedSplashScreen
                    && (!animatedSplashScreen.isExitSequenceStarted()
                            && animatedSplashScreen.getElapsedTime() < 3f)){
                // The enclosing condition groups as: no splash screen yet, or the loading screen
                // showing, or the splash screen showing with its exit not started and under 3
                // seconds elapsed, because && binds tighter than ||. Only in those cases are the
                // playlist, theme and play button refreshed from the loaded data.
                if(musicSoundManager != null && getScreen() instanceof AnimatedSplashScreen)
                    musicSoundManager.refreshPlayList(-1, false);

                if(colorTheme != null)
                    colorTheme.transitionThemeTo(preferences.isDarkMode() ? ColorTheme.DARK_COLOR_THEME : ColorTheme.LIGHT_COLOR_THEME, true); // Update color here.
                if(animatedSplashScreen != null)
                    animatedSplashScreen.refreshPlayButtonText();
            }

            if(!didCheckAchievementDuringSession)
                updateAllAchievements();
        } else {
            Gdx.app.log(TAG, "Cloud saving is disabled or user signed out explicitly.");
        }

        // Update this every time you load.
        updateGifts();
    }

    private void updateGifts(){
        // The gift check is armed only while the status is GIFT_PREPARATION.
        checkForWelcomeGift = preferences.getWelcomeGiftStatus() == WelcomeGiftWindow.Status.GIFT_PREPARATION;

        int currentExperienceBonus = preferences.getExperienceBalance();
        int experienceEquivalentToLevels = preferences.getArtGalleryUnlockedLevelCount();
        experienceEquivalentToLevels += preferences.isTrackUnlocked(1) ? 1 : 0;
        experienceEquivalentToLevels += preferences.isTrackUnlocked(2) ? 1 : 0;
        experienceEquivalentToLevels += preferences.isTrackUnlocked(3) ? 1 : 0;
        experienceEquivalentToLevels += preferences.isTrackUnlocked(4) ? 1 : 0;

        // Converts the current experience balance into a user level and subtracts one.
        int levelEquivalentToExperience = GlobalConstants.getInstance().experienceConfig.getUserLevel(currentExperienceBonus) - 1;

        // Example: 3 gallery levels plus tracks 1 and 2 unlocked give a tally of 5, so the balance
        // is raised to the experience sum for level 6 if it is lower; Math.max means the balance
        // is never lowered here.
        int newExperienceBonus = Math.max(currentExperienceBonus, GlobalConstants.getInstance().experienceConfig.getExperienceSumAtLevel(experienceEquivalentToLevels + 1));

        // The larger of the tally and the balance level decides how many songs and gallery levels
        // count as gifted.
        int maxLevelOrMilestone = Math.max(experienceEquivalentToLevels, levelEquivalentToExperience);

        int unlockedSongs = GlobalConstants.getInstance().experienceConfig.countMusicGiftAt(maxLevelOrMilestone);
        int unlockedGalleryLevels = GlobalConstants.getInstance().experienceConfig.countGalleryLevelGiftAt(maxLevelOrMilestone);

        preferences.setExperienceBalance(newExperienceBonus);

        // The gallery count is assigned directly from the config count.
        preferences.setArtGalleryUnlockedLevelsCount(unlockedGalleryLevels);

        // Tracks are numbered from 1, so the first unlockedSongs tracks are unlocked, and none
        // when the count is 0.
        for(int i=1; i<=unlockedSongs; i++){
            preferences.setTrackUnlocked(i, true);
        }
    }

    public void vibrate(Input.VibrationType vibrationType){
        // Any exception from vibration is printed to stderr and otherwise ignored, so it does not
        // propagate out of the caller.
        try {
            if (preferences.isHapticEnabled()) {
                Gdx.input.vibrate(vibrationType);
            }
        } catch (Exception e){
            System.err.print(e);
        }
    }

    /**
     * Passed in by the platform launchers. Its fields have defaults, and only the purchase manager
     * has a chained setter; MyGame reads platformLocale directly because private fields of a
     * nested class are visible to the outer class.
     */
    public static class GameSettings{
        private float worldWidth = 2000f;
        private float worldHeight = 3000f;
        private float musicVolume = 0.7f;
        private float soundVolume = 0.7f;
        private String platformLocale = null;
        private boolean isTrial = false;

        private PurchaseManager purchaseManager = null;

        public PurchaseManager getPurchaseManager() {
            return purchaseManager;
        }

        public GameSettings setPurchaseManager(PurchaseManager purchaseManager) {
            this.purchaseManager = purchaseManager;
            return this;
        }

        public float getWorldWidth() {
            return worldWidth;
        }

        public float getWorldHeight() {
            return worldHeight;
        }

        public float getMusicVolume() {
            return musicVolume;
        }

        public float getSoundVolume() {
            return soundVolume;
        }
    }

    @Override
    public void onFailedToLogIn(int statusCode, String description) {
        // Only status code 12501 on Android marks the user as explicitly signed out, which stops
        // silent sign-in on later launches; any failure refreshes the settings button.
        if(statusCode == 12501 && Gdx.app.getType().equals(Application.ApplicationType.Android))
            if(preferences != null)
                preferences.setIsUserSignedOutExplicitly(true, false);

        if(windowsManager != null)
            windowsManager.getSettingsWindow().refreshGooglePlayButton();
    }

    @Override
    public void onSucceededToLogIn() {
        // Clears the explicit sign-out flag, so silent sign-in runs again on the next launch.
        if(preferences != null)
            preferences.setIsUserSignedOutExplicitly(false, false);

        if(windowsManager != null)
            windowsManager.getSettingsWindow().refreshGooglePlayButton();
    }

    @Override
    public void onLoggedOut() {
        // Only refreshes the settings button and leaves the sign-out flag unchanged.
        if(windowsManager != null)
            windowsManager.getSettingsWindow().refreshGooglePlayButton();
    }
}
