package game.shooter.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Text drawing buffers and the character-to-glyph lookup table.
 *
 * <p>{@link #init()} allocates the vertex/color arrays and their direct
 * buffers and fills the character lookup table.</p>
 */
public final class TextBuffers {

    /**
     * GL texture name of the letters atlas (set by GameRenderer.loadTextures).
     */
    public static int textureId;

    /**
     * Maps each supported character (e.g. "a", "z", "0", "9") to its
     * glyph index.
     */
    private static HashMap charIndex;

    private static float[] vertexArray;

    private static FloatBuffer vertexBuffer;

    private static float[] colorArray;

    private static FloatBuffer colorBuffer;

    private static float[] texCoordArray;

    private static FloatBuffer texCoordBuffer;

    private static float white;

    // Counts for drawing
    private static int vertexCount;
    private static int colorCount;
    private static int texCoordCount;

    /**
     * Allocates internal buffers and fills the character→index HashMap.
     */
    public static void init() {
        // Allocate vertex array (1200 floats) and a native-order direct buffer of the same size
        vertexArray = new float[1200];
        // Each float takes 4 bytes. Native order is set before asFloatBuffer() because the float
        // view takes the byte order in effect when it is created.
        ByteBuffer vb = ByteBuffer.allocateDirect(vertexArray.length * 4);
        vb.order(ByteOrder.nativeOrder());
        vertexBuffer = vb.asFloatBuffer();

        // Allocate color array
        colorArray = new float[2400];
        ByteBuffer cb = ByteBuffer.allocateDirect(colorArray.length * 4);
        cb.order(ByteOrder.nativeOrder());
        colorBuffer = cb.asFloatBuffer();

        texCoordArray = new float[1200];
        ByteBuffer tb = ByteBuffer.allocateDirect(texCoordArray.length * 4);
        tb.order(ByteOrder.nativeOrder());
        texCoordBuffer = tb.asFloatBuffer();

        // Populate character-to-index lookup table
        charIndex = new HashMap();
        // Keys are one-character Strings, so a lookup with a Character never matches. The layout
        // is lowercase 0–25, digits 26–35, uppercase 36–61 and punctuation 62–93; "C" is 36 + 2 =
        // 38. A character not listed, such as a space, gets null from get().
        charIndex.put("a", 0);
        charIndex.put("b", 1);
        charIndex.put("c", 2);
        charIndex.put("d", 3);
        charIndex.put("e", 4);
        charIndex.put("f", 5);
        charIndex.put("g", 6);
        charIndex.put("h", 7);
        charIndex.put("i", 8);
        charIndex.put("j", 9);
        charIndex.put("k", 10);
        charIndex.put("l", 11);
        charIndex.put("m", 12);
        charIndex.put("n", 13);
        charIndex.put("o", 14);
        charIndex.put("p", 15);
        charIndex.put("q", 16);
        charIndex.put("r", 17);
        charIndex.put("s", 18);
        charIndex.put("t", 19);
        charIndex.put("u", 20);
        charIndex.put("v", 21);
        charIndex.put("w", 22);
        charIndex.put("x", 23);
        charIndex.put("y", 24);
        charIndex.put("z", 25);
        charIndex.put("0", 26);
        charIndex.put("1", 27);
        charIndex.put("2", 28);
        charIndex.put("3", 29);
        charIndex.put("4", 30);
        charIndex.put("5", 31);
        charIndex.put("6", 32);
        charIndex.put("7", 33);
        charIndex.put("8", 34);
        charIndex.put("9", 35);
        charIndex.put("A", 36);
        charIndex.put("B", 37);
        charIndex.put("C", 38);
        charIndex.put("D", 39);
        charIndex.put("E", 40);
        charIndex.put("F", 41);
        charIndex.put("G", 42);
        charIndex.put("H", 43);
        charIndex.put("I", 44);
        charIndex.put("J", 45);
        charIndex.put("K", 46);
        charIndex.put("L", 47);
        charIndex.put("M", 48);
        charIndex.put("N", 49);
        charIndex.put("O", 50);
        charIndex.put("P", 51);
        charIndex.put("Q", 52);
        charIndex.put("R", 53);
        charIndex.put("S", 54);
        charIndex.put("T", 55);
        charIndex.put("U", 56);
        charIndex.put("V", 57);
        charIndex.put("W", 58);
        charIndex.put("X", 59);
        charIndex.put("Y", 60);
        charIndex.put("Z", 61);
        charIndex.put("-", 62);
        charIndex.put("+", 63);
        charIndex.put(",", 64);
        charIndex.put(".", 65);
        charIndex.put("=", 66);
        charIndex.put("_", 67);
        charIndex.put("[", 68);
        charIndex.put("]", 69);
        charIndex.put("{", 70);
        charIndex.put("}", 71);
        charIndex.put("(", 72);
        charIndex.put(")", 73);
        charIndex.put("'", 74);
        charIndex.put("\"", 75);
        charIndex.put("<", 76);
        charIndex.put(">", 77);
        charIndex.put("/", 78);
        charIndex.put("\\", 79);
        charIndex.put("|", 80);
        charIndex.put("*", 81);
        charIndex.put("&", 82);
        charIndex.put("^", 83);
        charIndex.put("%", 84);
        charIndex.put("$", 85);
        charIndex.put("#", 86);
        charIndex.put("@", 87);
        charIndex.put("!", 88);
        charIndex.put("`", 89);
        charIndex.put("~", 90);
        charIndex.put(";", 91);
        charIndex.put(":", 92);
        charIndex.put("?", 93);

        // Reset state
        textureId = 0;
        vertexCount = 0;
        colorCount = 0;
    }

    /**
     * Starts a batch drawn from the letters atlas in white at intensity white (DigitBatch.begin).
     * GL constants: GL_TEXTURE_2D (3553), GL_FLOAT (5126).
     */
    public static void begin(GL10 gl, float white) {
        vertexCount = 0;
        colorCount = 0;
        texCoordCount = 0;
        TextBuffers.white = white;
        gl.glBindTexture(3553, textureId);
        gl.glColorPointer(4, 5126, 0, colorBuffer);
        gl.glVertexPointer(2, 5126, 0, vertexBuffer);
        gl.glTexCoordPointer(2, 5126, 0, texCoordBuffer);
    }

    /**
     * Adds text with its top edge at y, as DigitBatch.drawText: glyphs keep the 40:59 cell aspect.
     * The atlas is 16 columns by 6 rows, glyph i at column i % 16 and row i / 16 from the top. A
     * character without a glyph (a space) takes a cell and draws nothing. At most 100 glyphs fit
     * in one batch.
     */
    public static void draw(String text, float x, float y, float height, boolean centered, float scale, float alpha) {
        int length = text.length();
        float glyphWidth = 40.0f * (height / 59.0f) * scale;
        float glyphHeight = height * scale;
        if (centered) {
            x -= length * glyphWidth * 0.5f;
            y -= 0.5f * glyphHeight;
        }
        for (int i = 0; i < length; i++) {
            Integer glyph = (Integer) charIndex.get(String.valueOf(text.charAt(i)));
            if (glyph == null) {
                continue;
            }
            float u0 = (glyph % 16) / 16.0f;
            float u1 = u0 + 1.0f / 16.0f;
            float v0 = (glyph / 16) / 6.0f;
            float v1 = v0 + 1.0f / 6.0f;
            float x0 = i * glyphWidth + x;
            float x1 = x0 + glyphWidth;
            float y1 = y - glyphHeight;
            float[] quad = {x0, y, x1, y, x0, y1, x1, y, x0, y1, x1, y1};
            float[] uv = {u0, v0, u1, v0, u0, v1, u1, v0, u0, v1, u1, v1};
            for (int k = 0; k < 12; k++) {
                vertexArray[vertexCount++] = quad[k];
                texCoordArray[texCoordCount++] = uv[k];
            }
            for (int k = 0; k < 6; k++) {
                colorArray[colorCount++] = white;
                colorArray[colorCount++] = white;
                colorArray[colorCount++] = white;
                colorArray[colorCount++] = alpha;
            }
        }
    }

    /** Draws the batch as triangles (mode 4), two floats per vertex. */
    public static void end(GL10 gl) {
        vertexBuffer.put(vertexArray, 0, vertexCount);
        vertexBuffer.position(0);
        colorBuffer.put(colorArray, 0, colorCount);
        colorBuffer.position(0);
        texCoordBuffer.put(texCoordArray, 0, texCoordCount);
        texCoordBuffer.position(0);
        gl.glDrawArrays(4, 0, vertexCount / 2);
    }

}
