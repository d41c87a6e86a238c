package com.miriro.chroma.managers;

import com.miriro.chroma.MyGame;

/**
 * Counts down to the next interstitial: a time and a number of solved levels, both from the
 * interstitial config and both kept in the preferences, so they go on across sessions. Banner ads
 * wait for the session time that the banner config sets for instant or installed apps.
 */
public class AdTimer {
    // The time left is saved once a second, since every save flushes the preferences.
    private static final float SAVE_INTERVAL = 1f;

    private final MyGame myGame;
    private float sessionTime = 0;
    private float saveTimer = SAVE_INTERVAL;
    private float unsavedTime = 0;

    public AdTimer(MyGame myGame) {
        this.myGame = myGame;
    }

    public void updateTimer(float delta) {
        sessionTime += delta;
        // The countdown lives in the preferences, where a cloud merge may shorten it; the time
        // passed since the last save is taken off where it is read.
        unsavedTime += delta;
        if ((saveTimer -= delta) <= 0) {
            saveTimer = SAVE_INTERVAL;
            if (myGame.preferences.getTimeBeforeShowingAds() > 0) {
                myGame.preferences.setTimeBeforeShowingAds(getTimeBeforeShowingAds());
            }
            unsavedTime = 0;
        }
    }

    private float getTimeBeforeShowingAds() {
        return Math.max(0, myGame.preferences.getTimeBeforeShowingAds() - unsavedTime);
    }

    public void decrementLevelCounter() {
        myGame.preferences.setLevelCountBeforeShowingAds(Math.max(0, myGame.preferences.getLevelsCountBeforeShowingAds() - 1));
    }

    /**
     * Due only once both the time and the level count have run out.
     */
    public boolean isTimeToShowInterstitialAd() {
        return getTimeBeforeShowingAds() <= 0 && myGame.preferences.getLevelsCountBeforeShowingAds() <= 0;
    }

    /**
     * Starts both countdowns again from the config, after an interstitial has shown.
     */
    public void reset() {
        myGame.preferences.setTimeBeforeShowingAds(GlobalConstants.getInstance().interstitialAdConfig.getTimeInterval());
        unsavedTime = 0;
        myGame.preferences.setLevelCountBeforeShowingAds(GlobalConstants.getInstance().interstitialAdConfig.getLevelInterval());
    }

    /**
     * A new config with shorter intervals shortens the running countdowns to them.
     */
    public void refreshConfig() {
        myGame.preferences.setTimeBeforeShowingAds(Math.min(getTimeBeforeShowingAds(), GlobalConstants.getInstance().interstitialAdConfig.getTimeInterval()));
        unsavedTime = 0;
        myGame.preferences.setLevelCountBeforeShowingAds(Math.min(myGame.preferences.getLevelsCountBeforeShowingAds(), GlobalConstants.getInstance().interstitialAdConfig.getLevelInterval()));
    }

    public boolean canShowBannerAds() {
        return sessionTime >= (myGame.platformServices.isInstant()
                ? GlobalConstants.getInstance().bannerAdConfig.getTimeBeforeShowingInstant()
                : GlobalConstants.getInstance().bannerAdConfig.getTimeBeforeShowingInstalled());
    }
}
