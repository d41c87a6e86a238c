/*
 * Keeps the game's settings, purchases, stats and level progress in a libGDX Preferences store,
 * with typed getters and setters keyed by PreferenceEnum, and syncs the whole set with a cloud
 * save. Each setter writes one key and then calls flush, which can stamp TIMESTAMP and can arm a
 * short countdown; updateCloudSaveTimer runs that countdown and a longer periodic one, and when
 * either expires it sends toMap as JSON bytes to platformServices.save. Incoming cloud bytes go
 * through loadPreferencesFromBytes, which keeps local data, adopts the cloud data, or merges both
 * key by key with mergePreferenceMapsLoad; mergeBytes and mergePreferenceMapsOnSave do a similar
 * merge on two byte payloads. Level and pack progress are stored as JSON strings but edited
 * through two in-memory maps, which resyncArrayMapsCache rebuilds on construction, after a cloud
 * load and after a progress reset.
 */
package com.miriro.chroma.managers;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.components.PackInfo;
import com.miriro.chroma.components.PackState;
import com.miriro.chroma.components.PlayerLevelState;
import com.miriro.chroma.enums.GDPRStatus;
import com.miriro.chroma.enums.GenLevelSize;
import com.miriro.chroma.enums.LegacyRateMeStatus;
import com.miriro.chroma.enums.LevelType;
import com.miriro.chroma.library.RateMeFlowSimpleWindow;
import com.miriro.chroma.library.RateMeFlowWindow;
import com.miriro.chroma.library.WelcomeGiftWindow;
import com.miriro.chroma.managers.services.PlatformServices;
import com.miriro.chroma.utils.AppSpecificUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One instance owns the Preferences handle, both progress caches and both cloud countdowns. flush
 * arms the short countdown on this instance, and only updateCloudSaveTimer on the same instance
 * consumes it, so writes and the timer have to go through one shared object.
 */
public class GamePreferences
{
    /**
     * Static so the static merge methods can log with it as well.
     */
    private static final String TAG = GamePreferences.class.getSimpleName();

    /**
     * Used only to send the raw welcome gift status to the crash log in getWelcomeGiftStatus.
     */
    private MyGame myGame;

    /**
     * Backing store for every PreferenceEnum key plus the per-level progress keys; puts stay in
     * memory until preferences.flush() runs inside flush().
     */
    private Preferences preferences;

    /**
     * Receives the serialized preferences when a countdown expires in updateCloudSaveTimer; no
     * other method here calls it.
     */
    private PlatformServices platformServices;

    /**
     * Pack id to PackState, decoded from LEVEL_PACKS_STATE_PROGRESS. getLevelPacksStateMap hands
     * out this same object, and edits reach storage only through saveLevelPacksStatesMap.
     */
    private ArrayMap<String, PackState> levelPacksStateMapCache;

    /**
     * Level name to PlayerLevelState, decoded by AppSpecificUtils. It is shared with callers
     * through its getter and written back only by savePlayerLevelStateMap. resyncArrayMapsCache
     * replaces it with a new object, so a reference taken earlier stops seeing updates after a
     * cloud load or a reset.
     */
    private ObjectMap<String, PlayerLevelState> playerLevelStateArrayMapCache;

    // preferences file name used on desktop
    private static final String LOCALSAVE = "com.miriro.chromalocalSave";

    // 5 min auto timer to save values to cloud.
    private float autoSaveCountdown = 300.0F;

    // timer to save to cloud saves on user initiated changes.
    // delays making the calls so we are not calling over and over immediately.
    private float userInitiatedCloudSaveCountdown = 0.5F;
    /**
     * Set by flush when a change asks for a cloud save and kept true until updateCloudSaveTimer
     * uploads. While it is true, every flush, even one that did not ask, restarts the 0.5 second
     * countdown.
     */
    private boolean userInitiatedStartCountingDown = false;

    /**
     * Shared libGDX Json for pack-state encoding, cloud payload parsing and preferencesToBytes.
     * The constructor creates it before resyncArrayMapsCache needs it.
     */
    private Json json;

    /**
     * Each constant's value string is both the storage key in preferences and the key inside the
     * cloud JSON. The merges match keys by these same strings, so renaming a value strands the
     * data saved under the old string on both sides.
     */
    public enum PreferenceEnum
    {
        TIMESTAMP("timestamp"), VERSION("version"),
        MUSIC_VOLUME("musicVolume"),
        SOUND_VOLUME("soundVolume"),
        MUSIC_ENABLED("musicEnabled"),
        SOUND_ENABLED("soundEnabled"),
        MUSIC_TRACK_1_ACTIVE("musicTrack1Active"),
        MUSIC_TRACK_2_ACTIVE("musicTrack2Active"),
        MUSIC_TRACK_3_ACTIVE("musicTrack3Active"),
        MUSIC_TRACK_4_ACTIVE("musicTrack4Active"),
        MUSIC_TRACK_5_ACTIVE("musicTrack5Active"),
        LANGUAGE("language"),
        DARK_MODE("darkMode"),
        INVENTORY_BOTTOM_MODE("inventoryBottomMode"),
        NUMBER_OF_HINTS("numberOfHints"),
        CURRENCY_BALANCE("currencyBalance"),
        EXPERIENCE_BALANCE("experienceBalance"),
        LAST_RESET_PROGRESS_TIME("lastResetProgressTime"),
        GAMESCREEN_BOTTOM_MENU_SHOWN("gameScreenBottomMenuShown"),
        /**
         * getLevelProgressJson and setLevelProgressJson append the level name straight after this
         * prefix. toMap does not collect any of these keys, so per-level progress stays on this
         * device only.
         */
        LEVEL_PROGRESS_FOR_SPECIFIC_LEVEL("levelProgress"),                 // prefix, followed by the level name

        // stats
        STATS_LEVEL_RESTART_COUNT("statsLevelRestartCount"),
        STATS_HINTS_USED_COUNT("statsHintsUsedCount"),
        STATS_PLAY_TIME_COUNT("playTime"),
        STATS_COLOR_TILES_PLACED_INVENTORY_COUNT("statsColorTimesPlacedInventoryCount"),
        STATS_COLOR_TILES_PLACED_PLAYAREA_COUNT("statsColorTimesPlacedPlayAreaCount"),

        // haptic
        HAPTIC_ENABLED("hapticEnabled"),

        // USER SETTINGS
        USER_SETTING_NOTIFICATIONS_ENABLED("notificationsEnabled"),

        // daily stardust
        LAST_DAILY_CURRENCY_REWARD_TIMESTAMP("dailyCurrencyRewardTimestamp"),

        /**
         * Written by AppSpecificUtils.playerLevelStatesToString and read back with
         * playerLevelStatesFromString. On merge the two sides are combined per level by
         * AppSpecificUtils.mergePlayerLevelStates, unless a newer local reset wins.
         */
        PLAYER_LEVEL_STATES("playerLevelStates"),       // stringified version of ObjectMap (all levels progress)

        // generated levels completed per level type and size
        GENERATED_SQUARE_SMALL_COMPLETED("generatedSquareSmallCompleted"),
        GENERATED_SQUARE_MEDIUM_COMPLETED("generatedSquareMediumCompleted"),
        GENERATED_SQUARE_LARGE_COMPLETED("generatedSquareLargeCompleted"),
        GENERATED_HEX_SMALL_COMPLETED("generatedHexSmallCompleted"),
        GENERATED_HEX_MEDIUM_COMPLETED("generatedHexMediumCompleted"),
        GENERATED_HEX_LARGE_COMPLETED("generatedHexLargeCompleted"),

        // JSON string version of an ArrayMap, tracks the unlock status of each level pack in the game.
        LEVEL_PACKS_STATE_PROGRESS("levelPacksStateProgress"),

        IS_GAME_COMPLETE_MESSAGE_SHOWN("gameCompleteMessageShown"),

        LAST_PLAYED_LEVEL("lastPlayedLevel"),       // Track last played level.

        IS_FIRST_TIME_OPEN_APP("isFirstTimeOpenApp"),

        // if user signed out explicitly.
        USER_SIGNED_OUT_EXPLICITLY("userSignedOutExplicitly"),

        // social follow reward
        USER_HAS_BEEN_REWARDED_SOCIAL_FOLLOW("userHasBeenRewardedSocialFollow"),

        // onboarding windows
        USER_HAS_SEEN_HINT_INSTRUCTION_WINDOW("userHasSeenHintWindowInstructions"),
        USER_HAS_SEEN_COLOR_SWITCH_WINDOW("userHasSeenColorSwitchWindow"),
        USER_HAS_SEEN_CHALLENGE_UNLOCK_WINDOW("userHasSeenChallengeUnlockWindow"),
        USER_HAS_SEEN_CHALLENGE_SKULL_WINDOW("userHasSeenChallengeSkullWindow"),
        USER_HAS_SEEN_DAILY_PUZZLES_UNLOCK_WINDOW("userHasSeenDailyPuzzlesUnlockWindow"),
        USER_HAS_SEEN_INFINITE_PUZZLES_UNLOCK_WINDOW("userHasSeenInfinitePuzzlesUnlockWindow"),

        // various pop ups
        WELCOME_GIFT_STATUS("welcomeGiftStatus"),
        WELCOME_GIFT_READY_TIME("welcomeGiftReadyTime"),

        STORE_BUNDLE_DEAL_EXPIRATION_TIME("welcomeStoreDealExpirationDate"),
        STORE_BUNDLE_DEAL_WAS_SHOWN("welcomeStoreDealWasShown"),
        STORE_BUNDLE_DEAL_ENDING_SOON_WAS_SHOWN("welcomeStoreDealEndingSoonWasShown"),
        STORE_BUNDLE_DEAL_LAST_TIME_SHOWN("lastTimeStoreDealShown"),

        HEX_INTRODUCTION_WINDOW_SHOWN("hexIntroductionWindowShown"),
        HEX_INTRODUCTION_WINDOW_SHOWN_TIME("hexIntroductionWindowShownTime"),

        HEX_DEAL_EXPIRATION_TIME("hexDealExpirationTime"),
        HEX_DEAL_WAS_SHOWN("hexDealWasShown"),
        HEX_DEAL_LAST_TIME_SHOWN("hexDealLastTimeShown"),

        // user consent status, string value of GDPRStatus
        GDPR_CONSENT_STATUS("gpdrConsentStatus"),

        //	rate me status enum value
        LEGACY_RATE_ME_STATUS("legacyRateMeStatus"),
        RATE_ME_FLOW_STATUS("rateMeFlowStatus"),
        RATE_ME_FLOW_SIMPLE_STATUS("rateMeFlowSimpleStatus"),

        //	Rate me window displayed count
        RATE_ME_WINDOW_DISPLAYED_COUNT("rateMeWindowDisplayedCount"),

        //  remove ads pop up is shown only once
        REMOVE_ADS_POP_UP_SHOWN_ONCE("removeAdsPopUpShownOnce"),

        // variables to control when to show ad
        TIME_BEFORE_SHOWING_AD("timeBeforeShowingAd"),
        LEVELS_COUNT_BEFORE_SHOWING_AD("levelCompleteBeforeShowingAd"),

        // in app purchases boolean values
        UNLIMITED_CURRENCY("unlimitedCurrency"),
        UNLIMITED_HINTS("unlimitedHints"),
        NO_ADS_ACTIVATED("noAdsActivated"),
        ALL_SQUARE_LEVEL_PACKS_UNLOCKED_ACTIVATED("allLevelPacksUnlockedActivated"),
        ALL_HEX_LEVEL_PACKS_UNLOCKED_ACTIVATED("allHexLevelPacksUnlockedActivated"),
        PERMANENT_XP_MULTIPLIER_ACTIVATED("permanentXPMultiplierActivated"),

        // music tracks states owned by user
        MUSIC_TRACK_1_UNLOCKED("musicTrack1Unlocked"),
        MUSIC_TRACK_2_UNLOCKED("musicTrack2Unlocked"),
        MUSIC_TRACK_3_UNLOCKED("musicTrack3Unlocked"),
        MUSIC_TRACK_4_UNLOCKED("musicTrack4Unlocked"),
        MUSIC_TRACK_5_UNLOCKED("musicTrack5Unlocked"),

        // count of art gallery levels currently unlocked
        ART_GALLERY_UNLOCKED_LEVELS_COUNT("artGalleryLevelsCountUnlocked");


        /**
         * The key string itself, which callers read directly; PreferenceEnum.TIMESTAMP.value is
         * "timestamp".
         */
        public String value;

        PreferenceEnum(String value)
        {
            this.value = value;
        }
    }

    /**
     * Picks the store, creates json, and then runs resyncArrayMapsCache. That step parses both
     * progress maps with json, adds defaults for any level or pack that has no entry, and applies
     * refreshConfig, so json has to exist before it runs.
     */
    public GamePreferences(MyGame myGame, PlatformServices platformServices)
    {
        this.myGame = myGame;
        this.platformServices = platformServices;

        // Desktop and all other platforms open differently named preference files, so data saved
        // under one name is not read under the other.
        if(Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            preferences = Gdx.app.getPreferences(LOCALSAVE);
        } else
        {
            preferences = Gdx.app.getPreferences("localSave");
        }

        // resyncArrayMapsCache, called right after this, parses stored pack states with this
        // instance and may save them back through saveLevelPacksStatesMap, which also uses it.
        json = new Json();

        // resyncs up maps with preferences data.
        resyncArrayMapsCache();
    }

    public long getTimestamp()
    {
        // An absent TIMESTAMP also marks a side as having no valid data: toMap drops the key, and
        // loadPreferencesFromBytes and mergeBytes then treat that side as missing.
        return preferences.getLong(PreferenceEnum.TIMESTAMP.value, 0);      // 0 default to always have less time than others.
    }

    public float getMusicVolume()
    {
        return preferences.getFloat(PreferenceEnum.MUSIC_VOLUME.value, 1f);
    }

    public float getSoundVolume()
    {
        return preferences.getFloat(PreferenceEnum.SOUND_VOLUME.value, 1f);
    }

    public boolean isMusicEnabled()
    {
        return preferences.getBoolean(PreferenceEnum.MUSIC_ENABLED.value, true);
    }

    public boolean isSoundEnabled()
    {
        return preferences.getBoolean(PreferenceEnum.SOUND_ENABLED.value, true);
    }

