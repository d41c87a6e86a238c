/*
 * Describes one level pack: its id, the substring that marks its level filenames, labels, level
 * count, ad unlock cost, access type, difficulty and achievement. Everything is fixed in the
 * constructor except the ad count, which setRequiredAdsToUnlock can change. The constructor also
 * derives the pack colour from the theme entry that matches the difficulty. The level type is
 * derived from the filename substring each time it is asked for.
 */
package com.miriro.chroma.components;

import com.badlogic.gdx.graphics.Color;
import com.miriro.chroma.Theme.ColorTheme;
import com.miriro.chroma.enums.LevelType;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.services.PlatformServices;
import com.miriro.chroma.utils.AppSpecificUtils;

public class PackInfo {
    private String id;
    private String packSubstringInFilename;
    private String romanLabel;
    private MyBundle displayNameBundle;
    private int levelCount;
    private int requiredAdsToUnlock;
    private ColorTheme colorTheme;
    private Difficulty difficulty;
    private PlatformServices.AchievementName achievementName;
    private AccessType accessType;

    /**
     * A copy of the theme colour made in the constructor, so changing it does not alter the
     * ColorTheme's shared Color.
     */
    private Color packColor;

    /**
     * The parameter order differs from the field order: accessType comes before colorTheme. Both
     * difficulty and colorTheme must be non-null, because the switch below and the theme field
     * reads throw on null.
     */
    public PackInfo(String id, String packSubstringInLevel, String romanLabel, MyBundle displayNameBundle, int levelCount, int requiredAdsToUnlock, AccessType accessType, ColorTheme colorTheme, Difficulty difficulty, PlatformServices.AchievementName achievementName) {
        this.id = id;
        this.packSubstringInFilename = packSubstringInLevel;
        this.romanLabel = romanLabel;
        this.displayNameBundle = displayNameBundle;
        this.levelCount = levelCount;
        this.requiredAdsToUnlock = requiredAdsToUnlock;
        this.colorTheme = colorTheme;
        this.difficulty = difficulty;
        this.achievementName = achievementName;
        this.accessType = accessType;

        // Each of the six Difficulty constants has a case, so packColor is always assigned. For
        // example, ADVANCED copies colorTheme.ADVANCED_PACK.
        switch(difficulty) {
            case NOVICE:
                packColor = new Color(colorTheme.NOVICE_PACK);
                break;
            case BEGINNER:
                packColor = new Color(colorTheme.BEGINNER_PACK);
                break;
            case INTERMEDIATE:
                packColor = new Color(colorTheme.INTERMEDIATE_PACK);
                break;
            case ADVANCED:
                packColor = new Color(colorTheme.ADVANCED_PACK);
                break;
            case EXPERT:
                packColor = new Color(colorTheme.EXPERT_PACK);
                break;
            case LEGENDARY:
                packColor = new Color(colorTheme.LEGENDARY_PACK);
                break;
        }
    }

    public enum AccessType {
        FREE, UNLOCKABLE_SQUARE, UNLOCKABLE_HEX
    }

    public PlatformServices.AchievementName getAchievementName() {
        return achievementName;
    }

    /**
     * The only value that can change after construction.
     */
    public void setRequiredAdsToUnlock(int amount) {
        requiredAdsToUnlock = amount;
    }
    /**
     * Each constant carries the MyBundle entry of the same name, which getMyBundle returns for
     * display text.
     */
    public enum Difficulty {
        NOVICE(MyBundle.NOVICE),
        BEGINNER(MyBundle.BEGINNER),
        INTERMEDIATE(MyBundle.INTERMEDIATE),
        ADVANCED(MyBundle.ADVANCED),
        EXPERT(MyBundle.EXPERT),
        LEGENDARY(MyBundle.LEGENDARY);

        MyBundle myBundle;
        Difficulty(MyBundle myBundle) {
            this.myBundle = myBundle;
        }
        public MyBundle getMyBundle() {
            return myBundle;
        }
    }

    public int getRequiredAdsToUnlock() {
        return requiredAdsToUnlock;
    }

    public String getRomanLabel() {
        return romanLabel;
    }

    public MyBundle getDisplayNameBundle() {
        return displayNameBundle;
    }

    public String getId() {
        return id;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public Color getPackColor() {
        return packColor;
    }

    public String getPackSubstringInFilename() {
        return packSubstringInFilename;
    }

    public int getLevelCount() {
        return levelCount;
    }

    /**
     * Recomputed from packSubstringInFilename on every call; it is not stored.
     */
    public LevelType getLevelType() {
        return AppSpecificUtils.getLevelTypeFromPackName(packSubstringInFilename);
    }
}
