package game.shooter.core;

public final class Bullet2 extends Bullet {
	public int pickupType;
	public int state;
	public float damping;
	
	/**
	 * Calling reset here keeps new and reused objects on the same defaults. -1 marks no pickup type and
	 * no state.
	 */
	public Bullet2() {
		super();
		this.reset();
	}
	
	public void reset() {
		super.reset();
		this.pickupType=-1;
		this.state=-1;
		this.damping=0.95f;
	}
}
