/*
 * Static collision helpers for single bodies. signedDistance and isNearLine test a body against a
 * band around a line segment, and resolvePenetration turns the depth that signedDistance returns
 * into velocity changes. clipToEdge snaps a body's y onto a sloped edge, and applyConstraints
 * pushes bodies back inside GameWorld.viewTransform. overlaps is a box test between two bodies.
 * The methods share no state except the bodies passed in, plus the view bounds and the player body
 * they read.
 */
package game.shooter.core;

public final class Physics {

    // -------------------------------------------------------------------------
    // CLASS VARIABLES
    // -------------------------------------------------------------------------

    private static Physics instance = null;

    // -------------------------------------------------------------------------
    // CONSTRUCTORS
    // -------------------------------------------------------------------------

    private Physics() {
        //empty
    }

    // -------------------------------------------------------------------------
    // PUBLIC METHODS
    // -------------------------------------------------------------------------

    public static float signedDistance(Bullet particle, float originX, float originY, Vec2 normal, Vec2 axis, float length) {
        // With normal (0,1), axis (1,0), origin (0,0) and length 100, a body of radius 11 at (40,
        // 5) gives lineDistance 5, axisDistance 40 and a result of 5 - 11 = -6, an overlap of 6.
        float particleRadius = particle.radius;
        float dx = particle.position.x - originX;
        float dy = particle.position.y - originY;
        float lineDistance = normal.x * dx + normal.y * dy;
        // 10000000000000f marks a body outside the band, so callers comparing depths never treat
        // it as touching.
        if (lineDistance > 50.0f + particleRadius) return 10000000000000f;
        if (lineDistance < -50.0f - particleRadius) return 10000000000000f;
        float axisDistance = dx * axis.x + dy * axis.y;
        if (axisDistance < -particleRadius) return 10000000000000f;
        if (axisDistance > length + particleRadius) return 10000000000000f;
        lineDistance = lineDistance - particleRadius;
        return lineDistance;
    }

    /**
     * Creates the single instance on the first call; later calls keep it.
     */
    public static void init() {
        if (instance == null) instance = new Physics();
    }

    public static void applyConstraints(Bullet particle) {
        float dist;

        // Only the minX, maxX and maxY sides are checked. A body of radius 11 at minX + 5 gives
        // dist -6, so any leftward velocity is zeroed and 120 * invScale is added.
        dist = (particle.position.x - particle.radius) - GameWorld.viewTransform.minX;
        if (dist < 0) {
            if (particle.velocity.x < 0) {
                particle.velocity.x = 0;
            }

            particle.velocity.x += dist * -20 * particle.invScale;
        }

        dist = GameWorld.viewTransform.maxX - (particle.position.x) - particle.radius;
        if (dist < 0) {
            if (particle.velocity.x > 0) {
                particle.velocity.x = 0;
            }

            particle.velocity.x += dist * 20 * particle.invScale;
        }

        dist = GameWorld.viewTransform.maxY - (particle.position.y) - particle.radius;
        if (dist < 0) {
            if (particle.velocity.y > 0) {
                particle.velocity.y = 0;
            }

            particle.velocity.y += dist * 20 * particle.invScale;
        }
    }

    public static void resolvePenetration(Bullet particle, float depth, LineSegment segment, float friction, float restitution) {
        // Only approaching velocity (vn <= 0) is reflected, by 1 + restitution. A negative depth,
        // the overlap signedDistance reports, adds 5 per unit along the normal: depth -2 adds 10.
        // Velocity along delta is opposed in proportion to friction.
        float vn = particle.velocity.x * segment.normal.x + particle.velocity.y * segment.normal.y;
        float vt = particle.velocity.x * segment.delta.x + particle.velocity.y * segment.delta.y;
        float v = 0;
        if (vn <= 0)
            v = vn;

        // With vn -10, restitution 0.5, scale 1 and depth -2, v is 15 + 10 = 25 along the normal.
        v = (v * -(1f + restitution)) * particle.scale + (-depth * 5.0f);
        vt = (vt * -friction) * particle.scale;
        particle.velocity.x += (segment.delta.x * vt + segment.normal.x * v) * particle.invScale;
        particle.velocity.y += (segment.delta.y * vt + segment.normal.y * v) * particle.invScale;
    }

