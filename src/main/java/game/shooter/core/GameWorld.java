/*
 * Keeps the shared game world: fixed-size object pools for vehicles, line segments, shots,
 * missiles, pickups and trackers, plus the static tuning objects for weapons and enemies, all
 * created once by ensureInstance. startLevel, restart, finishStage and endRound switch the active
 * screen and GameRenderer.gameState, and clearEntities empties the pools between runs. update runs
 * once per frame in a fixed order: the queued fire link, the view bounds, a world shift that keeps
 * coordinates small, the link simulation of each vehicle, the player, fading shots, homing
 * missiles, repulsion between vehicles, flocking of loose nodes into new vehicles, and finally
 * pickups. Most state is static and shared with the other game classes, so ensureInstance must run
 * before any static helper here touches a pool, and startLevel also relies on instance.
 */
package game.shooter.core;

import android.util.FloatMath;

public final class GameWorld {
   /**
    * Singleton created by ensureInstance; startLevel calls loadScreen through it, so it must be
    * set before a level starts.
    */
   public static GameWorld instance = null;
   public static ObjectPool vehicles;
   public static ObjectPool segments;
   public static ObjectPool shots;
   public static ObjectPool missiles;
   public static ObjectPool pickups;
   public static ObjectPool trackers;
   /**
    * World-space view box; update rebuilds it each frame as the viewMatrix offset plus the
    * player's ghost body position.
    */
   public static Anchor viewTransform;
   public ParticleSolver unitSpawner;
   /**
    * viewLeft, viewRight and the three cull values are all derived from viewTransform's Y extent
    * at the start of each update and moved along with the world shift.
    */
   public static float viewLeft;
   public static float cullLeft;
   public static float viewRight;
   public static float cullTop;
   public static float cullRight;
   /**
    * Both drop chances are zero after construction and only become non-zero once setDropChances
    * runs.
    */
   public static float energyDropChance;
   public static float comboDropChance;
   /**
    * Offset box relative to the player, set by setViewport; update adds the player position to it
    * to place viewTransform.
    */
   private Anchor viewMatrix = new Anchor();
   /**
    * While this is null, update does nothing; finishStage clears it after a level ends.
    */
   private Stage currentScreen;
   public static Spinner cloudLayer;
   public static Turret terrainLayer;
   public static SpreadShotPattern smokeEffects;
   public static Chaser sparkEffects;
   public static TurretTower debrisEffects;
   public static SwayingShotPattern flashEffects;
   public static ShipSpawner scoreBoard;
   public static BeamShooter explosions;
   public static SpiralShooter bullets;
   public static PulseShooter tracers;
   public static ArchBridge targets;
   public static AimedShooter ammo;
   public static MinionSummoner fuel;
   public static BurstShooter waveSpawner;
   public static SweepShooter comboTracker;
   public static SwarmController hudState;
   public static PulseWeapon coastalShips;
   public static Blaster blasterConfig;
   public static Beam jetConfig;
   public static TrailWeapon turretConfig;
   public static LaserNetwork bossConfig;
   public static RingEnemy missileConfig;
   public static SpiralEnemy fighterConfig;
   public static BossEnemy bombardierConfig;
   private static ZigzagEnemy droneConfigState;
   private static RingBurstPattern sniperConfig;
   private static GridPattern supplyConfig;
   private static SpreadWeapon shieldConfig;
   /**
    * spawnLane and spawnCount come from postEvent: the lane passed to the solver and the number of
    * flocked nodes that form one new vehicle.
    */
   private int spawnLane;
   private int spawnCount;
   /**
    * Holds at most 250 loose bodies per frame; the collection loop stops at that size, so the two
    * limits must match.
    */
   private Bullet[] flockBuffer;
   private int flockCount;
   /**
    * Member count for each cluster id; flockCount is capped at 50, the length of this array.
    */
   private int[] flockClusterSize;
   private int collectedCount;
   /**
    * When set, flocked bodies also get an extra vertical force of 3.5 times
    * PlayerController.altitude.
    */
   private static boolean useFlocking;

   /**
    * Counts the active pickups whose pickupType equals type; only the first pickups.count slots
    * are active, so inactive slots are never counted.
    */
   public static int countBoatsOfType(int type) {
      int matches = 0;
      int count = pickups.count;

      for(int i = 0; i < count; ++i) {
         matches = ((Bullet2)pickups.items[i].value).pickupType == type ? matches + 1 : matches;
      }

      return matches;
   }

   /**
    * Returns null when solver is null or when all 30 vehicle slots are in use; otherwise the
    * solver builds the world for the lane, and the world keeps the solver as its per-frame
    * behaviour in state.
    */
   public static World spawnVehicle(ParticleSolver solver, int lane) {
      World result;
      if(solver == null) {
         result = null;
      } else {
         World world = (World)vehicles.acquire();
         if(world == null) {
            result = null;
         } else {
            // The solver fills the world first, so frameCount records how many links the freshly
            // built vehicle started with.
            solver.onStepIndexed(world, lane);
            world.frameCount = world.links.count;
            world.state = solver;
            // Bounds are refreshed right away so that callers such as Stage.placeAt see the new
            // shape.
            world.updateBounds();
            result = world;
         }
      }

      return result;
   }

   /**
    * Returns null when all 15 pickup slots are taken. The pickup starts at radius 1 in state 0;
    * update grows it by 4 per frame, so after 13 frames (1 + 4*13 = 53 > 50) it switches to state
    * 1 at radius 50.
    */
   public static Bullet2 createBoat(int type, float x, float y) {
      Bullet2 result;
      Bullet2 boat = (Bullet2)pickups.acquire();
      if(boat == null) {
         result = null;
      } else {
         boat.pickupType = type;
         boat.radius = 1.0F;
         boat.position.x = x;
         boat.position.y = y;
         boat.velocity.x = 0.0F;
         boat.velocity.y = 0.0F;
         boat.state = 0;
         // fadeTimer 18000 is the pickup's lifetime in frames; alpha stays at baseAlpha until the
         // timer drops below 50.
         boat.fading = true;
         boat.fadeTimer = 18000;
         result = boat;
      }

      return result;
   }

   /**
    * Creates the world once; later calls do nothing, so the pools and configs built by the
    * constructor are never replaced.
    */
   public static void ensureInstance() {
      if(instance == null) {
         instance = new GameWorld();
      }

   }

