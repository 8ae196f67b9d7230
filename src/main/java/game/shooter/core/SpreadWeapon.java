/*
 * Steps and sets up a level: onStep pulls bodies toward the origin on every tick while
 * world.lastHit is set, and on even ticks separates particles and applies gravity; onStepIndexed
 * sets world values and colors groups -1, 1, 2 and 3 with one palette for mode 0 and another
 * otherwise.
 */
package game.shooter.core;

public final class SpreadWeapon extends PlayerSprite {
    public static float speed;
    public static float offsetX;
    public static float offsetY;
    public static float radius;

    @Override
    public final void onStep(World world) {
        if (world.lastHit != null) {
            pullTowardTarget(0.0f, 0.0f, world, -1, null, 3, speed, speed, radius);
        }

        if (world.elapsedTicks % 2 == 0) {
            separateParticles(offsetX, offsetY, world);
            applyGravity(world, 2);
        }
    }

    @Override
    public final void onStepIndexed(World world, int mode) {
        world.setMode(1, 7.0f);
        world.spawnDelay = 31.199999f;
        world.clearCounts();
        world.setTimeScale(1.0f);
        world.damping = 0.9f;
        // Half of the links the world already holds, truncated, because nothing is spawned here;
        // e.g. 9 links give 4.
        world.breakLimit = (int) (0.5f * world.links.count);

        if (mode == 0) {
            setColorOfGroup(world, -1, 1.0f, 1.0f, 1.0f);
            setColorOfGroup(world, 1, 1.0f, 0.0f, 0.0f);
            setColorOfGroup(world, 2, 0.0f, 1.0f, 1.0f);
            setColorOfGroup(world, 3, 1.0f, 0.0f, 0.0f);
        } else {
            setColorOfGroup(world, -1, 1.0f, 0.0f, 1.0f);
            setColorOfGroup(world, 1, 1.0f, 1.0f, 0.0f);
            setColorOfGroup(world, 2, 1.0f, 0.0f, 0.0f);
            setColorOfGroup(world, 3, 1.0f, 1.0f, 0.0f);
        }
    }
}
