package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import java.io.DataInputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Stage clear: a stage played to its boss and the boss beaten opens the battle report. */
@RunWith(RobolectricTestRunner.class)
public class StageClearTest {
    @Test
    public void beatenBossShowsTheReportAndSavesTheRecords() throws Exception {
        StagePlay play = StagePlay.fromLevelSelect(2);
        // Waves come for 5 s and link up; the guns may break some.
        play.until(() -> false, 150);
        play.beatBoss();

        assertFalse("no exception hidden", play.host.activity.isFinishing());
        assertTrue("the player is parked", PlayerController.idle);
        // Every break counts one point beside its kind; the report adds its two bonuses.
        assertTrue("links created are counted", Stats.total > 0);
        assertTrue("the boss's breaks are counted", Stats.misses > 0);
        assertEquals(Stats.hits + Stats.misses, Stats.shots);
        assertEquals((int) ((float) Stats.shots / Stats.total * 100f), Stats.accuracy);
        assertEquals((int) ((float) Stats.hits / Stats.total * 100f), Stats.hitPercent);
        assertEquals((int) ((float) Stats.misses / Stats.total * 100f), Stats.missPercent);
        assertEquals((int) (Stats.accuracy * Stats.accuracy * 0.1f), Stats.accuracyBonus);
        assertTrue(Stats.energyPercent > 0 && Stats.energyPercent <= 100);
        assertEquals(Stats.energyPercent * 20, Stats.energyBonus);
        assertEquals(Stats.hits + Stats.misses + Stats.worldBreaks + Stats.accuracyBonus + Stats.energyBonus,
                Stats.score);

        ArrayList<NamedPoint> labels = MenuManager.instance.battleReportMenu.labels;
        int[] shown = { Stats.accuracy, Stats.hitPercent, Stats.missPercent, Stats.shots, Stats.energyPercent,
                Stats.accuracyBonus, Stats.energyBonus, Stats.score, 2 };
        for (int i = 0; i < shown.length; i++) {
            assertEquals("label " + i, Integer.toString(shown[i]), labels.get(i).name);
        }

        // Slot 1 holds stage 2's record, slot 2 (stage 3) is unlocked; the file holds the same.
        assertEquals(Stats.score, GameState.bestScores[1]);
        assertEquals(Stats.accuracy, GameState.bestAccuracies[1]);
        DataInputStream in = new DataInputStream(play.host.activity.openFileInput("state.txt"));
        int[][] expected = { { 0, 0 }, { Stats.score, Stats.accuracy }, { 0, 0 }, { -1, -1 } };
        for (int slot = 0; slot < 8; slot++) {
            int[] record = expected[Math.min(slot, 3)];
            assertEquals("score of slot " + slot, record[0], in.readInt());
            assertEquals("accuracy of slot " + slot, record[1], in.readInt());
        }
        in.close();

        MediaPlayer music = (MediaPlayer) GameHost.field(SoundManager.class, "musicPlayer", null);
        assertEquals(R.raw.music_battle_report_home_base_groove, Shadows.shadowOf(music).getSourceResId());
        assertTrue(music.isPlaying());

        // The world is frozen while the report is open: no stage is loaded, nothing steps.
        assertNull(StagePlay.screen());
        play.until(() -> false, 30);
        assertEquals(4, GameRenderer.gameState);
        assertTrue(MenuManager.instance.battleReportMenu.visible);
    }
}
