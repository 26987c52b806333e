/*
 * Loads and plays the game's audio through static shared state, so init(Context) must run before
 * anything else. Background tracks and some effects each get their own MediaPlayer behind a
 * MediaPlayerWrapper. Short effects are loaded into one SoundPool of up to 30 streams, and each is
 * reached through an _SP handle that holds its sound id. _SP playback checks PrefDAO's sound
 * setting and scales volume by the current music volume, while MediaPlayerWrapper calls do not
 * check the setting. release() frees the pool and players, and init() can then rebuild everything
 * from the stored Context.
 */
package com.norreto.game.db;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.norreto.busho.R;

public class Sound {
	/**
	 * Set by init(Context) and read by init() and by the _SP methods, which pass it to PrefDAO, so
	 * both need init(Context) to have run.
	 */
	private static Context sContext = null;
	private static AudioManager audio;
	public static MediaPlayerWrapper bgmGame = null;
	public static MediaPlayerWrapper bgmGame2 = null;
	public static MediaPlayerWrapper bgmGame3 = null;
	public static MediaPlayerWrapper bgmGame4 = null;
	public static MediaPlayerWrapper bgmGame5 = null;
	public static MediaPlayerWrapper bgmGame6 = null;

	/**
	 * Last music-stream volume read by _SP.play, which refreshes it on each call; it holds 1 until
	 * the first play.
	 */
	public static int systemVolume = 1;
	/**
	 * Maximum music-stream volume, read once in init and used as the divisor in the play volume
	 * ratio.
	 */
	public static int maxVolume = 1;
	public static MediaPlayerWrapper seBtnPositive = null;
	public static MediaPlayerWrapper seBtnNegative = null;
	public static MediaPlayerWrapper seBtnError = null;
	public static MediaPlayerWrapper seCoin = null;
	public static MediaPlayerWrapper seUp = null;
	public static MediaPlayerWrapper seDown = null;
	public static MediaPlayerWrapper seStart = null;
	public static MediaPlayerWrapper seCountDown = null;
	public static MediaPlayerWrapper seCorrect = null;
	public static MediaPlayerWrapper seCorrect1 = null;
	public static MediaPlayerWrapper seCorrect2 = null;
	public static MediaPlayerWrapper seCorrect3 = null;
	public static MediaPlayerWrapper seCorrect4 = null;
	public static MediaPlayerWrapper seCorrect5 = null;
	public static MediaPlayerWrapper seCorrect6 = null;
	public static MediaPlayerWrapper seCorrect7 = null;
	public static MediaPlayerWrapper seCorrect8 = null;
	public static MediaPlayerWrapper seCorrect9 = null;

	/**
	 * Shared pool that every _SP handle plays through; each init call replaces it.
	 */
	public static SoundPool SP = null;

	public static _SP op = null;
	public static _SP puzzleTouch = null;
	public static _SP puzzleDisappear = null;
	public static _SP atkToBaseSound = null;
	public static _SP atkToBaseSound2 = null;
	public static _SP atkToBaseSound3 = null;
	public static _SP atkSound0 = null;
	public static _SP atkSound1 = null;
	public static _SP atkSound2 = null;
	public static _SP atkSound3 = null;
	public static _SP atkSound4 = null;
	public static _SP atkSound5 = null;
	public static _SP seSkillUse = null;
	public static _SP seSkill1 = null;
	public static _SP seSkill2 = null;
	public static _SP seSkill6 = null;

	public static void init(Context cntext) {
		sContext = cntext;
		audio = (AudioManager) sContext.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Allows at most 30 effect streams at once, all on the music stream, so the media volume
		// setting governs them too.
		SP = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);

