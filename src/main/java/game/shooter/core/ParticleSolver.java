/*
 * Static helpers for a body-and-link simulation: they sort movable bodies into connected clusters,
 * add forces toward or away from the player and between bodies, recolour bodies, and advance six
 * bouncing pulse values. initialize must run first, because it allocates the 500-slot tables that
 * every other method indexes. buildGroups then fills the particle list, the adjacency matrix and
 * each particle's group id from the world's bodies and enabled links. The group-aware methods read
 * those cached tables, so they reflect the world as of the last buildGroups call. Every field is
 * static, so all subclass instances share this state.
 */
package game.shooter.core;

import android.util.FloatMath;

public abstract class ParticleSolver 
{
	/**
	 * Compact list of bodies with non-zero mass that are not frozen, filled by buildGroups; only
	 * the first particleCount entries are current.
	 */
	private static Bullet []particles;
	private static int particleCount;
	
	/**
	 * Group id for each entry of particles, at the same index; -1 means not yet assigned. Entries
	 * past particleCount are stale.
	 */
	private static int []groupOfParticle;
	private static int groupCount;
	/**
	 * Number of particles per group id, counted during the flood fill.
	 */
	protected static int []groupSize;
	/**
	 * Symmetric matrix that is true when an enabled link joins particles i and j; each build
	 * clears and fills only the top-left particleCount square.
	 */
	private static boolean [][]adjacent;
	
	/**
	 * Pulse values that updatePulses keeps within 0 to 1.
	 */
	protected static float pulseA;
	protected static float pulseB;
	protected static float pulseC;
	protected static float pulseD;
	protected static float pulseE;
	protected static float pulseF;
	/**
	 * Per-tick change for each pulse; its sign flips whenever the pulse reaches a bound.
	 */
	private static float pulseStepA;
	private static float pulseStepB;
	private static float pulseStepC;
	private static float pulseStepD;
	private static float pulseStepE;
	private static float pulseStepF;

	/**
	 * Scratch result objects reused across calls so no allocation happens per tick; closestPair is
	 * used only by resolveClosestPair.
	 */
	protected static ContactPair nearFarPair;
	private static ContactPair closestPair;
	protected static NodeLink candidate;
	
	protected ParticleSolver()
	{}
	
	/**
	 * Gives -1 both for null and for a body that was not in the list at the last buildGroups, so
	 * callers cannot tell those cases apart.
	 */
	protected static int groupOf(Bullet a) {
		if (a==null)
			return -1;
		
		int i = indexOf(a);
		
		return ((i==-1)?-1:groupOfParticle[i]);
	}
	
	public static void initialize()
	{
		adjacent=new boolean[500][500];
		for (int i = 0; i < 500; i++)
			for (int j = 0; j < 500; j++)
				adjacent[i][j]=false;
		
		// Of these fills, only the -1 fill of groupOfParticle differs from what Java already puts
		// in a new array.
		groupOfParticle=new int[500];
		for (int i = 0; i < 500; i++)
			groupOfParticle[i]=-1;
		
		particleCount=0;
		
		particles=new Bullet[500];
		for(int i=0;i<500;i++)
			particles[i]=null;
		
		groupCount=0;
				
		groupSize = new int[500];
		for(int i=0;i<500;i++)
			groupSize[i]=0;
		
		nearFarPair=new ContactPair();
		closestPair=new ContactPair();
		candidate=new NodeLink();
	}
	
	/**
	 * Compares by reference, not equals, and scans linearly up to particleCount, so each lookup
	 * costs O(n).
	 */
	private static int indexOf(Bullet a)
	{
		if(a!=null)
		{
			for(int i=0;i<particleCount;i++)
				if(particles[i]==a)
					return i;
			return -1;
		}
		else
			return -1;
	}
	
