/*
 * Drives level 8. reset sets the player speed, music, trail shape and two three-color palettes,
 * and schedules six events. onUpdate jitters the trail colors by strength on every update and
 * swaps the palette every period ticks. It also reconfigures both spawner slots when tick matches
 * a scheduled event id. The palettes sit at index 0 and 1 of tintA, tintB and tintC, and phase
 * selects which one is applied.
 */
package game.shooter.core;

/** Level 8: the trail alternates between two color palettes every 1500 ticks
 * while every color component is jittered each update; six scheduled events
 * configure the spawner. */
public final class Level8Stage extends Stage {
    /**
     * period is the palette swap interval in ticks, phase is the palette index, and strength is
     * the jitter amount passed to every TrailEffect jitter call.
     */
    private int period; private int phase; private float strength;

    @Override public final void reset() {
        this.stage = 8;
        super.reset();
        this.scheduleRoute(6, 0, GameWorld.bossConfig, 1);
        PlayerController.setMaxSpeed(150.0F);
        this.playTrack(R.raw.level8, 3.0F);
        Trail.setScale(0.8F, 0.3F);
        Trail.setCount(2);
        Trail.setSize(300.0F, 200.0F, 300.0F, 200.0F);
        Trail.setEmitInterval();
        Trail.resetShape();
        Trail.enableRandomAngle();
        Trail.setEndColor(1.0F, 1.0F, 1.0F);
        Trail.setSegments(4);
        Trail.setStartColorHex(16711680);
        // phase starts at -1, which is not 0, so the first swap sets it to 0 and palette 0 is
        // applied first.
        this.phase = -1; this.period = 1500; this.strength = 0.15F;
        this.tintA[0] = 16766624; this.tintB[0] = 0; this.tintC[0] = 46755;
        this.tintA[1] = 12583043; this.tintB[1] = 0; this.tintC[1] = 16495025;
        this.scheduleEvent(0, 0, 3);
        this.scheduleEvent(1, 1, 0);
        this.scheduleEvent(2, 2, 0);
        this.scheduleEvent(3, 3, 0);
        this.scheduleEvent(4, 4, 0);
        this.scheduleEvent(5, 5, 0);
    }

    @Override public final void onUpdate() {
        TrailEffect.jitterTrackColorB(0, this.strength);
        TrailEffect.jitterTrackColorB(1, this.strength);
        TrailEffect.jitterTrackColorA(0, this.strength);
        TrailEffect.jitterTrackColorA(1, this.strength);
        TrailEffect.jitterMainColor(this.strength);
        TrailEffect.jitterOuterColor(this.strength);
        TrailEffect.jitterTipColor(this.strength);
        // At ticks 0, 1500 and 3000, phase goes from -1 to 0, then 0 to 1, then 1 to 0. Between
        // swaps, only the jitter changes the colors.
        if (this.tick % this.period == 0L) {
            if (this.phase == 0) { this.phase = 1; } else { this.phase = 0; }
            // tintA feeds the track A, base and outer colors, tintB feeds the track B and tip
            // colors, and tintC feeds the trail end and start colors.
            TrailEffect.setTrackColorA(this.tintA[this.phase]);
            TrailEffect.setBaseColor(this.tintA[this.phase]);
            TrailEffect.setOuterColor(this.tintA[this.phase]);
            TrailEffect.setTrackColorB(this.tintB[this.phase]);
            TrailEffect.setTipColor(this.tintB[this.phase]);
            Trail.setEndColorHex(this.tintC[this.phase]);
            // The start color is the end color at 0.6 brightness.
            Trail.setStartColorHex(this.tintC[this.phase], 0.6F);
        }
        // The ids are checked in order, so at most one event runs per update. Each event
        // configures both spawner slots and then sets limits[1] to 0, except event 3, which sets
        // ready[1] to false instead.
        if (tick == this.eventIds[0])      { spawner.configureFirst(81.0F, 1, GameWorld.tracers, 1, 1, true);
            spawner.configureSecond(420.0F, 1, GameWorld.fighterConfig, 0, 1, false); spawner.limits[1] = 0; }
        else if (tick == this.eventIds[1]) { spawner.configureFirst(60.0F, 2, GameWorld.scoreBoard, 0, 1, true);
            spawner.configureSecond(150.0F, 1, GameWorld.flashEffects, 0, 1, true); spawner.limits[1] = 0; }
        else if (tick == this.eventIds[2]) { spawner.configureFirst(120.0F, 1, GameWorld.fighterConfig, 0, 1, true);
            spawner.configureSecond(75.0F, 1, GameWorld.cloudLayer, 0, 1, true); spawner.limits[1] = 0; }
        else if (tick == this.eventIds[3]) { spawner.configureFirst(150.0F, 1, GameWorld.terrainLayer, 1, 3, true);
            spawner.configureSecond(930.0F, 1, GameWorld.bullets, 0, 1, false); spawner.ready[1] = false; }
        else if (tick == this.eventIds[4]) { spawner.configureFirst(60.0F, 1, GameWorld.ammo, 3, 3, true);
            spawner.configureSecond(210.0F, 1, GameWorld.ammo, 1, 2, false); spawner.limits[1] = 0; }
        else if (tick == this.eventIds[5]) { spawner.configureFirst(135.0F, 2, GameWorld.scoreBoard, 0, 1, true);
            spawner.configureSecond(270.0F, 1, GameWorld.fighterConfig, 0, 1, false); spawner.limits[1] = 0; }

    }

}
