/*
 * Holds one lazily created object that carries the game's pack catalog and every tunable setting.
 * The constructor first builds the config objects with their default values. It then builds the
 * square, hex, gallery and calendar pack descriptors in a fixed order and derives level totals and
 * the largest pack size from them. Outside editor mode it also fills two lookup maps from bundled
 * JSON files. setConfig later overwrites tunables from a JSON string, keeping the current value
 * for any key that is missing, and can push new ad-unlock counts into the unlockable pack
 * descriptors. ExperienceConfig turns experience totals into user levels using a 28-entry table of
 * per-level targets plus a fixed target for every level after it.
 */
package com.miriro.chroma.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.miriro.chroma.Theme.ColorTheme;
import com.miriro.chroma.components.PackInfo;
import com.miriro.chroma.enums.GiftType;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.services.PlatformServices;
import com.miriro.chroma.models.levelComplete.ExperienceLevelInfo;
import com.miriro.chroma.utils.AppSpecificUtils;
import com.miriro.chroma.utils.CommonUtils;

import java.util.HashMap;

/**
 * Reached through getInstance, which builds one instance and then reuses it. The constructor reads
 * libGDX graphics and file services and the static isEditor flag, so libGDX must be running, and
 * the flag set, before the first call.
 */
public class GlobalConstants {

    /**
     * Null until the first getInstance call, then kept for the rest of the process.
     */
    private static GlobalConstants instance;
    /**
     * Read only at the end of the constructor. Changing it after the first getInstance call has no
     * effect on the mapping tables, which were already loaded or skipped.
     */
    public static boolean isEditor = false;
    /**
     * Computed once when the class is initialized, so any reference to this class needs Gdx.files
     * to be ready. It counts the entries in levelsInfo/levels whose names start with "0-". For
     * example, "0-12" is counted but "10-3" and "3-0" are not.
     */
    public static int GALLERY_LEVEL_COUNT = Gdx.files.internal("levelsInfo/levels").list((dir, fileName) -> {
        // An empty name is rejected here, before charAt(0) is called on it.
        if(fileName.isEmpty()) {
            return false;
        }
        // The prefix check needs a zero followed by a dash. A name starting with "01" or "0_" is
        // not counted.
        if(fileName.charAt(0) == '0' && fileName.charAt(1) == '-') {
            return true;
        }
        return false;
    }).length;

    //levelsInfo/mappings/filename-levelid-mapping.json
    public final HashMap<String, ArrayMap<String, String>> filenameToLevelIdMapping = new HashMap<>();
    /**
     * Maps a level id to a pack name, filled from levelid-packid-mapping.json. It stays empty in
     * editor mode, or when that file is missing or cannot be read. If an id appears twice, the
     * later entry replaces the earlier one.
     */
    public final HashMap<String, String> levelIdToPackMapping = new HashMap<>(256);

    /**
     * Square packs in insertion order. Lookups scan this list first, and its first element is the
     * fallback that both lookup methods return when nothing matches.
     */
    private final Array<PackInfo> normalPacksInfo = new Array<>();
    /**
     * Hex packs in insertion order. Lookups scan this list after the square packs.
     */
    private final Array<PackInfo> hexPacksInfo = new Array<>();
    /**
     * Calendar packs, all built with a level count of zero. They are excluded from the totals and
     * from LARGEST_PACK, but they are searched by both lookup methods and get their own bucket in
     * the filename mapping.
     */
    private final Array<PackInfo> calendarPacksInfo = new Array<>();

    /**
     * Set in the constructor from the back-buffer aspect ratio. Both branches assign 1, so the
     * value is 1 on every screen shape.
     */
    public final float GAME_OBJECTS_SCALE;

    /**
     * Each config below is an instance of a non-static inner class, so it can only exist alongside
     * this outer object. setConfig writes their private fields directly, which the enclosing class
     * is allowed to do.
     */
    public final PlayerConfig playerConfig;
    public final LevelPacksConfig levelPacksConfig;
    public final SettingsConfig settingsConfig;
    public final RateMeWindowConfig rateMeWindowConfig;
    public final RemoveAdsWindowConfig removeAdsWindowConfig;
    public final InterstitialAdConfig interstitialAdConfig;
    public final BannerAdConfig bannerAdConfig;
    public final RewardedAdConfig rewardedAdConfig;
    public final DailyNotificationToPlaySettings dailyNotificationToPlaySettings;
    public final ExperienceConfig experienceConfig;
    public final ChallengeModeConfig challengeModeConfig;
    public final DailyPuzzlesConfig dailyPuzzlesConfig;
    public final InfinitePuzzlesConfig infinitePuzzlesConfig;
    public final WelcomeRewardConfig welcomeRewardConfig;
    public final StoreConfig storeConfig;

    /**
     * Number of square packs. With the list built in the constructor this is 16.
     */
    public final int NORMAL_PACK_COUNT;
    /**
     * Sum of the square pack level counts: 3 packs of 48 and 13 packs of 30, giving 144 + 390 =
     * 534.
     */
    public final int TOTAL_NORMAL_LEVEL_COUNT;

    /**
     * Number of hex packs. With the current list this is 9.
     */
    public final int HEX_PACK_COUNT;
    /**
     * Sum of the hex pack level counts: one pack of 15 and eight packs of 30, giving 255.
     */
    public final int TOTAL_HEX_LEVEL_COUNT;

    /**
     * Largest level count across square and hex packs only. With the current data this is 48, from
     * the first three square packs. Gallery and calendar packs are not considered.
     */
    public final int LARGEST_PACK;

    /**
     * Built separately and never added to any of the three arrays. The id and filename-substring
     * lookups therefore do not find it, and a lookup with its key returns the first square pack.
     * The field is public and not final, so other code can replace it.
     */
    public PackInfo galleryPackInfo;

