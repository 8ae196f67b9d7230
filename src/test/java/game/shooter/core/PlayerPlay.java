package game.shooter.core;

import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Play for the player tests: a stage started as a level-select tap starts it, simulation steps
 * waited for in real time (the game steps at 30 Hz of System.nanoTime), input through GameView,
 * what a frame drew, and the sounds and music played.
 */
final class PlayerPlay {
    private PlayerPlay() {
    }

    /**
     * Starts the game to the main menu, then does what the level-select button of stage n does:
     * the menus close and GameWorld.startLevel(n) runs; returns once the menus have faded out.
     */
    static GameHost startStage(int n) throws Exception {
        GameHost host = GameHost.start();
        startStage(host, n);
        return host;
    }

    static void startStage(GameHost host, int n) {
        MenuManager.instance.mainMenu.close();
        GameWorld.startLevel(n);
        if (!host.frameUntil(() -> !MenuManager.instance.isAnyMenuOpen(), 120)) {
            throw new AssertionError("the menus did not close");
        }
    }

    /** Draws frames until the simulation has run n more steps (PlayerController.update counts them). */
    static void steps(GameHost host, int n) {
        long target = FireScheduler.frameCounter + n;
        if (!host.until(() -> FireScheduler.frameCounter >= target, 5 + n / 10.0)) {
            throw new AssertionError("the simulation did not run " + n + " steps");
        }
    }

    /** Puts a pickup of the type on the ship and draws frames until it has acted. */
    static void pickUp(GameHost host, int type, BooleanSupplier taken) {
        Bullet ship = PlayerController.instance;
        GameWorld.createBoat(type, ship.position.x, ship.position.y);
        if (!host.until(taken, 5)) {
            throw new AssertionError("pickup " + type + " not taken");
        }
    }

    static void sensor(float azimuth, float pitch, float roll) {
        GameView.instance.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
                .setValues(new float[] { azimuth, pitch, roll }).build());
    }

    static void keyDown(int code) {
        GameView.instance.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    static void keyUp(int code) {
        GameView.instance.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    static int texture(String name) throws Exception {
        return (Integer) GameHost.field(GameRenderer.class, name, null);
    }

    /** Whether the effect sound of this raw resource was played since the last clearSounds. */
    static boolean soundPlayed(int resource) throws Exception {
        return Shadows.shadowOf((SoundPool) GameHost.field(SoundManager.class, "soundPool", null)).wasResourcePlayed(resource);
    }

    static void clearSounds() throws Exception {
        Shadows.shadowOf((SoundPool) GameHost.field(SoundManager.class, "soundPool", null)).clearPlayed();
    }

    /** The raw resource of the music track that is playing, or 0 when none is. */
    static int musicPlaying() throws Exception {
        MediaPlayer player = (MediaPlayer) GameHost.field(SoundManager.class, "musicPlayer", null);
        return player != null && player.isPlaying() ? Shadows.shadowOf(player).getSourceResId() : 0;
    }

    /** One frame drawn, as {bound texture, vertex count} for each draw call. */
    static List<int[]> drawFrame(GameHost host) {
        host.gl.clear();
        host.renderer.onDrawFrame(host.gl.gl);
        List<int[]> draws = new ArrayList<int[]>();
        for (int i = 0; i < host.gl.drawnTextures.size(); i++) {
            draws.add(new int[] { host.gl.drawnTextures.get(i), host.gl.drawnCounts.get(i) });
        }
        return draws;
    }

    /** Vertices drawn with this texture in a recorded frame. */
    static int drawn(List<int[]> draws, int texture) {
        int vertices = 0;
        for (int[] draw : draws) {
            if (draw[0] == texture) {
                vertices += draw[1];
            }
        }
        return vertices;
    }

    /** The digits DigitBatch drew in its last batch, read back from the glyphs' texture columns. */
    static String hudDigits() throws Exception {
        float[] texCoords = (float[]) GameHost.field(DigitBatch.class, "texCoords", null);
        int count = (Integer) GameHost.field(DigitBatch.class, "texCoordCount", null);
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i += 12) {
            digits.append(Math.round(texCoords[i] * 401.0f / 40.0f));
        }
        return digits.toString();
    }
}
