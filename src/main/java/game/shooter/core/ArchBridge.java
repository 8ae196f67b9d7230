/*
 * Builds a bridge-shaped particle formation and then advances it each tick. onStepIndexed builds
 * the bridge for the chosen variant and sets the world's damping, time scale, break limit, spawn
 * delay and colours. Each onStep separates particles. On even ticks it also adds gravity, groups
 * the bodies and, when a group exists, pulls it toward the body the lookup leaves in
 * nearFarPair.first, with a strength set by span and that group's size.
 */
package game.shooter.core;

public final class ArchBridge extends BridgeBuilder {

   private float drag;
   private float span;
   private float speed;
   private float stiffness;


   @Override
   public final void onStep(World world) {
      this.separateParticles(this.drag, this.speed, world);
      if(world.elapsedTicks % 2L == 0L) {
         this.applyGravity(world, 2);
         int formation = this.buildGroups(world);
         if(formation != -1) {
            this.findNearestAndFarthest(nearFarPair, world, formation, -1, -1);
            if(nearFarPair.first != null) {
               // Pull grows with group size: span 500 and a group of 4 give 2000 on both axes.
               float pull = this.span * groupSize[formation];
               this.pullTowardTarget(0.0F, 0.0F, world, -1, nearFarPair.first, -1, pull, pull, this.stiffness);
            }
         }
      }

   }

   @Override
   public final void onStepIndexed(World world, int variant) {
      if(variant == 1) {
         buildBridge(world, 5, true, 0.7F, 70.0F, 250.0F, false, true);
         this.span = 500.0F;
      } else if(variant == 2) {
         buildBridge(world, 8, true, 0.7F, 70.0F, 250.0F, false, true);
         this.span = 500.0F;
      } else {
         buildBridge(world, 3, true, 0.7F, 70.0F, 250.0F, false, true);
         this.span = 620.0F;
      }

      world.damping = 0.93F;
      world.setTimeScale(1.0F);
      // The result is truncated to int, so 13 links give 9.
      world.breakLimit = (int)((float)world.links.count * 0.75F);
      world.setMode(1, 11.0F);
      world.clearCounts();
      world.spawnDelay = 24.0F;
      if(variant == 1) {
         this.setColors(world, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 0.0F);
      } else if(variant == 2) {
         this.setColors(world, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F);
      } else {
         this.setColors(world, 1.0F, 0.5F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F);
      }

   }

   /**
    * Sets the tuning values. onStepIndexed later overwrites span with 500 or 620, so drag, speed
    * and stiffness keep these values but span does not.
    */
   public final void resetDefaults() {
      this.drag = 100.0F;
      this.speed = 50000.0F;
      this.span = 400.0F;
      this.stiffness = 80.0F;
   }
}
