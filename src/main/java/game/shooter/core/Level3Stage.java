/*
 * Scripts stage 3 like the other stages, with seven event ticks and a boss tick. reset must run
 * before onUpdate, because it sets waveInterval, which the modulo below needs to be non-zero. At
 * tick bossTime the trail's horizontal spread and jitter are zeroed. Otherwise onUpdate jitters
 * seven colour channels, alternates palettes every waveInterval ticks and reconfigures the
 * spawner's two slots at event ticks.
 */
package game.shooter.core;

public final class Level3Stage extends Stage {

    private int lastSide;
    private int waveInterval;
    /**
     * bossTime is overwritten with 12000 in reset, so the initializer only matters if onUpdate
     * runs before reset.
     */
    private int bossTime = 0;
    private float scrollSpeed;

    @Override
    public final void reset() {
        this.stage = 3;
        super.reset();
        this.scheduleRoute(7, 0, GameWorld.explosions, 0);
        this.bossTime = 12000;
        PlayerController.setMaxSpeed(150.0f);
        this.playTrack(R.raw.level3, 3.0f);
        Trail.setScale(0.7f, 0.1f);
        Trail.setCount(2);
        Trail.setSize(200.0f, 200.0f, 200.0f, 200.0f);
        Trail.setEmitInterval();
        Trail.resetShape();
        Trail.enableRandomAngle();
        Trail.setSegments(5);
        Trail.setStartColorHex(0);
        // With lastSide at -1 and waveInterval 1800, ticks 0, 1800 and 3600 pick palette slots 0,
        // 1 and 0.
        this.lastSide = -1;
        this.waveInterval = 1800;
        this.scrollSpeed = 0.2f;
        this.tintA[0] = 16515327;
        this.tintB[0] = 0;
        this.tintC[0] = 65292;
        this.tintA[1] = 16751616;
        this.tintB[1] = 65478;
        this.tintC[1] = 19876;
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
        // This check is an equality test, so the spreads are zeroed once at tick 12000 and are not
        // reapplied on later ticks.
        if (this.tick == this.bossTime) {
            TrailEffect.setSpreadX(0, 0.0f);
            TrailEffect.setSpreadX(1, 0.0f);
            TrailEffect.setHorizontalJitter(0.0f);
        }
        // Unlike stages 1 and 2, glow and edge colours are neither jittered here nor set on
        // palette switches.
        TrailEffect.jitterTrackColorB(0, this.scrollSpeed);
        TrailEffect.jitterTrackColorB(1, this.scrollSpeed);
        TrailEffect.jitterTrackColorA(0, this.scrollSpeed);
        TrailEffect.jitterTrackColorA(1, this.scrollSpeed);
        TrailEffect.jitterMainColor(this.scrollSpeed);
        TrailEffect.jitterOuterColor(this.scrollSpeed);
        TrailEffect.jitterTipColor(this.scrollSpeed);
        if (this.tick % this.waveInterval == 0L) {
            this.lastSide = this.lastSide == 0 ? 1 : 0;
            TrailEffect.setTrackColorA(this.tintA[this.lastSide]);
            TrailEffect.setTrackColorB(this.tintB[this.lastSide]);
            TrailEffect.setBaseColor(this.tintA[this.lastSide]);
            TrailEffect.setOuterColor(this.tintA[this.lastSide]);
            TrailEffect.setTipColor(this.tintB[this.lastSide]);
            Trail.setEndColorHex(this.tintC[this.lastSide]);
            // The start colour is the end colour at 0.6 brightness.
            Trail.setStartColorHex(this.tintC[this.lastSide], 0.6f);
        }
        // Only the first matching branch runs when events share a tick.
        if (this.tick == this.eventIds[0]) {
            this.spawner.configureFirst(111.0f, 1, GameWorld.waveSpawner, 1, 2, true);
            // Slot 1 is cleared so only slot 0 spawns until event 1 configures it.
            this.spawner.clearSlot(1);
        } else if (this.tick == this.eventIds[1]) {
            this.spawner.configureFirst(150.0f, 1, GameWorld.waveSpawner, 1, 2, true);
            this.spawner.configureSecond(150.0f, 1, GameWorld.tracers, 0, 1, false);
        } else if (this.tick == this.eventIds[2]) {
            this.spawner.configureFirst(150.0f, 1, GameWorld.ammo, 0, 5, true);
            this.spawner.configureSecond(210.0f, 1, GameWorld.coastalShips, 0, 2, false);
        } else if (this.tick == this.eventIds[3]) {
            this.spawner.configureFirst(120.0f, 1, GameWorld.coastalShips, 0, 1, false);
            this.spawner.configureSecond(90.0f, 1, GameWorld.flashEffects, 0, 1, true);
        } else if (this.tick == this.eventIds[4]) {
            this.spawner.configureFirst(210.0f, 1, GameWorld.terrainLayer, 0, 3, false);
            this.spawner.configureSecond(90.0f, 1, GameWorld.coastalShips, 0, 1, true);
        } else if (this.tick == this.eventIds[5]) {
            this.spawner.configureFirst(210.0f, 1, GameWorld.waveSpawner, 0, 2, false);
            this.spawner.configureSecond(210.0f, 1, GameWorld.targets, 2, 3, true);
        } else if (this.tick == this.eventIds[6]) {
            this.spawner.configureFirst(180.0f, 1, GameWorld.ammo, 0, 3, false);
            this.spawner.configureSecond(120.0f, 1, GameWorld.waveSpawner, 1, 1, false);
        }
    }
}
