/*
 * Runs whole player journeys on the Android start through GameRunner: level-ups and their gifts,
 * the booster ad, the gallery, daily and generated puzzles, challenge mode, stats, and each
 * settings tab. Each test builds its own runner and sets preferences or a remote-config file where
 * it needs a starting state. It then taps real actors, found by private field name or by search,
 * and checks preferences, open windows or visible labels. The remote-config file is named through
 * a system property that the After method clears, so one test's property does not reach the next.
 */
package com.miriro.chroma.library;

import static com.miriro.chroma.android.GameRunner.field;
import static com.miriro.chroma.android.GameRunner.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.miriro.chroma.android.GameRunner;
import com.miriro.chroma.components.PlayerLevelState;
import com.miriro.chroma.customButtons.CalendarLevelButton;
import com.miriro.chroma.customButtons.GalleryLevel.GalleryLevelButton;
import com.miriro.chroma.customButtons.LanguageButton;
import com.miriro.chroma.customButtons.MyTextButton;
import com.miriro.chroma.enums.GenLevelSize;
import com.miriro.chroma.enums.LevelCompleteState;
import com.miriro.chroma.enums.LevelType;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.managers.MusicSoundManager;
import com.miriro.chroma.models.objects.GridCell;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ProgressionJobsTest {

    /**
     * Runs after every test, including a failed one, so a property set by remoteConfig does not
     * carry into later tests in the same JVM.
     */
    @After
    public void clearRemoteConfig() {
        System.clearProperty("chroma.remoteConfig");
    }

    /**
     * Writes a one-line properties file whose general_settings value is the given JSON, then
     * points the chroma.remoteConfig property at its path. Each test that uses it calls it before
     * starting the game.
     */
    private static void remoteConfig(String generalSettings) throws IOException {
        File config = File.createTempFile("remoteConfig", ".properties");
        config.deleteOnExit();
        try (FileWriter writer = new FileWriter(config)) {
            writer.write("general_settings=" + generalSettings + "\n");
        }
        System.setProperty("chroma.remoteConfig", config.getPath());
    }

    /** A later start, on the menu. */
    private static GameRunner menu() {
        GameRunner.started();
        return GameRunner.started();
    }

    /**
     * Solves the current level, waits until completion asks for a tap, and taps the label showing
     * the bundle's tap-to-continue text. It then waits for the state to return to IDLE before
     * running more frames. The runs in between give animations their time.
     */
    private static void solveAndContinue(GameRunner runner) {
        runner.solve();
        runner.until("the tap to continue", () -> runner.level().getLevelCompleteState() == LevelCompleteState.WAITING_FOR_TAP);
        runner.run(2);
        runner.tap(runner.label(runner.text(MyBundle.TAP_TO_CONTINUE)));
        runner.until("the next level", () -> runner.level().getLevelCompleteState() == LevelCompleteState.IDLE);
        runner.run(3);
    }

    /**
     * Opens settings through the menu's settingsButton, then taps the tab stored in the window
     * field of the given name. The runner must already be on the menu, since the button is read
     * from animatedSplashScreen.
     */
    private static SettingsWindow settings(GameRunner runner, String tab) {
        runner.tap(field(runner.game.animatedSplashScreen, "settingsButton"));
        runner.run(1);
        SettingsWindow settings = runner.game.windowsManager.getSettingsWindow();
        runner.tap(field(settings, tab));
        runner.run(1);
        return settings;
    }

    @Test
    public void aLevelUpGrantsItsGiftAndShowsItAtTheNextLevel() {
        GameRunner runner = GameRunner.started();
        // 950 is set so that this solve's experience crosses a level-up. Its gift shows up as
        // track 1 unlocked and the gift window open.
        runner.game.preferences.setExperienceBalance(950);
        assertFalse(runner.game.preferences.isTrackUnlocked(1));
        solveAndContinue(runner);
        assertTrue(runner.game.preferences.isTrackUnlocked(1));
        assertTrue(runner.game.windowsManager.getOpenWindows().contains(runner.game.windowsManager.getUnlockedGiftWindow(), true));

        // The next gifts: a gallery level, and hints past the table.
        runner.level().addExperienceBalance(1000);
        // The next 1000 of experience is checked as the gallery gift, which brings the unlocked
        // gallery count to one.
        assertEquals(1, runner.game.preferences.getArtGalleryUnlockedLevelCount());
        int hints = runner.game.preferences.getNumberOfHints();
        // Setting the balance to 100000 puts the player past the end of the gift table. There the
        // assertion expects a level-up to add the configured hint gift amount.
        runner.game.preferences.setExperienceBalance(100000);
        runner.level().addExperienceBalance(1000);
        assertEquals(hints + GlobalConstants.getInstance().experienceConfig.getHintAmountGift(), runner.game.preferences.getNumberOfHints());
    }

    @Test
    public void theBoosterAdMultipliesTheExperienceOfASolve() {
        GameRunner runner = GameRunner.started();
        runner.solve();
        runner.until("the experience bar", () -> runner.level().getLevelCompleteState() == LevelCompleteState.WAITING_FOR_TAP);
        runner.run(2);
        // The balance is read once the bar waits for a tap, so the solve's 100 is already in it.
        // The ad must add that 100 multiplier minus one more times; for example, a multiplier of 2
        // adds 100.
        int experience = runner.game.preferences.getExperienceBalance();
        // doubleExperience is a private button inside the level's private experienceBar, reached
        // with two field lookups.
        runner.tap(field(field(runner.level(), "experienceBar"), "doubleExperience"));
        runner.run(1);
        assertEquals(experience + 100 * (GlobalConstants.getInstance().rewardedAdConfig.getExperienceRewardMultiplier() - 1),
                runner.game.preferences.getExperienceBalance());
    }

    @Test
    public void theGalleryShowsUnlockedArtPlaysItAndNamesItWhenSolved() {
        GameRunner runner = menu();
        // Unlocks one gallery level, then calls show again so the menu is rebuilt with that count.
        // The first button must be open and the second locked.
        runner.game.preferences.setArtGalleryUnlockedLevelsCount(1);
        runner.game.animatedSplashScreen.show();
        runner.run(3);
        runner.tap(field(runner.game.animatedSplashScreen, "artGalleryButton"));
        runner.run(1);
        ArtGalleryWindow gallery = runner.game.windowsManager.getArtGalleryWindow();
        Array<GalleryLevelButton> buttons = field(gallery, "galleryLevelButtons");
        assertFalse(buttons.get(0).isLocked());
        assertTrue(buttons.get(1).isLocked());

        runner.tap(buttons.get(0));
        // Gallery art plays as level 0-1 on the game screen. Its name is checked once the solve
        // waits for a tap.
        runner.until("level 0-1", () -> runner.game.getScreen() == runner.game.gameScreen && "0-1".equals(runner.level().getLevelInfo().getLevelFilename()));
        runner.run(3);
        runner.solve();
        runner.until("the name", () -> runner.level().getLevelCompleteState() == LevelCompleteState.WAITING_FOR_TAP);
        runner.run(2);
        assertTrue(runner.shows("Dawn"));
    }

    @Test
    public void dailyPuzzlesUnlockShowTheirCalendarAndPlayADayAsItsWrappedLevel() throws IOException {
        // Lowers the daily-puzzle unlock to one completed level, so the first solve opens the
        // daily window.
        remoteConfig("{\"dailyPuzzlesConfig\":{\"requiredLevelsCompletedToUnlock\":1}}");
        GameRunner runner = GameRunner.started();
        solveAndContinue(runner);
        assertTrue(runner.game.windowsManager.getOpenWindows().contains(runner.game.windowsManager.getDailyPuzzlesWindow(), true));

        runner.game.windowsManager.closeAllWindows();
        runner.play("1-4");
        // Keeps one target colour of level 1-4's first cell, at index 5, as a packed RGBA int. The
        // daily level then passes if any cell's first target colour equals it, which the assertion
        // message ties to the wrapper's shift.
        GridCell original = runner.level().getGridCellObjects().first();
        int originalColour = com.badlogic.gdx.graphics.Color.rgba8888(original.getTargetColorInfo().getColors().get(5));

        DailyPuzzlesWindow daily = runner.game.windowsManager.getDailyPuzzlesWindow();
        runner.game.windowsManager.displayWindow(daily);
        // The window is opened and switched to its calendar layout directly, before its day
        // buttons are searched by date string.
        daily.setCalendarLayout();
        runner.run(1);
        runner.tap(find(daily, CalendarLevelButton.class, b -> b.getDateString().equals("24-10-01")));
        runner.until("the daily level", () -> "24-10-01".equals(runner.level().getLevelInfo().getLevelFilename()));
        runner.run(3);
        assertEquals(LevelType.DAILY, runner.level().getLevelInfo().getLevelType());
        boolean shifted = false;
        for (GridCell cell : runner.level().getGridCellObjects()) {
            shifted |= com.badlogic.gdx.graphics.Color.rgba8888(cell.getTargetColorInfo().getColors().first()) == originalColour;
        }
        assertTrue("colours turned by the wrapper's shift", shifted);
        // For a DAILY name, getNextLevel steps to the following day's name.
        assertEquals("24-10-02", com.miriro.chroma.utils.AppSpecificUtils.getNextLevel("24-10-01", LevelType.DAILY));
    }

    @Test
    public void aGeneratedPuzzleIsWrittenLoadedSolvedAndCounted() {
        GameRunner runner = menu();
        // Marks the infinite-puzzles unlock window as seen before the menu is shown again. Tapping
        // the button then opens the puzzle window that the next lines read.
        runner.game.preferences.setUserHasSeenInfinitePuzzlesUnlockWindow(true);
        runner.game.animatedSplashScreen.show();
        runner.run(3);
        runner.tap(field(runner.game.animatedSplashScreen, "infinitePuzzlesButton"));
        runner.run(1);
        runner.tap(field(runner.game.windowsManager.getInfinitePuzzlesWindow(), "squareEasyButton"));
        runner.until("a generated level", () -> runner.game.getScreen() == runner.game.gameScreen
                && runner.level().getLevelInfo().getLevelType() == LevelType.GEN_SQUARE);
        runner.run(3);
        String name = runner.level().getLevelInfo().getLevelFilename();
        // The generated level is stored under the local levelsInfo/generated folder, using the
        // filename the test reads back from the loaded level.
        assertTrue(Gdx.files.local("levelsInfo/generated/" + name + ".json").exists());

        // Shuffled: every colour is on the board; swap each into its place.
        for (int i = 0; i < runner.level().getGridCellObjects().size; i++) {
            GridCell cell = runner.level().getGridCellObjects().get(i);
            // A cell already holding its target is skipped. Otherwise the cell holding that
            // target, matched by identity, is moved into it, which swaps the two. Each get reads
            // the array again, so later cells see the updated board.
            if (cell.getColorInfo() == cell.getTargetColorInfo()) continue;
            for (int j = 0; j < runner.level().getGridCellObjects().size; j++) {
                GridCell other = runner.level().getGridCellObjects().get(j);
                if (other.getColorInfo() == cell.getTargetColorInfo()) {
                    runner.move(other, cell);
                    break;
                }
            }
        }
        // Once every cell matches, the level waits for a tap. By then the small square count must
        // be 1, since no earlier start in this sandbox solved one.
        runner.until("the solve", () -> runner.level().getLevelCompleteState() == LevelCompleteState.WAITING_FOR_TAP);
        assertEquals(1, runner.game.preferences.getGeneratedCompleted(LevelType.GEN_SQUARE, GenLevelSize.SMALL));
    }

    @Test
    public void challengeModeDriftsTheHueKeepsItsOwnSaveAndGivesAMedal() {
        GameRunner runner = menu();
        runner.game.preferences.setUserHasSeenChallengeUnlockWindow(true);
        runner.game.animatedSplashScreen.show();
        runner.run(3);
        runner.tap(field(runner.game.animatedSplashScreen, "challengeButton"));
        runner.run(1);
        // Activating from the challenge window sets challengeModeActive. The screen is then
        // switched by hand to the game screen so that 1-4 is played under it.
        runner.tap(field(runner.game.windowsManager.getChallengeWindow(), "activateButton"));
        runner.run(1);
        assertTrue(runner.game.challengeModeActive);

        runner.game.setScreen(runner.game.gameScreen);
        runner.play("1-4");
        runner.game.windowsManager.closeAllWindows();
        // hueColorShift is read, then read again after one second of frames. assertNotEquals with
        // a delta of 0.1 fails unless the hue moved by more than 0.1 in that time.
        float hue = field(runner.level().getGridCellObjects().first().getTargetColorInfo(), "hueColorShift");
        runner.run(1);
        assertNotEquals(hue, (float) field(runner.level().getGridCellObjects().first().getTargetColorInfo(), "hueColorShift"), 0.1f);

        runner.solve();
        runner.until("the solve", () -> runner.level().getLevelCompleteState() == LevelCompleteState.WAITING_FOR_TAP);
        // The medal is stored on the level's own saved state as challenge completion.
        assertTrue(runner.game.preferences.getPlayerLevelStatesMap().get("1-4").isChallengeCompleted());
    }

    @Test
    public void theChallengeUnlockWindowLeadsHomeToTheChallenge() throws IOException {
        // One completed level unlocks challenge mode, so the first solve opens its window.
        // homeButton must bring the game to the menu with that window still open and showing its
        // activate text.
        remoteConfig("{\"challengeModeConfig\":{\"requiredLevelsCompletedToUnlock\":1}}");
        GameRunner runner = GameRunner.started();
        solveAndContinue(runner);
        ChallengeWindow challenge = runner.game.windowsManager.getChallengeWindow();
        assertTrue(runner.game.windowsManager.getOpenWindows().contains(challenge, true));
        runner.tap(field(challenge, "homeButton"));
        runner.until("the menu", () -> runner.game.getScreen() == runner.game.animatedSplashScreen);
        runner.run(2);
        assertTrue(runner.game.windowsManager.getOpenWindows().contains(challenge, true));
        assertTrue(runner.shows(runner.text(MyBundle.CHALLENGE_WINDOW_ACTIVATE_BUTTON)));
    }

    @Test
    public void statsShowWhatThePlayerDid() {
        GameRunner runner = menu();
        // Stats are set straight in preferences. Two days and three hours, in seconds, must show
        // as a day count followed by zero-padded hours and minutes; startsWith leaves the seconds
        // unchecked.
        runner.game.preferences.setLevelRestartStats(7);
        runner.game.preferences.setPlayTime(2 * 86400 + 3 * 3600);
        runner.tap(field(runner.game.animatedSplashScreen, "statsButton"));
        runner.run(1);
        Label restarts = field(runner.game.windowsManager.getStatsWindow(), "restartUsedCount");
        Label playTime = field(runner.game.windowsManager.getStatsWindow(), "playTimeCount");
        assertEquals("7", restarts.getText().toString());
        assertTrue(playTime.getText().toString().startsWith("2d 03:00:"));
        assertTrue(runner.shows(runner.text(MyBundle.STATS_PLAYTIME_LABEL)));
    }

    @Test
    public void audioSettingsToggleMusicAndSoundAndTheTrackPlaylist() {
        GameRunner runner = menu();
        // The volume scaler is read before settings open. After back, the scaler must equal this
        // value exactly again.
        float undimmed = MusicSoundManager.getMusicVolumeScaler();
        SettingsWindow settings = settings(runner, "settingsTab");
        // Each toggle is checked right after its tap, since tap already runs a frame before and
        // after the touch.
        runner.tap(field(settings, "musicButton"));
        assertFalse(runner.game.preferences.isMusicEnabled());
        runner.tap(field(settings, "soundButton"));
        assertFalse(runner.game.preferences.isSoundEnabled());

        // Tapping the first unlocked track button must flip whether track 0 is active, whichever
        // way it started.
        boolean active = runner.game.preferences.isTrackActive(0);
        Array<MyTextButton> tracks = field(settings, "musicTrackUnlockedButtons");
        runner.tap(tracks.get(0));
        assertNotEquals(active, runner.game.preferences.isTrackActive(0));

        // Back closes the window, and the music it dimmed comes back.
        runner.game.animatedSplashScreen.backAction();
        runner.until("the music undimmed", () -> MusicSoundManager.getMusicVolumeScaler() == undimmed);
    }

    @Test
    public void settingTogglesChangeTheirPreferences() {
        GameRunner runner = menu();
        SettingsWindow settings = settings(runner, "settingsTab");
        // Each toggle is compared with its own value before the tap, so the test holds whatever
        // defaults the sandbox has.
        boolean notifications = runner.game.preferences.isUserSettingNotificationEnabled();
        runner.tap(field(settings, "notificationToggle"));
        assertNotEquals(notifications, runner.game.preferences.isUserSettingNotificationEnabled());
        boolean dark = runner.game.preferences.isDarkMode();
        runner.tap(field(settings, "darkModeToggle"));
        assertNotEquals(dark, runner.game.preferences.isDarkMode());
        boolean bottom = runner.game.preferences.isInventoryBottomMode();
        runner.tap(field(settings, "inventoryToggle"));
        assertNotEquals(bottom, runner.game.preferences.isInventoryBottomMode());
        boolean haptic = runner.game.preferences.isHapticEnabled();
        runner.tap(field(settings, "hapticToggle"));
        assertNotEquals(haptic, runner.game.preferences.isHapticEnabled());
    }

    @Test
    public void aLanguageChoiceReloadsTheBundle() {
        GameRunner runner = menu();
        SettingsWindow settings = settings(runner, "languageTab");
        // Language buttons are found by their shown text. After the frame, the preference must
        // hold the language code and the stages must show words from the reloaded bundle.
        runner.tap(find(settings, LanguageButton.class, b -> "FRANÇAIS".equals(b.getText().toString())));
        runner.run(1);
        assertEquals("fr", runner.game.preferences.getLanguage());
        assertTrue(runner.shows("Réglages"));
        assertTrue(runner.shows("Niveaux"));

        runner.tap(find(settings, LanguageButton.class, b -> "日本語".equals(b.getText().toString())));
        runner.run(1);
        assertTrue(runner.shows("設定"));
        // The Japanese font draws Latin letters and digits too.
        BitmapFont.BitmapFontData font = runner.game.localizationManager.getSmallFont().getData();
        assertNotSame(font.missingGlyph, font.getGlyph('7'));
    }

    @Test
    public void accountSignsOutAndInAndOpensAchievements() {
        GameRunner runner = menu();
        SettingsWindow settings = settings(runner, "settingsTab");
        // The runner starts signed in. The first tap on the account button signs out and records
        // the sign-out as explicit.
        assertTrue(runner.game.platformServices.isLoggedIn());
        runner.tap(field(settings, "googlePlayButton"));
        assertFalse(runner.game.platformServices.isLoggedIn());
        assertTrue(runner.game.preferences.isUserSignedOutExplicitly());

        runner.tap(field(settings, "googlePlayButton"));
        // Signing in goes through an activity for result. The shadow takes the started intent and
        // hands back RESULT_OK with an empty intent, then one second of frames lets the game
        // process it.
        Intent signIn = shadowOf(runner.launcher).getNextStartedActivityForResult().intent;
        shadowOf(runner.launcher).receiveResult(signIn, android.app.Activity.RESULT_OK, new Intent());
        runner.run(1);
        assertTrue(runner.game.platformServices.isLoggedIn());

        // Achievements also open through an activity for result, so any next started one shows the
        // tap went through.
        runner.tap(field(settings, "achievementsButton"));
        assertNotNull(shadowOf(runner.launcher).getNextStartedActivityForResult());
    }

    @Test
    public void resetProgressClearsTheSolvedLevels() {
        GameRunner runner = GameRunner.started();
        // One solve marks 1-1 as solved before the reset. The screen is then set to the menu by
        // hand, since settings are opened from there.
        solveAndContinue(runner);
        runner.game.setScreen(runner.game.animatedSplashScreen);
        runner.run(3);
        SettingsWindow settings = settings(runner, "settingsTab");
        runner.tap(field(settings, "resetProgressButton"));
        runner.run(1);
        // The reset first asks for confirmation through its own window. After confirm, 1-1 must be
        // unsolved and the play button must show the plain play text again.
        runner.tap(field(runner.game.windowsManager.getResetProgressWindow(), "confirm"));
        runner.run(2);
        assertEquals(PlayerLevelState.State.UNSOLVED, runner.game.preferences.getPlayerLevelStatesMap().get("1-1").getState());
        ImageTextButton play = field(runner.game.animatedSplashScreen, "playButton");
        assertEquals(runner.text(MyBundle.PLAY), play.getText().toString());
    }

    @Test
    public void socialButtonsOpenTheirLinks() {
        GameRunner runner = menu();
        SettingsWindow settings = settings(runner, "socialTab");
        // The social button starts a view intent whose data string names the service; the shadow
        // records the intent without opening anything.
        runner.tap(field(settings, "youtubeButton"));
        Intent view = shadowOf(runner.launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().contains("youtube"));
    }
}
