package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The stage tests' driver. It starts the game, opens the level select and taps a level's cell as a
 * player does, then draws frames in real time (the simulation steps at 30 Hz of System.nanoTime).
 * A stage lasts minutes, so the checks move the stage's tick to an event or to the boss instead of
 * waiting for it; the report tests beat the boss.
 */
final class StagePlay {
    final GameHost host;
    final Stage stage;

    private StagePlay(GameHost host, Stage stage) {
        this.host = host;
        this.stage = stage;
    }

    /** Starts the game and waits for InitThread, which reads or writes the records last. */
    static GameHost start() throws Exception {
        GameHost host = GameHost.start();
        ((Thread) GameHost.field(Application.class, "initThread", host.activity)).join(10000);
        return host;
    }

    /**
     * Starts the game, unlocks the level in the records (GameState.bestScores), taps Play and the
     * level's cell. Level 1 starts with the intro (stage 0), the others with the player in play.
     */
    static StagePlay fromLevelSelect(int level) throws Exception {
        StagePlay menus = new StagePlay(start(), null);
        if (GameState.bestScores[level - 1] == -1) {
            GameState.bestScores[level - 1] = 0;
        }
        Widget main = MenuManager.instance.mainMenu;
        menus.tap(main, "mainMenu_button_play");
        Widget levels = (Widget) main.widgets.get(0);
        assertTrue("the level select opens", menus.until(() -> levels.visible && !levels.isAnimating(), 150));
        menus.tap(levels, "subMenu_play_button_level" + level);
        int expected = level == 1 ? 0 : level;
        assertTrue("stage " + expected + " starts", menus.until(() -> Stage.stage == expected && screen() != null
                && (expected == 0 || !PlayerController.idle), 90));
        return new StagePlay(menus.host, screen());
    }

    /** Level 1 from the level select: the intro is moved to its end, then Level1Stage follows. */
    static StagePlay level1() throws Exception {
        StagePlay intro = fromLevelSelect(1);
        CutsceneLevel.frame = 625;
        assertTrue("Level1Stage follows the intro", intro.until(() -> Stage.stage == 1, 60));
        return new StagePlay(intro.host, screen());
    }

    /** Taps a menu's element at its centre once the menu has stopped fading (handleButton waits too). */
    void tap(Widget menu, String name) {
        until(() -> !menu.isAnimating(), 150);
        host.tap(GameHost.element(menu, name));
    }

    /** Draws frames in real time until the condition holds, for at most maxTicks ticks (30 a second). */
    boolean until(BooleanSupplier condition, int maxTicks) {
        return host.until(condition, maxTicks / 30.0);
    }

    /** Draws frames for the given number of stage ticks. */
    void ticks(int count) {
        long target = stage.tick + count;
        until(() -> stage.tick >= target, count + 30);
    }

    void alive(String when) {
        assertFalse("the activity finishes (hidden exception) " + when, host.activity.isFinishing());
    }

    static Stage screen() {
        return (Stage) GameHost.field(GameWorld.class, "currentScreen", GameWorld.instance);
    }

    static List<World> vehiclesOf(ParticleSolver config) {
        List<World> found = new ArrayList<World>();
        for (int i = 0; i < GameWorld.vehicles.count; i++) {
            World world = (World) GameWorld.vehicles.items[i].value;
            if (world.state == config) {
                found.add(world);
            }
        }
        return found;
    }

    /** Vehicles of config spawned at most age ticks ago. */
    static List<World> fresh(ParticleSolver config, long age) {
        List<World> found = new ArrayList<World>();
        for (World world : vehiclesOf(config)) {
            if (world.elapsedTicks <= age) {
                found.add(world);
            }
        }
        return found;
    }

