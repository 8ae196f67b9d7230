/*
 * Plays stage 7 from the level select, beats its boss and taps Continue on the battle report to
 * reach stage 8. After beating stage 8's boss, Continue returns to the main menu instead. The
 * waits check the stage number, the game state, the player controller and the report's visibility
 * together.
 */
package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The battle report's Continue: the next stage after stages 1 to 7, the main menu after stage 8. */
@RunWith(RobolectricTestRunner.class)
public class ContinueTest {
    @Test
    public void continueStartsTheNextStageAndEndsAfterTheLast() throws Exception {
        StagePlay play = StagePlay.fromLevelSelect(7);
        Widget report = MenuManager.instance.battleReportMenu;
        String next = "battleReportMenu_button_continue";
        play.beatBoss();
        // A best score of 0 rather than -1 marks stage 8 (slot 7) unlocked but unplayed, the same
        // encoding LevelSelectTest writes to state.txt.
        assertEquals("stage 8 unlocked", 0, GameState.bestScores[7]);

        play.tap(report, next);
        // Play counts as begun only once the report is hidden, a stage screen exists and the
        // player is no longer idle.
        assertTrue("stage 8 starts", play.until(() -> Stage.stage == 8 && StagePlay.screen() != null
                && GameRenderer.gameState == 3 && !PlayerController.idle && !report.visible, 150));

        play.beatBoss();
        assertEquals(8, Stage.stage);
        play.tap(report, next);
        // Stage 0 with the main menu open shows the run has ended rather than moved to a ninth
        // stage.
        assertTrue("main menu opens", play.until(() -> MenuManager.instance.mainMenu.visible
                && GameRenderer.gameState == 3 && Stage.stage == 0 && !report.visible, 150));
        assertTrue(PlayerController.idle);
        // A thrown exception would finish the activity, so it must still be running.
        assertFalse("no exception hidden", play.host.activity.isFinishing());
    }
}