    public static boolean clipToEdge(Bullet particle, float x1, float y1, float x2, float y2, Vec2 normal, float minX, float maxX) {
        boolean isColliding = true;
        float px = particle.position.x;
        float py = particle.position.y;
        float radius = particle.radius;
        // The x range [minX, maxX] is widened by radius; inside it px is clamped to the range and
        // is used only to find the edge height, while the body's x is never changed.
        float dist = px - maxX;

        if (dist > radius) return false;

        if (dist > 0) {
            px = maxX;
        } else if ((dist = minX - px) > radius) {
            isColliding = false;
        } else if (dist > 0) {
            px = minX;
        }

        if (isColliding == true) {
            float dx = px - x1;
            float dy = py - y1;
            // dx and dy above use the unsnapped py, so the normal test below sees the body's real
            // offset from (x1, y1).
            float deltaX = x2 - x1;
            if (deltaX > -0.001f && deltaX < 0.001f) {
                // vertical edge: snap to its lower end
                float minY = y1 > y2 ? y2 : y1;
                minY = minY - radius;
                if (py < minY) return false;
                py = minY;
                if (PlayerController.instance.position.y > py)
                    py = PlayerController.instance.position.y + PlayerController.instance.radius;
                else
                    py += 1;
                dist = 0.1f;
            } else {
                // For an edge (0,0) to (100,50) and a body at (40, 30), edgeY is 40 / 100 * 50 =
                // 20 and dist is 10.
                float edgeY = (dx / deltaX) * (y2 - y1) + y1;
                dist = py - edgeY;
                py = edgeY;
            }

            // Without a normal, bodies up to 16 below the edge still snap; with a normal, they
            // must be above it and on the side the normal points away from.
            if (normal == null) {
                if (dist < -16)
                    return false;
                if (dist > 100)
                    return false;
            } else {
                if (dist < 0)
                    return false;
                if (dist > 100)
                    return false;
                if ((dx * normal.x + dy * normal.y) > 0)
                    return false;
            }
            particle.position.y = py;
        }
        return isColliding;
    }

    public static boolean overlaps(Bullet particle1, Bullet particle2) {
        // Squares of half-size radius are compared on x, then y; touching counts as overlap, so x
        // 0 and x 20 with radius 10 each overlap, but x 0 and x 25 do not.
        float particle1Radius = particle1.radius;
        float particle2Radius = particle2.radius;
        float particle1Pos = particle1.position.x;
        float particle2Pos = particle2.position.x;
        if (particle2Pos > particle1Pos) {
            if (particle2Pos - particle2Radius > particle1Pos + particle1Radius) return false;
        } else {
            if (particle1Pos - particle1Radius > particle2Pos + particle2Radius) return false;
        }
        particle1Pos = particle1.position.y;
        particle2Pos = particle2.position.y;
        if (particle2Pos > particle1Pos) {
            if (particle2Pos - particle2Radius > particle1Radius + particle1Pos) return false;
        } else {
            if (particle1Pos - particle1Radius > particle2Radius + particle2Pos) return false;
        }
        return true;
    }

    public static boolean isNearLine(Bullet particle, float originX, float originY, Vec2 normal, Vec2 axis, float length) {
        // The same band test as signedDistance, with 16 instead of 50 and no distance returned.
        float particleRadius = particle.radius;
        float dx = particle.position.x - originX;
        float dy = particle.position.y - originY;
        float lineDistance = normal.x * dx + normal.y * dy;
        if (lineDistance > 16.0f + particleRadius) return false;
        if (lineDistance < -16.0f - particleRadius) return false;
        float axisDistance = dx * axis.x + dy * axis.y;
        if (axisDistance < -particleRadius) return false;
        if (axisDistance > particleRadius + length) return false;
        return true;
    }
}