	// spins the bodies around the centre of the world bounds
	protected static void applyWind(World w, float dt, int group, float maxLin)
	{
		float cx = w.bounds.centerX;
		float cy = w.bounds.centerY;
		
		Bullet s;
		float rx, ry;
		for(int i=0,n = w.bodies.count;i<n;i++)
		{
			s=(Bullet)w.bodies.items[i].value;
			
			// Grounded and massless bodies are skipped; group is compared with type, not with a
			// cluster id, and -1 selects every type.
			if (s.grounded) 
				continue;
			if (s.mass==0) 
				continue;
			if (group != -1 && s.type!=group)
				continue;
			
			// The offset from the centre is clamped on each axis to plus or minus maxLin when
			// maxLin is positive. Adding (-ry, rx) gives a velocity perpendicular to the offset.
			// Example: rx=10, ry=0, dt=0.1, invScale=1 gives velocity.y += 1.
			rx = s.position.x - cx;
			ry = s.position.y - cy;
			if (maxLin > 0.0f)
			{
				if (rx > maxLin)
					rx =  maxLin;
				if (rx < -maxLin)
					rx = -maxLin;
				if (ry > maxLin)
					ry =  maxLin;
				if (ry < -maxLin)
					ry = -maxLin;
			}
			
			s.velocity.x += -ry*dt*s.invScale;
			s.velocity.y +=  rx*dt*s.invScale;
		}
	}
	
	protected static void applyGravity(World w, int gravity)
	{
		// Example: gravity 2 and damping 0.25 give factor 1.5, and each body's velocity.y grows by
		// 1.5 times altitude. dt plays no part, and grounded bodies are not skipped here.
		final float factor=(gravity*(1.0f-w.damping));
		float grav1 = PlayerController.altitude*factor;
				
		Bullet s;
		for(int i=0,n = w.bodies.count;i<n;i++)
		{
			s=(Bullet)w.bodies.items[i].value;
			
			if (s.mass==0) 
				continue;
			if (s.frozen) 
				continue;
			
			s.velocity.y +=  grav1;
		}
	}
	
	protected static void applyXFriction(float dt)
	{
		Bullet slx;
		slx = PlayerController.instance;
		
		float forw, limit = PlayerController.maxRange;
		
		Bullet s;
		// Reads the cached particle list, so buildGroups must have run first.
		for(int i=0;i<particleCount;i++)
		{
			s=particles[i];
			
			// Particles whose y is less than the player's y are left alone.
			if (s.position.y < slx.position.y)
				continue;
			
			forw = slx.position.x - s.position.x;
			if (forw < -limit || forw > limit) 
				continue;
			
			// Pushes away from the player's x. Example: a particle 5 units left of the player
			// gives forw=5, and with dt=0.1 its force.x drops by 0.5.
			s.force.x -= forw*dt;
		}
	}
	
	protected static void setColorOfGroup(World w, int id, float br, float bg, float bb)
	{
		Bullet s;
		for(int i=0,n = w.bodies.count;i<n;i++)
		{
			s=(Bullet)w.bodies.items[i].value;
			// The id is matched against type, not against a cluster id; alpha is left as it is,
			// unlike setColorEvery and setColor.
			if (!s.frozen && s.type == id)
			{
				s.posX = br;
				s.posY = bg;
				s.posZ = bb;
			}
		}
	}
	
	protected static void setColorEvery(float br, float bg, float bb, World w, int stride)
	{
		// A zero stride would make the modulo below throw, so the call returns early.
		if (stride == 0)
			return;

		Bullet s;
		for(int i=0,n = w.bodies.count;i<n;i++)
		{
			s=(Bullet)w.bodies.items[i].value;
			// The stride counts positions in the world list, frozen bodies included. Example:
			// stride 3 selects indices 0, 3, 6 and so on.
			if (!s.frozen && i % stride == 0)
			{
				s.posX = br;
				s.posY = bg;
				s.posZ = bb;
				s.alpha = 1.0f;	
			}
		}
	}
	
