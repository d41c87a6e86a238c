/*
 * Contract for game platform sign-in, stepped achievements, cloud save bytes and review prompts.
 * Login results and loaded save data arrive through the registered PlatformEventsListener, and
 * getLoadedData also returns the bytes on request. The platform also gets a game-loop hook and a
 * dispose call.
 */
package com.miriro.chroma.managers.services;

import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.chroma.managers.listeners.PlatformEventsListener;

// Folder: managers/services
public interface PlatformServices {

    /**
     * Each constant holds the platform's achievement ID string in ID, which is final, unlike the
     * value fields of the Firebase enums.
     */
    enum AchievementName {
        COLOR_PACK("CgkIwayjtJUOEAIQCg"),
        VISION_PACK("CgkIwayjtJUOEAIQAA"),
        TRANQUILITY_PACK("CgkIwayjtJUOEAIQAQ"),
        DISCOVERY_PACK("CgkIwayjtJUOEAIQCw"),
        PERCEPTION_PACK("CgkIwayjtJUOEAIQAg"),
        HARMONY_PACK("CgkIwayjtJUOEAIQAw"),
        SERENITY_PACK("CgkIwayjtJUOEAIQBA"),
        COMPLETE_3_ART_LEVEL("CgkIwayjtJUOEAIQBQ"),
        COMPLETE_10_ART_LEVEL("CgkIwayjtJUOEAIQBg"),
        COMPLETE_20_ART_LEVEL("CgkIwayjtJUOEAIQBw");

        public final String ID;

        AchievementName(String ID) {
            this.ID = ID;
        }
    }

    /**
     * Returns whether a review request could be made.
     */
    boolean tryToRequestReview();

    boolean isInstant();

    boolean isLoggedIn();

    void login();

    void loginSilently();

    void logout();

    /**
     * Sets a step count for one achievement; the ArrayMap overload sets several achievements in a
     * single call.
     */
    void setStepsAchievement(AchievementName achievementName, int steps);

    void setStepsAchievements(ArrayMap<AchievementName, Integer> achievements);

    void showAchievementsView();

    void save(byte[] data);

    byte[] getLoadedData();

    void setPlatformEventsListener(PlatformEventsListener listener);

    void gameLoopCallback();

    void dispose();
}
