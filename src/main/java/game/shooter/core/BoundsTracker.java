/*
 * Holds per-shape scratch data: seven float arrays of 20 entries, 84 shorts, 40 vertex floats,
 * three counters and a bounding box. The constructor allocates and zeroes every array once, then
 * calls reset. reset clears only the counters and the box and leaves array contents as they are,
 * so it can run between uses without reallocating.
 */
package game.shooter.core;

public final class BoundsTracker {

   public int index;
   public int count;
   public int step;
   public float minX;
   public float maxX;
   public float minY;
   public float maxY;
   public float[] ts;
   public short[] indices;
   public float[] xs;
   public float[] ys;
   public float[] us;
   public float[] vs;
   public float[] vertices;
   public float[] ws;
   public float[] zs;


   public BoundsTracker() {
      this.xs = new float[20];
      this.ys = new float[20];
      this.us = new float[20];
      this.vs = new float[20];
      this.ws = new float[20];
      this.zs = new float[20];
      this.ts = new float[20];

      for(int i = 0; i < 20; ++i) {
         this.xs[i] = 0.0F;
         this.ys[i] = 0.0F;
         this.us[i] = 0.0F;
         this.vs[i] = 0.0F;
         this.ws[i] = 0.0F;
         this.zs[i] = 0.0F;
         this.ts[i] = 0.0F;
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
      this.count = 0;
      this.index = 0;
      this.step = 0;
      // minX and minY start at +1e13 and maxX and maxY at -1e13, far beyond any coordinate,
      // so the first compared value replaces them.
      this.minX = 1.0E13F;
      this.maxX = -1.0E13F;
      this.minY = 1.0E13F;
      this.maxY = -1.0E13F;
   }
}
