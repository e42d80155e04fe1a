/*
 * Sets up the game screen from the layout and connects the GameView to this activity. It turns
 * first-finger touches into GameView calls and acts on the codes that handleTouch returns. A fresh
 * Timer is started on each resume to schedule MainTimerTask, and each pause cancels it and stops
 * the music. The back key opens a quit dialog. The store dialog lists only the rows that are
 * useful right now and passes the chosen row's numbers to applyInput.
 */
package com.lorrorel.game.devil2_cave;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lorrorel.game.devil2_cave.logic.AdBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Game screen: hosts the GameView, forwards touches to it, plays the game music and runs the quit
 * and store dialogs.
 */
public class MainActivity extends Activity implements View.OnTouchListener {

	/**
	 * Package-private so that helper classes and tests can reach the view and its game model.
	 */
	GameView gameView;
	Timer timer;
	private AdBanner adBanner;
	private MediaPlayer musicPlayer;
	private SharedPreferences prefs;

	// Store rows: cost, darts, weapon A, weapon B, extra life, heal, magnet (1 = on)
	private static final String[] STORE_NAMES = {"Darts x10", "Weapon A +1", "Weapon B +1", "Extra life", "Heal", "Magnet"};
	/**
	 * Rows are in the same order as STORE_NAMES; for example, row 3 costs 50 coins and has only
	 * the extra-life column set to 1.
	 */
	private static final int[][] STORE = {{20, 10, 0, 0, 0, 0, 0}, {30, 0, 1, 0, 0, 0, 0}, {30, 0, 0, 1, 0, 0, 0},
			{50, 0, 0, 0, 1, 0, 0}, {20, 0, 0, 0, 0, 1, 0}, {40, 0, 0, 0, 0, 0, 1}};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		// This preferences file also holds the records and the isRate and isSound flags.
		prefs = getBaseContext().getSharedPreferences("com.ningo.game.action.stick", MODE_PRIVATE);
		gameView = (GameView) findViewById(R.id.game_view);
		// Read only on the first surfaceChanged, so set before the surface comes.
		gameView.setDifficulty(prefs.getInt("playMode", 0));
		gameView.setActivity(this);
		gameView.setOnTouchListener(this);

		// The banner is hidden while playing and shown when the player dies.
		adBanner = new AdBanner(this, (LinearLayout) findViewById(R.id.ad_layout), 1, App.getAdSetting());
		adBanner.setVisible(false);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking drops the pointer index. A second finger arrives as ACTION_POINTER_DOWN and is
		// ignored, so only the first finger presses buttons.
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			int r = gameView.handleTouch((int) event.getX(), (int) event.getY());
			// Code 3 pauses the music and code 4 resumes it; every other code except 9 is ignored
			// here.
			if (r == 3 || r == 4) {
				holdMusic(r == 3);
			} else if (r == 9) {
				showStore();
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			gameView.releaseTouch();
		}
		// Consuming the DOWN event is what makes the view receive the later UP or CANCEL of the
		// same gesture.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A cancelled Timer can't be reused, so each resume gets a new one.
		timer = new Timer();
		// Each resume schedules one run of the task, 1000 ms later, on the Timer's own thread.
		timer.schedule(new MainTimerTask(this), 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling drops the task if it has not run yet. The music is then released, so nothing
		// keeps playing in the background.
		timer.cancel();
		stopMusic();
		// The model exists only after the first surfaceChanged.
		if (gameView.game != null && gameView.getMode() == 1) {
			// Only a mode of 1 is changed; any other mode is left as it is.
			gameView.setMode(2);
		}
	}

	// Runs on the timer thread.
	synchronized void playMusic() {
		// With sound off, no player is ever created, and holdMusic then does nothing.
		if (!prefs.getBoolean("isSound", true)) {
			return;
		}
		// Releasing any earlier player first means repeated calls never leave two looping tracks.
		stopMusic();
		musicPlayer = MediaPlayer.create(this, R.raw.m_game);
		// MediaPlayer.create returns null when the resource cannot be prepared, and the music is
		// then simply skipped.
		if (musicPlayer != null) {
			musicPlayer.setLooping(true);
			musicPlayer.start();
		}
	}

	synchronized void stopMusic() {
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.release();
			// Clearing the field makes later stop and hold calls do nothing.
			musicPlayer = null;
		}
	}

	// Pauses the music with the game (pause button) and resumes it with the game.
	private synchronized void holdMusic(boolean hold) {
		if (musicPlayer != null) {
			if (hold) {
				musicPlayer.pause();
			} else {
				musicPlayer.start();
			}
		}
	}

	// false once finishing, so the GameView frees its bitmaps only then
	boolean isActive() {
		// Stays true through ordinary pauses and rotations and turns false only once finish() has
		// been called.
		return !isFinishing();
	}

	// Event 5: the player died and the fail overlay shows.
	void switchAd(int event) {
		// No event hides the banner again, so it stays visible for the rest of the activity's
		// life.
		if (event == 5) {
			adBanner.setVisible(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog dialog = new AlertDialog.Builder(this).setMessage("Quit this run?")
					.setPositiveButton("Quit", new MainRetryListener(this))
					.setNegativeButton("Play on", new DialogDismissListener(this)).create();
			dialog.setOnDismissListener(new MainDismissListener(this));
			dialog.show();
			// Returning true stops the default back handling, so the activity stays open until a
			// dialog button acts.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opened by the store badge over the paused game. applyInput refuses what the coins don't
	 * cover; the game stays paused until its continue button is tapped.
	 */
	private void showStore() {
		// Holds only the rows actually shown, so the dialog's index maps to this list and not to
		// STORE; for example, with darts loaded, index 0 means Weapon A.
		final List<int[]> rows = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < STORE.length; i++) {
			// no darts while they are already loaded, and a heal needs lost health
			if ((i == 0 && gameView.isDartLoaded()) || (i == 4 && gameView.isFullHealth())) {
				continue;
			}
			rows.add(STORE[i]);
			names.add(STORE_NAMES[i] + " (" + STORE[i][0] + " coins)");
		}
		// The title shows the coin count at the moment the dialog opens and is not refreshed
		// afterwards.
		new AlertDialog.Builder(this).setTitle("Store: " + gameView.getCoinCount() + " coins")
				.setItems(names.toArray(new String[0]), (d, which) -> {
					int[] r = rows.get(which);
					// Columns 1 to 5 are passed as they are, and the magnet column becomes a
					// boolean.
					gameView.applyInput(r[0], r[1], r[2], r[3], r[4], r[5], false, r[6] == 1);
				}).show();
	}
}
