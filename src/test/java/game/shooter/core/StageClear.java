package game.shooter.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The report tests' driver: starts a stage from the level select with taps, plays in real time,
 * moves the stage's tick to its boss and beats the boss.
 */
final class StageClear {
    final GameHost host;

    private StageClear(GameHost host) {
        this.host = host;
    }

    /** Starts the game and waits for InitThread, which reads or writes the records last. */
    static GameHost start() throws Exception {
        GameHost host = GameHost.start();
        ((Thread) field(Application.class, "gameLoop", host.activity)).join(10000);
        return host;
    }

    /** Starts the game, unlocks the level in the records, then taps Play and the level's cell. */
    static StageClear fromLevelSelect(int level) throws Exception {
        StageClear play = new StageClear(start());
        if (GameState.slotIdsA[level - 1] == -1) {
            GameState.slotIdsA[level - 1] = 0;
        }
        Widget main = MenuManager.instance.mainMenu;
        play.tap(main, button(main, "mainMenu_button_play"));
        Widget levels = (Widget) main.widgets.get(0);
        assertTrue("level select opens", play.until(() -> levels.visible, 150));
        play.tap(levels, button(levels, "subMenu_play_button_level" + level));
        assertTrue("stage " + level + " starts", play.until(() -> Stage.stage == level && screen() != null
                && !PlayerController.idle, 150));
        return play;
    }

    static Button button(Widget menu, String name) {
        for (Object element : menu.elements) {
            if (element instanceof Button && name.equals(((Button) element).name)) {
                return (Button) element;
            }
        }
        throw new AssertionError("no button " + name);
    }

    /** Screen point (pixels, y from the top) of a button's centre. */
    static float[] centre(Button button) {
        return GameHost.toScreen(button.position.x + button.width / 2, button.position.y + button.height / 2);
    }

    /** Taps a menu's button at its centre once the menu has stopped fading. */
    void tap(Widget menu, Button button) {
        until(() -> !menu.isAnimating(), 150);
        float[] point = centre(button);
        host.tap(point[0], point[1]);
    }

    /** Draws frames until the condition holds or maxTicks ticks (30 a second) of real time pass. */
    boolean until(BooleanSupplier condition, int maxTicks) {
        long end = System.nanoTime() + maxTicks * 33_333_333L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return condition.getAsBoolean();
            }
            host.frame();
            host.gl.clear();
        }
        return true;
    }

    static Stage screen() {
        return (Stage) field(GameWorld.class, "currentScreen", GameWorld.instance);
    }

    static Object field(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Moves the running stage's tick to the end of its waves, then to its boss's spawn tick, and
     * waits for the boss. Then the boss is beaten as missiles do it: each of its links goes on the
     * break queue as a blast that brings it to 0 puts it there (PhysicsSolver), and the game breaks
     * the queue one link a step and counts it. The boss's own tick is moved past 300, so the game
     * sets it breaking apart once it is down to fewer than 10 links (GameWorld.update), and
     * Stage's end check finishes the stage. Returns once the battle report has opened.
     */
    void beatBoss() {
        Stage stage = screen();
        stage.tick = stage.introEnd;
        assertTrue("waves end", until(() -> stage.tick > stage.introEnd, 60));
        stage.tick = stage.bossSpawnTick;
        assertTrue("boss spawns", until(() -> field(Stage.class, "boss", stage) != null
                && !((World) field(Stage.class, "boss", stage)).shielded, 60));
        World boss = (World) field(Stage.class, "boss", stage);
        assertNotNull(boss);
        boss.elapsedTicks = 300;
        assertTrue("battle report opens", until(() -> {
            for (int i = 0; i < boss.links.count && FireScheduler.hits < 120; i++) {
                Tether link = (Tether) boss.links.items[i].value;
                if (!link.disabled && !link.visible) {
                    FireScheduler.sidePlatforms[FireScheduler.hits] = link;
                    FireScheduler.bullets[FireScheduler.hits] = boss;
                    FireScheduler.hits++;
                    link.visible = true;
                }
            }
            return GameRenderer.gameState == 4 && MenuManager.instance.battleReportMenu.visible
                    && !MenuManager.instance.battleReportMenu.isAnimating();
        }, 900));
    }
}
