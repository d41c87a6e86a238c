/*
 * Checks that AdTimer only reports an interstitial as due once both its time countdown and its
 * level countdown have run out. It also checks that reset puts both countdowns back to the values
 * in GlobalConstants' interstitial config, stored through preferences. The time countdown is read
 * from and written to preferences, so a value set there from outside is what the next update
 * counts down from.
 */
package com.miriro.chroma.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miriro.chroma.android.GameRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdTimerTest {

    @Test
    public void interstitialIsDueOnlyOnceTimeAndLevelsRanOutAndResetRestoresThem() {
        GameRunner runner = GameRunner.started();
        AdTimer adTimer = runner.game.getAdTimer();
        GlobalConstants.InterstitialAdConfig config = GlobalConstants.getInstance().interstitialAdConfig;
        // Resetting first means both countdowns start at their configured values, whatever the
        // preferences held at startup.
        adTimer.reset();

        // Running one second more than the interval takes the time countdown past zero, but the
        // level countdown still blocks the ad.
        adTimer.updateTimer(config.getTimeInterval() + 1);
        assertFalse("levels still to go", adTimer.isTimeToShowInterstitialAd());
        // Decrementing the level counter levelInterval times brings it to exactly zero, and that
        // zero is also what preferences hold.
        for (int i = 0; i < config.getLevelInterval(); i++) adTimer.decrementLevelCounter();
        assertTrue(adTimer.isTimeToShowInterstitialAd());
        assertEquals(0, runner.game.preferences.getLevelsCountBeforeShowingAds());

        adTimer.reset();
        assertFalse(adTimer.isTimeToShowInterstitialAd());
        assertEquals(config.getTimeInterval(), runner.game.preferences.getTimeBeforeShowingAds(), 0);
        assertEquals(config.getLevelInterval(), runner.game.preferences.getLevelsCountBeforeShowingAds());

        // After the reset only the levels are used up, so the restored time countdown alone keeps
        // the ad from being due.
        for (int i = 0; i < config.getLevelInterval(); i++) adTimer.decrementLevelCounter();
        assertFalse("time still to go", adTimer.isTimeToShowInterstitialAd());

        // Worked case: preferences hold 5 seconds, and updating by 1.5 leaves 3.5. The update
        // therefore subtracts from the stored value, not from a copy the timer kept.
        runner.game.preferences.setTimeBeforeShowingAds(5); // as a cloud merge shortens it
        adTimer.updateTimer(1.5f);
        assertEquals("the next save keeps the merged countdown", 3.5f, runner.game.preferences.getTimeBeforeShowingAds(), 0.01f);
    }
}
