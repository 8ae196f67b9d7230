/*
 * Plays sound effects and background music from static state that every call shares. init builds
 * one instance, whose constructor loads effects into a SoundPool and fills slots 0 to 20 of
 * parallel id and volume arrays; playSound and playRandomBreakSound read those slots, so init must
 * run first. Each music request stops the current track, replaces the MediaPlayer with a looping
 * one for a raw resource, sets its volume and starts it from the beginning. release frees both
 * players so that init can build them again.
 */
package game.shooter.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public final class SoundManager {
	/**
	 * Created by the constructor and released by release; it stays null until init succeeds.
	 */
	private static SoundPool soundPool;
	// sounds
	private static int[] soundIds = null;
	/**
	 * Indexed in step with soundIds and passed as both the left and right volume.
	 */
	private static float[] volumes = null;

	// music
	private static MediaPlayer musicPlayer;
	/**
	 * Set only when pauseMusic actually paused a playing track, which is what lets resumeMusic
	 * restart it.
	 */
	private static boolean musicPaused;
	
	public static void init() {
		Context applicationContext = Application.instance.getApplication().getApplicationContext();
		// The instance is created once. Later calls do nothing until release, and nothing is
		// created while the context is null.
		if (applicationContext != null && instance == null) {
			instance = new SoundManager(applicationContext);
		}
	}
	
	private static final void setMusicVolume(float volume) {
		if (musicPlayer != null) {
			musicPlayer.setVolume(volume, volume);
		}
	}
	
	public static void playSound(int sound) {
		if (AudioSettings.soundEnabled) {
			// The index must lie in 0..49. Slots above 20 keep the array defaults of id 0 and
			// volume 0.
			float volume = volumes[sound];
			soundPool.play(soundIds[sound], volume, volume, 1, 0, 1);
		}
	}
	
	// plays one of the six break sounds at random, unless the cooldown is still running
	public static void playRandomBreakSound() {
		if (AudioSettings.soundEnabled && voiceCooldown <= 0) {
			// tickVoiceCooldown counts this down, so four ticks must pass before the next break
			// sound: 4, 3, 2, 1, then 0 allows playing again.
			voiceCooldown = 4;
			// nextInt(6) yields 0..5, the slots holding the six spring break sounds.
			int sound = MathUtil.random.nextInt(6);
			float volume = volumes[sound];
			soundPool.play(soundIds[sound], volume, volume, 1, 0, 1);
		}
	}
	
	public static void playBossMusic(int boss) {
		if (AudioSettings.musicEnabled) {
			// Stopping comes before the switch, so an unknown boss number still silences the
			// current track.
			stopMusic();
			switch (boss) {
			case 1:
				startMusic(bossMusic1);
				setMusicVolume(0.7f);
				break;
			case 2:
				startMusic(bossMusic2);
				setMusicVolume(0.7f);
				break;
			case 3:
				startMusic(bossMusic3);
				setMusicVolume(0.7f);
				break;
			case 4:
				startMusic(bossMusic4);
				setMusicVolume(0.7f);
				break;
			case 5:
				startMusic(bossMusic5);
				setMusicVolume(0.7f);
				break;
			case 6:
				startMusic(bossMusic6);
				setMusicVolume(0.7f);
				break;
			case 7:
				startMusic(bossMusic7);
				setMusicVolume(0.7f);
				break;
			case 8:
				startMusic(bossMusic8);
				setMusicVolume(0.7f);
				break;
			default:
				// Returning skips restartMusic, so the music stays stopped.
				return;
			}
			// Every matched case falls through to here and plays the new track from position 0.
			restartMusic();
		}
	}
	
	public static void tickVoiceCooldown() {
		if (voiceCooldown > 0) {
			voiceCooldown--;
		}
	}
	
	public static void playLevelMusic(int level) {
		if (AudioSettings.musicEnabled) {
			stopMusic();
			switch (level) {
			case 0:
				// Levels 1 to 4 map in reverse order onto the level resources, and levels 5 to 8
				// repeat that mapping with the Alt fields.
				startMusic(menuMusic);
				setMusicVolume(1.0f);
				break;
			case 1:
				startMusic(level4Music);
				setMusicVolume(1.0f);
				break;
			case 2:
				startMusic(level3Music);
				setMusicVolume(1.0f);
				break;
			case 3:
				startMusic(level2Music);
				setMusicVolume(1.0f);
				break;
			case 4:
				startMusic(level1Music);
				setMusicVolume(1.0f);
				break;
			case 5:
				startMusic(level4MusicAlt);
				setMusicVolume(1.0f);
				break;
			case 6:
				startMusic(level3MusicAlt);
				setMusicVolume(1.0f);
				break;
			case 7:
				startMusic(level2MusicAlt);
				setMusicVolume(1.0f);
				break;
			case 8:
				startMusic(level1MusicAlt);
				setMusicVolume(1.0f);
				break;
			default:
				return;
			}
			restartMusic();
		}
	}
	
	public static void playBattleReportMusic() {
		if (AudioSettings.musicEnabled) {
			stopMusic();
			startMusic(battleReportMusic);
			setMusicVolume(1.0f);
			restartMusic();
		}
	}
	
	private static void startMusic(int music) {
		Context applicationContext = Application.instance.getApplication().getApplicationContext();
		// With no context the old player is kept, and any playing track was already stopped by the
		// caller.
		if (applicationContext != null) {
			if (musicPlayer != null) {
				stopMusic();
				// The old player is released before being replaced so that it does not hold its
				// resources after the reference is overwritten.
				musicPlayer.release();
			}
			musicPlayer = MediaPlayer.create(applicationContext, music);
			// Looping keeps the track repeating until stopMusic, pauseMusic or release.
			musicPlayer.setLooping(true);
		}
	}
	
	public static final void pauseMusic() {
		if (musicPlayer != null && musicPlayer.isPlaying()) {
			musicPlayer.pause();
			musicPaused = true;
		}
	}
	
	public static final void resumeMusic() {
		// While music is disabled, a paused track stays paused and musicPaused stays true.
		if (AudioSettings.musicEnabled && musicPlayer != null && musicPaused) {
			musicPlayer.start();
			musicPaused = false;
		}
	}
	
	public static final void stopMusic() {
		if (musicPlayer != null && musicPlayer.isPlaying()) {
			musicPlayer.stop();
			musicPaused = false;
		}
	}
	
	public static void release() {
		stopMusic();
		if (musicPlayer != null) {
			musicPlayer.release();
			musicPlayer = null;
		}
		// soundPool must exist, so this needs a prior successful init.
		soundPool.release();
		// Clearing the instance lets the next init build a new SoundPool.
		instance = null;
	}
	
	private static final void restartMusic() {
		if (musicPlayer != null) {
			// Rewinding first makes every request start the track from its beginning, even if the
			// same player was used before.
			musicPlayer.seekTo(0);
			musicPlayer.start();
			musicPaused = false;
		}
	}
	
	// resource ids
	private static int bossMusic1 = R.raw.music_boss1_heavy_interlude;
	/**
	 * Odd-numbered bosses share one track and even-numbered bosses share the other.
	 */
	private static int bossMusic2 = R.raw.music_boss2_truth_of_the_legend;
	private static int bossMusic3 = R.raw.music_boss1_heavy_interlude;
	private static int bossMusic4 = R.raw.music_boss2_truth_of_the_legend;
	private static int bossMusic5 = R.raw.music_boss1_heavy_interlude;
	private static int bossMusic6 = R.raw.music_boss2_truth_of_the_legend;
	private static int bossMusic7 = R.raw.music_boss1_heavy_interlude;
	private static int bossMusic8 = R.raw.music_boss2_truth_of_the_legend;
	private static int menuMusic = R.raw.music_menu_dreamy_flashback;
	private static int level4Music = R.raw.music_level4_willow_and_the_light;
	private static int level3Music = R.raw.music_level3_air_prelude;
	private static int level2Music = R.raw.music_level2_the_other_side_of_the_door;
	private static int level1Music = R.raw.music_level1_frost_waltz;
	private static int level4MusicAlt = R.raw.music_level4_willow_and_the_light;
	private static int level3MusicAlt = R.raw.music_level3_air_prelude;
	private static int level2MusicAlt = R.raw.music_level2_the_other_side_of_the_door;
	private static int level1MusicAlt = R.raw.music_level1_frost_waltz;
	private static int battleReportMusic = R.raw.music_battle_report_home_base_groove;
	
	// singleton instance
	private static SoundManager instance = null;
	
	// cooldown between random break sounds
	private static int voiceCooldown = 0;
	
	private SoundManager(Context context) {
		// At most eight effects play at once, on the music stream, with source quality 0.
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		musicPlayer = null;
		// Fifty slots are allocated, but only indexes 0 to 20 are filled below.
		soundIds = new int[50];
		volumes = new float[50];
		soundIds[0] = soundPool.load(context,R.raw.spring_breaks1,1);
		volumes[0] = 1.1f;
		soundIds[1] = soundPool.load(context, R.raw.spring_breaks2, 1);
		volumes[1] = 1.0f;
		soundIds[2] = soundPool.load(context, R.raw.spring_breaks3, 1);
		volumes[2] = 1.0f;
		soundIds[3] = soundPool.load(context, R.raw.spring_breaks4, 1);
		volumes[3] = 1.0f;
		soundIds[4] = soundPool.load(context, R.raw.spring_breaks5, 1);
		volumes[4] = 1.0f;
		soundIds[5] = soundPool.load(context, R.raw.spring_breaks6, 1);
		volumes[5] = 1.0f;
		soundIds[6] = soundPool.load(context, R.raw.pickup_powerup_gun, 1);
		volumes[6] = 1.0f;
		soundIds[7] = soundPool.load(context, R.raw.pickup_powerup_health, 1);
		volumes[7] = .8f;
		soundIds[8] = soundPool.load(context, R.raw.missle_hit1, 1);
		volumes[8] = .85f;
		soundIds[9] = soundPool.load(context, R.raw.missle_hit2, 1);
		volumes[9] = .85f;
		soundIds[10] = soundPool.load(context, R.raw.missle_hit3, 1);
		volumes[10] = .85f;
		soundIds[11] = soundPool.load(context, R.raw.missle_hit4, 1);
		volumes[11] = .85f;
		soundIds[12] = soundPool.load(context, R.raw.missle_shoot, 1);
		volumes[12] = .7f;
		soundIds[13] = soundPool.load(context, R.raw.avatar_explosion, 1);
		volumes[13] = 1.0f;
		soundIds[15] = soundPool.load(context, R.raw.missle_targeting, 1);
		volumes[15] = .8f;
		// The slot index, not the load order, decides which effect playSound reaches, so loading
		// 15 before 14 changes nothing.
		soundIds[14] = soundPool.load(context, R.raw.avatar_hit, 1);
		volumes[14] = .1f;
		
		soundIds[16] = soundPool.load(context, R.raw.count1, 1);
		volumes[16] = .7f;
		soundIds[17] = soundPool.load(context, R.raw.count2, 1);
		volumes[17] = .7f;
		soundIds[18] = soundPool.load(context, R.raw.count3, 1);
		volumes[18] = .7f;
		soundIds[19] = soundPool.load(context, R.raw.count4, 1);
		volumes[19] = .7f;
		soundIds[20] = soundPool.load(context, R.raw.count5, 1);
		volumes[20] = .7f;
		// init assigns instance only after this constructor returns, so the field ends up non-null
		// despite this reset.
		instance = null;
		voiceCooldown = 0;
		musicPaused = false;
	}
}