	protected static void setColors(World w, float br1, float bg1, float bb1, float br2, float bg2, float br3, float bg3, float bb3)
	{
		Bullet s;
		for(int i=0,n = w.bodies.count;i<n;i++)
		{
			s=(Bullet)w.bodies.items[i].value;
			// Chooses the colour values by mass: 1, 2, or any other non-zero mass.
			if (!s.frozen && s.mass != 0)
			{
				if (s.mass == 1)
				{
					s.posX = br1;
					s.posY = bg1;
					s.posZ = bb1;
				}
				else if (s.mass == 2)
				{
					s.posX = br2;
					s.posY = bg2;
					s.posZ = bb1;
				}
				else
				{
					s.posX = br3;
					s.posY = bg3;
					s.posZ = bb3;
				}
			}
		}
	}

	public static void setColor(World w, float br, float bg, float bb)
	{
		Bullet s;
		for(int i=0,n = w.bodies.count;i<n;i++)
		{
			s=(Bullet)w.bodies.items[i].value;
			if (!s.frozen)
			{
				s.posX = br;
				s.posY = bg;
				s.posZ = bb;
				s.alpha = 1.0f;	
			}
		}	
	}

	protected static void activateGroup(int id)
	{
		if (id == -1)
			return;
	
		Bullet a;
		
		// Only members of the given cluster that are still inactive change; kind is set to 50 only
		// when a body turns active here.
		for(int i=0;i<particleCount;i++)
		{
			if (groupOfParticle[i] == id)
			{
				a = particles[i];
				if (!a.active)
				{
					a.active = true;
					a.kind = 50;
				}
			}
		}
	}
	
	/**
	 * Returns the first link in world order that is neither disabled nor visible, or null when
	 * none qualifies.
	 */
	protected static Tether findFreeConstraint(World w)
	{
		Tether s;
		for(int i=0,n=w.links.count;i<n;i++)
		{	
			s = (Tether)w.links.items[i].value;
			if (s.disabled)
				continue;
			if (s.visible)
				continue;
			
			return s;
		}
		
		return null;
	}
	
	protected static void pushParticles(World w, float dx, float dy, int j)
	{
		Bullet s;
		for(int i=0,n=w.bodies.count;i<n;i++)
		{
			s=(Bullet)w.bodies.items[i].value;
			if (s.mass == 0) 
				continue;
			if (s.frozen) 
				continue;
			// j filters by type, and -1 applies the push to every movable body.
			if (j!=-1 && s.type!=j) 
				continue;

			s.force.x += dx;
			s.force.y += dy;
		}
	}

	// flood fill of the adjacency graph starting at particle i1
	private static void assignGroup(World w, int i1, int colorIndex)
	{
		// Callers pass only an unassigned particle. The -1 check before each recursive call keeps
		// every particle counted once in groupSize. Recursion can reach particleCount levels deep
		// on a long chain, and each level scans every particle.
		groupOfParticle[i1]=colorIndex;
		groupSize[colorIndex]++;
		for(int i2=0;i2<particleCount;i2++)
			if(groupOfParticle[i2]==-1) 
				if(adjacent[i2][i1])
					assignGroup(w,i2,colorIndex);
	}
	
