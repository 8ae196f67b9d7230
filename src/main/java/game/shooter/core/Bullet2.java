package game.shooter.core;

public final class Bullet2 extends Bullet {
	public int targetIndex;
	public int sourceIndex;
	public float damping;
	
	/**
	 * Calling reset here keeps new and reused objects on the same defaults. -1 marks no target and
	 * no source.
	 */
	public Bullet2() {
		super();
		this.reset();
	}
	
	public void reset() {
		super.reset();
		this.targetIndex=-1;
		this.sourceIndex=-1;
		this.damping=0.95f;
	}
}
