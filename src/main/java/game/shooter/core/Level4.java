/*
 * Stage 4 setup and per-tick script. reset fixes the stage number, runs the base reset, schedules
 * a route, caps the player's speed, plays its audio track, tunes the trail emitter, stores two
 * tint palettes and schedules seven events. onUpdate jitters the effect colours on every tick and
 * swaps palettes on each multiple of framesPerCycle. When the tick equals one of eventIds[0..6],
 * it reconfigures the spawner's two slots.
 */
package game.shooter.core;

public final class Level4 extends Stage {
    private int framesPerCycle;
    private int palette;
    private float jitterAmount;

    @Override
    public final void reset() {
        super.stage = 4;
        super.reset();
        super.scheduleRoute(7, 0, GameWorld.smokeEffects, 1);
        PlayerController.setMaxSpeed(150.0f);
        super.playTrack(R.raw.level4, 2.0f);
        Trail.setScale(0.5f, 0.1f);
        Trail.setCount(2);
        Trail.setSize(200.0f, 150.0f, 200.0f, 150.0f);
        Trail.setEmitInterval();
        Trail.resetShape();
        Trail.enableRandomAngle();
        Trail.setEndColor(1.0f, 1.0f, 1.0f);
        Trail.setSegments(4);
        Trail.setStartColorHex(0);
        // Any value other than 0 flips to 0, so starting at -1 makes the first swap select palette
        // 0.
        this.palette = -1;
        this.framesPerCycle = 1200;
        this.jitterAmount = 0.25f;
        // Slots 0 and 1 of each tint array are the two alternating palettes. tintA feeds the track
        // A, base and outer colours, tintB feeds track B and the tip, and tintC sets the trail
        // start and end colours.
        super.tintA[0] = 30975;
        super.tintB[0] = 65514;
        super.tintC[0] = 12961221;
        super.tintA[1] = 16777215;
        super.tintB[1] = 9044223;
        super.tintC[1] = 13066752;
        // onUpdate tests eventIds[0] through eventIds[6], one for each call here; only event 0
        // passes 3 as its last argument.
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
        // This is an else-if chain, so if two event ids share a tick, only the lowest index runs.
        if (super.tick == (long) super.eventIds[0]) {
            super.spawner.configureFirst(102.0f, 1, GameWorld.ammo, 2, 2, true);
            super.spawner.configureSecond(540.0f, 1, GameWorld.ammo, 2, 1, false);
            // Slot 1's limit is zeroed after configureSecond, so this value is the one that stays.
            super.spawner.limits[1] = 0;
        } else if (super.tick == (long) super.eventIds[1]) {
            super.spawner.configureFirst(141.0f, 2, GameWorld.scoreBoard, 0, 1, true);
            super.spawner.configureSecond(60.0f, 2, GameWorld.ammo, 0, 1, true);
        } else if (super.tick == (long) super.eventIds[2]) {
            super.spawner.configureFirst(99.0f, 2, GameWorld.scoreBoard, 0, 1, true);
            super.spawner.configureSecond(45.0f, 2, GameWorld.ammo, 0, 1, true);
        } else if (super.tick == (long) super.eventIds[3]) {
            super.spawner.configureFirst(135.0f, 1, GameWorld.flashEffects, 0, 2, true);
            super.spawner.configureSecond(510.0f, 1, GameWorld.flashEffects, 0, 1, false);
        } else if (super.tick == (long) super.eventIds[4]) {
            super.spawner.configureFirst(96.0f, 2, GameWorld.scoreBoard, 0, 1, true);
            super.spawner.configureSecond(45.0f, 1, GameWorld.targets, 1, 1, true);
        } else if (super.tick == (long) super.eventIds[5]) {
            super.spawner.configureFirst(30.0f, 1, GameWorld.ammo, 2, 1, true);
            super.spawner.configureSecond(360.0f, 1, GameWorld.flashEffects, 0, 1, false);
        } else if (super.tick == (long) super.eventIds[6]) {
            super.spawner.configureFirst(60.0f, 1, GameWorld.targets, 1, 3, true);
            super.spawner.configureSecond(420.0f, 1, GameWorld.terrainLayer, 1, 2, false);
        }
    }
}
