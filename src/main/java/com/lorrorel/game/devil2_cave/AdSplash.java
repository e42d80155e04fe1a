/*
 * Builds a fullscreen, screen-on page with one banner and a close button, then arms a one-shot
 * timer. The handler, the close listener and the timer task each receive this activity, so they
 * all work on the same instance and its fields.
 */
package com.lorrorel.game.devil2_cave;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lorrorel.game.devil2_cave.logic.AdBanner;

import java.util.Timer;

/**
 * Exit screen with a banner. It closes by its button or by itself after 3 s.
 */
public class AdSplash extends Activity {

	boolean loaded;
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ad_splash);

		// The handler is created before the timer is scheduled, so it already exists when the task
		// fires.
		handler = new SplashHandler(this);
		new AdBanner(this, (LinearLayout) findViewById(R.id.ad_layout), 1, App.getAdSetting());
		findViewById(R.id.btn_close).setOnClickListener(new SplashCloseListener(this));
		// java.util.Timer runs the task once, 3000 ms from now, on its own background thread
		// rather than the UI thread.
		new Timer().schedule(new SplashTimerTask(this), 3000);
		// Set only as the last step, after every view and listener is wired.
		loaded = true;
	}
}
