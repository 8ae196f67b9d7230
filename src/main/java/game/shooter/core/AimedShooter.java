/*
 * Steers an enemy assembled by buildBridge. Each step hands the fixed origin to separateParticles.
 * On even ticks it calls applyGravity, picks a target index with buildGroups and fills nearFarPair
 * with findNearestAndFarthest; if a first body exists, it pulls that body toward the target and
 * moves it. onStepIndexed builds the bridge with a size chosen by group, then sets damping, time
 * scale, target, mode, spawn delay and colours. Both paths share bulletSpeed, and a group 3 build
 * lowers it for every later step.
 */
package game.shooter.core;

public final class AimedShooter extends BridgeBuilder {

    private float originX;

    private float originY;

    private float bulletSpeed;

    public void initStats() {
        // Origin is (40, 20000), and bulletSpeed starts at 750 until a group 3 build overrides it.
        this.originX = 25 + 15f;
        this.originY = 20000;

        this.bulletSpeed = 450f + 300f;
    }

    @Override
    public void onStep(World enemy) {
        this.separateParticles(this.originX, this.originY, enemy);

        // Every other tick check to fire
        if (enemy.elapsedTicks % 2 == 0) {
            this.applyGravity(enemy, 2);

            int targetIndex = this.buildGroups(enemy);

            // -1 means buildGroups found no group. The step is skipped, though applyGravity has already
            // run.
            if (targetIndex == -1) {
                return;
            }

            // Move launcher for aiming
            this.findNearestAndFarthest(this.nearFarPair, enemy, targetIndex, 1, -1);

            // Speed is bulletSpeed times the size of the target's group; for example, 6 turns 750 into 4500.
            // There is no shot without an active launcher body.
            if (this.nearFarPair.first != null) {
                // Compute speed
                float vf = this.bulletSpeed * this.groupSize[targetIndex];

                // The same speed vf is passed as both speed arguments, and moveParticle runs only
                // after the pull has been applied to that same body.
                this.pullTowardTarget(0, 0, enemy, -1, this.nearFarPair.first, -1, vf, vf, -1f);
                this.moveParticle(enemy, this.nearFarPair.first, -1);
            }
        }
    }

    @Override
    public void onStepIndexed(World enemy, int group) {
        if (group == 1) {
            this.buildBridge(enemy, 6, false, 0f, 30f, 150f, false, false);
        } else if (group == 2) {
            this.buildBridge(enemy, 8, false, 0f, 30f, 150f, true, false);
        } else if (group == 3) {
            this.buildBridge(enemy, 14, false, 0f, 30f, 150f, false, false);
            // 1300 - 50 * 14 = 600, which replaces the 750 from initStats for this instance.
            // Nothing restores it, so later aimed shots scale from 600.
            this.bulletSpeed = 1300f - 50f * (float) 14;
        } else {
            this.buildBridge(enemy, 4, false, 0f, 30f, 150f, false, false);
        }

        enemy.damping = 0.93f;
        enemy.setTimeScale(1f);
        enemy.setTarget(0.65f, 300.0f + 150f);

        // Group 3 gets mode value 8 and group 2 gets 10, both with spawn delay 30. Every other
        // group, including 1, gets mode value 15 and spawn delay 15.
        if (group == 3) {
            enemy.setMode(1, 8.0f);
            enemy.spawnDelay = 30;
        } else if (group == 2) {
            enemy.setMode(1, 10.0f);
            enemy.spawnDelay = 30;
        } else {
            enemy.setMode(1, 15.0f);
            enemy.spawnDelay = 15;
        }

        enemy.clearCounts();

        if (group == 1) {
            this.setColors(enemy, 1f, 0f, 1f, 1f, 1f, 0f, 0f, 0f);
        } else if (group == 2) {
            this.setColors(enemy, 1f, 1f, 0f, 0f, 1f, 0.7f, 1f, 0f);
        } else if (group == 3) {
            this.setColors(enemy, 0.8f, 0.23f, 0.87f, 1f, 0.43f, 0f, 0f, 0f);
        } else {
            this.setColors(enemy, 1f, 0f, 0f, 1f, 0f, 0f, 0f, 0f);
        }
    }
}
