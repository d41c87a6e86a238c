package com.miriro.chroma.android;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;


import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.controllers.LevelController;
import com.miriro.chroma.models.objects.GridCell;
import com.miriro.chroma.models.objects.InventoryAnchor;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.screens.BaseScreen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import javax.microedition.khronos.opengles.GL10;
import java.nio.IntBuffer;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Starts the game as Android does, with AndroidLauncher under Robolectric and a GPU stand-in (a
 * mocked GL20), and drives its frames and touches.
 */
public class GameRunner {
    public static final int WIDTH = 1080, HEIGHT = 1920;

    public final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher launcher;
    public final MyGame game;
    private final AndroidGraphics graphics;
    private final GL10 gl10 = mock(GL10.class);

    public GameRunner() {
        // Each start builds its constants anew, as a new process does (once an earlier start in
        // this sandbox has made them), and the Play Games stand-in's memory starts empty.
        try {
            if (Gdx.files != null) setStatic(GlobalConstants.class, "instance", null);
            setStatic(Games.class, "snapshotsClient", new SnapshotsClient());
            setStatic(GoogleSignIn.class, "lastSignedInAccount", null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Robolectric's media player wants to know each file it plays.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        game = launcher.myGame;
        graphics = (AndroidGraphics) Gdx.graphics;
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        when(gl.glGetString(GL20.GL_EXTENSIONS)).thenReturn("");
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
        Gdx.gl = Gdx.gl20 = gl;
        graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Renders one frame that lasts the given seconds. */
    public void frame(float seconds) {
        try {
            Field lastFrameTime = AndroidGraphics.class.getDeclaredField("lastFrameTime");
            lastFrameTime.setAccessible(true);
            lastFrameTime.setLong(graphics, System.nanoTime() - (long) (seconds * 1e9));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        graphics.onDrawFrame(gl10);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Renders 0.1 s frames for the given seconds. */
    public void run(float seconds) {
        for (float t = 0; t < seconds; t += 0.1f) frame(0.1f);
    }

    /**
     * Renders 0.1 s frames until the condition holds, failing after a minute of real time (the
     * asset loader runs on its own thread, so a loaded machine needs more frames).
     */
    public void until(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 60_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            frame(0.1f);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) throw new AssertionError("Never reached: " + what);
    }

    /** Starts the game and waits until loading has handed over to the first screen. */
    public static GameRunner started() {
        GameRunner runner = new GameRunner();
        runner.until("the first screen", () -> runner.game.getScreen() == runner.game.gameScreen && runner.game.gameScreen != null
                || runner.game.getScreen() == runner.game.animatedSplashScreen && runner.game.animatedSplashScreen != null);
        runner.run(3);
        return runner;
    }

    /** Taps the actor's centre as a finger would, through the screen's input processors. */
    public void tap(Actor actor) {
        // As a finger would, the list it lies in is scrolled to it first.
        for (Group parent = actor.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof ScrollPane) {
                ScrollPane pane = (ScrollPane) parent;
                Vector2 corner = actor.localToActorCoordinates(pane.getActor(), new Vector2());
                pane.scrollTo(corner.x, corner.y, actor.getWidth(), actor.getHeight());
                pane.updateVisualScroll();
            }
        }
        frame(0.1f);
        Vector2 point = screenCentre(actor);
        BaseScreen screen = (BaseScreen) game.getScreen();
        screen.multiplexer.touchDown((int) point.x, (int) point.y, 0, 0);
        screen.multiplexer.touchUp((int) point.x, (int) point.y, 0, 0);
        frame(0.1f);
    }

    /** The actor's centre in screen coordinates, where a finger touches it. */
    private static Vector2 screenCentre(Actor actor) {
        return actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    /** The first actor of the type under the group that passes the test, or null. */
    public static <T extends Actor> T find(Group group, Class<T> type, Predicate<T> test) {
        for (Actor child : group.getChildren()) {
            if (type.isInstance(child) && test.test(type.cast(child))) return type.cast(child);
            if (child instanceof Group) {
                T found = find((Group) child, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A visible label on the screen's stages that shows the text, or null. */
    public Label label(String text) {
        BaseScreen screen = (BaseScreen) game.getScreen();
        Predicate<Label> showing = label -> label.getText().toString().contains(text) && shown(label);
        Label label = find(screen.pauseStage.getRoot(), Label.class, showing);
        return label != null ? label : find(screen.mainStage.getRoot(), Label.class, showing);
    }

    /** Whether the actor and every group it lies in are visible and not transparent. */
    private static boolean shown(Actor actor) {
        for (Actor a = actor; a != null; a = a.getParent()) {
            if (!a.isVisible() || a.getColor().a == 0) return false;
        }
        return true;
    }

    public boolean shows(String text) {
        return label(text) != null;
    }

    /** The bundle's text for the key. */
    public String text(com.miriro.chroma.enums.MyBundle key) {
        return game.localizationManager.getBundle().get(key.value);
    }

    /** A private field of the game's own, as the test reads what the screen holds. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // Declared higher up.
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("No field " + name);
    }

    public LevelController level() {
        return game.gameScreen.getLevelController();
    }

    /** Loads a level on the game screen and waits until it takes touches. */
    public void play(String level) {
        game.gameScreen.loadLevel(level);
        run(3);
    }

    /** Taps a colour, then the container it goes to. */
    public void move(Actor from, Actor to) {
        tap(from);
        tap(to);
        run(0.5f);
    }

    /** Drags from one actor's centre and drops on another's, as a finger would. */
    public void drag(Actor from, Actor to) {
        Vector2 start = screenCentre(from);
        Vector2 end = screenCentre(to);
        BaseScreen screen = (BaseScreen) game.getScreen();
        screen.multiplexer.touchDown((int) start.x, (int) start.y, 0, 0);
        screen.multiplexer.touchDragged((int) end.x, (int) end.y, 0);
        screen.multiplexer.touchUp((int) end.x, (int) end.y, 0, 0);
    }

    /** Moves each palette colour into the cell whose target it is. */
    public void solve() {
        // Index loops: the game iterates these arrays too, and libGDX reuses their iterators.
        Array<InventoryAnchor> anchors = level().getInventory().getAnchors();
        for (int i = 0; i < anchors.size; i++) {
            InventoryAnchor anchor = anchors.get(i);
            if (anchor.getColorInfo() == null || anchor.getColorInfo().isDecoy()) continue;
            for (int j = 0; j < level().getGridCellObjects().size; j++) {
                GridCell cell = level().getGridCellObjects().get(j);
                if (cell.getTargetColorInfo() == anchor.getColorInfo() && !cell.containsColor()) {
                    move(anchor, cell);
                    break;
                }
            }
        }
    }
}
