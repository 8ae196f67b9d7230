/*
 * Sets up and steps ring levels: onStepIndexed spawns a ring of 8 for ringType 0, or 12 otherwise,
 * then sets world values and colors; onStep separates particles every tick and, on even ticks,
 * applies gravity, a pull toward the origin at shotSpeed and wind.
 */
package game.shooter.core;

public final class PulseWeapon extends RingSpawnerBase {
    public static float shotSpeed;
    public static float offsetX;
    public static float offsetY;
    public static float radius;

    @Override
    public final void onStep(World world) {
        separateParticles(offsetX, offsetY, world);

        if (world.elapsedTicks % 2 == 0) {
            applyGravity(world, 2);
            pullTowardTarget(0.0f, 0.0f, world, -1, null, 1, shotSpeed, shotSpeed, radius);
            applyWind(world, world.impulseSum, 1, -1.0f);

            if (world.elapsedTicks % 60 == 0) {
                world.impulseSum *= -1.0f;
            }
        }
    }

    @Override
    public final void onStepIndexed(World world, int ringType) {
        if (ringType == 0) {
            spawnRing(world, 8, 50.0f, 90.0f);
        } else {
            spawnRing(world, 12, 25.0f, 150.0f);
        }

        world.damping = 0.93f;
        world.setTimeScale(1.0f);
        // Computed after spawnRing, so the new links count; 13 links give 6.
        world.breakLimit = (int) (0.5f * world.links.count);
        world.impulseSum = 1.3f;
        world.setMode(1, 12.0f);
        world.clearCounts();

        if (ringType == 0) {
            setColors(world, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.2f, 0.5f);
        } else {
            setColors(world, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.4f, 1.0f, 1.0f);
        }
    }
}