    /**
     * The order here matters. Configs are created first because the unlockable packs read ad
     * counts from levelPacksConfig. The counts are derived only after each list is complete. The
     * mapping tables are loaded last, and only outside editor mode.
     */
    private GlobalConstants() {
        // Height divided by width, so a portrait 1080x2400 buffer gives about 2.22. Since both
        // branches assign 1f, the result does not change the scale.
        float ratio = (float) Gdx.graphics.getBackBufferHeight() / Gdx.graphics.getBackBufferWidth();
        if (ratio < 1.5f) {
            GAME_OBJECTS_SCALE = 1f;
        }
        else {
            GAME_OBJECTS_SCALE = 1f;
        }

        // At this point setConfig has not run, so the unlockable packs built below receive the
        // default ad counts (3 for square, 4 for hex). refreshValues updates them later.
        playerConfig = new PlayerConfig();
        levelPacksConfig = new LevelPacksConfig();
        settingsConfig = new SettingsConfig();
        rateMeWindowConfig = new RateMeWindowConfig();
        removeAdsWindowConfig = new RemoveAdsWindowConfig();
        interstitialAdConfig = new InterstitialAdConfig();
        bannerAdConfig = new BannerAdConfig();
        rewardedAdConfig = new RewardedAdConfig();
        dailyNotificationToPlaySettings = new DailyNotificationToPlaySettings();
        experienceConfig = new ExperienceConfig();
        challengeModeConfig = new ChallengeModeConfig();
        dailyPuzzlesConfig = new DailyPuzzlesConfig();
        infinitePuzzlesConfig = new InfinitePuzzlesConfig();
        welcomeRewardConfig = new WelcomeRewardConfig();
        storeConfig = new StoreConfig();

        normalPacksInfo.add(new PackInfo("1", "1", CommonUtils.toRoman(1),
                MyBundle.PACK_NAME_1,
                48, 0,
                PackInfo.AccessType.FREE, 
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.NOVICE,
                PlatformServices.AchievementName.COLOR_PACK));

        normalPacksInfo.add(new PackInfo("2", "2", CommonUtils.toRoman(2),
                MyBundle.PACK_NAME_2,
                48, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.BEGINNER,
                PlatformServices.AchievementName.VISION_PACK));

        normalPacksInfo.add(new PackInfo("3", "3", CommonUtils.toRoman(3),
                MyBundle.PACK_NAME_3,
                48, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.BEGINNER,
                PlatformServices.AchievementName.DISCOVERY_PACK));

        normalPacksInfo.add(new PackInfo("4", "4", CommonUtils.toRoman(4),
                MyBundle.PACK_NAME_4,
                30, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                PlatformServices.AchievementName.TRANQUILITY_PACK));

        normalPacksInfo.add(new PackInfo("5", "5", CommonUtils.toRoman(5),
                MyBundle.PACK_NAME_5,
                30, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                PlatformServices.AchievementName.PERCEPTION_PACK));

        normalPacksInfo.add(new PackInfo("6", "6", CommonUtils.toRoman(6),
                MyBundle.PACK_NAME_6,
                30, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.ADVANCED,
                PlatformServices.AchievementName.HARMONY_PACK));

        normalPacksInfo.add(new PackInfo("7", "7", CommonUtils.toRoman(7),
                MyBundle.PACK_NAME_7,
                30, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.EXPERT,
                PlatformServices.AchievementName.SERENITY_PACK));

        // From here the square packs are unlockable by watching ads. They have no name bundle and
        // no achievement, and their Roman labels restart at I. The required ad count is copied
        // from levelPacksConfig at construction time.
        normalPacksInfo.add(new PackInfo("8", "8", CommonUtils.toRoman(1),
                null,
                30, levelPacksConfig.getAdsToWatchToUnlockNormalPack(),
                PackInfo.AccessType.UNLOCKABLE_SQUARE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.NOVICE,
                null)); //pack 8

        normalPacksInfo.add(new PackInfo("9", "9", CommonUtils.toRoman(2),
                null,
                30, levelPacksConfig.getAdsToWatchToUnlockNormalPack(),
                PackInfo.AccessType.UNLOCKABLE_SQUARE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.BEGINNER,
                null)); //pack 9

        // From this entry on, the first two string arguments differ ("12" and "10" here), and the
        // trailing comment repeats the first one. Pack order in the array follows insertion, not
        // the numeric value of either argument.
        normalPacksInfo.add(new PackInfo("12", "10", CommonUtils.toRoman(3),
                null,
                30, levelPacksConfig.getAdsToWatchToUnlockNormalPack(),
                PackInfo.AccessType.UNLOCKABLE_SQUARE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.BEGINNER,
                null)); //pack 12

        normalPacksInfo.add(new PackInfo("10", "11", CommonUtils.toRoman(4),
                null,
                30, levelPacksConfig.getAdsToWatchToUnlockNormalPack(),
                PackInfo.AccessType.UNLOCKABLE_SQUARE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                null)); //pack 10

        normalPacksInfo.add(new PackInfo("13", "12", CommonUtils.toRoman(5),
                null,
                30, levelPacksConfig.getAdsToWatchToUnlockNormalPack(),
                PackInfo.AccessType.UNLOCKABLE_SQUARE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                null)); //pack 13

        normalPacksInfo.add(new PackInfo("15", "13", CommonUtils.toRoman(6),
                null,
                30, levelPacksConfig.getAdsToWatchToUnlockNormalPack(),
                PackInfo.AccessType.UNLOCKABLE_SQUARE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                null)); //pack 15

        normalPacksInfo.add(new PackInfo("11", "14", CommonUtils.toRoman(7),
                null,
                30, levelPacksConfig.getAdsToWatchToUnlockNormalPack(),
                PackInfo.AccessType.UNLOCKABLE_SQUARE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.ADVANCED,
                null)); //pack 11

        normalPacksInfo.add(new PackInfo("16", "15", CommonUtils.toRoman(8),
                null,
                30, levelPacksConfig.getAdsToWatchToUnlockNormalPack(),
                PackInfo.AccessType.UNLOCKABLE_SQUARE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.ADVANCED,
                null)); //pack 16

        normalPacksInfo.add(new PackInfo("14", "16", CommonUtils.toRoman(9),
                null,
                30, levelPacksConfig.getAdsToWatchToUnlockNormalPack(),
                PackInfo.AccessType.UNLOCKABLE_SQUARE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.EXPERT,
                null)); //pack 14

        // Counted after all square packs are added, so adding a pack above changes this count and
        // the totals automatically.
        NORMAL_PACK_COUNT = normalPacksInfo.size;
        int totalNormalLevelCount = 0;
        // Shared with the hex loop below, so after both loops it holds the maximum over square and
        // hex packs together.
        int largestPackLevelCount = 0;
        // A single pass sums the level counts and keeps the running maximum. For example, 48 + 48
        // + 48 + 30 × 13 = 534, with a maximum of 48.
        for (PackInfo normalPackInfo : normalPacksInfo) {
            totalNormalLevelCount += normalPackInfo.getLevelCount();
            largestPackLevelCount = Math.max(largestPackLevelCount, normalPackInfo.getLevelCount());
        }

        // Assigned once because the field is final. The running sum above is needed to build it.
        TOTAL_NORMAL_LEVEL_COUNT = totalNormalLevelCount;

        // The only free hex pack, with 15 levels and a localized sample name. Every later hex pack
        // is unlockable.
        hexPacksInfo.add(new PackInfo("h1", "h1", CommonUtils.toRoman(1),
                MyBundle.PACK_NAME_HEX_SAMPLE,
                15, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.NOVICE,
                null));

        hexPacksInfo.add(new PackInfo("h2", "h2", CommonUtils.toRoman(1),
                null,
                30, levelPacksConfig.getAdsToWatchToUnlockHexPack(),
                PackInfo.AccessType.UNLOCKABLE_HEX,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.BEGINNER,
                null)); //h2

        hexPacksInfo.add(new PackInfo("h7", "h3", CommonUtils.toRoman(2),
                null,
                30, levelPacksConfig.getAdsToWatchToUnlockHexPack(),
                PackInfo.AccessType.UNLOCKABLE_HEX,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.BEGINNER,
                null)); //h7

        hexPacksInfo.add(new PackInfo("h3", "h4", CommonUtils.toRoman(3),
                null,
                30, levelPacksConfig.getAdsToWatchToUnlockHexPack(),
                PackInfo.AccessType.UNLOCKABLE_HEX,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                null)); //h3

        hexPacksInfo.add(new PackInfo("h4", "h5", CommonUtils.toRoman(4),
                null,
                30, levelPacksConfig.getAdsToWatchToUnlockHexPack(),
                PackInfo.AccessType.UNLOCKABLE_HEX,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                null)); //h4

        hexPacksInfo.add(new PackInfo("h8", "h6", CommonUtils.toRoman(5),
                null,
                30, levelPacksConfig.getAdsToWatchToUnlockHexPack(),
                PackInfo.AccessType.UNLOCKABLE_HEX,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                null)); //h8

        hexPacksInfo.add(new PackInfo("h5", "h7", CommonUtils.toRoman(6),
                null,
                30, levelPacksConfig.getAdsToWatchToUnlockHexPack(),
                PackInfo.AccessType.UNLOCKABLE_HEX,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.ADVANCED,
                null)); //h5

        hexPacksInfo.add(new PackInfo("h9", "h8", CommonUtils.toRoman(7),
                null,
                30, levelPacksConfig.getAdsToWatchToUnlockHexPack(),
                PackInfo.AccessType.UNLOCKABLE_HEX,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.ADVANCED,
                null)); //h9

        hexPacksInfo.add(new PackInfo("h6", "h9", CommonUtils.toRoman(8),
                null,
                30, levelPacksConfig.getAdsToWatchToUnlockHexPack(),
                PackInfo.AccessType.UNLOCKABLE_HEX,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.EXPERT,
                null)); //h6

        // Counted after all hex packs are added.
        HEX_PACK_COUNT = hexPacksInfo.size;
        int totalHexLevelCount = 0;
        for (PackInfo hexPackInfo : hexPacksInfo) {
            totalHexLevelCount += hexPackInfo.getLevelCount();
            // Continues the maximum carried over from the square packs. Every hex pack has 30
            // levels or fewer, so the result stays 48.
            largestPackLevelCount = Math.max(largestPackLevelCount, hexPackInfo.getLevelCount());
        }

        TOTAL_HEX_LEVEL_COUNT = totalHexLevelCount;

        // Final value of the shared maximum. It reflects both loops because the hex loop ran after
        // the square loop.
        LARGEST_PACK = largestPackLevelCount;

        // Its level count comes from the directory scan in GALLERY_LEVEL_COUNT, and its Roman
        // label is the literal "G". It gets a bucket in the filename mapping but is not included
        // in any total.
        galleryPackInfo = new PackInfo("0", "0", "G",
                null,
                GALLERY_LEVEL_COUNT, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                null);

        // Calendar packs are all free, have zero levels, and carry no label, name or achievement.
        // The same string is passed as both of the first two arguments.
        calendarPacksInfo.add(new PackInfo("24-10", "24-10", null,
                null,
                0, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                null));

        calendarPacksInfo.add(new PackInfo("24-11", "24-11", null,
                null,
                0, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                null));

        calendarPacksInfo.add(new PackInfo("24-12", "24-12", null,
                null,
                0, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                null));

        calendarPacksInfo.add(new PackInfo("25-01", "25-01", null,
                null,
                0, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                null));

        calendarPacksInfo.add(new PackInfo("25-02", "25-02", null,
                null,
                0, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                null));

        calendarPacksInfo.add(new PackInfo("25-03", "25-03", null,
                null,
                0, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                null));

        calendarPacksInfo.add(new PackInfo("25-04", "25-04", null,
                null,
                0, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                null));

        calendarPacksInfo.add(new PackInfo("25-05", "25-05", null,
                null,
                0, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                null));

        calendarPacksInfo.add(new PackInfo("25-06", "25-06", null,
                null,
                0, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                null));

        calendarPacksInfo.add(new PackInfo("25-07", "25-07", null,
                null,
                0, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                null));

        calendarPacksInfo.add(new PackInfo("25-08", "25-08", null,
                null,
                0, 0,
                PackInfo.AccessType.FREE,
                ColorTheme.DARK_COLOR_THEME,
                PackInfo.Difficulty.INTERMEDIATE,
                null));



        // In editor mode the constructor stops here, so both mapping tables stay empty while the
        // pack lists and configs are still fully built.
        if(isEditor) {
            return;
        }

        // One reader is reused for both mapping files.
        JsonReader jsonReader = new JsonReader();

        // Looked up inside the application's internal assets, not on external storage.
        FileHandle levelIdToPackMappingFileHandle = Gdx.files.internal("levelsInfo/mappings/levelid-packid-mapping.json");
        // A missing file is not an error. The map stays empty and only a message is printed.
        if (levelIdToPackMappingFileHandle.exists()) {
            try {

                // Expects a top-level object with a "mapping" array whose items each have
                // "levelId" and "packName" strings.
                JsonValue mapping =  jsonReader
                        .parse(Gdx.files.internal(levelIdToPackMappingFileHandle.path())).get("mapping");
                // Walks the parsed array as a linked list of children, so an empty array adds
                // nothing.
                for (JsonValue mapping_i = mapping.child; mapping_i != null; mapping_i = mapping_i.next) {
                    levelIdToPackMapping.put(
                            mapping_i.getString("levelId"),
                            mapping_i.getString("packName"));
                }
            } catch (GdxRuntimeException exception) {
                // Only GdxRuntimeException is caught here. Entries added before the failure remain
                // in the map.
                System.err.println("Could not properly read level mappings. This should never happen. Investigate.");
                exception.printStackTrace();
            }
        } else {
            // The file is absent, so every level-id lookup in this map will find nothing.
            System.err.println("THIS SHOULD NEVER HAPPEN IN PRODUCTION, PLEASE INVESTIGATE.");
        }


        // Same JSON shape as above, but each item carries "filename" and "levelId".
        FileHandle filenameToLevelIdFileHandle = Gdx.files.internal("levelsInfo/mappings/filename-levelid-mapping.json");
        // As with the first file, a missing file leaves the map empty and prints a message.
        if (filenameToLevelIdFileHandle.exists()) {
            try {
                // One empty bucket is created per known pack key before parsing. The loop below
                // uses these buckets to drop filenames whose pack is not in the catalog.
                for(PackInfo packInfo : normalPacksInfo) {
                    filenameToLevelIdMapping.put(String.valueOf(packInfo.getPackSubstringInFilename()), new ArrayMap<String, String>());
                }
                for(PackInfo packInfo : hexPacksInfo) {
                    filenameToLevelIdMapping.put(String.valueOf(packInfo.getPackSubstringInFilename()), new ArrayMap<String, String>());
                }
                for(PackInfo packInfo : calendarPacksInfo) {
                    filenameToLevelIdMapping.put(String.valueOf(packInfo.getPackSubstringInFilename()), new ArrayMap<String, String>());
                }
                // The gallery pack is not in any array, so its bucket is added on its own here.
                filenameToLevelIdMapping.put(String.valueOf(galleryPackInfo.getPackSubstringInFilename()), new ArrayMap<String, String>());


                // Parsing reopens the same internal path that the handle above refers to.
                JsonValue mapping =  jsonReader
                        .parse(Gdx.files.internal(filenameToLevelIdFileHandle.path())).get("mapping");
                for (JsonValue mapping_i = mapping.child; mapping_i != null; mapping_i = mapping_i.next) {
                    // The pack key is taken from the filename and must use the same form as the
                    // bucket keys built above.
                    String packSubStringInFilename = AppSpecificUtils.getPackFromLevelFileName(mapping_i.getString("filename"));
                    // Filenames whose pack has no bucket are skipped without a message.
                    if(!filenameToLevelIdMapping.containsKey(packSubStringInFilename)) {
                        continue;
                    }

                    // The level number is stored as a decimal string key, so level 7 becomes "7".
                    // A repeated filename replaces the level id stored before it.
                    int levelNumber = AppSpecificUtils.getLevelFromLevelFileName(mapping_i.getString("filename"));
                    filenameToLevelIdMapping.get(packSubStringInFilename).put(
                            String.valueOf(levelNumber),
                            mapping_i.getString("levelId"));
                }
            } catch (GdxRuntimeException exception) {
                // Buckets and entries created before the failure are kept.
                System.err.println("Could not properly read level mappings. This should never happen. Investigate.");
                exception.printStackTrace();
            }
        } else {
            // Without this file the buckets are never created, so the filename map stays empty.
            System.err.println("THIS SHOULD NEVER HAPPEN IN PRODUCTION, PLEASE INVESTIGATE.");
        }
    }

