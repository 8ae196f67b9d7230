package game.shooter.core;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import game.shooter.host.RecordingGL;

/**
 * Does the host's part for the game under Robolectric, as GLSurfaceView's thread does on a device:
 * it builds the activity, then calls the renderer's surface callbacks and draws frames about 60
 * times a second with the GL stand-in.
 */
final class GameHost {
    static final int WIDTH = 480;
    static final int HEIGHT = 800;
    final Application activity;
    final GameRenderer renderer;
    final RecordingGL gl = new RecordingGL();

    private GameHost() throws Exception {
        // A device plays the raw tracks: Robolectric's MediaPlayer needs media info for them.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        activity = Robolectric.buildActivity(Application.class).create().start().resume().get();
        renderer = (GameRenderer) field(Application.class, "renderer", activity);
        // The window's layout pass gives the view the surface's size.
        GameView.instance.layout(0, 0, WIDTH, HEIGHT);
        renderer.onSurfaceCreated(gl.gl, null);
        renderer.onSurfaceChanged(gl.gl, WIDTH, HEIGHT);
    }

    /** Launches the game and draws frames until the main menu is open. */
    static GameHost start() throws Exception {
        GameHost host = new GameHost();
        host.frameUntil(() -> GameRenderer.gameState == 3 && MenuManager.instance.mainMenu.visible, 600);
        return host;
    }

    /** Draws one frame, then runs what is due on the main looper. */
    void frame() {
        renderer.onDrawFrame(gl.gl);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Draws frames until the condition holds; false if it still fails after max frames. */
    boolean frameUntil(BooleanSupplier condition, int max) {
        for (int i = 0; i < max; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            frame();
        }
        return condition.getAsBoolean();
    }

    /** Draws frames in real time until the condition holds; false if it still fails after the time. */
    boolean until(BooleanSupplier condition, double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            frame();
        }
        return true;
    }

    /** A finger going down at a screen point (pixels, y from the top), then frames drawn. */
    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        GameView.instance.onTouch(GameView.instance, event);
        event.recycle();
        frames(2);
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** A press and release at the given fractions of a sprite's width and height. */
    void tap(Sprite sprite, float fx, float fy) {
        float[] p = at(sprite, fx, fy);
        tap(p[0], p[1]);
    }

    /** A press and release at the sprite's centre. */
    void tap(Sprite sprite) {
        tap(sprite, 0.5f, 0.5f);
    }

    /** Screen point at the given fractions of a sprite's width and height (y up, as in the world). */
    static float[] at(Sprite sprite, float fx, float fy) {
        return toScreen(sprite.position.x + sprite.width * fx, sprite.position.y + sprite.height * fy);
    }

    /** Screen point (pixels, y from the top) of a world point, the inverse of GameView.onTouch. */
    static float[] toScreen(float worldX, float worldY) {
        Anchor view = GameWorld.viewTransform;
        return new float[] { (worldX - view.left) * WIDTH / view.width,
                HEIGHT - (worldY - view.bottom) * HEIGHT / view.height };
    }

    /** The element of a menu (or submenu) with this name. */
    static Sprite element(Widget menu, String name) {
        for (Object element : menu.elements) {
            if (name.equals(((Sprite) element).name)) {
                return (Sprite) element;
            }
        }
        throw new AssertionError("no element " + name);
    }

    /** The value of a declared field, static with owner null. */
    static Object field(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Names of the MenuManager menus that are open. */
    static List<String> openMenus() throws IllegalAccessException {
        List<String> open = new ArrayList<String>();
        for (Field field : MenuManager.class.getDeclaredFields()) {
            if (Widget.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                Widget menu = (Widget) field.get(MenuManager.instance);
                if (menu != null && menu.visible) {
                    open.add(field.getName());
                }
            }
        }
        return open;
    }
}
