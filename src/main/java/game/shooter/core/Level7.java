/*
 * Stage 7 setup and update. reset fixes stage 7, runs the base reset, schedules a route, caps
 * speed and plays its track. It also sets a larger trail with a nonzero start colour and a lower
 * jitter of 0.15, stores two palettes and schedules seven events. onUpdate jitters the colours,
 * flips palettes on multiples of 1800 ticks and reconfigures the two spawner slots at each event
 * tick.
 */
package game.shooter.core;

public final class Level7 extends Stage {
    private int framesPerCycle;
    private int palette;
    private float jitterAmount;

    @Override
    public final void reset() {
        super.stage = 7;
        super.reset();
        super.scheduleRoute(7, 0, GameWorld.turretConfig, 1);
        PlayerController.setMaxSpeed(150.0f);
        super.playTrack(R.raw.level7, 3.0f);
        Trail.setScale(0.35f, 0.2f);
        Trail.setCount(2);
        Trail.setSize(300.0f, 250.0f, 300.0f, 250.0f);
        Trail.setEmitInterval();
        Trail.resetShape();
        Trail.enableRandomAngle();
        Trail.setEndColor(1.0f, 1.0f, 1.0f);
        Trail.setSegments(4);
        // Stages 4 to 6 pass 0 here; this stage passes a nonzero start colour.
        Trail.setStartColorHex(0xFF0000);
        this.palette = -1;
        // 1800 ticks between palette swaps: ticks 0, 1800, 3600 and so on.
        this.framesPerCycle = 1800;
        // Smaller than the 0.25 used by stages 4 to 6.
        this.jitterAmount = 0.15f;
        super.tintA[0] = 16776192;
        // tintB is 0 in both palettes, so the track B and tip colours stay the same across swaps.
        super.tintB[0] = 0;
        super.tintC[0] = 10158080;
        super.tintA[1] = 16101631;
        super.tintB[1] = 0;
        super.tintC[1] = 7471271;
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
            // The initial -1 is not 0, so the first swap sets palette 0.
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
        // Else-if chain: only the lowest matching event index runs on a given tick.
        if (super.tick == (long) super.eventIds[0]) {
            super.spawner.configureFirst(180.0f, 1, GameWorld.jetConfig, 0, 2, true);
            super.spawner.configureSecond(330.0f, 1, GameWorld.jetConfig, 0, 1, false);
            // Zeroed after configureSecond, here and again at event 4.
            super.spawner.limits[1] = 0;
        } else if (super.tick == (long) super.eventIds[1]) {
            super.spawner.configureFirst(390.0f, 1, GameWorld.blasterConfig, 0, 1, true);
            super.spawner.configureSecond(330.0f, 1, GameWorld.jetConfig, 0, 2, false);
        } else if (super.tick == (long) super.eventIds[2]) {
            super.spawner.configureFirst(180.0f, 1, GameWorld.tracers, 1, 3, true);
            super.spawner.configureSecond(420.0f, 1, GameWorld.blasterConfig, 0, 1, false);
        } else if (super.tick == (long) super.eventIds[3]) {
            super.spawner.configureFirst(240.0f, 1, GameWorld.sparkEffects, 0, 3, true);
            super.spawner.configureSecond(330.0f, 1, GameWorld.ammo, 0, 4, false);
        } else if (super.tick == (long) super.eventIds[4]) {
            // Of this stage's first-slot setups, only this one passes false as the last argument.
            super.spawner.configureFirst(960.0f, 1, GameWorld.bullets, 1, 1, false);
            super.spawner.configureSecond(240.0f, 1, GameWorld.tracers, 0, 1, false);
            super.spawner.limits[1] = 0;
        } else if (super.tick == (long) super.eventIds[5]) {
            super.spawner.configureFirst(180.0f, 1, GameWorld.blasterConfig, 0, 2, true);
            super.spawner.configureSecond(420.0f, 1, GameWorld.fighterConfig, 0, 1, false);
        } else if (super.tick == (long) super.eventIds[6]) {
            super.spawner.configureFirst(180.0f, 1, GameWorld.jetConfig, 1, 3, true);
            super.spawner.configureSecond(240.0f, 1, GameWorld.sparkEffects, 0, 1, false);
        }
    }
}
