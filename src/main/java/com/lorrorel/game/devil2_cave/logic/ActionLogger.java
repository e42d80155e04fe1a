/*
 * Keeps one static SoundPool, loaded at init with every raw resource named sfx_1 to sfx_34 that
 * exists, plus the system vibrator. playSound and vibrate read the volatile pool or the vibrator
 * into a local variable first, so a release on another thread between the check and the use cannot
 * make them fail. The enable flags are checked on every call and can be changed at any time.
 */
package com.lorrorel.game.devil2_cave.logic;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

/**
 * Game sounds and vibration. Sound id N plays raw resource sfx_N. Called from the UI and render
 * threads; every call does nothing before init and after release.
 */
public final class ActionLogger {
	/**
	 * Volatile, so a pool published by init or cleared by release is seen at once by the other
	 * thread.
	 */
	static volatile SoundPool pool;
	// sound ids 1..34 -> SoundPool sample ids, 0 when there is no such sound
	static final int[] sounds = new int[35];
	private static Vibrator vibrator;
	private static boolean soundEnabled = true;
	private static boolean vibrateEnabled = true;

	public static void init(Context context) {
		// Releasing first means a repeated init never leaks the previous pool.
		release();
		SoundPool p = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		for (int id = 1; id < sounds.length; id++) {
			// getIdentifier returns 0 for a missing resource, so gaps in the numbering just leave
			// silent slots.
			int resId = context.getResources().getIdentifier("sfx_" + id, "raw", context.getPackageName());
			sounds[id] = resId == 0 ? 0 : p.load(context, resId, 1);
		}
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Publishing the pool last, through the volatile write, makes the filled sounds array
		// visible to any thread that sees the new pool.
		pool = p;
	}

	public static void release() {
		SoundPool p = pool;
		// The field is cleared before releasing, so no new play call can start on a pool that is
		// being released.
		pool = null;
		vibrator = null;
		if (p != null) {
			p.release();
		}
	}

	public static void playSound(int id) {
		SoundPool p = pool;
		// A slot of 0 (no such resource) and a disabled sound both return without playing.
		if (p != null && soundEnabled && sounds[id] != 0) {
			p.play(sounds[id], 1f, 1f, 0, 0, 1f);
		}
	}

	// short vibration
	public static void vibrate() {
		Vibrator v = vibrator;
		if (v != null && vibrateEnabled) {
			// The vibration lasts 40 ms.
			v.vibrate(40);
		}
	}

	public static void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	public static void setVibrateEnabled(boolean enabled) {
		vibrateEnabled = enabled;
	}
}
