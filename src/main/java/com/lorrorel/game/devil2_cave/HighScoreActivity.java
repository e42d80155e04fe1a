/*
 * Reads the two stored records from the game's shared preferences file and shows them as labels. A
 * back button closes the screen.
 */
package com.lorrorel.game.devil2_cave;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Shows the stored records: the longest distance and the most coins of one run.
 */
public class HighScoreActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.highscore);

		// This is the same preferences file the game writes its records to, so the numbers shown
		// match the latest finished run.
		SharedPreferences prefs = getBaseContext().getSharedPreferences("com.ningo.game.action.stick", MODE_PRIVATE);
		((TextView) findViewById(R.id.text_high_score)).setText("Best distance: " + prefs.getInt("highScore", 0) + "M");
		((TextView) findViewById(R.id.text_best_coin)).setText("Best coins: " + prefs.getInt("bestCoin", 0));
		findViewById(R.id.btn_back).setOnClickListener(v -> finish());
	}
}
