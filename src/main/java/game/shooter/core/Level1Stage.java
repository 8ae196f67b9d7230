/*
 * Scripts stage 1. reset sets the stage number, route, player speed, music, trail look, two colour
 * palettes and the tick of each of eight events. onUpdate runs once per tick. It jitters the trail
 * colours, switches palettes every waveInterval ticks until tick 9900, spawns rings between ticks
 * 7500 and 9180, and reconfigures the spawner's two slots when the tick equals an event time.
 * Event 3 starts a rush phase that pulls event 4 forward to the first tick with no vehicles left.
 * onUpdate needs reset to run first, since waveInterval starts at 0 and a long modulo by zero
 * throws ArithmeticException.
 */
package game.shooter.core;

public final class Level1Stage extends Stage {

    private int lastSide;
    private int waveInterval;
    private float scrollSpeed;
    private boolean rushing;

    @Override
    public final void reset() {
        this.stage = 1;
        super.reset();
        this.scheduleRoute(6, 10, GameWorld.bombardierConfig, 0);
        PlayerController.setMaxSpeed(150.0f);
        this.playTrack(R.raw.level1, 2.0f);
        Trail.setScale(0.6f, 0.3f);
        Trail.setCount(2);
        Trail.setSize(200.0f, 150.0f, 200.0f, 150.0f);
        Trail.setEmitInterval();
        Trail.resetShape();
        Trail.enableRandomAngle();
        Trail.setEndColor(1.0f, 1.0f, 1.0f);
        Trail.setSegments(4);
        Trail.setStartColorHex(0);
        // Because -1 is not 0, the first switch picks slot 0. With waveInterval 1500 this gives
        // slot 0 at tick 0, slot 1 at 1500 and slot 0 again at 3000.
        this.lastSide = -1;
        this.waveInterval = 1500;
        this.scrollSpeed = 0.25f;
        // Slot 0 and slot 1 of the three tint arrays form the two palettes that onUpdate
        // alternates between.
        this.tintA[0] = 16146944;
        this.tintB[0] = 16187136;
        this.tintC[0] = 14483456;
        this.tintA[1] = 8173567;
        this.tintB[1] = 65286;
        this.tintC[1] = 34976;
        this.scheduleEvent(0, 0, 2);
        this.scheduleEvent(1, 0, 50);
        this.scheduleEvent(2, 2, 0);
        this.scheduleEvent(3, 2, 34);
        this.scheduleEvent(4, 3, 5);
        this.scheduleEvent(5, 3, 50);
        this.scheduleEvent(6, 4, 30);
        this.scheduleEvent(7, 5, 10);
        this.rushing = false;
    }

    @Override
    public final void onUpdate() {
        // Only at tick 30, every missile's prevY is zeroed and the combo count is cleared.
        if (this.tick == 30L) {
            for (int i = 0; i < GameWorld.missiles.count; ++i) {
                ((ShotState) GameWorld.missiles.items[i].value).prevY = 0;
            }
            PlayerController.comboCount = 0;
        }
        // Rewriting eventIds[4] to the current tick makes the event-4 branch below fire within
        // this same call, ending the rush. rushing is only set inside the event-3 branch, after
        // this check, so this can happen at the earliest on the tick after event 3.
        if (this.rushing && GameWorld.vehicles.count == 0) {
            this.eventIds[4] = (int) this.tick;
        }
        // tick must lie strictly between 7500 and 9180 and be a multiple of 90, so rings spawn at
        // 7560, 7650 and so on up to 9090, 18 times in all.
        if (this.tick != 0L && this.tick > 7500L && this.tick < 9180L && this.tick % 90L == 0L) {
            float originX = MathUtil.randomInRange(-55.0f, 110.0f);
            float originY = MathUtil.randomInRange(10.0f, 5.0f);
            float targetY = MathUtil.randomInRange(10.0f, 5.0f);
            TrailEffect.spawnRing(7, originX, originY, targetY, 1.0f);
        }
        TrailEffect.jitterTrackColorB(0, this.scrollSpeed);
        TrailEffect.jitterTrackColorB(1, this.scrollSpeed);
        TrailEffect.jitterTrackColorA(0, this.scrollSpeed);
        TrailEffect.jitterTrackColorA(1, this.scrollSpeed);
        TrailEffect.jitterMainColor(this.scrollSpeed);
        TrailEffect.jitterOuterColor(this.scrollSpeed);
        TrailEffect.jitterTipColor(this.scrollSpeed);
        TrailEffect.jitterGlowColor(this.scrollSpeed);
        TrailEffect.jitterEdgeColor(this.scrollSpeed);
        // Palette switches stop from tick 9900 onward, leaving the last palette applied in place.
        if (this.tick % this.waveInterval == 0L && this.tick < 9900L) {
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
        // The branches form one else-if chain, so if two events share a tick only the
        // earliest-numbered one fires.
        if (this.tick == this.eventIds[0]) {
            this.spawner.configureFirst(90.0f, 1, GameWorld.targets, 1, 1, true);
            this.spawner.configureSecond(90.0f, 1, GameWorld.targets, 0, 1, true);
        } else if (this.tick == this.eventIds[1]) {
            this.spawner.configureFirst(270.0f, 1, GameWorld.targets, 2, 2, true);
            this.spawner.configureSecond(300.0f, 1, GameWorld.flashEffects, -1, 1, true);
        } else if (this.tick == this.eventIds[2]) {
            this.spawner.configureFirst(14.0f, 1, GameWorld.ammo, 0, 2, true);
            // This value is written after configureFirst, so it is the one in place when the call
            // returns.
            this.spawner.targets[0] = 26;
            this.spawner.clearSlot(1);
        } else if (this.tick == this.eventIds[3]) {
            this.rushing = true;
            this.spawner.configureFirst(1800.0f, 1, GameWorld.bullets, -1, 1, false);
            // ready[0] is cleared after configureFirst for the same reason, so whatever that call
            // set for it is overridden.
            this.spawner.ready[0] = false;
            this.spawner.clearSlot(1);
        } else if (this.tick == this.eventIds[4]) {
            this.rushing = false;
            this.spawner.configureFirst(90.0f, 1, GameWorld.missileConfig, 1, 3, true);
            this.spawner.configureSecond(300.0f, 1, GameWorld.targets, 0, 1, false);
            // limits[1] is zeroed after configureSecond so this value holds; the same pattern
            // repeats in the events below.
            this.spawner.limits[1] = 0;
        } else if (this.tick == this.eventIds[5]) {
            this.spawner.configureFirst(150.0f, 1, GameWorld.targets, 1, 3, true);
            this.spawner.configureSecond(120.0f, 1, GameWorld.missileConfig, 0, 1, true);
            this.spawner.limits[1] = 0;
        } else if (this.tick == this.eventIds[6]) {
            this.spawner.configureFirst(270.0f, 1, GameWorld.jetConfig, 0, 2, true);
            this.spawner.configureSecond(420.0f, 1, GameWorld.targets, 2, 1, false);
            this.spawner.limits[1] = 0;
        } else if (this.tick == this.eventIds[7]) {
            this.spawner.configureFirst(210.0f, 1, GameWorld.jetConfig, 0, 2, true);
            this.spawner.configureSecond(105.0f, 1, GameWorld.ammo, 0, 3, true);
        }
    }
}
