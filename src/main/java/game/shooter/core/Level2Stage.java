/*
 * Scripts stage 2 in the same way as stage 1. reset sets the stage number, route, player speed,
 * music, trail look, two palettes and seven event ticks. onUpdate jitters the trail colours each
 * tick, alternates palettes every waveInterval ticks with no end tick, and reconfigures the
 * spawner's two slots at each event tick. reset must run before onUpdate, because waveInterval
 * starts at 0 and the modulo below would throw ArithmeticException.
 */
package game.shooter.core;

public final class Level2Stage extends Stage {

    private int lastSide;
    private int waveInterval;
    private float scrollSpeed;

    @Override
    public final void reset() {
        this.stage = 2;
        super.reset();
        this.scheduleRoute(7, 0, GameWorld.debrisEffects, 1);
        PlayerController.setMaxSpeed(150.0f);
        this.playTrack(R.raw.level2, 2.0f);
        Trail.setScale(0.5f, 0.2f);
        Trail.setCount(2);
        Trail.setSize(300.0f, 200.0f, 300.0f, 200.0f);
        Trail.setEmitInterval();
        Trail.resetShape();
        Trail.enableRandomAngle();
        Trail.setSegments(3);
        Trail.setStartColorHex(0);
        // Starting at -1 makes the first switch choose slot 0. With waveInterval 1800, ticks 0,
        // 1800 and 3600 pick slots 0, 1 and 0.
        this.lastSide = -1;
        this.waveInterval = 1800;
        this.scrollSpeed = 0.25f;
        // Slot 0 and slot 1 of tintA, tintB and tintC make up the two palettes. tintA feeds the
        // track A, base, outer and edge colours, tintB the track B, tip and glow colours, and
        // tintC the trail end and start.
        this.tintA[0] = 16763904;
        this.tintB[0] = 0;
        this.tintC[0] = 12865024;
        this.tintA[1] = 16711680;
        this.tintB[1] = 3072;
        this.tintC[1] = 8367616;
        this.scheduleEvent(0, 0, 3);
        this.scheduleEvent(1, 1, 0);
        this.scheduleEvent(2, 2, 0);
        this.scheduleEvent(3, 3, 0);
        this.scheduleEvent(4, 4, 0);
        this.scheduleEvent(5, 5, 0);
        this.scheduleEvent(6, 6, 0);
    }

    @Override
    public final void onUpdate() {
        TrailEffect.jitterTrackColorB(0, this.scrollSpeed);
        TrailEffect.jitterTrackColorB(1, this.scrollSpeed);
        TrailEffect.jitterTrackColorA(0, this.scrollSpeed);
        TrailEffect.jitterTrackColorA(1, this.scrollSpeed);
        TrailEffect.jitterMainColor(this.scrollSpeed);
        TrailEffect.jitterOuterColor(this.scrollSpeed);
        TrailEffect.jitterTipColor(this.scrollSpeed);
        TrailEffect.jitterGlowColor(this.scrollSpeed);
        TrailEffect.jitterEdgeColor(this.scrollSpeed);
        // The palette keeps alternating for the whole stage, unlike stage 1, which stops at tick
        // 9900.
        if (this.tick % this.waveInterval == 0L) {
            this.lastSide = this.lastSide == 0 ? 1 : 0;
            TrailEffect.setTrackColorA(this.tintA[this.lastSide]);
            TrailEffect.setBaseColor(this.tintA[this.lastSide]);
            TrailEffect.setOuterColor(this.tintA[this.lastSide]);
            TrailEffect.setTrackColorB(this.tintB[this.lastSide]);
            TrailEffect.setTipColor(this.tintB[this.lastSide]);
            TrailEffect.setGlowColor(this.tintB[this.lastSide]);
            TrailEffect.setEdgeColor(this.tintA[this.lastSide]);
            Trail.setEndColorHex(this.tintC[this.lastSide]);
            // The start colour is the end colour at 0.6 brightness.
            Trail.setStartColorHex(this.tintC[this.lastSide], 0.6f);
        }
        // As one else-if chain, only the first matching event fires on a tick shared by two
        // events.
        if (this.tick == this.eventIds[0]) {
            this.spawner.configureFirst(180.0f, 1, GameWorld.terrainLayer, -1, 2, true);
            this.spawner.configureSecond(120.0f, 1, GameWorld.targets, 1, 1, true);
            // limits[1] is zeroed after configureSecond, so it keeps 0 whatever that call stored;
            // events 1, 2, 4, 5 and 6 do the same.
            this.spawner.limits[1] = 0;
        } else if (this.tick == this.eventIds[1]) {
            this.spawner.configureFirst(60.0f, 1, GameWorld.cloudLayer, -1, 1, true);
            this.spawner.configureSecond(150.0f, 1, GameWorld.targets, 0, 2, true);
            this.spawner.limits[1] = 0;
        } else if (this.tick == this.eventIds[2]) {
            this.spawner.configureFirst(120.0f, 1, GameWorld.terrainLayer, -1, 3, true);
            this.spawner.configureSecond(180.0f, 1, GameWorld.terrainLayer, -1, 2, false);
            this.spawner.limits[1] = 0;
        } else if (this.tick == this.eventIds[3]) {
            this.spawner.configureFirst(930.0f, 2, GameWorld.bullets, 1, 1, false);
            // ready[0] is cleared after configureFirst, so slot 0 stays not ready even though the
            // call came first.
            this.spawner.ready[0] = false;
            this.spawner.configureSecond(180.0f, 1, GameWorld.ammo, 1, 3, true);
        } else if (this.tick == this.eventIds[4]) {
            this.spawner.configureFirst(75.0f, 1, GameWorld.cloudLayer, -1, 2, true);
            this.spawner.configureSecond(300.0f, 1, GameWorld.ammo, 1, 2, false);
            this.spawner.limits[1] = 0;
        } else if (this.tick == this.eventIds[5]) {
            this.spawner.configureFirst(150.0f, 1, GameWorld.flashEffects, 0, 2, true);
            this.spawner.configureSecond(390.0f, 1, GameWorld.terrainLayer, 0, 3, false);
            this.spawner.limits[1] = 0;
        } else if (this.tick == this.eventIds[6]) {
            this.spawner.configureFirst(105.0f, 1, GameWorld.ammo, 1, 4, true);
            this.spawner.configureSecond(210.0f, 1, GameWorld.flashEffects, 0, 1, false);
            this.spawner.limits[1] = 0;
        }
    }
}
