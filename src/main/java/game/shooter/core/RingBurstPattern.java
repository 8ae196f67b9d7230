/*
 * Builds and runs a wheel-shaped enemy of linked bodies. onStepIndexed spawns an inner ring of ten
 * bodies and links it into a closed loop with three shortened cross braces. It then adds four
 * outer layers of ten bodies: the second layer is linked to the inner ring, and the others to the
 * second layer. onStep pulls toward the target only once lastHit is set, and every other tick
 * passes the origin to separateParticles and applies gravity. The parameters are static, so every
 * instance shares them, and they are 0 until assigned.
 */
package game.shooter.core;

import android.util.FloatMath;

public final class RingBurstPattern extends EffectSprite {

    public static float ringRadius;
    public static float originX;
    public static float originY;
    public static float ringSpeed;

    @Override
    public void onStep(World enemy) {
        if (enemy.lastHit != null) {
            // ringRadius is passed as both speed arguments, and ringSpeed as the last one.
            this.pullTowardTarget(0, 0, enemy, -1, null, -1, ringRadius, ringRadius, ringSpeed);
        }

        if (enemy.elapsedTicks % 2 == 0) {
            this.separateParticles(originX, originY, enemy);
            this.applyGravity(enemy, 2);
        }
    }

    @Override
    public void onStepIndexed(World enemy, int group) {
        Bullet b = null;
        float angle = 0f;

        // A failed spawn or link stops the build; the setup after it always runs
        build:
        {
            for (int i = 0; i < 10; i++) {
                // Bodies sit on a circle of radius 25, spaced 0.62831855 (2π/10) apart so that ten
                // steps close the circle. These are bodies 0 to 9, and every later index assumes
                // enemy.bodies was empty before the build.
                b = enemy.spawnBody(25f * FloatMath.cos(angle), 25f * FloatMath.sin(angle), 11);
                if (b == null) {
                    break build;
                }
                b.type = 1;
                angle += 0.62831855f;
            }

            for (int i = 0; i < 9; i++) {
                // Links i to i + 1 for i from 0 to 8; the next link joins 9 back to 0 to close the
                // loop.
                Tether l = enemy.createLink((Bullet) enemy.bodies.items[i].value, (Bullet) enemy.bodies.items[i + 1].value, 150, false, 0f, 0f, 0f);
                if (l == null)
                    break build;
            }

            if (enemy.createLink((Bullet) enemy.bodies.items[0].value, (Bullet) enemy.bodies.items[9].value, 150, false, 0f, 0f, 0f) == null) {
                break build;
            }

            // Three braces join bodies across the ring, 0-5, 1-4 and 9-6. Each is created with 150
            // and then given a base length of 150 / 2 = 75.
            Tether t = enemy.createLink((Bullet) enemy.bodies.items[0].value, (Bullet) enemy.bodies.items[5].value, 150, true, 50f, 0.28f, 0f);
            if (t == null)
                break build;
            t.setBaseLength(150f / 2f);

            t = enemy.createLink((Bullet) enemy.bodies.items[1].value, (Bullet) enemy.bodies.items[4].value, 150, true, 50f, 0.28f, 0f);
            if (t == null)
                break build;
            t.setBaseLength(150f / 2f);

            t = enemy.createLink((Bullet) enemy.bodies.items[9].value, (Bullet) enemy.bodies.items[6].value, 150, true, 50f, 0.28f, 0f);
            if (t == null)
                break build;
            t.setBaseLength(150f / 2f);

            Bullet b2 = null;
            angle = 0f;
            for (int i = 0; i < 10; i++) {
                // The second layer, bodies 10 to 19, sits at radius 60 with type 2. Each body is
                // linked to the inner body at the same angle (i to i + 10).
                b2 = enemy.spawnBody(60.000004f * FloatMath.cos(angle), 60.000004f * FloatMath.sin(angle), 11);
                if (b2 == null) {
                    break build;
                }
                b2.type = 2;
                angle += 0.62831855f;
            }

            for (int i = 0; i < 10; i++) {
                if (enemy.createLink((Bullet) enemy.bodies.items[i].value, (Bullet) enemy.bodies.items[i + 10].value, 150, false, 0f, 0f, 0f) == null)
                    break build;
            }

            // Layers three to five use bodies 20-29, 30-39 and 40-49, each linked to the
            // second-layer body at the same angle. Their type is left as spawnBody gives it.
            float radius = 104.99999f;

            angle = 0f;
            for (int i = 0; i < 10; i++) {
                b2 = enemy.spawnBody(radius * FloatMath.cos(angle), radius * FloatMath.sin(angle), 11);
                if (b2 == null) {
                    break build;
                }
                angle += 0.62831855f;
            }

            for (int i = 0; i < 10; i++) {
                if (enemy.createLink((Bullet) enemy.bodies.items[10 + i].value, (Bullet) enemy.bodies.items[20 + i].value, 150, false, 0f, 0f, 0f) == null)
                    break build;
            }

            angle = 0f;
            for (int i = 0; i < 10; i++) {
                // This layer repeats the radius 104.99999 positions shifted by (1, 1).
                b2 = enemy.spawnBody(radius * FloatMath.cos(angle) + 1f, radius * FloatMath.sin(angle) + 1f, 11);
                if (b2 == null) {
                    break build;
                }
                angle += 0.62831855f;
            }

            for (int i = 0; i < 10; i++) {
                if (enemy.createLink((Bullet) enemy.bodies.items[10 + i].value, (Bullet) enemy.bodies.items[30 + i].value, 150, false, 0f, 0f, 0f) == null)
                    break build;
            }

            angle = 0f;
            for (int i = 0; i < 10; i++) {
                // This layer is at radius 125 with the same (1, 1) shift.
                b2 = enemy.spawnBody(125f * FloatMath.cos(angle) + 1f, 125f * FloatMath.sin(angle) + 1f, 11);
                if (b2 == null) {
                    break build;
                }
                angle += 0.62831855f;
            }

            for (int i = 0; i < 10; i++) {
                if (enemy.createLink((Bullet) enemy.bodies.items[10 + i].value, (Bullet) enemy.bodies.items[40 + i].value, 150, false, 0f, 0f, 0f) == null)
                    break build;
            }
        }

        enemy.setMode(1, 7f);
        enemy.clearCounts();
        enemy.setTimeScale(1f);
        enemy.damping = 0.94f;
        // When every link is made, the count is 10 + 3 + 40 = 53, giving breakLimit = (int) 39.75 =
        // 39. After an early stop the smaller count is used.
        enemy.breakLimit = (int) (enemy.links.count * 0.75f);


        // Group 0 sets colour groups 1 and 2 to red and orange; any other group sets them to cyan
        // and light green. Colour group -1 is white either way.
        if (group == 0) {
            float ringColor[] = {1.0f, 1.0f, 1.0f};
            this.setColorOfGroup(enemy, -1, ringColor[0], ringColor[1], ringColor[2]);

            float ringColor2[] = {1.0f, 0.0f, 0.0f};
            this.setColorOfGroup(enemy, 1, ringColor2[0], ringColor2[1], ringColor2[2]);

            float ringColor3[] = {1.0f, 0.7f, 0.2f};
            this.setColorOfGroup(enemy, 2, ringColor3[0], ringColor3[1], ringColor3[2]);
        } else {
            float ringColor[] = {1.0f, 1.0f, 1.0f};
            this.setColorOfGroup(enemy, -1, ringColor[0], ringColor[1], ringColor[2]);

            float ringColor2[] = {0.0f, 1.0f, 1.0f};
            this.setColorOfGroup(enemy, 1, ringColor2[0], ringColor2[1], ringColor2[2]);

            float ringColor3[] = {0.5f, 1.0f, 0.5f};
            this.setColorOfGroup(enemy, 2, ringColor3[0], ringColor3[1], ringColor3[2]);
        }
    }
}
