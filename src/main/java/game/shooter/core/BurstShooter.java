/*
 * Builds a six-sided linked shape whose settings and colours for index 1 differ from those for
 * every other index. On even ticks it applies gravity and, when a body has been hit, pulls toward
 * it using the static bulletSpeed and bulletSize, which are shared by all instances.
 */
package game.shooter.core;

public final class BurstShooter extends PolygonBuilder {

    public static float bulletSpeed;
    public static float bulletSize;

    @Override
    public final void onStep(World world) {
        // Odd ticks are skipped, so gravity and pull act every second tick.
        if (world.elapsedTicks % 2L != 0L) {
            return;
        }
        this.applyGravity(world, 2);
        if (world.lastHit != null) {
            this.pullTowardTarget(0.0f, 0.0f, world, -1, world.lastHit, -1, bulletSpeed, bulletSpeed, bulletSize);
        }
    }

    @Override
    public final void onStepIndexed(World world, int index) {
        if (index == 1) {
            // The two builds differ only in the sixth argument (0.5 against 0.4) and the last (5
            // against 0).
            this.buildPolygon(world, 6, 80.0f, 100.0f, 20.0f, 0.5f, true, true, 20.0f, true, 5.0f);
        } else {
            this.buildPolygon(world, 6, 80.0f, 100.0f, 20.0f, 0.4f, true, true, 20.0f, true, 0.0f);
        }
        world.damping = 0.93f;
        world.setTimeScale(1.0f);
        // The value is truncated, so 20 links give breakLimit 15.
        world.breakLimit = (int) (0.75f * world.links.count);
        world.setMode(1, 3.0f);
        // The counts are cleared after the mode is set and breakLimit is taken from the finished
        // link count.
        world.clearCounts();
        world.spawnDelay = 20.0f;
        if (index == 1) {
            this.setColors(world, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.8f);
        } else {
            this.setColors(world, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.5f);
        }
    }
}
