/*
 * Runs one stage's timeline, with update() called once per tick at 30 ticks per second. Before
 * introEnd it spawns vehicles from two Launcher slots; at introEnd it clears them and starts boss
 * music; it spawns the boss at bossSpawnTick and unshields it one tick later. Track data from
 * loadTrackData is replayed alongside: each list is stepped once per whole second and interpolated
 * linearly per tick into TrailEffect. Most state is static and shared by all instances, so
 * initStatics must run before reset, playTrack or update.
 */
package game.shooter.core;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class Stage {
	/**
	 * Row counts of the two slot event lists, indices 0 and 1, filled by loadTrackData.
	 */
	private static int[] eventCounts;
	private static int eventCount;
	/**
	 * Next row of each slot list. advanceSlot reads this row and the row after it.
	 */
	private static int[] eventCursors;
	/**
	 * Next row of the path list, stepped by update the same way.
	 */
	private static int cursor;
	/**
	 * Whole seconds elapsed, which is tick divided by 30 and truncated. prevTimer holds the
	 * previous tick's value, so list steps fire only when the second changes.
	 */
	private static int timer;
	private static int prevTimer;
	public static int[] tintA;
	public static int[] tintB;
	public static int[] tintC;
	/**
	 * Per-slot linear scroll: the current x, the x change per tick, the tick at which it stops,
	 * and whether it is running.
	 */
	private static float[] slotScroll;
	private static float[] slotStep;
	private static int[] slotEnd;
	private static boolean[] slotActive;
	/**
	 * Path scroll state, using the slot scheme for centre x (scrollX) and half width (scrollY).
	 */
	private static float scrollX;
	private static float scrollStepX;
	private static float scrollY;
	private static float scrollStepY;
	private static int scrollEnd;
	private static boolean scrolling;
	/**
	 * Scheduled tick for each of 200 event indices, or -1 when unscheduled.
	 */
	protected static int[] eventIds;
	/**
	 * Slot event rows indexed [slot][row], with room for 400 rows each: an x value and a time in
	 * seconds.
	 */
	private static float[][] eventData;
	private static int[][] eventTimes;
	private int eventIndex;
	public static int stage;
	public long tick;
	public static Launcher spawner;
	/**
	 * Boss timeline ticks. All are -1 until scheduleRoute sets them.
	 */
	protected int introEnd;
	protected int bossWarnTick;
	protected int bossSpawnTick;
	protected int bossReleaseTick;
	private World boss;
	private ParticleSolver bossTemplate;
	private static float[] pathX;
	private static float[] pathY;
	private static int[] pathTimes;
	/**
	 * 0 places the boss above the track and 1 near the view centre. Any other value leaves it
	 * where spawnVehicle put it.
	 */
	private int bossPlacement;

	protected Stage() {
	}

	/**
	 * limits[slot] counts ticks up to the interval values[slot]. On reaching it, the counter
	 * restarts and, if the slot is active, up to counts[slot] vehicles spawn along the nearest
	 * segment, built at cullTop when flags is set or at cullRight otherwise. A failed spawn or
	 * placement ends the whole batch for this interval.
	 */
	private static void tickSlot(final int slot) {
		Stage.spawner.limits[slot] ++;
		if(Stage.spawner.limits[slot] >= Stage.spawner.values[slot]) {
			Stage.spawner.limits[slot] = 0;
			if(Stage.spawner.active[slot]) {
				int lp = 0;
				if(Stage.spawner.flags[slot]) {
					TrailEffect.buildSegments(GameWorld.cullTop);
				}
				else {
					TrailEffect.buildSegments(GameWorld.cullRight);
				}
				// With no nearby segment nothing spawns this interval, and the counter has already
				// restarted.
				lp = TrailEffect.findNearestIndex();
				if(lp == -1) {
					return;
				}
				boolean put = false;
				for(int i = 0; i < Stage.spawner.counts[slot]; i++) {
					// A positive targets[slot] caps the total vehicle count; zero or less sets no
					// cap.
					if(Stage.spawner.targets[slot] > 0 && GameWorld.vehicles.count >= Stage.spawner.targets[slot]) {
						break;
					}
					final World vehicle = GameWorld.spawnVehicle(Stage.spawner.shapes[slot], Stage.spawner.ids[slot]);
					if(vehicle == null) {
						return;
					}
					put = false;
					// types: -1 is the view centre, 0 is evenly spaced along the segment, 1 is a
					// random x, and 2 is close to one end of the segment.
					switch(Stage.spawner.types[slot]) {
					case -1: {
						Stage.placeAt(vehicle, GameWorld.viewTransform.centerX, GameWorld.viewTransform.centerY);
						put = true;
						break;
					}
					case 0: {
						// The fraction is (i + 1) / (counts + 1). With counts 3, the vehicles sit
						// at 0.25, 0.5 and 0.75 of the segment width.
						put = Stage.placeOnSegment(lp, vehicle, 1.0f / (Stage.spawner.counts[slot] + 1) * (i + 1), Stage.spawner.flags[slot]);
						break;
					}
					case 1: {
						final boolean top = Stage.spawner.flags[slot];
						if(lp == -1) {
							put = false;
							break;
						}
						if(lp + 1 >= TrailEffect.pointCount) {
							put = false;
							break;
						}
						final float probeStart = TrailEffect.points[lp];
						final float probeEnd = TrailEffect.points[lp + 1];
						// Unlike type 0, no width check is made. The bounds go straight to
						// MathUtil.randomInRange.
						final float sx = MathUtil.randomInRange(probeStart + vehicle.bounds.halfWidth, probeEnd - probeStart - 2.0f * vehicle.bounds.halfWidth);
						if(top) {
							Stage.placeAboveTrack(vehicle, sx, 1.0f);
						}
						else {
							Stage.placeBelowTrack(vehicle, sx);
						}
						put = true;
						break;
					}
					case 2: {
						// Points are read in pairs, so an odd count, fewer than two points, or lp
						// on the last point give no spawn. t of 0.001 is the left end and 0.999
						// the right, and a capped side is avoided. For example, with two points,
						// left capped and right open, t is 0.999.
						float t = -1.0f;
						if(lp == -1) {
							t = -1.0f;
						}
						else if(TrailEffect.pointCount % 2 != 0) {
							t = -1.0f;
						}
						else if(TrailEffect.pointCount < 2) {
							t = -1.0f;
						}
						else if(lp >= TrailEffect.pointCount - 1) {
							t = -1.0f;
						}
						else if(TrailEffect.pointCount == 2) {
							if(!TrailEffect.leftNotCapped && TrailEffect.rightNotCapped) {
								t = 0.999f;
							}
							else if(TrailEffect.leftNotCapped && !TrailEffect.rightNotCapped) {
								t = 0.001f;
							}
							else if(TrailEffect.leftNotCapped && TrailEffect.rightNotCapped) {
								if(MathUtil.randomBoolean()) {
									t = 0.001f;
								}
								else {
									t = 0.999f;
								}
							}
							else {
								t = -1.0f;
							}
						}
						else if(lp == 0) {
							if(TrailEffect.leftNotCapped && MathUtil.randomBoolean()) {
								t = 0.001f;
							}
							else {
								t = 0.999f;
							}
						}
						else if(lp == TrailEffect.pointCount - 2) {
							if(!TrailEffect.rightNotCapped) {
								t = 0.001f;
							}
							else if(MathUtil.randomBoolean()) {
								t = 0.001f;
							}
							else {
								t = 0.999f;
							}
						}
						else if(MathUtil.randomBoolean()) {
							t = 0.001f;
						}
						else {
							t = 0.999f;
						}
						if(t < 0.0f) {
							put = false;
							break;
						}
						// Type 2 places above the track whatever flags[slot] holds.
						put = Stage.placeOnSegment(lp, vehicle, t, true);
						break;
					}
					default: {
						break;
					}
					}
					// The unplaced vehicle is reset and released, and the rest of the batch is
					// dropped.
					if(!put) {
						vehicle.reset();
						GameWorld.vehicles.release(vehicle);
						return;
					}
					// Spawned vehicles are activated only when a unit spawner exists.
					if(GameWorld.instance.unitSpawner != null) {
						vehicle.active = true;
					}
				}
			}
		}
	}

	/**
	 * After loading, these TrailEffect calls run whatever loadTrackData returned. They set drift
	 * for both slots, recompute jitter, and apply mul to both spreads and to the horizontal
	 * jitter.
	 */
	public static void playTrack(final int resid, final float mul) {
		loadTrackData(resid);
		TrailEffect.setDrift(0);
		TrailEffect.setDrift(1);
		TrailEffect.computeJitter();
		TrailEffect.setSpreadX(0, mul);
		TrailEffect.setSpreadX(1, mul);
		TrailEffect.setHorizontalJitter(mul);
	}

	private static void placeBelowTrack(final World vehicle, final float x) {
		vehicle.clearVelocity();
		// The shift is target minus current bounds centre, so the centre lands on x horizontally
		// and on cullRight minus halfHeight vertically.
		vehicle.moveBodies(-vehicle.bounds.centerX + x, -vehicle.bounds.centerY + GameWorld.cullRight - vehicle.bounds.halfHeight * 1.0f);
	}

	protected static void placeAt(final World vehicle, final float x, final float y) {
		vehicle.clearVelocity();
		vehicle.moveBodies(-vehicle.bounds.centerX + x, -vehicle.bounds.centerY + y);
	}

	/**
	 * Fails when lp is not a valid segment start, the segment width is negative, or the vehicle is
	 * at least as wide as the segment. Otherwise x is start + width * t: points 100 and 300 with t
	 * 0.25 give 150.
	 */
	private static boolean placeOnSegment(int lp, final World vehicle, final float t, final boolean top) {
		if(lp == -1) {
			return false;
		}
		if(lp + 1 >= TrailEffect.pointCount) {
			return false;
		}
		final float probeWidth = TrailEffect.points[lp + 1] - TrailEffect.points[lp];
		if(probeWidth < 0.0f) {
			return false;
		}
		if(vehicle.bounds.width >= probeWidth) {
			return false;
		}
		final float sx = probeWidth * t + TrailEffect.points[lp];
		if(top) {
			Stage.placeAboveTrack(vehicle, sx, 1.0f);
		}
		else {
			Stage.placeBelowTrack(vehicle, sx);
		}
		return true;
	}

	/**
	 * mul scales the halfHeight added to cullTop. Vehicle spawns pass 1 and the boss passes 1.7.
	 */
	private static void placeAboveTrack(final World vehicle, final float x, final float mul) {
		vehicle.clearVelocity();
		vehicle.moveBodies(-vehicle.bounds.centerX + x, -vehicle.bounds.centerY + GameWorld.cullTop + vehicle.bounds.halfHeight * mul);
	}

	/**
	 * Reads three blocks, each a count line followed by that many rows split on single spaces
	 * (char 32). The blocks are slot 0 rows of "x seconds", path rows of "x y seconds", then slot
	 * 1 rows of "x seconds". Each count is stored before its rows, so a logged read or parse
	 * failure leaves the count covering rows that were not read. Returns false only when the
	 * stream is null.
	 */
	private static boolean loadTrackData(final int resid) {
		final InputStream is = Application.instance.getApplicationContext().getResources().openRawResource(resid);
		if(is == null) {
			return false;
		}
		final InputStreamReader isr = new InputStreamReader(is);
		final BufferedReader br = new BufferedReader(isr);
		// try-with-resources closes the reader, and with it the stream, whether reading succeeds
		// or fails.
		try (br) {
			String line = br.readLine();
			if(line == null) {
				throw new Exception("null line");
			}
			Stage.eventCounts[0] = Integer.parseInt(line);
			for(int i = 0; i < Stage.eventCounts[0]; i++) {
				line = br.readLine();
				if(line == null) {
					throw new Exception("null line");
				}
				final int sepIndex = line.indexOf(32, 0);
				if(sepIndex == -1) {
					throw new Exception("cannot find \' \'");
				}
				final String lineX = line.substring(0, sepIndex);
				final String lineY = line.substring(sepIndex + 1, line.length());
				Stage.eventData[0][i] = Float.parseFloat(lineX);
				Stage.eventTimes[0][i] = Integer.parseInt(lineY);
			}
			line = br.readLine();
			if(line == null) {
				throw new Exception("null line");
			}
			Stage.eventCount = Integer.parseInt(line);
			for(int i = 0; i < Stage.eventCount; i++) {
				line = br.readLine();
				if(line == null) {
					throw new Exception("null line");
				}
				final int sepIndex = line.indexOf(32, 0);
				if(sepIndex == -1) {
					throw new Exception("cannot find \' \'");
				}
				final int sepIndex2 = line.indexOf(32, sepIndex + 1);
				if(sepIndex2 == -1) {
					throw new Exception("cannot find \' \'");
				}
				final String lineX = line.substring(0, sepIndex);
				final String lineY = line.substring(sepIndex + 1, sepIndex2);
				final String lineTime = line.substring(sepIndex2 + 1, line.length());
				Stage.pathX[i] = Float.parseFloat(lineX);
				Stage.pathY[i] = Float.parseFloat(lineY);
				Stage.pathTimes[i] = Integer.parseInt(lineTime);
			}
			line = br.readLine();
			if(line == null) {
				throw new Exception("null line");
			}
			Stage.eventCounts[1] = Integer.parseInt(line);
			for(int i = 0; i < Stage.eventCounts[1]; i++) {
				line = br.readLine();
				if(line == null) {
					throw new Exception("null line");
				}
				final int sepIndex = line.indexOf(32, 0);
				if(sepIndex == -1) {
					throw new Exception("cannot find \' \'");
				}
				final String lineX = line.substring(0, sepIndex);
				final String lineY = line.substring(sepIndex + 1, line.length());
				Stage.eventData[1][i] = Float.parseFloat(lineX);
				Stage.eventTimes[1][i] = Integer.parseInt(lineY);
			}
		}
		catch(Throwable t) {
			MathUtil.logException(t, true);
		}
		return true;
	}

	/**
	 * Consumes one slot row when at least two rows exist and the row's time equals the current
	 * second. An x past 50 outward (slot 0 at most -50, slot 1 at least 50) toggles the track: an
	 * active track fades, otherwise it begins at the next row's x. Any other x starts a per-tick
	 * scroll. For example, xa 10, xb 40 and seconds 2 and 4 give duration 60, step 0.5 and end
	 * tick 120.
	 */
	private static void advanceSlot(final int slot) {
		if(Stage.eventCounts[slot] < 2) {
			return;
		}
		final int cursor0 = Stage.eventCursors[slot];
		final int cursor2 = Stage.eventCursors[slot] + 1;
		final int t1 = Stage.eventTimes[slot][cursor0];
		final int t2 = Stage.eventTimes[slot][cursor2];
		if(t1 != Stage.timer) {
			return;
		}
		final float xa = Stage.eventData[slot][cursor0];
		final float xb = Stage.eventData[slot][cursor2];
		boolean goOut = false;
		if(slot == 0) {
			if(xa <= -50.0f) {
				goOut = true;
			}
		}
		else if(xa >= 50.0f) {
			goOut = true;
		}
		if(goOut) {
			if(TrailEffect.isTrackActive(slot)) {
				TrailEffect.fadeTrack(slot);
			}
			else {
				TrailEffect.beginTrack(slot, xb);
			}
		}
		else {
			// event times are in seconds, playback runs at 30 ticks per second
			final int finalT = t2 * 30;
			final int duration = finalT - t1 * 30;
			// A zero or negative duration starts no scroll, but the cursor still advances below.
			if(duration > 0) {
				Stage.slotStep[slot] = (xb - xa) / duration;
				Stage.slotScroll[slot] = xa;
				Stage.slotEnd[slot] = finalT;
				Stage.slotActive[slot] = true;
			}
		}
		Stage.eventCursors[slot] ++;
	}

	/**
	 * Allocates every shared array and the spawner. Tints start at 16777215 (0xFFFFFF) and stage
	 * starts at -1.
	 */
	public static void initStatics() {
		Stage.tintA = new int[2];
		Stage.tintB = new int[2];
		Stage.tintC = new int[2];
		for(int i = 0; i < 2; i++) {
			Stage.tintA[i] = 16777215;
			Stage.tintB[i] = 16777215;
			Stage.tintC[i] = 16777215;
		}
		Stage.eventIds = new int[200];
		for(int i = 0; i < 200; i++) {
			Stage.eventIds[i] = -1;
		}
		Stage.eventData = new float[2][400];
		Stage.eventTimes = new int[2][400];
		Stage.pathX = new float[400];
		Stage.pathY = new float[400];
		Stage.pathTimes = new int[400];
		Stage.eventCounts = new int[2];
		for(int i = 0; i < 400; i++) {
			Stage.eventData[0][i] = 0.0f;
			Stage.eventTimes[0][i] = 0;
			Stage.eventData[1][i] = 0.0f;
			Stage.eventTimes[1][i] = 0;
			Stage.pathX[i] = 0.0f;
			Stage.pathY[i] = 0.0f;
			Stage.pathTimes[i] = 0;
		}
		Stage.eventCounts[0] = 0;
		Stage.eventCounts[1] = 0;
		Stage.eventCursors = new int[2];
		Stage.eventCursors[0] = 0;
		Stage.eventCursors[1] = 0;
		Stage.spawner = new Launcher();
		Stage.slotScroll = new float[2];
		Stage.slotStep = new float[2];
		Stage.slotEnd = new int[2];
		Stage.slotActive = new boolean[2];
		Stage.stage = -1;
	}

	/**
	 * Puts shared and per-instance state back to a fresh stage. -1 marks boss ticks and placement
	 * as unset until scheduleRoute. Any exception is logged and leaves the reset partly done.
	 */
	protected void reset() {
		try {
			GameState.setStage(Stage.stage);
			for(int i = 0; i < 2; i++) {
				Stage.tintA[i] = 16777215;
				Stage.tintB[i] = 16777215;
				Stage.tintC[i] = 16777215;
			}
			TrailEffect.reset();
			this.eventIndex = 0;
			for(int i = 0; i < 200; i++) {
				Stage.eventIds[i] = -1;
			}
			this.boss = null;
			this.bossTemplate = null;
			this.bossPlacement = -1;
			this.introEnd = -1;
			this.bossWarnTick = -1;
			this.bossSpawnTick = -1;
			this.bossReleaseTick = -1;
			this.tick = 0L;
			Stage.spawner.clearSlot(0);
			Stage.spawner.clearSlot(1);
			Trail.reset();
			Stage.timer = 0;
			Stage.prevTimer = 0;
			Stage.eventCounts[0] = 0;
			Stage.eventCounts[1] = 0;
			Stage.eventCount = 0;
			Stage.eventCursors[0] = 0;
			Stage.eventCursors[1] = 0;
			Stage.cursor = 0;
			Stage.slotScroll[0] = 0.0f;
			Stage.slotScroll[1] = 0.0f;
			Stage.slotStep[0] = 0.0f;
			Stage.slotStep[1] = 0.0f;
			Stage.slotEnd[0] = 0;
			Stage.slotEnd[1] = 0;
			Stage.slotActive[0] = false;
			Stage.slotActive[1] = false;
			Stage.scrollX = 0.0f;
			Stage.scrollStepX = 0.0f;
			Stage.scrollY = 0.0f;
			Stage.scrollStepY = 0.0f;
			Stage.scrollEnd = 0;
			Stage.scrolling = false;
			PlayerController.setDirection(true);
			// Stage 0 at cutscene frame 0 is the first intro: no HUD and no game start, with music
			// 0. Stage 0 at a later frame plays music 1. Stage 1 starts no music here, and other
			// stages play music matching their number.
			final boolean firstIntro = Stage.stage == 0 && CutsceneLevel.frame == 0;
			final boolean replayIntro = Stage.stage == 0 && CutsceneLevel.frame > 0;
			if(!firstIntro) {
				GameRenderer.showHud = true;
				PlayerController.startGame();
			}
			if(firstIntro) {
				SoundManager.playLevelMusic(0);
			}
			else if(replayIntro) {
				SoundManager.playLevelMusic(1);
			}
			else if(Stage.stage != 1) {
				SoundManager.playLevelMusic(Stage.stage);
			}
			GameWorld.resetConfigs();
			GameWorld.instance.postEvent(null, -1, 0);
		}
		catch(Throwable t) {
			MathUtil.logException(t, true);
		}
	}

	// minutes and seconds converted to ticks at 30 ticks per second
	public final void scheduleEvent(final int index, final int minutes, final int seconds) {
		Stage.eventIds[index] = minutes * 1800 + seconds * 30;
		// eventIndex counts calls and is not the index written. index must lie in 0 to 199. For
		// example, 1 minute 30 seconds stores 2700.
		++this.eventIndex;
	}

	public final void scheduleRoute(final int minutes, final int seconds, final ParticleSolver template, final int placement) {
		// 2 minutes 0 seconds give introEnd 3600, the warning at 3690 (90 ticks, three seconds,
		// later), spawn at 3691 and release at 3692.
		this.introEnd = minutes * 1800 + seconds * 30;
		this.bossWarnTick = this.introEnd + 90;
		this.bossSpawnTick = this.bossWarnTick + 1;
		this.bossReleaseTick = this.bossSpawnTick + 1;
		this.bossTemplate = template;
		this.bossPlacement = placement;
	}

	protected void onUpdate() {
	}

	protected boolean hasPendingActor() {
		// False until a boss exists. With a linked vehicle it returns false, and also resets units
		// when the boss has no links left. Otherwise it reports whether the player controller is
		// not idle.
		if(this.boss == null) {
			return false;
		}
		boolean pending = false;
		if(GameWorld.hasLinkedVehicle()) {
			if(this.boss.links.count == 0) {
				GameWorld.resetUnits(false);
			}
			pending = false;
		}
		else {
			pending = !PlayerController.idle;
		}
		return pending;
	}

	public final void update() {
		// Intro phase: every tick before introEnd runs onUpdate and both spawn slots.
		if(this.tick < this.introEnd) {
			// At tick 30, one second in, stages above 1 show their level banner at the view
			// centre.
			if(this.tick == 30L && Stage.stage > 1) {
				int resid = -1;
				switch(Stage.stage) {
				case 1: {
					resid = GameRenderer.msgLevel1Texture;
					GameRenderer.addEffect(resid, GameWorld.viewTransform.centerX, GameWorld.viewTransform.centerY, 130.0f, 34.0f, 150, false);
					break;
				}
				case 2: {
					resid = GameRenderer.msgLevel2Texture;
					GameRenderer.addEffect(resid, GameWorld.viewTransform.centerX, GameWorld.viewTransform.centerY, 130.0f, 34.0f, 150, false);
					break;
				}
				case 3: {
					resid = GameRenderer.msgLevel3Texture;
					GameRenderer.addEffect(resid, GameWorld.viewTransform.centerX, GameWorld.viewTransform.centerY, 130.0f, 34.0f, 150, false);
					break;
				}
				case 4: {
					resid = GameRenderer.msgLevel4Texture;
					GameRenderer.addEffect(resid, GameWorld.viewTransform.centerX, GameWorld.viewTransform.centerY, 130.0f, 34.0f, 150, false);
					break;
				}
				case 5: {
					resid = GameRenderer.msgLevel5Texture;
					GameRenderer.addEffect(resid, GameWorld.viewTransform.centerX, GameWorld.viewTransform.centerY, 130.0f, 34.0f, 150, false);
					break;
				}
				case 6: {
					resid = GameRenderer.msgLevel6Texture;
					GameRenderer.addEffect(resid, GameWorld.viewTransform.centerX, GameWorld.viewTransform.centerY, 130.0f, 34.0f, 150, false);
					break;
				}
				case 7: {
					resid = GameRenderer.msgLevel7Texture;
					GameRenderer.addEffect(resid, GameWorld.viewTransform.centerX, GameWorld.viewTransform.centerY, 130.0f, 34.0f, 150, false);
					break;
				}
				case 8: {
					resid = GameRenderer.msgLevel8Texture;
					GameRenderer.addEffect(resid, GameWorld.viewTransform.centerX, GameWorld.viewTransform.centerY, 130.0f, 34.0f, 150, false);
					break;
				}
				default: {
					break;
				}
				}
			}
			this.onUpdate();
			tickSlot(0);
			tickSlot(1);
			// This runs after both tickSlot calls. Each active, ready slot's counter is set to the
			// smaller active interval, with 899999999 standing in for an inactive slot. With
			// intervals 90 and 60, both counters become 60: on the next update the 60 slot reaches
			// 61 and fires, while the 90 slot reaches 61 and is set back to 60 as long as this
			// still holds.
			if(!GameWorld.hasLinkedVehicle()) {
				int xmin = 899999999;
				if(Stage.spawner.active[0]) {
					xmin = Stage.spawner.values[0];
				}
				int xmin2 = 899999999;
				if(Stage.spawner.active[1]) {
					xmin2 = Stage.spawner.values[1];
				}
				if(xmin2 < xmin) {
					xmin = xmin2;
				}
				if(Stage.spawner.active[0] && Stage.spawner.ready[0]) {
					Stage.spawner.limits[0] = xmin;
				}
				if(Stage.spawner.active[1] && Stage.spawner.ready[1]) {
					Stage.spawner.limits[1] = xmin;
				}
			}
		}
		else if(this.tick == this.introEnd) {
			Stage.spawner.clearSlot(0);
			Stage.spawner.clearSlot(1);
			PlayerController.setDirection(false);
			GameWorld.resetUnits(false);
			SoundManager.playBossMusic(Stage.stage);
			GameWorld.resetConfigs();
		}
		else if(this.tick == this.bossWarnTick || (this.tick > this.bossWarnTick && this.tick < this.bossSpawnTick)) {}
		else if(this.tick == this.bossSpawnTick) {
			this.boss = GameWorld.spawnVehicle(this.bossTemplate, -1);
			if(this.boss == null && GameWorld.vehicles.count == 30) {
				// no free vehicle: recycle the oldest one for the boss
				final World oldest = (World) GameWorld.vehicles.items[0].value;
				if(oldest != null) {
					oldest.reset();
					GameWorld.vehicles.removeAt(0);
					this.boss = GameWorld.spawnVehicle(this.bossTemplate, -1);
				}
			}
			// The boss becomes visible and unlocked but stays shielded until bossReleaseTick, then
			// is placed according to bossPlacement.
			if(this.boss != null) {
				this.boss.visible = true;
				this.boss.locked = false;
				this.boss.shielded = true;
				switch(this.bossPlacement) {
				case 0: {
					Stage.placeAboveTrack(this.boss, GameWorld.viewTransform.centerX, 1.7f);
					break;
				}
				case 1: {
					Stage.placeAt(this.boss, GameWorld.viewTransform.centerX, GameWorld.viewTransform.centerY + GameWorld.viewTransform.halfHeight * 0.5f);
					break;
				}
				default: {
					break;
				}
				}
			}
		}
		else if(this.tick == this.bossReleaseTick) {
			if(this.boss != null) {
				this.boss.shielded = false;
			}
		}
		// Slot scrolls apply the current x before stepping it, and stop on the tick equal to
		// slotEnd, which is counted like this.tick.
		TrailEffect.update();
		for(int i = 0; i < 2; i++) {
			if(Stage.slotActive[i]) {
				TrailEffect.setBaseX(i, Stage.slotScroll[i]);
				Stage.slotScroll[i] += Stage.slotStep[i];
				if(Stage.slotEnd[i] == this.tick) {
					Stage.slotActive[i] = false;
				}
			}
		}
		if(Stage.scrolling) {
			TrailEffect.setCenterX(Stage.scrollX);
			Stage.scrollX += Stage.scrollStepX;
			TrailEffect.setHalfWidth(Stage.scrollY);
			Stage.scrollY += Stage.scrollStepY;
			if(Stage.scrollEnd == this.tick) {
				Stage.scrolling = false;
			}
		}
		Stage.prevTimer = Stage.timer;
		// Multiplying by about 1/30 and truncating turns tick 89 into 2 and tick 90 into 3. The
		// list steps below run only on that change, in the order slot 0, path, slot 1.
		Stage.timer = (int)(this.tick * 0.033333335f);
		if(Stage.prevTimer != Stage.timer) {
			advanceSlot(0);
			pathUpdate: {
				if(Stage.eventCount < 2) {
					break pathUpdate;
				}
				final int cursor0 = Stage.cursor;
				final int cursor2 = Stage.cursor + 1;
				final int t1 = Stage.pathTimes[cursor0];
				final int t2 = Stage.pathTimes[cursor2];
				if(t1 != Stage.timer) {
					break pathUpdate;
				}
				final float xa = Stage.pathX[cursor0];
				final float xb = Stage.pathX[cursor2];
				final float ya = Stage.pathY[cursor0];
				final float yb = Stage.pathY[cursor2];
				// A y at or below zero toggles the path. It fades out if active; otherwise it
				// jumps straight to the next row's centre and width.
				if(ya <= 0.0f) {
					if(TrailEffect.isActive()) {
						TrailEffect.startFadeOut();
					}
					else {
						TrailEffect.setCenterAndWidth(xb, yb);
					}
				}
				else {
					// Same scroll scheme as advanceSlot, applied to x and y together.
					final int finalT = t2 * 30;
					final int duration = finalT - t1 * 30;
					if(duration > 0) {
						Stage.scrollStepX = (xb - xa) / duration;
						Stage.scrollX = xa;
						Stage.scrollStepY = (yb - ya) / duration;
						Stage.scrollY = ya;
						Stage.scrollEnd = finalT;
						Stage.scrolling = true;
					}
				}
				Stage.cursor ++;
			}
			advanceSlot(1);
		}
		// Spawns a type 0 boat at the nearest segment's midpoint every 2700 ticks, while the count
		// stays under maxStage. The counter only advances while the weapon stage is under maxStage.
		if(FireScheduler.stage < FireScheduler.maxStage && ++FireScheduler.resetTicks % 2700 == 0 && GameWorld.countBoatsOfType(0) + FireScheduler.stage < FireScheduler.maxStage) {
			TrailEffect.buildSegments(GameWorld.cullTop);
			int lp = TrailEffect.findNearestIndex();
			boolean flag = false;
			if(lp == -1) {
				flag = false;
			}
			else if(lp + 1 >= TrailEffect.pointCount) {
				flag = false;
			}
			else {
				final float probeWidth = TrailEffect.points[lp + 1] - TrailEffect.points[lp];
				if(probeWidth < 0.0f) {
					flag = false;
				}
				else if(GameWorld.createBoat(0, TrailEffect.points[lp] + probeWidth * 0.5f, GameWorld.cullTop) == null) {
					flag = false;
				}
				else {
					flag = true;
				}
			}
			if(!flag) {
				// retry on the next tick
				FireScheduler.resetTicks = 2699;
			}
		}
		if(AudioSettings.musicEnabled) {
			Trail.emit();
		}
		// The tick advances after all timeline checks, so the first update sees tick 0.
		++this.tick;
		// Every tenth tick the lists are culled. After a removal, each loop continues from the
		// index that removeAt returns.
		if(this.tick % 10L == 0L) {
			for(int i = 0; i < GameWorld.vehicles.count; i++) {
				final World vehicle = (World) GameWorld.vehicles.items[i].value;
				// Vehicles and pickups are compared against cullLeft, segments and trackers
				// against viewLeft. Vehicles with no bodies are culled as well.
				if(vehicle.bounds.maxY < GameWorld.cullLeft || vehicle.bodies.count == 0) {
					vehicle.reset();
					i = GameWorld.vehicles.removeAt(i);
				}
			}
			for(int i = 0; i < GameWorld.segments.count; i++) {
				final LineSegment ls = (LineSegment) GameWorld.segments.items[i].value;
				boolean canCull = false;
				// Kind 2 needs both its end and bounds below viewLeft, and kind 3 uses endAnchorY. Every
				// other kind uses its bounds.
				if(ls.kind == 2) {
					if(ls.anchorY < GameWorld.viewLeft && ls.bounds.maxY < GameWorld.viewLeft) {
						canCull = true;
					}
				}
				else if(ls.kind == 3) {
					if(ls.endAnchorY < GameWorld.viewLeft) {
						canCull = true;
					}
				}
				else if(ls.bounds.maxY < GameWorld.viewLeft) {
					canCull = true;
				}
				if(canCull) {
					ls.reset();
					i = GameWorld.segments.removeAt(i);
				}
			}
			for(int i = 0; i < GameWorld.pickups.count; i++) {
				final Bullet2 bs = (Bullet2) GameWorld.pickups.items[i].value;
				if(bs.position.y < GameWorld.cullLeft) {
					bs.reset();
					i = GameWorld.pickups.removeAt(i);
				}
			}
			for(int i = 0; i < GameWorld.trackers.count; i++) {
				final BoundsTracker bo = (BoundsTracker) GameWorld.trackers.items[i].value;
				if(bo.maxY < GameWorld.viewLeft) {
					bo.reset();
					i = GameWorld.trackers.removeAt(i);
				}
			}
			// When hasPendingActor reports true, the stage ends through finishStage.
			if(this.hasPendingActor()) {
				GameWorld.instance.finishStage();
			}
		}
	}
}
