/*
 * Per-shot state layered on Bullet: previous position, trail interval and tick, offset, a graze
 * flag, a Tether link and a World target, a state byte, lifetime and start and end scale. reset()
 * brings all of these back to a fresh shot.
 */
package game.shooter.core;

public final class ShotState extends Bullet {
    public float prevX;
    public float prevY;
    public byte trailInterval;
    public byte trailTick;
    public float offsetX;
    public float offsetY;
    public boolean grazed;
    public Tether targetLink;
    public World target;
    public byte state;
    public float lifetime;
    public float initialLifetime;
    public float startScale;
    public float endScale;

    /**
     * Reset in the constructor, so new and recycled instances start identical, with trailInterval 2.
     */
    public ShotState() {
		this.reset();
    }

    @Override
    public final void reset() {
        // Bullet's own fields are cleared first. The fields below then go back to zero, false or
        // null, except trailInterval, which becomes 2.
        super.reset();
        this.state = 0;
        this.prevX = 0.0f;
        this.prevY = 0.0f;
        this.trailInterval = 2;
        this.trailTick = 0;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.grazed = false;
        this.targetLink = null;
        this.target = null;
        this.lifetime = 0.0f;
        this.initialLifetime = 0.0f;
        this.startScale = 0.0f;
        this.endScale = 0.0f;
    }
}
