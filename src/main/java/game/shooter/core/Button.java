/*
 * A touchable sprite that keeps a pressed flag from touch-down to touch-up and draws one of up to
 * three textures. loadTextures must run before draw, or the texture ids are still 0 when bound.
 * update clears the press when the owning widget closes.
 */
package game.shooter.core;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

/**
 * A click needs both the down and the up touch inside the margin-widened bounds. It is reported by
 * setting Widget.clickedElement.
 */
public final class Button extends Sprite {
    public boolean enabled = true;
    public boolean visible = true;
    public int upTextureResource;
    private int upTextureId;
    public int downTextureResource;
    private int downTextureId;
    public int disabledTextureResource = -1;
    private int disabledTextureId;
    private boolean pressed;
    public Button(Widget owner) {
        super(owner);
    }
    @Override
    public final void update() {
        // A closing widget drops any press, so the down texture is not left showing.
        if (owner.closing) {
            pressed = false;
        }
    }
    @Override
    public final void onTouchUp(float touchX, float touchY) {
        // A hidden or disabled button returns before pressed is cleared, so a press made earlier
        // stays set.
        if ((!visible) || (!enabled)) {
            return;
        }
        float left = position.x;
        float bottom = position.y;
        // The bounds grow by the margins on each side. With position (100, 50), width 40 and
        // marginX 10, x from 90 to 150 is accepted.
        if ((left - marginX <= touchX) && (left + width + marginX >= touchX) &&
                (bottom - marginY <= touchY) && (bottom + height + marginY >= touchY)) {
            // A click needs the press from a touch-down inside the bounds; a touch that slides in
            // from outside does not count.
            if (pressed) {
                Widget.clickedElement = this;
            }
        }
        pressed = false;
    }
    @Override
    public final void draw(GL10 gl) {
        if (visible) {
            // The disabled texture is used only when one was given; otherwise a disabled button
            // draws its up or down texture.
            if ((!enabled) && (disabledTextureResource != -1)) {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, disabledTextureId);
            } else if (pressed) {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, downTextureId);
            } else {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, upTextureId);
            }
            super.draw(gl);
        }
    }

    @Override
    public final void loadTextures(GL10 gl, Context context) {
        int[] textures;
        // A third texture name is generated only when a disabled resource is set, and it takes
        // index 2.
        if (disabledTextureResource != -1) {
            textures = new int[3];
            gl.glGenTextures(3, textures, 0);
            disabledTextureId = textures[2];
            Widget.loadTexture(gl, context, disabledTextureId, disabledTextureResource);
        } else {
            textures = new int[2];
            gl.glGenTextures(2, textures, 0);
        }
        upTextureId = textures[0];
        Widget.loadTexture(gl, context, upTextureId, upTextureResource);
        downTextureId = textures[1];
        Widget.loadTexture(gl, context, downTextureId, downTextureResource);
    }
    @Override
    public final void onTouchDown(float touchX, float touchY) {
        if ((!visible) || (!enabled)) {
            return;
        }
        float left = position.x;
        float bottom = position.y;
        if ((left - marginX <= touchX) && (left + width + marginX >= touchX) &&
                (bottom - marginY <= touchY) && (bottom + height + marginY >= touchY)) {
            pressed = true;
        } else {
            pressed = false;
        }
    }
}
