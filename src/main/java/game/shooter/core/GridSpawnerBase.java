/*
 * Builds a spoke-and-ring mesh around the origin. It places rings of count bodies at radii
 * spacing, 2*spacing and so on, then one centre body. It links neighbouring rings along each spoke
 * and links the first ring to the centre. A null spawn or link ends the build at once and leaves a
 * partial mesh.
 */
package game.shooter.core;

public abstract class GridSpawnerBase extends ParticleSolver {
    protected static void spawnGrid(World world, int count, int rings, float spacing, float linkRestLength) {
        // The full turn is split evenly, so count 8 gives steps of about 0.785 radians.
        float angleStep = 6.2831855f / (float) count;
        float currentRadius = 0.0f;
        for (int ring = 0; ring < rings; ring++) {
            currentRadius += spacing;
            float angle = 0.0f;
            for (int j = 0; j < count; j++) {
                float cos = (float) (currentRadius * Math.cos(angle));
                float sin = (float) (currentRadius * Math.sin(angle));
                Bullet bullet = world.spawnBody(cos, sin, 11.0f);
                if (bullet == null) return;
                bullet.type = ring;
                angle += angleStep;
            }
        }
        Bullet center = world.spawnBody(0.0f, 0.0f, 11.0f);
        if (center == null) return;
        for (int seg = 0; seg < count; seg++) {
            for (int ring = 0; ring < rings - 1; ring++) {
                // Relies on the ring bodies sitting at the front of world.bodies in spawn order,
                // so ring r, spoke s is at index r*count+s and the centre body follows at
                // rings*count.
                int idx1 = ring * count + seg;
                int idx2 = (ring + 1) * count + seg;
                Tether t = world.createLink(
                        (Bullet) world.bodies.items[idx1].value,
                        (Bullet) world.bodies.items[idx2].value,
                        linkRestLength, false, 0.0f, 0.0f, 0.0f);
                if (t == null) return;
            }
        }
        for (int seg = 0; seg < count; seg++) {
            Tether t = world.createLink(
                    (Bullet) world.bodies.items[seg].value,
                    center, linkRestLength, false, 0.0f, 0.0f, 0.0f);
            if (t == null) return;
        }
    }
}