    /**
     * The first call runs the whole constructor, including the file reads. Every later call
     * returns the same object.
     */
    public static GlobalConstants getInstance() {
        if (instance == null) {
            instance = new GlobalConstants();
        }

        return instance;
    }

    /**
     * Scans square packs, then hex, then calendar, and returns the first id match. It never
     * returns null: an unknown id, or the gallery id, yields the first square pack.
     */
    public PackInfo getPackInfoWithId(String packId) {
        for (PackInfo normalPackInfo : normalPacksInfo) {
            if (normalPackInfo.getId().equals(packId)) {
                return normalPackInfo;
            }
        }

        for (PackInfo hexPackInfo : hexPacksInfo) {
            if (hexPackInfo.getId().equals(packId)) {
                return hexPackInfo;
            }
        }

        for (PackInfo calendarPackInfo : calendarPacksInfo) {
            if (calendarPackInfo.getId().equals(packId)) {
                return calendarPackInfo;
            }
        }

        // Fallback for an id that none of the three lists contains.
        return normalPacksInfo.first();
    }

    /**
     * Same scan order and fallback as getPackInfoWithId, but it compares the filename substring
     * instead of the id.
     */
    public PackInfo getPackInfoWithPackSubstringInFilename(String packSubstring) {
        for (PackInfo normalPackInfo : normalPacksInfo) {
            if (normalPackInfo.getPackSubstringInFilename().equals(packSubstring)) {
                return normalPackInfo;
            }
        }

        for (PackInfo hexPackInfo : hexPacksInfo) {
            if (hexPackInfo.getPackSubstringInFilename().equals(packSubstring)) {
                return hexPackInfo;
            }
        }

        for (PackInfo calendarPackInfo : calendarPacksInfo) {
            if (calendarPackInfo.getPackSubstringInFilename().equals(packSubstring)) {
                return calendarPackInfo;
            }
        }

        // An unmatched substring, including the gallery's, returns the first square pack.
        return normalPacksInfo.first();
    }