    public boolean isGameScreenBottomMenuShown()
    {
        return preferences.getBoolean(PreferenceEnum.GAMESCREEN_BOTTOM_MENU_SHOWN.value, false);
    }

    public String getLanguage()
    {
        // null means no language was ever chosen; toMap drops the entry unless the key is actually
        // stored.
        return preferences.getString(PreferenceEnum.LANGUAGE.value, null);
    }

    public boolean isDarkMode()
    {
        return preferences.getBoolean(PreferenceEnum.DARK_MODE.value, true);
    }

    public boolean isInventoryBottomMode()
    {
        return preferences.getBoolean(PreferenceEnum.INVENTORY_BOTTOM_MODE.value, false);
    }

    public int getNumberOfHints()
    {
        // Falls back to the configured default when unset, and Math.max raises a stored negative
        // to 0, so a stored -2 reads as 0. setNumberOfHints compares against this clamped value.
        return Math.max(0, preferences.getInteger(PreferenceEnum.NUMBER_OF_HINTS.value, GlobalConstants.getInstance().playerConfig.getNumberOfHintsDefault()));
    }

    public long getLastResetProgressTime()
    {
        // When stored, the merges compare this value with the cloud TIMESTAMP to decide whether a
        // local reset wins. When never stored, toMap drops it and no reset override can happen.
        return preferences.getLong(PreferenceEnum.LAST_RESET_PROGRESS_TIME.value, 0);      // 0 default to always have less time than others.
    }

    // currency
    public int getCurrencyBalance()
    {
        // Unset balances read as the configured starting amount; on a cloud load the larger
        // balance of the two sides is kept.
        return preferences.getInteger(PreferenceEnum.CURRENCY_BALANCE.value, GlobalConstants.getInstance().playerConfig.getCurrencyBalanceDefault());
    }

    // experience
    public int getExperienceBalance()
    {
        return preferences.getInteger(PreferenceEnum.EXPERIENCE_BALANCE.value, 0);
    }

    // daily stardust
    public long getLastDailyStardustRewardTimestamp()
    {
        // 0 when unset, which is earlier than any real reward time.
        return preferences.getLong(PreferenceEnum.LAST_DAILY_CURRENCY_REWARD_TIMESTAMP.value, 0);
    }

    // user settings
    public boolean isUserSettingNotificationEnabled()
    {
        return preferences.getBoolean(PreferenceEnum.USER_SETTING_NOTIFICATIONS_ENABLED.value, true);
    }

    public boolean isHapticEnabled()
    {
        return preferences.getBoolean(PreferenceEnum.HAPTIC_ENABLED.value, true);
    }

    // Get specific level progress
    public String getLevelProgressJson(String levelName)
    {
        // For a level named L the key is "levelProgress" followed directly by L, with no
        // separator.
        return preferences.getString(PreferenceEnum.LEVEL_PROGRESS_FOR_SPECIFIC_LEVEL.value + levelName, "");       // default to empty string for empty or non existing levels.
    }

    private String getPlayerLevelStates()
    {
        return preferences.getString(PreferenceEnum.PLAYER_LEVEL_STATES.value, "");             // an empty string allows us to determine when we need to create progress map.
    }

    private String getLevelPacksStateProgress()
    {
        return preferences.getString(PreferenceEnum.LEVEL_PACKS_STATE_PROGRESS.value, "");
    }

    /**
     * Returns the live cache, not a copy, so it includes edits that are not yet saved.
     */
    public ObjectMap<String, PlayerLevelState> getPlayerLevelStatesMap()
    {
        return playerLevelStateArrayMapCache;
    }

    /**
     * Also the live map, which refreshConfig and resyncArrayMapsCache modify in place.
     */
    public ArrayMap<String, PackState> getLevelPacksStateMap()
    {
        return levelPacksStateMapCache;
    }

    /**
     * Rebuilds the stored name from clamped pack and level numbers so it points at a level that
     * exists. The corrected name is returned but not written back, and toMap sends this corrected
     * form to the cloud.
     */
    public String getLastPlayedLevel()
    {
        String lastPlayedLevel = preferences.getString(PreferenceEnum.LAST_PLAYED_LEVEL.value, "");

        // validate the stored level name, null or empty values are returned as they are.
        if(lastPlayedLevel != null && !lastPlayedLevel.isEmpty())
        {
            LevelType levelType = AppSpecificUtils.getLevelTypeFromFilename(lastPlayedLevel);

            // DO FOR NORMAL
            if(levelType == LevelType.NORMAL)
            {
                int levelNumber = AppSpecificUtils.getLevelFromLevelFileName(lastPlayedLevel);
                // parseInt throws NumberFormatException when the pack part of a NORMAL name is not
                // an integer; nothing here catches it.
                int packNumber = Integer.parseInt(AppSpecificUtils.getPackFromLevelFileName(lastPlayedLevel));

                // Looked up before the range checks; both out-of-range branches below replace it
                // with the info of the pack they switch to.
                PackInfo packInfo = GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename(String.valueOf(packNumber));

                // pack beyond the existing ones, use the last level of the last pack.
                if(packNumber > GlobalConstants.getInstance().NORMAL_PACK_COUNT)
                {
                    // Example: with NORMAL_PACK_COUNT 10, a stored pack 12 becomes pack 10 at that
                    // pack's level count, which is its last level.
                    packNumber = GlobalConstants.getInstance().NORMAL_PACK_COUNT;
                    packInfo = GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename(String.valueOf(packNumber));

                    levelNumber = packInfo.getLevelCount();
                }
                // if pack is invalid or negative, reset the last played level to first level of first pack.
                else if(packNumber <= 0)
                {
                    packNumber = 1;
                    levelNumber = 1;
                    packInfo = GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename(String.valueOf(packNumber));
                }

                // clamp just in case of tampering with prefs, we don't want to have impossible conditions
                levelNumber = MathUtils.clamp(levelNumber, 1, packInfo.getLevelCount());
                // After the branches the pack is already in range. The level clamp above handles
                // an in-range pack with a bad level: level 0 becomes 1, and level 45 in a 30-level
                // pack becomes 30.
                packNumber = MathUtils.clamp(packNumber, 1, GlobalConstants.getInstance().NORMAL_PACK_COUNT);
                // The returned name is built from the clamped numbers, not from the stored text.
                lastPlayedLevel = AppSpecificUtils.getLevelFilename(String.valueOf(packNumber), String.valueOf(levelNumber));
            }
            // DO FOR HEX
            else if(levelType == LevelType.HEX)
            {
                int levelNumber = AppSpecificUtils.getLevelFromLevelFileName(lastPlayedLevel);
                // If the text after the first character of the pack part is not an integer,
                // parseInt throws.
                int packNumber = Integer.parseInt(AppSpecificUtils.getPackFromLevelFileName(lastPlayedLevel).substring(1));                      // gets h3 -> 3 for hx pack name prefix

                // Hex pack infos are looked up by "h" plus the number, and the range handling
                // matches NORMAL but uses HEX_PACK_COUNT.
                PackInfo packInfo = GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename("h" + packNumber);

                // pack beyond the existing ones, use the last level of the last pack.
                if(packNumber > GlobalConstants.getInstance().HEX_PACK_COUNT)
                {
                    packNumber = GlobalConstants.getInstance().HEX_PACK_COUNT;
                    packInfo = GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename("h" + packNumber);

                    levelNumber = packInfo.getLevelCount();
                }
                // if pack is invalid or negative, reset the last played level to first level of first pack.
                else if(packNumber <= 0)
                {
                    packNumber = 1;
                    levelNumber = 1;
                    packInfo = GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename("h" + packNumber);
                }

                // clamp just in case of tampering with prefs, we don't want to have impossible conditions
                levelNumber = MathUtils.clamp(levelNumber, 1, packInfo.getLevelCount());
                packNumber = MathUtils.clamp(packNumber, 1, GlobalConstants.getInstance().HEX_PACK_COUNT);
                lastPlayedLevel = AppSpecificUtils.getLevelFilename("h" + packNumber, String.valueOf(levelNumber));
            } else if(levelType == LevelType.GALLERY)
            {
                // we want to clamp artPuzzle level number within what exists.
                int levelNumber = AppSpecificUtils.getLevelFromLevelFileName(lastPlayedLevel);

                // Only the level is clamped for gallery names, to 1..GALLERY_LEVEL_COUNT, so a
                // stored level 0 becomes 1.
                levelNumber = MathUtils.clamp(levelNumber, 1, GlobalConstants.GALLERY_LEVEL_COUNT);

                // Gallery names are rebuilt with "0" as the pack part.
                lastPlayedLevel = AppSpecificUtils.getLevelFilename("0", String.valueOf(levelNumber));
            } else if(levelType == LevelType.DAILY)
            {
                // A stored daily level is not returned as it is; the first daily level is returned
                // instead.
                lastPlayedLevel = AppSpecificUtils.getFirstLevel(LevelType.DAILY);
            } else
            {
                // Any other type, generated ones included, falls back to the first NORMAL level.
                lastPlayedLevel = AppSpecificUtils.getFirstLevel(LevelType.NORMAL);
            }
        }

        // An empty or null value skips all of the above and comes back unchanged.
        return lastPlayedLevel;
    }

    public boolean isUserSignedOutExplicitly()
    {
        return preferences.getBoolean(PreferenceEnum.USER_SIGNED_OUT_EXPLICITLY.value, false);
    }

    // user follow reward
    public boolean hasUserBeenRewardedSocialFollow()
    {
        return preferences.getBoolean(PreferenceEnum.USER_HAS_BEEN_REWARDED_SOCIAL_FOLLOW.value, false);
    }

    // user onboarding windows.
    public boolean isFirstTimeOpenApp()
    {
        // Defaults to true until setIsFirstTimeOpenApp writes false.
        return preferences.getBoolean(PreferenceEnum.IS_FIRST_TIME_OPEN_APP.value, true);
    }

    public boolean isUserHasSeenHintWindowInstructions()
    {
        return preferences.getBoolean(PreferenceEnum.USER_HAS_SEEN_HINT_INSTRUCTION_WINDOW.value, false);
    }

    public boolean isUserHasSeenColorSwitchWindow()
    {
        return preferences.getBoolean(PreferenceEnum.USER_HAS_SEEN_COLOR_SWITCH_WINDOW.value, false);
    }

    public boolean isUserHasSeenChallengeUnlockWindow()
    {
        return preferences.getBoolean(PreferenceEnum.USER_HAS_SEEN_CHALLENGE_UNLOCK_WINDOW.value, false);
    }

    public boolean isUserHasSeenChallengeSkullWindow()
    {
        return preferences.getBoolean(PreferenceEnum.USER_HAS_SEEN_CHALLENGE_SKULL_WINDOW.value, false);
    }

    public boolean isUserHasSeenDailyPuzzlesUnlockWindow()
    {
        return preferences.getBoolean(PreferenceEnum.USER_HAS_SEEN_DAILY_PUZZLES_UNLOCK_WINDOW.value, false);
    }

    public boolean isUserHasSeenInfinitePuzzlesUnlockWindow()
    {
        return preferences.getBoolean(PreferenceEnum.USER_HAS_SEEN_INFINITE_PUZZLES_UNLOCK_WINDOW.value, false);
    }

    public WelcomeGiftWindow.Status getWelcomeGiftStatus()
    {
        // Logs the raw stored string before it is parsed, so a value that makes valueOf fail shows
        // up in the crash log. This runs on every call, including each toMap.
        myGame.firebaseServices.crashLog("WELCOME GIFT STATUS PREFERENCES: " + preferences.getString(PreferenceEnum.WELCOME_GIFT_STATUS.value));
        // valueOf throws IllegalArgumentException for a stored name that matches no Status
        // constant; an absent key yields NONE.
        return WelcomeGiftWindow.Status.valueOf(preferences.getString(PreferenceEnum.WELCOME_GIFT_STATUS.value, WelcomeGiftWindow.Status.NONE.name()));
    }

    /**
     * The default is built from the current clock on each call, so while the key is unset the
     * returned time is later than the time of each read.
     */
    public long getWelcomeReadyTime()
    {
        // default is far in the future if the value was never set.
        return preferences.getLong(PreferenceEnum.WELCOME_GIFT_READY_TIME.value, TimeUtils.millis() + 788400000000L);
    }

    /**
     * 0 when unset. Both merges keep the smaller of two stored expiration times.
     */
    public long getStoreBundleDealExpirationTime()
    {
        return preferences.getLong(PreferenceEnum.STORE_BUNDLE_DEAL_EXPIRATION_TIME.value, 0);
    }

    public boolean isStoreBundleDealWasShown()
    {
        return preferences.getBoolean(PreferenceEnum.STORE_BUNDLE_DEAL_WAS_SHOWN.value, false);
    }

    public boolean isStoreBundleDealEndingSoonWasShown()
    {
        return preferences.getBoolean(PreferenceEnum.STORE_BUNDLE_DEAL_ENDING_SOON_WAS_SHOWN.value, false);
    }

    public long getLastTimeStoreBundleDealWasShown()
    {
        return preferences.getLong(PreferenceEnum.STORE_BUNDLE_DEAL_LAST_TIME_SHOWN.value, 0);
    }

    public boolean isHexIntroductionWindowShown()
    {
        return preferences.getBoolean(PreferenceEnum.HEX_INTRODUCTION_WINDOW_SHOWN.value, false);
    }

    public long getHexIntroductionWindowShownTime()
    {
        return preferences.getLong(PreferenceEnum.HEX_INTRODUCTION_WINDOW_SHOWN_TIME.value, 0);
    }

    public long getHexDealExpirationTime()
    {
        return preferences.getLong(PreferenceEnum.HEX_DEAL_EXPIRATION_TIME.value, 0);
    }

    public boolean isHexDealWasShown()
    {
        return preferences.getBoolean(PreferenceEnum.HEX_DEAL_WAS_SHOWN.value, false);
    }

    public long getLastTimeHexDealWasShown()
    {
        return preferences.getLong(PreferenceEnum.HEX_DEAL_LAST_TIME_SHOWN.value, 0);
    }

    public boolean isGameCompleteMessageShown()
    {
        return preferences.getBoolean(PreferenceEnum.IS_GAME_COMPLETE_MESSAGE_SHOWN.value, false);
    }

