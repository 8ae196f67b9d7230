/*
 * Base quad sprite. draw fills two triangles from position, width and height, with full texture
 * coverage and white vertex colours tinted by the owner's alpha, then passes the arrays and direct
 * buffers to Widget.drawQuad. allocateBuffers must run before draw, because the arrays and buffers
 * are created only there. The update and touch hooks do nothing by default.
 */
package game.shooter.core;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public abstract class Sprite {
    protected FloatBuffer texCoordBuffer;
    protected FloatBuffer colorBuffer;
    protected float[] vertices;
    protected float[] texCoords;
    protected float[] colors;
    public float width;
    public float height;
    public String name;
    public float marginY = 0f;
    public float marginX = 0f;
    public Vec2 position = new Vec2();
    public Vec2 layoutOffset = new Vec2();
    protected Widget owner;
    protected FloatBuffer vertexBuffer;
    /**
     * layoutOffset starts at (-1, -1); an x of -1 centres the sprite in its widget.
     */
    public Sprite(Widget ownerWidget) {
        layoutOffset.x = -1;
        layoutOffset.y = -1;
        this.owner = ownerWidget;
    }
    public void update() {}
    public void onTouchUp(float touchX, float touchY) {}
    public void onTouchDown(float touchX, float touchY) {}
    public void onTouchMove(float touchX, float touchY) {}
    /**
     * Triangle 1 uses bottom-left, bottom-right and top-left; triangle 2 uses bottom-right,
     * top-left and top-right, so the two triangles share the diagonal from bottom-right to
     * top-left.
     */
    public void draw(GL10 gl) {
        // Triangle 1
        vertices[0] = position.x;
        vertices[1] = position.y;
        vertices[2] = position.x + width;
        vertices[3] = position.y;
        vertices[4] = position.x;
        vertices[5] = position.y + height;

        // Texture coordinates span the full 0 to 1 square, with t equal to 1 on the bottom edge
        // and 0 on the top edge.
        texCoords[0] = 0;
        texCoords[1] = 1;
        texCoords[2] = 1;
        texCoords[3] = 1;
        texCoords[4] = 0;
        texCoords[5] = 0;

        // Each vertex gets four RGBA floats: white, with the owner widget's alpha, so fading the
        // widget fades the sprite.
        colors[0] = 1;
        colors[1] = 1;
        colors[2] = 1;
        colors[3] = owner.alpha;
        colors[4] = 1;
        colors[5] = 1;
        colors[6] = 1;
        colors[7] = owner.alpha;
        colors[8] = 1;
        colors[9] = 1;
        colors[10] = 1;
        colors[11] = owner.alpha;

        // Triangle 2
        vertices[6] = position.x + width;
        vertices[7] = position.y;
        vertices[8] = position.x;
        vertices[9] = position.y + height;
        vertices[10] = position.x + width;
        vertices[11] = position.y + height;

        texCoords[6] = 1;
        texCoords[7] = 1;
        texCoords[8] = 0;
        texCoords[9] = 0;
        texCoords[10] = 1;
        texCoords[11] = 0;

        colors[12] = 1;
        colors[13] = 1;
        colors[14] = 1;
        colors[15] = owner.alpha;
        colors[16] = 1;
        colors[17] = 1;
        colors[18] = 1;
        colors[19] = owner.alpha;
        colors[20] = 1;
        colors[21] = 1;
        colors[22] = 1;
        colors[23] = owner.alpha;

        // The arrays are refilled on every call, so a change of position or size shows on the next
        // draw.
        Widget.drawQuad(gl, vertexBuffer, vertices, texCoordBuffer, texCoords, colorBuffer, colors);
    }
    public void loadTextures(GL10 gl, Context context) {}
    public void allocateBuffers() {
        // Six 2D vertices need 12 floats for positions and 12 for texture coordinates; six RGBA
        // colours need 24.
        vertices = new float[12];
        texCoords = new float[12];
        colors = new float[24];

        // Byte sizes are float counts times 4, so 12 floats take 48 bytes and 24 take 96. Native
        // order is set before asFloatBuffer, so the views use it.
        ByteBuffer vbb = ByteBuffer.allocateDirect(48);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();

        ByteBuffer tbb = ByteBuffer.allocateDirect(48);
        tbb.order(ByteOrder.nativeOrder());
        texCoordBuffer = tbb.asFloatBuffer();

        ByteBuffer cbb = ByteBuffer.allocateDirect(96);
        cbb.order(ByteOrder.nativeOrder());
        colorBuffer = cbb.asFloatBuffer();
    }
}