	/**
	 * Returns the id of the largest group, choosing the earliest one on ties because the
	 * comparison is strict, or -1 when no particle qualifies. Example: A linked to B and C alone
	 * give group 0 of size 2 and group 1 of size 1, and the call returns 0.
	 */
	protected static int buildGroups(World w)
	{
		int x3,x4;
		
		particleCount = 0;
		
		Bullet s1;
		for(int i=0,n=w.bodies.count;i<n;i++)
		{
			s1=(Bullet)(w.bodies.items[i].value);
			if(s1.mass!=0 && !s1.frozen)
			{
				particles[particleCount++]=s1;
				
				// The cap matches the table size; bodies after the 500th are left out of grouping.
				if(particleCount==500)
					break;
			}
		}
		
		for(int i1=0;i1<particleCount;i1++)
			for(int i2=0;i2<particleCount;i2++)
				adjacent[i1][i2]=false;
		
		// update adjacency matrix
		Bullet f1;
		Bullet f2;
		
		{
			Tether s;
			for(int i=0,n=w.links.count;i<n;i++)
			{			
				s = (Tether)w.links.items[i].value;
				if(!s.disabled)
				{			
					f1 = s.startNode;
					x3 = indexOf(f1);
					// A link with an end outside the particle list, such as a frozen or massless
					// body, adds no adjacency.
					if (x3 == -1)
					{
						if(particleCount>0)
						{
							String str;
							str = "i1=-1";
							str += ",effect:"+s.startNode.frozen+","+s.endNode.frozen;
							str += ",connected:"+s.startNode.mass+","+s.endNode.mass;
							str += ",s.bMissleExplodedNear:"+s.visible;
						}
						
						continue;
					}
					f2 = s.endNode;
					x4 = indexOf(f2);
					if(x4==-1)
					{		
						if(particleCount>0)
						{
							String str;
							str = "i2=-1";
							str += ",effect:"+s.startNode.frozen+","+s.endNode.frozen;
							str += ",connected:"+s.startNode.mass+","+s.endNode.mass;							
							str += ",s.bMissleExplodedNear:"+s.visible;
						}
						
						continue;
					}
					// Both directions are set because assignGroup reads adjacent[i2][i1], so a
					// neighbour has to be found from either end.
					adjacent[x3][x4]=true;
					adjacent[x4][x3]=true;
				}
			}
		}
		
		int colorFound;
		
		// determine groups
		groupCount=0;
		
		for(int i1=0;i1<particleCount;i1++)
			groupOfParticle[i1]=-1;

		int largest=-1;
		int ret=-1;
		
		colorFound=1;
		
		// A single pass of the inner loop already assigns every particle, so the second pass finds
		// nothing and ends the loop.
		while(colorFound!=0)
		{
			colorFound=0;
			
			for(int i1=0;i1<particleCount;i1++)
				if(groupOfParticle[i1]==-1)
				{
					groupSize[groupCount]=0;
					assignGroup(w,i1,groupCount);
					
					if(largest<groupSize[groupCount])
					{	
						largest=groupSize[groupCount];
						ret=groupCount;
					}
					
					// Reaching 500 groups returns at once, leaving any later particles at -1.
					if(++groupCount==500)
						return ret;
					
					colorFound=1;
				}
		}
		
		return ret;
	}
	
	protected static int getGroupId(Bullet a)
	{
		int k=indexOf(a);
		int ret=(k==-1)?(-1):groupOfParticle[k]; 
		
		return ret;
	}
	
	protected static Bullet findAnchor(World w)
	{
		Bullet s;
		for(int i=0,n = w.bodies.count;i<n;i++)
		{
			s = (Bullet)w.bodies.items[i].value;
			
			// Returns the first movable body in world order with type -1 and mass 1, or null.
			if(s.mass==0) continue;
			if(s.frozen) continue;      	
			if(s.type!=-1) continue;
			if(s.mass!=1) continue;     

			return s;
		}
		
		return null;
	}

	/**
	 * Instance hooks that do nothing in this class.
	 */
	public void onStep(World w)
	{}
	
	public void onStepIndexed(World w, int seq)
	{}
	
	// oscillating push, applied to one body or to all matching bodies
	protected static void moveParticle(World w, Bullet source, int material)
	{
		// Each phase is used first and then advanced by its rate. Example: anchorY 2, offsetX 0
		// and hitIndex 1 give dx1 = 2. When source is null, material filters by type in
		// pushParticles.
		float dx1 = w.anchorY * (float)Math.cos(w.offsetX);
		w.offsetX += w.anchorX;
		float dy1 = w.impulseY * (float)Math.sin(w.offsetY);
		w.offsetY += w.impulseX;
		dx1 *= w.hitIndex;
		dy1 *= w.hitIndex;
		
		if(source==null)
			pushParticles(w,dx1,dy1,material);
		else
		{
			source.force.x += dx1;
			source.force.y += dy1;
		}
	}
	
	protected static boolean isBelowFloor(World w)
	{
		// True when the player's y is greater than the bounds' bottom value.
		return(w.bounds.bottom<PlayerController.instance.position.y);
	}
	
