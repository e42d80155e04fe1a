/*
 * Posted 1500 ms after MenuActivity.onCreate to start the rain frame animation; when rainAnim is
 * null it only logs and starts nothing.
 */
package com.lorrorel.game.devil2_cave;

import android.util.Log;

// rain animation
final class MenuRainRunnable implements Runnable {

	final MenuActivity activity;
	MenuRainRunnable(MenuActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		if (this.activity.rainAnim == null) {
			Log.v("error", "postDelayed():run(): mAnimRain = null");
		} else {
			if(this.activity.rainAnim != null) this.activity.rainAnim.start();
		}
	}
}
