/*
 * An Android GL surface that turns device input into the shared static GameView.velocity and
 * routes touches to menus or HUD actions. create builds a single instance. onKeyDown adds a fixed
 * keyImpulse per D-pad direction, onKeyUp zeroes it, and onSensorChanged replaces it with
 * calibrated tilt times speed. updateMovement applies that velocity to the player body after
 * pushing it back inside the view margins. layoutHud needs Viewport.current set, because it
 * derives the touch rectangles from it; updateStats works out end-of-stage figures, saves them and
 * fills the battle report.
 */
package game.shooter.core;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public final class GameView extends GLSurfaceView implements SensorEventListener, View.OnTouchListener {
	/**
	 * Velocity added per D-pad press; it stays 0 until layoutHud sets it to 350.
	 */
	private static float keyImpulse;
	private static float exitMinX;
	private static float exitMaxX;
	private static float exitMinY;
	private static float exitMaxY;
	public static GameView instance=null;
	private static float leftButtonWidth;
	private static float leftButtonHeight;
	private static float rightButtonWidth;
	private static float rightButtonHeight;
	private static float fireMinX;
	private static float fireMinY;
	private static float fireMaxX;
	private static float fireMaxY;
	/**
	 * Static and shared by key, tilt and movement code; the constructor replaces it, so it exists
	 * only after create.
	 */
	public static Vec2 velocity;
	/**
	 * Neutral orientation taken from the first three sensor readings; index 2 is forced to 0.
	 */
	private float baseline[];
	private float reading[];
	public static float deltaX;
	private static float deltaY;
	/**
	 * D-pad key currently held, or -1 when none; stops key repeats from adding the impulse again.
	 */
	private int lastKey;
	private static float speed;
	private static float minSpeed;
	private static float maxSpeed;
	/**
	 * Tilt deltas smaller than this in magnitude count as zero.
	 */
	private static float deadZone;
	/**
	 * Tilt deltas are clamped to plus or minus this value.
	 */
	private static float maxDelta;
	/**
	 * Counts calibration readings; orientation input drives velocity only once this reaches 3.
	 */
	private static int sensorSamples;
	
	/**
	 * Private; create is the only way in, and it builds at most one instance.
	 */
	private GameView(Activity context) {
		super(context);
		
		GameView.velocity=new Vec2();
		this.baseline=new float[3];
		this.reading=new float[3];
	
		for (int i=0; i<3; ++i) {
			this.baseline[i]=0.0f;
			this.reading[i]=0.0f;
		}

		GameView.leftButtonWidth=0.0f;
		GameView.leftButtonHeight=0.0f;
		GameView.rightButtonWidth=0.0f;
		GameView.rightButtonHeight=0.0f;
		GameView.fireMinX=0.0f;
		GameView.fireMinY=0.0f;
		GameView.fireMaxX=0.0f;
		GameView.fireMaxY=0.0f;
		this.lastKey=-1;
		GameView.sensorSamples=0;
		GameView.deadZone=0.6f;
		GameView.maxDelta=14.0f;
		GameView.minSpeed=20.0f;
		GameView.maxSpeed=50.0f;
		GameView.speed=0.0f;
		GameView.deltaY=0.0f;
		GameView.deltaX=0.0f;
		GameView.exitMinX=0.0f;
		GameView.exitMaxX=0.0f;
		GameView.exitMinY=0.0f;
		GameView.exitMaxY=0.0f;
	}
	
	/**
	 * half_width and half_height are one hundredth of the viewport size, so every HUD size is a
	 * percentage. With width 800 the unit is 8, the left button is 136 wide, and the fire
	 * rectangle is inset 40 from each side.
	 */
	public static void layoutHud() {
		// Reapplies the stored sensitivity through setSpeedRatio, which clamps it to 0..1.
		setSpeedRatio(AudioSettings.sensitivity);
		GameView.keyImpulse=350.0f;
		float half_width=Viewport.current.width*0.01f;
		float half_height=Viewport.current.height*0.01f;
		GameView.leftButtonWidth=half_width*17.0f;
		GameView.leftButtonHeight=half_height*10.0f;
		GameView.rightButtonWidth=half_width*50.0f;
		GameView.rightButtonHeight=half_height*10.0f;
		GameView.fireMinX=Viewport.current.left+half_width*5.0f;
		GameView.fireMaxX=Viewport.current.right-half_width*5.0f;
		GameView.fireMinY=Viewport.current.bottom+half_height*5.0f;
		GameView.fireMaxY=Viewport.current.top-half_height*5.0f;
		// The exit rectangle spans 30% of the width either side of the centre, from 5% to 25% of
		// the height above centreY.
		GameView.exitMinX=Viewport.current.centerX-half_width*30.0f;
		GameView.exitMaxX=Viewport.current.centerX+half_width*30.0f;
		GameView.exitMinY=Viewport.current.centerY+half_height*5.0f;
		GameView.exitMaxY=Viewport.current.centerY+half_height*25.0f;
	}
	
	/**
	 * Out-of-range ratios are clamped, not rejected. Example: 0.5 gives 20 + 30 * 0.5 = 35; 1.7
	 * gives 50.
	 */
	public static void setSpeedRatio(float ratio) {
		if (ratio>1.0f) {
			ratio=1.0f;
		}
		if (ratio<0.0f) {
			ratio=0.0f;
		}

		GameView.speed=GameView.minSpeed+(GameView.maxSpeed-GameView.minSpeed)*ratio;
	}

	public static void create(Activity context) {
		if (GameView.instance==null) {
			GameView.instance=new GameView(context);
		}
	}
	
	/**
	 * Inverse of setSpeedRatio. Before any setSpeedRatio call, speed is 0 and this returns -2/3.
	 */
	public static float getSpeedRatio() {
		float ratio=(GameView.speed-GameView.minSpeed)/(GameView.maxSpeed-GameView.minSpeed);
		return ratio;
	}
	
	/**
	 * The next three orientation readings then recalibrate the baseline.
	 */
	public static void resetSensorSamples() {
		GameView.sensorSamples=0;
	}
	@Override
	public void onAccuracyChanged(Sensor sensor,int accuracy) {
	}

	/**
	 * Each direction adds keyImpulse once; auto-repeat of the held key returns early. A second
	 * direction pressed while one is held stacks onto the first: left then up gives (-350, 350).
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_DPAD_LEFT) {
			if (keyCode==this.lastKey) {
				return true;
			}
			GameView.velocity.add(-GameView.keyImpulse,0.0f);
			this.lastKey=keyCode;
		} else {
			if (keyCode==KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (keyCode==this.lastKey) {
					return true;
				}
				GameView.velocity.add(GameView.keyImpulse,0.0f);
				this.lastKey=keyCode;
			} else {
				if (keyCode==KeyEvent.KEYCODE_DPAD_DOWN) {
					if (keyCode==this.lastKey) {
						return true;
					}
					GameView.velocity.add(0.0f,-GameView.keyImpulse);
					this.lastKey=keyCode;					
				} else {
					if (keyCode==KeyEvent.KEYCODE_DPAD_UP) {
						if (keyCode==this.lastKey) {
							return true;
						}
						GameView.velocity.add(0.0f,GameView.keyImpulse);
						this.lastKey=keyCode;					
					} else {
						// Back and Menu both go through handleBack; Search is consumed with no
						// action; any other key falls through to the superclass.
						if (keyCode==KeyEvent.KEYCODE_BACK) {
							handleBack();
							return true;
						}
						if (keyCode==KeyEvent.KEYCODE_MENU) {
							handleBack();
							return true;
						}
						if (keyCode==KeyEvent.KEYCODE_SEARCH) {
							return true;							
						}
					}
				}
			}
		}
		return super.onKeyDown(keyCode,event);
	}

	/**
	 * Does nothing while a menu is already open. With the HUD showing it opens the pause menu,
	 * otherwise the main menu, and it pauses in both cases.
	 */
	private static void handleBack() {
		if (!MenuManager.instance.isAnyMenuOpen()) {
			if (GameRenderer.showHud) {
				MenuManager.instance.showPauseMenu();
			} else {
				MenuManager.instance.showMainMenu();
			}
			GameRenderer.enterPauseState(true);
		}
	}
	
	/**
	 * Any key release, even a non-D-pad key or one of two held directions, clears all key
	 * velocity.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		this.lastKey=-1;
		GameView.velocity.x=0.0f;
		GameView.velocity.y=0.0f;
		return super.onKeyUp(keyCode,event);
	}
	/**
	 * Locks on this, so readings and baseline are not updated by two events at once; only
	 * orientation events are handled.
	 */
	public void onSensorChanged(SensorEvent event) {
		synchronized (this) {
			switch (event.sensor.getType()) {
				case Sensor.TYPE_ORIENTATION: {
				this.reading[0]=event.values[0];
				this.reading[1]=event.values[1];
				// The third value is negated before use, so a positive tilt on that axis gives a
				// negative deltaX.
				this.reading[2]=-event.values[2];
					// the first readings calibrate the neutral tilt
					if (GameView.sensorSamples<3) {
						this.baseline[0]=this.reading[0];
						this.baseline[1]=this.reading[1];
						this.baseline[2]=this.reading[2];
						// The third baseline value is overwritten with 0, so deltaX is measured
						// from zero rather than from the calibrated pose.
						this.baseline[2]=0.0f;
						++GameView.sensorSamples;
					} else {
						// Worked case: a delta of 0.4 becomes 0, 5 stays 5, and 20 clamps to 14.
						// With speed 35 these give velocity 0, 175 and 490.
						GameView.deltaY=this.reading[1]-this.baseline[1];
						if (GameView.deltaY>-GameView.deadZone && GameView.deltaY<GameView.deadZone) {
							GameView.deltaY=0.0f;
						}
						if (GameView.deltaY<-GameView.maxDelta) {
							GameView.deltaY=-GameView.maxDelta;
						}
						if (GameView.deltaY>GameView.maxDelta) {
							GameView.deltaY=GameView.maxDelta;
						}
						GameView.deltaX=this.reading[2]-this.baseline[2];
						if (GameView.deltaX>-GameView.deadZone && GameView.deltaX<GameView.deadZone) {
							GameView.deltaX=0.0f;
						}
						if (GameView.deltaX<-GameView.maxDelta) {
							GameView.deltaX=-GameView.maxDelta;
						}
						if (GameView.deltaX>GameView.maxDelta) {
							GameView.deltaX=GameView.maxDelta;
						}
						// After calibration each orientation event overwrites any velocity set by
						// the D-pad.
						GameView.velocity.x=GameView.speed*GameView.deltaX;
						GameView.velocity.y=GameView.speed*GameView.deltaY;
					}
				}
				break;
			}
		}
	}
	
	// pushes the player back inside the play area and applies the input velocity
	public static void updateMovement() {
		// While the player is idle nothing runs, including fireSideShots.
		if (!PlayerController.idle) {
			FireScheduler.fireSideShots();
			Bullet b=PlayerController.instance;
			float radius=b.radius;
			float margin=GameWorld.viewTransform.bottom+PlayerController.marginBottom;
			float by=GameWorld.viewTransform.top-PlayerController.marginTop;
			float bx=GameWorld.viewTransform.left+PlayerController.marginSide;
			float ex=GameWorld.viewTransform.right-PlayerController.marginSide;
			// A negative clearance means the body's edge is past the left bound. Outward velocity
			// is zeroed, then a push of 20 per unit of overlap, times invScale, is added. Being 3
			// units past with invScale 1 adds 60.
			float horizontal_clearance=b.position.x-radius-bx;
			if (horizontal_clearance<0) {
				if (b.velocity.x<0.0f) {
					b.velocity.x=0.0f;
				}
				b.velocity.x+=horizontal_clearance*-20.0f*b.invScale;
			}
			horizontal_clearance=ex-b.position.x-radius;
			if (horizontal_clearance<0) {
				if (b.velocity.x>0.0f) {
					b.velocity.x=0.0f;
				}
				b.velocity.x+=horizontal_clearance*20.0f*b.invScale;
			}
			// Same spring for the top bound, pushing downward by 20 per unit of overlap.
			float vertical_clearance=by-b.position.y-radius;
			if (vertical_clearance<0) {
				if (b.velocity.y>0.0f) {
					b.velocity.y=0.0f;
				}
				b.velocity.y+=vertical_clearance*20.0f*b.invScale;
			}
			vertical_clearance=b.position.y-radius-margin;
			if (vertical_clearance<0) {
				if (b.velocity.y<0.0f) {
					b.velocity.y=0.0f;
				}
				b.velocity.y+=vertical_clearance*-20.0f*b.invScale;
			}
			// Input velocity is added after the bound corrections, scaled by the body's invScale.
			b.velocity.x+=GameView.velocity.x*b.invScale;
			b.velocity.y+=GameView.velocity.y*b.invScale;
		}
	}
	
	public boolean onTouch(View v,MotionEvent event) {
		// When the application is not running, the event is consumed without handling.
		if (Application.running) {
			try {
				// Each touch event blocks the calling thread for 16 ms; any interruption is
				// ignored.
				Thread.sleep(16);
			} catch (Throwable e) {
			}
			int action=event.getAction();
			if (action==MotionEvent.ACTION_DOWN) {
				if (!GameLoopController.isStopped()) {
					float x=event.getX();
					float y=event.getY();
					// In state 5 with menuFlag clear, a press does nothing; the game starts on
					// release instead.
					if (GameRenderer.gameState!=5 || GameRenderer.menuFlag) {
						// Converts view pixels to world units, flipping y because view y grows
						// downward. In a 480-wide view of a world 960 wide starting at -480, x =
						// 240 maps to 0. A press goes to the menu's onTouchDown.
						if (!MenuManager.instance.isAnyMenuOpen() || !MenuManager.instance.onTouchDown((x*GameWorld.viewTransform.width)/v.getWidth()+GameWorld.viewTransform.left,((v.getHeight()-y)*GameWorld.viewTransform.height)/v.getHeight()+GameWorld.viewTransform.bottom)) {
							// HUD regions compare raw view pixels with Viewport-based bounds,
							// unlike the menu call, which converts to world units. Checks run in
							// order: back button, right button, fire rectangle; the first match
							// wins.
							if (GameRenderer.showHud) {
								if (x<Viewport.current.left+GameView.leftButtonWidth && y>Viewport.current.top-GameView.leftButtonHeight) {
									GameView.handleBack();
								} else {
									if (x>Viewport.current.right-GameView.rightButtonWidth && y>Viewport.current.top-GameView.rightButtonHeight) {
										FireScheduler.triggerSpecial();
									} else {
										if (x>GameView.fireMinX && x<GameView.fireMaxX && y>GameView.fireMinY && y<GameView.fireMaxY) {
											FireScheduler.triggerSpecial();
										}
									}
								}
							}
						}
					}
				}
			} else {
				if (action==MotionEvent.ACTION_MOVE) {
					if (MenuManager.instance.isAnyMenuOpen()) {
						// ACTION_MOVE is routed to the menu's onTouchMove.
						if (MenuManager.instance.onTouchMove((event.getX()*GameWorld.viewTransform.width)/v.getWidth()+GameWorld.viewTransform.left,((v.getHeight()-event.getY())*GameWorld.viewTransform.height)/v.getHeight()+GameWorld.viewTransform.bottom)) {
						}
					}
				} else {
					if (action==MotionEvent.ACTION_UP) {
						// While the loop is stopped, a release inside the exit rectangle finishes
						// the activity and skips every other release handling.
						if (GameLoopController.isStopped()) {
							float x=event.getX();
							float y=event.getY();
							if (x>GameView.exitMinX && x<GameView.exitMaxX && y>GameView.exitMinY && y<GameView.exitMaxY) {
								Application.instance.finish();
								return true;
							}
						}
						if (GameRenderer.gameState==5 && !GameRenderer.menuFlag) {
							GameRenderer.startGame();
						} else {
							if (MenuManager.instance.isAnyMenuOpen()) {
								// ACTION_UP is routed to the menu's onTouchUp.
								if (MenuManager.instance.onTouchUp((event.getX()*GameWorld.viewTransform.width)/v.getWidth()+GameWorld.viewTransform.left,((v.getHeight()-event.getY())*GameWorld.viewTransform.height)/v.getHeight()+GameWorld.viewTransform.bottom)) {
								}
							}
						}
					}
				}
			}
		}
		// Every touch is reported as consumed, whether or not anything acted on it.
		return true;
	}

	public static void updateStats() {
		// Worked case: 30 hits, 10 misses, total 50 give shots 40, accuracy 80, hits 60% and
		// misses 20%. A total of 0 sets all three to 0 and avoids dividing by zero.
		int shots=Stats.hits+Stats.misses;
		if (Stats.total>0) {
			float a=(float)shots/(float)Stats.total*100.0f;
			float h=(float)Stats.hits/(float)Stats.total*100.0f;
			float m=(float)Stats.misses/(float)Stats.total*100.0f;
			Stats.accuracy=(int)a;
			Stats.hitPercent=(int)h;
			Stats.missPercent=(int)m;
		} else {
			Stats.accuracy=0;
			Stats.hitPercent=0;
			Stats.missPercent=0;
		}
		Stats.shots=shots;
		// Bonus grows with the square of accuracy: 80 gives 6400 * 0.1 = 640.
		Stats.accuracyBonus=Stats.accuracy*Stats.accuracy;
		Stats.accuracyBonus=(int)((float)Stats.accuracyBonus*0.1f);
		// Energy as a percentage of GameState.scaleBase; each point is worth 20, so 75% adds 1500.
		Stats.energyPercent=(int)((PlayerController.energy*100f)/GameState.scaleBase);
		Stats.energyBonus=Stats.energyPercent*20;
		Stats.score+=Stats.accuracyBonus;
		Stats.score+=Stats.energyBonus;
		// Stages 1 to 8 map to slots 0 to 7. The slot takes this run's score and accuracy whatever
		// it held before; other stages skip saving.
		int index=Stage.stage-1;
		if (index>=0 && index<8) {
			GameState.bestScores[index]=Stats.score;
			GameState.bestAccuracies[index]=Stats.accuracy;
			if (Stage.stage<8) {
				// A -1 in the next stage's slot is replaced by 0 for score and accuracy; stage 8
				// has no next slot.
				if (GameState.bestScores[index+1]==-1) {
					GameState.bestScores[index+1]=0;
					GameState.bestAccuracies[index+1]=0;					
				}
			}
			SaveState.save(false);
		}
		SoundManager.playBattleReportMusic();
		// Labels 0 to 8 take the figures in a fixed order, so the report menu must hold at least
		// nine labels.
		String value=Integer.toString(Stats.accuracy);
		MenuManager.instance.battleReportMenu.labels.get(0).name=value;
		value=Integer.toString(Stats.hitPercent);
		MenuManager.instance.battleReportMenu.labels.get(1).name=value;
		value=Integer.toString(Stats.missPercent);
		MenuManager.instance.battleReportMenu.labels.get(2).name=value;
		value=Integer.toString(Stats.shots);
		MenuManager.instance.battleReportMenu.labels.get(3).name=value;
		value=Integer.toString(Stats.energyPercent);
		MenuManager.instance.battleReportMenu.labels.get(4).name=value;
		value=Integer.toString(Stats.accuracyBonus);
		MenuManager.instance.battleReportMenu.labels.get(5).name=value;
		value=Integer.toString(Stats.energyBonus);
		MenuManager.instance.battleReportMenu.labels.get(6).name=value;
		value=Integer.toString(Stats.score);
		MenuManager.instance.battleReportMenu.labels.get(7).name=value;
		value=Integer.toString(Stage.stage);
		MenuManager.instance.battleReportMenu.labels.get(8).name=value;
		MenuManager.instance.showBattleReport();
	}
}
