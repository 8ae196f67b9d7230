/*
 * Chain-pattern enemy that is pulled toward the last hit on every tick, with separation and
 * gravity only on even ticks. Its setup picks one of two colour sets by index.
 */
package game.shooter.core;

public final class ZigzagEnemy extends ChainPattern {
    public static float speedX;
    public static float speedY;
    public static float radius;
    public static float bulletSpeed;
    @Override
    public final void onStep(World state) {
        if (state.lastHit != null) {
            // The call passes no body target and 3 in its place; lastHit only decides whether the
            // pull runs at all.
            pullTowardTarget(0, 0, state, -1, null, 3, speedX, speedX, bulletSpeed);
        }
        if (state.elapsedTicks % 2 == 0) {
            separateParticles(speedY, radius, state);
            applyGravity(state, 2);
        }
    }
    @Override
    public final void onStepIndexed(World state, int index) {
        buildPattern(state);
        state.setMode(1, 7f);
        state.spawnDelay = 31.199999f;
        state.clearCounts();
        state.setTimeScale(1f);
        state.damping = 0.9f;
        // breakLimit is half the link count, truncated: 9 links give 4.
        state.breakLimit = (int) (0.5f * state.links.count);
        // Index 0 and any other index differ only in these four group colours.
        if (index == 0) {
            setColorOfGroup(state, -1, 1f, 1f, 1f);
            setColorOfGroup(state, 1, 1f, 0f, 0f);
            setColorOfGroup(state, 2, 0f, 1f, 1f);
            setColorOfGroup(state, 3, 1f, 0f, 0f);
        } else {
            setColorOfGroup(state, -1, 1f, 0f, 1f);
            setColorOfGroup(state, 1, 1f, 1f, 0f);
            setColorOfGroup(state, 2, 1f, 0f, 0f);
            setColorOfGroup(state, 3, 1f, 1f, 0f);
        }
    }
}