    /**
     * Returns the live array rather than a copy, so changes made by a caller change the catalog
     * that the lookups use.
     */
    public Array<PackInfo> getNormalPacksInfo() {
        return normalPacksInfo;
    }

    /**
     * Live array, as with the square packs.
     */
    public Array<PackInfo> getHexPacksInfo() {
        return hexPacksInfo;
    }

    /**
     * Live array of the calendar packs, which all have zero levels.
     */
    public Array<PackInfo> getCalendarPacksInfo() {
        return calendarPacksInfo;
    }

    /**
     * A null or empty string skips parsing, but a refresh still runs when the flag is true. Every
     * section and every key is optional, and each missing key keeps the current value, so several
     * calls build on each other. For example, {"levelPacksConfig":{"adsToWatchToUnlockHexPack":2}}
     * sets the hex count to 2 and leaves the square count at 3.
     */
    public void setConfig(String config, boolean refreshControlledValues) {
        if(config != null && !config.equals("")) {
            JsonReader jsonReader = new JsonReader();

            // Malformed JSON makes the reader throw, and nothing in this method catches that, so
            // the exception reaches the caller.
            JsonValue configValues =  jsonReader.parse(config);
            JsonValue playerConfig = configValues.get("playerConfig");
            JsonValue levelPacksConfig = configValues.get("levelPacksConfig");
            JsonValue rateMeWindowConfig = configValues.get("rateMeWindowConfig");
            JsonValue removeAdsWindowConfig = configValues.get("removeAdsWindowConfig");
            JsonValue settingsConfig = configValues.get("settingsConfig");
            JsonValue bannerAdConfig = configValues.get("bannerAdConfig");
            JsonValue interstitialAdConfig = configValues.get("interstitialAdConfig");
            JsonValue rewardedAdConfig = configValues.get("rewardedAdConfig");
            // The JSON key is dailyNotificationToPlayConfig, while the object it updates is
            // dailyNotificationToPlaySettings.
            JsonValue dailyNotificationToPlayConfig = configValues.get("dailyNotificationToPlayConfig");
            JsonValue experienceConfig = configValues.get("experienceConfig");
            JsonValue challengeModeConfig = configValues.get("challengeModeConfig");
            JsonValue dailyPuzzlesConfig = configValues.get("dailyPuzzlesConfig");
            JsonValue infinitePuzzlesConfig = configValues.get("infinitePuzzlesConfig");
            JsonValue welcomeRewardConfig = configValues.get("welcomeRewardConfig");
            JsonValue storeConfig = configValues.get("storeConfig");

            // Each getInt and getBoolean falls back to the current field value, so an absent key
            // leaves that field unchanged.
            if(playerConfig != null) {
                this.playerConfig.numberOfHintsDefault = playerConfig.getInt("defaultHintCount", this.playerConfig.numberOfHintsDefault);
                this.playerConfig.currencyBalanceDefault = playerConfig.getInt("defaultCurrencyBalance", this.playerConfig.currencyBalanceDefault);
            }

            // Changing these counts affects existing packs only through refreshValues. Without a
            // refresh, the descriptors keep the counts they were built with.
            if(levelPacksConfig != null) {
                this.levelPacksConfig.adsToWatchToUnlockNormalPack = levelPacksConfig.getInt("adsToWatchToUnlockNormalPack", this.levelPacksConfig.adsToWatchToUnlockNormalPack);
                this.levelPacksConfig.adsToWatchToUnlockHexPack = levelPacksConfig.getInt("adsToWatchToUnlockHexPack", this.levelPacksConfig.adsToWatchToUnlockHexPack);
            }

            if(rateMeWindowConfig != null) {
                this.rateMeWindowConfig.playTimeThreshold = rateMeWindowConfig.getInt("playTimeThreshold", this.rateMeWindowConfig.playTimeThreshold);
                this.rateMeWindowConfig.rateMeFlowEnabled = rateMeWindowConfig.getBoolean("rateMeFlowEnabled", this.rateMeWindowConfig.rateMeFlowEnabled);
                this.rateMeWindowConfig.simpleFlow = rateMeWindowConfig.getBoolean("simpleFlow", this.rateMeWindowConfig.simpleFlow);
                // The threshold array is replaced as a whole rather than merged. A shorter array
                // from the config drops the default entries.
                if(rateMeWindowConfig.get("levelThresholds") != null) {
                    this.rateMeWindowConfig.levelThresholds = rateMeWindowConfig.get("levelThresholds").asIntArray();
                }

            }

            if(removeAdsWindowConfig != null) {
                this.removeAdsWindowConfig.removeAdsWindowEnabled = removeAdsWindowConfig.getBoolean("removeAdsWindowEnabled", this.removeAdsWindowConfig.removeAdsWindowEnabled);
                this.removeAdsWindowConfig.levelCompleteThreshold = removeAdsWindowConfig.getInt("levelCompleteThreshold", this.removeAdsWindowConfig.levelCompleteThreshold);
                this.removeAdsWindowConfig.topMenuRemoveAdsButtonActive = removeAdsWindowConfig.getBoolean("topMenuRemoveAdsButtonActive", this.removeAdsWindowConfig.topMenuRemoveAdsButtonActive);
            }

            if(settingsConfig != null) {
                this.settingsConfig.creditsShowingMusicEnabled = settingsConfig.getBoolean("creditsShowingMusicEnabled", this.settingsConfig.creditsShowingMusicEnabled);
                this.settingsConfig.subscribeButtonEnabled = settingsConfig.getBoolean("subscribeButtonEnabled", this.settingsConfig.subscribeButtonEnabled);
                this.settingsConfig.rateUsButtonEnabled = settingsConfig.getBoolean("rateUsButtonEnabled", this.settingsConfig.rateUsButtonEnabled);
                // The JSON keys end in "Rewards" although the fields end in "Reward", so the
                // remote config must use these exact plural names.
                this.settingsConfig.subscribeButtonReward = settingsConfig.getInt("subscribeButtonRewards", this.settingsConfig.subscribeButtonReward);
                this.settingsConfig.rateUsButtonReward = settingsConfig.getInt("rateUsButtonRewards", this.settingsConfig.rateUsButtonReward);
            }
            if(bannerAdConfig != null) {
                this.bannerAdConfig.enablediOS = bannerAdConfig.getBoolean("enablediOS", this.bannerAdConfig.enablediOS);
                this.bannerAdConfig.enabledAndroidInstalled = bannerAdConfig.getBoolean("enabledAndroidInstalled", this.bannerAdConfig.enabledAndroidInstalled);
                this.bannerAdConfig.enabledAndroidInstant = bannerAdConfig.getBoolean("enabledAndroidInstant", this.bannerAdConfig.enabledAndroidInstant);
                // Both delays are read as floats, so fractional values from the config are kept.
                this.bannerAdConfig.timeBeforeShowingInstant = bannerAdConfig.getFloat("timeBeforeShowingInstant", this.bannerAdConfig.timeBeforeShowingInstant);
                this.bannerAdConfig.timeBeforeShowingInstalled = bannerAdConfig.getFloat("timeBeforeShowingInstalled", this.bannerAdConfig.timeBeforeShowingInstalled);
            }

            if(interstitialAdConfig != null) {
                this.interstitialAdConfig.minLevelCompleteCountBeforeShowingAds = interstitialAdConfig.getInt("minLevelCompleteCountBeforeShowingAds", this.interstitialAdConfig.minLevelCompleteCountBeforeShowingAds);
                this.interstitialAdConfig.twoInterstitialInARow = interstitialAdConfig.getBoolean("twoInterstitialInARow", this.interstitialAdConfig.twoInterstitialInARow);
                this.interstitialAdConfig.atLeastOneLevelCompletedDuringSessionEnabled = interstitialAdConfig.getBoolean("atLeastOneLevelCompletedDuringSessionEnabled", this.interstitialAdConfig.atLeastOneLevelCompletedDuringSessionEnabled);
                // Read as a float, while levelInterval below is an int.
                this.interstitialAdConfig.timeInterval = interstitialAdConfig.getFloat("timeInterval", this.interstitialAdConfig.timeInterval);
                this.interstitialAdConfig.levelInterval = interstitialAdConfig.getInt("levelInterval", this.interstitialAdConfig.levelInterval);
                this.interstitialAdConfig.instantAppEnabled = interstitialAdConfig.getBoolean("instantAppEnabled", this.interstitialAdConfig.instantAppEnabled);
            }

            if(rewardedAdConfig != null) {
                this.rewardedAdConfig.hintInterstitial = rewardedAdConfig.getInt("hintInterstitial", this.rewardedAdConfig.hintInterstitial);
                this.rewardedAdConfig.hintReward = rewardedAdConfig.getInt("hintReward", this.rewardedAdConfig.hintReward);
                this.rewardedAdConfig.experienceRewardMultiplier = rewardedAdConfig.getInt("experienceRewardMultiplier", this.rewardedAdConfig.experienceRewardMultiplier);
            }

            if(dailyNotificationToPlayConfig != null) {
                this.dailyNotificationToPlaySettings.enabled
                        = dailyNotificationToPlayConfig.getBoolean("enabled", this.dailyNotificationToPlaySettings.enabled);
                this.dailyNotificationToPlaySettings.notificationTimeHour
                        = dailyNotificationToPlayConfig.getInt("notificationTimeHour", this.dailyNotificationToPlaySettings.notificationTimeHour);
                this.dailyNotificationToPlaySettings.notificationTimeMinute
                        = dailyNotificationToPlayConfig.getInt("notificationTimeMinute", this.dailyNotificationToPlaySettings.notificationTimeMinute);
            }

            // Only this section is wrapped in a try block. An exception on one key keeps the keys
            // already read, skips the rest of this section, and lets the other sections continue.
            // The same error in any other section reaches the caller instead.
            if(experienceConfig != null) {
                try {
                    this.experienceConfig.experiencePerLevel
                            = experienceConfig.getInt("experiencePerLevel", this.experienceConfig.experiencePerLevel);
                    this.experienceConfig.experiencePerLevelGenSmall
                            = experienceConfig.getInt("experiencePerLevelGenSmall", this.experienceConfig.experiencePerLevelGenSmall);
                    this.experienceConfig.experiencePerLevelGenMedium
                            = experienceConfig.getInt("experiencePerLevelGenMedium", this.experienceConfig.experiencePerLevelGenMedium);
                    this.experienceConfig.experiencePerLevelGenLarge
                            = experienceConfig.getInt("experiencePerLevelGenLarge", this.experienceConfig.experiencePerLevelGenLarge);
                    this.experienceConfig.experiencePerSolvedLevel
                            = experienceConfig.getInt("experiencePerSolvedLevel", this.experienceConfig.experiencePerSolvedLevel);
                    this.experienceConfig.hintAmountGift
                            = experienceConfig.getInt("hintAmountGift", this.experienceConfig.hintAmountGift);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // Written with print, so no line break follows the message.
                    System.out.print("Couldn't parse experience remote config.");
                }
            }

            // This section and the two after it have the same shape: a level threshold and an
            // enabled flag.
            if(challengeModeConfig != null) {
                this.challengeModeConfig.requiredLevelsCompletedToUnlock
                        = challengeModeConfig.getInt("requiredLevelsCompletedToUnlock",
                                this.challengeModeConfig.requiredLevelsCompletedToUnlock);
                this.challengeModeConfig.enabled
                        = challengeModeConfig.getBoolean("enabled",
                        this.challengeModeConfig.enabled);
            }

            if(dailyPuzzlesConfig != null) {
                this.dailyPuzzlesConfig.requiredLevelsCompletedToUnlock
                        = dailyPuzzlesConfig.getInt("requiredLevelsCompletedToUnlock",
                        this.dailyPuzzlesConfig.requiredLevelsCompletedToUnlock);
                this.dailyPuzzlesConfig.enabled
                        = dailyPuzzlesConfig.getBoolean("enabled",
                        this.dailyPuzzlesConfig.enabled);
            }

            if(infinitePuzzlesConfig != null) {
                this.infinitePuzzlesConfig.requiredLevelsCompletedToUnlock
                        = infinitePuzzlesConfig.getInt("requiredLevelsCompletedToUnlock",
                        this.infinitePuzzlesConfig.requiredLevelsCompletedToUnlock);
                this.infinitePuzzlesConfig.enabled
                        = infinitePuzzlesConfig.getBoolean("enabled",
                        this.infinitePuzzlesConfig.enabled);
            }

            if(welcomeRewardConfig != null) {
                this.welcomeRewardConfig.minLevelCompleteBeforeShow
                        = welcomeRewardConfig.getInt("minLevelCompleteBeforeShow",
                        this.welcomeRewardConfig.minLevelCompleteBeforeShow);
                // Read as an int, so the value must fit in about 24.8 days of milliseconds.
                this.welcomeRewardConfig.addScheduleTimeInMillis
                        = welcomeRewardConfig.getInt("addScheduleTimeInMillis",
                        this.welcomeRewardConfig.addScheduleTimeInMillis);
                this.welcomeRewardConfig.enabled
                        = welcomeRewardConfig.getBoolean("enabled",
                        this.welcomeRewardConfig.enabled);

                // The hint counts and hint weights arrays are replaced independently. Sending only
                // one of them keeps the other's current value.
                if(welcomeRewardConfig.get("hintRewardCounts") != null) {
                    this.welcomeRewardConfig.hintRewardCounts = welcomeRewardConfig.get("hintRewardCounts").asIntArray();
                }
                if(welcomeRewardConfig.get("hintRewardWeights") != null) {
                    this.welcomeRewardConfig.hintRewardWeights = welcomeRewardConfig.get("hintRewardWeights").asFloatArray();
                }
            }

            // The welcome-deal and hex-deal settings are read from the same storeConfig object.
            if(storeConfig != null) {
                this.storeConfig.welcomeDealEnabled = storeConfig.getBoolean("welcomeDealEnabled",
                        this.storeConfig.welcomeDealEnabled);
                this.storeConfig.welcomeDealDurationInSeconds = storeConfig.getInt("welcomeDealDurationInSeconds",
                        this.storeConfig.welcomeDealDurationInSeconds);
                this.storeConfig.welcomeDealEndingSoonShowTimeLeftInSeconds = storeConfig.getInt("welcomeDealEndingSoonShowTimeLeftInSeconds",
                        this.storeConfig.welcomeDealEndingSoonShowTimeLeftInSeconds);
                this.storeConfig.welcomeDealEndingSoonAddedTime = storeConfig.getInt("welcomeDealEndingSoonAddedTime",
                        this.storeConfig.welcomeDealEndingSoonAddedTime);
                this.storeConfig.welcomeDealMinLevelCompleteBeforeShow = storeConfig.getInt("welcomeDealMinLevelCompleteBeforeShow",
                        this.storeConfig.welcomeDealMinLevelCompleteBeforeShow);

                this.storeConfig.hexDealEnabled = storeConfig.getBoolean("hexDealEnabled",
                        this.storeConfig.hexDealEnabled);
                this.storeConfig.hexDealDurationInSeconds = storeConfig.getInt("hexDealDurationInSeconds",
                        this.storeConfig.hexDealDurationInSeconds);
                this.storeConfig.hexIntroductionMinLevelCompleteBeforeShow = storeConfig.getInt("hexIntroductionMinLevelCompleteBeforeShow",
                        this.storeConfig.hexIntroductionMinLevelCompleteBeforeShow);
                this.storeConfig.hexLevelsCompletedToForceShowDeal = storeConfig.getInt("hexLevelsCompletedToForceShowDeal",
                        this.storeConfig.hexLevelsCompletedToForceShowDeal);
                this.storeConfig.timeAfterHexIntroToShowDealInSeconds = storeConfig.getInt("timeAfterHexIntroToShowDealInSeconds",
                        this.storeConfig.timeAfterHexIntroToShowDealInSeconds);
            }

        }

        // The refresh runs even when the config string was empty, so it can be used alone to push
        // the current ad counts into the packs.
        if(refreshControlledValues) {
            refreshValues();
        }
    }

