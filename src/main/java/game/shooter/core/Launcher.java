/*
 * Stores the settings of two guns in parallel two-element arrays. configureFirst and
 * configureSecond each write every array at their index, marking the slot active and ready with
 * target -1. clearSlot reuses them with zero values, id -1 and no emitter, then marks the slot
 * inactive.
 */
package game.shooter.core;

/**
 * Holds two guns as parallel arrays. Index 0 is written by configureFirst and index 1 by configureSecond.
 */
public final class Launcher {

   public boolean active[];
   public int values[];
   public int types[];
   public int counts[];
   public ParticleSolver shapes[];
   public boolean flags[];
   public int limits[];
   public int ids[];
   public boolean ready[];
   public int targets[];

   public Launcher() {
      this.active = new boolean[2];
      this.values = new int[2];
      this.types = new int[2];
      this.counts = new int[2];
      this.shapes = new ParticleSolver[2];
      this.flags = new boolean[2];
      this.limits = new int[2];
      this.ids = new int[2];
      this.ready = new boolean[2];
      this.targets = new int[2];

      for(int i = 0; i < 2; ++i) {
         this.active[i] = false;
         this.values[i] = 0;
         this.types[i] = 0;
         this.counts[i] = 0;
         this.shapes[i] = null;
         this.flags[i] = true;
         this.limits[i] = 0;
         this.ids[i] = 0;
         this.ready[i] = true;
         this.targets[i] = -1;
      }

      // These resets overwrite the loop's defaults, so each gun starts inactive with ids
      // and limits at -1.
      this.clearSlot(0);
      this.clearSlot(1);
   }

   /**
    * Arguments map speed to types, segments to ids, amount to counts and mine to flags. damage is
    * truncated toward zero into values.
    */
   public final void configureFirst(float damage, int speed, ParticleSolver emitter, int segments, int amount, boolean mine) {
      this.active[0] = true;
      this.values[0] = (int)damage;
      this.types[0] = speed;
      this.shapes[0] = emitter;
      this.ids[0] = segments;
      this.counts[0] = amount;
      // limits is the truncated damage minus one. Damage 3.7 gives 3 and limits 2, and zero damage
      // gives -1.
      this.limits[0] = this.values[0] - 1;
      this.flags[0] = mine;
      this.ready[0] = true;
      this.targets[0] = -1;
   }

   /**
    * Any gun number other than 0 clears slot 1, so 5 resets the second gun.
    */
   public final void clearSlot(int gun) {
      if (gun == 0) {
         this.configureFirst(0.0F, 0, null, -1, 0, true);
         this.active[0] = false;
      } else {
         this.configureSecond(0.0F, 0, null, -1, 0, true);
         this.active[1] = false;
      }
   }

   /**
    * Same as configureFirst but for index 1, and limits is again values minus one.
    */
   public final void configureSecond(float damage, int speed, ParticleSolver emitter, int segments, int amount, boolean mine) {
      this.active[1] = true;
      this.values[1] = (int)damage;
      this.types[1] = speed;
      this.shapes[1] = emitter;
      this.ids[1] = segments;
      this.counts[1] = amount;
      this.limits[1] = this.values[1] - 1;
      this.flags[1] = mine;
      this.ready[1] = true;
      this.targets[1] = -1;
   }
}
