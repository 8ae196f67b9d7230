/*
 * Builds and drives a two-column lattice of bodies. buildLattice spawns a right column of type 1
 * and a left column of type 2, and braces them with in-column links, cross diagonals and straight
 * rungs. It then adds an outer column beside each and ties every body to its outer partner.
 * applyWobble looks up to two target bodies, sizes a pull for each from its group's size and pulls
 * toward them.
 */
package game.shooter.core;

public abstract class LatticeBuilder extends ParticleSolver {

   protected static void applyWobble(World world, float scale, float floorScale, float stiffness) {
      int firstGroup = -1;
      int secondGroup = -1;
      // Two lookups run, with the last argument 1 and then 2, and each reads nearFarPair.first
      // right away because the next lookup reuses that shared pair. Only when both return null
      // does a third lookup run with -1, and it fills only first.
      findNearestAndFarthest(nearFarPair, world, -1, -1, 1);
      Bullet first = nearFarPair.first;
      findNearestAndFarthest(nearFarPair, world, -1, -1, 2);
      Bullet second = nearFarPair.first;
      if(first == null && second == null) {
         findNearestAndFarthest(nearFarPair, world, -1, -1, -1);
         first = nearFarPair.first;
      }

      float firstPull;
      if(first != null) {
         firstGroup = groupOf(first);
         if(firstGroup != -1) {
            // While isBelowFloor(world) holds, the group size is scaled by floorScale instead of
            // scale. A null body or group -1 gives a pull of 0.
            if(isBelowFloor(world)) {
               firstPull = groupSize[firstGroup] * floorScale;
            } else {
               firstPull = groupSize[firstGroup] * scale;
            }
         } else {
            firstPull = 0.0F;
         }
      } else {
         firstPull = 0.0F;
      }

      float secondPull;
      if(second != null) {
         secondGroup = groupOf(second);
         if(secondGroup != -1) {
            if(isBelowFloor(world)) {
               secondPull = groupSize[secondGroup] * floorScale;
            } else {
               secondPull = scale * groupSize[secondGroup];
            }
         } else {
            secondPull = 0.0F;
         }
      } else {
         secondPull = 0.0F;
      }

      // Both targets in the same group share the pull
      if(firstGroup == secondGroup) {
         secondPull *= 0.5F;
         firstPull *= 0.5F;
      }

      if(firstGroup != -1) {
         pullTowardTarget(0.0F, 0.0F, world, -1, first, -1, firstPull, firstPull, stiffness);
      }

      if(secondGroup != -1) {
         pullTowardTarget(0.0F, 0.0F, world, -1, second, -1, secondPull, secondPull, stiffness);
      }

   }

   protected static void buildLattice(World world, float offsetFactor, boolean configureRows, float phaseStep, float halfWidth, float spacing, float springOffset, float springFactor, float stiffness, int rows) {
      // Columns are centred on y 0 using the truncated half count. Rows 5 and spacing 10 give y
      // -20, -10, 0, 10, 20, and rows 4 gives -20 to 10.
      float offset = -((float)((int)((float)rows * 0.5F)) * spacing);

      for(int i = 0; i < rows; ++i) {
         Bullet body = world.spawnBody(halfWidth, offset, 9.0F);
         if(body == null) {
            return;
         }

         body.type = 1;
         offset += spacing;
      }

      offset = -((float)((int)((float)rows * 0.5F)) * spacing);

      for(int i = 0; i < rows; ++i) {
         Bullet body = world.spawnBody(-halfWidth, offset, 9.0F);
         if(body == null) {
            return;
         }

         body.type = 2;
         offset += spacing;
      }

      // Taken once both columns exist, so the right column is indices 0 to rows-1 and the left
      // column rows to 2*rows-1.
      int firstOuter = world.bodies.count;

      // Links each body to the next and the one after in its own column. configure runs here only
      // when configureRows is set, with phase i*phaseStep.
      for(int reach = 1; reach < 3; ++reach) {
         for(int i = 0; i < rows - reach; ++i) {
            float phase = (float)i * phaseStep;
            Tether link = world.linkBodies(i, i + reach, stiffness, false, 0.0F, 0.0F, 0.0F);
            if(link == null) {
               return;
            }

            if(configureRows) {
               link.configure(springOffset, springFactor, phase);
            }

            link = world.linkBodies(i + rows, i + reach + rows, stiffness, false, 0.0F, 0.0F, 0.0F);
            if(link == null) {
               return;
            }

            if(configureRows) {
               link.configure(springOffset, springFactor, phase);
            }
         }
      }

      // Diagonals and rungs are configured whatever configureRows is. For rows 5 the lattice gets
      // 8+6 column links, 8 diagonals, 5 rungs and 10 outer links, 37 in all.
      for(int i = 0; i < rows - 1; ++i) {
         float phase = (float)i * phaseStep;
         Tether link = world.linkBodies(i, i + 1 + rows, stiffness, false, 0.0F, 0.0F, 0.0F);
         if(link == null) {
            return;
         }

         link.configure(springOffset, springFactor, phase);
         link = world.linkBodies(i + rows, i + 1, stiffness, false, 0.0F, 0.0F, 0.0F);
         if(link == null) {
            return;
         }

         link.configure(springOffset, springFactor, phase);
      }

      for(int i = 0; i < rows; ++i) {
         float phase = (float)i * phaseStep;
         Tether link = world.linkBodies(i, i + rows, stiffness, false, 0.0F, 0.0F, 0.0F);
         if(link == null) {
            return;
         }

         link.configure(springOffset, springFactor, phase);
      }

      // Outer bodies sit halfWidth*offsetFactor further out at each column body's current y.
      // Unlike the columns, they get no type here.
      float outerOffset = halfWidth * offsetFactor;

      for(int i = 0; i < rows; ++i) {
         Vec2 position = ((Bullet)world.bodies.items[i].value).position;
         Bullet body = world.spawnBody(position.x + outerOffset, position.y, 9.0F);
         if(body == null) {
            return;
         }
      }

      for(int i = 0; i < rows; ++i) {
         Tether link = world.linkBodies(i, i + firstOuter, stiffness, false, 0.0F, 0.0F, 0.0F);
         if(link == null) {
            return;
         }
      }

      for(int i = 0; i < rows; ++i) {
         Vec2 position = ((Bullet)world.bodies.items[rows + i].value).position;
         Bullet body = world.spawnBody(position.x - outerOffset, position.y, 9.0F);
         if(body == null) {
            return;
         }
      }

      for(int i = 0; i < rows; ++i) {
         // The left outer bodies follow the right outer ones, so they start at firstOuter+rows.
         Tether link = world.linkBodies(rows + i, i + firstOuter + rows, stiffness, false, 0.0F, 0.0F, 0.0F);
         if(link == null) {
            return;
         }
      }

   }
}
