/*
 * Interface through which callers query four integer edge insets and the device's performance
 * level.
 */
package com.miriro.chroma.managers.listeners;

import com.miriro.chroma.enums.PerformanceLevel;

public interface ApplicationServices {
    int getSafeInsetBottom();

    int getSafeInsetLeft();

    int getSafeInsetRight();

    int getSafeInsetTop();

    PerformanceLevel getDevicePerformanceLevel();
}
