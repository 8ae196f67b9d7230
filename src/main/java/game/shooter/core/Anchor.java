package game.shooter.core;

/**
 * An axis-aligned box. World boxes are set from their corners (set, then update); the viewport
 * box is set from its lower-left corner and size (x, y, width, height, then apply). Either way
 * every derived figure is filled in: x/y, posX/posY and originX are the centre, scale is the half
 * width, extent and zoom the half height.
 */
public final class Anchor {
    public float minX, minY, maxX, maxY;
    public float left, right, top, bottom;
    public float width, height, halfWidth, halfHeight;
    public float centerX, centerY;
    public float x, y, posX, posY, originX;
    public float scale, extent, zoom;

    public final void set(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /** Derives every figure from the corners. */
    public final void update() {
        left = minX;
        right = maxX;
        bottom = minY;
        top = maxY;
        width = maxX - minX;
        height = maxY - minY;
        halfWidth = width * 0.5f;
        halfHeight = height * 0.5f;
        centerX = x = posX = originX = (minX + maxX) * 0.5f;
        centerY = y = posY = (minY + maxY) * 0.5f;
        scale = halfWidth;
        extent = zoom = halfHeight;
    }

    /** Takes x and y as the lower-left corner and width/height as the size. */
    public final void apply() {
        set(x, y, x + width, y + height);
        update();
    }
}
