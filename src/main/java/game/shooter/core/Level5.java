/*
 * Stage 5, built in the same shape as the other stages. reset fixes stage 5, runs the base reset,
 * schedules a route, caps the player's speed at 150, plays its track, shapes the trail, stores two
 * palettes and schedules seven events. onUpdate then jitters the colours, alternates palettes and
 * rewires the two spawner slots at each scheduled tick.
 */
package game.shooter.core;

public final class Level5 extends Stage {
    private int framesPerCycle;
    private int palette;
    private float jitterAmount;

    @Override
    public final void reset() {
        super.stage = 5;
        super.reset();
        super.scheduleRoute(7, 0, GameWorld.fuel, 0);
        PlayerController.setMaxSpeed(150.0f);
        super.playTrack(R.raw.level5, 3.0f);
        Trail.setScale(0.6f, 0.2f);
        Trail.setCount(2);
        Trail.setSize(300.0f, 200.0f, 300.0f, 200.0f);
        Trail.setEmitInterval();
        Trail.resetShape();
        Trail.enableRandomAngle();
        Trail.setEndColor(1.0f, 1.0f, 1.0f);
        Trail.setSegments(3);
        Trail.setStartColorHex(0);
        // Starting at -1 means the first swap picks palette 0.
        this.palette = -1;
        // 1800 ticks per palette cycle, longer than the 1200 used in stage 4.
        this.framesPerCycle = 1800;
        this.jitterAmount = 0.25f;
        super.tintA[0] = 9895680;
        // tintB is 0 in both palettes, so the track B and tip colours get the same value on every
        // swap.
        super.tintB[0] = 0;
        super.tintC[0] = 12998912;
        super.tintA[1] = 64767;
        super.tintB[1] = 0;
        super.tintC[1] = 10682546;
        // Seven events, matching indices 0 to 6 tested in onUpdate.
        super.scheduleEvent(0, 0, 3);
        super.scheduleEvent(1, 1, 0);
        super.scheduleEvent(2, 2, 0);
        super.scheduleEvent(3, 3, 0);
        super.scheduleEvent(4, 4, 0);
        super.scheduleEvent(5, 5, 0);
        super.scheduleEvent(6, 6, 0);
    }

    @Override
    public final void onUpdate() {
        TrailEffect.jitterTrackColorB(0, this.jitterAmount);
        TrailEffect.jitterTrackColorB(1, this.jitterAmount);
        TrailEffect.jitterTrackColorA(0, this.jitterAmount);
        TrailEffect.jitterTrackColorA(1, this.jitterAmount);
        TrailEffect.jitterMainColor(this.jitterAmount);
        TrailEffect.jitterOuterColor(this.jitterAmount);
        TrailEffect.jitterTipColor(this.jitterAmount);
        // palette only ever becomes 0 or 1 here, so each tint array needs just two entries.
        if (super.tick % (long) this.framesPerCycle == 0L) {
            if (this.palette == 0) {
                this.palette = 1;
            } else {
                this.palette = 0;
            }
            TrailEffect.setTrackColorA(super.tintA[this.palette]);
            TrailEffect.setBaseColor(super.tintA[this.palette]);
            TrailEffect.setOuterColor(super.tintA[this.palette]);
            TrailEffect.setTrackColorB(super.tintB[this.palette]);
            TrailEffect.setTipColor(super.tintB[this.palette]);
            Trail.setEndColorHex(super.tintC[this.palette]);
            Trail.setStartColorHex(super.tintC[this.palette], 0.6f);
        }
        // Only one branch can run per tick; with duplicate event ids, the lowest index wins.
        if (super.tick == (long) super.eventIds[0]) {
            super.spawner.configureFirst(90.0f, 1, GameWorld.tracers, 0, 1, true);
            super.spawner.configureSecond(450.0f, 1, GameWorld.tracers, 0, 1, false);
            // Zeroes slot 1's limit right after configuring it.
            super.spawner.limits[1] = 0;
        } else if (super.tick == (long) super.eventIds[1]) {
            super.spawner.configureFirst(72.0f, 1, GameWorld.missileConfig, 0, 1, true);
            super.spawner.configureSecond(420.0f, 1, GameWorld.terrainLayer, 0, 2, false);
        } else if (super.tick == (long) super.eventIds[2]) {
            super.spawner.configureFirst(135.0f, 1, GameWorld.waveSpawner, 1, 2, true);
            super.spawner.configureSecond(360.0f, 1, GameWorld.waveSpawner, 1, 1, false);
        } else if (super.tick == (long) super.eventIds[3]) {
            super.spawner.configureFirst(105.0f, 1, GameWorld.terrainLayer, 0, 5, true);
            super.spawner.configureSecond(270.0f, 1, GameWorld.tracers, 0, 1, false);
        } else if (super.tick == (long) super.eventIds[4]) {
            super.spawner.configureFirst(930.0f, 1, GameWorld.bullets, 0, 1, true);
            // ready[0] is forced to false after configureFirst, overriding anything that call set.
            super.spawner.ready[0] = false;
            super.spawner.configureSecond(240.0f, 1, GameWorld.waveSpawner, 1, 1, false);
            super.spawner.limits[1] = 0;
        } else if (super.tick == (long) super.eventIds[5]) {
            super.spawner.configureFirst(51.0f, 1, GameWorld.ammo, 1, 9, true);
            // For this event, slot 1 is cleared instead of configured.
            super.spawner.clearSlot(1);
        } else if (super.tick == (long) super.eventIds[6]) {
            super.spawner.configureFirst(183.0f, 1, GameWorld.missileConfig, 1, 3, true);
            super.spawner.configureSecond(210.0f, 1, GameWorld.coastalShips, 0, 4, false);
        }
    }
}
