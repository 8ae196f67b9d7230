/*
 * Builds a hub of bodies in a World around a center body at the origin. Inner and outer rim nodes
 * are placed at random angles and linked to the center with their rest length set to their radius.
 * A spoke chain of bodies scattered within 30 of the origin is then linked end to end and back to
 * the center. The spoke slots are found by number, so the center must take slot 0 and each spawn
 * the next slot.
 */
package game.shooter.core;

/**
 * Creates a ring of interconnected nodes with various patterns.
 */
public abstract class RingPattern extends ParticleSolver {

  // -------------------------------------------------------------------------
  // METHODS
  // -------------------------------------------------------------------------

  protected static void buildRing(World scene, int spokes, float spring, int triangles, float radius, float maxRadius, float friction) {
    Bullet center = scene.spawnBody(0, 0, 11);
    if (center != null) {
      center.type = 0;
      for (int i = 0; i < triangles; i++) {
        float angle = MathUtil.randomInRange(0, (float) (Math.PI * 2));
        Bullet node = scene.spawnBody((float) (radius * Math.cos(angle)), (float) (radius * Math.sin(angle)), 11);
        if (node == null)
          return;
        node.type = 1;
        // The friction argument becomes each link's damping, and spring below is used as a rest
        // length.
        Tether link = scene.createLink(node, center, friction, false, 0, 0, 0);

        if (link == null) {
          return;
        }
        link.setBaseLength(radius);
      }

      for (int i = 0; i < triangles; i++) {
        float angle = MathUtil.randomInRange(0, (float) (Math.PI * 2));
        Bullet node = scene.spawnBody((float) (maxRadius * Math.cos(angle)), (float) (maxRadius * Math.sin(angle)), 11);
        if (node == null)
          return;
        node.type = 2;
        Tether link = scene.createLink(node, center, friction, false, 0, 0, 0);
        if (link == null) {
          return;
        }
        link.setBaseLength(maxRadius);
      }

      for (int i = 0; i < spokes; i++) {
        Bullet node = scene.spawnBody(MathUtil.randomInRange(-30, 30), MathUtil.randomInRange(-30, 30), 11);
        if (node == null)
          return;
        node.type = 3;
      }

      // road is the slot of the first spoke; with triangles 3 and spokes 4, the center is slot 0,
      // inner nodes 1-3, outer nodes 4-6, and spokes 7-10 are linked 7-8, 8-9, 9-10, with 9 and 10
      // typed 4.
      int road = triangles * 2 + 1;
      for (int i = 0; i < spokes - 1; i++) {
        Tether link = scene.createLink((Bullet) scene.bodies.items[road + i].value, (Bullet) scene.bodies.items[road + i + 1].value, friction, false, 0, 0, 0);

        if (link == null) {
          return;
        }
        link.setBaseLength(spring);
      }

      Tether link = scene.createLink((Bullet) scene.bodies.items[road].value, center, friction, false, 0, 0, 0);

      if (link != null) {
        link.setBaseLength(spring);
        Bullet p = (Bullet) scene.bodies.items[road + spokes - 2].value;
        p.type = 4;
        p = (Bullet) scene.bodies.items[spokes + road - 1].value;
        p.type = 4;
      }
    }
  }
}