		// MediaPlayer.create returns an already prepared player, or null if creation fails; with a
		// null player every wrapper call ends in its catch block.
		bgmGame = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.bgm_battle1));
		bgmGame.setLoop();

		bgmGame2 = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.bgm_battle2));
		bgmGame2.setLoop();

		bgmGame3 = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.bgm_battle3));
		bgmGame3.setLoop();

		bgmGame4 = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.bgm_battle4));
		bgmGame4.setLoop();

		bgmGame5 = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.bgm_battle5));
		bgmGame5.setLoop();

		bgmGame6 = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.bgm_battle6));
		bgmGame6.setLoop();

		seBtnPositive = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.se_btn_positive));
		seBtnNegative = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.se_btn_negative));
		seBtnError = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.se_btn_error));

		seCoin = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.se_coin1));
		seUp = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.se_up));
		seDown = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.se_down));
		seStart = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.se_start));
		seCountDown = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.se_count_down));
		seCorrect = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.se_correct));
		seCorrect1 = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.se_correct1));
		seCorrect2 = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.se_correct2));
		seCorrect3 = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.se_correct3));
		seCorrect4 = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.se_correct4));
		seCorrect5 = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.se_correct5));
		seCorrect6 = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.se_correct6));
		seCorrect7 = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.se_correct7));
		seCorrect8 = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.se_correct8));
		seCorrect9 = new MediaPlayerWrapper(MediaPlayer.create(cntext, R.raw.se_correct9));

		// SoundPool.load returns the sound id at once but decodes asynchronously, so playing an id
		// before its load finishes may give no sound.
		op = new _SP(SP.load(cntext, R.raw.bgm_main, 1));
		puzzleTouch = new _SP(SP.load(cntext, R.raw.se_correct, 1));
		puzzleDisappear = new _SP(SP.load(cntext, R.raw.se_correct6, 1));

		//味方が敵に当たった
		atkToBaseSound = new _SP(SP.load(cntext, R.raw.se_base_hit1, 1));
		atkToBaseSound2 = new _SP(SP.load(cntext, R.raw.se_base_hit2, 1));
		atkToBaseSound3 = new _SP(SP.load(cntext, R.raw.se_base_hit3, 1));
		atkSound0 = new _SP(SP.load(cntext, R.raw.se_atk0, 1));
		atkSound1 = new _SP(SP.load(cntext, R.raw.se_atk1, 1));
		atkSound2 = new _SP(SP.load(cntext, R.raw.se_atk2, 1));
		atkSound3 = new _SP(SP.load(cntext, R.raw.se_atk3, 1));
		atkSound4 = new _SP(SP.load(cntext, R.raw.se_atk4, 1));
		atkSound5 = new _SP(SP.load(cntext, R.raw.se_atk5, 1));
		seSkillUse = new _SP(SP.load(cntext, R.raw.se_up, 1));
		seSkill1 = new _SP(SP.load(cntext, R.raw.se_skill_1, 1));
		seSkill2 = new _SP(SP.load(cntext, R.raw.se_skill_2, 1));
		seSkill6 = new _SP(SP.load(cntext, R.raw.se_skill_6, 1));
	}

	/**
	 * Reruns init(Context) with the stored Context so the pool and players can be rebuilt after
	 * release(); it does nothing before the first init(Context).
	 */
	public static void init() {
		if (sContext != null) {
			Sound.init(sContext);
		}
	}

	/**
	 * Frees the SoundPool and the MediaPlayer sounds.
	 */
	public static void release() {
		// Every field must already hold an object from init. Afterwards the _SP ids and the
		// wrappers' players refer to released objects until init runs again.
		SP.release();
		releaseMp(bgmGame.mp);
		releaseMp(bgmGame2.mp);
		releaseMp(bgmGame3.mp);
		releaseMp(bgmGame4.mp);
		releaseMp(bgmGame5.mp);
		releaseMp(bgmGame6.mp);
		releaseMp(seBtnPositive.mp);
		releaseMp(seBtnNegative.mp);
		releaseMp(seBtnError.mp);
		releaseMp(seCoin.mp);
		releaseMp(seUp.mp);
		releaseMp(seDown.mp);
		releaseMp(seStart.mp);
		releaseMp(seCountDown.mp);
		releaseMp(seCorrect.mp);
		releaseMp(seCorrect1.mp);
		releaseMp(seCorrect2.mp);
		releaseMp(seCorrect3.mp);
		releaseMp(seCorrect4.mp);
		releaseMp(seCorrect5.mp);
		releaseMp(seCorrect6.mp);
		releaseMp(seCorrect7.mp);
		releaseMp(seCorrect8.mp);
		releaseMp(seCorrect9.mp);
	}

	/**
	 * Reset and release sit in separate try blocks so that a failure in reset still lets release
	 * run; both failures are ignored without logging.
	 */
	private static void releaseMp(MediaPlayer mp) {
		try {
			mp.reset();
		} catch (Exception e) {
		}
		try {
			mp.release();
		} catch (Exception e) {
		}
	}

	/**
	 * Holds one MediaPlayer and catches every exception from it, printing the stack trace, so
	 * callers never see playback errors.
	 */
	public static class MediaPlayerWrapper {
		public MediaPlayer mp;

		public MediaPlayerWrapper(MediaPlayer mp) {
			this.mp = mp;
		}

		public void setLoop() {
			try {
				mp.setLooping(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Seeking to 0 first makes each call play from the beginning, even after a pause.
		 */
		public void start() {
			try {
				mp.seekTo(0);
				mp.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * A stopped MediaPlayer cannot start again until it is prepared, so prepare runs right
		 * away and leaves the player ready for the next start().
		 */
		public void stop() {
			try {
				mp.stop();
				mp.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Pauses only while the player is playing, so a call on an idle or stopped player does
		 * nothing.
		 */
		public void pause() {
			try {
				if (mp.isPlaying()) {
					mp.pause();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns the player to the idle state, where start() and pause() fail until a data source
		 * is set and prepared again.
		 */
		public void reset() {
			try {
				mp.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handle to one clip in the shared pool; it stores only the sound id that SoundPool.load
	 * returned.
	 */
	public final static class _SP {

		private int mSoundId;

		public _SP(int soundId) {
			mSoundId = soundId;
		}

		/**
		 * Returns 0 without playing when the sound setting is off or play throws. The volume is
		 * the current music volume over its maximum, e.g. 9 of 15 gives 0.6 on both channels, with
		 * priority 1, no loop and rate 1f. The returned stream id is what playFade and pause take.
		 */
		public int play() {
			int streamId = 0;
			if (!PrefDAO.getSoundEnabled(sContext)) {
				return 0;
			}
			try {
				systemVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
				float volume = systemVolume / (float) maxVolume;
				Log.v("TEST", "system : " + systemVolume + " MAX" + maxVolume + "  -> 设定" + volume);
				streamId = SP.play(mSoundId, volume, volume, 1, 0, 1f);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return streamId;
		}

		/**
		 * Lowers the stream volume in five steps of 0.8, 0.6, 0.4, 0.2 and 0.0 for i from 1 to 5,
		 * with a 50 ms sleep after each, then pauses the stream. This blocks the calling thread
		 * for about 250 ms. The first step is 0.8 whatever volume the stream had, and the result
		 * is always 0.
		 */
		public int playFade(int streamId) {
			if (PrefDAO.getSoundEnabled(sContext)) {
				try {
					for (float i = 1; i <= 5.0f; i++) {
						SP.setVolume(streamId, (10 - i * 2) / 10, (10 - i * 2) / 10);
						Thread.sleep(50);
					}
					SP.pause(streamId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return 0;
		}

		/**
		 * Pauses the given stream only while the sound setting is on.
		 */
		public void pause(int streamId) {
			if (PrefDAO.getSoundEnabled(sContext)) {
				try {
					SP.pause(streamId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
