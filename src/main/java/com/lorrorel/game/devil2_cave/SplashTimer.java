/*
 * Counts down 2.5 seconds once for the splash activity, then opens the menu activity with a fade
 * transition and finishes the splash activity.
 */
package com.lorrorel.game.devil2_cave;

import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;

final class SplashTimer extends CountDownTimer {
	final SplashActivity activity;

	SplashTimer(SplashActivity splashActivity) {
		super(2500L, 1000L);
		activity = splashActivity;
	}

	@Override
	public final void onFinish() {
		Intent intent = new Intent();
		intent.setClass(activity, MenuActivity.class);
		activity.startActivity(intent);
		// Build.VERSION.SDK is a string, so it is parsed before the check;
		// overridePendingTransition is only available from API level 5.
		if(Integer.parseInt(Build.VERSION.SDK) >= 5) {
			activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		}
		activity.finish();
	}

	@Override
	public final void onTick(long l) { }
}