    /** True when a segment of the given kind (0, 1: edge tracks; -1: any) crosses height y. */
    static boolean crossed(float y, int kind) {
        for (int i = 0; i < GameWorld.segments.count; i++) {
            LineSegment segment = (LineSegment) GameWorld.segments.items[i].value;
            if ((kind == -1 || segment.kind == kind) && Math.min(segment.start.y, segment.end.y) <= y
                    && y <= Math.max(segment.start.y, segment.end.y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The stage's own start: its class, its banner (stages above 1), its track file's two edge
     * tracks (R.raw.levelN: slot 0 at x -40, slot 1 at +40 from second 1), or none without a file,
     * and the trail's shapes.
     */
    void starts(Class<? extends Stage> type, int banner, boolean track) {
        assertTrue("the screen is " + type.getSimpleName(), type.isInstance(stage));
        if (banner != -1) {
            host.gl.clear();
            assertTrue("the stage banner is drawn", until(() -> host.gl.drawnTextures.contains(banner), 90));
        }
        if (track) {
            assertTrue("the track file starts both edge tracks", until(() -> TrailEffect.isTrackActive(0)
                    && TrailEffect.isTrackActive(1) && edgeSegments(0) > 0 && edgeSegments(1) > 0, 90));
            float centre = GameWorld.viewTransform.centerX;
            for (int i = 0; i < GameWorld.segments.count; i++) {
                LineSegment segment = (LineSegment) GameWorld.segments.items[i].value;
                if (segment.kind == 0) {
                    assertTrue("track 0 lies left", segment.start.x < centre && segment.end.x < centre);
                } else if (segment.kind == 1) {
                    assertTrue("track 1 lies right", segment.start.x > centre && segment.end.x > centre);
                }
            }
        } else {
            ticks(45);
            assertFalse("no track file, no edge track", TrailEffect.isTrackActive(0) || TrailEffect.isTrackActive(1));
            assertEquals(0, edgeSegments(0) + edgeSegments(1));
        }
        // Stage's per-tick hook (with music on, the default) emits the trail's shapes (Trail.emit).
        assertTrue(AudioSettings.musicEnabled);
        assertTrue("the trail's shapes are emitted", until(() -> GameWorld.trackers.count > 0, 90));
        alive("at the start");
    }

    private static int edgeSegments(int kind) {
        int count = 0;
        for (int i = 0; i < GameWorld.segments.count; i++) {
            if (((LineSegment) GameWorld.segments.items[i].value).kind == kind) {
                count++;
            }
        }
        return count;
    }

    /** The first event comes at its own time, and its waves spawn and move. */
    void firstWaves() {
        assertTrue("event 0 is due", Stage.eventIds[0] > stage.tick);
        assertTrue("event 0 comes", until(() -> stage.tick > Stage.eventIds[0], Stage.eventIds[0] + 30));
        waves(0, Stage.eventIds[0]);
    }

    /** Slot 0's next wave comes when its interval (Launcher.values) has passed, not before. */
    void nextWaveAfterInterval() {
        ParticleSolver config = Stage.spawner.shapes[0];
        int interval = Stage.spawner.values[0];
        long first = lastLaunch(config);
        assertTrue("slot 0 has launched", first >= 0);
        assertTrue("the next wave comes", until(() -> lastLaunch(config) > first, interval + 30));
        assertEquals("the next wave comes after the interval", first + interval, lastLaunch(config));
        alive("after the next wave");
    }

    /** The tick the newest vehicle of config was spawned at, or -1. */
    private long lastLaunch(ParticleSolver config) {
        long last = -1;
        for (World world : vehiclesOf(config)) {
            last = Math.max(last, stage.tick - world.elapsedTicks);
        }
        return last;
    }

    /**
     * Every later event, reached by moving the tick: the slots change and spawn their waves. First
     * the edge tracks must reach the top spawn line, where type-2 waves are placed on their ends.
     */
    void laterWaves(boolean track) {
        if (track) {
            assertTrue("the edge tracks reach the top spawn line", until(
                    () -> crossed(GameWorld.cullTop - 200.0F, 0) && crossed(GameWorld.cullTop - 200.0F, 1), 450));
        }
        for (int event = 1; event < Stage.eventIds.length && Stage.eventIds[event] != -1; event++) {
            // The pool holds 30 vehicles: the last event's are dropped as culling drops them.
            for (int i = 0; i < GameWorld.vehicles.count; i++) {
                ((World) GameWorld.vehicles.items[i].value).reset();
                i = GameWorld.vehicles.removeAt(i);
            }
            int at = Stage.eventIds[event];
            stage.tick = at;
            waves(event, at);
        }
    }

    /**
     * Checks the slots the event set: a slot that has not spawned yet gets its next wave brought
     * forward to the next tick (intervals run up to 31 s), then each wave that has a place spawns
     * its vehicles, which are linked and move. Type 1 always has a place; type 2 needs a track end
     * at the spawn line (cullTop for flag true), which is only checked where both edge tracks
     * cross it.
     */
    private void waves(int event, long at) {
        assertTrue("event " + event + " runs", until(() -> stage.tick > at, 30));
        Launcher slots = Stage.spawner;
        assertTrue("event " + event + " sets a slot", slots.active[0] || slots.active[1]);
        boolean[] must = new boolean[2];
        for (int slot = 0; slot < 2; slot++) {
            if (slots.active[slot]) {
                if (fresh(slots.shapes[slot], stage.tick - at).isEmpty()) {
                    slots.limits[slot] = slots.values[slot] - 1;
                }
                must[slot] = slots.types[slot] != 2 || (slots.flags[slot]
                        && crossed(GameWorld.cullTop, 0) && crossed(GameWorld.cullTop, 1));
            }
        }
        until(() -> (!must[0] || !fresh(slots.shapes[0], stage.tick - at).isEmpty())
                && (!must[1] || !fresh(slots.shapes[1], stage.tick - at).isEmpty()), 45);
        List<World> spawned = new ArrayList<World>();
        for (int slot = 0; slot < 2; slot++) {
            if (slots.active[slot]) {
                List<World> wave = fresh(slots.shapes[slot], stage.tick - at);
                String name = "event " + event + " slot " + slot + " " + slots.shapes[slot].getClass().getSimpleName();
                if (must[slot]) {
                    assertFalse(name + " spawns", wave.isEmpty());
                }
                spawned.addAll(wave);
            }
        }
        if (!must[0] && !must[1] && spawned.isEmpty()) {
            return;
        }
        assertFalse("event " + event + " spawns a wave", spawned.isEmpty());
        float[] before = new float[spawned.size() * 2];
        for (int i = 0; i < spawned.size(); i++) {
            assertTrue("event " + event + " vehicles are linked", spawned.get(i).links.count > 0);
            before[2 * i] = spawned.get(i).bounds.centerX;
            before[2 * i + 1] = spawned.get(i).bounds.centerY;
        }
        ticks(10);
        boolean moved = false;
        for (int i = 0; i < spawned.size(); i++) {
            World world = spawned.get(i);
            moved |= Math.abs(world.bounds.centerX - before[2 * i]) + Math.abs(world.bounds.centerY - before[2 * i + 1]) > 1.0F;
        }
        assertTrue("event " + event + " waves move", moved);
        alive("after event " + event);
    }

    /** The upgrade pickup (a type-0 boat) comes on every 2700th tick while guns can be upgraded. */
    void upgradePickup() {
        assertTrue(FireScheduler.stage < FireScheduler.maxStage);
        int before = GameWorld.countBoatsOfType(0);
        FireScheduler.resetTicks = 2600;
        ticks(3);
        assertEquals("no pickup between", before, GameWorld.countBoatsOfType(0));
        FireScheduler.resetTicks = 2699;
        assertTrue("the upgrade pickup comes", until(() -> GameWorld.countBoatsOfType(0) > before, 5));
        alive("after the pickup");
    }

    /**
     * At its time the waves stop, and 91 ticks later the boss spawns; it is linked and moves, and
     * the stage goes on while it lives.
     */
    World boss() {
        int introEnd = stage.introEnd;
        ParticleSolver template = (ParticleSolver) GameHost.field(Stage.class, "bossTemplate", stage);
        assertNotNull("the stage has a boss", template);
        stage.tick = introEnd;
        assertTrue(until(() -> stage.tick > introEnd, 30));
        assertFalse("the slots stop at the boss time", Stage.spawner.active[0] || Stage.spawner.active[1]);
        stage.tick = stage.bossWarnTick;
        assertTrue("the boss spawns", until(() -> !vehiclesOf(template).isEmpty(), 30));
        World boss = vehiclesOf(template).get(0);
        assertTrue(boss.winning);
        assertTrue("the boss is linked", boss.links.count > 0);
        float x = boss.bounds.centerX;
        float y = boss.bounds.centerY;
        ticks(20);
        assertTrue("the boss moves", Math.abs(boss.bounds.centerX - x) + Math.abs(boss.bounds.centerY - y) > 1.0F);
        assertEquals("the stage goes on while the boss lives", 3, GameRenderer.gameState);
        assertTrue(screen() == stage);
        alive("with the boss");
        return boss;
    }

    /**
     * One step of the boss's own script at the given tick while all 30 vehicles are in play, so
     * that any vehicle it spawns can't be had.
     */
    static void stepWithFullPool(World boss, long tick) {
        List<Object> taken = new ArrayList<Object>();
        for (Object vehicle = GameWorld.vehicles.acquire(); vehicle != null; vehicle = GameWorld.vehicles.acquire()) {
            taken.add(vehicle);
        }
        boss.elapsedTicks = tick;
        boss.state.onStep(boss);
        assertEquals(30, GameWorld.vehicles.count);
        for (Object vehicle : taken) {
            GameWorld.vehicles.release(vehicle);
        }
    }

    /**
     * Puts the boss's links on the break queue as a blast that brings them to 0 puts them there
     * (PhysicsSolver); the game breaks the queue one link a step and counts it.
     */
    static void queueBreaks(World boss) {
        for (int i = 0; i < boss.links.count && FireScheduler.queuedCount < 120; i++) {
            Tether link = (Tether) boss.links.items[i].value;
            if (!link.disabled && !link.visible) {
                FireScheduler.queuedLinks[FireScheduler.queuedCount] = link;
                FireScheduler.queuedVehicles[FireScheduler.queuedCount] = boss;
                FireScheduler.queuedCount++;
                link.visible = true;
            }
        }
    }

    /**
     * Moves the running stage's tick to the end of its waves, then to its boss's spawn tick, and
     * waits for the boss. Then the boss is beaten as missiles do it (queueBreaks). The boss's own
     * tick is moved past 300, so the game sets it breaking apart once it is down to fewer than 10
     * links (GameWorld.update), and Stage's end check finishes the stage. Returns once the battle
     * report has opened.
     */
    void beatBoss() {
        Stage stage = screen();
        stage.tick = stage.introEnd;
        assertTrue("waves end", until(() -> stage.tick > stage.introEnd, 60));
        stage.tick = stage.bossSpawnTick;
        assertTrue("boss spawns", until(() -> GameHost.field(Stage.class, "boss", stage) != null
                && !((World) GameHost.field(Stage.class, "boss", stage)).shielded, 60));
        World boss = (World) GameHost.field(Stage.class, "boss", stage);
        assertNotNull(boss);
        boss.elapsedTicks = 300;
        assertTrue("battle report opens", until(() -> {
            queueBreaks(boss);
            return GameRenderer.gameState == 4 && MenuManager.instance.battleReportMenu.visible
                    && !MenuManager.instance.battleReportMenu.isAnimating();
        }, 900));
    }
}
