package game.shooter.core;

/**
 * Each array has twenty slots, and vertices holds 40 floats, two per slot.
 */
public final class BoundsTracker {

   public int activeCount;
   public int drawBuffers;
   public int bodyCount;
   public float originX;
   public float fromY;
   public float originY;
   public float toY;
   public float[] frameDuration;
   public short[] indices;
   public float[] posX;
   public float[] posY;
   public float[] velX;
   public float[] velY;
   public float[] vertices;
   public float[] seedX;
   public float[] seedY;


   public BoundsTracker() {
      this.posX = new float[20];
      this.posY = new float[20];
      this.velX = new float[20];
      this.velY = new float[20];
      this.seedX = new float[20];
      this.seedY = new float[20];
      this.frameDuration = new float[20];

      // New Java arrays are already zeroed, so these loops only restate the defaults.
      for(int i = 0; i < 20; ++i) {
         this.posX[i] = 0.0F;
         this.posY[i] = 0.0F;
         this.velX[i] = 0.0F;
         this.velY[i] = 0.0F;
         this.seedX[i] = 0.0F;
         this.seedY[i] = 0.0F;
         this.frameDuration[i] = 0.0F;
      }

      this.indices = new short[84];

      for(int i = 0; i < 84; ++i) {
         this.indices[i] = 0;
      }

      this.vertices = new float[40];

      for(int i = 0; i < 40; ++i) {
         this.vertices[i] = 0.0F;
      }

      this.reset();
   }

   public final void reset() {
      this.drawBuffers = 0;
      this.activeCount = 0;
      this.bodyCount = 0;
      // originX and originY start at +1e13 and fromY and toY at -1e13, far beyond any coordinate,
      // so the first compared value replaces them.
      this.originX = 1.0E13F;
      this.fromY = -1.0E13F;
      this.originY = 1.0E13F;
      this.toY = -1.0E13F;
   }
}
