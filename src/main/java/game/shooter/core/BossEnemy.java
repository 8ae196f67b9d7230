/*
 * Drives a boss ring on each tick: a shield for the first 90 ticks, alternating calm and wind
 * phases, and on even ticks separation plus a pull toward the last hit. onStepIndexed builds the
 * ring and sets colours, stiffened tethers, minion bodies and hitsToPhase, so it has to run before
 * onStep depends on them. All counters and tuning values are static, so every instance shares
 * them.
 */
package game.shooter.core;

public final class BossEnemy extends RingPattern {
    public static float baseSpeed;
    public static float fastSpeed;
    public static float moveSpeedX;
    public static float moveSpeedY;
    public static float bulletSpeed;
    private static float direction;
    private static int hitsToPhase;
    private static float shotInterval;
    public static int phaseTimer;
    public static int phaseLength;
    public static int stepCounter;
    public static int stepLength;
    public static boolean reversed;
    public static Bullet[] minions;
    public static int minionCount;
    @Override
    public final void onStep(World state) {
        if (state.elapsedTicks < 90) {
            state.shielded = true;
        } else {
            state.shielded = false;
        }
        // Only the current phase's counter advances, and it is compared with ==, so phaseLength
        // and stepLength must be positive. With phaseLength 100 there are 100 calm ticks, then
        // stepLength ticks of wind.
        if (reversed) {
            stepCounter++;
            if (stepCounter == stepLength) {
                reversed = false;
                stepCounter = 0;
            }
        } else {
            phaseTimer++;
            if (phaseTimer == phaseLength) {
                reversed = true;
                phaseTimer = 0;
                // Each wind phase draws a fresh random sign, so the push can change side from one
                // phase to the next.
                if (MathUtil.randomBoolean()) {
                    direction = 1f;
                } else {
                    direction = -1f;
                }
            }
        }
        if (reversed) {
            // Wind strength is direction times impulseSum, which is ±0.32 after setup.
            applyWind(state, direction * state.impulseSum, 5, -1f);
        }
        if (state.elapsedTicks % 2 == 0) {
            separateParticles(moveSpeedX, moveSpeedY, state);
            // Once linksBroken reaches hitsToPhase, all tethers go slack, the body turns red, and no
            // pull follows.
            if (state.linksBroken >= hitsToPhase) {
                int n = state.links.count;
                for (int i = 0; i < n; ++i) {
                    Tether t = (Tether) state.links.items[i].value;
                    t.stiffness = 0f;
                }
                setColor(state, 1f, 0f, 0f);
                return;
            }
            if (state.lastHit != null) {
                // Below the floor, both pull axes use fastSpeed instead of baseSpeed.
                if (isBelowFloor(state)) {
                    pullTowardTarget(0, 0, state, -1, state.lastHit, -1, fastSpeed, fastSpeed, bulletSpeed);
                } else {
                    pullTowardTarget(0, 0, state, -1, state.lastHit, -1, baseSpeed, baseSpeed, bulletSpeed);
                }
            }
        }
    }
    @Override
    public final void onStepIndexed(World state, int index) {
        buildRing(state, 10, 60f, 14, 240f, 260f, 80f);
        hitsToPhase = 28;
        state.setMode(1, 70f);
        state.spawnDelay = 24f;
        state.clearCounts();
        setColorOfGroup(state, 0, 0f, 0f, 0f);
        setColorOfGroup(state, 1, 1f, 0f, 0f);
        setColorOfGroup(state, 2, 0.7f, 0.7f, 1f);
        setColorOfGroup(state, 3, 1f, 1f, 1f);
        setColorOfGroup(state, 4, 1f, 0f, 0f);
        state.maxRange = 100f;
        state.damping = 0.95f;
        state.winning = true;
        state.boundedVertically = true;
        state.impulseSum = 0.065f;
        shotInterval = 62f;
        state.setTimeScale(shotInterval);

        // Only tethers that touch a type-3 node are stiffened. Once 28 links break (hitsToPhase),
        // onStep sets every tether's stiffness to zero.
        int linkCount = state.links.count;
        Tether t;
        for (int i = 0; i < linkCount; ++i) {
            t = (Tether) state.links.items[i].value;
            if (t.startNode.type == 3 || t.endNode.type == 3) {
                // Tethers with a node of type 3 get a very large stiffness, with damping 190.
                t.stiffness = 10000000000000f;
                t.damping = 190f;
            }
        }

        // linkCount is reused here and now holds the body count for both body loops.
        linkCount = state.bodies.count;
        Bullet b;
        for (int i = 0; i < linkCount; ++i) {
            b = (Bullet) state.bodies.items[i].value;
            // Only the first type-0 body is scaled, which is why the loop breaks.
            if (b.type == 0) {
                b.setScale(30f);
                break;
            }
        }

        // Collects type-3 bodies in list order until minionCount have been found; minions must
        // have room for minionCount entries.
        int minionIndex = 0;
        for (int i = 0; i < linkCount; ++i) {
            b = (Bullet) state.bodies.items[i].value;
            if (b.type == 3) {
                minions[minionIndex] = b;
                minionIndex++;
                if (minionIndex == minionCount) {
                    break;
                }
            }
        }

        // The loop reads minionCount slots, so at least that many type-3 bodies must have been
        // collected above.
        for (int i = 0; i < minionCount; ++i) {
            minions[i].type = 5;
        }
        // This replaces the 0.065 set earlier and leaves 0.32 as the value that scales the wind in
        // onStep.
        state.impulseSum = 0.32f;
        direction = 1f;
        state.locked = true;
    }
}
