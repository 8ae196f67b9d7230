package game.shooter.core;

/**
 * Holds per-shot state for a bullet.
 */
public final class ShotState extends Bullet {
    public float speedX;
    public float speedY;
    public byte lives;
    public byte phase;
    public float offsetX;
    public float offsetY;
    public boolean grazed;
    public Tether lastShot;
    public World target;
    public byte state;

    /**
     * Reset in the constructor, so new and recycled instances start identical, with 2 lives.
     */
    public ShotState() {
		this.reset();
    }

    @Override
    public final void reset() {
        super.reset();
        this.state = 0;
        this.speedX = 0.0f;
        this.speedY = 0.0f;
        this.lives = 2;
        this.phase = 0;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.grazed = false;
        this.lastShot = null;
        this.target = null;
    }
}
