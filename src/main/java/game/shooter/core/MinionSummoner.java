/*
 * Runs a bridge enemy that alternates between a shielded phase and an attacking phase. onStep
 * shields it for its first 60 ticks and whenever GameWorld.vehicles holds more than one vehicle.
 * Otherwise it unshields, counts steps in contactCount, and after each 361 such steps spawns four
 * vehicles near its bounds. Aiming happens only on even ticks while unshielded, so the shield flag
 * set earlier in the same step decides whether it fires.
 */
package game.shooter.core;

public final class MinionSummoner extends BridgeBuilder {

    private float originX;
    private float originY;
    private float bulletSpeed;
    private float aimSpeed;

    public void initStats() {
        this.originX = 430 + 20f;
        this.originY = 50000;
        this.bulletSpeed = 8000;
        this.aimSpeed = 300f;
    }

    /**
     * Sets the shield flag and colours. Shielded uses ring (1,1,0) and all-ones bold values;
     * unshielded uses ring (1,0,0), bold (1,1,0,1) and a final 0.
     */
    private static void applyPhase(World enemy, boolean shielded) {
        enemy.shielded = shielded;

        if (shielded) {
            float ringColor[] = {1.0f, 1.0f, 0f};
            float boldColor[] = {1f, 1f, 1f, 1f};
            setColors(enemy, ringColor[0], ringColor[1], ringColor[2], boldColor[0], boldColor[1], boldColor[2], boldColor[3], boldColor[3]);
        } else {
            float ringColor[] = {1.0f, 0f, 0f};
            float boldColor[] = {1f, 1f, 0f, 1f};
            setColors(enemy, ringColor[0], ringColor[1], ringColor[2], boldColor[0], boldColor[1], boldColor[2], boldColor[3], 0f);
        }
    }

    @Override
    public void onStep(World enemy) {
        if (enemy.elapsedTicks < 60) {
            applyPhase(enemy, true);
        }

        // Player vehicle alive still
        else if (GameWorld.vehicles.count > 1) {
            // Any other vehicle resets the unshielded step count, so a spawn wave needs 361
            // uninterrupted steps.
            enemy.contactCount = 0;
            applyPhase(enemy, true);
        } else {
            enemy.contactCount++;

            if (enemy.contactCount > 360) {
                int count = 4;

                int spawnType = 0;

                for (int i = 0; i < count; i++) {
                    // Each of the four children gets its own type from randomIntInRange(0, 1) and
                    // is moved to the enemy's bounds x and y plus i. A null spawn is skipped.
                    spawnType = MathUtil.randomIntInRange(0, 1);
                    World child = GameWorld.spawnVehicle(GameWorld.targets, spawnType);

                    if (child != null) {
                        child.moveBodies(enemy.bounds.x + i, enemy.bounds.y + i);
                    }
                }

                enemy.contactCount = 0;
            }

            applyPhase(enemy, false);
        }


        // Move us
        this.separateParticles(this.originX, this.originY, enemy);

        // Every other tick check to fire
        if (enemy.elapsedTicks % 2 == 0 && !enemy.shielded) {
            int targetIndex = this.buildGroups(enemy);

            if (targetIndex == -1) {
                return;
            }

            // Move launcher for aiming
            this.findNearestAndFarthest(this.nearFarPair, enemy, targetIndex, -1, -1);

            if (this.nearFarPair.first != null) {
                // bulletSpeed 8000 is passed for both speed arguments, and aimSpeed 300 as the
                // last one.
                this.pullTowardTarget(0, 0, enemy, -1, this.nearFarPair.first, -1, this.bulletSpeed, this.bulletSpeed, this.aimSpeed);
            }
        }
    }

    @Override
    public void onStepIndexed(World enemy, int group) {
        this.buildBridge(enemy, 9, true, 2f, 100f, 250f, false, true);

        enemy.damping = 0.93f;
        enemy.setTimeScale(43f);
        enemy.boundedVertically = true;
        enemy.winning = true;
        enemy.locked = true;

        enemy.setMode(1, 18.0f);
        enemy.clearCounts();
        enemy.spawnDelay = 43.199997f;

        // The build leaves the enemy unshielded, but onStep shields it again for its first 60
        // ticks.
        applyPhase(enemy, false);
    }
}
