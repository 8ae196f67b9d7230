/*
 * Step and setup logic for one grid spawner. onStepIndexed lays out a 6 by 4 grid, tunes the world
 * and seeds world.impulseSum at 0.3. onStep runs separateParticles every tick; on even ticks it
 * also applies gravity, a pull bounded by idleAngleHigh or idleAngleLow (picked by isBelowFloor),
 * and wind driven by impulseSum.
 */
package game.shooter.core;

public final class Beam extends GridSpawnerBase  {
	public static float shotSpeed;
	public static float originY;
	public static float originX;
	public static float idleAngleHigh;
	public static float idleAngleLow;
	
	public void onStep(World world) {
		this.separateParticles(Beam.originX,Beam.originY,world);
		if (world.elapsedTicks%2==0) {
			this.applyGravity(world,2);
			if (this.isBelowFloor(world)) {
				this.pullTowardTarget(0.0f,0.0f,world,-1,world.lastHit,1,Beam.idleAngleHigh,Beam.idleAngleHigh,Beam.shotSpeed);
			} else {
				this.pullTowardTarget(0.0f,0.0f,world,-1,world.lastHit,1,Beam.idleAngleLow,Beam.idleAngleLow,Beam.shotSpeed);
			}
			this.applyWind(world,world.impulseSum,3,-1.0f);
			// 120 is even, so this nested test can match; at ticks 120, 240 and 360 impulseSum
			// goes 0.3 to -0.3 to 0.3.
			if (world.elapsedTicks%120==0) {
				world.impulseSum*=-1.0f;
			}
		}
	}
	
	public void onStepIndexed(World world,int count) {
		this.spawnGrid(world,6,4,29.0f,55.0f);
		world.damping=0.95f;
		world.breakLimit=(int)((float)world.links.count*0.5f);
		world.setMode(1,10.0f);
		world.clearCounts();
		this.setColors(world,1.0f,0.0f,0.0f,1.0f,0.63f,1.0f,0.8f,0.8f);
		world.setTimeScale(1.6f);
		world.impulseSum=0.3f;
	}
}
