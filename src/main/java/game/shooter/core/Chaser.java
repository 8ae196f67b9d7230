/*
 * Runs a two-body tethered setup as a staged sequence kept in world.selectedIndex. onStepIndexed
 * spawns both bodies as dead, links them and sets selectedIndex to 0. onStep waits at 0 until a
 * height condition holds, then revives the bodies and records a side sign in spawnTimer. Steps 1
 * to 59 push sideways with fading strength. After that it applies forces every step and, while
 * links stay at or under maxHops, casts beams on even ticks.
 */
package game.shooter.core;

public final class Chaser extends BeamWeapon {
	private float range2;
	
	public Chaser() {
	}
	
	public void configure() {
		this.maxHops=15;
		this.colorJitter=0.05f;
		this.offset=100.0f;
		this.range=60000.0f;
		this.range2=600.0f;
	}

	public void onStep(World world) {
		if (world.selectedIndex==0) {
			// Triggers once bounds.y falls below the view centre minus 0.8 of the extent, or below
			// the player's y.
			if (world.bounds.y<GameWorld.viewTransform.centerY-GameWorld.viewTransform.extent*0.8f || world.bounds.y<PlayerController.instance.position.y) {
				world.selectedIndex=1;
				world.spawnDelay=-1.0f;
				((Bullet)world.bodies.items[0].value).dead=false;
				((Bullet)world.bodies.items[1].value).dead=false;
				// spawnTimer is reused as a direction sign: +1 when the player is at or right of
				// bounds.x, -1 when left.
				world.spawnTimer=PlayerController.instance.position.x-world.bounds.x;
				if (world.spawnTimer<0.0f) {
					world.spawnTimer=-1.0f;
				} else {
					world.spawnTimer=1.0f;
				}
			}
		} else {
			// sideways push towards the player fades out over 60 steps
			if (world.selectedIndex<60) {
				// Push scales by 1 - index/60, e.g. index 30 with sign +1 gives 0.5 * 3000 = 1500;
				// the first push, at index 1, is about 2950.
				this.pushParticles(world,(1.0f-((float)world.selectedIndex/60.0f))*(world.spawnTimer*3000.0f),0.0f,-1);
				++world.selectedIndex;
			}
			// Moving to 61 makes this branch and the push above run no more, so shielded is
			// cleared exactly once.
			if (world.selectedIndex==60) {
				world.shielded=false;
				++world.selectedIndex;
			}
			this.separateParticles(this.offset,this.range,world);
			this.applyWind(world,world.impulseSum,-1,-1.0f);
			this.applyGravity(world,1);
			this.pullTowardTarget(0.0f,0.0f,world,-1,null,-1,this.range2,this.range2,-1.0f);
			if (world.links.count<=this.maxHops) {
				Bullet start=this.findAnchor(world);
				if (start!=null) {
					Tether end=this.findFreeConstraint(world);
					if (end!=null) {
						if (world.elapsedTicks%2==0) {
							this.castBeam(world,start,end,end.baseLength,true);
						}
					}
				}
			}
		}
	}
	
	public void onStepIndexed(World world,int index) {
		// If either spawn or the link returns null, setup stops and none of the world settings
		// below are applied.
		Bullet body1=world.spawnBody(0.0f,0.0f,11.0f);
		if (body1!=null) {
			body1.dead=true;
			Bullet body2=world.spawnBody(0.0f,1.0f,11.0f);
			if (body2!=null) {
				body2.dead=true;
				Tether link=world.linkBodies(0,1,300.0f,false,0.0f,0.0f,0.0f);
				if (link!=null) {
					link.setBaseLength(70.0f);
					world.damping=0.84f;
					world.setTimeScale(0.8f);
					world.impulseSum=MathUtil.randomInRange(0.1f,0.1f)*MathUtil.randomSign();
					world.shielded=true;
					world.locked=true;
					world.breakLimit=18;
					world.setMode(1,10.0f);
					world.clearCounts();
					this.setColors(world,1.0f,1.0f,1.0f,0.3f,1.0f,0.3f,1.0f,0.3f);
					world.spawnDelay=40.0f;
					world.selectedIndex=0;
					this.setColor(world,0.0f,1.0f,0.0f);
				}
			}
		}
	}
}