   /**
    * Gives every non-winning vehicle a huge lives count; update then breaks one hidden, enabled
    * link per frame for as long as lives stays positive, which in practice takes the vehicle
    * apart.
    */
   public static void resetUnits(boolean flash) {
      int count = vehicles.count;

      for(int i = 0; i < count; ++i) {
         World world = (World)vehicles.items[i].value;
         if(!world.winning) {
            world.lives = 899999999;
         }
      }

      // The flash is centred on the player's current position and lasts 30 renderer ticks.
      if(flash) {
         GameRenderer.flashTimer = 30.0F;
         GameRenderer.flashX = PlayerController.instance.position.x;
         GameRenderer.flashY = PlayerController.instance.position.y;
      }

   }

   /**
    * Restores every static tuning value to its starting state. It calls methods on the config
    * objects made by the constructor, so ensureInstance must have run first.
    */
   public static void resetConfigs() {
      cloudLayer.configure();
      terrainLayer.configure();
      smokeEffects.initDefaults();
      sparkEffects.configure();
      debrisEffects.configure();
      flashEffects.initDefaults();
      explosions.initStats();
      bullets.initStats();
      tracers.initStats();
      scoreBoard.configure();
      targets.resetDefaults();
      ammo.initStats();
      fuel.initStats();
      // BurstShooter, PulseWeapon, Blaster, Beam, TrailWeapon and the enemy classes keep their
      // tuning in static fields, so they are set through the class and not through the instance
      // fields.
      BurstShooter.bulletSpeed = 2400.0F;
      BurstShooter.bulletSize = 650.0F;
      comboTracker.resetSweep();
      hudState.reset();
      PulseWeapon.shotSpeed = 1200.0F;
      PulseWeapon.radius = 500.0F;
      PulseWeapon.offsetX = 100.0F;
      PulseWeapon.offsetY = 40000.0F;
      Blaster.spread = 12000.0F;
      Blaster.shotSpeed = 20.0F;
      Blaster.originX = 70.0F;
      Blaster.originY = 80000.0F;
      Beam.idleAngleHigh = 9500.0F;
      Beam.idleAngleLow = 8000.0F;
      Beam.shotSpeed = 20.0F;
      Beam.originX = 70.0F;
      Beam.originY = 80000.0F;
      // The TrailWeapon count is per-instance state, unlike the static speeds set after it.
      turretConfig.lastCount = 0;
      TrailWeapon.idleSpeed = 10000.0F;
      TrailWeapon.chaseSpeed = 20000.0F;
      TrailWeapon.pullForce = 20.0F;
      TrailWeapon.spreadX = 150.0F;
      TrailWeapon.spreadY = 50000.0F;
      LaserNetwork.configure();
      RingEnemy.speedX = 8000.0F;
      RingEnemy.bulletSpeed = 200.0F;
      RingEnemy.speedY = 100.0F;
      RingEnemy.radius = 60000.0F;
      SpiralEnemy.speedX = 10000.0F;
      SpiralEnemy.bulletSpeed = 500.0F;
      SpiralEnemy.speedY = 250.0F;
      SpiralEnemy.radius = 80000.0F;
      BossEnemy.baseSpeed = 17000.0F;
      BossEnemy.fastSpeed = 34000.0F;
      BossEnemy.bulletSpeed = 500.0F;
      BossEnemy.moveSpeedX = 150.0F;
      BossEnemy.moveSpeedY = 60000.0F;
      // The boss phase and step counters go back to zero so a new run starts its pattern from the
      // beginning.
      BossEnemy.phaseTimer = 0;
      BossEnemy.phaseLength = 150;
      BossEnemy.stepCounter = 0;
      BossEnemy.stepLength = 270;
      BossEnemy.reversed = false;
      BossEnemy.minionCount = 8;
      // A new eight-slot minion array drops any minions still referenced from an earlier run.
      BossEnemy.minions = new Bullet[8];
      ZigzagEnemy.speedX = 750.0F;
      ZigzagEnemy.bulletSpeed = 200.0F;
      ZigzagEnemy.speedY = 500.0F;
      ZigzagEnemy.radius = 80000.0F;
      RingBurstPattern.ringRadius = 500.0F;
      RingBurstPattern.ringSpeed = 200.0F;
      RingBurstPattern.originX = 150.0F;
      RingBurstPattern.originY = 40000.0F;
      GridPattern.paramA = 750.0F;
      GridPattern.paramD = 200.0F;
      GridPattern.paramB = 500.0F;
      GridPattern.paramC = 80000.0F;
      SpreadWeapon.speed = 750.0F;
      SpreadWeapon.radius = 200.0F;
      SpreadWeapon.offsetX = 500.0F;
      SpreadWeapon.offsetY = 80000.0F;
   }

   /**
    * Accepts only levels 0 to 8 and ignores any other value. Levels 0 and 1 both open the cutscene
    * screen at frame 1; higher levels load their stage screen directly.
    */
   public static void startLevel(int level) {
      if(level >= 0 && level <= 8) {
         // Game state 5 is first moved on through GameRenderer.startGame before the level is set
         // up.
         if(GameRenderer.gameState == 5) {
            GameRenderer.startGame();
         }

         // Entities are kept only when going from the intro straight into level 1
         boolean keepEntities = Stage.stage == 0 && level == 1;
         if(!keepEntities) {
            clearEntities();
         }

         // The player is reset whether or not entities were kept.
         PlayerController.resetState();
         if(level < 2) {
            CutsceneLevel.frame = 1;
            instance.loadScreen(0);
         } else {
            // loadScreen sets state 3 again itself, so this assignment only matters before the new
            // screen is built.
            GameRenderer.gameState = 3;
            instance.loadScreen(level);
         }
      }

   }

   /**
    * Sets the per-drop chances for energy and combo pickups; until this runs both are zero.
    */
   public static void setDropChances() {
      energyDropChance = 0.01F;
      comboDropChance = 0.018F;
   }

