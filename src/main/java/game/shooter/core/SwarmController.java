package game.shooter.core;

/** Controller built on a 12-sided polygon that spawns extra units as its
 * link count drops. */
public final class SwarmController extends PolygonBuilder {
    private int lastHealth; private int healthFloor;
    /** When the link count falls below the tracked floor, lowers the floor
     * and spawns two units, taking their link counts from the score; then
     * steers the spawned units and this world and updates the colors. */
    @Override public final void onStep(final World world) {
        // healthFloor holds the lowest link count seen so far.
        this.lastHealth = world.links.count;
        // Any drop below the floor spawns exactly two units, however many links were lost at once.
        if (this.lastHealth < this.healthFloor) {
            this.healthFloor = this.lastHealth;
            for (int i = 0; i < 2; i++) {
                final World sub = GameWorld.spawnVehicle(GameWorld.waveSpawner, 0);
                // The floor is already lowered, so a failed spawn is never retried, and this step
                // skips steering and colors.
                if (sub == null) return;
                sub.setTimeScale(1.0E13F);
                setColors(sub, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
                sub.moveBodies(world.bounds.width, world.bounds.height);
                // Example: a spawned unit with 12 links takes 12 from the score.
                Stats.score -= sub.links.count;
            }
        }
        for (int i = 0; i < GameWorld.vehicles.count; i++) {
            final World w = (World)GameWorld.vehicles.items[i].value;
            if (w.state == GameWorld.waveSpawner) {
                this.pullTowardTarget(0.0F, 0.0F, w, -1, w.lastHit, -1, 0.0F, -BurstShooter.bulletSpeed, BurstShooter.bulletSize);
                this.pushParticles(w, 0.0F, -400.0F, -1);
            }
        }
        // The world's own particle only starts moving after 60 elapsed ticks.
        if (world.elapsedTicks > 60L) this.moveParticle(world, null, -1);
        this.pushParticles(world, 0.0F, 200.0F, -1);
        this.updatePulses();
        setColor(world, ParticleSolver.pulseA, ParticleSolver.pulseB, ParticleSolver.pulseC);
        setColorEvery(ParticleSolver.pulseD, ParticleSolver.pulseE, ParticleSolver.pulseF, world, 2);
    }
    @Override public final void onStepIndexed(final World world,
                                                    final int spawnIndex) {
        this.buildPolygon(world, 12, 350.0F, 80.0F, 60.0F, 0.42F, true, true, 5.0F, false, 0.0F);
        world.damping = 0.93F; world.setTimeScale(45.0F); world.winning = true;
        world.boundedVertically = true; world.setMode(1, 3.0F); world.clearCounts();
        setColors(world, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.9F, 1.0F, 0.5F);
        // Setting the floor to the built link count means spawning starts only after the first
        // link is lost.
        world.spawnDelay = 24.0F; this.lastHealth = world.links.count;
        this.healthFloor = this.lastHealth; world.setTarget(0.02F, 50.0F);
        world.scaleBodies(0.01F);
        this.setPulse(1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0.02F);
    }
    /**
     * With a floor of 0, no spawn happens until onStepIndexed sets it from the link count again.
     */
    public final void reset() { this.lastHealth = 0; this.healthFloor = 0; }

}
