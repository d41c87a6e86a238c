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
    private float timeBeforeShowingAds;
    private int levelsCountBeforeShowingAds;
    private float sessionTime = 0;
    private float saveTimer = SAVE_INTERVAL;

    public AdTimer(MyGame myGame) {
        this.myGame = myGame;
        timeBeforeShowingAds = myGame.preferences.getTimeBeforeShowingAds();
        levelsCountBeforeShowingAds = myGame.preferences.getLevelsCountBeforeShowingAds();
    }

    public void updateTimer(float delta) {
        sessionTime += delta;
        if (timeBeforeShowingAds > 0) {
            timeBeforeShowingAds = Math.max(0, timeBeforeShowingAds - delta);
            if ((saveTimer -= delta) <= 0 || timeBeforeShowingAds == 0) {
                saveTimer = SAVE_INTERVAL;
                myGame.preferences.setTimeBeforeShowingAds(timeBeforeShowingAds);
            }
        }
    }

    public void decrementLevelCounter() {
        levelsCountBeforeShowingAds = Math.max(0, levelsCountBeforeShowingAds - 1);
        myGame.preferences.setLevelCountBeforeShowingAds(levelsCountBeforeShowingAds);
    }

    /**
     * Due only once both the time and the level count have run out.
     */
    public boolean isTimeToShowInterstitialAd() {
        return timeBeforeShowingAds <= 0 && levelsCountBeforeShowingAds <= 0;
    }

    /**
     * Starts both countdowns again from the config, after an interstitial has shown.
     */
    public void reset() {
        timeBeforeShowingAds = GlobalConstants.getInstance().interstitialAdConfig.getTimeInterval();
        levelsCountBeforeShowingAds = GlobalConstants.getInstance().interstitialAdConfig.getLevelInterval();
        myGame.preferences.setTimeBeforeShowingAds(timeBeforeShowingAds);
        myGame.preferences.setLevelCountBeforeShowingAds(levelsCountBeforeShowingAds);
    }

    /**
     * A new config with shorter intervals shortens the running countdowns to them.
     */
    public void refreshConfig() {
        timeBeforeShowingAds = Math.min(timeBeforeShowingAds, GlobalConstants.getInstance().interstitialAdConfig.getTimeInterval());
        levelsCountBeforeShowingAds = Math.min(levelsCountBeforeShowingAds, GlobalConstants.getInstance().interstitialAdConfig.getLevelInterval());
        myGame.preferences.setTimeBeforeShowingAds(timeBeforeShowingAds);
        myGame.preferences.setLevelCountBeforeShowingAds(levelsCountBeforeShowingAds);
    }

    public boolean canShowBannerAds() {
        return sessionTime >= (myGame.platformServices.isInstant()
                ? GlobalConstants.getInstance().bannerAdConfig.getTimeBeforeShowingInstant()
                : GlobalConstants.getInstance().bannerAdConfig.getTimeBeforeShowingInstalled());
    }
}