    /**
     * Only packs with an unlockable access type are updated. Free packs keep their zero ad count,
     * and square and hex packs each take their own count.
     */
    private void refreshValues() {
        for(PackInfo info : normalPacksInfo) {
            if(info.getAccessType() == PackInfo.AccessType.UNLOCKABLE_SQUARE) {
                info.setRequiredAdsToUnlock(this.levelPacksConfig.getAdsToWatchToUnlockNormalPack());
            }
        }

        for(PackInfo info : hexPacksInfo) {
            if(info.getAccessType() == PackInfo.AccessType.UNLOCKABLE_HEX) {
                info.setRequiredAdsToUnlock(this.levelPacksConfig.getAdsToWatchToUnlockHexPack());
            }
        }
    }

    /**
     * Defaults of 3 hints and a balance of 0. setConfig can override both.
     */
    public class PlayerConfig {
        private int numberOfHintsDefault = 3;
        private int currencyBalanceDefault = 0;

        public int getNumberOfHintsDefault() {
            return numberOfHintsDefault;
        }

        public int getCurrencyBalanceDefault() {
            return currencyBalanceDefault;
        }
    }

    /**
     * Defaults of 3 ads for square packs and 4 for hex packs. These are read while the constructor
     * builds the unlockable packs.
     */
    public class LevelPacksConfig {
        private int adsToWatchToUnlockNormalPack = 3;
        private int adsToWatchToUnlockHexPack = 4;