    public String getGdprConsentStatus()
    {
        // Stored as the plain value string of a GDPRStatus, not an enum name, so no valueOf
        // happens and any stored string comes back unchanged.
        return preferences.getString(PreferenceEnum.GDPR_CONSENT_STATUS.value, GDPRStatus.UNKNOWN.value);
    }

    public LegacyRateMeStatus getLegacyRateMeStatus()
    {
        // As with the other status getters, an unknown stored name throws IllegalArgumentException
        // and an absent key gives NONE.
        return LegacyRateMeStatus.valueOf(preferences.getString(PreferenceEnum.LEGACY_RATE_ME_STATUS.value, LegacyRateMeStatus.NONE.name()));
    }

    public RateMeFlowWindow.RateMeFlowStatus getRateMeFlowStatus()
    {
        return RateMeFlowWindow.RateMeFlowStatus.valueOf(preferences.getString(PreferenceEnum.RATE_ME_FLOW_STATUS.value, RateMeFlowWindow.RateMeFlowStatus.NONE.name()));
    }

    public RateMeFlowSimpleWindow.SimpleRateMeStatus getSimpleRateMeStatus()
    {
        return RateMeFlowSimpleWindow.SimpleRateMeStatus.valueOf(preferences.getString(PreferenceEnum.RATE_ME_FLOW_SIMPLE_STATUS.value, RateMeFlowSimpleWindow.SimpleRateMeStatus.NONE.name()));
    }

    // generated completion counts, returns 0 if level type or size is not known
    public int getGeneratedCompleted(LevelType levelType, GenLevelSize genLevelSize)
    {
        // Picks one of six keys by type and size; GEN_HEX with MEDIUM reads
        // generatedHexMediumCompleted.
        if(levelType == LevelType.GEN_SQUARE)
        {
            if(genLevelSize == GenLevelSize.SMALL)
                return preferences.getInteger(PreferenceEnum.GENERATED_SQUARE_SMALL_COMPLETED.value, 0);
            else if(genLevelSize == GenLevelSize.MEDIUM)
                return preferences.getInteger(PreferenceEnum.GENERATED_SQUARE_MEDIUM_COMPLETED.value, 0);
            else if(genLevelSize == GenLevelSize.LARGE)
                return preferences.getInteger(PreferenceEnum.GENERATED_SQUARE_LARGE_COMPLETED.value, 0);
        } else if(levelType == LevelType.GEN_HEX)
        {
            if(genLevelSize == GenLevelSize.SMALL)
                return preferences.getInteger(PreferenceEnum.GENERATED_HEX_SMALL_COMPLETED.value, 0);
            else if(genLevelSize == GenLevelSize.MEDIUM)
                return preferences.getInteger(PreferenceEnum.GENERATED_HEX_MEDIUM_COMPLETED.value, 0);
            else if(genLevelSize == GenLevelSize.LARGE)
                return preferences.getInteger(PreferenceEnum.GENERATED_HEX_LARGE_COMPLETED.value, 0);
        }
        return 0;
    }

    // STATS STUFF
    public float getPlayTime()
    {
        // Play time is a float counter; both merges keep the larger side.
        return preferences.getFloat(PreferenceEnum.STATS_PLAY_TIME_COUNT.value, 0f);
    }

    public int getHintsUsedStats()
    {
        return preferences.getInteger(PreferenceEnum.STATS_HINTS_USED_COUNT.value, 0);
    }

    public int getColorTilesPlacedInventoryStats()
    {
        return preferences.getInteger(PreferenceEnum.STATS_COLOR_TILES_PLACED_INVENTORY_COUNT.value, 0);
    }

    public int getColorTilesPlacedPlayAreaStats()
    {
        return preferences.getInteger(PreferenceEnum.STATS_COLOR_TILES_PLACED_PLAYAREA_COUNT.value, 0);
    }

    public int getLevelRestartStats()
    {
        return preferences.getInteger(PreferenceEnum.STATS_LEVEL_RESTART_COUNT.value, 0);
    }

    public int getRateMeWindowDisplayedCount()
    {
        return preferences.getInteger(PreferenceEnum.RATE_ME_WINDOW_DISPLAYED_COUNT.value, 0);
    }

    public int getLevelsCountBeforeShowingAds()
    {
        // Unset ad counters fall back to the interstitial config intervals, so a device that never
        // stored a value picks up a changed config default.
        return preferences.getInteger(PreferenceEnum.LEVELS_COUNT_BEFORE_SHOWING_AD.value, GlobalConstants.getInstance().interstitialAdConfig.getLevelInterval());
    }

    public float getTimeBeforeShowingAds()
    {
        return preferences.getFloat(PreferenceEnum.TIME_BEFORE_SHOWING_AD.value, GlobalConstants.getInstance().interstitialAdConfig.getTimeInterval());
    }

    public boolean isRemoveAdsPopUpShownOnce()
    {
        return preferences.getBoolean(PreferenceEnum.REMOVE_ADS_POP_UP_SHOWN_ONCE.value, false);
    }

    // IN APP PURCHASES ACTIVITY CHECK
    public boolean isUnlimitedCurrencyActivated()
    {
        return preferences.getBoolean(PreferenceEnum.UNLIMITED_CURRENCY.value, false);
    }

    public boolean isUnlimitedHintsActivated()
    {
        return preferences.getBoolean(PreferenceEnum.UNLIMITED_HINTS.value, false);
    }

    public boolean isNoAdsActivated()
    {
        return preferences.getBoolean(PreferenceEnum.NO_ADS_ACTIVATED.value, false);
    }

    public boolean isAllSquareLevelPacksUnlockedActivated()
    {
        return preferences.getBoolean(PreferenceEnum.ALL_SQUARE_LEVEL_PACKS_UNLOCKED_ACTIVATED.value, false);
    }

    public boolean isAllHexLevelPacksUnlockedActivated()
    {
        return preferences.getBoolean(PreferenceEnum.ALL_HEX_LEVEL_PACKS_UNLOCKED_ACTIVATED.value, false);
    }

    public boolean isPermanentXPMultiplierActivated()
    {
        return preferences.getBoolean(PreferenceEnum.PERMANENT_XP_MULTIPLIER_ACTIVATED.value, false);
    }

    // music tracks owned
    public boolean isTrackUnlocked(int trackId)
    {
        // Track ids start at 0 while key names start at 1, so id 1 reads musicTrack2Unlocked. Id 0
        // returns true without reading preferences, and ids outside 0..4 return false.
        boolean isTrackUnlocked;

        switch(trackId)
        {
            case 0:
                isTrackUnlocked = true;      // first track is always unlocked
                break;
            case 1:
                isTrackUnlocked = preferences.getBoolean(PreferenceEnum.MUSIC_TRACK_2_UNLOCKED.value, false);
                break;
            case 2:
                isTrackUnlocked = preferences.getBoolean(PreferenceEnum.MUSIC_TRACK_3_UNLOCKED.value, false);
                break;
            case 3:
                isTrackUnlocked = preferences.getBoolean(PreferenceEnum.MUSIC_TRACK_4_UNLOCKED.value, false);
                break;
            case 4:
                isTrackUnlocked = preferences.getBoolean(PreferenceEnum.MUSIC_TRACK_5_UNLOCKED.value, false);
                break;
            default:
                isTrackUnlocked = false;
        }

        return isTrackUnlocked;
    }

    /**
     * Uses the same 0-based mapping as isTrackUnlocked; only track 0 counts as active when unset.
     */
    public boolean isTrackActive(int trackId)
    {
        boolean isTrackActive;

        switch(trackId)
        {
            case 0:
                isTrackActive = preferences.getBoolean(PreferenceEnum.MUSIC_TRACK_1_ACTIVE.value, true);      // default one active
                break;
            case 1:
                isTrackActive = preferences.getBoolean(PreferenceEnum.MUSIC_TRACK_2_ACTIVE.value, false);
                break;
            case 2:
                isTrackActive = preferences.getBoolean(PreferenceEnum.MUSIC_TRACK_3_ACTIVE.value, false);
                break;
            case 3:
                isTrackActive = preferences.getBoolean(PreferenceEnum.MUSIC_TRACK_4_ACTIVE.value, false);
                break;
            case 4:
                isTrackActive = preferences.getBoolean(PreferenceEnum.MUSIC_TRACK_5_ACTIVE.value, false);
                break;
            default:
                isTrackActive = false;
        }

        return isTrackActive;
    }

    public int getArtGalleryUnlockedLevelCount()
    {
        return preferences.getInteger(PreferenceEnum.ART_GALLERY_UNLOCKED_LEVELS_COUNT.value, 0);
    }