	/**
	 * first receives the body nearest the player and second the farthest. Both stay null when
	 * nothing matches. ofMass is compared against mass.
	 */
	protected static void findNearestAndFarthest(ContactPair lnk, World w, int compare, int ofMass, int ofType)
	{
		lnk.first=null;
		lnk.second=null;
		
		// best starts very large and worst at -1, so the first match sets both; with one match,
		// first and second are the same body.
		float dx, dy, best=(float)1e13, fwd;
		float worst=-1.0f;
				
		float p1x = PlayerController.instance.position.x;
		float p1y = PlayerController.instance.position.y;
		
		float x1, y1;
		
		// A cluster id reads the cached list, which holds only movable bodies; -1 scans the world
		// and filters those bodies itself.
		if(compare!=-1)
		{
			Bullet s1;
			for(int i=0;i<particleCount;i++)
				if(groupOfParticle[i]==compare)
				{
					s1 = particles[i];
					
					if(ofType!=-1) if(s1.type!=ofType) continue;
					if(ofMass!=-1) if(s1.mass!=ofMass) continue;
					
					x1 = p1x - s1.position.x;
					y1 = p1y - s1.position.y;
					fwd = (float)Math.sqrt(x1*x1 + y1*y1);
					
					if(fwd<best)
					{
						lnk.first=s1;
						best=fwd;
					}
					if(fwd>worst)
					{
						lnk.second=s1;
						worst=fwd;
					}
				}
		}
		else
		{
			Bullet s1;
			for(int i=0,n = w.bodies.count;i<n;i++)
			{
				s1=(Bullet)w.bodies.items[i].value;
				
				if(s1.frozen) continue;
				if(s1.mass==0) continue;
				
				if(ofType!=-1) if(s1.type!=ofType) continue;
				if(ofMass!=-1) if(s1.mass!=ofMass) continue;
				
				dx = p1x - s1.position.x;
				dy = p1y - s1.position.y;
				fwd = (float)Math.sqrt(dx*dx + dy*dy);
				
				if(fwd<best)
				{
					lnk.first=s1;
					best=fwd;
				}
				if(fwd>worst)
				{
					lnk.second=s1;
					worst=fwd;
				}
			}
		}
	}

	protected static void separateParticles(final float range, float spring, World w)
	{
		float forw, side, dist2, normal;
		
		final float sz1 = 1.0f;
		float mass1, mass2;
		
		// A null world uses the cached list and repels only pairs in the same cluster; otherwise
		// every pair of movable world bodies is tested.
		if(w==null)
		{
			Bullet s1, s2;
			for(int i=0;i<particleCount;i++)
			{
				s1 = particles[i];
				
				for(int j=i+1;j<particleCount;j++)
					if(groupOfParticle[i]==groupOfParticle[j])
					{
						s2 = particles[j];
						forw = s1.position.x - s2.position.x;
						// The square range test rejects far pairs before any multiplication.
						if(forw>range) continue;
						
						if(forw<-range) continue;
						side = s1.position.y - s2.position.y;
						if(side>range) continue;
						if(side<-range) continue;
						
						dist2=forw*forw+side*side;
						
						// clamp very small distances
						if(dist2<sz1) dist2=sz1;
						
						// group repulsor (inverse square of radius)
						normal=1.0f/dist2;
						
						// Offset times spring over the squared distance gives a magnitude that
						// falls as one over the distance. Example: offset (2,0) and spring 4 give
						// dist2=4 and a push of 2 along x, divided by each body's own mass.
						forw=forw*spring*normal;
						side=side*spring*normal;
						
						mass1 = 1.0f/s1.mass;
						
						s1.force.x += forw*mass1;
						s1.force.y += side*mass1;
						
						mass2 = 1.0f/s2.mass;
						
						s2.force.x -= forw*mass2;
						s2.force.y -= side*mass2;
					}
			}
		}
		else
		{
			Bullet s1, s2;
			for(int i=0,n=w.bodies.count;i<n;i++)
			{
				s1=(Bullet)w.bodies.items[i].value;
				if(s1.mass==0) continue;
				if(s1.frozen) continue;
				
				for(int j=i+1;j<n;j++)
				{
					s2=(Bullet)w.bodies.items[j].value;
					if(s2.mass==0) continue;
					if(s2.frozen) continue;

					forw = s1.position.x - s2.position.x;
					if(forw>range) continue;
					if(forw<-range) continue;

					side = s1.position.y - s2.position.y;
					if(side>range) continue;
					if(side<-range) continue;
					
					dist2=forw*forw+side*side;
					if(dist2<sz1) dist2=sz1;
					
					// group repulsor (inverse square of radius)
					normal=1.0f/dist2;
					
					forw=forw*spring*normal;
					side=side*spring*normal;
					
					mass1 = 1.0f/s1.mass;
					
					s1.force.x += forw*mass1;
					s1.force.y += side*mass1;
					
					mass2 = 1.0f/s2.mass;
					
					s2.force.x -= forw*mass2;
					s2.force.y -= side*mass2;
				}
			}			
		}
	}
	
