/*
 * Holds the state of one body: force, position, velocity and acceleration vectors plus flags,
 * timers and three clamped components. The constructor allocates the four vectors once and calls
 * reset. reset zeroes the vectors in place and restores every other field to its default, so an
 * instance can be reused without new allocations. setScale keeps scale and invScale in step, and
 * the jitter methods randomise posX, posY and posZ within [0, 1].
 */
package game.shooter.core;

public class Bullet {

    public Vec2 force;
    public Vec2 position;
    public Vec2 velocity;
    public Vec2 acceleration;
    public float radius;
    public float scale;
    public float invScale;
    public boolean active;
    public boolean visible;
    public int kind;
    public int type;
    public boolean frozen;
    public boolean dead;
    public int frames;
    public boolean locked;
    public boolean flagged;

    /**
     * These three components are separate from position. reset sets each to 1, and the jitter
     * methods clamp each to [0, 1].
     */
    public float posX;
    public float posY;
    public float posZ;

    public float spin;

    public float drag;

    public LineSegment path;
    public float pathDistance;
    public boolean behindPath;

    public int clusterId;

    public int mass;
    /**
     * alpha and baseAlpha start at 1, both here and in reset.
     */
    public float alpha = 1.0f;
    public float baseAlpha = 1.0f;
    public boolean fading;
    public int fadeTimer;
    public boolean expired;
    public boolean detached;
    public boolean connected;
    public boolean inBlastRange;
    public boolean grounded;
    public boolean kinematic;
    public int lifeTicks;
    public int dampingMode;

    public Bullet() {
        this.force = new Vec2();
        this.position = new Vec2();
        this.velocity = new Vec2();
        this.acceleration = new Vec2();

        // reset writes into the vectors, so they must exist before it runs.
        this.reset();
    }

    /**
     * Restores the defaults: all vectors zero, radius 15, scale and invScale 1, type and clusterId
     * -1, posX, posY, posZ, spin and drag 1, and path null. visible is set true and every other
     * flag false. The vector objects are kept and only their components are cleared.
     */
    public void reset() {
        this.active = false;
        this.kind = 0;

        this.flagged = false;

        this.position.x = 0.0f;
        this.position.y = 0.0f;

        this.velocity.x = 0.0f;
        this.velocity.y = 0.0f;

        this.acceleration.x = 0.0f;
        this.acceleration.y = 0.0f;

        this.force.x = 0.0f;
        this.force.y = 0.0f;

        this.radius = 15.0f;
        this.setScale(1.0f);

        this.visible = true;
        this.frames = 0;
        this.locked = false;
        this.frozen = false;

        this.type = -1;

        this.posX = 1.0f;
        this.posY = 1.0f;
        this.posZ = 1.0f;

        this.spin = 1.0f;

        this.drag = 1.0f;

        this.path = null;
        this.behindPath = false;
        this.pathDistance = 0.0f;

        this.clusterId = -1;

        this.mass = 0;
        this.alpha = 1.0f;
        this.baseAlpha = 1.0f;
        this.fading = false;
        this.fadeTimer = 0;
        this.expired = false;
        this.detached = false;
        this.connected = false;
        this.inBlastRange = false;
        this.grounded = false;
        this.kinematic = false;
        this.lifeTicks = 0;
        this.dampingMode = 0;

        this.dead = false;
    }

    public void update() {
    }

    /**
     * Sets the scale, clamped to at least 0.001, and its inverse.
     */
    public final void setScale(float value) {
        // Example: setScale(0) stores 0.001 and invScale 1000, so the division never sees zero. A
        // negative value is clamped the same way.
        this.scale = (value < 0.001f) ? 0.001f : value;
        this.invScale = 1.0f / this.scale;
    }

    public final void setPosition(float x, float y, float z) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
    }

    /**
     * Sets each component to its base value plus a random offset, clamped to [0, 1].
     */
    public final void jitterPosition(float x, float y, float z, float radius) {
        // The offset comes from MathUtil.randomInRange(-radius, 2 * radius). Each result is
        // clamped below at 0 and above at 1, so bases outside the range are pulled back into it
        // too.
        this.posX = x + MathUtil.randomInRange(-radius, 2.0f * radius);
        if (this.posX < 0.0f) {
            this.posX = 0.0f;
        }
        if (this.posX > 1.0f) {
            this.posX = 1.0f;
        }

        this.posY = y + MathUtil.randomInRange(-radius, 2.0f * radius);
        if (this.posY < 0.0f) {
            this.posY = 0.0f;
        }
        if (this.posY > 1.0f) {
            this.posY = 1.0f;
        }

        this.posZ = z + MathUtil.randomInRange(-radius, 2.0f * radius);
        if (this.posZ < 0.0f) {
            this.posZ = 0.0f;
        }
        if (this.posZ > 1.0f) {
            this.posZ = 1.0f;
        }
    }

    /**
     * Like jitterPosition, using the components of another bullet as the base.
     */
    public final void jitterFrom(Bullet b, float radius) {
        // b may be this bullet itself, because each component of b is read before the matching
        // field is overwritten.
        this.posX = b.posX + MathUtil.randomInRange(-radius, 2.0f * radius);
        if (this.posX < 0.0f) {
            this.posX = 0.0f;
        }
        if (this.posX > 1.0f) {
            this.posX = 1.0f;
        }

        this.posY = b.posY + MathUtil.randomInRange(-radius, 2.0f * radius);
        if (this.posY < 0.0f) {
            this.posY = 0.0f;
        }
        if (this.posY > 1.0f) {
            this.posY = 1.0f;
        }

        this.posZ = b.posZ + MathUtil.randomInRange(-radius, 2.0f * radius);
        if (this.posZ < 0.0f) {
            this.posZ = 0.0f;
        }
        if (this.posZ > 1.0f) {
            this.posZ = 1.0f;
        }
    }
}