        public int getAdsToWatchToUnlockNormalPack() {
            return adsToWatchToUnlockNormalPack;
        }

        public int getAdsToWatchToUnlockHexPack() {
            return adsToWatchToUnlockHexPack;
        }
    }

    /**
     * rateUsButtonEnabled and rateUsButtonReward are written by setConfig but have no getter in
     * this class.
     */
    public class SettingsConfig {
        private boolean creditsShowingMusicEnabled = false;
        private boolean subscribeButtonEnabled = false;
        private boolean rateUsButtonEnabled = false;
        private int subscribeButtonReward = 800;
        private int rateUsButtonReward = 800;

        public boolean isCreditsShowingMusicEnabled() {
            return creditsShowingMusicEnabled;
        }

        public boolean isSubscribeButtonEnabled() {
            return subscribeButtonEnabled;
        }

        public int getSubscribeButtonReward() {
            return subscribeButtonReward;
        }
    }

    public class RateMeWindowConfig {
        /**
         * The getter returns this same array, and setConfig swaps in a new one, so a reference
         * taken earlier may no longer be the current one.
         */
        private int[] levelThresholds = { 8, 18,  45,  60 };
        private int playTimeThreshold = 1500;

        private boolean rateMeFlowEnabled = true;
        private boolean simpleFlow = true;

        public int getPlayTimeThreshold() {
            return playTimeThreshold;
        }

        public int[] getLevelThresholds() {
            return levelThresholds;
        }

        public boolean isRateMeFlowEnabled() {
            return rateMeFlowEnabled;
        }

        public boolean isSimpleFlow() {
            return simpleFlow;
        }
    }

    public class RemoveAdsWindowConfig {
        private int levelCompleteThreshold = 9;
        private boolean topMenuRemoveAdsButtonActive = true;

        /**
         * Package-private, unlike its neighbours, so code in the same package can also write it.
         */
        boolean removeAdsWindowEnabled = false;


