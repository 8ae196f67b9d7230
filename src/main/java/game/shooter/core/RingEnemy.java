/*
 * Ring enemy whose setup picks one of two colour schemes by index. On even ticks it separates
 * particles, applies gravity, pulls toward the last hit and moves particles 0, 1 and 2.
 */
package game.shooter.core;

public final class RingEnemy extends RingPattern {
    public static float speedX;
    public static float speedY;
    public static float radius;
    public static float bulletSpeed;
    @Override
    public final void onStep(World state) {
        if (state.elapsedTicks % 2 == 0) {
            separateParticles(speedY, radius, state);
            applyGravity(state, 2);
            if (state.lastHit != null) {
                pullTowardTarget(0, 0, state, -1, state.lastHit, -1, speedX, speedX, bulletSpeed);
            }
            // These moves run on every even tick, even when there is no last hit.
            moveParticle(state, null, 0);
            moveParticle(state, null, 1);
            moveParticle(state, null, 2);
        }
    }
    @Override
    public final void onStepIndexed(World state, int index) {
        buildRing(state, 7, 20f, 3, 46f, 46f, 90f);
        float r1;
        float b1;
        float b2;
        float g;
        // Index 0 colours groups 0 and 3 as (0, 1, 1) and groups 1, 2 and 4 as (1, 0, 1); any
        // other index gives (0.5, 1, 0) and (1, 0.4, 0).
        if (index == 0) {
            r1 = 0f;
            g = 0f;
            b1 = 1f;
            b2 = 1f;
        } else {
            r1 = 0.5f;
            g = 0.4f;
            b1 = 0f;
            b2 = 0f;
        }
        state.setMode(1, 25f);
        state.spawnDelay = 24f;
        state.clearCounts();
        setColorOfGroup(state, 0, r1, 1f, b2);
        setColorOfGroup(state, 1, 1f, g, b1);
        setColorOfGroup(state, 2, 1f, g, b1);
        setColorOfGroup(state, 3, r1, 1f, b2);
        setColorOfGroup(state, 4, 1f, g, b1);
        state.maxRange = 50f;
        state.setTimeScale(1f);
        state.damping = 0.93f;
        // breakLimit is three quarters of the link count, truncated: 10 links give 7.
        state.breakLimit = (int) (0.75f * state.links.count);
        state.setTarget(0.15f, 200f);
    }
}
