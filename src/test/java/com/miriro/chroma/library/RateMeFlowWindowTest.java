/*
 * Drives the three-step rate-me flow window through a started game and checks which status the
 * preferences end up holding. The choose helper finds the label showing a localized button text,
 * taps it, and advances the game so the window can move to its next message. The window is
 * displayed three times within one test, and each pass takes a different path: yes then maybe
 * later, not really then sure, and yes then sure. Because all three passes share one game and one
 * preferences store, each assertion reads the status written by the most recent pass.
 */
package com.miriro.chroma.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miriro.chroma.android.GameRunner;
import com.miriro.chroma.enums.MyBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateMeFlowWindowTest {

    /**
     * Half a second of game time after the tap lets the window swap in its next message before the
     * caller asserts on what is shown.
     */
    private static void choose(GameRunner runner, MyBundle button) {
        runner.tap(runner.label(runner.text(button)));
        runner.run(0.5f);
    }

    @Test
    public void eachStepStoresTheStatusThatPreferencesKeep() {
        GameRunner runner = GameRunner.started();
        RateMeFlowWindow window = runner.game.windowsManager.getRateMeFlowWindow();
        // The session flag starts false and only turns true after the window is displayed and one
        // second has run.
        assertFalse(window.wasShownDuringSession());

        runner.game.windowsManager.displayWindow(window);
        runner.run(1);
        assertTrue(window.wasShownDuringSession());
        assertTrue(runner.shows(runner.text(MyBundle.RATE_ME_FLOW_MESSAGE_ENJOYING)));
        // Answering yes to the enjoying question leads to the rating message, and putting that off
        // stores LATER.
        choose(runner, MyBundle.RATE_ME_FLOW_BUTTON_YES);
        assertTrue(runner.shows(runner.text(MyBundle.RATE_ME_FLOW_MESSAGE_RATING)));
        choose(runner, MyBundle.RATE_ME_FLOW_BUTTON_MAYBE_LATER);
        assertEquals(RateMeFlowWindow.RateMeFlowStatus.LATER, runner.game.preferences.getRateMeFlowStatus());

        runner.game.windowsManager.displayWindow(window);
        runner.run(1);
        // The window is displayed again on the same game, so this pass starts from the enjoying
        // question. Answering not really leads to the feedback message instead.
        choose(runner, MyBundle.RATE_ME_FLOW_BUTTON_NOT_REALLY);
        assertTrue(runner.shows(runner.text(MyBundle.RATE_ME_FLOW_MESSAGE_FEEDBACK)));
        choose(runner, MyBundle.RATE_ME_FLOW_BUTTON_SURE);
        assertEquals(RateMeFlowWindow.RateMeFlowStatus.FEEDBACK, runner.game.preferences.getRateMeFlowStatus());

        runner.game.windowsManager.displayWindow(window);
        runner.run(1);
        // On the third pass, yes reaches the rating message, and agreeing there stores RATED.
        choose(runner, MyBundle.RATE_ME_FLOW_BUTTON_YES);
        choose(runner, MyBundle.RATE_ME_FLOW_BUTTON_SURE);
        assertEquals(RateMeFlowWindow.RateMeFlowStatus.RATED, runner.game.preferences.getRateMeFlowStatus());
    }
}
