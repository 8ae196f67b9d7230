/*
 * Reacts to licensing results by writing GameLoopController's shared static state: a() marks the
 * loop running, and b() pauses it and advances phase.
 */
package game.shooter.core;

final class LicenseCallback implements com.android.vending.licensing.p {
	private GameLoopController checker;
	LicenseCallback(GameLoopController checker) {
		this.checker = checker;
	}
	
	@Override
	public final void a() {
		GameLoopController.state = GameLoopController.STATE_RUNNING;
	}

	@Override
	public final void b() {
		GameLoopController.state = GameLoopController.STATE_PAUSED;
		GameLoopController.phase++;
		// After enough b() calls, phase reaches this limit and the loop is stopped.
		if (GameLoopController.phase >= GameLoopController.STATE_DESTROYED) {
			GameLoopController.markStopped();
		}
	}
}