   /**
    * Only ensureInstance calls this, because it replaces every static pool and config. Each pool
    * slot is filled with its own object: 30 vehicles, 350 segments, 400 shots, 10 missiles, 15
    * pickups and 50 trackers.
    */
   private GameWorld() {
      viewTransform = new Anchor();
      currentScreen = null;
      vehicles = new ObjectPool(30);

      // One counter is reused for every pool fill below; each pool's size matches its loop bound.
      int i;
      for(i = 0; i < 30; ++i) {
         vehicles.items[i].value = new World();
      }

      segments = new ObjectPool(350);

      for(i = 0; i < 350; ++i) {
         segments.items[i].value = new LineSegment();
      }

      shots = new ObjectPool(400);

      for(i = 0; i < 400; ++i) {
         shots.items[i].value = new ShotState();
      }

      missiles = new ObjectPool(10);

      for(i = 0; i < 10; ++i) {
         missiles.items[i].value = new ShotState();
      }

      pickups = new ObjectPool(15);

      for(i = 0; i < 15; ++i) {
         pickups.items[i].value = new Bullet2();
      }

      trackers = new ObjectPool(50);

      for(i = 0; i < 50; ++i) {
         trackers.items[i].value = new BoundsTracker();
      }

      // The flocking buffer size of 250 and the 50 cluster slots are the caps that update enforces
      // while clustering.
      this.flockBuffer = new Bullet[250];
      this.flockCount = 0;
      this.flockClusterSize = new int[50];

      for(i = 0; i < 50; ++i) {
         this.flockClusterSize[i] = 0;
      }

      this.collectedCount = 0;
      this.unitSpawner = null;
      this.spawnLane = -1;
      this.spawnCount = 0;
      // Each config object is created once here; resetConfigs later restores their values without
      // making new objects.
      cloudLayer = new Spinner();
      terrainLayer = new Turret();
      smokeEffects = new SpreadShotPattern();
      sparkEffects = new Chaser();
      debrisEffects = new TurretTower();
      flashEffects = new SwayingShotPattern();
      explosions = new BeamShooter();
      bullets = new SpiralShooter();
      tracers = new PulseShooter();
      scoreBoard = new ShipSpawner();
      targets = new ArchBridge();
      ammo = new AimedShooter();
      fuel = new MinionSummoner();
      waveSpawner = new BurstShooter();
      comboTracker = new SweepShooter();
      hudState = new SwarmController();
      coastalShips = new PulseWeapon();
      blasterConfig = new Blaster();
      jetConfig = new Beam();
      turretConfig = new TrailWeapon();
      bossConfig = new LaserNetwork();
      missileConfig = new RingEnemy();
      fighterConfig = new SpiralEnemy();
      bombardierConfig = new BossEnemy();
      droneConfigState = new ZigzagEnemy();
      sniperConfig = new RingBurstPattern();
      supplyConfig = new GridPattern();
      shieldConfig = new SpreadWeapon();
      // The view-derived bounds stay zero until the first update computes them.
      viewLeft = 0.0F;
      viewRight = 0.0F;
      useFlocking = true;
      energyDropChance = 0.0F;
      comboDropChance = 0.0F;
   }

   /**
    * Screen 0 is the cutscene and 1 to 8 are the level stages. Any other value leaves the current
    * screen in place and resets it again. The game state always ends as 3, whichever screen loads.
    */
   private void loadScreen(int screen) {
      switch(screen) {
      case 0:
         this.currentScreen = new CutsceneLevel();
         break;
      case 1:
         this.currentScreen = new Level1Stage();
         break;
      case 2:
         this.currentScreen = new Level2Stage();
         break;
      case 3:
         this.currentScreen = new Level3Stage();
         break;
      case 4:
         this.currentScreen = new Level4();
         break;
      case 5:
         this.currentScreen = new Level5();
         break;
      case 6:
         this.currentScreen = new Level6();
         break;
      case 7:
         this.currentScreen = new Level7();
         break;
      case 8:
         this.currentScreen = new Level8Stage();
      }

      // reset runs on the new screen before the first update reaches it.
      if(this.currentScreen != null) {
         this.currentScreen.reset();
      }

      GameRenderer.gameState = 3;
   }

   /**
    * Returns true as soon as one active vehicle has at least one link, and false when no vehicle
    * has any, including when the pool is empty.
    */
   public static boolean hasLinkedVehicle() {
      int count = vehicles.count;

      boolean result;
      for(int i = 0; i < count; ++i) {
         World world = (World)vehicles.items[i].value;
         if(world.links.count > 0) {
            result = true;
            return result;
         }
      }

      result = false;
      return result;
   }

   /**
    * Resets the player, zeroes the renderer timer and sets the direction flag off before the
    * game-over menu is shown and state 6 is entered.
    */
   public static void endRound() {
      PlayerController.resetState();
      GameRenderer.stateTimer = 0;
      PlayerController.setDirection(false);
      MenuManager.instance.showGameOver();
      GameRenderer.gameState = 6;
   }

   /**
    * Resets every active object in each of the six pools and removes it from its pool, then clears
    * the 10 renderer effect slots.
    */
   private static void clearEntities() {
      int count = vehicles.count;

      int i;
      // The loop index comes from removeAt's return value, so the pool decides which slot is
      // visited next; the count read before the loop bounds it.
      for(i = 0; i < count; i = vehicles.removeAt(i) + 1) {
         ((World)vehicles.items[i].value).reset();
      }

      count = segments.count;

      for(i = 0; i < count; i = segments.removeAt(i) + 1) {
         ((LineSegment)segments.items[i].value).reset();
      }

      count = shots.count;

      for(i = 0; i < count; i = shots.removeAt(i) + 1) {
         ((ShotState)shots.items[i].value).reset();
      }

      count = missiles.count;

      for(i = 0; i < count; i = missiles.removeAt(i) + 1) {
         ((ShotState)missiles.items[i].value).reset();
      }

      count = pickups.count;

      for(i = 0; i < count; i = pickups.removeAt(i) + 1) {
         ((Bullet2)pickups.items[i].value).reset();
      }

      count = trackers.count;

      for(i = 0; i < count; i = trackers.removeAt(i) + 1) {
         ((BoundsTracker)trackers.items[i].value).reset();
      }

      // Ten is the length of the renderer effect arrays that update also shifts.
      for(i = 0; i < 10; ++i) {
         GameRenderer.effectLife[i] = 0;
      }

      GameRenderer.effectCount = 0;
   }

   /**
    * Stores the view box relative to the player and copies it into viewTransform at once, so the
    * view has bounds even before the first update adds the player position.
    */
   public final void setViewport(float minX, float minY, float maxX, float maxY) {
      this.viewMatrix.set(minX, minY, maxX, maxY);
      this.viewMatrix.update();
      Anchor view = viewTransform;
      Anchor matrix = this.viewMatrix;
      view.minX = matrix.minX;
      view.minY = matrix.minY;
      view.maxX = matrix.maxX;
      view.maxY = matrix.maxY;
      viewTransform.update();
   }

   /**
    * Arms the flocking spawner in update: once solver is non-null, loose nodes that gather in
    * groups of count become a new vehicle built for lane. Passing null stops the flocking pass.
    */
   public final void postEvent(ParticleSolver solver, int lane, int count) {
      this.unitSpawner = solver;
      this.spawnLane = lane;
      this.spawnCount = count;
   }

   /**
    * Returns to the intro: entities are cleared, the cutscene restarts at frame 0 (startLevel uses
    * frame 1), and the main menu is shown over it.
    */
   public final void restart(boolean resetTimers) {
      if(resetTimers) {
         GameRenderer.resetTimers();
      }

      clearEntities();
      PlayerController.resetState();
      CutsceneLevel.frame = 0;
      this.loadScreen(0);
      MenuManager.instance.showMainMenu();
      GameRenderer.gameState = 3;
   }

