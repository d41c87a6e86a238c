package com.miriro.chroma.screens;

/**
 * Layout and behaviour settings of a BaseScreen: the share of the UI height that the bottom,
 * center and top bands take (the EXTRA ratios split the height above the static camera's), the
 * fade-in time, and whether banner ads may show.
 */
public class ScreenProperties {
    public float FADE_IN_TIME = 0;
    public float TOP_GROUP_RATIO;
    public float CENTER_GROUP_RATIO;
    public float BOTTOM_GROUP_RATIO;
    public float TOP_GROUP_EXTRA_HEIGHT_RATIO;
    public float CENTER_GROUP_EXTRA_HEIGHT_RATIO;
    public float BOTTOM_GROUP_EXTRA_HEIGHT_RATIO;
    public boolean SCREEN_ALLOWS_BANNER_ADS = false;

    public static class Builder {
        private final ScreenProperties sp = new ScreenProperties();

        public Builder setTopGroupRatio(float ratio) {
            sp.TOP_GROUP_RATIO = ratio;
            return this;
        }

        public Builder setCenterGroupRatio(float ratio) {
            sp.CENTER_GROUP_RATIO = ratio;
            return this;
        }

        public Builder setBottomGroupRatio(float ratio) {
            sp.BOTTOM_GROUP_RATIO = ratio;
            return this;
        }

        public Builder setTopGroupExtraHeightRatio(float ratio) {
            sp.TOP_GROUP_EXTRA_HEIGHT_RATIO = ratio;
            return this;
        }

        public Builder setCenterGroupExtraHeightRatio(float ratio) {
            sp.CENTER_GROUP_EXTRA_HEIGHT_RATIO = ratio;
            return this;
        }

        public Builder setBottomGroupExtraHeightRatio(float ratio) {
            sp.BOTTOM_GROUP_EXTRA_HEIGHT_RATIO = ratio;
            return this;
        }

        public Builder setScreenAllowsBannerAds(boolean allowed) {
            sp.SCREEN_ALLOWS_BANNER_ADS = allowed;
            return this;
        }

        public ScreenProperties build() {
            return sp;
        }
    }
}
