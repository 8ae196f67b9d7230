/*
 * A mutable 2D float vector with in-place normalisation and addition.
 */
package game.shooter.core;

import android.util.FloatMath;

public final class Vec2 {

    public float x;
    public float y;

    public Vec2() {
        x = 0.0f;
        y = 0.0f;
    }

    public final float normalize() {
        float dist2 = x * x + y * y;
        float dist = FloatMath.sqrt(dist2);
        // Lengths under 0.001 zero the vector instead of dividing, but the length is still
        // returned. Example: (3, 4) becomes (0.6, 0.8) and returns 5.
        if (dist < 0.001f) {
            x = 0;
            y = 0;
        } else {
            x /= dist;
            y /= dist;
        }

        return dist;
    }

    public final void add(float ax, float ay) {
        x += ax;
        y += ay;
    }
}