	protected static void findContact(NodeLink result, World w, int materialFilter)
	{
		result.node=null;
		result.link=null;

		Tether s;
		for(int i=0,n = w.links.count;i<n;i++)
		{
			s = (Tether)w.links.items[i].value;
			
			if(s.disabled) continue;
			if(s.visible) continue;
			
			// The start node is checked before the end node, so a link where both ends match
			// reports its start.
			if(s.startNode.mass==materialFilter) 
			{
				result.node=s.startNode;
				result.link=s;
				return;
			}
			
			if(s.endNode.mass==materialFilter) 
			{
				result.node=s.endNode;
				result.link=s;
				return;				
			}
		}
	}
	
	/**
	 * The target is the player position offset by (wx,wy). Priority goes to a single body, then a
	 * cached group, then all bodies. Bodies of type -1 are always pulled; other bodies only when
	 * their type equals ofType.
	 */
	protected static void pullTowardTarget(float wx, float wy, World w, int compare, Bullet pull, int ofType, float gravitationX, float gravitationY, float velLimit)
	{
		// The target is fixed once per call; each body gets a unit direction scaled by
		// gravitationX and gravitationY separately.
		float p1x = PlayerController.instance.position.x + wx;
		float p1y = PlayerController.instance.position.y + wy;
				
		float forw, side, leng, normal;
		Bullet s;
		Vec2 v;
		
		if(pull!=null)
		{
			forw = p1x - pull.position.x;
			side = p1y - pull.position.y;
			leng = forw*forw+side*side;
			
			// Clamping to 1 means that within one unit the direction is not normalised, so the
			// pull weakens near the target. Example: a target 3,4 away gives leng 25, normal 0.2,
			// and force += (0.6 gx, 0.8 gy).
			if(leng<1.0f) leng=1.0f;
			
			normal =1.0f/FloatMath.sqrt(leng);
			
			v=pull.force;
			v.x += forw*gravitationX*normal;
			v.y += side*gravitationY*normal;
			
			// velLimit clamps velocity, not force, on each axis after the force is added; 0 or
			// below turns the clamp off.
			if(velLimit>0.0f)
			{
				if(pull.velocity.x>velLimit) pull.velocity.x=velLimit;
				if(pull.velocity.x<-velLimit) pull.velocity.x=-velLimit;
				if(pull.velocity.y>velLimit) pull.velocity.y=velLimit;
				if(pull.velocity.y<-velLimit) pull.velocity.y=-velLimit;
			}
		}
		else if(compare!=-1)
		{
			for(int i=0;i<particleCount;i++)
			{
				s = particles[i];
				if(groupOfParticle[i]!=compare)
					continue;
				
				if(s.type!=-1)
					if(s.type!=ofType)
						continue;
				
				forw = p1x - s.position.x;
				side = p1y - s.position.y;
				leng = forw*forw+side*side;
				if(leng<1.0f) leng=1.0f;
				normal =1.0f/FloatMath.sqrt(leng);
				v=s.force;
				v.x += forw*gravitationX*normal;
				v.y += side*gravitationY*normal;
				
				if(velLimit>0.0f)
				{
					if(s.velocity.x>velLimit) s.velocity.x=velLimit;
					if(s.velocity.x<-velLimit) s.velocity.x=-velLimit;
					if(s.velocity.y>velLimit) s.velocity.y=velLimit;
					if(s.velocity.y<-velLimit) s.velocity.y=-velLimit;
				}
			}
		}
		else
		{
			for(int i=0,n = w.bodies.count;i<n;i++)
			{
				s = (Bullet)w.bodies.items[i].value;
				if(s.mass==0) continue;
				if(s.frozen) continue;
				
				if(s.type!=-1)
					if(s.type!=ofType)
						continue;
				
				forw = p1x - s.position.x;
				side = p1y - s.position.y;
				leng = forw*forw+side*side;
				if(leng<1.0f) leng=1.0f;
				normal=1.0f/FloatMath.sqrt(leng);
				v=s.force;
				v.x += forw*gravitationX*normal;
				v.y += side*gravitationY*normal;
				
				if(velLimit>0.0f)
				{
					if(s.velocity.x>velLimit) s.velocity.x=velLimit;
					if(s.velocity.x<-velLimit) s.velocity.x=-velLimit;
					if(s.velocity.y>velLimit) s.velocity.y=velLimit;
					if(s.velocity.y<-velLimit) s.velocity.y=-velLimit;
				}
			}
		}		
	}
	
