/*
 * Stage 6 script. reset prepares stage 6 like the other stages but plays no track. onUpdate adds
 * timed ring spawns through TrailEffect in four tick windows up to tick 12000 and jitters nine
 * effect colours. It also alternates two palettes every 1800 ticks, covering the glow and edge
 * colours too, and it reconfigures or clears spawner slots at the seven scheduled event ticks.
 */
package game.shooter.core;

public final class Level6 extends Stage {
    private int framesPerCycle;
    private int palette;
    private float jitterAmount;

    @Override
    public final void reset() {
        super.stage = 6;
        super.reset();
        super.scheduleRoute(7, 0, GameWorld.hudState, 1);
        PlayerController.setMaxSpeed(150.0f);
        Trail.setScale(0.6f, 0.1f);
        Trail.setCount(2);
        Trail.setSize(220.0f, 150.0f, 220.0f, 150.0f);
        Trail.setEmitInterval();
        Trail.resetShape();
        Trail.enableRandomAngle();
        Trail.setEndColor(1.0f, 1.0f, 1.0f);
        Trail.setSegments(5);
        Trail.setStartColorHex(0);
        this.palette = -1;
        // 1800 ticks per palette cycle.
        this.framesPerCycle = 1800;
        this.jitterAmount = 0.25f;
        // Palettes 0 and 1; in this stage tintA also feeds the edge colour and tintB feeds the
        // glow colour.
        super.tintA[0] = 16777215;
        super.tintB[0] = 850944;
        super.tintC[0] = 424448;
        super.tintA[1] = 11463167;
        super.tintB[1] = 16776192;
        super.tintC[1] = 11171840;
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
        // Tick 0 never spawns a ring, even though 0 is a multiple of every interval below.
        if (super.tick != 0L) {
            // Phase windows: ticks 1-3599 spawn every 100, 3600-7199 every 55, 7200-10799 every
            // 200 with 10 instead of 7, and 10800-11999 every 100. From 12000 on, no rings spawn.
            if (super.tick < 3600L) {
                if (super.tick % 100L == 0L) {
                    TrailEffect.spawnRing(7,
                            MathUtil.randomInRange(-45.0f, 90.0f),
                            MathUtil.randomInRange(10.0f, 10.0f),
                            MathUtil.randomInRange(10.0f, 10.0f),
                            3.0f);
                }
            } else if (super.tick < 7200L) {
                // Example: the first ring in this window comes at tick 3630, the first multiple of
                // 55 at or after 3600.
                if (super.tick % 55L == 0L) {
                    TrailEffect.spawnRing(7,
                            MathUtil.randomInRange(-55.0f, 110.0f),
                            MathUtil.randomInRange(5.0f, 5.0f),
                            MathUtil.randomInRange(5.0f, 5.0f),
                            0.5f);
                }
            } else if (super.tick < 10800L) {
                // The first spawn here is at tick 7200, which is a multiple of 200.
                if (super.tick % 200L == 0L) {
                    TrailEffect.spawnRing(10,
                            MathUtil.randomInRange(-65.0f, 130.0f),
                            MathUtil.randomInRange(30.0f, 15.0f),
                            MathUtil.randomInRange(30.0f, 15.0f),
                            3.0f);
                }
            } else if (super.tick < 12000L && super.tick % 100L == 0L) {
                // Same parameters as the first window, resuming at tick 10800.
                TrailEffect.spawnRing(7,
                        MathUtil.randomInRange(-45.0f, 90.0f),
                        MathUtil.randomInRange(10.0f, 10.0f),
                        MathUtil.randomInRange(10.0f, 10.0f),
                        3.0f);
            }
        }
        TrailEffect.jitterTrackColorB(0, this.jitterAmount);
        TrailEffect.jitterTrackColorB(1, this.jitterAmount);
        TrailEffect.jitterTrackColorA(0, this.jitterAmount);
        TrailEffect.jitterTrackColorA(1, this.jitterAmount);
        TrailEffect.jitterMainColor(this.jitterAmount);
        TrailEffect.jitterOuterColor(this.jitterAmount);
        TrailEffect.jitterTipColor(this.jitterAmount);
        // Among the stages shown, glow and edge jitter run only in this one.
        TrailEffect.jitterGlowColor(this.jitterAmount);
        TrailEffect.jitterEdgeColor(this.jitterAmount);
        // palette only ever becomes 0 or 1 here, so each tint array needs just two entries.
        if (super.tick % (long) this.framesPerCycle == 0L) {
            // Any value other than 0 becomes 0, so the initial -1 gives palette 0 at the first
            // swap.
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
            TrailEffect.setGlowColor(super.tintB[this.palette]);
            TrailEffect.setEdgeColor(super.tintA[this.palette]);
            Trail.setEndColorHex(super.tintC[this.palette]);
            Trail.setStartColorHex(super.tintC[this.palette], 0.6f);
        }
        // Else-if chain: duplicate event ids fire only the lowest index.
        if (super.tick == (long) super.eventIds[0]) {
            super.spawner.configureFirst(87.0f, 1, GameWorld.ammo, 3, 1, true);
            // Event 0 leaves slot 1 cleared instead of configured, and event 3 does the same.
            super.spawner.clearSlot(1);
        } else if (super.tick == (long) super.eventIds[1]) {
            super.spawner.configureFirst(145.5f, 1, GameWorld.waveSpawner, 0, 2, true);
            super.spawner.configureSecond(240.0f, 1, GameWorld.ammo, 2, 1, false);
        } else if (super.tick == (long) super.eventIds[2]) {
            super.spawner.configureFirst(114.0f, 1, GameWorld.comboTracker, 0, 3, true);
            super.spawner.configureSecond(300.0f, 1, GameWorld.ammo, 3, 1, false);
        } else if (super.tick == (long) super.eventIds[3]) {
            super.spawner.configureFirst(60.0f, 2, GameWorld.cloudLayer, 0, 1, true);
            super.spawner.clearSlot(1);
        } else if (super.tick == (long) super.eventIds[4]) {
            super.spawner.configureFirst(198.0f, 1, GameWorld.flashEffects, 0, 2, true);
            super.spawner.configureSecond(420.0f, 1, GameWorld.flashEffects, 0, 1, false);
        } else if (super.tick == (long) super.eventIds[5]) {
            super.spawner.configureFirst(87.0f, 1, GameWorld.targets, 0, 2, true);
            super.spawner.configureSecond(240.0f, 1, GameWorld.cloudLayer, 0, 1, false);
        } else if (super.tick == (long) super.eventIds[6]) {
            super.spawner.configureFirst(165.0f, 1, GameWorld.waveSpawner, 1, 4, true);
            super.spawner.configureSecond(270.0f, 1, GameWorld.flashEffects, 0, 1, false);
        }
    }
}
