/*
 * Holds the metadata shown alongside one level: pack, id, version, filename, grid layout, flags,
 * type, generated size, solved status and a map of localized names. Callers fill it through the
 * setters and read it back through the getters, and clear() returns it to the empty state so the
 * same instance can take the next level's data. Two values are derived rather than stored. The
 * level number is parsed from the filename on each call, and a localized name falls back to the
 * English entry when the requested language is absent.
 */
package com.miriro.chroma.components;

import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.chroma.enums.GenLevelSize;
import com.miriro.chroma.enums.GridLayout;
import com.miriro.chroma.enums.LevelType;
import com.miriro.chroma.utils.AppSpecificUtils;

import java.util.Locale;

/***
 * A bunch of data to be passed along with each level to display accurate level information.
 * **/
public class LevelInfo {
    /**
     * Shared with the pack's other levels rather than owned here; clear() drops the reference but
     * does not touch the PackInfo itself.
     */
    private PackInfo packInfo;
    private String levelId;
    private int levelVersion;
    private String levelFilename;
    private GridLayout gridLayout;
    private boolean isShuffled;
    private boolean isDecoy;
    private boolean isKeyless;
    private boolean isClone;
    private LevelType levelType;
    private GenLevelSize genLevelSize;
    private boolean wasLevelAlreadySolved;
    private boolean wasLevelAlreadySolvedChallenge;
    private ArrayMap<String, String> localizedName;

    /**
     * Not cached: it is recomputed from levelFilename on every call, so it reflects the latest
     * setLevelFilename and depends on that having been called first.
     */
    public int getLevelNumber() {
        return AppSpecificUtils.getLevelFromLevelFileName(levelFilename);
    }

    public String getLocalizedName(String languageString) {
        // The "en" entry is looked up on every call and used as the default when languageString is
        // not a key. For example, with {en: "Red", fr: "Rouge"}, "fr" gives "Rouge" and "de" gives
        // "Red". It returns null if neither key exists, and it throws NullPointerException if no
        // map has been set or clear() has nulled it.
        return localizedName.get(languageString, localizedName.get("en"));
    }

    public String getLocalizedName(Locale locale) {
        // Only the language code is used, so locales that differ only by country share one entry.
        return getLocalizedName(locale.getLanguage());
    }

    /**
     * Keeps the caller's map instance, so later changes to that map show up in getLocalizedName.
     */
    public void setLocalizedNameMap(ArrayMap<String, String> localizedName) {
        this.localizedName = localizedName;
    }

    public void setPackInfo(PackInfo packInfo) {
        this.packInfo = packInfo;
    }

    public PackInfo getPackInfo() {
        return packInfo;
    }

    public String getId() {
        return levelId;
    }

    public void setId(String levelId) {
        this.levelId = levelId;
    }

    public int getLevelVersion() {
        return levelVersion;
    }

    public void setLevelVersion(int levelVersion) {
        this.levelVersion = levelVersion;
    }

    public String getLevelFilename() {
        return levelFilename;
    }

    public void setLevelFilename(String levelFilename) {
        this.levelFilename = levelFilename;
    }

    public GridLayout getGridLayout() {
        return gridLayout;
    }

    public void setGridLayout(GridLayout gridLayout) {
        this.gridLayout = gridLayout;
    }

    public boolean isShuffled() {
        return isShuffled;
    }

    public void setShuffled(boolean isShuffled) {
        this.isShuffled = isShuffled;
    }

    public boolean isDecoy() {
        return isDecoy;
    }

    public void setDecoy(boolean isDecoy) {
        this.isDecoy = isDecoy;
    }

    public boolean isKeyless() {
        return isKeyless;
    }

    public void setKeyless(boolean isKeyless) {
        this.isKeyless = isKeyless;
    }

    public LevelType getLevelType() {
        return levelType;
    }

    public void setLevelType(LevelType levelType) {
        this.levelType = levelType;
    }

    public GenLevelSize getGeneratedLevelSize() {
        return genLevelSize;
    }

    public void setGeneratedLevelSize(GenLevelSize genLevelSize) {
        this.genLevelSize = genLevelSize;
    }

    public boolean isClone() {
        return isClone;
    }

    public void setClone(boolean isClone) {
        this.isClone = isClone;
    }

    public boolean isWasLevelAlreadySolved() {
        return wasLevelAlreadySolved;
    }

    public void setWasLevelAlreadySolved(boolean wasLevelAlreadySolved) {
        this.wasLevelAlreadySolved = wasLevelAlreadySolved;
    }

    public boolean isWasLevelAlreadySolvedChallenge() {
        return wasLevelAlreadySolvedChallenge;
    }

    public void setWasLevelAlreadySolvedChallenge(boolean wasLevelAlreadySolvedChallenge) {
        this.wasLevelAlreadySolvedChallenge = wasLevelAlreadySolvedChallenge;
    }

    /**
     * Sets every field back to the value a new instance starts with: null references, zero version
     * and false flags.
     */
    public void clear() {
        this.packInfo = null;
        this.levelId = null;
        this.levelVersion = 0;
        this.levelFilename = null;
        this.gridLayout = null;
        this.isShuffled = false;
        this.isDecoy = false;
        this.isKeyless = false;
        this.isClone = false;
        this.levelType = null;
        this.genLevelSize = null;
        this.wasLevelAlreadySolved = false;
        this.wasLevelAlreadySolvedChallenge = false;
        this.localizedName = null;
    }
}
