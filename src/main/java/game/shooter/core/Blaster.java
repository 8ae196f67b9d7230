/*
 * Grid spawner variant: onStepIndexed builds a 6 by 3 grid and sets world tuning. onStep then
 * separates particles every tick and, on even ticks, applies gravity and a pull bounded by spread.
 */
package game.shooter.core;

public final class Blaster extends GridSpawnerBase {
	public static float shotSpeed;
	public static float originX;
	public static float originY;
	public static float spread;
	
	public void onStep(World world) {
		this.separateParticles(Blaster.originX,Blaster.originY,world);
		if (world.elapsedTicks%2==0) {
			this.applyGravity(world,2);
			this.pullTowardTarget(0.0f,0.0f,world,-1,world.lastHit,1,Blaster.spread,Blaster.spread,Blaster.shotSpeed);
		}
	}
	
	public void onStepIndexed(World world,int index) {
		this.spawnGrid(world,6,3,40.0f,50.0f);
		world.damping=0.95f;
		// Truncates three quarters of the links counted at this point, e.g. 18 links give 13.
		world.breakLimit=(int)((float)world.links.count*0.75f);
		world.setTimeScale(1.0f);
		world.setMode(1,8.0f);
		world.clearCounts();
		this.setColors(world,0.7f,0.0f,0.0f,0.6f,1.0f,1.0f,0.0f,0.3f);
		world.spawnDelay=24.0f;
	}
}
