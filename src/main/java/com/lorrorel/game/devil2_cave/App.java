/*
 * Sets up app-wide state when the process starts and offers static getters for the banner ad unit
 * and the device country. The activities read these statics directly.
 */
package com.lorrorel.game.devil2_cave;

import android.app.Application;
import android.util.Log;

import com.lorrorel.game.devil2_cave.logic.ImageCache;

import java.util.Locale;

/**
 * Prepares the image cache folder once, before any .bin sprite loads, and answers the ad and
 * country settings.
 */
public class App extends Application {

	// placeholder banner ad unit id
	static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/1111111111";

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity is created, so the folder exists by the
		// time the first screen loads images.
		ImageCache.createCacheDir();
	}

	public static String getAdSetting() {
		// Returns the constant unchanged; every banner in the app uses this one unit.
		return AD_UNIT_ID;
	}

	// Two-letter upper-case country, "" when the locale has none.
	public static String getCountry() {
		// Upper-casing with Locale.US keeps the result the same on devices whose own locale has
		// different case rules.
		return Locale.getDefault().getCountry().toUpperCase(Locale.US);
	}

	// The exit ad screen opens just before this, so the process is left running.
	public static void exit() {
		// Only logs the call; nothing is torn down here.
		Log.v("App", "exit()");
	}
}