   /**
    * Does nothing while no screen is loaded, for example after finishStage has dropped it.
    */
   public final void update() {
      if(this.currentScreen != null) {
         // Only the newest queued link is handled, one per frame; when it is no longer enabled it
         // is broken at its midpoint and counts as a miss and a point.
         if(FireScheduler.queuedCount > 0) {
            int last = FireScheduler.queuedCount - 1;
            Tether queued = FireScheduler.queuedLinks[last];
            if(!queued.enabled) {
               FireScheduler.queuedVehicles[last].breakLink(queued, (queued.startNode.position.x + queued.endNode.position.x) * 0.5F, (queued.startNode.position.y + queued.endNode.position.y) * 0.5F);
               ++Stats.misses;
               ++Stats.score;
            }

            // The clamp keeps the queue count from going below zero.
            if(--FireScheduler.queuedCount < 0) {
               FireScheduler.queuedCount = 0;
            }
         }

         // The derived bounds use only the Y extent of the view. For example, with minY 1000 and
         // maxY 2000: viewLeft 50, viewRight 2950, cullLeft 800, cullTop 2010, cullRight 1010.
         viewLeft = viewTransform.minY - 950.0F;
         viewRight = viewTransform.maxY + 950.0F;
         cullLeft = viewTransform.minY - 200.0F;
         cullTop = viewTransform.maxY + 10.0F;
         cullRight = viewTransform.minY + 10.0F;

         // Move the whole scene back once the player is far enough down, keeping coordinates small
         if(PlayerController.ghostBody.position.y > 20000.0F) {
            // Every stored Y position moves by the same 20000: vehicle bodies, segments with their
            // anchors, shots, missiles with prevY, pickups, tracker points and ranges, trails, the
            // player and the renderer effects. Any new position field must be shifted here too, or
            // it will appear 20000 units away after the jump. A player at y 20005 ends at y 5.
            int worldTotal = vehicles.count;

            for(int i = 0; i < worldTotal; ++i) {
               World world = (World)vehicles.items[i].value;

               for(int j = 0; j < world.bodies.count; ++j) {
                  ((Bullet)world.bodies.items[j].value).position.y += -20000.0F;
               }

               // Bounds are rebuilt after the bodies move so that the overlap checks later in this
               // frame use shifted boxes.
               world.updateBounds();
            }

            int segmentTotal = segments.count;

            for(int i = 0; i < segmentTotal; ++i) {
               LineSegment segment = (LineSegment)segments.items[i].value;
               segment.start.y += -20000.0F;
               segment.end.y += -20000.0F;
               segment.anchorY += -20000.0F;
               segment.endAnchorY += -20000.0F;
               segment.updateBounds();
            }

            int civilianTotal = shots.count;

            for(int i = 0; i < civilianTotal; ++i) {
               ((ShotState)shots.items[i].value).position.y += -20000.0F;
            }

            int spawnTotal = missiles.count;

            for(int i = 0; i < spawnTotal; ++i) {
               ShotState spawn = (ShotState)missiles.items[i].value;
               spawn.position.y += -20000.0F;
               spawn.prevY += -20000.0F;
            }

            int boatTotal = pickups.count;

            for(int i = 0; i < boatTotal; ++i) {
               ((Bullet2)pickups.items[i].value).position.y += -20000.0F;
            }

            int trackerTotal = trackers.count;

            for(int i = 0; i < trackerTotal; ++i) {
               BoundsTracker tracker = (BoundsTracker)trackers.items[i].value;
               // Only the first index entries of ys are in use, so only those are shifted.
               int pointCount = tracker.index;

               for(int j = 0; j < pointCount; ++j) {
                  tracker.ys[j] += -20000.0F;
               }

               tracker.minY += -20000.0F;
               tracker.maxY += -20000.0F;
            }

            TrailEffect.moveOffscreen();
            PlayerController.instance.shiftWorld();
            // These bounds were taken from the unshifted view at the top of the frame, so they are
            // shifted to stay in step with everything else for the rest of this frame.
            viewLeft += -20000.0F;
            cullLeft += -20000.0F;
            viewRight += -20000.0F;
            cullTop += -20000.0F;
            cullRight += -20000.0F;
            Trail.lastEmitPosition += -20000.0F;

            for(int i = 0; i < 10; ++i) {
               GameRenderer.effectY[i] += -20000.0F;
            }
         }

         // The view follows the ghost body: with offset minY -500, maxY 800 and the player at y
         // 1000, the view spans 500 to 1800.
         Anchor view = viewTransform;
         Anchor offset = this.viewMatrix;
         float playerX = PlayerController.ghostBody.position.x;
         float playerY = PlayerController.ghostBody.position.y;
         view.minX = offset.minX + playerX;
         view.minY = offset.minY + playerY;
         view.maxX = playerX + offset.maxX;
         view.maxY = offset.maxY + playerY;
         viewTransform.update();
         // The screen updates after the view is placed and before any vehicle is simulated, so
         // stage scripts see this frame's view.
         this.currentScreen.update();
         int vehicleCount = vehicles.count;

         for(int i = 0; i < vehicleCount; ++i) {
            World world = (World)vehicles.items[i].value;
            // elapsedTicks is the vehicle's age in frames; the 60, 90 and 300 tick limits below
            // are all measured against it.
            ++world.elapsedTicks;
            world.updateBounds();
            if(world.state != null) {
               // Behaviour runs only while fewer links have broken than breakLimit allows; after
               // that, phase counts frames, and once it passes 240 the vehicle is given huge lives
               // and taken apart.
               if(world.linksBroken < world.breakLimit) {
                  world.state.onStep(world);
               } else {
                  ++world.phase;
                  if(world.phase > 240) {
                     world.lives = 899999999;
                  }
               }
            }

            int bodyCount = world.bodies.count;

            // Fading bodies show baseAlpha until their timer falls below 50, then take the
            // stepFractions entry for the timer; a body expires in the frame its timer reaches 0
            // and is removed in the pass below.
            for(int j = 0; j < bodyCount; ++j) {
               Bullet body = (Bullet)world.bodies.items[j].value;
               boolean expired;
               if(!body.fading) {
                  body.alpha = body.baseAlpha;
                  expired = false;
               } else {
                  if(body.fadeTimer >= 50) {
                     body.alpha = body.baseAlpha;
                  } else {
                     body.alpha = GameState.stepFractions[body.fadeTimer];
                  }

                  --body.fadeTimer;
                  expired = body.fadeTimer <= 0;
               }

               body.expired = expired;
               // mass is rebuilt from scratch every frame by the link loop below.
               body.mass = 0;
            }

            // Drop links whose nodes are gone, count the links on each node
            for(int j = 0; j < world.links.count; ++j) {
               Tether link = (Tether)world.links.items[j].value;
               if(!link.startNode.expired && !link.endNode.expired) {
                  if(!link.disabled) {
                     ++link.startNode.mass;
                     ++link.endNode.mass;
                  }
               } else {
                  link.reset();
                  // Links that touch an expired body are reset and dropped; j takes removeAt's
                  // result so the loop continues from the slot the pool reports.
                  j = world.links.removeAt(j);
               }
            }

            // hitIndex ends as the number of attached bodies that have links, and lastHit as the
            // body with the most links, the first one found on a tie because the test is strictly
            // greater.
            world.hitIndex = 0;
            world.lastHit = null;
            int maxLinks = -1;

            for(int j = 0; j < world.bodies.count; ++j) {
               Bullet body = (Bullet)world.bodies.items[j].value;
               // A body left without links starts to fade: 450 frames in a clean, active vehicle,
               // so it can drift and be flocked (the flock pass takes timers of 420 or less, after
               // 30 frames), or 50 frames otherwise.
               if(body.mass == 0) {
                  body.connected = false;
                  if(!body.detached && !body.fading) {
                     if(!world.dirty && world.active) {
                        body.fading = true;
                        body.fadeTimer = 450;
                     } else {
                        body.fading = true;
                        body.fadeTimer = 50;
                     }
                  }
               } else if(!body.detached) {
                  ++world.hitIndex;
                  if(body.mass > maxLinks) {
                     maxLinks = body.mass;
                     world.lastHit = body;
                  }
               }

               // Expired bodies are removed only after they have been counted, so this frame's
               // hitIndex still excludes them by their zero mass.
               if(body.expired) {
                  body.reset();
                  j = world.bodies.removeAt(j);
               }
            }

            // While lives is positive, the first link that is neither disabled nor visible breaks
            // at its midpoint, at most one per frame, and only winning vehicles add to the break
            // stats. lives drops by one each frame, even when no link breaks.
            if(world.lives > 0) {
               int linkCount = world.links.count;
               int j = 0;

               while(j < linkCount) {
                  Tether link = (Tether)world.links.items[j].value;
                  if(link.disabled || link.visible) {
                     ++j;
                     continue;
                  }

                  world.breakLink(link, (link.startNode.position.x + link.endNode.position.x) * 0.5F, (link.startNode.position.y + link.endNode.position.y) * 0.5F);
                  if(world.winning) {
                     ++Stats.worldBreaks;
                     ++Stats.score;
                  }
                  break;
               }

               --world.lives;
            } else if(!world.shielded && world.elapsedTicks > 90L) {
               int linkCount = world.links.count;

               for(int j = 0; j < linkCount; ++j) {
                  Tether link = (Tether)world.links.items[j].value;
                  if(!link.disabled && !link.visible && link.startNode.mass == 1 && link.endNode.mass == 1) {
                     ++link.kind;
                     if(link.kind > 30) {
                        world.breakLink(link, (link.startNode.position.x + link.endNode.position.x) * 0.5F, (link.startNode.position.y + link.endNode.position.y) * 0.5F);
                        ++Stats.worldBreaks;
                        ++Stats.score;
                        break;
                     }
                  }
               }
            }

            // An unlocked shield drops when the vehicle's box lies fully inside the view's Y
            // range, or after 60 ticks in any case.
            if(!world.locked && world.shielded) {
               if(world.bounds.maxY < viewTransform.maxY && world.bounds.minY > viewTransform.minY) {
                  world.shielded = false;
               } else if(world.elapsedTicks > 60L) {
                  world.shielded = false;
               }
            }

            // A winning vehicle that has fallen below 10 links after 300 ticks is set to be taken
            // apart.
            if(world.winning && world.links.count < 10 && world.elapsedTicks > 300L) {
               world.lives = 899999999;
            }
         }

         // The player moves after vehicles so that it reacts to this frame's link changes.
         PlayerController.instance.update();
         // Shots more than 250 units past the view's maxY are given a zero timer and so expire in
         // the same frame; with maxY 1800, a shot at y 2051 is removed.
         float removeBelow = 250.0F + viewTransform.maxY;

         for(int i = 0; i < shots.count; ++i) {
            ShotState shot = (ShotState)shots.items[i].value;
            // Shots use the finer fineFractions table below 28 frames, where bodies and pickups
            // use stepFractions below 50.
            if(!shot.fading) {
               shot.alpha = shot.baseAlpha;
            } else if(shot.fadeTimer >= 28) {
               shot.alpha = shot.baseAlpha;
            } else {
               shot.alpha = GameState.fineFractions[shot.fadeTimer];
            }

            if(shot.position.y > removeBelow) {
               shot.fading = true;
               shot.fadeTimer = 0;
            } else {
               shot.fadeTimer = shot.fadeTimer - 1;
            }

            shot.expired = shot.fading && shot.fadeTimer <= 0;
            if(shot.expired) {
               shot.reset();
               i = shots.removeAt(i);
            }
         }

         if(missiles.count != 0) {
            for(int i = 0; i < missiles.count; ++i) {
               ShotState spawn = (ShotState)missiles.items[i].value;
               // A missile slows by 30% per frame while its timer is between 583 and 589, for
               // seven frames, and then each velocity axis is clamped to plus or minus 800.
               if(spawn.fadeTimer < 590 && spawn.fadeTimer > 582) {
                  spawn.velocity.x *= 0.7F;
                  spawn.velocity.y *= 0.7F;
               }

               if(spawn.velocity.x > 800.0F) {
                  spawn.velocity.x = 800.0F;
               }

               if(spawn.velocity.x < -800.0F) {
                  spawn.velocity.x = -800.0F;
               }

               if(spawn.velocity.y > 800.0F) {
                  spawn.velocity.y = 800.0F;
               }

               if(spawn.velocity.y < -800.0F) {
                  spawn.velocity.y = -800.0F;
               }

               // A missile looks for a new target when it has none or when its target link has
               // become enabled.
               boolean retarget = false;
               if(spawn.targetLink == null) {
                  retarget = true;
               } else if(spawn.targetLink.enabled) {
                  retarget = true;
               }

               if(retarget) {
                  // The old target is let go, as at the burst below.
                  if(spawn.target != null) {
                     --spawn.target.incomingMissiles;
                     spawn.target = null;
                  }
                  spawn.targetLink = null;
                  float spawnX = spawn.position.x;
                  float spawnY = spawn.position.y;
                  int total = vehicles.count;
                  Bullet targetBody = null;
                  World targetWorld = null;

                  // Prefer vehicles that nothing is heading for yet
                  for(int j = 0; j < total; ++j) {
                     World candidate = (World)vehicles.items[j].value;
                     if(candidate.incomingMissiles <= 0) {
                        int bodyCount = candidate.bodies.count;

                        for(int k = 0; k < bodyCount; ++k) {
                           Bullet body = (Bullet)candidate.bodies.items[k].value;
                           if(!body.detached && body.mass != 0) {
                              float dx = spawnX - body.position.x;
                              float dy = spawnY - body.position.y;
                              if(FloatMath.sqrt(dx * dx + dy * dy) < 1.0E13F) {
                                 targetWorld = candidate;
                                 targetBody = body;
                              }
                           }
                        }
                     }
                  }

                  // When every candidate vehicle is already targeted, the search is repeated
                  // without that filter.
                  if(targetBody == null) {
                     int fallbackTotal = vehicles.count;
                     targetWorld = null;

                     for(int j = 0; j < fallbackTotal; ++j) {
                        World candidate = (World)vehicles.items[j].value;
                        int bodyCount = candidate.bodies.count;

                        for(int k = 0; k < bodyCount; ++k) {
                           Bullet body = (Bullet)candidate.bodies.items[k].value;
                           if(!body.detached && body.mass != 0) {
                              float dx = spawnX - body.position.x;
                              float dy = spawnY - body.position.y;
                              if(FloatMath.sqrt(dx * dx + dy * dy) < 1.0E13F) {
                                 targetWorld = candidate;
                                 targetBody = body;
                              }
                           }
                        }
                     }
                  }

                  // The missile aims at the first link of that vehicle that touches the chosen
                  // body; if none touches it, the missile has no target this frame.
                  Tether targetLink = null;
                  if(targetBody != null) {
                     int linkCount = targetWorld.links.count;

                     for(int j = 0; j < linkCount; ++j) {
                        Tether link = (Tether)targetWorld.links.items[j].value;
                        if(link.startNode == targetBody || link.endNode == targetBody) {
                           targetLink = link;
                           break;
                        }
                     }
                  }

                  if(targetLink != null) {
                     spawn.targetLink = targetLink;
                     spawn.target = targetWorld;
                     // This is balanced by the decrement when the spawn retargets or bursts.
                     ++targetWorld.incomingMissiles;
                  } else {
                     spawn.targetLink = null;
                  }
               }

               // With a target, the missile steers to the link's midpoint; without one, it keeps
               // its x and heads for viewRight. Each frame adds 15 along the unit direction: with
               // dx 30 and dy 40 (distance 50), velocity gains 9 and 12. The floor of 1 on the
               // squared distance avoids a division by zero.
               float targetX;
               float targetY;
               if(spawn.targetLink != null) {
                  Vec2 start = spawn.targetLink.startNode.position;
                  Vec2 end = spawn.targetLink.endNode.position;
                  targetX = (start.x + end.x) * 0.5F;
                  targetY = (start.y + end.y) * 0.5F;
               } else {
                  targetY = viewRight;
                  targetX = spawn.position.x;
               }

               float dx = targetX - spawn.position.x;
               float dy = targetY - spawn.position.y;
               float distanceSquared = dx * dx + dy * dy;
               if(distanceSquared < 1.0F) {
                  distanceSquared = 1.0F;
               }

               float inverseDistance = 1.0F / FloatMath.sqrt(distanceSquared);
               Vec2 velocity = spawn.velocity;
               velocity.x = dx * inverseDistance * 15.0F + velocity.x;
               velocity.y = dy * inverseDistance * 15.0F + velocity.y;
               // Every trailInterval frames a trail shot of state 6 is dropped at the missile's
               // offset point with a 15 to 30 frame fade; if all 400 shot slots are full none is
               // made, but the counter still restarts.
               ++spawn.trailTick;
               if(spawn.trailTick == spawn.trailInterval) {
                  ShotState trail = (ShotState)shots.acquire();
                  if(trail != null) {
                     trail.active = true;
                     trail.state = 6;
                     trail.fading = true;
                     trail.fadeTimer = MathUtil.random.nextInt(16) + 15;
                     trail.position.x = spawn.offsetX;
                     trail.position.y = spawn.offsetY;
                  }

                  spawn.trailTick = 0;
               }

               // When the missile's timer runs out it leaves a 40-frame burst shot: state 8 with
               // one of four sounds when frozen, state 7 otherwise. It then releases its claim on
               // the target vehicle and is removed.
               spawn.fadeTimer = spawn.fadeTimer - 1;
               if(spawn.fadeTimer <= 0) {
                  ShotState blast = (ShotState)shots.acquire();
                  if(blast != null) {
                     blast.active = true;
                     blast.fading = true;
                     blast.position.x = spawn.position.x;
                     blast.position.y = spawn.position.y;
                     if(spawn.frozen) {
                        blast.state = 8;
                        blast.fadeTimer = 40;
                        switch(MathUtil.randomIntInRange(0, 3)) {
                        case 0:
                           SoundManager.playSound(8);
                           break;
                        case 1:
                           SoundManager.playSound(9);
                           break;
                        case 2:
                           SoundManager.playSound(10);
                           break;
                        case 3:
                           SoundManager.playSound(11);
                        }
                     } else {
                        blast.state = 7;
                        blast.fadeTimer = 40;
                     }
                  }

                  if(spawn.target != null) {
                     --spawn.target.incomingMissiles;
                  }

                  spawn.reset();
                  i = missiles.removeAt(i);
               }
            }
         }

         // Push overlapping vehicles apart
         int worldCount = vehicles.count;

         // Each pair of repelling vehicles is tested once. Their boxes must overlap on both axes,
         // and the push is the centre offset times 4000 over the squared distance, clamped to 12
         // per axis: dx 400, dy 300 gives 6.4 and 4.8, while dx 100, dy 0 gives 40, clamped to 12.
         for(int i = 0; i < worldCount; ++i) {
            World first = (World)vehicles.items[i].value;
            if(first.repels) {
               for(int j = i + 1; j < worldCount; ++j) {
                  World second = (World)vehicles.items[j].value;
                  if(second.repels) {
                     float reachX = first.bounds.halfWidth + second.bounds.halfWidth;
                     float reachY = first.bounds.halfHeight + second.bounds.halfHeight;
                     float dx = first.bounds.centerX - second.bounds.centerX;
                     if(!(dx > reachX) && !(dx < -reachX)) {
                        float dy = first.bounds.centerY - second.bounds.centerY;
                        if(!(dy > reachY) && !(dy < -reachY)) {
                           float distanceSquared = dx * dx + dy * dy;
                           if(distanceSquared < 1.0F) {
                              distanceSquared = 1.0F;
                           }

                           float inverse = 1.0F / distanceSquared;
                           float pushX = dx * 4000.0F * inverse;
                           if(pushX > 12.0F) {
                              pushX = 12.0F;
                           }

                           if(pushX < -12.0F) {
                              pushX = -12.0F;
                           }

                           float pushY = dy * 4000.0F * inverse;
                           if(pushY > 12.0F) {
                              pushY = 12.0F;
                           }

                           if(pushY < -12.0F) {
                              pushY = -12.0F;
                           }

                           // Each side's push is scaled by its own hitIndex, so a vehicle with
                           // more linked bodies is pushed harder, and the two are pushed in
                           // opposite directions.
                           ParticleSolver.pushParticles(first, first.hitIndex * pushX, first.hitIndex * pushY, -1);
                           ParticleSolver.pushParticles(second, -second.hitIndex * pushX, pushY * -second.hitIndex, -1);
                        }
                     }
                  }
               }
            }
         }

         // Loose nodes flock together; big enough clusters become a new vehicle
         if(this.unitSpawner != null) {
            // Gathers up to 250 loose bodies (attached, without links, fading with 420 or fewer
            // frames left) from clean, active vehicles, summing their positions to find their
            // common centre.
            this.collectedCount = 0;
            int poolSize = vehicles.count;
            float sumX = 0.0F;
            float sumY = 0.0F;

            for(int i = 0; i < poolSize; ++i) {
               World world = (World)vehicles.items[i].value;
               if(!world.dirty && world.active) {
                  int bodyCount = world.bodies.count;

                  for(int j = 0; j < bodyCount; ++j) {
                     Bullet body = (Bullet)world.bodies.items[j].value;
                     if(!body.detached && body.mass == 0 && body.fading && body.fadeTimer <= 420) {
                        if(this.collectedCount == 250) {
                           break;
                        }

                        sumX += body.position.x;
                        sumY += body.position.y;
                        body.clusterId = -1;
                        this.flockBuffer[this.collectedCount++] = body;
                     }
                  }
               }
            }

            if(this.collectedCount != 0) {
               float centerX = sumX / (float)this.collectedCount;
               float centerY = sumY / (float)this.collectedCount;
               this.flockCount = 0;
               int i = 0;

               // Each collected body is pulled toward the common centre with force 2.5 times its
               // offset and is grouped with others within 5 units on both axes; once every body
               // has been visited, the clusters are checked for spawning.
               clustering:
               while(true) {
                  if(i >= this.collectedCount) {
                     for(int cluster = 0; cluster < this.flockCount; ++cluster) {
                        int size = this.flockClusterSize[cluster];
                        if(size > 0) {
                           boolean complete = false;
                           // A cluster of at least spawnCount bodies gives up its first spawnCount
                           // members in buffer order. They are detached with a 50-frame fade, and
                           // their average position becomes the new vehicle's position. With
                           // spawnCount 4 and a cluster of 6, four are taken and 2 remain counted.
                           // Each cluster spawns at most one vehicle per frame.
                           if(size >= this.spawnCount) {
                              int taken = 0;
                              float clusterSumX = 0.0F;
                              float clusterSumY = 0.0F;

                              for(int j = 0; j < this.collectedCount; ++j) {
                                 Bullet body = this.flockBuffer[j];
                                 if(body.clusterId == cluster) {
                                    clusterSumX += body.position.x;
                                    clusterSumY += body.position.y;
                                    body.fading = true;
                                    body.fadeTimer = 50;
                                    body.detached = true;
                                    ++taken;
                                    if(taken == this.spawnCount) {
                                       complete = true;
                                       break;
                                    }
                                 }
                              }

                              if(complete) {
                                 this.flockClusterSize[cluster] -= this.spawnCount;
                                 float spawnX = clusterSumX / (float)taken;
                                 float spawnY = clusterSumY / (float)taken;
                                 // The new vehicle's bodies are shrunk to 6% of their built
                                 // offsets, then it is placed at the cluster centre; marking it
                                 // dirty keeps its own loose bodies out of the flock pass and
                                 // gives them the short 50-frame fade.
                                 World spawned = spawnVehicle(this.unitSpawner, this.spawnLane);
                                 if(spawned != null) {
                                    int spawnedBodies = spawned.bodies.count;

                                    for(int j = 0; j < spawnedBodies; ++j) {
                                       Bullet body = (Bullet)spawned.bodies.items[j].value;
                                       body.position.x *= 0.06F;
                                       body.position.y *= 0.06F;
                                    }

                                    spawned.dirty = true;
                                    Stage.placeAt(spawned, spawnX, spawnY);
                                 }
                              }
                           }
                        }
                     }
                     break;
                  }

                  Bullet body = this.flockBuffer[i];
                  float dx = centerX - body.position.x;
                  float dy = centerY - body.position.y;
                  Vec2 force = body.force;
                  force.x = dx * 2.5F + force.x;
                  force.y = dy * 2.5F + force.y;
                  if(useFlocking) {
                     body.force.y += 3.5F * PlayerController.altitude;
                  }

                  // Bodies that drift past the bottom of the view are detached and given a
                  // 50-frame fade, so they leave the flock.
                  if(body.position.y > viewTransform.maxY) {
                     body.fading = true;
                     body.fadeTimer = 50;
                     body.detached = true;
                  }

                  for(int j = i + 1; j < this.collectedCount; ++j) {
                     Bullet other = this.flockBuffer[j];
                     float offsetX = body.position.x - other.position.x;
                     float offsetY = body.position.y - other.position.y;
                     // Two bodies within 5 units on both axes join one cluster: they start a new
                     // one when neither has a cluster, or the unclustered one joins the other's.
                     if(!(offsetX > 5.0F) && !(offsetX < -5.0F) && !(offsetY > 5.0F) && !(offsetY < -5.0F)) {
                        if(body.clusterId == -1 && other.clusterId == -1) {
                           body.clusterId = this.flockCount;
                           other.clusterId = this.flockCount;
                           this.flockClusterSize[this.flockCount] = 2;
                           ++this.flockCount;
                           // Reaching 50 clusters leaves the whole clustering loop, which also
                           // skips the spawn check, so no vehicle is spawned that frame.
                           if(this.flockCount == 50) {
                              break clustering;
                           }
                        } else if(body.clusterId != -1 && other.clusterId == -1) {
                           other.clusterId = body.clusterId;
                           ++this.flockClusterSize[body.clusterId];
                        } else if(body.clusterId == -1 && other.clusterId != -1) {
                           body.clusterId = other.clusterId;
                           ++this.flockClusterSize[other.clusterId];
                        } else {
                           // Both already clustered: the larger cluster takes the node over
                           int sizeA = this.flockClusterSize[body.clusterId];
                           int sizeB = this.flockClusterSize[other.clusterId];
                           // When both clusters have the same size, neither body changes cluster.
                           if(sizeA > sizeB) {
                              ++this.flockClusterSize[body.clusterId];
                              --this.flockClusterSize[other.clusterId];
                              other.clusterId = body.clusterId;
                           } else if(sizeA < sizeB) {
                              ++this.flockClusterSize[other.clusterId];
                              --this.flockClusterSize[body.clusterId];
                              body.clusterId = other.clusterId;
                           }
                        }
                     }
                  }

                  ++i;
               }
            }
         }

         if(pickups.count > 0) {
            // The pull toward the player applies only while the player is not idle.
            if(!PlayerController.idle) {
               float attractX = PlayerController.instance.position.x;
               float attractY = PlayerController.instance.position.y;
               int boatCount = pickups.count;

               for(int i = 0; i < boatCount; ++i) {
                  Bullet2 boat = (Bullet2)pickups.items[i].value;
                  // Growing pickups (state 0) ignore the player's pull.
                  if(boat.state != 0) {
                     // Drift scales with 1 minus the damping from the previous frame, before this
                     // frame's damping is chosen.
                     boat.velocity.y += (1.0F - boat.damping) * PlayerController.altitude;
                     boolean nearX = true;
                     float dx = attractX - boat.position.x;
                     if(dx < -220.0F) {
                        nearX = false;
                     }

                     if(dx > 220.0F) {
                        nearX = false;
                     }

                     boolean nearY = true;
                     float dy = attractY - boat.position.y;
                     if(dy < -220.0F) {
                        nearY = false;
                     }

                     if(dy > 220.0F) {
                        nearY = false;
                     }

                     if(nearX && nearY) {
                        float distanceSquared = dx * dx + dy * dy;
                        if(distanceSquared < 1.0F) {
                           distanceSquared = 1.0F;
                        }

                        // Inside 220 units the pull grows as the pickup gets closer: at distance
                        // 110 the ratio is 0.5, damping 0.85 and pull 0.9, so an offset of 66 and
                        // 88 adds 59.4 and 79.2 to the velocity.
                        float distance = FloatMath.sqrt(distanceSquared);
                        if(distance < 220.0F) {
                           float ratio = distance / 220.0F;
                           boat.damping = 0.72F + 0.26F * ratio;
                           float pull = (1.0F - ratio) * 1.8F;
                           Vec2 velocity = boat.velocity;
                           velocity.x = dx * pull + velocity.x;
                           velocity.y = pull * dy + velocity.y;
                           continue;
                        }
                     }

                     // Pickups outside the pull radius use damping 0.98 and sink by 0.82 per
                     // frame.
                     boat.damping = 0.98F;
                     boat.velocity.y += -0.82F;
                  }
               }
            }

            int boatTotal = pickups.count;

            for(int i = 0; i < boatTotal; ++i) {
               Bullet2 first = (Bullet2)pickups.items[i].value;
               // Only full-size pickups (state 1) repel each other, with a force of 8000/dist² along
               // the offset and no clamp.
               if(first.state == 1) {
                  for(int j = i + 1; j < boatTotal; ++j) {
                     Bullet2 second = (Bullet2)pickups.items[j].value;
                     if(second.state == 1) {
                        float reach = first.radius + second.radius;
                        float dx = first.position.x - second.position.x;
                        if(!(dx > reach) && !(dx < -reach)) {
                           float dy = first.position.y - second.position.y;
                           if(!(dy > reach) && !(dy < -reach)) {
                              float distanceSquared = dx * dx + dy * dy;
                              if(distanceSquared < 1.0F) {
                                 distanceSquared = 1.0F;
                              }

                              float inverse = 1.0F / distanceSquared;
                              float pushX = dx * 8000.0F * inverse;
                              float pushY = inverse * (dy * 8000.0F);
                              first.force.x += pushX;
                              first.force.y += pushY;
                              second.force.x -= pushX;
                              second.force.y -= pushY;
                           }
                        }
                     }
                  }
               }
            }

            // Growing pickups gain 4 radius per frame up to 50; shrinking ones (state 2) lose 2
            // per frame and are removed once the radius is below 1, after 25 frames from full
            // size.
            for(int i = 0; i < pickups.count; ++i) {
               Bullet2 boat = (Bullet2)pickups.items[i].value;
               if(boat.state == 0) {
                  boat.radius += 4.0F;
                  if(boat.radius > 50.0F) {
                     boat.state = 1;
                     boat.radius = 50.0F;
                  }
               } else if(boat.state == 2) {
                  boat.radius -= 2.0F;
                  if(boat.radius < 1.0F) {
                     boat.reset();
                     i = pickups.removeAt(i);
                     continue;
                  }
               }

               // Unless it is shrinking, a pickup's vertical velocity is held to plus or minus 50
               // and its vertical acceleration to plus or minus 1.
               if(boat.state != 2) {
                  if(boat.velocity.y > 50.0F) {
                     boat.velocity.y = 50.0F;
                  }

                  if(boat.velocity.y < -50.0F) {
                     boat.velocity.y = -50.0F;
                  }

                  if(boat.acceleration.y > 1.0F) {
                     boat.acceleration.y = 1.0F;
                  }

                  if(boat.acceleration.y < -1.0F) {
                     boat.acceleration.y = -1.0F;
                  }
               }

               // Pickups fade like vehicle bodies; one made by createBoat keeps full alpha for
               // nearly all of its 18000 frames.
               if(!boat.fading) {
                  boat.alpha = boat.baseAlpha;
               } else if(boat.fadeTimer >= 50) {
                  boat.alpha = boat.baseAlpha;
               } else {
                  boat.alpha = GameState.stepFractions[boat.fadeTimer];
               }

               if(boat.fading) {
                  boat.fadeTimer = boat.fadeTimer - 1;
                  if(boat.fadeTimer <= 0) {
                     boat.reset();
                     i = pickups.removeAt(i);
                  }
               }
            }
         }
      }

   }

   /**
    * From the intro (stage 0) this goes straight into level 1; otherwise it resets the player,
    * updates the stats, enters state 4 and drops the screen, so update stops until a new screen
    * loads.
    */
   public final void finishStage() {
      if(Stage.stage == 0) {
         this.loadScreen(1);
      } else {
         PlayerController.resetState();
         GameView.updateStats();
         GameRenderer.gameState = 4;
         this.currentScreen = null;
      }

   }
}
