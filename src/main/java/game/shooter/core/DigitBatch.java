/*
 * Renders strings of decimal digits from one texture strip in batches of textured, colored
 * triangles through fixed-function OpenGL ES 1.x. init allocates the client-side float arrays and
 * the direct buffers once, and loadTexture creates and fills the glyph texture. Each frame, begin
 * resets the fill counters and points GL at the direct buffers, drawText appends quads for any
 * number of strings, and flush copies the arrays into the buffers and issues one draw call. All
 * state is static, so only one batch can be open at a time.
 */
package game.shooter.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class DigitBatch {
  /**
   * Each digit occupies a 40 by 59 pixel cell. Digit d spans pixels d*40 to d*40+40 across a strip
   * that is 401 pixels wide, which textureSize turns into 0..1 texture coordinates.
   */
  private static int frameHeight = 59;
  private static int frameWidth = 40;
  private static float[] texCoords;
  private static FloatBuffer texCoordBuffer;
  private static int texCoordCount;
  private static int[] textureIds;
  private static int textureSize = 401;
  private static float[] vertices;
  private static FloatBuffer vertexBuffer;
  private static int vertexCount;
  private static float[] colors;
  private static FloatBuffer colorBuffer;
  private static int colorCount;
  private static float red;
  private static float green;
  private static float blue;

  /**
   * Resetting the counters drops anything appended since the last flush. Only red is taken from
   * the caller, while green and blue are forced to 0. The array pointers stay bound to the same
   * direct buffers that flush refills, so they stay valid for the whole batch.
   */
  public static void begin(GL10 gl10, float red) {
    vertexCount = 0;
    texCoordCount = 0;
    colorCount = 0;
    DigitBatch.red = red;
    green = 0.0f;
    blue = 0.0f;
    gl10.glBindTexture(3553, textureIds[0]);
    gl10.glColorPointer(4, 5126, 0, colorBuffer);
    gl10.glVertexPointer(2, 5126, 0, vertexBuffer);
    gl10.glTexCoordPointer(2, 5126, 0, texCoordBuffer);
  }

  public static void drawText(String text, float x, float y, float height, boolean centered, float scale, float alpha) {
    int length = text.length();
    // Glyph width keeps the cell's 40:59 aspect at the requested height. For example, height 118
    // and scale 0.5 give width 40*(118/59)*0.5 = 40 and a drawn height of 59.
    float scaledGlyphWidth = frameWidth * (height / frameHeight) * scale;
    float scaledHeight = height * scale;
    if (centered) {
      // Shifts the origin left by half the string width and by half the height. For example, "123"
      // with a glyph width of 40 moves x left by 60.
      x -= length * scaledGlyphWidth * 0.5f;
      y -= 0.5f * scaledHeight;
    }
    for (int i = 0; i < length; i++) {
      // A non-digit character is not drawn, but i still advances, so it leaves a blank cell in the
      // row.
      int digit = Character.digit(text.charAt(i), 10);
      if (digit >= 0 && digit < 10) {
        float uStart = digit * frameWidth;
        float uEnd = frameWidth + uStart;
        float x0 = i * scaledGlyphWidth + x;
        float x1 = x0 + scaledGlyphWidth;
        // The quad hangs downward from y to y1 = y - scaledHeight. The vertex order below matches
        // the texture coordinates, with v = 0 at the top edge.
        float y1 = y - scaledHeight;
        // Two triangles per glyph
        vertices[vertexCount++] = x0;
        vertices[vertexCount++] = y;
        vertices[vertexCount++] = x1;
        vertices[vertexCount++] = y;
        vertices[vertexCount++] = x0;
        vertices[vertexCount++] = y1;
        vertices[vertexCount++] = x1;
        vertices[vertexCount++] = y;
        vertices[vertexCount++] = x0;
        vertices[vertexCount++] = y1;
        vertices[vertexCount++] = x1;
        vertices[vertexCount++] = y1;
        // For example, digit 3 maps to pixels 120..160, so u runs from 120/401 to 160/401.
        float u0 = uStart / textureSize;
        float u1 = uEnd / textureSize;
        texCoords[texCoordCount++] = u0;
        texCoords[texCoordCount++] = 0.0f;
        texCoords[texCoordCount++] = u1;
        texCoords[texCoordCount++] = 0.0f;
        texCoords[texCoordCount++] = u0;
        texCoords[texCoordCount++] = 1.0f;
        texCoords[texCoordCount++] = u1;
        texCoords[texCoordCount++] = 0.0f;
        texCoords[texCoordCount++] = u0;
        texCoords[texCoordCount++] = 1.0f;
        texCoords[texCoordCount++] = u1;
        texCoords[texCoordCount++] = 1.0f;
        // One RGBA color per vertex
        colors[colorCount++] = red;
        colors[colorCount++] = green;
        colors[colorCount++] = blue;
        colors[colorCount++] = alpha;
        colors[colorCount++] = red;
        colors[colorCount++] = green;
        colors[colorCount++] = blue;
        colors[colorCount++] = alpha;
        colors[colorCount++] = red;
        colors[colorCount++] = green;
        colors[colorCount++] = blue;
        colors[colorCount++] = alpha;
        colors[colorCount++] = red;
        colors[colorCount++] = green;
        colors[colorCount++] = blue;
        colors[colorCount++] = alpha;
        colors[colorCount++] = red;
        colors[colorCount++] = green;
        colors[colorCount++] = blue;
        colors[colorCount++] = alpha;
        colors[colorCount++] = red;
        colors[colorCount++] = green;
        colors[colorCount++] = blue;
        colors[colorCount++] = alpha;
      }
    }
  }

  public static void flush(GL10 gl10) {
    // put advances each buffer's position, so position(0) rewinds it and GL reads the data from
    // the start. The next flush then overwrites the buffers from index 0.
    vertexBuffer.put(vertices, 0, vertexCount);
    ((Buffer) vertexBuffer).position(0);
    colorBuffer.put(colors, 0, colorCount);
    ((Buffer) colorBuffer).position(0);
    texCoordBuffer.put(texCoords, 0, texCoordCount);
    ((Buffer) texCoordBuffer).position(0);
    // Each vertex is two floats, so vertexCount/2 is the vertex count. Mode 4 draws every three
    // vertices as one triangle.
    gl10.glDrawArrays(4, 0, vertexCount / 2);
  }

  public static void init() {
    // 1200 floats at 12 per glyph allows 100 glyphs per batch. The color array of 2400 floats at
    // 24 per glyph gives the same limit, and each direct buffer holds 4 bytes per float.
    vertices = new float[1200];
    ByteBuffer vb = ByteBuffer.allocateDirect(4800);
    vb.order(ByteOrder.nativeOrder());
    vertexBuffer = vb.asFloatBuffer();
    colors = new float[2400];
    ByteBuffer cb = ByteBuffer.allocateDirect(9600);
    cb.order(ByteOrder.nativeOrder());
    colorBuffer = cb.asFloatBuffer();
    texCoords = new float[1200];
    ByteBuffer tb = ByteBuffer.allocateDirect(4800);
    tb.order(ByteOrder.nativeOrder());
    texCoordBuffer = tb.asFloatBuffer();
    vertexCount = 0;
    texCoordCount = 0;
    colorCount = 0;
    red = 0.0f;
    green = 0.0f;
    blue = 0.0f;
  }

  /**
   * Needs a live GL context. It must run before begin, which binds textureIds[0].
   */
  public static void loadTexture(GL10 gl10) {
    int[] tempTex = new int[1];
    gl10.glGenTextures(1, tempTex, 0);
    textureIds = new int[1];
    textureIds[0] = tempTex[0];
    GameRenderer.loadTexture(gl10, textureIds[0], R.drawable.digits_white);
  }
}
