// Desktop stand-in for the application service: a window has no safe insets.
package com.miriro.chroma.desktop;

import com.miriro.chroma.enums.PerformanceLevel;
import com.miriro.chroma.managers.services.ApplicationServices;

/**
 * Fixed values: performance is STRONG and isRedirectingHexExpansion is false, besides the zero
 * insets.
 */
public class DesktopApplicationServices implements ApplicationServices {

    @Override
    public boolean isRedirectingHexExpansion() {
        return false;
    }

    @Override
    public int getSafeInsetLeftScaled() {
        return 0;
    }

    @Override
    public int getSafeInsetRightScaled() {
        return 0;
    }

    @Override
    public int getSafeInsetTopScaled() {
        return 0;
    }

    @Override
    public int getSafeInsetBottomScaled() {
        return 0;
    }

    @Override
    public PerformanceLevel getDevicePerformanceLevel() {
        return PerformanceLevel.STRONG;
    }
}
