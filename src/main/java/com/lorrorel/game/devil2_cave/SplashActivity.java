/*
 * Sets the launch screen fullscreen with the display kept on, then starts SplashTimer with this
 * activity.
 */
package com.lorrorel.game.devil2_cave;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Launch screen. SplashTimer opens the menu after 2.5 s and finishes it.
 */
public class SplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		// Started last, once the layout is set.
		new SplashTimer(this).start();
	}
}
