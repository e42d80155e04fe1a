/*
 * Hosts the game on a SurfaceView. The constructor decodes every sprite, font and paint up front.
 * The first surfaceChanged builds the GameModel, and any surfaceChanged that finds no live
 * RenderThread starts one; surfaceDestroyed stops that thread and, when the activity is inactive,
 * frees the bitmaps. Bitmap loading goes through helpers that try a requested pixel format and, on
 * a null result, run the garbage collector and retry once with ALPHA_8. High score, best coin
 * count and play counter persist in SharedPreferences and are written when showGameOver passes the
 * run's results to GameoverActivity.
 */
package com.lorrorel.game.devil2_cave;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorrorel.game.devil2_cave.logic.BitmapCache;
import com.lorrorel.game.devil2_cave.logic.GameModel;
import com.lorrorel.game.devil2_cave.logic.ImageCache;
import com.lorrorel.game.devil2_cave.logic.Player;
import com.lorrorel.game.devil2_cave.logic.HudControls;
import com.lorrorel.game.devil2_cave.logic.Screen;

import java.io.InputStream;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Needed by showGameOver to start the next activity and by surfaceDestroyed to decide whether
	 * to free bitmaps, so setActivity must run before either.
	 */
	MainActivity activity;
	public boolean active = false;
	/**
	 * Render loop thread: replaced whenever surfaceChanged finds it missing or finished, and
	 * joined in surfaceDestroyed.
	 */
	private RenderThread renderThread;
	
	Context context;
	/**
	 * Read only when surfaceChanged first creates the model, so a later setDifficulty does not
	 * change the running game.
	 */
	private int difficulty;
	/**
	 * Created once here and passed to every RenderThread this view starts.
	 */
	private Handler handler;
	/**
	 * Null until the first surfaceChanged and kept across later surface changes.
	 */
	GameModel game;
	
	/**
	 * Cleared in surfaceDestroyed together with the bitmap fields when the activity is no longer
	 * active.
	 */
	BitmapCache bitmapCache;
	Bitmap bgLayer1, bgLayer2;
	Bitmap roadLeft, roadMiddle, roadRight, roadBottom, roadShadow;
	Bitmap runnerRight, runnerJump;
	Bitmap enemyRun, enemyFly, enemyDead, enemyKick, enemyDeadBody,
			dragonFly, dragonDead, bossImage;
	Bitmap roleRotate;
	Bitmap scoreFrame;
	Bitmap smallNumbers;
	Bitmap lifeBarBg, lifeBarEmpty, lifeBarFill, bossLifeFill;
	Bitmap swordButton, dartButton, pauseButton, powerButton, dragonButton;
	Bitmap roleHurt;
	Bitmap coinCounter, dartCounter, counterNumbers;
	Bitmap storeText, distanceAll, distancePoint;
	Bitmap foodIcon, magnetIcon, coinIcon, coinIcon2, coinDead,
			coin2Dead, broadsword, broadswordAlt, dartIcon, powerDart,
			powerDartDead, powerSword, powerSwordDead, powerLine,
			powerWave, powerFire, powerFireSword;
	private Bitmap lightGlow;
	Bitmap bossLifeBar, bossBlood, bossFireballRun, bossFireballDead;
	Bitmap windRight, windDown, stoneRight, stoneRightDead, stoneRight2;
	Bitmap powerBarTotal, powerBarFill;
	Bitmap killBg, killLevel, killBonus, killNum;

	Bitmap playerSpriteA, playerSpriteB, rewardLife, rewardHint,
			pauseTips, bossDead, gameOverImage, tapImage,
			tapToContinue, roleFail, touchLeftArea, touchRightArea,
			distanceHintBg, distanceHintNum, bossWind, bossStone,
			bossStone2, bossFireball;

	Typeface fontMain, fontAlt, fontKill;
	private Paint scorePaint;
	Paint leftTextPaint;
	private Paint greenTextPaint;
	/**
	 * Play number for this run: the stored playCounter plus one, computed on the first
	 * surfaceChanged and written back in showGameOver; a stored 4 makes this 5.
	 */
	int playCount;

	SharedPreferences prefs;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.difficulty = 0;

		// Registers this view for the surface callbacks that create the model and drive the render
		// thread.
		getHolder().addCallback(this);

		this.handler = new GameViewHandler(this);

		// Reclaims heap before the bulk decode below.
		System.gc();

		bitmapCache = new BitmapCache(context);
		// Asset images pass through ImageCache before decoding, and format 2 asks for ARGB_4444;
		// an image that fails leaves its field null instead of stopping construction.
		bgLayer1 = loadAssetWithFormat("data/bg1.bin", 2);
		bgLayer2 = loadAssetWithFormat("data/bg2.bin", 2);

		roadLeft = loadAsset("data/ro_le.bin");
		roadMiddle = loadAsset("data/ro_mi.bin");
		roadRight = loadAsset("data/ro_ri.bin");
		roadBottom = loadAsset("data/ro_bl.bin");
		roadShadow = loadAssetWithFormat("data/ro_sh.bin", 2);
		runnerRight = loadAsset("data/r_r.bin");
		runnerJump = loadAsset("data/r_j.bin");

		enemyRun = loadAssetWithFormat("data/e_r.bin", 2);
		enemyFly = loadAssetWithFormat("data/e_f.bin", 2);
		enemyDead = loadAssetWithFormat("data/e_d.bin", 2);
		enemyKick = loadAssetWithFormat("data/e_ki.bin", 2);
		enemyDeadBody = loadAsset("data/e_d_b.bin");
		dragonFly = loadAssetWithFormat("data/d_f.bin", 2);
		dragonDead = loadAssetWithFormat("data/d_d.bin", 2);
		bossImage = loadAssetWithFormat("data/b.bin", 2);

		// Drawable resources are read as raw streams and decoded by loadResourceDefault with
		// default options, or by loadResource with a requested format.
		roleRotate = loadResourceDefault(R.drawable.role_rotate);
		scoreFrame = loadResourceDefault(R.drawable.score_frame);
		smallNumbers = loadResourceDefault(R.drawable.numbers_small);
		lifeBarBg = loadResourceDefault(R.drawable.role_life_bg);
		lifeBarEmpty = loadResourceDefault(R.drawable.role_life_em);
		lifeBarFill = loadResourceDefault(R.drawable.role_life_fill);
		bossLifeFill = loadResourceDefault(R.drawable.role_life_boss_fill);
		swordButton = loadAsset("data/btn_jump_sword.bin");
		dartButton = loadAsset("data/btn_dart.bin");
		pauseButton = loadResourceDefault(R.drawable.btn_pause);
		powerButton = loadAsset("data/btn_img_power.bin");

		dragonButton = loadAsset("data/btn_dragon.bin");

		roleHurt = loadResource(R.drawable.role_hurt, 2);
		coinCounter = loadResourceDefault(R.drawable.screen_coin_counter);
		dartCounter = loadResourceDefault(R.drawable.screen_dart_counter);
		counterNumbers = loadResourceDefault(R.drawable.screen_counter_num);
		storeText = loadResourceDefault(R.drawable.store_text);
		distanceAll = loadResourceDefault(R.drawable.dist_all);
		distancePoint = loadResourceDefault(R.drawable.dist_point);
		foodIcon = loadResourceDefault(R.drawable.food);
		magnetIcon = loadResourceDefault(R.drawable.magnet);
		coinIcon = loadResourceDefault(R.drawable.coin);
		coinIcon2 = loadResourceDefault(R.drawable.coin2);
		coinDead = loadResourceDefault(R.drawable.coin_dead);
		coin2Dead = loadResourceDefault(R.drawable.coin2_dead);
		broadsword = loadResourceDefault(R.drawable.broadsword);
		broadswordAlt = loadAsset("data/broadsword2.bin");
		dartIcon = loadResourceDefault(R.drawable.dart);
		powerDart = loadResourceDefault(R.drawable.dart_power);
		powerDartDead = loadResource(R.drawable.power_dart_dead, 2);
		powerSword = loadAsset("data/power_sword.bin");
		powerSwordDead = loadResource(R.drawable.power_sword_dead, 2);
		powerLine = loadAssetWithFormat("data/power_line2.bin", 2);
		powerWave = loadAssetWithFormat("data/power_wave.bin", 2);
		powerFire = loadResourceDefault(R.drawable.power_fire);
		powerFireSword = loadResourceDefault(R.drawable.power_fire_sword);
		// Decoded, then resized once to 110 by 55 pixels; loadResourceScaled recycles the unscaled
		// source.
		lightGlow = loadResourceScaled(R.drawable.light, 110, 55);
		bossLifeBar = loadAsset("data/boss_life.bin");
		bossBlood = loadResourceDefault(R.drawable.boss_blood);
		bossFireballRun = loadAssetWithFormat(
				"data/boss_fireball_run.bin", 2);
		bossFireballDead = loadAssetWithFormat(
				"data/boss_fireball_dead.bin", 2);
		windRight = loadAssetWithFormat("data/b_f_wind_r.bin", 2);
		windDown = loadAssetWithFormat("data/b_f_wind_d.bin", 2);
		stoneRight = loadAssetWithFormat("data/b_f_ston_r.bin", 2);
		stoneRightDead = loadAssetWithFormat(
				"data/b_f_ston_r_d.bin", 2);
		stoneRight2 = loadAssetWithFormat("data/b_f_ston2_r.bin", 2);
		powerBarTotal = loadResourceDefault(R.drawable.powerbar_total);
		powerBarFill = loadResourceScaled(R.drawable.powerbar_fill, 130, 8);
		killBg = loadResourceDefault(R.drawable.kill_bg);
		killLevel = loadResourceDefault(R.drawable.kill_level);
		killBonus = loadResourceDefault(R.drawable.kill_bonus);
		killNum = loadResourceDefault(R.drawable.kill_num);

		// Reclaims memory left behind by the decodes above.
		System.gc();

		this.fontMain = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/b.ttf");
		this.fontAlt = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/c.ttf");
		this.fontKill = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/kill.ttf");
		this.scorePaint = new Paint(1);
		this.scorePaint.setColor(-256);
		this.scorePaint.setStyle(Paint.Style.FILL);
		this.scorePaint.setTextSize(16.0f);
		this.scorePaint.setTextAlign(Paint.Align.RIGHT);
		this.scorePaint.setTypeface(this.fontMain);
		// leftTextPaint and greenTextPaint share size 18 and left alignment and differ only in
		// colour; of the three paints, only scorePaint gets a custom typeface.
		this.leftTextPaint = new Paint(1);
		this.leftTextPaint.setColor(-256);
		this.leftTextPaint.setStyle(Paint.Style.FILL);
		this.leftTextPaint.setTextSize(18.0f);
		this.leftTextPaint.setTextAlign(Paint.Align.LEFT);
		this.greenTextPaint = new Paint(1);
		this.greenTextPaint.setColor(-16711936);
		this.greenTextPaint.setStyle(Paint.Style.FILL);
		this.greenTextPaint.setTextSize(18.0f);
		this.greenTextPaint.setTextAlign(Paint.Align.LEFT);

		// Holds highScore, bestCoin, playCounter and isRate; the reads fall back to 0 or false
		// when a key is absent.
		prefs = context.getSharedPreferences(
				"com.ningo.game.action.stick", Context.MODE_PRIVATE);

		setFocusable(true);
	}

	/**
	 * Decodes a raw resource at its natural size, then resizes it to width by height with
	 * filtering. createScaledBitmap returns the source itself when the size already matches, so
	 * the source is recycled only when a new bitmap comes back. Unlike the other loaders there is
	 * no retry: a failed decode is logged and returns null.
	 */
	private Bitmap loadResourceScaled(int resId, int width, int height) {
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap src = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (Exception e) {
		}
		if (src == null) {
			Log.v("GameView", "loadImage():decodeResource() error");
			return null;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
		if (scaled != src) {
			src.recycle();
		}
		return scaled;
	}

	/**
	 * Maps the format code to a decode configuration: 0 uses BitmapFactory defaults, 2 gives
	 * ARGB_4444, 3 gives ALPHA_8 and any other value gives ARGB_8888. Any exception during
	 * decoding yields null, which callers treat as the signal to retry.
	 */
	private static Bitmap decodeBitmap(InputStream is, int argbType) {
		try {
			if (argbType == 0) {
				return BitmapFactory.decodeStream(is);
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				if (argbType == 2) {
					opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
				} else if (argbType == 3) {
					opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
				} else {
					opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				}
				// BitmapFactory itself returns null for an undecodable stream, so null reaches
				// callers on both paths.
				Bitmap result = BitmapFactory.decodeStream(is, null, opts);
				Log.v("BmpCache",
						"Bitmap.loadImageByAsset--argb_type=" + argbType);
				return result;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Opens the asset, passes it through ImageCache.openDecoded and decodes the returned stream
	 * with default options. It makes at most two attempts. If the first yields null, the heap is
	 * collected and the second uses ALPHA_8; a second null goes back to the caller. If the first
	 * decode fails and the ALPHA_8 one succeeds, the retry message is logged and the loop breaks
	 * with i equal to 1.
	 */
	private Bitmap loadAsset(String fileName) {
		InputStream is = null;
		InputStream decodedStream = null;
		Bitmap result = null;
		int argbType = 0;
		for (int i = 0; i < 2; i++) {
			try {
				is = context.getAssets().open(fileName);
				decodedStream = ImageCache.openDecoded(fileName, is);
				result = decodeBitmap(decodedStream, argbType);
				// The streams are closed and ImageCache.deleteCurrentFile runs only when nothing
				// above threw; an exception skips straight to the null check.
				is.close();
				decodedStream.close();
				ImageCache.deleteCurrentFile();
			} catch (Exception e) {
			}
			if (result != null)
				break;
			System.gc();
			argbType = 3;
			if (i == 0)
				Log.v("GameView",
						"loadImageByAssetNoResize():decodeResource() error, retry! fileName="
								+ fileName);
			else
				Log.v("GameView",
						"loadImageByAssetNoResize():decodeResource() error! fileName="
								+ fileName);
		}
		return result;
	}

	/**
	 * Same two-attempt flow as loadAsset, but the first attempt uses the caller's format. The
	 * fallback overwrites the parameter with 3, so the second attempt always decodes as ALPHA_8.
	 */
	private Bitmap loadAssetWithFormat(String fileName, int argbType) {
		InputStream is = null;
		InputStream decodedStream = null;
		Bitmap result = null;
		for (int i = 0; i < 2; i++) {
			try {
				is = context.getAssets().open(fileName);
				decodedStream = ImageCache.openDecoded(fileName, is);
				result = decodeBitmap(decodedStream, argbType);
				is.close();
				decodedStream.close();
				ImageCache.deleteCurrentFile();
			} catch (Exception e) {
			}
			if (result != null)
				break;
			System.gc();
			argbType = 3;
			if (i == 0)
				Log.v("GameView",
						"loadImageByAssetNoResize():decodeResource() error, retry!! fileName="
								+ fileName);
			else
				Log.v("GameView",
						"loadImageByAssetNoResize():decodeResource() error! fileName="
								+ fileName);
		}
		return result;
	}

	/**
	 * Null-safe drawing: a missing canvas, or a bitmap that failed to load or was released, is
	 * skipped silently instead of throwing.
	 */
	static void drawBitmapAt(Canvas canvas, Bitmap bitmap, int x, int y,
			Paint paint) {
		if (canvas != null && bitmap != null) {
			canvas.drawBitmap(bitmap, x, y, paint);
		}
	}

	static void drawBitmapRect(Canvas canvas, Bitmap bitmap, Rect src,
			Rect dst, Paint paint) {
		if (canvas != null && bitmap != null) {
			canvas.drawBitmap(bitmap, src, dst, paint);
		}
	}

	// Draws text anchored at a fixed x position of 299
	static void drawTextAtRight(Canvas canvas, String text, int y,
			Paint paint) {
		// With a right-aligned paint such as scorePaint, the text ends at this x.
		canvas.drawText(text, 299.0F, y, paint);
	}

	// Stores the play counter and records, then opens the game over screen
	static void showGameOver(GameView view, int gameStatus, int curScore) {
		// The play number is saved first, so the next model built in surfaceChanged counts on from
		// it.
		view.prefs.edit().putInt("playCounter", view.playCount).commit();
		// Writes highScore only when the run beats the stored value: with 120 stored, a curScore
		// of 150 stores 150, while 120 leaves it unchanged. The extras below re-read prefs after
		// these commits, so they carry the updated records.
		if (curScore > view.getHighScore()
				&& view.prefs.getInt("highScore", 0) < curScore) {
			view.prefs.edit().putInt("highScore", curScore).commit();
		}
		// A larger coin count than the stored one replaces "bestCoin".
		if (view.game.getCoinCount() > view.getBestCoin()) {
			int coins = view.game.getCoinCount();
			view.prefs.edit().putInt("bestCoin", coins).commit();
		}
		Intent intent = new Intent();
		// Relies on activity having been set through setActivity.
		intent.setClass(view.activity, GameoverActivity.class);
		intent.putExtra("gameStatus", gameStatus);
		intent.putExtra("curScore", curScore);
		intent.putExtra("highScore", view.getHighScore());
		intent.putExtra("collectCoin", view.game.getCoinCount());
		intent.putExtra("bestCoin", view.getBestCoin());
		view.activity.startActivity(intent);
	}

	/**
	 * Requires the view's context to be the MainActivity itself; any other context makes the cast
	 * fail.
	 */
	static void finishActivity(GameView view) {
		((MainActivity) view.context).finish();
	}

	/**
	 * Two-attempt raw-resource decode: the requested format first, then ALPHA_8 after a garbage
	 * collection; a null after both attempts is returned as is.
	 */
	private Bitmap loadResource(int resId, int argbType) {
		Bitmap result = null;
		for (int i = 0; i < 2; i++) {
			InputStream is = context.getResources().openRawResource(resId);
			result = decodeBitmap(is, argbType);
			try {
				is.close();
			} catch (Exception e) {
			}
			if (result != null)
				break;
			System.gc();
			argbType = 3;
			Log.v("GameView", "loadImageNoResize() fail, try again!");
		}
		return result;
	}

	// Drops references to sprites whose state is no longer in use
	static void releaseUnusedImages(GameView view) {
		// Reads several model parts, so the model must exist. Fields are set to null, not
		// recycled, so their pixel memory goes only when the garbage collector reclaims the
		// bitmap. playerSpriteA is kept only while the player's mode is 4, and playerSpriteB only
		// while it is 6.
		Player player = view.game.player;
		int state = player.getMode();
		if (state != 4 && view.playerSpriteA != null) {
			view.playerSpriteA = null;
		}
		if (state != 6 && view.playerSpriteB != null) {
			view.playerSpriteB = null;
		}
		if (!player.isPowered() && view.rewardLife != null) {
			view.rewardLife = null;
		}
		if (!player.isFlying() && view.rewardHint != null) {
			view.rewardHint = null;
		}
		// pauseTips survives only while gameState is 2, the same field setMode writes.
		if (view.game.gameState != 2 && view.pauseTips != null) {
			view.pauseTips = null;
		}
		if (!view.game.getMilestones().isActive()) {
			if (view.distanceHintBg != null) {
				view.distanceHintBg = null;
			}
			if (view.distanceHintNum != null) {
				view.distanceHintNum = null;
			}
		}
		// bossDead is kept only while the boss reports mode 5.
		if (view.game.getBoss().getMode() != 5
				&& view.bossDead != null) {
			view.bossDead = null;
		}
		HudControls effects = view.game.getHud();
		if (!effects.getLeftButton().isActive() && view.touchLeftArea != null) {
			view.touchLeftArea = null;
		}
		if (!effects.getRightButton().isActive() && view.touchRightArea != null) {
			view.touchRightArea = null;
		}
	}

	/**
	 * Same as loadResource, with format 0 (BitmapFactory defaults) on the first attempt.
	 */
	private Bitmap loadResourceDefault(int resId) {
		Bitmap result = null;
		int argbType = 0;
		for (int i = 0; i < 2; i++) {
			InputStream is = context.getResources().openRawResource(resId);
			result = decodeBitmap(is, argbType);
			try {
				is.close();
			} catch (Exception e) {
			}
			if (result != null)
				break;
			System.gc();
			argbType = 3;
			Log.v("GameView", "loadImageNoResize() fail, try again!");
		}
		return result;
	}

	/**
	 * Reads the stored record on every call, so it reflects a commit that showGameOver has just
	 * made.
	 */
	final int getHighScore() {
		return this.prefs.getInt("highScore", 0);
	}

	final int getBestCoin() {
		return this.prefs.getInt("bestCoin", 0);
	}

	public final int getCoinCount() {
		return this.game.getCoinCount();
	}

	/**
	 * Converts screen coordinates through Screen before handing them to the model. It returns 0
	 * both before the model exists and when the model throws, so callers cannot tell these cases
	 * from a real 0 result.
	 */
	public final int handleTouch(int x, int y) {
		if (this.game == null) {
			return 0;
		}
		int result = 0;
		try {
			result = this.game.handleTouch(Screen.toGameX(x),
					Screen.toGameY(y));
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Takes effect only if called before the first surfaceChanged.
	 */
	public final void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	/**
	 * Forwards every argument unchanged to GameModel.applyReward.
	 */
	public final void applyInput(int actionType, int touchX, int touchY,
			int screenW, int screenH, int value, boolean isPressed,
			boolean consumed) {
		this.game.applyReward(actionType, touchX, touchY, screenW,
				screenH, value, isPressed, consumed);
	}

	public final void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Ignored until surfaceChanged has created the model.
	 */
	public final void setMode(int mode) {
		if (this.game != null) {
			this.game.gameState = mode;
		}
	}

	/**
	 * isFullHealth, isDartLoaded, getMode, getCoinCount and applyInput do not check for a missing
	 * model and need surfaceChanged to have run once.
	 */
	public final boolean isFullHealth() {
		return this.game.player.isFullHealth();
	}

	/**
	 * True only when the projectile type is exactly 1.
	 */
	public final boolean isDartLoaded() {
		return this.game.getProjectiles().getType() == 1;
	}

	public final int getMode() {
		return this.game.gameState;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	/**
	 * Resets the model when it exists; any exception from reset is swallowed, so a touch release
	 * never raises an error.
	 */
	public final void releaseTouch() {
		if (this.game == null) {
			return;
		}
		try {
			this.game.reset();
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The model is built only once per view; later surface changes keep the existing game and
		// its state.
		if (this.game == null) {
			// Screen receives the surface size before the model is built, with the width passed
			// one larger than reported.
			Screen.setSize(width + 1, height);
			// playCounter is not written here; showGameOver stores this incremented value.
			this.playCount = this.prefs.getInt("playCounter", 0) + 1;
			int difficulty = this.difficulty;
			boolean isRate = this.prefs.getBoolean("isRate", false);
			this.game = new GameModel(difficulty, this.playCount, isRate);
		}
		// A Thread cannot be started twice, so a surfaceChanged with no running RenderThread
		// creates a fresh one; a running one keeps drawing.
		if (this.renderThread == null || !this.renderThread.isAlive()) {
			this.renderThread = new RenderThread(this, holder, getContext(),
					this.handler);
			this.renderThread.setRunning(true);
			this.renderThread.start();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the render loop first, so it cannot draw bitmaps that the release below recycles.
		if (this.renderThread != null) {
			this.renderThread.interrupt();
			this.renderThread.setRunning(false);
			boolean retry = true;
			// join is retried until it completes; an InterruptedException on this thread is logged
			// and the wait repeats rather than giving up.
			while (retry) {
				try {
					this.renderThread.join();
					retry = false;
				} catch (InterruptedException e) {
					Log.d("", "Surface destroy failure:", e);
				}
			}
		}
		// Frees resources only when the activity reports itself inactive; otherwise the bitmaps
		// stay loaded for the next surface. Some fields are only nulled and others are recycled
		// and nulled; either way drawBitmapAt and drawBitmapRect then skip them.
		if (!this.activity.isActive()) {
			Log.v("GameView", "freeImageRes()...ok");
			this.bitmapCache.clear();
			this.playerSpriteA = null;
			this.playerSpriteB = null;
			this.rewardLife = null;
			this.pauseTips = null;
			this.bossDead = null;
			this.gameOverImage = null;
			this.tapImage = null;
			this.roleFail = null;
			this.touchLeftArea = null;
			this.touchRightArea = null;
			if (this.bgLayer1 != null) {
				// recycle frees the pixel data at once, and the field is nulled right after so no
				// later draw reaches a recycled bitmap through it.
				this.bgLayer1.recycle();
				this.bgLayer1 = null;
			}
			if (this.bgLayer2 != null) {
				this.bgLayer2.recycle();
				this.bgLayer2 = null;
			}
			if (this.roadLeft != null) {
				this.roadLeft.recycle();
				this.roadLeft = null;
			}
			if (this.roadMiddle != null) {
				this.roadMiddle.recycle();
				this.roadMiddle = null;
			}
			if (this.roadRight != null) {
				this.roadRight.recycle();
				this.roadRight = null;
			}
			if (this.roadBottom != null) {
				this.roadBottom.recycle();
				this.roadBottom = null;
			}
			if (this.runnerRight != null) {
				this.runnerRight.recycle();
				this.runnerRight = null;
			}
			if (this.runnerJump != null) {
				this.runnerJump.recycle();
				this.runnerJump = null;
			}
			if (this.roleRotate != null) {
				this.roleRotate.recycle();
				this.roleRotate = null;
			}
			if (this.roleFail != null) {
				this.roleFail.recycle();
				this.roleFail = null;
			}
			if (this.enemyRun != null) {
				this.enemyRun.recycle();
				this.enemyRun = null;
			}
			if (this.enemyFly != null) {
				this.enemyFly.recycle();
				this.enemyFly = null;
			}
			if (this.enemyDead != null) {
				this.enemyDead.recycle();
				this.enemyDead = null;
			}
			if (this.enemyKick != null) {
				this.enemyKick.recycle();
				this.enemyKick = null;
			}
			if (this.enemyDeadBody != null) {
				this.enemyDeadBody.recycle();
				this.enemyDeadBody = null;
			}
			if (this.dragonDead != null) {
				this.dragonDead.recycle();
				this.dragonDead = null;
			}
			if (this.dragonFly != null) {
				this.dragonFly.recycle();
				this.dragonFly = null;
			}
			if (this.pauseButton != null) {
				this.pauseButton.recycle();
				this.pauseButton = null;
			}
			if (this.dartButton != null) {
				this.dartButton.recycle();
				this.dartButton = null;
			}
			if (this.powerButton != null) {
				this.powerButton.recycle();
				this.powerButton = null;
			}
			if (this.dragonButton != null) {
				this.dragonButton.recycle();
				this.dragonButton = null;
			}
			if (this.scoreFrame != null) {
				this.scoreFrame.recycle();
				this.scoreFrame = null;
			}
			if (this.distanceAll != null) {
				this.distanceAll.recycle();
				this.distanceAll = null;
			}
			if (this.distancePoint != null) {
				this.distancePoint.recycle();
				this.distancePoint = null;
			}
			if (this.smallNumbers != null) {
				this.smallNumbers.recycle();
				this.smallNumbers = null;
			}
			if (this.lifeBarBg != null) {
				this.lifeBarBg.recycle();
				this.lifeBarBg = null;
			}
			if (this.lifeBarEmpty != null) {
				this.lifeBarEmpty.recycle();
				this.lifeBarEmpty = null;
			}
			if (this.lifeBarFill != null) {
				this.lifeBarFill.recycle();
				this.lifeBarFill = null;
			}
			if (this.bossLifeFill != null) {
				this.bossLifeFill.recycle();
				this.bossLifeFill = null;
			}
			if (this.roleHurt != null) {
				this.roleHurt.recycle();
				this.roleHurt = null;
			}
			if (this.coinCounter != null) {
				this.coinCounter.recycle();
				this.coinCounter = null;
			}
			if (this.dartCounter != null) {
				this.dartCounter.recycle();
				this.dartCounter = null;
			}
			if (this.counterNumbers != null) {
				this.counterNumbers.recycle();
				this.counterNumbers = null;
			}
			if (this.distanceHintBg != null) {
				this.distanceHintBg.recycle();
				this.distanceHintBg = null;
			}
			if (this.foodIcon != null) {
				this.foodIcon.recycle();
				this.foodIcon = null;
			}
			if (this.coinIcon != null) {
				this.coinIcon.recycle();
				this.coinIcon = null;
			}
			if (this.coinIcon2 != null) {
				this.coinIcon2.recycle();
				this.coinIcon2 = null;
			}
			if (this.broadsword != null) {
				this.broadsword.recycle();
				this.broadsword = null;
			}
			if (this.dartIcon != null) {
				this.dartIcon.recycle();
				this.dartIcon = null;
			}
			if (this.powerDart != null) {
				this.powerDart.recycle();
				this.powerDart = null;
			}
			if (this.powerLine != null) {
				this.powerLine.recycle();
				this.powerLine = null;
			}
			if (this.powerWave != null) {
				this.powerWave.recycle();
				this.powerWave = null;
			}
			if (this.powerFire != null) {
				this.powerFire.recycle();
				this.powerFire = null;
			}
			if (this.powerFireSword != null) {
				this.powerFireSword.recycle();
				this.powerFireSword = null;
			}
			if (this.lightGlow != null) {
				this.lightGlow.recycle();
				this.lightGlow = null;
			}
			if (this.bossImage != null) {
				this.bossImage.recycle();
				this.bossImage = null;
			}
			if (this.bossLifeBar != null) {
				this.bossLifeBar.recycle();
				this.bossLifeBar = null;
			}
			if (this.bossBlood != null) {
				this.bossBlood.recycle();
				this.bossBlood = null;
			}
			if (this.bossFireballRun != null) {
				this.bossFireballRun.recycle();
				this.bossFireballRun = null;
			}
			if (this.bossFireballDead != null) {
				this.bossFireballDead.recycle();
				this.bossFireballDead = null;
			}
			if (this.stoneRight != null) {
				this.stoneRight.recycle();
				this.stoneRight = null;
			}
			if (this.stoneRightDead != null) {
				this.stoneRightDead.recycle();
				this.stoneRightDead = null;
			}
			if (this.powerBarTotal != null) {
				this.powerBarTotal.recycle();
				this.powerBarTotal = null;
			}
			if (this.powerBarFill != null) {
				this.powerBarFill.recycle();
				this.powerBarFill = null;
			}
			if (this.gameOverImage != null) {
				this.gameOverImage.recycle();
				this.gameOverImage = null;
			}
			if (this.tapImage != null) {
				this.tapImage.recycle();
				this.tapImage = null;
			}
			if (this.killBg != null) {
				this.killBg.recycle();
				this.killBg = null;
			}
			if (this.killLevel != null) {
				this.killLevel.recycle();
				this.killLevel = null;
			}
			if (this.killBonus != null) {
				this.killBonus.recycle();
				this.killBonus = null;
			}
			if (this.killNum != null) {
				this.killNum.recycle();
				this.killNum = null;
			}
			// Requests a collection now that the references above are released.
			System.gc();
		}
	}
}
