/*
 * Builds an eight-sided linked shape with fixed settings and colours. On even ticks it applies
 * gravity and, when a body has been hit, pulls toward it with pullStrength and a fixed 650. The
 * pull has no strength until resetSweep has been called.
 */
package game.shooter.core;

public final class SweepShooter extends PolygonBuilder {

    /**
     * pullStrength stays 0 until resetSweep sets 4500. It is passed for both pull strengths to
     * pullTowardTarget.
     */
    private float pullStrength;

    @Override
    public final void onStep(World world) {
        // Odd ticks are skipped, so gravity and pull act every second tick.
        if (world.elapsedTicks % 2L != 0L) {
            return;
        }
        this.applyGravity(world, 2);
        if (world.lastHit != null) {
            this.pullTowardTarget(0.0f, 0.0f, world, -1, world.lastHit, -1, this.pullStrength, this.pullStrength, 650.0f);
        }
    }

    @Override
    public final void onStepIndexed(World world, int index) {
        this.buildPolygon(world, 8, 180.0f, 100.0f, 20.0f, 0.4f, false, false, 0.0f, true, 70.0f);
        world.damping = 0.93f;
        world.setTimeScale(2.8f);
        // Truncation rounds down, so for example 10 links give a breakLimit of 7 rather than 7.5.
        world.breakLimit = (int) (0.75f * world.links.count);
        world.setMode(1, 4.0f);
        world.clearCounts();
        this.setColors(world, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.6f, 0.9f);
    }

    public final void resetSweep() {
        this.pullStrength = 4500.0f;
    }
}
