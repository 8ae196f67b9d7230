/*
 * Keeps a spring between two bodies. attach sets the ends, takes their current distance as the
 * target length and applies the spring once. Each later applySpring call recomputes direction and
 * distance, can move the target length along a sine wave, and adds the force to both ends. reset
 * restores defaults, while copyFrom copies the spring settings but not the ends or cached
 * geometry.
 */
package game.shooter.core;

/**
 * A spring between two bodies; force is applied by shifting each end's force by equal
 * and opposite amounts.
 */
public final class Tether {
    public float length;
    public Bullet startNode;
    public Bullet endNode;
    /**
     * Holds the distance measured by the last applySpring; the target distance is length.
     */
    public float restLength;
    public float stiffness;
    public float baseLength;
    public float damping;
    public float frequency;
    public float amplitude;
    public boolean oscillating;
    public boolean disabled;
    public float minX;
    public float maxX;
    public int kind;
    public boolean enabled;
    public boolean visible;
    public boolean active;
    /**
     * Advanced by frequency on each applySpring call while oscillating.
     */
    private float phase;
    private float initialPhase;
    private boolean initial;
    public Vec2 delta = new Vec2();
    public Vec2 normal = new Vec2();

    public Tether() {
        reset();
    }

    public final void reset() {
        phase = 0.0f;
        length = 0.0f;
        baseLength = 0.0f;
        initialPhase = 0.0f;
        stiffness = 100.0f;
        damping = 1.0f;
        frequency = 0.01f;
        amplitude = 0.5f;
        restLength = 0.0f;
        delta.x = 0.0f;
        delta.y = 0.0f;
        normal.x = 0.0f;
        normal.y = 0.0f;
        oscillating = false;
        disabled = false;
        startNode = null;
        endNode = null;
        minX = 0.0f;
        maxX = 0.0f;
        kind = 0;
        initial = true;
        enabled = true;
        visible = false;
        active = true;
    }

    public final void randomizePhase(float phaseRange) {
        initialPhase = MathUtil.toRadians(phaseRange);
        phase = initialPhase;
    }

    public final void configure(float amplitude, float frequency, float phaseRange) {
        this.amplitude = amplitude;
        this.frequency = frequency;
        randomizePhase(phaseRange);
        oscillating = true;
    }

    public final void attach(Bullet startNode, Bullet endNode) {
        this.startNode = startNode;
        this.endNode = endNode;
        delta.x = endNode.position.x - startNode.position.x;
        delta.y = endNode.position.y - startNode.position.y;
        // length equals the current distance here, so the applySpring below adds no force unless
        // oscillating is set.
        setBaseLength(delta.normalize());
        applySpring();
    }

    /**
     * Ends, delta, normal, minX, maxX, kind, enabled and visible are left unchanged.
     */
    public final void copyFrom(Tether other) {
        phase = other.phase;
        length = other.length;
        baseLength = other.baseLength;
        initialPhase = other.initialPhase;
        stiffness = other.stiffness;
        damping = other.damping;
        frequency = other.frequency;
        amplitude = other.amplitude;
        restLength = other.restLength;
        oscillating = other.oscillating;
        disabled = other.disabled;
        initial = other.initial;
        active = other.active;
    }

    public final void applySpring() {
        float startX = startNode.position.x;
        float startY = startNode.position.y;
        float endX = endNode.position.x;
        float endY = endNode.position.y;
        delta.x = endX - startX;
        delta.y = endY - startY;
        restLength = delta.normalize();
        normal.x = -delta.y;
        normal.y = delta.x;
        minX = startX;
        if (startX > endX) {
            minX = endX;
        }
        maxX = startX;
        if (startX < endX) {
            maxX = endX;
        }
        if (oscillating) {
            // e.g. baseLength 140 and amplitude 42 make the target swing between 98 and 182.
            length = baseLength + ((float) (amplitude * Math.sin(phase)));
            phase += frequency;
        }
        // Hooke's law: push both ends along the link direction
        float force = -damping * (restLength - length);
        float fx = delta.x * force;
        float fy = force * delta.y;
        startNode.force.x -= fx;
        startNode.force.y -= fy;
        endNode.force.x = fx + endNode.force.x;
        endNode.force.y = fy + endNode.force.y;
    }

    /**
     * Also resets length, so an oscillating link's target jumps to this value until the next
     * applySpring.
     */
    public final void setBaseLength(float baseLength) {
        this.baseLength = baseLength;
        length = baseLength;
    }
}
