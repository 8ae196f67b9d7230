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
        Field field = Application.class.getDeclaredField("renderer");
        field.setAccessible(true);
        renderer = (GameRenderer) field.get(activity);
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

    /** Screen point (pixels, y from the top) of a world point, the inverse of GameView.onTouch. */
    static float[] toScreen(float worldX, float worldY) {
        Anchor view = GameWorld.viewTransform;
        return new float[] { (worldX - view.left) * WIDTH / view.width,
                HEIGHT - (worldY - view.bottom) * HEIGHT / view.height };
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
