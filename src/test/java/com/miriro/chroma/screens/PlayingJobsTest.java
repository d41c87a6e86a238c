/*
 * Drives the whole game under Robolectric through GameRunner: each test starts a runner, taps
 * actors found by field name or by search, lets frames pass with run and until, and then checks
 * the screen, the board and the saved preferences. The board helpers pick the first grid cell or
 * inventory anchor that matches. A test that empties an anchor therefore gets a different one on
 * its next call. Moves, drags, hints, undo, restarts and level changes are checked through the
 * identity of ColorInfo objects, the touchability of buttons and values read back from
 * preferences.
 */
package com.miriro.chroma.screens;

import static com.miriro.chroma.android.GameRunner.field;
import static com.miriro.chroma.android.GameRunner.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.miriro.chroma.android.GameRunner;
import com.miriro.chroma.components.PlayerLevelState;
import com.miriro.chroma.customButtons.LevelButton;
import com.miriro.chroma.customButtons.PackButton;
import com.miriro.chroma.enums.HintState;
import com.miriro.chroma.enums.LevelCompleteState;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.library.LevelsWindow;
import com.miriro.chroma.models.objects.ColorInfo;
import com.miriro.chroma.models.objects.GridCell;
import com.miriro.chroma.models.objects.InventoryAnchor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayingJobsTest {

    /**
     * Returns the first grid cell, in the level's cell order, that holds no colour, or null when
     * every cell is filled.
     */
    private static GridCell emptyCell(GameRunner runner) {
        for (GridCell cell : runner.level().getGridCellObjects()) if (!cell.containsColor()) return cell;
        return null;
    }

    /**
     * Returns the first pinned cell, or null when none is pinned, as the keyless tutorial test
     * expects.
     */
    private static GridCell pinnedCell(GameRunner runner) {
        for (GridCell cell : runner.level().getGridCellObjects()) if (cell.isPinned()) return cell;
        return null;
    }

    /**
     * Returns the first inventory anchor still holding a colour, or null once the inventory is
     * empty; after a move empties an anchor, the next call skips it.
     */
    private static InventoryAnchor firstColour(GameRunner runner) {
        for (InventoryAnchor anchor : runner.level().getInventory().getAnchors()) if (anchor.containsColor()) return anchor;
        return null;
    }

    @Test
    public void playContinuesTheLastPlayedLevelFromTheMenu() {
        // This first runner is dropped; the second is expected to offer Continue on its menu, and
        // Play is expected to reopen level 1-1.
        GameRunner.started();
        GameRunner runner = GameRunner.started();
        assertTrue(runner.shows(runner.text(MyBundle.CONTINUE)));
        runner.tap(field(runner.game.animatedSplashScreen, "playButton"));
        runner.until("the game screen", () -> runner.game.getScreen() == runner.game.gameScreen);
        runner.run(2);
        assertEquals("1-1", runner.level().getLevelInfo().getLevelFilename());
    }

    @Test
    public void levelsWindowOpensAPackAndALevelClickLoadsIt() {
        GameRunner.started();
        GameRunner runner = GameRunner.started();
        runner.tap(field(runner.game.animatedSplashScreen, "levelsButton"));
        runner.run(1);
        LevelsWindow levels = runner.game.windowsManager.getLevelsWindow();
        // Opens the pack whose filename part is "1"; the level button is then searched for inside
        // that pack.
        runner.tap(find(levels, PackButton.class, b -> b.getPackInfo().getPackSubstringInFilename().equals("1")));
        runner.run(1);
        // Filters on isVisible, so a hidden level button also numbered 3 cannot be tapped instead.
        runner.tap(find(levels, LevelButton.class, b -> b.getLevelNumberString().equals("3") && b.isVisible()));
        runner.until("level 1-3", () -> runner.game.getScreen() == runner.game.gameScreen
                && "1-3".equals(runner.level().getLevelInfo().getLevelFilename()));
    }

    @Test
    public void aLockedLevelOpensTheLockedPackWindowAndTheBoardIsUntouchable() {
        GameRunner runner = GameRunner.started();
        // Playing 8-1 from a new start is expected to open the locked-pack window over the board,
        // and the board then ignores touches.
        runner.play("8-1");
        assertTrue(runner.game.windowsManager.getOpenWindows().contains(runner.game.windowsManager.getLevelPackLockedWindow(), true));
        assertEquals(Touchable.disabled, runner.level().getTouchable());
    }

    @Test
    public void coloursMoveSwapAndPinnedCellsRefuse() {
        GameRunner runner = GameRunner.started();
        InventoryAnchor anchor = firstColour(runner);
        ColorInfo colour = anchor.getColorInfo();
        GridCell first = emptyCell(runner);
        // The same ColorInfo object moves, not a copy, so assertSame holds and the anchor is left
        // empty.
        runner.move(anchor, first);
        assertSame(colour, first.getColorInfo());
        assertFalse(anchor.containsColor());

        // Dropping on a pinned cell leaves both as they were.
        GridCell pinned = pinnedCell(runner);
        ColorInfo pinnedColour = pinned.getColorInfo();
        // first now holds colour; dropping it on a pinned cell must change neither side.
        runner.move(first, pinned);
        assertSame(pinnedColour, pinned.getColorInfo());
        assertSame(colour, first.getColorInfo());

        // A colour dropped on another swaps them.
        InventoryAnchor other = firstColour(runner);
        ColorInfo otherColour = other.getColorInfo();
        // Dropping onto a filled cell swaps the two: first takes otherColour and the other anchor
        // takes the colour first held.
        runner.move(other, first);
        assertSame(otherColour, first.getColorInfo());
        assertSame(colour, other.getColorInfo());

        // A colour dragged onto a clone shows at once, at full size, on its twin as on the clone.
        runner.play("1-44");
        Array<GridCell> clones = new Array<>();
        // Collects every cell in duplicate channel 1; clones.get(0) throws if level 1-44 has none.
        for (GridCell cell : runner.level().getGridCellObjects()) if (cell.getDuplicateChannel() == 1) clones.add(cell);
        // The scale is read right after drag, so each clone's colour image must already be at
        // scale 1 rather than part way through a change.
        runner.drag(firstColour(runner), clones.get(0));
        for (GridCell clone : clones) {
            assertTrue(clone.containsColor());
            assertEquals(1f, GameRunner.<Actor>field(clone, "colorImage").getScaleX(), 0);
        }
    }

    @Test
    public void aMoveIsSavedAndRestoredOnTheNextStartAndADamagedSaveRestarts() {
        GameRunner first = GameRunner.started();
        InventoryAnchor anchor = firstColour(first);
        ColorInfo colour = anchor.getColorInfo();
        GridCell cell = emptyCell(first);
        first.move(anchor, cell);
        // The move writes the level's progress to preferences at once, before any restart.
        assertNotEquals("", first.game.preferences.getLevelProgressJson("1-1"));

        // A new runner is expected to read the same preferences, so the move made through first
        // must come back when 1-1 is reopened with Play.
        GameRunner again = GameRunner.started();
        again.tap(field(again.game.animatedSplashScreen, "playButton"));
        again.until("level 1-1", () -> again.game.getScreen() == again.game.gameScreen);
        again.run(2);
        // The restored board belongs to the new runner, so the cell is found by its old grid
        // position and the colour is compared by its first RGBA value rather than by identity.
        GridCell restored = again.level().getPlayArea().getCellAt(cell.getGridPos().x, cell.getGridPos().y);
        assertEquals(colour.getColors().first(), restored.getColorInfo().getColors().first());

        // A progress string that cannot be read must be dropped: playing 1-1 clears the save to ""
        // and leaves the cell empty.
        again.game.preferences.setLevelProgressJson("1-1", "0:damaged");
        again.play("1-1");
        assertEquals("", again.game.preferences.getLevelProgressJson("1-1"));
        assertNull(again.level().getPlayArea().getCellAt(cell.getGridPos().x, cell.getGridPos().y).getColorInfo());
    }

    @Test
    public void solvingRunsTheSequenceGivesExperienceSavesTheStateAndATapGoesOn() {
        GameRunner runner = GameRunner.started();
        // The balance before solving, kept to check that solving adds experience.
        int experience = runner.game.preferences.getExperienceBalance();
        runner.solve();
        // Once the level waits for a tap, solving must also have saved SOLVED for 1-1 and cleared
        // its in-progress save.
        runner.until("the tap to continue", () -> runner.level().getLevelCompleteState() == LevelCompleteState.WAITING_FOR_TAP);
        assertEquals(PlayerLevelState.State.SOLVED, runner.game.preferences.getPlayerLevelStatesMap().get("1-1").getState());
        assertTrue(runner.game.preferences.getExperienceBalance() > experience);
        assertEquals("", runner.game.preferences.getLevelProgressJson("1-1"));

        runner.run(2);
        // Tapping the tap-to-continue label loads 1-2 and records it as the last played level.
        runner.tap(runner.label(runner.text(MyBundle.TAP_TO_CONTINUE)));
        runner.until("level 1-2", () -> "1-2".equals(runner.level().getLevelInfo().getLevelFilename()));
        assertEquals("1-2", runner.game.preferences.getLastPlayedLevel());
    }

    @Test
    public void arrowsGoToTheNeighboursAndAreDimmedAtTheEnds() {
        GameRunner runner = GameRunner.started();
        Actor left = field(runner.game.gameScreen, "leftArrow"), right = field(runner.game.gameScreen, "rightArrow");
        // On 1-1, the first level, the left arrow is disabled; once 1-2 is showing it must be
        // enabled.
        assertEquals("first level", Touchable.disabled, left.getTouchable());
        runner.tap(right);
        runner.until("level 1-2", () -> "1-2".equals(runner.level().getLevelInfo().getLevelFilename()));
        runner.run(2);
        assertEquals(Touchable.enabled, left.getTouchable());
        runner.tap(left);
        runner.until("level 1-1", () -> "1-1".equals(runner.level().getLevelInfo().getLevelFilename()));

        // Gallery levels are locked beyond those the experience has unlocked.
        runner.game.preferences.setArtGalleryUnlockedLevelsCount(1);
        runner.play("0-1");
        assertEquals(Touchable.disabled, right.getTouchable());
    }

    @Test
    public void hintsPinTheRightColourAndTakeOneHintUntilNoneAreLeft() {
        GameRunner runner = GameRunner.started();
        Actor hintButton = field(runner.game.gameScreen, "hintButton");
        int hints = runner.game.preferences.getNumberOfHints();

        runner.tap(hintButton);
        // The first tap only enters hint-choosing mode; any open windows are closed before the
        // board is tapped.
        assertEquals(HintState.CHOOSING_HINT, runner.game.gameScreen.getHintState());
        runner.game.windowsManager.closeAllWindows();
        GridCell cell = emptyCell(runner);
        runner.tap(cell);
        runner.run(1);
        // A hinted cell receives its own target ColorInfo object and is pinned, and this costs
        // exactly one hint.
        assertSame(cell.getTargetColorInfo(), cell.getColorInfo());
        assertTrue(cell.isPinned());
        assertEquals(hints - 1, runner.game.preferences.getNumberOfHints());

        runner.tap(hintButton);
        InventoryAnchor anchor = firstColour(runner);
        ColorInfo colour = anchor.getColorInfo();
        // Tapping an inventory colour in hint mode places it on the cell whose target it is; that
        // cell is found by identity below, and a null target fails the next assertion.
        runner.tap(anchor);
        runner.run(1);
        GridCell target = null;
        for (GridCell c : runner.level().getGridCellObjects()) if (c.getTargetColorInfo() == colour) target = c;
        assertSame(colour, target.getColorInfo());
        assertTrue(target.isPinned());

        // With no hints left, tapping the hint button must open the window that offers more hints.
        runner.game.preferences.setNumberOfHints(0);
        runner.tap(hintButton);
        assertTrue(runner.game.windowsManager.getOpenWindows().contains(runner.game.windowsManager.getAddMoreHintsWindow(), true));
    }

    @Test
    public void theShortAndLongAdsGiveHints() {
        GameRunner runner = GameRunner.started();
        // Opens the add-hints window directly and taps its two ad buttons in turn: the short ad
        // adds 1 hint and the long ad adds 3 more, so the total is hints + 4.
        runner.game.windowsManager.displayWindow(runner.game.windowsManager.getAddMoreHintsWindow());
        runner.run(1);
        int hints = runner.game.preferences.getNumberOfHints();
        runner.tap(field(runner.game.windowsManager.getAddMoreHintsWindow(), "shortHintAd"));
        runner.run(1);
        assertEquals(hints + 1, runner.game.preferences.getNumberOfHints());
        runner.tap(field(runner.game.windowsManager.getAddMoreHintsWindow(), "longHintAd"));
        runner.run(1);
        assertEquals(hints + 4, runner.game.preferences.getNumberOfHints());
    }

    @Test
    public void restartAsksForAConfirmThenClearsTheBoard() {
        GameRunner runner = GameRunner.started();
        runner.move(firstColour(runner), emptyCell(runner));
        runner.tap(field(runner.game.gameScreen, "restartButton"));
        // The first tap only asks for confirmation; the restart happens on the confirm button.
        assertTrue(runner.shows(runner.text(MyBundle.CONFIRM)));
        runner.tap(field(runner.game.gameScreen, "confirmRestartButton"));
        runner.run(3);
        // The restart is counted once and the progress save is cleared; afterwards a cell holds a
        // colour exactly when it is pinned, so placed colours are gone and pinned ones stay.
        assertEquals(1, runner.game.preferences.getLevelRestartStats());
        assertEquals("", runner.game.preferences.getLevelProgressJson("1-1"));
        for (GridCell cell : runner.level().getGridCellObjects()) assertEquals(cell.isPinned(), cell.containsColor());
    }

    @Test
    public void colourSwitchTurnsEveryColourToItsNextVariant() {
        GameRunner runner = GameRunner.started();
        // Each tap moves every target colour on by one variant: one tap gives shift 1, and five
        // more make six taps, which wraps back to 0.
        runner.tap(field(runner.game.gameScreen, "colorBlindButton"));
        for (GridCell cell : runner.level().getGridCellObjects()) assertEquals(1, cell.getTargetColorInfo().getColorShift());
        for (int i = 0; i < 5; i++) runner.tap(field(runner.game.gameScreen, "colorBlindButton"));
        for (GridCell cell : runner.level().getGridCellObjects()) assertEquals(0, cell.getTargetColorInfo().getColorShift());
    }

    @Test
    public void undoRevertsMovesAndSwapsInTurn() {
        GameRunner runner = GameRunner.started();
        InventoryAnchor anchor = firstColour(runner);
        ColorInfo colour = anchor.getColorInfo();
        GridCell cell = emptyCell(runner);
        // Two moves to the same cell: the first places colour, and the second swaps in otherColour
        // and sends colour to the other anchor.
        runner.move(anchor, cell);
        InventoryAnchor other = firstColour(runner);
        ColorInfo otherColour = other.getColorInfo();
        runner.move(other, cell);

        // Each undo reverts one move, the latest first; the third undo has nothing left to revert
        // and changes nothing.
        runner.level().undoMove();
        assertSame(colour, cell.getColorInfo());
        assertSame(otherColour, other.getColorInfo());
        runner.level().undoMove();
        assertNull(cell.getColorInfo());
        assertSame(colour, anchor.getColorInfo());
        runner.level().undoMove();
        assertSame(colour, anchor.getColorInfo());

        // A hint on a cell that holds a wrong colour ends what can be undone.
        GridCell wrong = null;
        // Picks the last empty cell whose target is not colour, so placing colour there is a wrong
        // move; if no such cell exists, wrong stays null and the move below fails.
        for (GridCell c : runner.level().getGridCellObjects()) if (!c.containsColor() && c.getTargetColorInfo() != colour) wrong = c;
        runner.move(anchor, wrong);
        runner.tap(field(runner.game.gameScreen, "hintButton"));
        runner.game.windowsManager.closeAllWindows();
        runner.tap(wrong);
        runner.run(1);
        // Undo after the hint must not bring the wrong colour back: the cell keeps its target, and
        // colour is held by exactly one anchor or cell, neither lost nor duplicated.
        runner.level().undoMove();
        assertSame(wrong.getTargetColorInfo(), wrong.getColorInfo());
        int holders = 0;
        for (InventoryAnchor a : runner.level().getInventory().getAnchors()) if (a.getColorInfo() == colour) holders++;
        for (GridCell c : runner.level().getGridCellObjects()) if (c.getColorInfo() == colour) holders++;
        assertEquals(1, holders);
    }

    @Test
    public void homeAndBackLeaveTheLevelForTheMenu() {
        GameRunner runner = GameRunner.started();
        // Both the home button and the screen's back action must return to the menu; Play is
        // tapped in between to get back to the game.
        runner.tap(field(runner.game.gameScreen, "homeButton"));
        runner.until("the menu", () -> runner.game.getScreen() == runner.game.animatedSplashScreen);
        runner.run(3);
        runner.tap(field(runner.game.animatedSplashScreen, "playButton"));
        runner.until("the game screen", () -> runner.game.getScreen() == runner.game.gameScreen);
        runner.run(2);
        runner.game.gameScreen.backAction();
        runner.until("the menu again", () -> runner.game.getScreen() == runner.game.animatedSplashScreen);
    }

    @Test
    public void tutorialsIntroduceTheFirstLevelsAndTheModifiers() {
        GameRunner runner = GameRunner.started();
        // Each listed level shows its own tutorial text, and the modifier levels also report their
        // flag; 1-4 checks that the keyless tutorial does not show there.
        assertTrue(runner.shows(runner.text(MyBundle.TUTORIAL_1_1)));
        runner.play("1-2");
        assertTrue(runner.shows(runner.text(MyBundle.TUTORIAL_1_2)));
        runner.play("1-3");
        assertTrue(runner.shows(runner.text(MyBundle.TUTORIAL_1_3)));
        runner.play("1-10");
        assertTrue(runner.shows(runner.text(MyBundle.TUTORIAL_SHUFFLED)));
        assertTrue(runner.level().getLevelInfo().isShuffled());
        runner.play("1-31");
        assertTrue(runner.shows(runner.text(MyBundle.TUTORIAL_DECOY)));
        assertTrue(runner.level().getLevelInfo().isDecoy());
        runner.play("1-44");
        assertTrue(runner.shows(runner.text(MyBundle.TUTORIAL_CLONE)));
        assertTrue(runner.level().getLevelInfo().isClone());
        runner.play("2-8");
        assertTrue(runner.shows(runner.text(MyBundle.TUTORIAL_KEYLESS)));
        assertTrue(runner.level().getLevelInfo().isKeyless());
        // A keyless level has no pinned cells.
        assertNull(pinnedCell(runner));
        runner.play("1-4");
        assertFalse(runner.shows(runner.text(MyBundle.TUTORIAL_KEYLESS)));
    }
}
