package game.shooter.core;

/**
 * Holds two guns as parallel arrays. Index 0 is written by gun1Fire and index 1 by gun2Fire.
 */
public final class Launcher {

   public boolean active[];
   public int bulletDamage[];
   public int bulletSpeed[];
   public int count[];
   public ParticleSolver emitterScale[];
   public boolean isMine[];
   public int radius[];
   public int glueSegments[];
   public boolean locked[];
   public int targetSpriteIndex[];

   public Launcher() {
      this.active = new boolean[2];
      this.bulletDamage = new int[2];
      this.bulletSpeed = new int[2];
      this.count = new int[2];
      this.emitterScale = new ParticleSolver[2];
      this.isMine = new boolean[2];
      this.radius = new int[2];
      this.glueSegments = new int[2];
      this.locked = new boolean[2];
      this.targetSpriteIndex = new int[2];

      for(int i = 0; i < 2; ++i) {
         this.active[i] = false;
         this.bulletDamage[i] = 0;
         this.bulletSpeed[i] = 0;
         this.count[i] = 0;
         this.emitterScale[i] = null;
         this.isMine[i] = true;
         this.radius[i] = 0;
         this.glueSegments[i] = 0;
         this.locked[i] = true;
         this.targetSpriteIndex[i] = -1;
      }

      // These resets overwrite the loop's defaults, so each gun starts inactive with glueSegments
      // and radius at -1.
      this.gunReset(0);
      this.gunReset(1);
   }

   public final void gun1Fire(float damage, int speed, ParticleSolver emitter, int segments, int amount, boolean mine) {
      this.active[0] = true;
      this.bulletDamage[0] = (int)damage;
      this.bulletSpeed[0] = speed;
      this.emitterScale[0] = emitter;
      this.glueSegments[0] = segments;
      this.count[0] = amount;
      // radius is the truncated damage minus one. Damage 3.7 gives 3 and radius 2, and zero damage
      // gives -1.
      this.radius[0] = this.bulletDamage[0] - 1;
      this.isMine[0] = mine;
      this.locked[0] = true;
      this.targetSpriteIndex[0] = -1;
   }

   /**
    * Any gun value other than 0 resets gun 1.
    */
   public final void gunReset(int gun) {
      if (gun == 0) {
         this.gun1Fire(0.0F, 0, null, -1, 0, true);
         // The fire call marks the gun active, so it is cleared afterwards.
         this.active[0] = false;
      } else {
         this.gun2Fire(0.0F, 0, null, -1, 0, true);
         this.active[1] = false;
      }
   }

   public final void gun2Fire(float damage, int speed, ParticleSolver emitter, int segments, int amount, boolean mine) {
      this.active[1] = true;
      this.bulletDamage[1] = (int)damage;
      this.bulletSpeed[1] = speed;
      this.emitterScale[1] = emitter;
      this.glueSegments[1] = segments;
      this.count[1] = amount;
      this.radius[1] = this.bulletDamage[1] - 1;
      this.isMine[1] = mine;
      this.locked[1] = true;
      this.targetSpriteIndex[1] = -1;
   }
}
