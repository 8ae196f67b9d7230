/*
 * Sets up a tethered two-body unit. onStepIndexed spawns two bodies one unit apart, links them and
 * then sets the world's physics and spawn values, while configure sets the homing detection and
 * size fields.
 */
package game.shooter.core;

public final class ShipSpawner extends HomingEnemy {
    /** Builds two pinned bodies joined by a tether and sets up the world
     * around them. */
    @Override public final void onStepIndexed(final World world,
                                                    final int spawnIndex) {
        final Bullet body = world.spawnBody(0.0F, 0.0F, 11.0F);
        // Each null check returns at once, which leaves the world without any of the settings
        // below.
        if (body == null) return;
        final Bullet tail = world.spawnBody(0.0F, 1.0F, 11.0F);
        if (tail == null) return;
        final Tether link = world.linkBodies(0, 1, 200.0F, false, 0.0F, 0.0F, 0.0F);
        if (link == null) return;
        link.setBaseLength(1.2F);
        body.dead = true; tail.dead = true;
        world.selectedBody = body; world.damping = 0.9F;
        world.setTimeScale(2.0F); world.timeStep = 0.052F;
        world.shielded = true; world.locked = true;
        world.wind.x = -200.0F; world.setMode(1, 8.0F); world.spawnDelay = 72.0F;
    }
    public final void configure() {
        detectRadius = 600.0F; separationX = 120.0F; separationY = 20000.0F;
        maxRange = 15.0F; baseSize = 500.0F; heightOffset = 0.0F;
    }
}