        public boolean isRemoveAdsWindowEnabled() {
            return removeAdsWindowEnabled;
        }

        public int getLevelCompleteThreshold() {
            return levelCompleteThreshold;
        }
        public boolean isTopMenuRemoveAdsButtonActive() {
            return topMenuRemoveAdsButtonActive;
        }
    }

    /**
     * All fields are package-private and start at these defaults until setConfig overwrites them.
     */
    public class InterstitialAdConfig {
        int minLevelCompleteCountBeforeShowingAds = 9;
        boolean twoInterstitialInARow = false;
        boolean atLeastOneLevelCompletedDuringSessionEnabled = true;
        /**
         * A float, so the config can supply fractional values.
         */
        float timeInterval = 45;
        int levelInterval = 3;
        boolean instantAppEnabled = false;

        public int getMinLevelCompleteCountBeforeShowingAds() {
            return minLevelCompleteCountBeforeShowingAds;
        }

        public boolean isAtLeastOneLevelCompletedDuringSessionEnabled() {
            return atLeastOneLevelCompletedDuringSessionEnabled;
        }

        public boolean isTwoInterstitialInARow() {
            return twoInterstitialInARow;
        }

        public float getTimeInterval() {
            return timeInterval;
        }

        public int getLevelInterval() {
            return levelInterval;
        }

        public boolean isInstantAppEnabled() {
            return instantAppEnabled;
        }
    }

    /**
     * Per-platform switches and show delays. By default installed Android builds have no delay and
     * instant builds wait 60.
     */
    public class BannerAdConfig {
        float timeBeforeShowingInstant = 60;
        float timeBeforeShowingInstalled = 0;
        boolean enablediOS = true;
        boolean enabledAndroidInstant = true;
        boolean enabledAndroidInstalled = true;

        public boolean isEnablediOS() {
            return enablediOS;
        }

        public boolean isEnabledAndroidInstant() {
            return enabledAndroidInstant;
        }

        public boolean isEnabledAndroidInstalled() {
            return enabledAndroidInstalled;
        }

        public float getTimeBeforeShowingInstant() {
            return timeBeforeShowingInstant;
        }

        public float getTimeBeforeShowingInstalled() {
            return timeBeforeShowingInstalled;
        }
    }

    /**
     * Three integer settings with defaults of 1, 3 and 3. setConfig overwrites any of them that
     * the config supplies.
     */
    public class RewardedAdConfig {
        int hintInterstitial = 1;
        int hintReward = 3;
        int experienceRewardMultiplier = 3;

        public int getHintInterstitial() {
            return hintInterstitial;
        }

        public int getHintReward() {
            return hintReward;
        }

        public int getExperienceRewardMultiplier() {
            return experienceRewardMultiplier;
        }
    }

    /**
     * The default notification time is hour 9, minute 0. The enabled field is read through
     * isNotificationEnabled.
     */
    public class DailyNotificationToPlaySettings {
        boolean enabled = true;
        int notificationTimeHour = 9;
        int notificationTimeMinute = 0;

        public boolean isNotificationEnabled() {
            return enabled;
        }

        public int getNotificationTimeHour() {
            return notificationTimeHour;
        }

        public int getNotificationTimeMinute() {
            return notificationTimeMinute;
        }
    }

    /**
     * Table-driven experience levels. Levels 1 to 28 each have a target and a gift type, and every
     * level after 28 needs 1000 and gives hints. The six per-level amounts and the hint gift can
     * be overridden by setConfig, but the table itself cannot.
     */
    public class ExperienceConfig {
        private int experiencePerLevel = 100;
        private int experiencePerLevelGenSmall = 40;
        private int experiencePerLevelGenMedium = 75;
        private int experiencePerLevelGenLarge = 100;
        private int experiencePerSolvedLevel = 25;
        private int hintAmountGift = 2;

        /**
         * Used for any level outside the table. It gives hints and needs 1000 experience.
         */
        private ExperienceLevelInfo infiniteGiftsInfo = new ExperienceLevelInfo(GiftType.HINTS, 1000);
        /**
         * Keys must stay 1..28 and be inserted in ascending order. getUserLevel walks the values
         * in insertion order, and the count and sum loops look up keys 1..size directly.
         */
        private ArrayMap<Integer, ExperienceLevelInfo> giftsInfo = new ArrayMap<>();