	protected static void resolveClosestPair(World w, float gravStrength)
	{	
		Vec2 seeker = PlayerController.instance.position;
		float maxRange = PlayerController.maxRange;
		
		float forw,side,dist2,largst,normal;
		
		// Uses groupCount and the cached list from the last buildGroups; each pair of groups is
		// handled through its two closest members of mass 2 or less.
		for(int i1=0;i1<groupCount;i1++)
			for(int i2=i1+1;i2<groupCount;i2++)
			{
				closestPair.first=null;
				closestPair.second=null;
				largst=(float)1e13;
				
				{							
					Bullet s1, s2;
					for(int j=0;j<particleCount;j++)
						if(groupOfParticle[j]==i1)
						{
							s1=particles[j];
							if(s1.mass>2) continue;
							
							for(int k=0;k<particleCount;k++)
								if(groupOfParticle[k]==i2)
								{
									s2=particles[k];
									if(s2.mass>2) continue;
									
									forw=s1.position.x - s2.position.x;
									side=s1.position.y - s2.position.y;
									dist2=(float)Math.sqrt(forw*forw+side*side);
									
									if(dist2<largst)
									{
										largst=dist2;
										
										closestPair.first=s1;
										closestPair.second=s2;
									}
								}
						}
				}
				
				if(closestPair.first==null) continue;
				if(closestPair.second==null) continue;
				
				// The pair is skipped when either body's y exceeds the player's y and either body
				// lies strictly within maxRange of the player horizontally.
				if(closestPair.first.position.y > seeker.y || closestPair.second.position.y > seeker.y) {
					forw = seeker.x - closestPair.first.position.x;
					if(forw>-maxRange && forw<maxRange) {
						continue;
					}
					forw = seeker.x - closestPair.second.position.x;
					if(forw>-maxRange && forw<maxRange) {
						continue;
					}
				}
				
				forw=closestPair.first.position.x-closestPair.second.position.x;
				side=closestPair.first.position.y-closestPair.second.position.y;
				dist2=forw*forw+side*side;
				
				// A squared distance under 900 means the bodies are closer than 30 units, so they
				// are merged instead of pulled.
				if(dist2<900)
				{
					float x1;
					
					// merge: move every link of the second body onto the first
					final Bullet s1, s2;
					s1=closestPair.first;
					s2=closestPair.second;
					
					Tether starr;
					for(int i=0,n=w.links.count;i<n;i++)
					{	
						starr = (Tether)w.links.items[i].value;
						
						if(starr.startNode==s2)
						{
							// The base length is saved and restored around attach so the link
							// keeps the value it had before being moved.
							x1=starr.baseLength;
							starr.attach(s1,starr.endNode);
							starr.setBaseLength(x1);
						}
						else if(starr.endNode==s2)
						{
							x1=starr.baseLength;
							starr.attach(starr.startNode,s1);
							starr.setBaseLength(x1);
						}
					}
					
					s2.active = true;
					s2.kind = 0;

					// At most one merge happens per call, and the group tables are then out of
					// date until buildGroups runs again.
					return;
				}
				
				// Pulls the pair together with a force of gravStrength times offset over the
				// squared distance. Example: offset (10,0) and gravStrength 100 give dist2=100, so
				// first.force.x drops by 10 and second.force.x rises by 10.
				normal=1.0f/dist2;
				
				forw=forw*gravStrength*normal;
				side=side*gravStrength*normal;
				
				closestPair.first.force.x-=forw;
				closestPair.first.force.y-=side;
				
				closestPair.second.force.x+=forw;
				closestPair.second.force.y+=side;
			}
	}
	
