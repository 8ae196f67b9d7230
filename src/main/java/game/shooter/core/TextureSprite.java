/*
 * Draws the parent sprite with this sprite's own GL texture bound, and draws nothing while visible
 * is false. loadTextures has to run on the GL thread before draw, since it generates the texture
 * name and loads resource resId into it.
 */
package game.shooter.core;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public final class TextureSprite extends Sprite {

    private int textureId;
    public int resId;
    public boolean visible;

    public TextureSprite(Widget widget) {
        super(widget);
        this.visible = true;
    }

    @Override
    public final void draw(GL10 gl) {
        if (!this.visible) {
            return;
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
        super.draw(gl);
    }

    @Override
    public final void loadTextures(GL10 gl, Context context) {
        // glGenTextures writes one new texture name into this one-element array, which is then
        // kept in textureId.
        int[] textureIds = new int[1];
        gl.glGenTextures(1, textureIds, 0);
        this.textureId = textureIds[0];
        Widget.loadTexture(gl, context, this.textureId, this.resId);
    }
}
