/*
 * Starts the game under Robolectric through GameRunner and checks whole flows end to end: where
 * the first and later starts land, the reminder alarm and its notification, a cloud load that
 * overrides a local preference, a remote config file reaching the constants, ad-based pack
 * unlocking and a store without prices. Each test starts its own game with GameRunner.started()
 * and moves time forward with run(seconds). The remote config comes from a file named by the
 * chroma.remoteConfig system property.
 */
package com.miriro.chroma.android;

import static com.miriro.chroma.android.GameRunner.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.miriro.chroma.components.PackState;
import com.miriro.chroma.customButtons.MyImageTextButton;
import com.miriro.chroma.customButtons.PackButton;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.library.LevelsWindow;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.managers.IAPManager;
import com.miriro.chroma.utils.AppSpecificUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    /**
     * The property is cleared after each test, so a config written by one test does not reach the
     * next game.
     */
    @After
    public void clearRemoteConfig() {
        System.clearProperty("chroma.remoteConfig");
    }

    @Test
    public void firstStartOpensLevelOneWithTheTutorialAndALaterStartTheMenu() {
        GameRunner first = GameRunner.started();
        assertSame(first.game.gameScreen, first.game.getScreen());
        assertEquals("1-1", first.game.gameScreen.getLevelController().getLevelInfo().getLevelFilename());
        assertTrue(first.shows(first.text(MyBundle.TUTORIAL_1_1)));

        // A second start in the same test finds the first start's progress, so it lands on the
        // splash screen instead of level 1-1.
        GameRunner later = GameRunner.started();
        assertSame(later.game.animatedSplashScreen, later.game.getScreen());
        // Three seconds let the splash screen settle before the Play button is measured.
        later.run(3);
        Actor play = field(later.game.animatedSplashScreen, "playButton");
        // The button's left and right edges in stage coordinates; with a stage 1080 wide, a button
        // from 100 to 980 passes.
        Vector2 left = play.localToStageCoordinates(new Vector2()), right = play.localToStageCoordinates(new Vector2(play.getWidth(), 0));
        assertTrue("the Play button lies inside the screen", left.x >= 0 && right.x <= play.getStage().getWidth());
    }

    @Test
    public void thirtyMinuteReminderReachesTheAlarmAndIsPostedWhenItFires() {
        GameRunner runner = GameRunner.started();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) runner.launcher.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reminder = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Request code 1002 marks the reminder; the reschedule below uses the same code.
            if (shadowOf(alarm.operation).getRequestCode() == 1002) reminder = alarm;
        }
        assertNotNull(reminder);
        // Integer division floors the minutes, so a trigger 29 min 58 s away counts as 29, which
        // allows for time spent since scheduling.
        long inMinutes = (reminder.getTriggerAtMs() - System.currentTimeMillis()) / 60000;
        assertTrue(inMinutes >= 29 && inMinutes <= 30);

        // Calling the receiver with the saved intent plays the part of the alarm firing.
        new NotificationReceiver().onReceive(runner.launcher, shadowOf(reminder.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) runner.launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("dailyReminder", shadowOf(notifications).getAllNotifications().get(0).getChannelId());

        // Scheduled again with another text, the reminder shows the new one.
        runner.game.notificationServices.scheduleNotification(1002, "Back soon", "A puzzle waits", true, Calendar.getInstance());
        // Fired with the intent saved from the first alarm, the posted notification carries the
        // title from the later schedule call.
        new NotificationReceiver().onReceive(runner.launcher, shadowOf(reminder.operation).getSavedIntent());
        assertEquals("Back soon", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void cloudSaveKeepsAPreferenceAndALoadBringsItBack() {
        GameRunner runner = GameRunner.started();
        runner.game.preferences.setNumberOfHints(12);
        // A second of game time lets the cloud save hold 12 before the local value changes to 2.
        runner.run(1);
        runner.game.preferences.setNumberOfHints(2);

        ((PlatformManager) runner.game.platformServices).triggerLoad();
        runner.run(0.5f);
        // The loaded cloud value replaces the local 2.
        assertEquals(12, runner.game.preferences.getNumberOfHints());
    }

    @Test
    public void remoteConfigReachesTheConstants() throws IOException {
        File config = File.createTempFile("remoteConfig", ".properties");
        config.deleteOnExit();
        try (FileWriter writer = new FileWriter(config)) {
            // Only levelInterval and hintReward are set, as JSON under the general_settings key.
            writer.write("general_settings={\"interstitialAdConfig\":{\"levelInterval\":7},\"rewardedAdConfig\":{\"hintReward\":5}}\n");
        }
        // Set before started() so the game reads the file while it starts.
        System.setProperty("chroma.remoteConfig", config.getPath());
        GameRunner runner = GameRunner.started();
        assertEquals(7, GlobalConstants.getInstance().interstitialAdConfig.getLevelInterval());
        // The windows take the new values too: the store's ad button tells the new reward.
        runner.game.windowsManager.displayWindow(runner.game.windowsManager.getStoreWindow());
        runner.run(1);
        // The store's ad button shows the reward of 5 from the config.
        assertTrue(runner.shows("5 × "));
    }

    @Test
    public void watchingThePackAdCountsTowardUnlockingIt() {
        GameRunner runner = GameRunner.started();
        LevelsWindow levels = runner.game.windowsManager.getLevelsWindow();
        runner.game.windowsManager.displayWindow(levels);
        levels.transitionToPacksView(true);
        runner.run(1);
        // The pack whose filename substring is "8" needs ads before it can be unlocked.
        PackButton pack8 = GameRunner.find(levels, PackButton.class, b -> b.getPackInfo().getPackSubstringInFilename().equals("8"));
        assertEquals(PackState.State.NEED_MORE_ADS, pack8.getPackState().getState());

        int required = pack8.getPackInfo().getRequiredAdsToUnlock();
        for (int ad = 1; ad <= required; ad++) {
            // Each tap on the visible ad button is one watched ad; half a second later the saved
            // count must equal the loop index.
            runner.tap(GameRunner.find(pack8, MyImageTextButton.class, MyImageTextButton::isVisible));
            runner.run(0.5f);
            assertEquals(ad, runner.game.preferences.getLevelPacksStateMap().get("8").getWatchedAdsCount());
        }
        assertEquals(PackState.State.READY_TO_UNLOCK, pack8.getPackState().getState());
        // Unlocking takes effect at once, with no time run before the assertion.
        runner.tap(GameRunner.find(pack8, com.miriro.chroma.customButtons.MyTextButton.class, b -> b.isVisible()));
        assertEquals(PackState.State.UNLOCKED, pack8.getPackState().getState());
        // Saved: the preferences read back from storage hold the unlock.
        String saved = com.badlogic.gdx.Gdx.app.getPreferences("localSave").getString("levelPacksStateProgress");
        assertEquals(PackState.State.UNLOCKED, AppSpecificUtils.packStatesFromString(saved).get("8").getState());
    }

    @Test
    public void anUnpaidPurchaseIsReportedAndGrantsNothing() {
        GameRunner runner = GameRunner.started();
        runner.game.windowsManager.displayWindow(runner.game.windowsManager.getStoreWindow());
        runner.run(1);
        // No price comes from the store, so nothing can be bought and a restore finds nothing.
        assertTrue(runner.shows("N/A"));
        runner.tap(runner.label(runner.text(MyBundle.RESTORE_PURCHASE)));
        assertTrue(runner.shows(runner.text(MyBundle.NOTHING_TO_RESTORE)));

        // Purchasing directly, outside the store window, must still grant neither no-ads nor the
        // square packs.
        runner.game.iapManager.purchase(IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier());
        runner.run(0.3f);
        assertFalse(runner.game.preferences.isNoAdsActivated());
        assertFalse(runner.game.preferences.isAllSquareLevelPacksUnlockedActivated());
    }
}
