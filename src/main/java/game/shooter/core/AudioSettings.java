/*
 * Holds global option flags and a sensitivity value in static fields. Changing music through its
 * setter also starts or stops playback, while the sound setter only updates its flag.
 */
package game.shooter.core;

public final class AudioSettings {
    public static boolean musicEnabled;
    public static boolean soundEnabled;
    public static boolean hintsEnabled;
    public static float sensitivity;
    public static void setMusicEnabled(boolean enabled) {
        // An unchanged value does nothing, so music that is already playing is not restarted.
        if (AudioSettings.musicEnabled != enabled) {
            AudioSettings.musicEnabled = enabled;
            if (enabled) {
                SoundManager.playLevelMusic(Stage.stage);
            } else {
                SoundManager.stopMusic();
            }
        }
    }
    public static void setSoundEnabled(boolean enabled) {
        if (AudioSettings.soundEnabled != enabled) {
            AudioSettings.soundEnabled = enabled;
        }
    }
}
