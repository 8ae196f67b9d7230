/*
 * Builds a fixed structure of bodies and links in a World: a large source body, two three-column
 * chains hung from it, a disabled oscillating link between the tips of those chains, and a
 * single-column tail. buildPattern spawns the source and then calls buildChain three times.
 * buildChain spawns bodies and then finds them again by fixed slot numbers in scene.bodies. Those
 * slot numbers assume the source takes slot 0 and each spawn takes the next slot, so the calls
 * must keep this order.
 */
package game.shooter.core;

/**
 * Creates chains of interconnected nodes with various patterns.
 */
public abstract class ChainPattern extends ParticleSolver {

  // -------------------------------------------------------------------------
  // METHODS
  // -------------------------------------------------------------------------

  protected static void buildPattern(World scene) {
    int particleCount = 2;
    Bullet sourceParticle = scene.spawnBody(0, 0, 11);
    if (sourceParticle != null) {
      sourceParticle.setScale(6);
      // Both chains start from the same coordinates, apart from up to 1 unit of jitter; the first
      // fills slots 1 to 6 (center 1-2, left 3-4, right 5-6), the second slots 7 to 12.
      buildChain(scene, sourceParticle, particleCount, 1, 22, 1, true);
      buildChain(scene, sourceParticle, particleCount, 7, 22, 1, true);

      // Slot 2 is the center tip of the first chain (firstSlot 1 plus indicesCount 1) and slot 8
      // that of the second; type 3 here overwrites the tipType 1 that buildChain gave them.
      Bullet targetParticle0 = (Bullet) scene.bodies.items[2].value;
      if (targetParticle0 != null) {
        targetParticle0.type = 3;
        targetParticle0.setScale(1);
        Bullet targetParticle1 = (Bullet) scene.bodies.items[8].value;
        if (targetParticle1 != null) {
          targetParticle1.type = 3;
          targetParticle1.setScale(1.0f);
          Tether link = scene.createLink(targetParticle0, targetParticle1, 150, true, 110, 0.3f, MathUtil.randomIntInRange(0, 360));

          if (link != null) {
            link.setBaseLength(132);
            link.disabled = true;
            link.active = false;
            // createLink counted this link in Stats.total, and this takes it back out because the
            // link starts disabled.
            Stats.total--;
            buildChain(scene, sourceParticle, particleCount + 1, 13, 33, 2, false);
          }
        }
      }
    }
  }

  /**
   * firstSlot must be the slot the first spawned body lands in. From there: center column,
   * then a left column at -chainLength, then a right one at +chainLength, particleCount bodies
   * each, spaced chainLength in y with up to 1 of jitter. Any failed spawn or link returns and
   * leaves the chain partly built.
   */
  private static void buildChain(World scene, Bullet sourceParticle, int particleCount, int firstSlot, float chainLength, int tipType, boolean includeTriangle) {
    // All spawning comes before any linking, so body i of column k sits at firstSlot + k *
    // particleCount + i, which every later index relies on.
    for (int i = 0; i < particleCount; i++) {
      if (scene.spawnBody(MathUtil.randomInRange(-1, 1), MathUtil.randomInRange(-1, 1) + i * chainLength, 11) == null) {
        return;
      }
    }

    if (includeTriangle == true) {
      for (int i = 0; i < particleCount; i++) {
        if (scene.spawnBody(MathUtil.randomInRange(-1, 1) - chainLength, MathUtil.randomInRange(-1, 1) + i * chainLength, 11) == null) {
          return;
        }
      }

      for (int i = 0; i < particleCount; i++) {
        if (scene.spawnBody(MathUtil.randomInRange(-1, 1) + chainLength, MathUtil.randomInRange(-1, 1) + i * chainLength, 11) == null) {
          return;
        }
      }
    }

    int indicesCount = particleCount - 1;
    for (int i = 0; i < indicesCount; i++) {
      if (scene.createLink((Bullet) scene.bodies.items[firstSlot + i].value, (Bullet) scene.bodies.items[firstSlot + i + 1].value, 150, false, 0, 0, 0) == null) {
        return;
      }
    }

    if (includeTriangle == true) {
      for (int i = 0; i < particleCount; i++) {
        // Center body i is linked to left body i here and to right body i below; with
        // particleCount 2 and firstSlot 1 that gives 1-3, 2-4, then 1-5, 2-6.
        if (scene.createLink((Bullet) scene.bodies.items[firstSlot + i].value, (Bullet) scene.bodies.items[firstSlot + particleCount + i].value, 150, false, 0, 0, 0) == null) {
          return;
        }
      }

      for (int i = 0; i < particleCount; i++) {
        if (scene.createLink((Bullet) scene.bodies.items[firstSlot + i].value, (Bullet) scene.bodies.items[firstSlot + particleCount * 2 + i].value, 150, false, 0, 0, 0) == null) {
          return;
        }
      }
    }

    if (scene.createLink((Bullet) scene.bodies.items[firstSlot + 0].value, sourceParticle, 150, false, 0, 0, 0) == null) {
      return;
    }

    // -1 leaves tip types alone; otherwise the last body of each column takes tipType as
    // its type.
    if (tipType == -1) {
      return;
    }

    Bullet p1 = (Bullet) scene.bodies.items[firstSlot + indicesCount].value;

    if (p1 == null) {
      return;
    }

    p1.type = tipType;

    if (includeTriangle == true) {
      p1 = (Bullet) scene.bodies.items[firstSlot + particleCount + indicesCount].value;

      if (p1 == null) {
        return;
      }

      p1.type = tipType;
      p1 = (Bullet) scene.bodies.items[firstSlot + particleCount * 2 + indicesCount].value;

      if (p1 == null) {
        return;
      }

      p1.type = tipType;
    }
  }
}
