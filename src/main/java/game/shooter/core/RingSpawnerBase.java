/*
 * Builds two rings of count bodies around the origin: the first at radius1 with type 1, the second
 * at radius2 with type 2. It then links the first ring into a closed loop and joins each
 * first-ring body to the second-ring body at the same angle. Every link has rest length 250, and a
 * null spawn or link ends the build early.
 */
package game.shooter.core;

public abstract class RingSpawnerBase extends ParticleSolver {

    protected static void spawnRing(World world, int count, float radius1, float radius2) {
        // Below 3 points no closed loop can form; with count 2, the closing link would repeat the
        // single neighbour link.
        if (count < 3) return;
        // With count 6, each step is about 1.047 radians.
        float angleStep = 6.2831855f / (float) count;
        float angle = 0.0f;
        // First ring
        for (int i = 0; i < count; i++) {
            float cos = (float) (radius1 * Math.cos(angle));
            float sin = (float) (radius1 * Math.sin(angle));
            Bullet bullet = world.spawnBody(cos, sin, 11.0f);
            if (bullet == null) return;
            bullet.type = 1;
            angle += angleStep;
        }
        // Second ring
        angle = 0.0f;
        for (int i = 0; i < count; i++) {
            float cos = (float) (radius2 * Math.cos(angle));
            float sin = (float) (radius2 * Math.sin(angle));
            Bullet bullet = world.spawnBody(cos, sin, 11.0f);
            if (bullet == null) return;
            bullet.type = 2;
            angle += angleStep;
        }
        // Link neighbours of the first ring
        for (int i = 0; i < count - 1; i++) {
            Tether t = world.createLink(
                    (Bullet) world.bodies.items[i].value,
                    (Bullet) world.bodies.items[i + 1].value,
                    250.0f, false, 0.0f, 0.0f, 0.0f);
            if (t == null) return;
        }
        Tether t = world.createLink(
                (Bullet) world.bodies.items[0].value,
                (Bullet) world.bodies.items[count - 1].value,
                250.0f, false, 0.0f, 0.0f, 0.0f);
        // A null closing link skips all the spokes.
        if (t != null) {
            // Link each node of the first ring to its partner in the second ring
            for (int i = 0; i < count; i++) {
                t = world.createLink(
                        (Bullet) world.bodies.items[i].value,
                        (Bullet) world.bodies.items[count + i].value,
                        250.0f, false, 0.0f, 0.0f, 0.0f);
                if (t == null) return;
            }
        }
    }
}
