/*
 * Reads five int extras from the starting intent into the result labels and wires Restart and
 * Menu. It also checks the isRate flag in shared preferences, and while that flag is false it
 * shows a title-less rate dialog over the results. The static helpers take the activity as a
 * parameter so the dialog's listener classes can call them. Both acceptPopup and the rate check
 * use the same preferences file, so once the flag is written the dialog never shows again.
 */
package com.lorrorel.game.devil2_cave;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Shows the run's result and records. Restart starts a new run; Menu returns to the menu below.
 * The rate popup shows until the player accepts it.
 */
public class GameoverActivity extends Activity {

	/**
	 * Stays null when the player has already rated, because the dialog is only built in that case.
	 */
	Dialog ratePopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gameover);

		Intent intent = getIntent();
		// status 4 is a finished run, 3 a failed one
		((TextView) findViewById(R.id.text_status)).setText(intent.getIntExtra("gameStatus", 3) == 4 ? "Finished!" : "Game over");
		((TextView) findViewById(R.id.text_score)).setText("Distance: " + intent.getIntExtra("curScore", 0) + "M");
		((TextView) findViewById(R.id.text_high_score)).setText("Best: " + intent.getIntExtra("highScore", 0) + "M");
		((TextView) findViewById(R.id.text_coins)).setText("Coins: " + intent.getIntExtra("collectCoin", 0));
		((TextView) findViewById(R.id.text_best_coin)).setText("Best coins: " + intent.getIntExtra("bestCoin", 0));
		// Restart opens a fresh game screen and closes this one.
		findViewById(R.id.btn_restart).setOnClickListener(v -> restartGame(this));
		// Finishing simply uncovers whatever activity sits below this one in the back stack.
		findViewById(R.id.btn_menu).setOnClickListener(v -> finish());

		// A missing flag reads as false, so the popup appears on every results screen until a
		// rating is stored.
		if (!getBaseContext().getSharedPreferences("com.ningo.game.action.stick", MODE_PRIVATE).getBoolean("isRate", false)) {
			ratePopup = new Dialog(this);
			ratePopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ratePopup.setContentView(R.layout.rate_popup);
			ratePopup.findViewById(R.id.btn_rate).setOnClickListener(new GameoverRestartListener(this));
			ratePopup.findViewById(R.id.btn_later).setOnClickListener(new GameoverDismissListener(this));
			ratePopup.show();
		}
	}

	// Rating is remembered (the next runs start with 30 coins) and opens this game's market page.
	static void acceptPopup(GameoverActivity a) {
		// commit() writes synchronously, so the flag is stored before the store page opens and
		// before any later results screen checks it.
		a.getBaseContext().getSharedPreferences("com.ningo.game.action.stick", MODE_PRIVATE).edit().putBoolean("isRate", true).commit();
		// An ACTION_VIEW intent on the market scheme with this app's own package name opens its
		// store listing.
		a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + a.getPackageName())));
	}

	static void restartGame(GameoverActivity a) {
		a.startActivity(new Intent(a, MainActivity.class));
		// Finishing after the start keeps the results screen out of the back stack.
		a.finish();
	}
}
