package game.shooter.core;

/**
 * Spinner enemy archetype: two bodies joined by a loose tether, tinted
 * purple on every other tick.
 */
public final class Spinner extends BaseAimedShooter {

    private float offsetX3;
    private float offsetY3;
    private float tetherLength;
    private float spreadWidth;

    /**
     * Even ticks run the base step and the tint. Odd ticks get only gravity, separation, wind and
     * the pull.
     */
    @Override
    public final void onStep(World world) {
        // Base step and tint on even ticks only
        if (world.elapsedTicks % 2L == 0L) {
            super.onStep(world);

            // Purple tint
            setColor(world, 0.8f, 0.0f, 1.0f);

            if (world.lastHit != null) {
                world.lastHit.setPosition(1.0f, 1.0f, 1.0f);
            }
        }

        applyGravity(world, 1);
        separateParticles(offsetX3, offsetY3, world);

        applyWind(world, world.impulseSum, -1, -1.0f);

        // The pull is skipped here while lastHit is null.
        if (world.lastHit != null) {
            pullTowardTarget(0.0f, 0.0f, world, -1, world.lastHit, -1,
                             spreadWidth, spreadWidth, -1.0f);
        }
    }

    @Override
    public final void onStepIndexed(World world, int i) {
        // Two bodies of radius 11, linked by a soft tether
        if (world.spawnBody(0.0f, 0.0f, 11.0f) != null && world.spawnBody(0.0f, 1.0f, 11.0f) != null) {
            Tether link = world.linkBodies(0, 1, 40.0f, false, 0.0f, 0.0f, 0.0f);
            if (link != null) {
                // The tether's base length is tetherLength, 100 after configure().
                link.setBaseLength(tetherLength);

                world.breakLimit = 8;

                world.damping = 0.93f;
                world.setTimeScale(1.0f);
                world.impulseSum = 0.13f * MathUtil.randomSign();

                world.setMode(1, 7.0f);

                world.spawnDelay = 20.0f;
            }
        }
    }

    @Override
    public final void configure() {
        offsetX = 0.0f;
        offsetY = 0.2f;
        maxCount = 10;

        aimed = true;

        offsetX3 = 100.0f;
        offsetY3 = 10000.0f;
        tetherLength = 100.0f;
        spreadWidth = 1750.0f;
    }
}
