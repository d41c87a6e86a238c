/*
 * Fade durations in seconds shared by the tutorial hand and label.
 */
package com.miriro.chroma.models.tutorial;

public class TutorialConstants {
    // For tutorial objects
    public static float TUTORIAL_FADE_IN_DURATION = 0.8f;
    public static float TUTORIAL_FADE_OUT_DURATION = 0.8f;
}
