/*
 * Sets up a spiral enemy ring with red and green groups, a 1.6 time scale and stiffness 4 on
 * tethers that touch type-3 nodes. On each even tick it separates particles, applies gravity and
 * pulls toward the last hit.
 */
package game.shooter.core;

public final class SpiralEnemy extends RingPattern {
    public static float speedX;
    public static float speedY;
    public static float radius;
    public static float bulletSpeed;
    @Override
    public final void onStep(World state) {
        // All of this work runs on even ticks only, which halves the update rate.
        if (state.elapsedTicks % 2 == 0) {
            separateParticles(speedY, radius, state);
            applyGravity(state, 2);
            if (state.lastHit != null) {
                pullTowardTarget(0, 0, state, -1, state.lastHit, -1, speedX, speedX, bulletSpeed);
            }
        }
    }
    @Override
    public final void onStepIndexed(World state, int index) {
        buildRing(state, 5, 80f, 6, 80f, 100f, 80f);
        state.setMode(1, 30f);
        state.spawnDelay = 24f;
        state.clearCounts();
        setColorOfGroup(state, 0, 0f, 0f, 0f);
        setColorOfGroup(state, 1, 1f, 0f, 0f);
        setColorOfGroup(state, 2, 0f, 1f, 0f);
        setColorOfGroup(state, 3, 0f, 1f, 0f);
        setColorOfGroup(state, 4, 1f, 0f, 0f);
        state.maxRange = 60f;
        state.setTimeScale(1.6f);

        // Tethers with a node of type 3 get stiffness 4.
        int linkCount = state.links.count;
        Tether t;
        for (int i = 0; i < linkCount; ++i) {
            t = (Tether) state.links.items[i].value;
            if (t.startNode.type == 3 || t.endNode.type == 3) {
                t.stiffness = 4f;
            }
        }

        state.damping = 0.93f;
        // breakLimit is three quarters of the link count, truncated: 10 links give 7.
        state.breakLimit = (int) (0.75f * state.links.count);
    }
}
