/*
 * Starts the desktop game on a daemon thread through its real main method, then drives it from the
 * test thread by posting each read or input onto the game's render thread and waiting for the
 * result. Keys go straight into the GLFW key callback held by the input object, and clicks go to
 * the current input processor, so each step is handled on the thread the game itself uses. The
 * single test walks a fresh start through next, previous, hint, restart, undo and escape. It
 * sleeps between steps so animations and screen changes settle before the next check.
 */
package com.miriro.chroma.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.controllers.LevelController;
import com.miriro.chroma.enums.HintState;
import com.miriro.chroma.models.objects.GridCell;
import com.miriro.chroma.models.objects.InventoryAnchor;

import org.junit.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWKeyCallback;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The desktop start, in a real window (run under Xvfb; see .ci/run), with the keys that only the
 * desktop reads.
 */
public class DesktopLauncherTest {

    /**
     * Posts the callable with postRunnable and blocks the test thread for up to ten seconds. An
     * exception thrown inside is rethrown from get, wrapped in an ExecutionException. A task that
     * no frame runs in time ends in a TimeoutException.
     */
    private static <T> T onGame(Callable<T> check) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(check.call());
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    /**
     * Polls up to 600 times at 100 ms, about a minute, and evaluates the condition on the render
     * thread each time. The Gdx.app null check lets it be called before the application exists: a
     * missing app or a false result just waits for the next round.
     */
    private static void until(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (Gdx.app != null && onGame(condition)) return;
            Thread.sleep(100);
        }
        throw new AssertionError("Never reached: " + what);
    }

    /** Presses a key in the window, as GLFW reports it. */
    private static void press(int glfwKey) throws Exception {
        onGame(() -> {
            // The key callback is read by reflection from whatever input class the backend
            // installs, so a press reaches the game through the same callback GLFW itself would
            // call.
            Field field = Gdx.input.getClass().getDeclaredField("keyCallback");
            field.setAccessible(true);
            GLFWKeyCallback keys = (GLFWKeyCallback) field.get(Gdx.input);
            // A press and a release are sent back to back, with window handle, scancode and
            // modifiers all zero. The sleep after gives the game frames to react before the next
            // step.
            keys.invoke(0, glfwKey, 0, GLFW.GLFW_PRESS, 0);
            keys.invoke(0, glfwKey, 0, GLFW.GLFW_RELEASE, 0);
            return null;
        });
        Thread.sleep(300);
    }

    /** Clicks the actor's centre, through the window's input processor. */
    private static void click(Actor actor) throws Exception {
        onGame(() -> {
            // Converts the local centre to stage coordinates and then to screen coordinates, the
            // pixel space that touchDown on the input processor takes.
            Vector2 point = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
            Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, 0);
            Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, 0);
            return null;
        });
        Thread.sleep(300);
    }

    private static String level(MyGame game) throws Exception {
        return onGame(() -> game.gameScreen.getLevelController().getLevelInfo().getLevelFilename());
    }

    @Test
    public void desktopKeysPlayAndEscapeAsksBeforeLeaving() throws Exception {
        // A first start: no preferences from an earlier run (the home is the build's own).
        new File(System.getProperty("user.home"), ".prefs/com.miriro.chromalocalSave").delete();
        // main does not return while the application runs, so it gets its own daemon thread, which
        // cannot keep the JVM alive after the test ends.
        Thread app = new Thread(() -> DesktopLauncher.main(new String[0]));
        app.setDaemon(true);
        app.start();
        // Waits up to about 30 s for the backend to set Gdx.graphics before Gdx.app is cast and
        // its listener fetched.
        for (int i = 0; i < 300 && Gdx.graphics == null; i++) Thread.sleep(100);
        MyGame game = (MyGame) ((Lwjgl3Application) Gdx.app).getApplicationListener();
        until("level 1-1", () -> game.getScreen() == game.gameScreen && game.gameScreen.getLevelController().isTouchable());
        Thread.sleep(2000);

        // N and P move between levels without leaving the game screen, so progress is checked by
        // the loaded level's filename rather than by the current screen.
        press(GLFW.GLFW_KEY_N);
        until("level 1-2", () -> "1-2".equals(game.gameScreen.getLevelController().getLevelInfo().getLevelFilename()));
        Thread.sleep(2000);
        press(GLFW.GLFW_KEY_P);
        until("level 1-1", () -> "1-1".equals(game.gameScreen.getLevelController().getLevelInfo().getLevelFilename()));
        Thread.sleep(2000);
        press(GLFW.GLFW_KEY_H);
        // The method reference is evaluated by onGame, so the hint state is read on the render
        // thread like every other check.
        assertEquals(HintState.CHOOSING_HINT, onGame(game.gameScreen::getHintState));
        // The first hint opens its instructions; Escape closes that window, H again cancels.
        press(GLFW.GLFW_KEY_ESCAPE);
        Thread.sleep(1000);
        press(GLFW.GLFW_KEY_H);
        assertEquals(HintState.IDLE, onGame(game.gameScreen::getHintState));
        // The restart count is read before R, so the assertion checks an increase of exactly one,
        // and the level must still be the same one afterwards.
        int restarts = onGame(game.preferences::getLevelRestartStats);
        press(GLFW.GLFW_KEY_R);
        assertEquals(restarts + 1, (int) onGame(game.preferences::getLevelRestartStats));
        assertEquals("1-1", level(game));

        // U takes back the last move.
        Thread.sleep(2000);
        // The controller is fetched once on the test thread. The searches then run on the render
        // thread and return the first anchor holding a colour and the first empty cell, or null if
        // there is none.
        LevelController level = game.gameScreen.getLevelController();
        InventoryAnchor colour = onGame(() -> {
            for (InventoryAnchor anchor : level.getInventory().getAnchors()) if (anchor.containsColor()) return anchor;
            return null;
        });
        GridCell cell = onGame(() -> {
            for (GridCell gridCell : level.getGridCellObjects()) if (!gridCell.containsColor()) return gridCell;
            return null;
        });
        // Clicking a colour and then an empty cell places it. U must empty that cell again and put
        // the colour back in its anchor.
        click(colour);
        click(cell);
        Thread.sleep(1000);
        assertTrue(onGame(cell::containsColor));
        press(GLFW.GLFW_KEY_U);
        Thread.sleep(1000);
        assertFalse(onGame(cell::containsColor));
        assertTrue(onGame(colour::containsColor));

        // Escape leaves the level; on the menu it opens the exit window.
        Thread.sleep(2000);
        // Escape acts by screen: in a level it returns to the menu, and on the menu it adds the
        // exit window to the open windows.
        press(GLFW.GLFW_KEY_ESCAPE);
        until("the menu", () -> game.getScreen() == game.animatedSplashScreen);
        Thread.sleep(3000);
        press(GLFW.GLFW_KEY_ESCAPE);
        assertTrue(onGame(() -> game.windowsManager.getOpenWindows().contains(game.windowsManager.getExitWindow(), true)));
        // Ending the application loop lets main's daemon thread return.
        Gdx.app.exit();
    }
}
