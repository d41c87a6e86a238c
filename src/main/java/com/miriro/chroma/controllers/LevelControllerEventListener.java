/*
 * Callbacks with empty bodies, so a subclass overrides only the level events it needs.
 */
package com.miriro.chroma.controllers;

import com.miriro.chroma.components.LevelInfo;

public class LevelControllerEventListener {
    public void onLevelLoaded() {}
    public void onLevelInfoSet(LevelInfo levelInfo, boolean isPlayTestLevel){}
    public void onLevelComplete() {}
    public void onGoToNextLevel() {}
}
