/*
 * Builds a bridge as an indexed chain of bodies: count+1 deck bodies spaced along y at x 0, each
 * linked to the next. Links name bodies by index, and the code treats the deck as indices 0 to
 * count. Then either two side bodies braced to the middle deck body are added, or, when mirrored
 * is set, clones of body 0 flank the inner deck bodies and are tied to them. A null from any
 * spawn, clone or link ends the build, keeping whatever was already made.
 */
package game.shooter.core;

public abstract class BridgeBuilder extends ParticleSolver {

   protected static void buildBridge(World world, int count, boolean mirrored, float offsetFactor, float spacing, float stiffness, boolean braced, boolean elastic) {
      for(int i = 0; i < count + 1; ++i) {
         Bullet body = world.spawnBody(0.0F, (float)i * spacing, 11.0F);
         if (body == null) {
            return;
         }

         body.type = 0;
      }

      for(int i = 0; i < count; ++i) {
         Tether link = world.linkBodies(i, i + 1, stiffness, false, 0.0F, 0.0F, 0.0F);
         if (link == null) {
            return;
         }
      }

      if (braced) {
         float sideOffset = (float)3 * spacing;
         // The middle deck index truncates count/2: count 5 gives 2 and count 3 gives 1.
         int middle = (int)(0.5F * (float)count);
         Bullet left = world.spawnBody(-sideOffset, (float)middle * spacing, 11.0F);
         if (left == null) {
            return;
         }

         left.type = 0;
         Bullet right = world.spawnBody(sideOffset, (float)middle * spacing, 11.0F);
         if (right == null) {
            return;
         }

         right.type = 0;
         // These indices treat the two side bodies as count+1 and count+2, right after the deck.
         Tether link = world.linkBodies(middle, count + 1, stiffness, false, 0.0F, 0.0F, 0.0F);
         if (link == null) {
            return;
         }

         Tether secondLink = world.linkBodies(middle, count + 2, stiffness, false, 0.0F, 0.0F, 0.0F);
         if (secondLink == null) {
            return;
         }
      } else if (mirrored) {
         Bullet first = (Bullet)world.bodies.items[0].value;
         float sideOffset = offsetFactor * spacing;

         for(int i = 1; i < count; ++i) {
            Bullet clone = world.cloneBody(sideOffset, (float)i * spacing, first);
            if (clone == null) {
               return;
            }
         }

         for(int i = 1; i < count; ++i) {
            Bullet clone = world.cloneBody(-sideOffset, (float)i * spacing, first);
            if (clone == null) {
               return;
            }
         }

         float baseAngle = MathUtil.randomInRange(0.0F, 360.0F);
         // Integer division: count 5 gives 72 and count 7 gives 51.
         int angleStep = 360 / count;
         float springOffset = spacing * 0.25F;

         // Link each deck body to its clone on both sides
         for(int i = 1; i < count; ++i) {
            Tether link = world.linkBodies(i, i + count, stiffness, elastic, springOffset, 0.3F, baseAngle + (float)i * (float)angleStep);
            if (link == null) {
               return;
            }

            // Right clones sit at i+count and left clones at i+2*count-1. For count 3 the deck is
            // 0-3, the right clones 4-5 and the left clones 6-7.
            link = world.linkBodies(i, i + count + count - 1, stiffness, elastic, springOffset, 0.3F, baseAngle + (float)i * (float)angleStep);
            if (link == null) {
               return;
            }
         }
      }

   }
}