    // builds a map of the preference values keyed by preference name. MUST SHARE SAME NAMES OR WON'T COMPARE.
    public Map<String, Object> toMap()
    {
        // Fills entries for the keys listed below, not the per-level progress prefix, by calling
        // the getters, so unset keys first get their defaults. It then drops every key that is not
        // actually stored, so a fresh install yields a small map, possibly with no TIMESTAMP.
        Map<String, Object> valueMap = new HashMap<>();

        valueMap.put(PreferenceEnum.TIMESTAMP.value, getTimestamp());
        valueMap.put(PreferenceEnum.MUSIC_VOLUME.value, getMusicVolume());
        valueMap.put(PreferenceEnum.SOUND_VOLUME.value, getSoundVolume());
        valueMap.put(PreferenceEnum.MUSIC_ENABLED.value, isMusicEnabled());
        valueMap.put(PreferenceEnum.SOUND_ENABLED.value, isSoundEnabled());

        // Track entries use 0-based ids under key names that start at 1.
        valueMap.put(PreferenceEnum.MUSIC_TRACK_1_ACTIVE.value, isTrackActive(0));
        valueMap.put(PreferenceEnum.MUSIC_TRACK_2_ACTIVE.value, isTrackActive(1));
        valueMap.put(PreferenceEnum.MUSIC_TRACK_3_ACTIVE.value, isTrackActive(2));
        valueMap.put(PreferenceEnum.MUSIC_TRACK_4_ACTIVE.value, isTrackActive(3));
        valueMap.put(PreferenceEnum.MUSIC_TRACK_5_ACTIVE.value, isTrackActive(4));

        valueMap.put(PreferenceEnum.LANGUAGE.value, getLanguage());
        valueMap.put(PreferenceEnum.DARK_MODE.value, isDarkMode());
        valueMap.put(PreferenceEnum.INVENTORY_BOTTOM_MODE.value, isInventoryBottomMode());
        valueMap.put(PreferenceEnum.NUMBER_OF_HINTS.value, getNumberOfHints());
        valueMap.put(PreferenceEnum.CURRENCY_BALANCE.value, getCurrencyBalance());
        valueMap.put(PreferenceEnum.EXPERIENCE_BALANCE.value, getExperienceBalance());
        valueMap.put(PreferenceEnum.LAST_RESET_PROGRESS_TIME.value, getLastResetProgressTime());
        valueMap.put(PreferenceEnum.GAMESCREEN_BOTTOM_MENU_SHOWN.value, isGameScreenBottomMenuShown());

        valueMap.put(PreferenceEnum.LAST_DAILY_CURRENCY_REWARD_TIMESTAMP.value, getLastDailyStardustRewardTimestamp());
        valueMap.put(PreferenceEnum.USER_SETTING_NOTIFICATIONS_ENABLED.value, isUserSettingNotificationEnabled());
        valueMap.put(PreferenceEnum.HAPTIC_ENABLED.value, isHapticEnabled());

        // Level and pack progress go in as their stored JSON strings, not as the cached maps, so
        // unsaved cache edits are left out.
        valueMap.put(PreferenceEnum.PLAYER_LEVEL_STATES.value, getPlayerLevelStates());
        valueMap.put(PreferenceEnum.LEVEL_PACKS_STATE_PROGRESS.value, getLevelPacksStateProgress());

        valueMap.put(PreferenceEnum.GENERATED_SQUARE_SMALL_COMPLETED.value, getGeneratedCompleted(LevelType.GEN_SQUARE, GenLevelSize.SMALL));
        valueMap.put(PreferenceEnum.GENERATED_SQUARE_MEDIUM_COMPLETED.value, getGeneratedCompleted(LevelType.GEN_SQUARE, GenLevelSize.MEDIUM));
        valueMap.put(PreferenceEnum.GENERATED_SQUARE_LARGE_COMPLETED.value, getGeneratedCompleted(LevelType.GEN_SQUARE, GenLevelSize.LARGE));
        valueMap.put(PreferenceEnum.GENERATED_HEX_SMALL_COMPLETED.value, getGeneratedCompleted(LevelType.GEN_HEX, GenLevelSize.SMALL));
        valueMap.put(PreferenceEnum.GENERATED_HEX_MEDIUM_COMPLETED.value, getGeneratedCompleted(LevelType.GEN_HEX, GenLevelSize.MEDIUM));
        valueMap.put(PreferenceEnum.GENERATED_HEX_LARGE_COMPLETED.value, getGeneratedCompleted(LevelType.GEN_HEX, GenLevelSize.LARGE));

        valueMap.put(PreferenceEnum.IS_GAME_COMPLETE_MESSAGE_SHOWN.value, isGameCompleteMessageShown());

        // Holds the corrected name from getLastPlayedLevel rather than the raw stored text.
        valueMap.put(PreferenceEnum.LAST_PLAYED_LEVEL.value, getLastPlayedLevel());

        valueMap.put(PreferenceEnum.USER_SIGNED_OUT_EXPLICITLY.value, isUserSignedOutExplicitly());
        valueMap.put(PreferenceEnum.USER_HAS_BEEN_REWARDED_SOCIAL_FOLLOW.value, hasUserBeenRewardedSocialFollow());

        valueMap.put(PreferenceEnum.IS_FIRST_TIME_OPEN_APP.value, isFirstTimeOpenApp());
        valueMap.put(PreferenceEnum.USER_HAS_SEEN_HINT_INSTRUCTION_WINDOW.value, isUserHasSeenHintWindowInstructions());
        valueMap.put(PreferenceEnum.USER_HAS_SEEN_COLOR_SWITCH_WINDOW.value, isUserHasSeenColorSwitchWindow());
        valueMap.put(PreferenceEnum.USER_HAS_SEEN_CHALLENGE_UNLOCK_WINDOW.value, isUserHasSeenChallengeUnlockWindow());
        valueMap.put(PreferenceEnum.USER_HAS_SEEN_CHALLENGE_SKULL_WINDOW.value, isUserHasSeenChallengeSkullWindow());
        valueMap.put(PreferenceEnum.USER_HAS_SEEN_DAILY_PUZZLES_UNLOCK_WINDOW.value, isUserHasSeenDailyPuzzlesUnlockWindow());
        valueMap.put(PreferenceEnum.USER_HAS_SEEN_INFINITE_PUZZLES_UNLOCK_WINDOW.value, isUserHasSeenInfinitePuzzlesUnlockWindow());

        // The status getters return enums; .name() turns them into strings, so the map holds only
        // strings, numbers and booleans.
        valueMap.put(PreferenceEnum.WELCOME_GIFT_STATUS.value, getWelcomeGiftStatus().name());
        valueMap.put(PreferenceEnum.WELCOME_GIFT_READY_TIME.value, getWelcomeReadyTime());

        valueMap.put(PreferenceEnum.STORE_BUNDLE_DEAL_WAS_SHOWN.value, isStoreBundleDealWasShown());
        valueMap.put(PreferenceEnum.STORE_BUNDLE_DEAL_ENDING_SOON_WAS_SHOWN.value, isStoreBundleDealEndingSoonWasShown());
        valueMap.put(PreferenceEnum.STORE_BUNDLE_DEAL_EXPIRATION_TIME.value, getStoreBundleDealExpirationTime());
        valueMap.put(PreferenceEnum.STORE_BUNDLE_DEAL_LAST_TIME_SHOWN.value, getLastTimeStoreBundleDealWasShown());

        valueMap.put(PreferenceEnum.HEX_INTRODUCTION_WINDOW_SHOWN.value, isHexIntroductionWindowShown());
        valueMap.put(PreferenceEnum.HEX_INTRODUCTION_WINDOW_SHOWN_TIME.value, getHexIntroductionWindowShownTime());

        valueMap.put(PreferenceEnum.HEX_DEAL_WAS_SHOWN.value, isHexDealWasShown());
        valueMap.put(PreferenceEnum.HEX_DEAL_EXPIRATION_TIME.value, getHexDealExpirationTime());
        valueMap.put(PreferenceEnum.HEX_DEAL_LAST_TIME_SHOWN.value, getLastTimeHexDealWasShown());

        valueMap.put(PreferenceEnum.GDPR_CONSENT_STATUS.value, getGdprConsentStatus());

        valueMap.put(PreferenceEnum.LEGACY_RATE_ME_STATUS.value, getLegacyRateMeStatus().name());
        valueMap.put(PreferenceEnum.RATE_ME_FLOW_STATUS.value, getRateMeFlowStatus().name());
        valueMap.put(PreferenceEnum.RATE_ME_FLOW_SIMPLE_STATUS.value, getSimpleRateMeStatus().name());

        valueMap.put(PreferenceEnum.STATS_PLAY_TIME_COUNT.value, getPlayTime());
        valueMap.put(PreferenceEnum.STATS_HINTS_USED_COUNT.value, getHintsUsedStats());
        valueMap.put(PreferenceEnum.STATS_COLOR_TILES_PLACED_INVENTORY_COUNT.value, getColorTilesPlacedInventoryStats());
        valueMap.put(PreferenceEnum.STATS_COLOR_TILES_PLACED_PLAYAREA_COUNT.value, getColorTilesPlacedPlayAreaStats());
        valueMap.put(PreferenceEnum.STATS_LEVEL_RESTART_COUNT.value, getLevelRestartStats());

        valueMap.put(PreferenceEnum.RATE_ME_WINDOW_DISPLAYED_COUNT.value, getRateMeWindowDisplayedCount());

        valueMap.put(PreferenceEnum.TIME_BEFORE_SHOWING_AD.value, getTimeBeforeShowingAds());
        valueMap.put(PreferenceEnum.LEVELS_COUNT_BEFORE_SHOWING_AD.value, getLevelsCountBeforeShowingAds());
        valueMap.put(PreferenceEnum.REMOVE_ADS_POP_UP_SHOWN_ONCE.value, isRemoveAdsPopUpShownOnce());

        valueMap.put(PreferenceEnum.UNLIMITED_CURRENCY.value, isUnlimitedCurrencyActivated());
        valueMap.put(PreferenceEnum.UNLIMITED_HINTS.value, isUnlimitedHintsActivated());
        valueMap.put(PreferenceEnum.NO_ADS_ACTIVATED.value, isNoAdsActivated());
        valueMap.put(PreferenceEnum.ALL_SQUARE_LEVEL_PACKS_UNLOCKED_ACTIVATED.value, isAllSquareLevelPacksUnlockedActivated());
        valueMap.put(PreferenceEnum.ALL_HEX_LEVEL_PACKS_UNLOCKED_ACTIVATED.value, isAllHexLevelPacksUnlockedActivated());
        valueMap.put(PreferenceEnum.PERMANENT_XP_MULTIPLIER_ACTIVATED.value, isPermanentXPMultiplierActivated());

        valueMap.put(PreferenceEnum.MUSIC_TRACK_1_UNLOCKED.value, isTrackUnlocked(0));
        valueMap.put(PreferenceEnum.MUSIC_TRACK_2_UNLOCKED.value, isTrackUnlocked(1));
        valueMap.put(PreferenceEnum.MUSIC_TRACK_3_UNLOCKED.value, isTrackUnlocked(2));
        valueMap.put(PreferenceEnum.MUSIC_TRACK_4_UNLOCKED.value, isTrackUnlocked(3));
        valueMap.put(PreferenceEnum.MUSIC_TRACK_5_UNLOCKED.value, isTrackUnlocked(4));

        valueMap.put(PreferenceEnum.ART_GALLERY_UNLOCKED_LEVELS_COUNT.value, getArtGalleryUnlockedLevelCount());

        // only keep keys that are actually stored in the preferences
        Map<String, ?> existingPrefs = preferences.get();
        // Keys are collected first and removed afterwards, because removing from valueMap while
        // iterating its keySet would throw ConcurrentModificationException.
        ArrayList<String> toRemove = new ArrayList<String>();
        for(String s : valueMap.keySet())
        {
            if(!existingPrefs.containsKey(s))
                toRemove.add(s);
        }
        for(String s : toRemove)
        {
            valueMap.remove(s);
        }

        // The result is a HashMap instance, which unionWith relies on when it casts.
        return valueMap;
    }

    // updates timestamp when doing a save.
    private void updateTimestamp()
    {
        // TIMESTAMP is what the merges use to pick the newer side, so a setter that passes
        // updateTimestamp false leaves unchanged which side wins.
        preferences.putLong(PreferenceEnum.TIMESTAMP.value, TimeUtils.millis());
    }

    public void setMusicVolume(float musicVolume)
    {
        preferences.putFloat(PreferenceEnum.MUSIC_VOLUME.value, musicVolume);
        // Settings such as volume pass updateCloudTimer false. They stamp TIMESTAMP and write
        // locally, and reach the cloud with the next upload armed by another change or with the
        // periodic auto-save.
        flush(false, true);
    }

    public void setSoundVolume(float soundVolume)
    {
        preferences.putFloat(PreferenceEnum.SOUND_VOLUME.value, soundVolume);
        flush(false, true);
    }

    public void setMusicEnabled(boolean musicEnabled)
    {
        preferences.putBoolean(PreferenceEnum.MUSIC_ENABLED.value, musicEnabled);
        flush(false, true);
    }

    public void setSoundEnabled(boolean soundEnabled)
    {
        preferences.putBoolean(PreferenceEnum.SOUND_ENABLED.value, soundEnabled);
        flush(false, true);
    }

    public void setLanguage(String languageCode)
    {
        preferences.putString(PreferenceEnum.LANGUAGE.value, languageCode);
        flush(false, true);
    }

    public void setDarkMode(boolean isDarkMode)
    {
        preferences.putBoolean(PreferenceEnum.DARK_MODE.value, isDarkMode);
        flush(false, true);
    }

    public void setInventoryBottomMode(boolean isInventoryBottomMode)
    {
        preferences.putBoolean(PreferenceEnum.INVENTORY_BOTTOM_MODE.value, isInventoryBottomMode);
        flush(false, true);
    }

    public void setNumberOfHints(int numberOfHints)
    {
        // cloud save is started only when the hint count goes up
        if(numberOfHints < 0) numberOfHints = 0;                        // can't be negative, base case
        // Only an increase arms the cloud countdown. With 5 stored, setting 7 arms it; setting 3
        // writes locally and waits unless a countdown is already running. Either way the clamped
        // value is stored.
        if(numberOfHints > getNumberOfHints())
        {
            preferences.putInteger(PreferenceEnum.NUMBER_OF_HINTS.value, numberOfHints);
            flush(true, true);
        } else
        {
            preferences.putInteger(PreferenceEnum.NUMBER_OF_HINTS.value, numberOfHints);
            flush(false, true);
        }
    }

    public void setLastResetProgressTime(long timePassed)
    {
        preferences.putLong(PreferenceEnum.LAST_RESET_PROGRESS_TIME.value, timePassed);
        // Arms the cloud save and stamps TIMESTAMP. The stored value is what the merges compare
        // with the cloud TIMESTAMP to let a local reset win.
        flush(true, true);
    }

    public void setExperienceBalance(int balance)
    {
        preferences.putInteger(PreferenceEnum.EXPERIENCE_BALANCE.value, balance);
        // Arms the cloud countdown; on a cloud load the larger XP of the two sides is kept.
        flush(true, true);
    }

    // user settings
    public void setUserSettingNotificationEnabled(boolean enabled)
    {
        preferences.putBoolean(PreferenceEnum.USER_SETTING_NOTIFICATIONS_ENABLED.value, enabled);
        flush(false, true);
    }

    public void setHapticEnabled(boolean enabled)
    {
        preferences.putBoolean(PreferenceEnum.HAPTIC_ENABLED.value, enabled);
        flush(false, true);
    }

    public void setIsUserSignedOutExplicitly(boolean signedOutExplicitly, boolean updateTimestamp)
    {
        preferences.putBoolean(PreferenceEnum.USER_SIGNED_OUT_EXPLICITLY.value, signedOutExplicitly);
        // The caller decides whether TIMESTAMP moves; this write does not arm the cloud countdown.
        flush(false, updateTimestamp);
    }

    public void savePlayerLevelStateMap(boolean forceCloudSave, boolean updateTimestamp)
    {
        // Serializes the whole cache, so every pending edit to it is written at once.
        preferences.putString(PreferenceEnum.PLAYER_LEVEL_STATES.value, AppSpecificUtils.playerLevelStatesToString(playerLevelStateArrayMapCache));
        flush(forceCloudSave, updateTimestamp);
    }

    public void saveLevelPacksStatesMap(boolean forceCloudSave, boolean updateTimestamp)
    {
        // PackState is given as the element type so the same types can be passed to fromJson in
        // resyncArrayMapsCache.
        preferences.putString(PreferenceEnum.LEVEL_PACKS_STATE_PROGRESS.value, json.toJson(levelPacksStateMapCache, ArrayMap.class, PackState.class));
        flush(forceCloudSave, updateTimestamp);
    }

    public void setLastPlayedLevel(String levelName)
    {
        // Does the same sanitizing as getLastPlayedLevel but stores the corrected name instead of
        // returning it. Gallery, daily and other types write nothing, so the previous value stays,
        // while null or empty overwrite it.
        if(levelName == null || levelName.isEmpty())
        {
            // null or empty values are stored as they are.
            preferences.putString(PreferenceEnum.LAST_PLAYED_LEVEL.value, levelName);
        } else
        {
            // This is a valid levelName we want to sanitize

            LevelType levelType = AppSpecificUtils.getLevelTypeFromFilename(levelName);

            // DO FOR NORMAL
            if(levelType == LevelType.NORMAL)
            {
                int levelNumber = AppSpecificUtils.getLevelFromLevelFileName(levelName);
                int packNumber = Integer.parseInt(AppSpecificUtils.getPackFromLevelFileName(levelName));

                PackInfo packInfo = GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename(String.valueOf(packNumber));

                // pack beyond the existing ones, use the last level of the last pack.
                if(packNumber > GlobalConstants.getInstance().NORMAL_PACK_COUNT)
                {
                    packNumber = GlobalConstants.getInstance().NORMAL_PACK_COUNT;
                    packInfo = GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename(String.valueOf(packNumber));

                    levelNumber = packInfo.getLevelCount();
                }
                // if pack is invalid or negative, reset the last played level to first level of first pack.
                else if(packNumber <= 0)
                {
                    packNumber = 1;
                    levelNumber = 1;
                    packInfo = GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename(String.valueOf(packNumber));
                }

                // clamp just in case of tampering with prefs, we don't want to have impossible conditions
                levelNumber = MathUtils.clamp(levelNumber, 1, packInfo.getLevelCount());
                packNumber = MathUtils.clamp(packNumber, 1, GlobalConstants.getInstance().NORMAL_PACK_COUNT);
                // Example: a NORMAL name with pack 0 and level 5 takes the packNumber <= 0 branch
                // and is stored as pack 1, level 1.
                preferences.putString(PreferenceEnum.LAST_PLAYED_LEVEL.value, AppSpecificUtils.getLevelFilename(String.valueOf(packNumber), String.valueOf(levelNumber)));
            }
            // DO FOR HEX
            else if(levelType == LevelType.HEX)
            {
                int levelNumber = AppSpecificUtils.getLevelFromLevelFileName(levelName);
                int packNumber = Integer.parseInt(AppSpecificUtils.getPackFromLevelFileName(levelName).substring(1));                      // gets h3 -> 3 for hx pack name prefix

                PackInfo packInfo = GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename("h" + packNumber);

                // pack beyond the existing ones, use the last level of the last pack.
                if(packNumber > GlobalConstants.getInstance().HEX_PACK_COUNT)
                {
                    packNumber = GlobalConstants.getInstance().HEX_PACK_COUNT;
                    packInfo = GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename("h" + packNumber);

                    levelNumber = packInfo.getLevelCount();
                }
                // if pack is invalid or negative, reset the last played level to first level of first pack.
                else if(packNumber <= 0)
                {
                    packNumber = 1;
                    levelNumber = 1;
                    packInfo = GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename("h" + packNumber);
                }

                // clamp just in case of tampering with prefs, we don't want to have impossible conditions
                levelNumber = MathUtils.clamp(levelNumber, 1, packInfo.getLevelCount());
                packNumber = MathUtils.clamp(packNumber, 1, GlobalConstants.getInstance().HEX_PACK_COUNT);
                preferences.putString(PreferenceEnum.LAST_PLAYED_LEVEL.value, AppSpecificUtils.getLevelFilename("h" + packNumber, String.valueOf(levelNumber)));
            } else if(levelType == LevelType.GALLERY)
            {
                // gallery levels are not saved as last played level.
            }

            // other level types are not saved either.
        }

        // Runs for every input, including the types that stored nothing, so TIMESTAMP still moves
        // forward.
        flush(false, true);
    }

