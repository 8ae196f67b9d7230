package game.shooter.core;

/**
 * The GL viewport figures, set once in GameRenderer.onSurfaceChanged: the projection constants
 * for the 640-unit logical width, and current, the window box in surface pixels.
 */
public final class Viewport {
    public static float aspect;
    public static float frustumHalfWidth;
    public static float frustumHalfHeight;
    public static float cameraZ;
    public static float logicalWidth;
    public static float logicalHeight;
    public static Anchor current;
}
