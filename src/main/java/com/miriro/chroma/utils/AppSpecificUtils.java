/*
 * Shared helpers for the game's UI styling, saved progress and level navigation. The style
 * builders and style methods derive each button state (down, hover, disabled, checked) from one
 * base colour through ColorUtils.combineEffects. Pack states (JSON) and player level states (a
 * compact ';'/',' text, with legacy JSON still readable) are merged key by key so the
 * further-progressed value wins. Level filenames of the form "pack-level" are stepped forward and
 * back using pack sizes from GlobalConstants. Solved-level counts go through
 * GlobalConstants.levelIdToPackMapping and feed the unlock checks. The static date formatters are
 * shared by every daily-level call.
 */
package com.miriro.chroma.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.components.LevelInfo;
import com.miriro.chroma.components.PackInfo;
import com.miriro.chroma.components.PackState;
import com.miriro.chroma.components.PlayerLevelState;
import com.miriro.chroma.enums.GenLevelSize;
import com.miriro.chroma.enums.LevelType;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.models.objects.ColorInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class AppSpecificUtils {
    
    /**
     * Passes null for both colours so the four-argument overload picks its defaults.
     */
    public static ImageButton.ImageButtonStyle getDefaultToggleImageButtonStyle(TextureRegionDrawable imageUp, TextureRegionDrawable imageChecked) {
        return getDefaultToggleImageButtonStyle(imageUp, null, imageChecked, null);
    }
    
    public static ImageButton.ImageButtonStyle getDefaultToggleImageButtonStyle(
            TextureRegionDrawable imageUp, Color imageUpColor, 
            TextureRegionDrawable imageChecked, Color imageCheckedColor) {
        // Checked images default to the plain foreground colour, while unchecked ones default to
        // that colour combined with OPACITY_40, so on/off differ by colour even with one image.
        if (imageCheckedColor == null) imageCheckedColor = ColorUtils.DEFAULT_FOREGROUND_COLOR;
        if (imageUpColor == null) imageUpColor = ColorUtils.combineEffects(new Color(), ColorUtils.DEFAULT_FOREGROUND_COLOR, ColorUtils.OPACITY_40);
        
        ImageButton.ImageButtonStyle ibs = new ImageButton.ImageButtonStyle();
        // tint returns a new drawable, so imageUp itself stays untinted and can be tinted again
        // for the other states below.
        ibs.imageUp = imageUp.tint(imageUpColor);
        // With no checked image, the up image is reused and the checked state is shown only by its
        // colour.
        ibs.imageChecked = (imageChecked == null ? imageUp : imageChecked).tint(imageCheckedColor);
        // Hover colours are derived from the state's own colour, so hovering an unchecked button
        // never shows the checked colour.
        ibs.imageOver = imageUp.tint(ColorUtils.combineEffects(new Color(), imageUpColor, ColorUtils.OPACITY_HOVER));
        ibs.imageCheckedOver = (imageChecked == null ? imageUp : imageChecked).tint(ColorUtils.combineEffects(new Color(), imageCheckedColor, ColorUtils.OPACITY_HOVER));
        return ibs;
    }

    /**
     * Uses the same background drawable for the whole track; only the part after the knob is
     * darkened.
     */
    public static Slider.SliderStyle getDefaultSliderStyle(TextureRegionDrawable background, TextureRegionDrawable knob) {
        Slider.SliderStyle style = new Slider.SliderStyle();
        style.background = background;
        style.knob = knob;
        // No knobBefore is set, so the filled side shows the plain background and the remaining
        // side the DARKEN_70 tint.
        style.knobAfter = background.tint(ColorUtils.DARKEN_70);
        return style;
    }

    /**
     * Merges two JSON pack-state strings into one JSON string; null or empty inputs count as empty
     * maps. For a pack id present in both, the state that compares greater wins and the
     * watched-ads count is the larger one, e.g. ads 2 and 1 gives 2.
     */
    public static String mergePackStates(String packStates1, String packStates2) {
        ArrayMap<String, PackState> firstMap = packStatesFromString(packStates1);
        ArrayMap<String, PackState> secondMap = packStatesFromString(packStates2);

        ArrayMap<String, PackState> result = new ArrayMap<>();
        // The first map's entries are the starting point; entries only in the second are added as
        // they are.
        result.putAll(firstMap);

        for (ObjectMap.Entry<String, PackState> entry : secondMap.entries()) {
            if (result.get(entry.key) == null) {
                result.put(entry.key, entry.value);
            } else {
                // A fresh PackState is built for a shared key so neither input object is modified.
                PackState packState = new PackState();
                packState.setPackId(entry.key);
                // On equal states compareTo is 0, so the first string's entry supplies the state.
                packState.setState((result.get(entry.key).getState().compareTo(entry.value.getState()) < 0 ? entry.value : result.get(entry.key)).getState());
                packState.setWatchedAdsCount(Math.max(result.get(entry.key).getWatchedAdsCount(), entry.value.getWatchedAdsCount()));
                result.put(entry.key, packState);
            }
        }

        return packStatesToString(result);
    }

    public static ArrayMap<String, PackState> packStatesFromString(String packStates) {
        ArrayMap<String, PackState> result;
        // Empty or null input returns an empty map without invoking the JSON parser.
        if (packStates == null || packStates.isEmpty()) {
            result = new ArrayMap<>();
        } else {
            // PackState.class is passed as the element type so the map values are read back as
            // PackState objects.
            result = new Json().fromJson(ArrayMap.class, PackState.class, packStates);
        }
        return result;
    }

    public static String packStatesToString(ArrayMap<String, PackState> packs) {
        return new Json().toJson(packs, ArrayMap.class, PackState.class);
    }

    // Format: "levelId,bestTime,state,locked,challengeCompleted" entries separated by ';'
    public static String playerLevelStatesToString(ObjectMap<String, PlayerLevelState> map) {
        // Each entry is written as id, best time, state shortname, then "T"/"F" flags, e.g.
        // "3-7,12.5,<shortname>,F,T". An empty map gives "". Entry order follows ObjectMap's
        // iteration order, not insertion order.
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (PlayerLevelState state : map.values()) {
            if (!first) { sb.append(";"); }
            sb.append(state.getLevelId()).append(",");
            sb.append(state.getBestTime()).append(",");
            sb.append(state.getState().getShortname()).append(",");
            sb.append(state.isLocked() ? "T" : "F").append(",");
            sb.append(state.isChallengeCompleted() ? "T" : "F");
            first = false;
        }
        return sb.toString();
    }

    /**
     * Parses the format written by playerLevelStatesToString, keyed by level id. The input must be
     * non-null and non-empty: an empty string yields one field-less entry and indexing split[3]
     * throws, which is why mergePlayerLevelStates filters those out first.
     */
    public static ObjectMap<String, PlayerLevelState> playerLevelStatesFromString(String str) {
        ObjectMap<String, PlayerLevelState> result = new ObjectMap<>(256);

        // A string wrapped in braces is taken as the older JSON form and returned directly from
        // the Json reader instead of the pre-sized result map.
        if (str.startsWith("{") && str.endsWith("}")) {
            System.out.println("LEGACY PREFERENCES FOUND, CONVERTING TO MODERN.");
            Json json = new Json();
            json.setUsePrototypes(false);
            return json.fromJson(ObjectMap.class, PlayerLevelState.class, str);
        }

        for (String levelStr : str.split(";")) {
            String[] split = levelStr.split(",");
            // Field positions are 0 id, 1 best time, 2 state, 3 locked, 4 challenge; the Builder
            // takes the id and the locked flag up front.
            PlayerLevelState playerLevelState = new PlayerLevelState.Builder(split[0], split[3].equals("T"))
                    .personalBestTimeToComplete(Float.parseFloat(split[1]))
                    .state(split[2].equals(PlayerLevelState.State.SOLVED.getShortname()) ? PlayerLevelState.State.SOLVED : PlayerLevelState.State.UNSOLVED)
                    .challengeCompleted(split.length >= 5 && split[4].equals("T"))
                    .build();
            // A repeated id replaces the earlier entry, so the last occurrence in the string wins.
            result.put(split[0], playerLevelState);
        }

        return result;
    }

    /**
     * Merges two level-state strings into the compact format. For a level in both, the state that
     * compares greater wins, the level stays locked only if locked in both, and the challenge
     * counts as completed if either says so.
     */
    public static String mergePlayerLevelStates(String s1, String s2) {
        ObjectMap<String, PlayerLevelState> map1 = (s1 == null || s1.isEmpty() ? new ObjectMap<>() : playerLevelStatesFromString(s1));
        ObjectMap<String, PlayerLevelState> map2 = (s2 == null || s2.isEmpty() ? new ObjectMap<>() : playerLevelStatesFromString(s2));
        ObjectMap<String, PlayerLevelState> result = new ObjectMap<>();

        result.putAll(map1);
        for (ObjectMap.Entry<String, PlayerLevelState> entry2 : map2.entries()) {
            if (result.get(entry2.key) == null) {
                result.put(entry2.key, entry2.value);
            } else {
                float time1 = result.get(entry2.key).getBestTime();
                float time2 = entry2.value.getBestTime();
                // A best time of 0 means the level has no recorded time
                float time = (time1 == 0 ? time2 : (time2 == 0 ? time1 : Math.min(time1, time2)));
                // The Builder starts from the first map's entry, so any field not set below keeps
                // its value from s1.
                PlayerLevelState playerLevelState = new PlayerLevelState.Builder(result.get(entry2.key))
                        .state((result.get(entry2.key).getState().compareTo(entry2.value.getState()) < 0 ? entry2.value : result.get(entry2.key)).getState())
                        .personalBestTimeToComplete(time)
                        .locked(result.get(entry2.key).isLocked() && entry2.value.isLocked())
                        .challengeCompleted(result.get(entry2.key).isChallengeCompleted() || entry2.value.isChallengeCompleted())
                        .build();
                result.put(entry2.key, playerLevelState);
            }
        }

        return playerLevelStatesToString(result);
    }
    
    /**
     * Counts SOLVED levels whose id maps, via levelIdToPackMapping, to this pack's filename
     * substring. Ids missing from the mapping are skipped, and the substring is compared in its
     * String.valueOf form.
     */
    public static int getPackLevelCompleteCount(PackInfo packInfo, ObjectMap<String, PlayerLevelState> playerLevelStatesMap) {
        int result = 0;
        for (PlayerLevelState levelState : playerLevelStatesMap.values()) {
            if (levelState.getState().equals(PlayerLevelState.State.SOLVED) &&
                    GlobalConstants.getInstance().levelIdToPackMapping.containsKey(levelState.getLevelId()) &&
                    String.valueOf(packInfo.getPackSubstringInFilename()).equals(
                            GlobalConstants.getInstance().levelIdToPackMapping.get(levelState.getLevelId()))) {
                result++;
            }
        }
        return result;
    }
    
    /**
     * Counts SOLVED levels whose mapped pack name resolves, through getLevelTypeFromPackName, to
     * any of the given types. With no types passed the result is always 0.
     */
    public static int getTotalLevelCompleteCount(ObjectMap<String, PlayerLevelState> playerLevelStatesMap, LevelType... levelTypes) {
        int result = 0;
        for (PlayerLevelState levelState : playerLevelStatesMap.values()) {
            if (levelState.getState() == PlayerLevelState.State.SOLVED &&
                    GlobalConstants.getInstance().levelIdToPackMapping.containsKey(levelState.getLevelId())) {
                String packName = GlobalConstants.getInstance().levelIdToPackMapping.get(levelState.getLevelId());
                if (Arrays.asList(levelTypes).contains(getLevelTypeFromPackName(packName))) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Same matching as getPackLevelCompleteCount, but it counts completed challenges instead of
     * solved levels.
     */
    public static int getPackLevelChallengeCompleteCount(PackInfo packInfo, ObjectMap<String, PlayerLevelState> playerLevelStatesMap) {
        int result = 0;
        for (PlayerLevelState levelState : playerLevelStatesMap.values()) {
            if (levelState.isChallengeCompleted() &&
                    GlobalConstants.getInstance().levelIdToPackMapping.containsKey(levelState.getLevelId()) &&
                    String.valueOf(packInfo.getPackSubstringInFilename()).equals(
                            GlobalConstants.getInstance().levelIdToPackMapping.get(levelState.getLevelId()))) {
                result++;
            }
        }
        return result;
    }

    /**
     * Same type filter as getTotalLevelCompleteCount, applied to completed challenges; a level can
     * count here without being SOLVED.
     */
    public static int getTotalLevelChallengeCompleteCount(ObjectMap<String, PlayerLevelState> playerLevelStatesMap, LevelType... levelTypes) {
        int result = 0;
        for (PlayerLevelState levelState : playerLevelStatesMap.values()) {
            if (levelState.isChallengeCompleted() &&
                    GlobalConstants.getInstance().levelIdToPackMapping.containsKey(levelState.getLevelId())) {
                String packName = GlobalConstants.getInstance().levelIdToPackMapping.get(levelState.getLevelId());
                if (Arrays.asList(levelTypes).contains(getLevelTypeFromPackName(packName))) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Cuts at the last '-', e.g. "h3-12" gives "h3" and the daily "24-10-01" gives "24-10". A name
     * with no '-' makes substring(0, -1) throw.
     */
    public static String getPackFromLevelFileName(String levelFilename) {
        return levelFilename.substring(0, levelFilename.lastIndexOf('-'));
    }

    /**
     * Parses the part after the last '-', e.g. "h3-12" gives 12 and "24-10-01" gives 1; a
     * non-numeric tail throws NumberFormatException.
     */
    public static int getLevelFromLevelFileName(String levelFilename) {
        return Integer.parseInt(levelFilename.substring(levelFilename.lastIndexOf('-')+1));
    }

    public static String getLevelFilename(String pack, String level) {
        return pack + "-" + level;
    }
    
    public static String getLevelFilename(String pack, int level) {
        return pack + "-" + level;
    }

    public static boolean isLastLevel(LevelInfo levelInfo) {
        // Compares against getLastLevel, which for NORMAL and HEX reads pack data from
        // GlobalConstants on every call.
        return levelInfo.getLevelFilename().equals(getLastLevel(levelInfo.getLevelType()));
    }
    
    public static boolean isFirstLevel(LevelInfo levelInfo) {
        return levelInfo.getLevelFilename().equals(getFirstLevel(levelInfo.getLevelType()));
    }
    
    public static String getFirstLevel(LevelType levelType) {
        if (levelType == LevelType.NORMAL) return "1-1";
        if (levelType == LevelType.GALLERY) return "0-1";
        if (levelType == LevelType.HEX) return "h1-1";
        // The daily first level is a fixed name in the yy-MM-dd form parsed by
        // dailyLevelsFormatter; types not listed here fall back to "1-1".
        if (levelType == LevelType.DAILY) return "24-10-01";
        return "1-1";
    }
    
    public static String getLastLevel(LevelType levelType) {
        if (levelType == LevelType.NORMAL) {
            // The last NORMAL pack is numbered NORMAL_PACK_COUNT, so with a count of 20 and 30
            // levels in that pack the result is "20-30".
            PackInfo packInfo = GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename(String.valueOf(GlobalConstants.getInstance().NORMAL_PACK_COUNT));
            return getLevelFilename(String.valueOf(GlobalConstants.getInstance().NORMAL_PACK_COUNT), String.valueOf(packInfo.getLevelCount()));
        }
        if (levelType == LevelType.HEX) {
            // HEX pack names carry an "h" prefix, e.g. "h" + HEX_PACK_COUNT.
            PackInfo packInfo = GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename("h" + GlobalConstants.getInstance().HEX_PACK_COUNT);
            return getLevelFilename("h" + GlobalConstants.getInstance().HEX_PACK_COUNT, String.valueOf(packInfo.getLevelCount()));
        }
        if (levelType == LevelType.GALLERY) return getLevelFilename("0", String.valueOf(GlobalConstants.GALLERY_LEVEL_COUNT));
        // Any type other than NORMAL, HEX and GALLERY gets this fixed name in the daily yy-MM-dd
        // form.
        return "25-03-31";
    }
    
    /**
     * Returns the following level's filename, or null at the type's last level or on an
     * unparseable daily name. hasNextLevel depends on that null.
     */
    public static String getNextLevel(String levelFilename, LevelType levelType) {
        if (levelFilename.equals(getLastLevel(levelType))) return null;

        if (levelType == LevelType.NORMAL) {
            PackInfo packInfo = GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename(getPackFromLevelFileName(levelFilename));
            // At the end of a pack, moves to level 1 of the next numbered pack, e.g. "3-25" in a
            // 25-level pack becomes "4-1".
            if (getLevelFromLevelFileName(levelFilename) == packInfo.getLevelCount()) {
                return getLevelFilename(String.valueOf(Integer.parseInt(getPackFromLevelFileName(levelFilename)) + 1), 1);
            }
            return getLevelFilename(getPackFromLevelFileName(levelFilename), getLevelFromLevelFileName(levelFilename) + 1);
        }
        if (levelType == LevelType.HEX) {
            PackInfo packInfo = GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename(getPackFromLevelFileName(levelFilename));
            if (getLevelFromLevelFileName(levelFilename) == packInfo.getLevelCount()) {
                // The "h" prefix is stripped to increment the pack number and then restored, e.g.
                // "h2-18" in an 18-level pack becomes "h3-1".
                return getLevelFilename("h" + (Integer.parseInt(getPackFromLevelFileName(levelFilename).substring(1)) + 1), 1);
            }
            return getLevelFilename(getPackFromLevelFileName(levelFilename), getLevelFromLevelFileName(levelFilename) + 1);
        }
        if (levelType == LevelType.GALLERY) {
            // Gallery levels sit in the single pack "0", so only the level number advances until
            // getLastLevel's check above stops it.
            return getLevelFilename(getPackFromLevelFileName(levelFilename), getLevelFromLevelFileName(levelFilename) + 1);
        }
        
        // Every type not handled above is read as a daily date name.
        try {
            SimpleDateFormat sdf = dailyLevelsFormatter;
            Date d = sdf.parse(levelFilename);
            // 28 hours after midnight lands within the next calendar day
            return sdf.format(new Date(d.getTime() + 28 * 60 * 60 * 1000));
        } catch (ParseException e) {
            System.out.println("APP_SPECIFIC_UTILS: Invalid date format.");
            return null;
        }
    }

    /**
     * Mirror of getNextLevel: returns null at the type's first level or on an unparseable daily
     * name.
     */
    public static String getPreviousLevel(String levelFilename, LevelType levelType) {
        if (levelFilename.equals(getFirstLevel(levelType))) return null;

        if (levelType == LevelType.NORMAL) {
            if (getLevelFromLevelFileName(levelFilename) == 1) {
                // Going back from level 1 lands on the previous pack's last level, e.g. "4-1"
                // becomes "3-" plus the level count of pack "3".
                String newPackName = String.valueOf(Integer.parseInt(getPackFromLevelFileName(levelFilename)) - 1);
                return getLevelFilename(newPackName, GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename(newPackName).getLevelCount());
            }
            return getLevelFilename(getPackFromLevelFileName(levelFilename), getLevelFromLevelFileName(levelFilename) - 1);
        }
        if (levelType == LevelType.HEX) {
            if (getLevelFromLevelFileName(levelFilename) == 1) {
                // Same as the NORMAL case but on the number after the "h", e.g. "h3-1" becomes
                // "h2-" plus pack h2's level count.
                String newPackName = "h" + (Integer.parseInt(getPackFromLevelFileName(levelFilename).substring(1)) - 1);
                return getLevelFilename(newPackName, GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename(newPackName).getLevelCount());
            }
            return getLevelFilename(getPackFromLevelFileName(levelFilename), getLevelFromLevelFileName(levelFilename) - 1);
        }
        if (levelType == LevelType.GALLERY) {
            // No lower bound is checked here; "0-1" is caught by the first-level test above.
            return getLevelFilename(getPackFromLevelFileName(levelFilename), getLevelFromLevelFileName(levelFilename) - 1);
        }
        
        try {
            SimpleDateFormat sdf = dailyLevelsFormatter;
            Date d = sdf.parse(levelFilename);
            // 20 hours before midnight lands within the previous calendar day
            return sdf.format(new Date(d.getTime() - 20 * 60 * 60 * 1000));
        } catch (ParseException e) {
            System.out.println("APP_SPECIFIC_UTILS: Invalid date format.");
            return null;
        }
    }

    /**
     * Computes the whole next-level name, including any GlobalConstants lookups, only to test it
     * for null.
     */
    public static boolean hasNextLevel(String levelFilename, LevelType levelType) {
        return getNextLevel(levelFilename, levelType) != null;
    }

    public static boolean hasPreviousLevel(String levelFilename, LevelType levelType) {
        return getPreviousLevel(levelFilename, levelType) != null;
    }

    /**
     * Goes through the pack part, so a daily name like "24-10-01" gives pack "24-10" and thus
     * DAILY.
     */
    public static LevelType getLevelTypeFromFilename(String levelFilename) {
        return getLevelTypeFromPackName(getPackFromLevelFileName(levelFilename));
    }
    
    /**
     * Matches the size enum names as substrings of a generated pack name such as
     * "GEN_SQUARE_SMALL"; returns null when none matches.
     */
    public static GenLevelSize getGeneratedLevelSizeFromFilename(String packName) {
        if (packName.contains(GenLevelSize.SMALL.name())) return GenLevelSize.SMALL;
        if (packName.contains(GenLevelSize.MEDIUM.name())) return GenLevelSize.MEDIUM;
        if (packName.contains(GenLevelSize.LARGE.name())) return GenLevelSize.LARGE;
        return null;
    }

    /**
     * Order matters: generated names are tested first, the '-' test for daily packs comes before
     * the lowercase 'h' test for hex packs, and only the exact name "0" is GALLERY, so "10" is
     * NORMAL.
     */
    public static LevelType getLevelTypeFromPackName(String packName) {
        if (packName.contains(LevelType.GEN_SQUARE.name())) return LevelType.GEN_SQUARE;
        if (packName.contains(LevelType.GEN_HEX.name())) return LevelType.GEN_HEX;
        if (packName.contains("-")) return LevelType.DAILY;
        if (packName.contains("h")) return LevelType.HEX;
        if (packName.equals("0")) return LevelType.GALLERY;
        return LevelType.NORMAL;
    }

    /**
     * Produces names like "GEN_SQUARE_SMALL", which the substring checks in
     * getLevelTypeFromPackName and getGeneratedLevelSizeFromFilename read back.
     */
    public static String getGeneratedLevelPackName(LevelType levelType, GenLevelSize genLevelSize) {
        return levelType.name() + "_" + genLevelSize.name();
    }

    /**
     * Finds the highest OKLab lightness among paint colours and gives every entry, paint or not,
     * an increase of 0.95 minus that maximum. With a maximum of 0.8 the increase is 0.15; with no
     * paints it is 0.95; above 0.95 it turns negative.
     */
    public static void updatePaintLuminosity(Array<ColorInfo> colorInfos) {
        float maxLuminosity = 0;
        for (int i = 0; i < colorInfos.size; i++) {
            ColorInfo info = colorInfos.get(i);
            if (info.isPaint()) {
                Color baseColor = info.getCurrentBaseColor();
                // Writes into the shared ColorUtils scratch array instead of allocating; index 0
                // holds the OKLab L component.
                float[] array = ColorUtils.publicTripleHolder;
                ColorUtils.rgb2oklab(baseColor.r, baseColor.g, baseColor.b, array);
                maxLuminosity = Math.max(maxLuminosity, array[0]);
            }
        }
        for (ColorInfo info : colorInfos) {
            info.setPaintLuminosityIncrease(0.95f - maxLuminosity);
        }
    }
    
    public static boolean isChallengeModeUnlocked(MyGame game) {
        // Once the unlock window has been seen the mode stays unlocked; otherwise only solved
        // NORMAL and HEX levels count toward the configured threshold, not daily or generated
        // ones.
        return game.preferences.isUserHasSeenChallengeUnlockWindow() || 
                getTotalLevelCompleteCount(game.preferences.getPlayerLevelStatesMap(), LevelType.NORMAL, LevelType.HEX) >= GlobalConstants.getInstance().challengeModeConfig.getRequiredLevelsCompletedToUnlock();
    }

    public static boolean isDailyPuzzlesUnlocked(MyGame game) {
        // Same rule as challenge mode, with the daily puzzles threshold.
        return game.preferences.isUserHasSeenDailyPuzzlesUnlockWindow() || 
                getTotalLevelCompleteCount(game.preferences.getPlayerLevelStatesMap(), LevelType.NORMAL, LevelType.HEX) >= GlobalConstants.getInstance().dailyPuzzlesConfig.getRequiredLevelsCompletedToUnlock();
    }

    public static boolean isInfinitePuzzlesUnlocked(MyGame game) {
        // Same rule again, with the infinite puzzles threshold.
        return game.preferences.isUserHasSeenInfinitePuzzlesUnlockWindow() || 
                getTotalLevelCompleteCount(game.preferences.getPlayerLevelStatesMap(), LevelType.NORMAL, LevelType.HEX) >= GlobalConstants.getInstance().infinitePuzzlesConfig.getRequiredLevelsCompletedToUnlock();
    }

    /**
     * Shared instances used for every daily-level parse and format in this class; "yy" parses
     * two-digit years.
     */
    public static final SimpleDateFormat dailyLevelsFormatter = new SimpleDateFormat("yy-MM-dd");
    public static final SimpleDateFormat monthlyLevelsFormatter = new SimpleDateFormat("yy-MM");
    /**
     * Returns true if the yy-MM-dd date falls after today's date in the default time zone. Today
     * itself gives false, tomorrow gives true. An unparseable name returns true, so it is treated
     * like a future date.
     */
    public static boolean isDateAfterToday(String date) {
        try {
            SimpleDateFormat sdf = AppSpecificUtils.dailyLevelsFormatter;
            Date target = sdf.parse(date);
            // Date.getYear counts from 1900, so a parse that landed in the 1900s is moved forward
            // a century, e.g. 24 becomes 124.
            if (target.getYear() < 100) {
                target.setYear(target.getYear() + 100);
            }
            Date now = new Date();
            // Moves now back to the start of today, so the comparison is by date rather than time
            // of day.
            now.setHours(0);
            now.setMinutes(0);
            now.setSeconds(0);
            return target.after(now);
        } catch (ParseException e) {
            System.out.println("APP_SPECIFIC_UTILS: Invalid date format.");
            return true;
        }
    }

    /**
     * Collects a Button style; build returns the same instance, so calling setters after build
     * still changes the returned style.
     */
    public static class ButtonStyleBuilder {
        private Button.ButtonStyle style;

        public ButtonStyleBuilder() {
            style = new Button.ButtonStyle();
        }

        /**
         * A null background leaves the style unchanged; a null colour falls back to
         * DEFAULT_BACKGROUND_COLOR. The three effect colours are combined with the base colour for
         * the down, over and disabled states.
         */
        public ButtonStyleBuilder setBackground(TextureRegionDrawable background, 
                Color color, Color fxColorDown, Color fxColorOver, Color fxColorDisable) {
            if (background != null) {
                if (color == null) color = ColorUtils.DEFAULT_BACKGROUND_COLOR;
                style.up = background.tint(color);
                style.down = background.tint(ColorUtils.combineEffects(new Color(), color, fxColorDown));
                style.over = background.tint(ColorUtils.combineEffects(new Color(), color, fxColorOver));
                style.disabled = background.tint(ColorUtils.combineEffects(new Color(), color, fxColorDisable));
            }
            return this;
        }

        /**
         * Uses the standard down, hover and disable opacity effects.
         */
        public ButtonStyleBuilder setBackground(TextureRegionDrawable background, Color color) {
            return setBackground(background, color, 
                    ColorUtils.OPACITY_DOWN, ColorUtils.OPACITY_HOVER, 
                    ColorUtils.OPACITY_DISABLE);
        }

        /**
         * Same state derivation as the TextureRegionDrawable overload, for nine-patch backgrounds.
         */
        public ButtonStyleBuilder setBackground(NinePatchDrawable background, Color color) {
            if (background != null) {
                if (color == null) color = ColorUtils.DEFAULT_BACKGROUND_COLOR;
                style.up = background.tint(color);
                style.down = background.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DOWN));
                style.over = background.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_HOVER));
                style.disabled = background.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DISABLE));
            }
            return this;
        }

        public Button.ButtonStyle build() {
            return style;
        }
    }
    
    /**
     * Builds an ImageButton style whose image and background each get up, down, over and disabled
     * variants from one colour.
     */
    public static class ImageButtonStyleBuilder {
        private ImageButton.ImageButtonStyle style;

        public ImageButtonStyleBuilder() {
            style = new ImageButton.ImageButtonStyle();
        }

        /**
         * Images default to the foreground colour, while backgrounds default to the background
         * colour.
         */
        public ImageButtonStyleBuilder setImage(TextureRegionDrawable image, Color color) {
            if (image != null) {
                if (color == null) color = ColorUtils.DEFAULT_FOREGROUND_COLOR;
                style.imageUp = image.tint(color);
                style.imageDown = image.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DOWN));
                style.imageOver = image.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_HOVER));
                style.imageDisabled = image.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DISABLE));
            }
            return this;
        }

        public ImageButtonStyleBuilder setBackground(NinePatchDrawable background, Color color) {
            if (background != null) {
                if (color == null) color = ColorUtils.DEFAULT_BACKGROUND_COLOR;
                style.up = background.tint(color);
                style.down = background.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DOWN));
                style.over = background.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_HOVER));
                style.disabled = background.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DISABLE));
            }
            return this;
        }

        public ImageButton.ImageButtonStyle build() {
            return style;
        }
    }

    public static class TextButtonStyleBuilder {
        private TextButton.TextButtonStyle style;

        /**
         * The constructor passes a copy of the default colour, so the style's fontColor is its own
         * Color instance.
         */
        public TextButtonStyleBuilder(BitmapFont font) {
            style = new TextButton.TextButtonStyle();
            style.font = font;
            setFontColor(new Color(ColorUtils.DEFAULT_FOREGROUND_COLOR));
        }

        /**
         * A null argument stores DEFAULT_FOREGROUND_COLOR itself rather than a copy, and the down,
         * over and disabled font colours are derived from it.
         */
        public TextButtonStyleBuilder setFontColor(Color fontColor) {
            if (fontColor == null) fontColor = ColorUtils.DEFAULT_FOREGROUND_COLOR;
            style.fontColor = fontColor;
            style.downFontColor = ColorUtils.combineEffects(new Color(), fontColor, ColorUtils.OPACITY_DOWN);
            style.overFontColor = ColorUtils.combineEffects(new Color(), fontColor, ColorUtils.OPACITY_HOVER);
            style.disabledFontColor = ColorUtils.combineEffects(new Color(), fontColor, ColorUtils.OPACITY_DISABLE);
            return this;
        }
        
        /**
         * Same background rules as ButtonStyleBuilder: skipped when null, default background
         * colour when the colour is null.
         */
        public TextButtonStyleBuilder setBackground(TextureRegionDrawable background, Color color) {
            if (background != null) {
                if (color == null) color = ColorUtils.DEFAULT_BACKGROUND_COLOR;
                style.up = background.tint(color);
                style.down = background.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DOWN));
                style.over = background.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_HOVER));
                style.disabled = background.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DISABLE));
            }
            return this;
        }

        public TextButtonStyleBuilder setBackground(NinePatchDrawable background, Color color) {
            if (background != null) {
                if (color == null) color = ColorUtils.DEFAULT_BACKGROUND_COLOR;
                style.up = background.tint(color);
                style.down = background.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DOWN));
                style.over = background.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_HOVER));
                style.disabled = background.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DISABLE));
            }
            return this;
        }

        public TextButton.TextButtonStyle build() {
            return style;
        }
    }

    public static class ImageTextButtonStyleBuilder {
        private ImageTextButton.ImageTextButtonStyle style;

        /**
         * Like TextButtonStyleBuilder, it starts with a copied default foreground font colour.
         */
        public ImageTextButtonStyleBuilder(BitmapFont font) {
            style = new ImageTextButton.ImageTextButtonStyle();
            style.font = font;
            setFontColor(new Color(ColorUtils.DEFAULT_FOREGROUND_COLOR));
        }

        /**
         * Same font colour derivation as TextButtonStyleBuilder.setFontColor.
         */
        public ImageTextButtonStyleBuilder setFontColor(Color fontColor) {
            if (fontColor == null) fontColor = ColorUtils.DEFAULT_FOREGROUND_COLOR;
            style.fontColor = fontColor;
            style.downFontColor = ColorUtils.combineEffects(new Color(), fontColor, ColorUtils.OPACITY_DOWN);
            style.overFontColor = ColorUtils.combineEffects(new Color(), fontColor, ColorUtils.OPACITY_HOVER);
            style.disabledFontColor = ColorUtils.combineEffects(new Color(), fontColor, ColorUtils.OPACITY_DISABLE);
            return this;
        }

        /**
         * Same image state derivation as ImageButtonStyleBuilder.setImage.
         */
        public ImageTextButtonStyleBuilder setImage(TextureRegionDrawable image, Color color) {
            if (image != null) {
                if (color == null) color = ColorUtils.DEFAULT_FOREGROUND_COLOR;
                style.imageUp = image.tint(color);
                style.imageDown = image.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DOWN));
                style.imageOver = image.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_HOVER));
                style.imageDisabled = image.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DISABLE));
            }
            return this;
        }

        public ImageTextButtonStyleBuilder setBackground(TextureRegionDrawable background, Color color) {
            if (background != null) {
                if (color == null) color = ColorUtils.DEFAULT_BACKGROUND_COLOR;
                style.up = background.tint(color);
                style.down = background.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DOWN));
                style.over = background.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_HOVER));
                style.disabled = background.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DISABLE));
            }
            return this;
        }

        public ImageTextButtonStyleBuilder setBackground(NinePatchDrawable background, Color color) {
            if (background != null) {
                if (color == null) color = ColorUtils.DEFAULT_BACKGROUND_COLOR;
                style.up = background.tint(color);
                style.down = background.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DOWN));
                style.over = background.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_HOVER));
                style.disabled = background.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DISABLE));
            }
            return this;
        }

        public ImageTextButton.ImageTextButtonStyle build() {
            return style;
        }
    }

    public static class WindowStyleBuilder {
        private Window.WindowStyle windowStyle;

        public WindowStyleBuilder(BitmapFont font) {
            // The title uses the pop-up text colour and starts with no background.
            this.windowStyle = new Window.WindowStyle(font, ColorUtils.DEFAULT_POP_UP_DIALOG_TEXT, null);
        }

        public WindowStyleBuilder setBackground(NinePatchDrawable background, Color color) {
            // A null colour falls back to DEFAULT_POP_UP_DIALOG_BACKGROUND.
            if (background != null) this.windowStyle.background = background.tint(color == null ? ColorUtils.DEFAULT_POP_UP_DIALOG_BACKGROUND : color);
            return this;
        }

        public WindowStyleBuilder setStageBackground(TextureRegionDrawable stageBackground, Color color) {
            // A null colour becomes new Color(), which is all zeros in libGDX, so the stage
            // backdrop is tinted fully transparent.
            if (stageBackground != null) this.windowStyle.stageBackground = stageBackground.tint(color == null ? new Color() : color);
            return this;
        }
        
        public Window.WindowStyle build() {
            return this.windowStyle;
        }
    }

    public static class LabelStyleBuilder {
        private Label.LabelStyle labelStyle;

        public LabelStyleBuilder(BitmapFont font) {
            this.labelStyle = new Label.LabelStyle(font, ColorUtils.DEFAULT_FOREGROUND_COLOR);
        }

        /**
         * Unlike the button builders, this stores the colour as given, null included, with no
         * fallback.
         */
        public LabelStyleBuilder setFontColor(Color fontColor) {
            this.labelStyle.fontColor = fontColor;
            return this;
        }

        public LabelStyleBuilder setBackground(NinePatchDrawable background, Color color) {
            // Only one tint is applied, since labels have no pressed or hover states.
            if (background != null) this.labelStyle.background = background.tint(color == null ? ColorUtils.DEFAULT_BACKGROUND_COLOR : color);
            return this;
        }

        public Label.LabelStyle build() {
            return this.labelStyle;
        }
    }
}