    public void setIsGameCompleteMessageShown(boolean gameCompleteMessageShown)
    {
        preferences.putBoolean(PreferenceEnum.IS_GAME_COMPLETE_MESSAGE_SHOWN.value, gameCompleteMessageShown);
        flush(false, true);
    }

    public void setIsFirstTimeOpenApp(boolean isFirstTimeOpenApp)
    {
        preferences.putBoolean(PreferenceEnum.IS_FIRST_TIME_OPEN_APP.value, isFirstTimeOpenApp);
        // The onboarding flags pass false, false: they are written locally without moving
        // TIMESTAMP or arming a cloud save, but they are still part of the next upload.
        flush(false, false);
    }

    public void setUserHasSeenHintWindowInstructions(boolean hasSeenHintWindowInstructions)
    {
        preferences.putBoolean(PreferenceEnum.USER_HAS_SEEN_HINT_INSTRUCTION_WINDOW.value, hasSeenHintWindowInstructions);
        flush(false, false);
    }

    public void setUserHasSeenColorSwitchWindow(boolean hasSeenColorSwitchWindow)
    {
        preferences.putBoolean(PreferenceEnum.USER_HAS_SEEN_COLOR_SWITCH_WINDOW.value, hasSeenColorSwitchWindow);
        flush(false, false);
    }

    public void setUserHasSeenChallengeUnlockWindow(boolean hasSeenChallengeUnlockWindow)
    {
        preferences.putBoolean(PreferenceEnum.USER_HAS_SEEN_CHALLENGE_UNLOCK_WINDOW.value, hasSeenChallengeUnlockWindow);
        flush(false, false);
    }

    public void setUserHasSeenChallengeSkullWindow(boolean hasSeenChallengeSkullWindow)
    {
        preferences.putBoolean(PreferenceEnum.USER_HAS_SEEN_CHALLENGE_SKULL_WINDOW.value, hasSeenChallengeSkullWindow);
        flush(false, false);
    }

    public void setUserHasSeenDailyPuzzlesUnlockWindow(boolean userHasSeenDailyPuzzlesUnlockWindow)
    {
        preferences.putBoolean(PreferenceEnum.USER_HAS_SEEN_DAILY_PUZZLES_UNLOCK_WINDOW.value, userHasSeenDailyPuzzlesUnlockWindow);
        flush(false, false);
    }

    public void setUserHasSeenInfinitePuzzlesUnlockWindow(boolean userHasSeenInfinitePuzzlesUnlockWindow)
    {
        preferences.putBoolean(PreferenceEnum.USER_HAS_SEEN_INFINITE_PUZZLES_UNLOCK_WINDOW.value, userHasSeenInfinitePuzzlesUnlockWindow);
        flush(false, false);
    }

    public void setWelcomeGiftStatus(WelcomeGiftWindow.Status status)
    {
        preferences.putString(PreferenceEnum.WELCOME_GIFT_STATUS.value, status.name());
        // Gift and deal changes arm the cloud save and move TIMESTAMP, and the merges resolve each
        // of these keys with its own rule.
        flush(true, true);
    }

    public void setWelcomeGiftReadyTime(long time)
    {
        preferences.putLong(PreferenceEnum.WELCOME_GIFT_READY_TIME.value, time);
        flush(true, true);
    }

    public void setStoreBundleDealWasShown(boolean value)
    {
        preferences.putBoolean(PreferenceEnum.STORE_BUNDLE_DEAL_WAS_SHOWN.value, value);
        flush(true, true);
    }

    public void setStoreBundleDealEndingSoonWasShown(boolean value)
    {
        preferences.putBoolean(PreferenceEnum.STORE_BUNDLE_DEAL_ENDING_SOON_WAS_SHOWN.value, value);
        flush(true, true);
    }

    public void setStoreBundleDealExpirationTime(long time)
    {
        preferences.putLong(PreferenceEnum.STORE_BUNDLE_DEAL_EXPIRATION_TIME.value, time);
        flush(true, true);
    }

    public void setLastTimeStoreBundleDealShown(long time)
    {
        preferences.putLong(PreferenceEnum.STORE_BUNDLE_DEAL_LAST_TIME_SHOWN.value, time);
        flush(true, true);
    }

    public void setHexIntroductionWindowShown(boolean value)
    {
        preferences.putBoolean(PreferenceEnum.HEX_INTRODUCTION_WINDOW_SHOWN.value, value);
        flush(true, true);
    }

    public void setHexIntroductionWindowShownTime(long time)
    {
        preferences.putLong(PreferenceEnum.HEX_INTRODUCTION_WINDOW_SHOWN_TIME.value, time);
        flush(true, true);
    }

    public void setHexDealWasShown(boolean value)
    {
        preferences.putBoolean(PreferenceEnum.HEX_DEAL_WAS_SHOWN.value, value);
        flush(true, true);
    }

    public void setHexDealExpirationTime(long time)
    {
        preferences.putLong(PreferenceEnum.HEX_DEAL_EXPIRATION_TIME.value, time);
        flush(true, true);
    }

    public void setLastTimeHexDealShown(long time)
    {
        preferences.putLong(PreferenceEnum.HEX_DEAL_LAST_TIME_SHOWN.value, time);
        flush(true, true);
    }

    public void setRateMeWindowDisplayedCount(int count)
    {
        preferences.putInteger(PreferenceEnum.RATE_ME_WINDOW_DISPLAYED_COUNT.value, count);
        // On merge the larger displayed count wins.
        flush(true, true);
    }

    public void setTimeBeforeShowingAds(float timeCount)
    {
        preferences.putFloat(PreferenceEnum.TIME_BEFORE_SHOWING_AD.value, timeCount);
        // Written without moving TIMESTAMP or arming a cloud save. On a cloud load the smaller of
        // local and cloud is kept, so 2 and 5 levels left merge to 2.
        flush(false, false);
    }

    public void setLevelCountBeforeShowingAds(int levelCount)
    {
        preferences.putInteger(PreferenceEnum.LEVELS_COUNT_BEFORE_SHOWING_AD.value, levelCount);
        flush(false, false);
    }

    public void setRemoveAdsPopUpShownOnce(boolean isShown)
    {
        preferences.putBoolean(PreferenceEnum.REMOVE_ADS_POP_UP_SHOWN_ONCE.value, isShown);
        // Moves TIMESTAMP without arming a cloud save; on a load merge the flag stays true if
        // either side is true.
        flush(false, true);
    }

    public void setLegacyRateMeStatus(LegacyRateMeStatus status)
    {
        preferences.putString(PreferenceEnum.LEGACY_RATE_ME_STATUS.value, status.name());
        flush(true, true);
    }

    public void setRateMeFlowStatus(RateMeFlowWindow.RateMeFlowStatus status)
    {
        preferences.putString(PreferenceEnum.RATE_ME_FLOW_STATUS.value, status.name());
        flush(true, true);
    }

    public void setSimpleRateMeFlowStatus(RateMeFlowSimpleWindow.SimpleRateMeStatus status)
    {
        preferences.putString(PreferenceEnum.RATE_ME_FLOW_SIMPLE_STATUS.value, status.name());
        flush(true, true);
    }

    // generated completion counts, nothing is stored if level type or size is not known
    public void setGeneratedCompleted(LevelType levelType, GenLevelSize genLevelSize, int count)
    {
        if(levelType == LevelType.GEN_SQUARE)
        {
            if(genLevelSize == GenLevelSize.SMALL)
                preferences.putInteger(PreferenceEnum.GENERATED_SQUARE_SMALL_COMPLETED.value, count);
            else if(genLevelSize == GenLevelSize.MEDIUM)
                preferences.putInteger(PreferenceEnum.GENERATED_SQUARE_MEDIUM_COMPLETED.value, count);
            else if(genLevelSize == GenLevelSize.LARGE)
                preferences.putInteger(PreferenceEnum.GENERATED_SQUARE_LARGE_COMPLETED.value, count);
        } else if(levelType == LevelType.GEN_HEX)
        {
            if(genLevelSize == GenLevelSize.SMALL)
                preferences.putInteger(PreferenceEnum.GENERATED_HEX_SMALL_COMPLETED.value, count);
            else if(genLevelSize == GenLevelSize.MEDIUM)
                preferences.putInteger(PreferenceEnum.GENERATED_HEX_MEDIUM_COMPLETED.value, count);
            else if(genLevelSize == GenLevelSize.LARGE)
                preferences.putInteger(PreferenceEnum.GENERATED_HEX_LARGE_COMPLETED.value, count);
        }
        // Flushes even when type and size matched none of the six keys, so such a combination
        // still moves TIMESTAMP and arms the cloud save without storing a count.
        flush(true, true);
    }

    public void setPlayTime(float playTime)
    {
        preferences.putFloat(PreferenceEnum.STATS_PLAY_TIME_COUNT.value, playTime);
        // Stats counters skip both the TIMESTAMP update and cloud arming; the merges keep the
        // larger value of each counter.
        flush(false, false);
    }

    public void setHintsUsedStats(int hintsUsed)
    {
        preferences.putInteger(PreferenceEnum.STATS_HINTS_USED_COUNT.value, hintsUsed);
        flush(false, false);
    }

    public void setColorTilesPlacedPlayAreaStats(int colorTilesPlacedPlayAreaCount)
    {
        preferences.putInteger(PreferenceEnum.STATS_COLOR_TILES_PLACED_PLAYAREA_COUNT.value, colorTilesPlacedPlayAreaCount);
        flush(false, false);
    }

    public void setColorTilesPlacedInventoryStats(int colorTilesPlacedInventoryStatsCount)
    {
        preferences.putInteger(PreferenceEnum.STATS_COLOR_TILES_PLACED_INVENTORY_COUNT.value, colorTilesPlacedInventoryStatsCount);
        flush(false, false);
    }

    public void setLevelRestartStats(int levelRestartCount)
    {
        preferences.putInteger(PreferenceEnum.STATS_LEVEL_RESTART_COUNT.value, levelRestartCount);
        flush(false, false);
    }

    public void setGdprConsentStatus(String status)
    {
        preferences.putString(PreferenceEnum.GDPR_CONSENT_STATUS.value, status);
        // Moves TIMESTAMP without arming a cloud save; no merge rule covers this key, so the newer
        // side's consent string wins.
        flush(false, true);
    }

    public void setAllSquareLevelPacksUnlockedActivated(boolean value, boolean forceCloudSave, boolean updateTimeStamp)
    {
        preferences.putBoolean(PreferenceEnum.ALL_SQUARE_LEVEL_PACKS_UNLOCKED_ACTIVATED.value, value);
        // Purchase flags let the caller choose both flush options; on a cloud load a flag that is
        // true on either side stays true.
        flush(forceCloudSave, updateTimeStamp);
    }

    public void setAllHexLevelPacksUnlockedActivated(boolean value, boolean forceCloudSave, boolean updateTimeStamp)
    {
        preferences.putBoolean(PreferenceEnum.ALL_HEX_LEVEL_PACKS_UNLOCKED_ACTIVATED.value, value);
        flush(forceCloudSave, updateTimeStamp);
    }

    public void setPermanentXPMultiplierActivated(boolean isActivated, boolean forceCloudSave, boolean updateTimeStamp)
    {
        preferences.putBoolean(PreferenceEnum.PERMANENT_XP_MULTIPLIER_ACTIVATED.value, isActivated);
        flush(forceCloudSave, updateTimeStamp);
    }

    public void setArtGalleryUnlockedLevelsCount(int value)
    {
        preferences.putInteger(PreferenceEnum.ART_GALLERY_UNLOCKED_LEVELS_COUNT.value, value);
        flush(true, true);
    }

    // SPECIFIC LEVEL PROGRESS

    public void setLevelProgressJson(String levelName, String levelProgressJson)
    {
        // An empty or null JSON removes the key instead of storing "", and getLevelProgressJson
        // then returns its "" default, so both cases read back the same.
        if(levelProgressJson != null && !levelProgressJson.isEmpty())
            preferences.putString(PreferenceEnum.LEVEL_PROGRESS_FOR_SPECIFIC_LEVEL.value + levelName, levelProgressJson);
        else
            preferences.remove(PreferenceEnum.LEVEL_PROGRESS_FOR_SPECIFIC_LEVEL.value + levelName);
        // No TIMESTAMP update and no cloud arming; toMap does not upload these keys in any case.
        flush(false, false);
    }

    public void setTrackUnlocked(int trackId, boolean unlocked)
    {
        switch(trackId)
        {
            case 0:
                preferences.putBoolean(PreferenceEnum.MUSIC_TRACK_1_UNLOCKED.value, unlocked);
                break;
            case 1:
                preferences.putBoolean(PreferenceEnum.MUSIC_TRACK_2_UNLOCKED.value, unlocked);
                break;
            case 2:
                preferences.putBoolean(PreferenceEnum.MUSIC_TRACK_3_UNLOCKED.value, unlocked);
                break;
            case 3:
                preferences.putBoolean(PreferenceEnum.MUSIC_TRACK_4_UNLOCKED.value, unlocked);
                break;
            case 4:
                preferences.putBoolean(PreferenceEnum.MUSIC_TRACK_5_UNLOCKED.value, unlocked);
                break;
            // Unknown ids return before flush, so nothing is written and no cloud save is armed.
            default:
                // unknown track, nothing to save
                return;
        }
        // Unlocking a track stamps TIMESTAMP and arms the cloud save.
        flush(true, true);
    }

