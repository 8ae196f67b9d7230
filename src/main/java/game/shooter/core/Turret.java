/*
 * Defines a shooter enemy archetype. configure() sets its offsets, count and pull strength.
 * onStepIndexed spawns two radius-9 bodies joined by a tether of base length 50 and sets the
 * world's damping, wind and timing. onStep applies gravity, separation, the base step, a yellow
 * tint and a pull whose strength grows with world.hitIndex.
 */
package game.shooter.core;

/**
 * Turret enemy archetype: two bodies joined by a stiff tether, tinted yellow.
 */
public final class Turret extends BaseAimedShooter {

    private float offsetX2;
    private float offsetY2;
    private float speed;

    @Override
    public final void onStep(World world) {
        applyGravity(world, 1);

        separateParticles(offsetX2, offsetY2, world);

        super.onStep(world);

        // Yellow tint
        setColor(world, 1.0f, 1.0f, 0.0f);

        if (world.lastHit != null) {
            world.lastHit.setPosition(1.0f, 0.0f, 0.0f);
        }

        // With speed 450 from configure(), a hitIndex of 2 passes 900 for both pull strengths,
        // while a hitIndex of 0 passes 0.
        float spring = speed * world.hitIndex;
        pullTowardTarget(0.0f, 0.0f, world, -1, world.lastHit, -1,
                         spring, spring, -1.0f);

        applyWind(world, world.impulseSum, -1, -1.0f);
    }

    @Override
    public final void onStepIndexed(World world, int i) {
        // Two bodies of radius 9, linked by a stiff tether
        if (world.spawnBody(0.0f, 0.0f, 9.0f) != null && world.spawnBody(0.0f, 1.0f, 9.0f) != null) {
            Tether link = world.linkBodies(0, 1, 150.0f, false, 0.0f, 0.0f, 0.0f);
            // The world settings below are applied only when both bodies and the link were
            // created.
            if (link != null) {
                link.setBaseLength(50.0f);

                world.damping = 0.93f;
                world.setTimeScale(1.0f);

                // Wind in a random direction
                world.impulseSum = 0.13f * MathUtil.randomSign();

                world.breakLimit = 8;

                world.setMode(1, 7.0f);

                world.spawnDelay = 24.0f;
            }
        }
    }

    @Override
    public final void configure() {
        offsetX = 5.0f;
        offsetY = 0.55f;
        maxCount = 5;

        aimed = true;

        offsetX2 = 120.0f;
        offsetY2 = 35000.0f;
        speed = 450.0f;
    }
}
