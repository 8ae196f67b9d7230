/*
 * Runs a lattice enemy on every step, with no even-tick gating: separateParticles with the fixed
 * origin, then applyGravity, buildGroups and applyWobble. onStepIndexed builds the lattice, sets
 * damping, time scale and mode, and colours it by group.
 */
package game.shooter.core;

public final class SpiralShooter extends LatticeBuilder {

    private float originX;

    private float originY;

    private float bulletSpeed;

    private float spreadSpeed;

    public void initStats() {
        this.originX = 50f + 50f;
        this.originY = 30000;

        this.bulletSpeed = 250 + 100f;
        this.spreadSpeed = 100f + 100f;
    }

    @Override
    public void onStep(World enemy) {
        this.separateParticles(this.originX, this.originY, enemy);

        this.applyGravity(enemy, 1);

        this.buildGroups(enemy);
        // spreadSpeed 200 goes in the second argument and bulletSpeed 350 in the third, with -1 as
        // the last.
        this.applyWobble(enemy, this.spreadSpeed, this.bulletSpeed, -1f);
    }

    @Override
    public void onStepIndexed(World enemy, int group) {
        this.buildLattice(enemy, 1.5f, false, 25f, 30f, 40f, 28f, 0.25f, 100f, 4 * 3);

        enemy.damping = 0.93f;
        enemy.setTimeScale(2.8f);
        enemy.setMode(1, 8.0f);

        // Group 1 uses orange, violet and cyan, and every other group uses red, white and white.
        if (group == 1) {
            this.setColorEvery(1f, 0.56f, 0f, enemy, 1); // orange
            this.setColorEvery(1f, 0f, 0.8f, enemy, 3); // violet

            this.setColorOfGroup(enemy, -1, 0f, 0.8f, 1f); // cyan
        } else {
            this.setColorEvery(1f, 0.0f, 0.0f, enemy, 1); // red
            this.setColorEvery(1f, 1.0f, 1.0f, enemy, 3); // white

            this.setColorOfGroup(enemy, -1, 1f, 1f, 1f); // white
        }

        enemy.spawnDelay = 24;
    }
}