	protected static void updatePulses()
	{
		// Each pulse moves by its step, clamps at 0 or 1 and reverses direction. Example: 0.95
		// with step 0.1 becomes 1.05, is clamped to 1.0, and the step becomes -0.1, so the next
		// value is 0.9.
		pulseA += pulseStepA;
		if (pulseA > 1.0f)
		{
			pulseA = 1.0f;
			pulseStepA *= -1.0f;
		}
		if (pulseA < 0.0f)
		{
			pulseA = 0.0f;
			pulseStepA *= -1.0f;
		}
		
		pulseB += pulseStepB;
		if (pulseB > 1.0f)
		{
			pulseB = 1.0f;
			pulseStepB *= -1.0f;
		}
		if (pulseB < 0.0f)
		{
			pulseB = 0.0f;
			pulseStepB *= -1.0f;
		}
		
		pulseC += pulseStepC;
		if (pulseC > 1.0f)
		{
			pulseC = 1.0f;
			pulseStepC *= -1.0f;
		}
		if (pulseC < 0.0f)
		{
			pulseC = 0.0f;
			pulseStepC *= -1.0f;
		}
		
		pulseD += pulseStepD;
		if (pulseD > 1.0f)
		{
			pulseD = 1.0f;
			pulseStepD *= -1.0f;
		}
		if (pulseD < 0.0f)
		{
			pulseD = 0.0f;
			pulseStepD *= -1.0f;
		}
		
		pulseE += pulseStepE;
		if (pulseE > 1.0f)
		{
			pulseE = 1.0f;
			pulseStepE *= -1.0f;
		}
		if (pulseE < 0.0f)
		{
			pulseE = 0.0f;
			pulseStepE *= -1.0f;
		}
		
		pulseF += pulseStepF;
		if (pulseF > 1.0f)
		{
			pulseF = 1.0f;
			pulseStepF *= -1.0f;
		}
		if (pulseF < 0.0f)
		{
			pulseF = 0.0f;
			pulseStepF *= -1.0f;
		}
	}
	
	protected static void setActiveGroup(int i)
	{
		// -1 shows every particle; otherwise the chosen group is hidden and all other particles
		// are shown.
		if(i==-1)
		{
			for(int j=0;j<particleCount;j++)
				particles[j].visible = true;
			
			return;
		}
			
		for(int j=0;j<particleCount;j++)
		{
			if(groupOfParticle[j]==i)
			{
				particles[j].visible = false;
			}
			else
			{
				particles[j].visible = true;
			}
		}
	}
	
	protected static void setPulse(float a, float b, float c, float d, float e, float f, float pulse) {
		ParticleSolver.pulseA = a;
		ParticleSolver.pulseB = b;
		ParticleSolver.pulseC = c;
		ParticleSolver.pulseD = d;
		ParticleSolver.pulseE = e;
		ParticleSolver.pulseF = f;
		
		// All six pulses share one step, so they start moving the same way at the same rate.
		pulseStepA = pulse;
		pulseStepB = pulse;
		pulseStepC = pulse;
		pulseStepD = pulse;
		pulseStepE = pulse;
		pulseStepF = pulse;
	}
}
