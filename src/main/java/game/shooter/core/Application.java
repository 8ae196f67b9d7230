/*
 * Hosts the game in an activity. The constructor publishes the instance in a static field and
 * creates the loop controller. onCreate initializes the ad component, the profiler, the renderer
 * and a full-screen, portrait GameView, then hands the remaining setup to an InitThread.
 * Orientation sensor events go to GameView between onResume and onPause, and onPause also puts the
 * renderer into its pause state. onDestroy saves state, releases sounds, stops the loop and ends
 * the process.
 */
package game.shooter.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.garbebex.coverscreen.my.anzhiload;

public class Application extends Activity {


	public static Application instance = null;
	public static boolean running = false;
	private InitThread initThread;
	private SensorManager sensorManager;
	private GameLoopController engine = null;
	private GameRenderer renderer;

	public Application() {
		Application.instance = this;
		this.engine = new GameLoopController(this);
	}

	private void unregisterSensors() {
		if (sensorManager != null) sensorManager.unregisterListener(GameView.instance);
	}

	public final void stopEngine() {
		this.engine.startLoop();
	}
	
	/* Initializes the cover-screen ad component. */
	public void cocospu() {
		String token = "YOUR_APP_KEY";
		anzhiload.AnzInt(this, token);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle bundle) {
		// Every setup step runs in one try, so a Throwable from any step skips the steps after it
		// and is only logged.
		try {
			super.onCreate(bundle);
			cocospu();
			FrameProfiler.init(this);
			this.renderer = new GameRenderer();
			GameView.create(this);
			GameView.instance.setRenderer(renderer);
			GameView.instance.setOnTouchListener(GameView.instance);
			// Android needs window features requested before content is set, so this stays ahead
			// of setContentView below.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(GameView.instance);
			GameView.instance.setFocusable(true);
			GameView.instance.setFocusableInTouchMode(true);
			// onResume registers sensors only when this is non-null, so a failure earlier in
			// onCreate leaves the game running without orientation input.
			sensorManager = (SensorManager) getSystemService(Activity.SENSOR_SERVICE);
			GameView.instance.setKeepScreenOn(true);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.screenBrightness = 1.0f;
			getWindow().setAttributes(layoutParams);
			this.initThread = new InitThread(this);
			this.initThread.start();
		} catch (Throwable throwable) {
			MathUtil.logException(throwable, true);
		}
	}

	@Override
	protected void onDestroy() {
		// State is saved and sounds released before the loop stops and super.onDestroy runs.
		SaveState.save(false);
		SoundManager.release();
		unregisterSensors();
		GameLoopController.stopLoop();
		super.onDestroy();
		// Terminating the JVM here means static fields such as instance and running do not survive
		// into a later launch.
		System.exit(0);
	}

	@Override
	protected void onPause() {
		unregisterSensors();
		GameRenderer.enterPauseState(false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (sensorManager != null) {
			// The orientation sensor is registered at the game delay rate, with GameView as the
			// listener that unregisterSensors removes again.
			sensorManager.registerListener(GameView.instance, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
		}
		super.onResume();
	}
}
