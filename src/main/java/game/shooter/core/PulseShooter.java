/*
 * Runs a lattice enemy that, on even ticks, applies gravity, pulls toward the target at a speed
 * chosen by isBelowFloor, and then applies a sideways drift fixed at build time. onStepIndexed
 * builds the lattice with a random angle argument, sets damping, time scale, the drift and the
 * mode, and colours it by group.
 */
package game.shooter.core;

public final class PulseShooter extends LatticeBuilder {

    private float originX;

    private float originY;

    private float fastSpeed;

    private float slowSpeed;

    public void initStats() {
        this.originX = 540 - 290f;
        this.originY = 95000;

        this.slowSpeed = 1150 + 250f;
        this.fastSpeed = 1400 + 300f;
    }

    @Override
    public void onStep(World enemy) {
        this.separateParticles(this.originX, this.originY, enemy);

        // Every other tick fire
        if (enemy.elapsedTicks % 2 == 0) {
            this.applyGravity(enemy, 2);

            float vf = 0f;

            // Below the floor it uses fastSpeed 1700, otherwise slowSpeed 1400.
            if (isBelowFloor(enemy)) {
                vf = this.fastSpeed;
            } else {
                vf = this.slowSpeed;
            }

            this.pullTowardTarget(0, 0, enemy, -1, null, -1, vf, vf, -1f);
            this.applyWind(enemy, enemy.impulseSum, -1, -1f);
        }
    }

    @Override
    public void onStepIndexed(World enemy, int group) {
        // The angle argument is drawn from MathUtil.randomInRange(0, 360), so each build differs.
        this.buildLattice(enemy, 3.5f / 5f, true, MathUtil.randomInRange(0.0f, 360.0f), 25f, 25f, 15f, 0.46f, 80f, 2 * 1);

        enemy.damping = 0.93f;
        enemy.setTimeScale(1f);

        // The drift has magnitude 0.2 with a random sign. It is fixed for this build and passed to
        // applyWind on every firing tick.
        enemy.impulseSum = 0.2f * MathUtil.randomSign();
        enemy.setMode(1, 10.0f);
        enemy.clearCounts();

        // Group 0 gets the first colour set, and every other group gets the second.
        if (group == 0) {
            this.setColors(enemy, 1f, 1f, 1f, 0f, 0f, 0.5f, 1f, 0.7f);
        } else {
            this.setColors(enemy, 0f, 0.9f, 1f, 0f, 0f, 1f, 0.37f, 0f);
        }

        enemy.spawnDelay = 24;
    }
}
