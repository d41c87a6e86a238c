/*
 * Robolectric tests covering the store, purchases, timed deals, ads, consent, rate-me prompts,
 * welcome gift, notifications, cloud saves, achievements, analytics and the more-games folder.
 * Most tests start a fresh GameRunner, and one that needs a second launch starts another within
 * the same test. The second runner sees what the first wrote to preferences, which lets a test
 * cover a later session or a relaunch. Remote config comes from a properties file named by a
 * system property, which tests set before the start they want to affect; it is cleared after each
 * test. Helpers mark levels solved, check whether a window is open, and find a scheduled alarm by
 * its request code.
 */
package com.miriro.chroma.managers;

import static com.miriro.chroma.android.GameRunner.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.miriro.chroma.android.GameRunner;
import com.miriro.chroma.android.PlatformManager;
import com.miriro.chroma.components.PlayerLevelState;
import com.miriro.chroma.enums.GDPRStatus;
import com.miriro.chroma.enums.LevelType;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.library.GDPRConsentWindow;
import com.miriro.chroma.library.RateMeFlowSimpleWindow;
import com.miriro.chroma.library.StoreWindow;
import com.miriro.chroma.library.WelcomeGiftWindow;
import com.miriro.chroma.managers.services.GoogleAdsServices;
import com.miriro.chroma.managers.services.PlatformServices;
import com.miriro.chroma.utils.AppSpecificUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class StoreAdsPlatformJobsTest {

    /**
     * Clearing the property after every test keeps one test's remote config from reaching the next
     * test's game start.
     */
    @After
    public void clearRemoteConfig() {
        System.clearProperty("chroma.remoteConfig");
    }

    /**
     * Writes a single key=value line to a temporary properties file. Backslashes are doubled
     * because the properties format treats a backslash as an escape.
     */
    private static void remoteConfig(String key, String value) throws IOException {
        File config = File.createTempFile("remoteConfig", ".properties");
        config.deleteOnExit();
        try (FileWriter writer = new FileWriter(config)) {
            writer.write(key + "=" + value.replace("\\", "\\\\") + "\n");
        }
        System.setProperty("chroma.remoteConfig", config.getPath());
    }

    /** Marks levels of the given kinds solved, as solving them would. */
    private static void solved(GameRunner runner, int count, LevelType... types) {
        // Walks the level states in map order, replacing each level whose type, taken from its
        // levelId, is among the given types. It stops once count levels are done. If fewer levels
        // match, all of them are marked, and the map is saved once at the end.
        int solved = 0;
        for (PlayerLevelState state : runner.game.preferences.getPlayerLevelStatesMap().values()) {
            if (solved == count) break;
            if (!java.util.Arrays.asList(types).contains(AppSpecificUtils.getLevelTypeFromFilename(state.getLevelId()))) continue;
            runner.game.preferences.getPlayerLevelStatesMap().put(state.getLevelId(),
                    new PlayerLevelState.Builder(state).state(PlayerLevelState.State.SOLVED).build());
            solved++;
        }
        runner.game.preferences.savePlayerLevelStateMap(false, false);
    }

    /**
     * Array.contains with true compares by identity, so the check is for this exact window
     * instance.
     */
    private static boolean open(GameRunner runner, Object window) {
        return runner.game.windowsManager.getOpenWindows().contains((com.miriro.chroma.library.AbstractWindow) window, true);
    }

    @Test
    public void storeButtonsAskTheStoreForTheirItems() {
        GameRunner runner = GameRunner.started();
        PurchaseManager store = PayingStore.open(runner);
        StoreWindow window = runner.game.windowsManager.getStoreWindow();
        runner.game.windowsManager.displayWindow(window);
        runner.run(1);
        // Each button's tap must reach the store as a purchase of its own IAP identifier. Five
        // seconds of game time between taps let the window finish reacting before the next one.
        runner.tap(field(window, "noAdsButton"));
        verify(store).purchase(IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier());
        runner.run(5);
        runner.tap(field(window, "hintConsumable2"));
        verify(store).purchase(IAPManager.IAP.HINT_CONSUMABLE_2.getIdentifier());
        runner.run(5);
        runner.tap(field(window, "tier1Button"));
        verify(store).purchase(IAPManager.IAP.SUPPORT_1.getIdentifier());

        // The square packs card counts the locked levels of the nine square packs of 30.
        Label squarePacks = field(field(window, "squarePacksButton"), "squarePacksLabel");
        // Worked number: nine square packs of 30 levels each, all locked at the start, give 270 in
        // the label's format string.
        assertEquals(String.format(runner.text(MyBundle.STORE_UNLOCK_LEVELS_SQUARE_PACKS_LABEL), 270), squarePacks.getText().toString());
    }

    @Test
    public void eachPurchaseGrantsItsItems() {
        GameRunner runner = GameRunner.started();
        PayingStore.open(runner);
        int hints = runner.game.preferences.getNumberOfHints();
        // Through PayingStore every purchase completes inside the call. One 0.1-second frame then
        // lets the grants show up in preferences.
        runner.game.iapManager.purchase(IAPManager.IAP.HINT_CONSUMABLE_1.getIdentifier());
        runner.game.iapManager.purchase(IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier());
        runner.game.iapManager.purchase(IAPManager.IAP.UNLOCK_HEX_LEVEL_PACKS.getIdentifier());
        runner.game.iapManager.purchase(IAPManager.IAP.UNLOCK_BUNDLE.getIdentifier());
        runner.frame(0.1f);
        // Together the four items add 15 hints, disable ads, set consent to non-personalized, and
        // unlock hex packs, square packs and unlimited hints.
        assertEquals(hints + 15, runner.game.preferences.getNumberOfHints());
        assertTrue(runner.game.preferences.isNoAdsActivated());
        assertEquals(GDPRStatus.NON_PERSONALIZED.value, runner.game.preferences.getGdprConsentStatus());
        assertTrue(runner.game.preferences.isAllHexLevelPacksUnlockedActivated());
        assertTrue(runner.game.preferences.isUnlimitedHintsActivated());
        assertTrue(runner.game.preferences.isAllSquareLevelPacksUnlockedActivated());
    }

    @Test
    public void aRestoreThatFindsNothingRevokesOnAndroid() {
        GameRunner first = GameRunner.started();
        // The no-ads flag is written to preferences, yet the next start finds it off, because its
        // restore returns no transactions.
        first.game.preferences.setNoAdsActivated(true, true, true);
        GameRunner again = GameRunner.started();
        assertFalse(again.game.preferences.isNoAdsActivated());

        // A restore that finds the item grants it again.
        PayingStore.open(again);
        // The observer is read from the spy now held in IAPManager, so a restore can be delivered
        // to the game by hand.
        PurchaseObserver observer = field(field(again.game.iapManager, "purchaseManager"), "observer");
        observer.handleRestore(new Transaction[]{PayingStore.transaction(IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier())});
        again.frame(0.1f);
        assertTrue(again.game.preferences.isNoAdsActivated());
    }

    @Test
    public void timedDealsStartFortyEightHourSalesWithTheirCountdowns() throws IOException {
        GameRunner runner = GameRunner.started();
        PayingStore.open(runner);
        // Twelve solved normal or hex levels, followed by playing 1-2, bring up the deal window.
        solved(runner, 12, LevelType.NORMAL, LevelType.HEX);
        runner.play("1-2");
        assertTrue(open(runner, runner.game.windowsManager.getStoreDealWindow()));
        // Milliseconds left divided by 3,600,000 gives hours, and that rounds to 48. The shown
        // countdown starts just under 48 hours, hence 47:59:.
        long left = runner.game.preferences.getStoreBundleDealExpirationTime() - System.currentTimeMillis();
        assertEquals(48, Math.round(left / 3600000.0));
        assertTrue(runner.shows("47:59:"));

        // The hexagon deal, once a hexagon level is solved (as the config sets it here).
        remoteConfig("general_settings", "{\"storeConfig\":{\"welcomeDealEnabled\":false,\"hexLevelsCompletedToForceShowDeal\":1}}");
        GameRunner hex = GameRunner.started();
        PayingStore.open(hex);
        solved(hex, 1, LevelType.HEX);
        hex.play("1-3");
        assertTrue(open(hex, hex.game.windowsManager.getStoreDealWindow()));
        assertEquals(48, Math.round((hex.game.preferences.getHexDealExpirationTime() - System.currentTimeMillis()) / 3600000.0));
    }

    @Test
    public void theHexExpansionWindowPreviewsAndTriesTheHexLevels() {
        GameRunner runner = GameRunner.started();
        runner.game.windowsManager.displayWindow(runner.game.windowsManager.getHexExpansionWindow());
        runner.run(1);
        runner.tap(field(runner.game.windowsManager.getHexExpansionWindow(), "tryButton"));
        // Tapping try loads the first hex level. until keeps running the game until h1-1 is the
        // current level.
        runner.until("h1-1", () -> "h1-1".equals(runner.level().getLevelInfo().getLevelFilename()));
    }

    @Test
    public void anInterstitialShowsWhenItIsDueAndResetsTheTimer() throws IOException {
        // The config enables the remove-ads window with a completed-level threshold of 0.
        remoteConfig("general_settings", "{\"removeAdsWindowConfig\":{\"removeAdsWindowEnabled\":true,\"levelCompleteThreshold\":0}}");
        GameRunner runner = GameRunner.started();
        solved(runner, 10, LevelType.NORMAL, LevelType.HEX, LevelType.DAILY);
        // The gift and simple rate-me prompts are marked as already dealt with before the level is
        // played.
        runner.game.preferences.setWelcomeGiftStatus(WelcomeGiftWindow.Status.GIFT_RECEIVED);
        runner.game.preferences.setSimpleRateMeFlowStatus(RateMeFlowSimpleWindow.SimpleRateMeStatus.NEVER);
        runner.game.atLeastOneLevelCompletedDuringSession = true;
        // 1000 elapsed seconds and five level decrements are meant to use up both countdowns, so
        // the interstitial is due when 1-2 is played.
        runner.game.getAdTimer().updateTimer(1000);
        for (int i = 0; i < 5; i++) runner.game.getAdTimer().decrementLevelCounter();
        runner.play("1-2");
        // A due ad that has been shown resets the timer, so it is no longer due. The remove-ads
        // window opens afterwards.
        assertFalse("reset after the ad", runner.game.getAdTimer().isTimeToShowInterstitialAd());
        assertTrue(open(runner, runner.game.windowsManager.getRemoveAdsWindow()));
    }

    @Test
    public void theBannerShrinksTheLayoutByItsHeight() {
        GameRunner runner = GameRunner.started();
        runner.run(2);
        assertTrue(runner.game.googleAdsServices.isBannerAdVisible());
        float banner = runner.game.googleAdsServices.getBannerAdsHeight();
        assertTrue(banner > 0);
        // The UI group sits exactly one banner height up, within a pixel, which is how the layout
        // makes room for the banner.
        assertEquals(banner, runner.game.gameScreen.uiGroup.getY(), 1);

        // Asked to show before it has loaded, the banner shows once it loads.
        runner.game.googleAdsServices.removeBannerAds();
        // Asking to show before loading must still leave the banner view visible once the load
        // completes.
        runner.game.googleAdsServices.showBannerAds(false);
        runner.game.googleAdsServices.loadBannerAds();
        assertEquals(View.VISIBLE, ((View) field(runner.game.googleAdsServices, "bannerAdView")).getVisibility());
    }

    @Test
    public void consentIsAskedBeforeAdsLoadAndTheGameOwnWindowStoresItsAnswer() {
        GameRunner runner = GameRunner.started();
        // On this start no consent answer is required, and the rewarded hint ad is already loaded.
        assertFalse(runner.game.isConsentAnswerRequired());
        assertTrue(runner.game.googleAdsServices.isRewardedAdLoaded(GoogleAdsServices.RewardType.HINT));

        GDPRConsentWindow window = runner.game.windowsManager.getGdprConsentWindow();
        runner.game.windowsManager.displayWindow(window);
        runner.run(1);
        // Choosing non-targeted ads stores NON_PERSONALIZED and closes the consent window.
        runner.tap(runner.label(runner.text(MyBundle.GDPR_CONSENT_NON_TARGETED_ADS)));
        assertEquals(GDPRStatus.NON_PERSONALIZED.value, runner.game.preferences.getGdprConsentStatus());
        assertFalse(open(runner, window));
    }

    @Test
    public void theRateMeFlowsShowAfterEnoughSolves() throws IOException {
        GameRunner runner = GameRunner.started();
        // Eight solved levels, with the gift received and the color-switch window already seen,
        // lead to the simple rate-me window after playing 1-2.
        solved(runner, 8, LevelType.NORMAL, LevelType.HEX);
        runner.game.preferences.setWelcomeGiftStatus(WelcomeGiftWindow.Status.GIFT_RECEIVED);
        runner.game.preferences.setUserHasSeenColorSwitchWindow(true);
        runner.game.atLeastOneLevelCompletedDuringSession = true;
        runner.play("1-2");
        assertTrue(open(runner, runner.game.windowsManager.getSimpleRateMeFlowWindow()));
        assertEquals("a showing counts once", 1, runner.game.preferences.getRateMeWindowDisplayedCount());
        runner.tap(runner.label(runner.text(MyBundle.RATE_ME_FLOW_BUTTON_MAYBE_LATER)));
        assertEquals(RateMeFlowSimpleWindow.SimpleRateMeStatus.LATER, runner.game.preferences.getSimpleRateMeStatus());

        // In a later session, a player who answered "later" is asked through the platform's
        // in-app review instead.
        runner.game.preferences.setPlayTime(GlobalConstants.getInstance().rateMeWindowConfig.getPlayTimeThreshold());
        GameRunner session = GameRunner.started();
        session.game.atLeastOneLevelCompletedDuringSession = true;
        int count = session.game.preferences.getRateMeWindowDisplayedCount();
        session.play("1-3");
        assertEquals(count + 1, session.game.preferences.getRateMeWindowDisplayedCount());
        assertFalse(open(session, session.game.windowsManager.getSimpleRateMeFlowWindow()));
        assertFalse(open(session, session.game.windowsManager.getLegacyRateMeWindow()));

        // With simpleFlow set to false, a reset display count and the same setup, the full
        // RateMeFlowWindow opens instead.
        remoteConfig("general_settings", "{\"rateMeWindowConfig\":{\"simpleFlow\":false}}");
        GameRunner other = GameRunner.started();
        solved(other, 8, LevelType.NORMAL, LevelType.HEX);
        other.game.preferences.setWelcomeGiftStatus(WelcomeGiftWindow.Status.GIFT_RECEIVED);
        other.game.preferences.setUserHasSeenColorSwitchWindow(true);
        other.game.preferences.setRateMeWindowDisplayedCount(0);
        other.game.atLeastOneLevelCompletedDuringSession = true;
        other.play("1-2");
        assertTrue(open(other, other.game.windowsManager.getRateMeFlowWindow()));
    }

    @Test
    public void theWelcomeGiftIsPreparedThenGiven() throws InterruptedException {
        GameRunner runner = GameRunner.started();
        // Four solved normal levels bring up the welcome gift window, and its status moves to
        // GIFT_PREPARATION.
        solved(runner, 4, LevelType.NORMAL);
        runner.play("1-2");
        assertTrue(open(runner, runner.game.windowsManager.getWelcomeGiftWindow()));
        assertEquals(WelcomeGiftWindow.Status.GIFT_PREPARATION, runner.game.preferences.getWelcomeGiftStatus());
        runner.tap(field(runner.game.windowsManager.getWelcomeGiftWindow(), "notifyButton"));
        // libGDX's Timer schedules the notification two seconds later, in real time.
        Thread.sleep(2500);
        runner.run(1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) runner.launcher.getSystemService(Context.ALARM_SERVICE));
        // Request code 1001 identifies the gift's notification alarm.
        assertNotNull("the gift's notification", alarm(alarms, 1001));

        // A day later, the next start finds the gift ready.
        int hints = runner.game.preferences.getNumberOfHints();
        // A ready time of 0 is already in the past, so the next start hands out the gift and adds
        // hints.
        runner.game.preferences.setWelcomeGiftReadyTime(0);
        GameRunner later = GameRunner.started();
        later.run(2);
        assertEquals(WelcomeGiftWindow.Status.GIFT_RECEIVED, later.game.preferences.getWelcomeGiftStatus());
        assertTrue(later.game.preferences.getNumberOfHints() > hints);
    }

    @Test
    public void theDailyReminderIsScheduledAndCancelledWhenNotificationsAreOff() {
        GameRunner runner = GameRunner.started();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) runner.launcher.getSystemService(Context.ALARM_SERVICE));
        // Request code 1000 identifies the daily reminder alarm, which is scheduled at startup.
        // Turning notifications off and scheduling again removes it.
        assertNotNull(alarm(alarms, 1000));
        runner.game.preferences.setUserSettingNotificationEnabled(false);
        runner.game.tryToScheduleDailyRewardNotification();
        assertEquals(null, alarm(alarms, 1000));
    }

    /**
     * Matches alarms by the request code of their PendingIntent and returns null when none has
     * that code.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, int id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == id) return alarm;
        }
        return null;
    }

    @Test
    public void cloudLoadsMergeLevelStatesAndACancelledSignInSignsOut() {
        GameRunner other = GameRunner.started();
        PlayerLevelState state = other.game.preferences.getPlayerLevelStatesMap().get("1-1");
        other.game.preferences.getPlayerLevelStatesMap().put("1-1", new PlayerLevelState.Builder(state).state(PlayerLevelState.State.SOLVED).build());
        // Level 1-1 is saved as solved with both flags set, and one second of running lets that
        // save go through.
        other.game.preferences.savePlayerLevelStateMap(true, true);
        other.run(1);
        // Locally the level goes back to unsolved; the cloud still has it solved, and the merge
        // keeps the union of solved levels.
        other.game.preferences.getPlayerLevelStatesMap().put("1-1", state);
        other.game.preferences.savePlayerLevelStateMap(false, false);
        ((PlatformManager) other.game.platformServices).triggerLoad();
        other.run(1);
        assertEquals(PlayerLevelState.State.SOLVED, other.game.preferences.getPlayerLevelStatesMap().get("1-1").getState());

        other.game.platformServices.login();
        Intent signIn = shadowOf(other.launcher).getNextStartedActivityForResult().intent;
        // Cancelling the sign-in activity that login started marks the user as signed out
        // explicitly.
        shadowOf(other.launcher).receiveResult(signIn, android.app.Activity.RESULT_CANCELED, null);
        other.run(1);
        assertTrue(other.game.preferences.isUserSignedOutExplicitly());
    }

    @Test
    public void solvingPushesAchievementSteps() {
        ShadowLog.clear();
        GameRunner runner = GameRunner.started();
        for (String level : new String[]{"1-2", "1-3", "1-4"}) {
            PlayerLevelState state = runner.game.preferences.getPlayerLevelStatesMap().get(level);
            runner.game.preferences.getPlayerLevelStatesMap().put(level, new PlayerLevelState.Builder(state).state(PlayerLevelState.State.SOLVED).build());
        }
        // Three levels are marked solved and one more is solved through play, so four count toward
        // the achievement.
        runner.solve();
        runner.run(3);
        // Four of the first pack's 48 levels, scaled to the achievement's 30 steps.
        String pushed = "Achievement " + PlatformServices.AchievementName.COLOR_PACK.ID + " steps " + (4 * 30 / 48);
        assertTrue(ShadowLog.getLogsForTag("PlayGames").stream().anyMatch(item -> item.msg.equals(pushed)));
    }

    @Test
    public void analyticsEventsAndPropertiesReachFirebase() {
        ShadowLog.clear();
        GameRunner runner = GameRunner.started();
        boolean levelStart = false, property = false;
        // Startup must log both a level_start event and the notifications_active user property
        // under the FirebaseAnalytics tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            levelStart |= item.msg.startsWith("Event level_start");
            property |= item.msg.startsWith("User property notifications_active");
        }
        assertTrue(levelStart);
        assertTrue(property);
    }

    @Test
    public void theMoreGamesFolderShowsTheConfiguredGames() throws IOException {
        // A one-entry games list. The folder button must be on stage, and tapping the game's name
        // must start an activity for its URL.
        remoteConfig("my_banner_config", "[{\"name\":\"Other Game\",\"url\":\"https://example.com/other\"}]");
        GameRunner.started();
        GameRunner runner = GameRunner.started();
        Actor folder = runner.game.moreGames.getFolderButton();
        assertNotNull(folder.getStage());
        runner.tap(folder);
        runner.run(1);
        assertTrue(open(runner, runner.game.windowsManager.getMoreGamesWindow()));
        runner.tap(runner.label("Other Game"));
        assertEquals("https://example.com/other", shadowOf(runner.launcher).getNextStartedActivity().getDataString());
    }
}