    public void setTrackActive(int trackId, boolean active)
    {
        switch(trackId)
        {
            case 0:
                preferences.putBoolean(PreferenceEnum.MUSIC_TRACK_1_ACTIVE.value, active);
                break;
            case 1:
                preferences.putBoolean(PreferenceEnum.MUSIC_TRACK_2_ACTIVE.value, active);
                break;
            case 2:
                preferences.putBoolean(PreferenceEnum.MUSIC_TRACK_3_ACTIVE.value, active);
                break;
            case 3:
                preferences.putBoolean(PreferenceEnum.MUSIC_TRACK_4_ACTIVE.value, active);
                break;
            case 4:
                preferences.putBoolean(PreferenceEnum.MUSIC_TRACK_5_ACTIVE.value, active);
                break;
            default:
                // unknown track, nothing to save
                return;
        }

        // Activating a track moves TIMESTAMP but does not arm a cloud save by itself.
        flush(false, true);
    }

    public void setNoAdsActivated(boolean value, boolean forceCloudSave, boolean updateTimeStamp)
    {
        preferences.putBoolean(PreferenceEnum.NO_ADS_ACTIVATED.value, value);
        flush(forceCloudSave, updateTimeStamp);
    }

    public void setUnlimitedHintsActivated(boolean value, boolean forceCloudSave, boolean updateTimeStamp)
    {
        preferences.putBoolean(PreferenceEnum.UNLIMITED_HINTS.value, value);
        flush(forceCloudSave, updateTimeStamp);
    }

    // "updateCloudTimer" is false for things like volume change to not go overboard with unnecessary calls
    private void flush(boolean updateCloudTimer, boolean updateTimestamp)
    {
        // TIMESTAMP is put before preferences.flush(), so the new time is written to disk together
        // with the change.
        if(updateTimestamp)
            updateTimestamp();

        // preferences.flush() runs for every setter, so each change is persisted locally right
        // away, whatever the cloud flags are.
        preferences.flush();

        // (re)starts the countdown after which the cloud save is made, so that rapid changes lead to a single save.
        if(MyGame.isCloudSavingEnabled())
        {
            // The countdown is armed only while cloud saving is enabled. Once armed, every later
            // flush resets it to 0.5 seconds: an armed change at t=0 and a volume change at t=0.3
            // push the upload to about t=0.8, and only one upload happens.
            if(updateCloudTimer || userInitiatedStartCountingDown)
            {
                Gdx.app.log(TAG, "Save to cloud countdown timer reset.");
                userInitiatedCloudSaveCountdown = 0.5F;
                userInitiatedStartCountingDown = true;
            }
        }
    }

    // rebuilds the cached maps from preferences and adds default entries for levels and packs not stored yet.
    private void resyncArrayMapsCache()
    {
        // Rebuilds both caches from the stored JSON strings; null or an empty string means no
        // saved progress and starts from an empty map.
        if(getPlayerLevelStates() == null || getPlayerLevelStates().isEmpty())
        {
            Gdx.app.log(TAG, "No level state preferences found, initializing map cache to default.");
            playerLevelStateArrayMapCache = new ObjectMap<>();
        } else
        {
            Gdx.app.log(TAG, "level state preferences found, initializing map cache to preferences data.");
            // AppSpecificUtils decodes the stored text, and its result becomes the cache.
            playerLevelStateArrayMapCache = AppSpecificUtils.playerLevelStatesFromString(getPlayerLevelStates());
        }

        // variable that if set to true will require "saving" since it changed levels present.
        boolean tempNeedsSaveOnLevelList = false;

        // add level states for non-existent ones and set them to defaults (not solved).
        for(String levelName : GlobalConstants.getInstance().levelIdToPackMapping.keySet())
        {
            // Adds an UNSOLVED state for each level in levelIdToPackMapping that has none; states
            // for levels missing from that mapping are kept.
            PlayerLevelState playerLevelState = playerLevelStateArrayMapCache.get(levelName);
            if(playerLevelState == null)
            {
                tempNeedsSaveOnLevelList = true;
                playerLevelStateArrayMapCache.put(levelName, new PlayerLevelState.Builder(levelName, false)
                        .state(PlayerLevelState.State.UNSOLVED)
                        .build());
            }
        }

        if(tempNeedsSaveOnLevelList)
        {
            Gdx.app.log(TAG, "Level Map added default values. Either first time run or app update with new levels added. Requires save.");
            // Saved with false, false, so filling in defaults neither moves TIMESTAMP nor arms a
            // cloud save, and which side counts as newer stays as it was.
            savePlayerLevelStateMap(false, false);
        }

        // DO THE SAME FOR LEVEL PACKS, GET THEM FROM PREFERENCES IF EXISTING ELSE INITIALIZE TO DEFAULT
        if(getLevelPacksStateProgress() == null || getLevelPacksStateProgress().isEmpty())
        {
            Gdx.app.log(TAG, "No level pack unlock progress found, initializing map cache to default.");
            levelPacksStateMapCache = new ArrayMap<>();
        } else
        {
            Gdx.app.log(TAG, "Level pack unlock progress found, initializing map cache to preferences data.");
            // Parsed with the same element class that saveLevelPacksStatesMap uses when saving.
            levelPacksStateMapCache = json.fromJson(ArrayMap.class, PackState.class, getLevelPacksStateProgress());
        }

        boolean tempNeedSaveOnPackList = false;
        // Normal, hex and calendar packs plus the single gallery pack; refreshConfig builds the
        // same list.
        Array<PackInfo> allPackInfos = new Array<>();
        allPackInfos.addAll(GlobalConstants.getInstance().getNormalPacksInfo());
        allPackInfos.addAll(GlobalConstants.getInstance().getHexPacksInfo());
        allPackInfos.addAll(GlobalConstants.getInstance().getCalendarPacksInfo());
        allPackInfos.add(GlobalConstants.getInstance().galleryPackInfo);

        for(PackInfo packInfo : allPackInfos)
        {
            PackState packState = levelPacksStateMapCache.get(packInfo.getId());
            if(packState == null)
            {
                // A new pack starts with 0 watched ads and NEED_MORE_ADS; refreshConfig, which
                // runs right after, may move it to UNLOCKED or READY_TO_UNLOCK.
                levelPacksStateMapCache.put(packInfo.getId(), new PackState(packInfo.getId(), 0, PackState.State.NEED_MORE_ADS));
                tempNeedSaveOnPackList = true;
            }
        }

        if(tempNeedSaveOnPackList)
        {
            Gdx.app.log(TAG, "Level packs unlock progress added default values. Either first time run or app update with new Level pack added. Requires save.");
            // As with levels, saved without moving TIMESTAMP or arming a cloud save.
            saveLevelPacksStatesMap(false, false);
        }

        // apply the current pack config to the cached pack states.
        refreshConfig();
    }

    // updates the cached pack states according to the current pack config, saving if anything changed.
    public void refreshConfig()
    {
        // Only moves states forward: a pack needing 0 ads goes to UNLOCKED from any other state,
        // and a NEED_MORE_ADS pack whose watched count reaches the requirement goes to
        // READY_TO_UNLOCK. Nothing here sets NEED_MORE_ADS. Being public, it can be rerun with new
        // pack config, and it saves only when a state changed.
        boolean tempNeedSaveOnPackList = false;
        Array<PackInfo> allPackInfos = new Array<>();
        allPackInfos.addAll(GlobalConstants.getInstance().getNormalPacksInfo());
        allPackInfos.addAll(GlobalConstants.getInstance().getHexPacksInfo());
        allPackInfos.addAll(GlobalConstants.getInstance().getCalendarPacksInfo());
        allPackInfos.add(GlobalConstants.getInstance().galleryPackInfo);

        for(PackInfo packInfo : allPackInfos)
        {
            PackState packState = levelPacksStateMapCache.get(packInfo.getId());

            // Packs without a cached state are skipped, not created; resyncArrayMapsCache is where
            // missing entries get added.
            if(packState == null)
            {
                continue;
            }

            // packs that require no ads are unlocked right away.
            if(packInfo.getRequiredAdsToUnlock() == 0 && levelPacksStateMapCache.get(packInfo.getId()).getState() != PackState.State.UNLOCKED)
            {
                // Example: a pack whose required ads count drops to 0 moves to UNLOCKED, even from
                // READY_TO_UNLOCK.
                levelPacksStateMapCache.get(packInfo.getId()).setState(PackState.State.UNLOCKED);
                tempNeedSaveOnPackList = true;
            }
            // enough ads watched, the pack becomes ready to unlock.
            else if(packInfo.getRequiredAdsToUnlock() <= packState.getWatchedAdsCount() && packState.getState() == PackState.State.NEED_MORE_ADS)
            {
                // Example: required 3, watched 3 and NEED_MORE_ADS becomes READY_TO_UNLOCK, while
                // with 2 watched it stays NEED_MORE_ADS. This branch does not set UNLOCKED.
                levelPacksStateMapCache.get(packInfo.getId()).setState(PackState.State.READY_TO_UNLOCK);
                tempNeedSaveOnPackList = true;
            }
        }

        if(tempNeedSaveOnPackList)
        {
            Gdx.app.log(TAG, "On refresh remote config. Pack states have been affected. Requires save.");
            saveLevelPacksStatesMap(false, false);
        }
    }

    /**
     * Builds the upload payload: toMap serialized to JSON, then encoded with the platform default
     * charset, which loadPreferencesFromBytes and mergeBytes decode back with new String.
     */
    private byte[] preferencesToBytes()
    {
        Map<String, Object> localPreferences = toMap();

        String jsonString = json.toJson(localPreferences);

        return jsonString.getBytes();
    }

    // if cloud data is invalid, local data is kept.
    // if cloud data is valid and local is invalid, local is overwritten with cloud data.
    // if both are valid, local is set to the union of both.
    public void loadPreferencesFromBytes(byte[] prefPayload)
    {
        // Three outcomes: no cloud data or no cloud TIMESTAMP leaves local unchanged; no local
        // TIMESTAMP writes the cloud entries over local; both present writes the merged map.
        // Either write is followed by preferences.flush() and resyncArrayMapsCache, so the caches
        // match the new strings.
        try
        {
            // Null, zero-length and whitespace-only payloads count as no cloud data.
            if(prefPayload == null || prefPayload.length == 0 || new String(prefPayload).trim().equals(""))
            {
                return; // cloud data invalid
            } else
            {
                Gdx.app.log(TAG, "Loading preferences from byte: " + new String(prefPayload));
                // Malformed JSON throws here and ends in the catch block below.
                HashMap<String, Object> cloudPrefsMap = json.fromJson(HashMap.class, new String(prefPayload));

                // check validity of cloud string
                if(cloudPrefsMap.get(PreferenceEnum.TIMESTAMP.value) == null)
                {
                    Gdx.app.log(TAG, "Cloud data is invalid, keep local version.");
                    return; // cloud data invalid, keep local version
                }

                // cloud data is valid, local version invalid check
                if(preferences.get().get(PreferenceEnum.TIMESTAMP.value) == null)
                {
                    Gdx.app.log(TAG, "Cloud data is valid and local version isn't, set preferences to cloud data.");
                    // Local has no TIMESTAMP, as on a fresh install whose saves all passed false
                    // for updateTimestamp, so the cloud values are taken as they are. Local keys
                    // missing from the cloud map stay, since put only adds and overwrites.
                    preferences.put(cloudPrefsMap);
                    // write preferences to local platform so we have local save again.
                    preferences.flush();

                    // The caches were built from the old strings, so they are rebuilt; map
                    // references callers got earlier no longer match the stored data.
                    resyncArrayMapsCache();
                } else
                {
                    Gdx.app.log(TAG, "Cloud data and local version are both valid, set preferences to union of both.");
                    // The merged map holds every key of both sides. Its TIMESTAMP is the newer
                    // side's, since no merge rule covers TIMESTAMP.
                    preferences.put(unionWith(cloudPrefsMap));
                    preferences.flush();

                    resyncArrayMapsCache();
                }
            }
        } catch(Exception e)
        {
            // Failures are only logged; the method returns normally either way.
            Gdx.app.log(TAG, "Error during load of preferences from bytes: " + e.getMessage());
        }
    }

    /**
     * Builds the current local map with toMap and lets mergePreferenceMapsLoad combine it with the
     * cloud map; the cast holds because toMap creates a HashMap.
     */
    private Map<String, Object> unionWith(HashMap<String, Object> cloudPrefsMap)
    {
        Gdx.app.log(TAG, "Merging preferences with cloud save.");
        HashMap<String, Object> localMap = (HashMap<String, Object>) toMap();
        return mergePreferenceMapsLoad(localMap, cloudPrefsMap);
    }