        public ExperienceConfig() {
            // Level 1 needs 1000 experience and gives music. Music levels repeat every five
            // levels: 1, 6, 11 and 16.
            giftsInfo.put(1, new ExperienceLevelInfo(GiftType.MUSIC, 1000));

            giftsInfo.put(2, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 700));
            giftsInfo.put(3, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 1000));
            giftsInfo.put(4, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 800));
            giftsInfo.put(5, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 800));
            giftsInfo.put(6, new ExperienceLevelInfo(GiftType.MUSIC, 1200));

            giftsInfo.put(7, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 900));
            giftsInfo.put(8, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 800));
            giftsInfo.put(9, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 700));
            giftsInfo.put(10, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 900));
            giftsInfo.put(11, new ExperienceLevelInfo(GiftType.MUSIC, 1200));

            giftsInfo.put(12, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 800));
            giftsInfo.put(13, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 700));
            giftsInfo.put(14, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 700));
            giftsInfo.put(15, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 800));
            giftsInfo.put(16, new ExperienceLevelInfo(GiftType.MUSIC, 1200));

            giftsInfo.put(17, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 800));
            giftsInfo.put(18, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 700));
            giftsInfo.put(19, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 800));
            giftsInfo.put(20, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 700));
            giftsInfo.put(21, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 800));

            giftsInfo.put(22, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 900));
            giftsInfo.put(23, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 700));
            giftsInfo.put(24, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 800));
            giftsInfo.put(25, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 600));
            giftsInfo.put(26, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 800));

            giftsInfo.put(27, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 700));
            giftsInfo.put(28, new ExperienceLevelInfo(GiftType.GALLERY_LEVEL, 600));
        }

        /**
         * Counts music gifts in levels 1..min(maxLevel, table size). For example, maxLevel 11
         * finds levels 1, 6 and 11 and returns 3. A maxLevel of 0 or less returns 0.
         */
        public int countMusicGiftAt(int maxLevel) {
            int count = 0;
            // The upper bound is capped at the table size, so a maxLevel of 100 counts only the 28
            // table entries and returns at most 4.
            for (int i = 1; i <= Math.min(maxLevel, giftsInfo.size); i++) {
                if (giftsInfo.get(i).getGiftType() == GiftType.MUSIC) {
                    count++;
                }
            }

            return count;
        }

        /**
         * Counts gallery-level gifts the same way. For example, maxLevel 6 finds levels 2 to 5 and
         * returns 4, and any maxLevel of 28 or more returns 24.
         */
        public int countGalleryLevelGiftAt(int maxLevel) {
            int count = 0;
            for (int i = 1; i <= Math.min(maxLevel, giftsInfo.size); i++) {
                if (giftsInfo.get(i).getGiftType() == GiftType.GALLERY_LEVEL) {
                    count++;
                }
            }

            return count;
        }

        public int getHintAmountGift() {
            return hintAmountGift;
        }

        public int getExperiencePerLevel() {
            return experiencePerLevel;
        }

        public int getExperiencePerSolvedLevel() {
            return experiencePerSolvedLevel;
        }

        public int getExperiencePerLevelGenSmall() {
            return experiencePerLevelGenSmall;
        }

        public int getExperiencePerLevelGenMedium() {
            return experiencePerLevelGenMedium;
        }

        public int getExperiencePerLevelGenLarge() {
            return experiencePerLevelGenLarge;
        }

        /**
         * Levels missing from the table, including 0, negatives and anything above 28, return the
         * shared hint gift.
         */
        public ExperienceLevelInfo getGiftInfoAtLevel(int level) {
            return giftsInfo.get(level, infiniteGiftsInfo);
        }

        /**
         * Adds the level targets in order until the running sum exceeds the given experience. For
         * example, 0 to 999 gives level 1, 1000 to 1699 gives level 2, and 1700 gives level 3.
         * Negative experience also gives level 1.
         */
        public int getUserLevel(int experience) {
            int cumulativeExp = 0;
            int userLevel = 1;
            for (ExperienceLevelInfo experienceLevelInfo : giftsInfo.values()) {
                cumulativeExp += experienceLevelInfo.getTargetExp();
                // The comparison is strict, so reaching a target exactly moves the player to the
                // next level.
                if(experience < cumulativeExp) {
                    return userLevel;
                }
                userLevel += 1;
            }

            // Reached only after all 28 targets are passed, with a running total of 23100. Levels
            // then rise by one per 1000. For example, 25600 gives 29 + 2 = 31.
            if(userLevel >= giftsInfo.size) {
                userLevel += (experience - cumulativeExp) / infiniteGiftsInfo.getTargetExp();
            }

            return userLevel;
        }

        /**
         * Total experience needed to start the given level. Level 1 gives 0, and level 3 gives
         * 1000 + 700 = 1700. This matches the boundaries that getUserLevel uses.
         */
        public int getExperienceSumAtLevel(int level) {
            int cumulativeExp = 0;
            // Adds the targets of the levels before the given level, capped at the table size.
            for (int i = 1; i <= Math.min(level - 1, giftsInfo.size); i++) {
                ExperienceLevelInfo experienceLevelInfo = getGiftInfoAtLevel(i);
                cumulativeExp += experienceLevelInfo.getTargetExp();
            }

            // Counts the levels beyond the table that lie before the given level. For example,
            // level 31 gives 30 - 28 = 2 extra levels, for a total of 23100 + 2000 = 25100. For
            // levels inside the table the count is negative and is ignored.
            int numberOfInfiniteGifts = (level - 1) - giftsInfo.size;
            if(numberOfInfiniteGifts >= 1) {
                cumulativeExp += numberOfInfiniteGifts * infiniteGiftsInfo.getTargetExp();
            }

            return cumulativeExp;
        }

        /**
         * Experience needed to finish the given level. For example, level 6 gives 1200 from the
         * table, and level 29 or higher gives 1000.
         */
        public int getTargetExpAtLevel(int level) {
            ExperienceLevelInfo experienceLevelInfo = (level <= giftsInfo.size) ? giftsInfo.get(level) : infiniteGiftsInfo;
            return experienceLevelInfo.getTargetExp();
        }
    }

    /**
     * Unlocks after 55 completed levels by default, and the config can switch it off.
     */
    public class ChallengeModeConfig {
        private int requiredLevelsCompletedToUnlock = 55;
        private boolean enabled = true;

        public int getRequiredLevelsCompletedToUnlock() {
            return requiredLevelsCompletedToUnlock;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Default threshold of 70 completed levels.
     */
    public class DailyPuzzlesConfig {
        private int requiredLevelsCompletedToUnlock = 70;
        private boolean enabled = true;

        public int getRequiredLevelsCompletedToUnlock() {
            return requiredLevelsCompletedToUnlock;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Default threshold of 100 completed levels.
     */
    public class InfinitePuzzlesConfig {
        private int requiredLevelsCompletedToUnlock = 100;
        private boolean enabled = true;

        public int getRequiredLevelsCompletedToUnlock() {
            return requiredLevelsCompletedToUnlock;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public class WelcomeRewardConfig {
        private boolean enabled = true;
        private int minLevelCompleteBeforeShow = 4;
        /**
         * 86400000 milliseconds is one day. It still fits in an int, whose limit is about 24.8
         * days.
         */
        private int addScheduleTimeInMillis = 1 * 86400000;
        private int[] hintRewardCounts = { 3, 5, 10 };
        /**
         * Three weights matching the three hint counts by position, summing to 0.65 + 0.30 + 0.05
         * = 1.0.
         */
        private float[] hintRewardWeights = { 0.65f, 0.30f, 0.05f };

        public boolean isEnabled() {
            return enabled;
        }

        public int getAddScheduleTimeInMillis() {
            return addScheduleTimeInMillis;
        }

        public int getMinLevelCompleteBeforeShow() {
            return minLevelCompleteBeforeShow;
        }

        public int[] getHintRewardCounts() {
            return hintRewardCounts;
        }

        public float[] getHintRewardWeights() {
            return hintRewardWeights;
        }
    }

    public class StoreConfig {
        /**
         * 2 × 24 × 60 × 60 = 172800 seconds, which is two days.
         */
        private int welcomeDealDurationInSeconds = 2 * 24 * 60 * 60;
        private int welcomeDealMinLevelCompleteBeforeShow = 12;
        /**
         * 6 × 60 × 60 = 21600 seconds, which is six hours.
         */
        private int welcomeDealEndingSoonShowTimeLeftInSeconds = 6 * 60 * 60;
        /**
         * 30 × 60 = 1800. Unlike its neighbours, the name does not state a unit.
         */
        private int welcomeDealEndingSoonAddedTime = 30 * 60;
        private boolean welcomeDealEnabled = true;

        /**
         * Also 172800 seconds, so by default the hex deal lasts as long as the welcome deal.
         */
        private int hexDealDurationInSeconds = 2 * 24 * 60 * 60;
        private int hexIntroductionMinLevelCompleteBeforeShow = 45;
        private int hexLevelsCompletedToForceShowDeal = 10;
        /**
         * 24 × 60 × 60 = 86400 seconds, which is one day.
         */
        private int timeAfterHexIntroToShowDealInSeconds = 24 * 60 * 60;
        private boolean hexDealEnabled = true;

        public int getHexDealDurationInSeconds() {
            return hexDealDurationInSeconds;
        }

        public int getHexIntroductionMinLevelCompleteBeforeShow() {
            return hexIntroductionMinLevelCompleteBeforeShow;
        }

        public int getHexLevelsCompletedToForceShowDeal() {
            return hexLevelsCompletedToForceShowDeal;
        }

        public boolean isHexDealEnabled() {
            return hexDealEnabled;
        }

        public boolean isWelcomeDealEnabled() {
            return welcomeDealEnabled;
        }

        public int getWelcomeDealDurationInSeconds() {
            return welcomeDealDurationInSeconds;
        }

        public int getWelcomeDealMinLevelCompleteBeforeShow() {
            return welcomeDealMinLevelCompleteBeforeShow;
        }

        public int getWelcomeDealEndingSoonShowTimeLeftInSeconds() {
            return welcomeDealEndingSoonShowTimeLeftInSeconds;
        }

        public int getWelcomeDealEndingSoonAddedTime() {
            return welcomeDealEndingSoonAddedTime;
        }

        public int getTimeAfterHexIntroToShowDealInSeconds() {
            return timeAfterHexIntroToShowDealInSeconds;
        }
    }
}
