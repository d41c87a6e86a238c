/*
 * Values the host platform supplies: the scaled safe-area inset for each screen edge, the device
 * performance level, and a flag for redirecting hex expansion.
 */
package com.miriro.chroma.managers.services;

import com.miriro.chroma.enums.PerformanceLevel;

// Folder: managers/services
public interface ApplicationServices {

    boolean isRedirectingHexExpansion();

    int getSafeInsetLeftScaled();

    int getSafeInsetRightScaled();

    int getSafeInsetTopScaled();

    int getSafeInsetBottomScaled();

    PerformanceLevel getDevicePerformanceLevel();

}