    /**
     * Starts from the side with the newer TIMESTAMP, then overrides shared keys with per-key
     * rules: max for counters, balances and unlock counts, OR for purchase, shown and unlocked
     * flags, AND for explicit sign-out, min for ad counters and expirations, declaration order for
     * the gift status, and AppSpecificUtils for level and pack progress. Shared keys without a
     * rule, such as volume or language, keep the newer side's value. Both maps need a Long
     * TIMESTAMP, and the result is one of the two inputs, changed in place.
     */
    public static Map<String, Object> mergePreferenceMapsLoad(HashMap<String, Object> localMap, HashMap<String, Object> cloudMap)
    {
        // SOURCE OF TRUTH
        HashMap<String, Object> sourceOfTruth;

        // JUST LOGGING
        for(Map.Entry<String, Object> entry : localMap.entrySet())
        {
            // Logs every entry of both inputs, including the full level-state JSON.
            Gdx.app.log(TAG, "LOCAL DATA on load: " + entry.getKey() + "=" + entry.getValue());
        }

        for(Map.Entry<String, Object> entry : cloudMap.entrySet())
        {
            Gdx.app.log(TAG, "CLOUD DATA on load: " + entry.getKey() + "=" + entry.getValue());
        }

        // the more recent map is the source of truth
        if((Long) localMap.get(PreferenceEnum.TIMESTAMP.value) < (Long) cloudMap.get(PreferenceEnum.TIMESTAMP.value))
        {
            Gdx.app.log(TAG, "Cloud data is more recent.");
            // sourceOfTruth is the cloud map itself, not a copy, so each later put writes into
            // cloudMap.
            sourceOfTruth = cloudMap;
        } else
        {
            Gdx.app.log(TAG, "Local data is more recent.");
            // Equal timestamps also land here, so a tie keeps the local side.
            sourceOfTruth = localMap;
        }

        // enum values of the maps get converted to their names to facilitate comparisons.
        for(Map.Entry<String, Object> entry : localMap.entrySet())
        {
            // getClass is called on every value, so each value must be non-null. The conversion
            // rewrites the input maps in place, the chosen sourceOfTruth among them.
            if(entry.getValue().getClass().isEnum())
            {
                entry.setValue(((Enum<?>) entry.getValue()).name());
            }
        }

        for(Map.Entry<String, Object> entry : cloudMap.entrySet())
        {
            if(entry.getValue().getClass().isEnum())
            {
                entry.setValue(((Enum<?>) entry.getValue()).name());
            }
        }

        // all keys that both maps have in common.
        Set<String> keys = new HashSet<>(localMap.keySet());
        // keys becomes the intersection of both key sets; only these keys get the per-key rules
        // below.
        keys.retainAll(cloudMap.keySet());

        // handle case when Key exists in one set and not the other by adding to the source of truth directly all values with key difference.
        for(Map.Entry<String, Object> entry : localMap.entrySet())
        {
            // sourceOfTruth is one of the two maps, so re-adding its own unique keys changes
            // nothing; in effect the other side's unique keys are copied in, so a key present only
            // in cloud appears in the result.
            if(!keys.contains(entry.getKey()))
                sourceOfTruth.put(entry.getKey(), entry.getValue());
        }

        for(Map.Entry<String, Object> entry : cloudMap.entrySet())
        {
            if(!keys.contains(entry.getKey()))
                sourceOfTruth.put(entry.getKey(), entry.getValue());
        }

        // a local progress reset newer than the cloud save overrides the cloud progress.
        Object resetProgressLocalObj = localMap.get(PreferenceEnum.LAST_RESET_PROGRESS_TIME.value);
        boolean overrideLocalByReset = false;
        if(resetProgressLocalObj != null)
        {
            {
                long reset = (Long) resetProgressLocalObj;
                Long cloudTimestamp = (Long) cloudMap.get(PreferenceEnum.TIMESTAMP.value);
                // Example: a local reset at 2000 against a cloud TIMESTAMP of 1500 gives true, so
                // cloud progress older than the reset is dropped below; with the cloud at 2500 it
                // stays false and the usual rules apply. The caller only merges after checking
                // that the cloud has a TIMESTAMP.
                overrideLocalByReset = reset > cloudTimestamp;
                if(overrideLocalByReset)
                    Gdx.app.log(TAG, "Cloud is overridden by reset.");
            }
        }

        // apply merging of the keys that exist in both maps
        for(String key : keys)
        {
            // Keys not matched by any branch keep whatever sourceOfTruth already holds.
            if(key.equals(PreferenceEnum.PLAYER_LEVEL_STATES.value))
            {
                String mergedPlayerLevelStates;

                if(overrideLocalByReset)
                {
                    // just apply local reset progress.
                    mergedPlayerLevelStates = (String) localMap.get(key);
                } else
                {
                    // Without a winning reset, AppSpecificUtils combines both level-state JSON
                    // strings.
                    mergedPlayerLevelStates = AppSpecificUtils.mergePlayerLevelStates(
                            (String) localMap.get(key), (String) cloudMap.get(key));
                }

                sourceOfTruth.put(key, mergedPlayerLevelStates);
            } else if(key.equals(PreferenceEnum.LEVEL_PACKS_STATE_PROGRESS.value))
            {
                // Pack progress is combined from both sides even after a winning reset, matching
                // resetProgress, which leaves pack state as stored.
                String mergedPackStates = AppSpecificUtils.mergePackStates(
                        (String) localMap.get(key), (String) cloudMap.get(key));

                sourceOfTruth.put(key, mergedPackStates);
            } else if(key.equals(PreferenceEnum.GENERATED_SQUARE_SMALL_COMPLETED.value) ||
                    key.equals(PreferenceEnum.GENERATED_SQUARE_MEDIUM_COMPLETED.value) ||
                    key.equals(PreferenceEnum.GENERATED_SQUARE_LARGE_COMPLETED.value) ||
                    key.equals(PreferenceEnum.GENERATED_HEX_SMALL_COMPLETED.value) ||
                    key.equals(PreferenceEnum.GENERATED_HEX_MEDIUM_COMPLETED.value) ||
                    key.equals(PreferenceEnum.GENERATED_HEX_LARGE_COMPLETED.value))
            {
                // Completed counts only grow in the merge: 4 local and 9 cloud give 9.
                sourceOfTruth.put(key, Math.max((Integer) localMap.get(key), (Integer) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.NUMBER_OF_HINTS.value))
            {
                // Hints take the larger side, so 2 local and 6 cloud merge to 6, even when the
                // newer side spent hints.
                sourceOfTruth.put(key, Math.max((Integer) localMap.get(key), (Integer) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.LAST_RESET_PROGRESS_TIME.value))
            {
                // if reset overrules the cloud latest version
                if(overrideLocalByReset)
                {
                    // The local reset time is kept when it is later than the cloud TIMESTAMP;
                    // otherwise the later of the two reset times is kept.
                    sourceOfTruth.put(key, localMap.get(key));
                } else
                {
                    sourceOfTruth.put(key, Math.max((Long) localMap.get(key), (Long) cloudMap.get(key)));
                }
            } else if(key.equals(PreferenceEnum.CURRENCY_BALANCE.value))
            {
                // Currency keeps the larger balance, whichever side is newer.
                sourceOfTruth.put(key, Math.max((Integer) localMap.get(key), (Integer) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.EXPERIENCE_BALANCE.value))
            {
                // XP is merged to the highest value
                sourceOfTruth.put(key, Math.max((Integer) localMap.get(key), (Integer) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.ALL_SQUARE_LEVEL_PACKS_UNLOCKED_ACTIVATED.value))
            {
                // if any of them is on, keep it on.
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.ALL_HEX_LEVEL_PACKS_UNLOCKED_ACTIVATED.value))
            {
                // The hex packs unlock purchase stays on if either side has it.
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.PERMANENT_XP_MULTIPLIER_ACTIVATED.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.NO_ADS_ACTIVATED.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.REMOVE_ADS_POP_UP_SHOWN_ONCE.value))
            {
                // Once shown on either side, the remove-ads pop-up counts as shown.
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.UNLIMITED_CURRENCY.value))
            {
                // these are toggles, if any is on we keep it on.
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.UNLIMITED_HINTS.value))
            {
                // these are toggles, if any is on we keep it on.
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.RATE_ME_WINDOW_DISPLAYED_COUNT.value))
            {
                // The displayed count takes the larger side.
                sourceOfTruth.put(key, Math.max((Integer) localMap.get(key), (int) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.TIME_BEFORE_SHOWING_AD.value))
            {
                // The smaller remaining time wins, so 30.5 and 120 merge to 30.5.
                sourceOfTruth.put(key, Math.min((Float) localMap.get(key), (Float) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.LEVELS_COUNT_BEFORE_SHOWING_AD.value))
            {
                // The smaller remaining level count wins, so 2 and 5 merge to 2.
                sourceOfTruth.put(key, Math.min((Integer) localMap.get(key), (Integer) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.USER_SIGNED_OUT_EXPLICITLY.value))
            {
                // only considered signed out explicitly if it is so on both sides.
                sourceOfTruth.put(key, (boolean) localMap.get(key) && (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.USER_HAS_BEEN_REWARDED_SOCIAL_FOLLOW.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.IS_FIRST_TIME_OPEN_APP.value))
            {
                // True when either side still reports first open, so it is false in the result
                // only when both sides are false.
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.IS_GAME_COMPLETE_MESSAGE_SHOWN.value))
            {
                // Unless local reset, if any are true, this key is true.
                boolean specialIsGameCompleteMessageShownIsTrue;

                if(overrideLocalByReset)
                {
                    // just apply local reset progress.
                    specialIsGameCompleteMessageShownIsTrue = (boolean) localMap.get(key);
                } else
                {
                    // Without a winning reset, shown on either side means shown.
                    specialIsGameCompleteMessageShownIsTrue = (boolean) localMap.get(key) || (boolean) cloudMap.get(key);
                }

                sourceOfTruth.put(key, specialIsGameCompleteMessageShownIsTrue);
            } else if(key.equals(PreferenceEnum.LAST_PLAYED_LEVEL.value))
            {
                // keep the source of truth value unless a local reset overrides it.
                String lastPlayedLevelString = (String) sourceOfTruth.get(key);

                // Without a reset, the newer side's name already in sourceOfTruth is put back
                // unchanged; with a reset the local name wins, even when it is the empty string
                // resetProgress stores.
                if(overrideLocalByReset)
                {
                    lastPlayedLevelString = (String) localMap.get(key);
                }

                sourceOfTruth.put(key, lastPlayedLevelString);
            } else if(key.equals(PreferenceEnum.ART_GALLERY_UNLOCKED_LEVELS_COUNT.value))
            {
                // The gallery unlock count takes the larger side.
                int levelsCountUnlocked = Math.max((Integer) localMap.get(key), (Integer) cloudMap.get(key));

                sourceOfTruth.put(key, levelsCountUnlocked);
            } else if(key.equals(PreferenceEnum.WELCOME_GIFT_STATUS.value))
            {
                // we take the furthest status
                WelcomeGiftWindow.Status welcomeLocal = WelcomeGiftWindow.Status.valueOf((String) localMap.get(key));
                // valueOf throws IllegalArgumentException for a name that is not a Status
                // constant; in loadPreferencesFromBytes that ends in its catch.
                WelcomeGiftWindow.Status welcomeCloud = WelcomeGiftWindow.Status.valueOf((String) cloudMap.get(key));

                // compareTo follows declaration order in WelcomeGiftWindow.Status, so the constant
                // declared later wins; equal statuses keep local.
                if(welcomeLocal.compareTo(welcomeCloud) < 0)
                {
                    sourceOfTruth.put(key, welcomeCloud.name());
                } else
                {
                    sourceOfTruth.put(key, welcomeLocal.name());
                }
            } else if(key.equals(PreferenceEnum.STORE_BUNDLE_DEAL_WAS_SHOWN.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.STORE_BUNDLE_DEAL_ENDING_SOON_WAS_SHOWN.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.STORE_BUNDLE_DEAL_EXPIRATION_TIME.value))
            {
                // Expiration keeps the earlier time, so 5000 and 8000 give 5000, and a side
                // storing 0 makes the result 0.
                sourceOfTruth.put(key, Math.min((long) localMap.get(key), (long) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.STORE_BUNDLE_DEAL_LAST_TIME_SHOWN.value))
            {
                // The last-shown time keeps the later of the two.
                sourceOfTruth.put(key, Math.max((long) localMap.get(key), (long) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.HEX_INTRODUCTION_WINDOW_SHOWN.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.HEX_INTRODUCTION_WINDOW_SHOWN_TIME.value))
            {
                // we keep the earliest time seen.
                sourceOfTruth.put(key, Math.min((long) localMap.get(key), (long) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.HEX_DEAL_WAS_SHOWN.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.HEX_DEAL_EXPIRATION_TIME.value))
            {
                sourceOfTruth.put(key, Math.min((long) localMap.get(key), (long) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.HEX_DEAL_LAST_TIME_SHOWN.value))
            {
                sourceOfTruth.put(key, Math.max((long) localMap.get(key), (long) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.MUSIC_TRACK_1_UNLOCKED.value))
            {
                // Each of the five track unlock flags stays on if either side has it.
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.MUSIC_TRACK_2_UNLOCKED.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.MUSIC_TRACK_3_UNLOCKED.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.MUSIC_TRACK_4_UNLOCKED.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.MUSIC_TRACK_5_UNLOCKED.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.STATS_PLAY_TIME_COUNT.value))
            {
                // Stats keep the larger value of each counter on both sides.
                sourceOfTruth.put(key, Math.max((float) localMap.get(key), (float) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.STATS_LEVEL_RESTART_COUNT.value))
            {
                sourceOfTruth.put(key, Math.max((int) localMap.get(key), (int) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.STATS_COLOR_TILES_PLACED_INVENTORY_COUNT.value))
            {
                sourceOfTruth.put(key, Math.max((int) localMap.get(key), (int) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.STATS_COLOR_TILES_PLACED_PLAYAREA_COUNT.value))
            {
                sourceOfTruth.put(key, Math.max((int) localMap.get(key), (int) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.STATS_HINTS_USED_COUNT.value))
            {
                sourceOfTruth.put(key, Math.max((int) localMap.get(key), (int) cloudMap.get(key)));
            }
        }

        // JUST LOGGING
        for(Map.Entry<String, Object> entry : sourceOfTruth.entrySet())
        {
            Gdx.app.log(TAG, "Merged preferences on load: " + entry.getKey() + "=" + entry.getValue());
        }

        // Returns localMap or cloudMap itself, now holding the merged values.
        return sourceOfTruth;
    }

    /**
     * Same structure as mergePreferenceMapsLoad and used by mergeBytes on two payloads. It has no
     * rules for hints, currency, XP, the purchase flags, the remove-ads pop-up, ad counters,
     * explicit sign-out, the social follow reward or first open, so those shared keys take the
     * newer side's value here.
     */
    public static Map<String, Object> mergePreferenceMapsOnSave(HashMap<String, Object> localMap, HashMap<String, Object> cloudMap)
    {
        // SOURCE OF TRUTH
        HashMap<String, Object> sourceOfTruth;

        // JUST LOGGING
        for(Map.Entry<String, Object> entry : localMap.entrySet())
        {
            Gdx.app.log(TAG, "LOCAL DATA on save: " + entry.getKey() + "=" + entry.getValue());
        }

        for(Map.Entry<String, Object> entry : cloudMap.entrySet())
        {
            Gdx.app.log(TAG, "CLOUD DATA on save: " + entry.getKey() + "=" + entry.getValue());
        }

        // the more recent map is the source of truth
        if((Long) localMap.get(PreferenceEnum.TIMESTAMP.value) < (Long) cloudMap.get(PreferenceEnum.TIMESTAMP.value))
        {
            Gdx.app.log(TAG, "Cloud data is more recent.");
            sourceOfTruth = cloudMap;
        } else
        {
            Gdx.app.log(TAG, "Local data is more recent.");
            // A tie keeps the local side, as in the load merge.
            sourceOfTruth = localMap;
        }

        // enum values of the maps get converted to their names to facilitate comparisons.
        for(Map.Entry<String, Object> entry : localMap.entrySet())
        {
            if(entry.getValue().getClass().isEnum())
            {
                entry.setValue(((Enum<?>) entry.getValue()).name());
            }
        }

        for(Map.Entry<String, Object> entry : cloudMap.entrySet())
        {
            if(entry.getValue().getClass().isEnum())
            {
                entry.setValue(((Enum<?>) entry.getValue()).name());
            }
        }

        // all keys that both maps have in common.
        Set<String> keys = new HashSet<>(localMap.keySet());
        keys.retainAll(cloudMap.keySet());

        // handle case when Key exists in one set and not the other by adding to the source of truth directly all values with key difference.
        for(Map.Entry<String, Object> entry : localMap.entrySet())
        {
            if(!keys.contains(entry.getKey()))
                sourceOfTruth.put(entry.getKey(), entry.getValue());
        }

        for(Map.Entry<String, Object> entry : cloudMap.entrySet())
        {
            if(!keys.contains(entry.getKey()))
                sourceOfTruth.put(entry.getKey(), entry.getValue());
        }

        // a local progress reset newer than the cloud save overrides the cloud progress.
        Object resetProgressLocalObj = localMap.get(PreferenceEnum.LAST_RESET_PROGRESS_TIME.value);
        boolean overrideLocalByReset = false;
        if(resetProgressLocalObj != null)
        {
            {
                long reset = (Long) resetProgressLocalObj;
                Long cloudTimestamp = (Long) cloudMap.get(PreferenceEnum.TIMESTAMP.value);
                // Same reset rule as the load merge: a local reset later than the cloud TIMESTAMP
                // keeps local level states, reset time, game-complete flag and last played level.
                overrideLocalByReset = reset > cloudTimestamp;
                if(overrideLocalByReset)
                    Gdx.app.log(TAG, "Cloud is overridden by reset.");
            }
        }

        // apply merging of the keys that exist in both maps
        for(String key : keys)
        {
            if(key.equals(PreferenceEnum.PLAYER_LEVEL_STATES.value))
            {
                String mergedPlayerLevelStates;

                if(overrideLocalByReset)
                {
                    // just apply local reset progress.
                    mergedPlayerLevelStates = (String) localMap.get(key);
                } else
                {
                    mergedPlayerLevelStates = AppSpecificUtils.mergePlayerLevelStates(
                            (String) localMap.get(key), (String) cloudMap.get(key));
                }

                sourceOfTruth.put(key, mergedPlayerLevelStates);
            } else if(key.equals(PreferenceEnum.LEVEL_PACKS_STATE_PROGRESS.value))
            {
                String mergedPackStates = AppSpecificUtils.mergePackStates(
                        (String) localMap.get(key), (String) cloudMap.get(key));

                // Packs are merged from both sides whether or not a reset won.
                sourceOfTruth.put(key, mergedPackStates);
            } else if(key.equals(PreferenceEnum.GENERATED_SQUARE_SMALL_COMPLETED.value) ||
                    key.equals(PreferenceEnum.GENERATED_SQUARE_MEDIUM_COMPLETED.value) ||
                    key.equals(PreferenceEnum.GENERATED_SQUARE_LARGE_COMPLETED.value) ||
                    key.equals(PreferenceEnum.GENERATED_HEX_SMALL_COMPLETED.value) ||
                    key.equals(PreferenceEnum.GENERATED_HEX_MEDIUM_COMPLETED.value) ||
                    key.equals(PreferenceEnum.GENERATED_HEX_LARGE_COMPLETED.value))
            {
                // Completed counts take the larger side.
                sourceOfTruth.put(key, Math.max((Integer) localMap.get(key), (Integer) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.LAST_RESET_PROGRESS_TIME.value))
            {
                // if reset overrules the cloud latest version
                if(overrideLocalByReset)
                {
                    sourceOfTruth.put(key, localMap.get(key));
                } else
                {
                    sourceOfTruth.put(key, Math.max((Long) localMap.get(key), (Long) cloudMap.get(key)));
                }
            } else if(key.equals(PreferenceEnum.RATE_ME_WINDOW_DISPLAYED_COUNT.value))
            {
                // The rate-me displayed count takes the larger side.
                sourceOfTruth.put(key, Math.max((Integer) localMap.get(key), (int) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.IS_GAME_COMPLETE_MESSAGE_SHOWN.value))
            {
                // Unless local reset, if any are true, this key is true.
                boolean specialIsGameCompleteMessageShownIsTrue;

                if(overrideLocalByReset)
                {
                    // just apply local reset progress.
                    specialIsGameCompleteMessageShownIsTrue = (boolean) localMap.get(key);
                } else
                {
                    specialIsGameCompleteMessageShownIsTrue = (boolean) localMap.get(key) || (boolean) cloudMap.get(key);
                }

                sourceOfTruth.put(key, specialIsGameCompleteMessageShownIsTrue);
            } else if(key.equals(PreferenceEnum.LAST_PLAYED_LEVEL.value))
            {
                // keep the source of truth value unless a local reset overrides it.
                String lastPlayedLevelString = (String) sourceOfTruth.get(key);

                if(overrideLocalByReset)
                {
                    lastPlayedLevelString = (String) localMap.get(key);
                }

                sourceOfTruth.put(key, lastPlayedLevelString);
            } else if(key.equals(PreferenceEnum.ART_GALLERY_UNLOCKED_LEVELS_COUNT.value))
            {
                // The gallery unlock count takes the larger side.
                sourceOfTruth.put(key, Math.max((Integer) localMap.get(key), (Integer) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.WELCOME_GIFT_STATUS.value))
            {
                // we take the furthest status
                WelcomeGiftWindow.Status welcomeLocal = WelcomeGiftWindow.Status.valueOf((String) localMap.get(key));
                WelcomeGiftWindow.Status welcomeCloud = WelcomeGiftWindow.Status.valueOf((String) cloudMap.get(key));

                // The status declared later in WelcomeGiftWindow.Status wins; equal statuses keep
                // local.
                if(welcomeLocal.compareTo(welcomeCloud) < 0)
                {
                    sourceOfTruth.put(key, welcomeCloud.name());
                } else
                {
                    sourceOfTruth.put(key, welcomeLocal.name());
                }
            } else if(key.equals(PreferenceEnum.STORE_BUNDLE_DEAL_WAS_SHOWN.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.STORE_BUNDLE_DEAL_ENDING_SOON_WAS_SHOWN.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.STORE_BUNDLE_DEAL_EXPIRATION_TIME.value))
            {
                // Expirations keep the earlier time, as in the load merge.
                sourceOfTruth.put(key, Math.min((long) localMap.get(key), (long) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.STORE_BUNDLE_DEAL_LAST_TIME_SHOWN.value))
            {
                sourceOfTruth.put(key, Math.max((long) localMap.get(key), (long) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.HEX_INTRODUCTION_WINDOW_SHOWN.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.HEX_INTRODUCTION_WINDOW_SHOWN_TIME.value))
            {
                // we keep the earliest time seen.
                sourceOfTruth.put(key, Math.min((long) localMap.get(key), (long) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.HEX_DEAL_WAS_SHOWN.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.HEX_DEAL_EXPIRATION_TIME.value))
            {
                sourceOfTruth.put(key, Math.min((long) localMap.get(key), (long) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.HEX_DEAL_LAST_TIME_SHOWN.value))
            {
                sourceOfTruth.put(key, Math.max((long) localMap.get(key), (long) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.MUSIC_TRACK_1_UNLOCKED.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.MUSIC_TRACK_2_UNLOCKED.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.MUSIC_TRACK_3_UNLOCKED.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.MUSIC_TRACK_4_UNLOCKED.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.MUSIC_TRACK_5_UNLOCKED.value))
            {
                sourceOfTruth.put(key, (boolean) localMap.get(key) || (boolean) cloudMap.get(key));
            } else if(key.equals(PreferenceEnum.STATS_PLAY_TIME_COUNT.value))
            {
                // Stats keep the larger value of each counter.
                sourceOfTruth.put(key, Math.max((float) localMap.get(key), (float) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.STATS_LEVEL_RESTART_COUNT.value))
            {
                sourceOfTruth.put(key, Math.max((int) localMap.get(key), (int) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.STATS_COLOR_TILES_PLACED_INVENTORY_COUNT.value))
            {
                sourceOfTruth.put(key, Math.max((int) localMap.get(key), (int) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.STATS_COLOR_TILES_PLACED_PLAYAREA_COUNT.value))
            {
                sourceOfTruth.put(key, Math.max((int) localMap.get(key), (int) cloudMap.get(key)));
            } else if(key.equals(PreferenceEnum.STATS_HINTS_USED_COUNT.value))
            {
                sourceOfTruth.put(key, Math.max((int) localMap.get(key), (int) cloudMap.get(key)));
            }
        }

        // JUST LOGGING
        for(Map.Entry<String, Object> entry : sourceOfTruth.entrySet())
        {
            Gdx.app.log(TAG, "Merged preferences on save: " + entry.getKey() + "=" + entry.getValue());
        }

        // Returns one of the two input maps, changed in place.
        return sourceOfTruth;
    }

    /**
     * Decodes both payloads, then returns whichever side has a TIMESTAMP, or the save-side merge
     * when both do. Malformed JSON is not caught here and reaches the caller.
     */
    public static byte[] mergeBytes(byte[] localSave, byte[] cloudSave)
    {
        Gdx.app.log(TAG, "Merging bytes array.");

        // initialize maps from byte sequences
        Json json = new Json();

        HashMap<String, Object> localMap;
        // Null, zero-length and whitespace-only payloads become empty maps and so count as having
        // no TIMESTAMP.
        if(localSave == null || localSave.length == 0 || new String(localSave).trim().equals(""))
        {
            localMap = new HashMap<>();
        } else
        {
            // Parsed into a raw HashMap; the merge casts expect TIMESTAMP and the other values to
            // come back as the wrapper types they name.
            localMap = json.fromJson(HashMap.class, new String(localSave));
        }

        HashMap<String, Object> cloudMap;
        if(cloudSave == null || cloudSave.length == 0 || new String(cloudSave).trim().equals(""))
        {
            cloudMap = new HashMap<>();
        } else
        {
            cloudMap = json.fromJson(HashMap.class, new String(cloudSave));
        }

        // NULL CASES
        if(localMap.get(PreferenceEnum.TIMESTAMP.value) == null && cloudMap.get(PreferenceEnum.TIMESTAMP.value) == null)
        {
            Gdx.app.log(TAG, "Both arrays are invalid, returning null.");

            // Neither side has a TIMESTAMP, so null is returned instead of bytes and callers must
            // handle null.
            return null;
        } else if(localMap.get(PreferenceEnum.TIMESTAMP.value) == null)
        {
            Gdx.app.log(TAG, "Byte array local is invalid, returning array cloud.");

            // The cloud side is re-encoded from the parsed map rather than returned as the
            // original bytes.
            return json.toJson(cloudMap).getBytes();
        } else if(cloudMap.get(PreferenceEnum.TIMESTAMP.value) == null)
        {
            Gdx.app.log(TAG, "Byte array cloud is invalid, returning array local.");

            return json.toJson(localMap).getBytes();
        } else
        {
            // both arrays are valid, merge maps.
            Gdx.app.log(TAG, "Both Byte arrays are valid, returning union.");

            // Both valid: the merged map is encoded back to bytes with the platform default
            // charset.
            return json.toJson(mergePreferenceMapsOnSave(localMap, cloudMap)).getBytes();
        }
    }

    // clears the user level progress and marks the reset time so it overrides the cloud progress
    public void resetProgress()
    {
        // Empty strings make resyncArrayMapsCache treat level progress as absent, so it rebuilds
        // every level as UNSOLVED and saves that; pack states are left as stored.
        // getLastPlayedLevel then returns the empty last played level unchanged.
        preferences.putString(PreferenceEnum.PLAYER_LEVEL_STATES.value, "");
        preferences.putString(PreferenceEnum.LAST_PLAYED_LEVEL.value, "");

        // just a normal flush, no cloud save or timestamp update here.
        flush(false, false);

        // rebuild the cached maps from the cleared preferences.
        resyncArrayMapsCache();

        // Clearing this flag stamps TIMESTAMP. The reset time written next is what the merges
        // compare with the cloud TIMESTAMP: when it is later, the cleared level states, the empty
        // last played level and this false flag win over the cloud values.
        setIsGameCompleteMessageShown(false);

        // MUST BE THE LAST THING
        setLastResetProgressTime(TimeUtils.millis());

        // save changes and timestamp
        flush(true, true);
    }

    // counts down the cloud save timers and saves to the cloud when one of them expires.
    public void updateCloudSaveTimer(float delta)
    {
        // Takes elapsed time in seconds, matching the 300-second auto-save. The auto-save timer
        // counts down even while cloud saving is disabled, so it can already be below 0 when
        // saving gets enabled, and the first call after that uploads at once.
        autoSaveCountdown -= delta;

        // The short countdown runs only after flush has armed it; otherwise it stays at 0.5 and
        // cannot trigger.
        if(userInitiatedStartCountingDown)
            userInitiatedCloudSaveCountdown -= delta;

        if(MyGame.isCloudSavingEnabled())
        {
            // Either timer going below 0 triggers one upload, and both are reset together, so a
            // user-initiated save also restarts the 5-minute timer.
            if(userInitiatedCloudSaveCountdown < 0 || autoSaveCountdown < 0)
            {
                System.out.println("Save to cloud countdown reached 0, starting cloud saving process.");

                // reset the timers
                userInitiatedStartCountingDown = false;
                userInitiatedCloudSaveCountdown = 0.5F;
                autoSaveCountdown = 300.0F;

                // toMap runs at the moment of upload, so the payload holds everything flushed up
                // to now.
                platformServices.save(preferencesToBytes());
            }
        }
    }
}
