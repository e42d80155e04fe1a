/*
 * Runs a loop that draws one game frame per pass onto a SurfaceHolder canvas and reports end
 * states to a Handler. Each pass advances the game model in states 1, 5 and 6, locks the canvas,
 * and draws the scene in layers: background, ground, world sprites, a front ground layer, then HUD
 * and overlays. It then posts the canvas, releases images through the view and sleeps for the rest
 * of a 33 ms budget. The private helpers read state from view.game and draw one cell of a
 * horizontal sprite sheet through the view's draw methods; cell n starts at width × (n − 1).
 * Several bitmaps are loaded on the view the first time they are needed and kept in its fields.
 */
package com.lorrorel.game.devil2_cave;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lorrorel.game.devil2_cave.logic.Boss;
import com.lorrorel.game.devil2_cave.logic.Camera;
import com.lorrorel.game.devil2_cave.logic.CycleAnimation;
import com.lorrorel.game.devil2_cave.logic.Effect;
import com.lorrorel.game.devil2_cave.logic.Effect2;
import com.lorrorel.game.devil2_cave.logic.Enemy;
import com.lorrorel.game.devil2_cave.logic.Explosion;
import com.lorrorel.game.devil2_cave.logic.Explosion2;
import com.lorrorel.game.devil2_cave.logic.FloatingText;
import com.lorrorel.game.devil2_cave.logic.Flyer;
import com.lorrorel.game.devil2_cave.logic.Gauge;
import com.lorrorel.game.devil2_cave.logic.Hero;
import com.lorrorel.game.devil2_cave.logic.HudControls;
import com.lorrorel.game.devil2_cave.logic.Indicator;
import com.lorrorel.game.devil2_cave.logic.Missile;
import com.lorrorel.game.devil2_cave.logic.Obstacle;
import com.lorrorel.game.devil2_cave.logic.Player;
import com.lorrorel.game.devil2_cave.logic.Player2;
import com.lorrorel.game.devil2_cave.logic.Screen;
import com.lorrorel.game.devil2_cave.logic.Shooter;
import com.lorrorel.game.devil2_cave.logic.Spirit;
import com.lorrorel.game.devil2_cave.logic.Sprite;
import com.lorrorel.game.devil2_cave.logic.Tracker;
import com.lorrorel.game.devil2_cave.logic.Tween;
import com.lorrorel.game.devil2_cave.logic.ValueTable;
import com.lorrorel.game.devil2_cave.logic.Walker;

import java.util.LinkedList;

/**
 * Owns the per-frame drawing loop; every drawing helper here is called from run() while the
 * surface holder's lock is held.
 */
final class RenderThread extends Thread {
	/**
	 * Shared GameView that supplies the game model, all bitmaps, the bitmap cache and the
	 * drawBitmapRect / drawBitmapAt helpers.
	 */
	final GameView view;
	private SurfaceHolder surfaceHolder;
	/**
	 * Checked at the top of each loop pass; cleared by setRunning(false) or after state 3 or 4 is
	 * reported.
	 */
	private boolean running = true;
	private Handler handler;
	/**
	 * First holds the frame's start time in nanoseconds, then is overwritten with the elapsed
	 * milliseconds to size the sleep.
	 */
	private long frameStartNanos;
	private Context context;
	private int counter = 0;
	/**
	 * Glyph table for the HUD counters (reserve, ammo, coins), built with the no-argument
	 * constructor.
	 */
	private ValueTable bigFont = new ValueTable();
	/**
	 * Glyph table used by drawSmallNumber; its valueAt(digit) is used as a glyph's drawn width and
	 * getOffset() as its height.
	 */
	private ValueTable scoreFont = new ValueTable(35, 26, 22, 30, 28, 30, 29, 27, 27, 27, 25);
	/**
	 * Glyph table for the milestone hint number, used with the distanceHintNum bitmap.
	 */
	private ValueTable comboFont = new ValueTable(15, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14);

	/**
	 * Only stores references; nothing is drawn until the thread is started.
	 */
	public RenderThread(GameView view, SurfaceHolder surfaceHolder,
			Context context, Handler handler) {
		super();
		this.view = view;
		this.surfaceHolder = surfaceHolder;
		this.context = context;
		this.handler = handler;
	}

	private int getGameState() {
		return view.game.gameState;
	}

	/**
	 * Alpha for ghost copy i: 0 gives 30, 1 gives 70, and anything else gives 225. The ghost
	 * helpers pass 0 to 2, so the copy farthest left (i = 0, 39 px back) is the faintest, and the
	 * copy 13 px back is the strongest.
	 */
	private static int getFadeAlpha(int index) {
		int alpha = 225;
		switch (index) {
		case 0:
			alpha = 30;
			break;
		case 1:
			alpha = 70;
			break;
		}
		return alpha;
	}

	/**
	 * Draws only the two lowest digits, so 123 shows as "23". Drawing starts left of x by
	 * scoreFont.sumDigits(value), and each glyph advances the cursor by its own width. For 5 the
	 * tens digit is skipped as a leading zero and only "5" is drawn.
	 */
	private void drawSmallNumber(int value, Bitmap bitmap, Canvas canvas, int x,
			int y) {
		int[] digits = { value % 10, value / 10 % 10 };
		Rect src = new Rect();
		Rect dst = new Rect();
		int cursorX = x - this.scoreFont.sumDigits(value);
		boolean started = false;

		for (int index = digits.length - 1; index >= 0; index--) {
			int digit = digits[index];

			// The ones digit is not exempt from the leading-zero skip, so a value of 0 draws
			// nothing.
			if (digit == 0 && !started) {
				continue;
			}

			started = true;
			// The source cell spans sumBelow(digit) to sumUpTo(digit) horizontally, so glyphs of
			// different widths sit side by side on one sheet.
			src.set(this.scoreFont.sumBelow(digit), 0,
					this.scoreFont.sumUpTo(digit), this.scoreFont.getOffset());

			int width = this.scoreFont.valueAt(digit);
			// Glyphs are drawn 3 px below y and are as tall as the table offset.
			dst.set(cursorX, y + 3, cursorX + width, y + 3
					+ this.scoreFont.getOffset());
			view.drawBitmapRect(canvas, bitmap, src, dst, null);
			cursorX += width;
		}
	}

	/**
	 * Draws the prefix cell (the 11-px cell at 110, after the ten digit cells) at x, then up to
	 * six digits in fixed 11 × 14 cells at alpha 160. The cursor moves before each draw, so the
	 * first digit lands at x + 16. For 7 that gives the prefix at x and "7" at x + 16.
	 */
	private void drawLevelCount(int value, Canvas canvas, int x, int y) {
		int[] digits = { value % 10, value / 10 % 10, value / 100 % 10,
				value / 1000 % 10, value / 10000 % 10, value / 100000 % 10 };
		Rect src = new Rect();
		Rect dst = new Rect();
		Paint paint = new Paint();
		paint.setAlpha(160);
		src.set(110, 0, 121, 14);
		dst.set(x, y, x + 11, y + 14);
		view.drawBitmapRect(canvas, this.view.counterNumbers, src, dst, paint);
		int cursorX = x + 5;
		boolean started = false;

		for (int index = digits.length - 1; index >= 0; index--) {
			int digit = digits[index];

			// Leading zeros are skipped but the ones digit is exempt, so 0 still shows "0".
			if (index > 0 && digit == 0 && !started) {
				continue;
			}

			started = true;
			src.set(digit * 11, 0, (digit + 1) * 11, 14);
			cursorX += 11;
			dst.set(cursorX, y, cursorX + 11, y + 14);
			view.drawBitmapRect(canvas, this.view.counterNumbers, src, dst, paint);
		}

	}

	/**
	 * Draws up to seven digits; higher digits are dropped, so 12345678 shows as "2345678". Drawing
	 * starts left of x by table.sumDigits(value). Each glyph comes from the given bitmap and
	 * advances by its table width.
	 */
	private void drawFontNumber(int value, Canvas canvas, Bitmap bitmap,
			ValueTable table, int x, int y) {
		int[] digits = { value % 10, value / 10 % 10, value / 100 % 10,
				value / 1000 % 10, value / 10000 % 10, value / 100000 % 10,
				value / 1000000 % 10 };
		Rect src = new Rect();
		Rect dst = new Rect();
		int cursorX = x - table.sumDigits(value);
		boolean started = false;

		for (int index = digits.length - 1; index >= 0; index--) {
			int digit = digits[index];

			// The ones digit is exempt, so a value of 0 is drawn as a single "0".
			if (digit == 0 && !started && index != 0) {
				continue;
			}

			started = true;
			src.set(table.sumBelow(digit), 0, table.sumUpTo(digit),
					table.getOffset());

			int width = table.valueAt(digit);
			dst.set(cursorX, y + 3, cursorX + width,
					y + 3 + table.getOffset());
			view.drawBitmapRect(canvas, bitmap, src, dst, null);
			cursorX += width;
		}

	}

	/**
	 * Draws the charge overlay as an 80 × 80 cell chosen by chargeFrame − 1, centred on the
	 * player's bounds and nudged 6 px left and 8 px up. For bounds 70 wide, x = left + (70 − 80) /
	 * 2 − 6 = left − 11.
	 */
	private void drawItemIcon(Canvas canvas) {
		Player player = view.game.player;
		HudControls hud = view.game.getHud();
		int chargeFrame = hud.getChargeFrame();
		// Nothing is drawn while no charge frame is set or the player is in mode 0, 5 or 7.
		if (chargeFrame == 0 || player.getMode() == 5 || player.getMode() == 7
				|| player.getMode() == 0) {
			return;
		}

		Rect src = new Rect(80 * (chargeFrame - 1), 0, 80 * chargeFrame, 80);
		Rect roleRect = player.getBounds();
		int x = roleRect.left + (roleRect.width() - 80) / 2 - 6;
		int y = roleRect.top + (roleRect.height() - 80) / 2 - 8;
		Rect dst = new Rect(x, y, x + 80, y + 80);
		// The HUD's fire-sword flag picks which of two charge sheets is used; both use the same
		// cell layout.
		Bitmap bitmap = hud.isFireSword() ? this.view.powerFireSword : this.view.powerFire;
		view.drawBitmapRect(canvas, bitmap, src, dst, null);
	}

	/**
	 * Clips to the Screen rectangle before rotating about its centre, so the shaken drawing is cut
	 * at those bounds.
	 */
	private static void rotateCanvas(Canvas canvas, float angle) {
		canvas.clipRect(0, 0, Screen.width, Screen.height);
		canvas.rotate(angle, Screen.width / 2, Screen.height / 2);
	}

	/**
	 * Draws up to five digits in fixed-width cells from the HUD anchor (offset 11, 8). Digit index
	 * i goes to column 4 − i, so the ones digit keeps its place while leading zeros are left
	 * blank. For 305, columns 2, 3 and 4 get 3, 0 and 5. A score of 0 draws no digits.
	 */
	private void drawScoreDigits(Canvas canvas, int value) {
		int[] digits = { value % 10, value / 10 % 10, value / 100 % 10,
				value / 1000 % 10, value / 10000 % 10 };
		int anchorX = view.game.getHud().getAnchorX();
		int anchorY = view.game.getHud().getAnchorY();
		Rect src = new Rect();
		Rect dst = new Rect();
		int cellWidth = HudControls.cellWidth;
		int cellHeight = HudControls.cellHeight;
		int startX = anchorX + 11;
		int startY = anchorY + 8;
		boolean started = false;

		for (int index = digits.length - 1; index >= 0; index--) {
			int digit = digits[index];

			if (digit == 0 && !started) {
				continue;
			}

			src.set(digit * cellWidth, 0, digit * cellWidth + cellWidth,
					cellHeight);
			int left = startX + 1 + (4 - index) * cellWidth;
			dst.set(left, startY, left + cellWidth, startY + cellHeight);
			view.drawBitmapRect(canvas, view.smallNumbers, src, dst, null);
			started = true;
		}

	}

	/**
	 * A width of 0 draws nothing; the rectangle is 320 high in scaled coordinates and starts at
	 * the left edge.
	 */
	private static void drawFadeOverlay(Canvas canvas, int width, int alpha) {
		if (width != 0) {
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setAlpha(alpha);
			canvas.drawRect(new Rect(0, 0, width, 320), paint);
		}
	}

	/**
	 * Draws three trailing copies at x − 39, x − 26 and x − 13 with increasing alpha; the bitmap
	 * itself is not drawn at x here.
	 */
	private void drawGhostImage(Canvas canvas, Bitmap bitmap, int x, int y) {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);

		for (int i = 0; i < 3; i++) {
			paint.setAlpha(getFadeAlpha(i));
			view.drawBitmapAt(canvas, bitmap, x - (3 - i) * 13, y, paint);
		}

	}

	/**
	 * Same trail as drawGhostImage but with a source cell, keeping dst's size and top and shifting
	 * each copy left by 39, 26 and 13 px.
	 */
	private void drawGhostRect(Canvas canvas, Bitmap bitmap, Rect src, Rect dst) {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		Rect ghost = new Rect();

		for (int i = 0; i < 3; i++) {
			paint.setAlpha(getFadeAlpha(i));
			int ghostX = dst.left - (3 - i) * 13;
			ghost.set(ghostX, dst.top, ghostX + dst.width(), dst.bottom);
			view.drawBitmapRect(canvas, bitmap, src, ghost, paint);
		}

	}

	/**
	 * Overlays a 250 × 225 enemyKick cell for frames up to 3, centred on the sprite; later frames
	 * draw nothing.
	 */
	private void drawStageBadge(Canvas canvas, Sprite sprite) {
		if (sprite.getFrame() > 3) {
			return;
		}

		Rect src = new Rect(250 * (sprite.getFrame() - 1), 0,
				250 + 250 * (sprite.getFrame() - 1), 225);
		Rect dst = sprite.centerRect(250, 225);
		view.drawBitmapRect(canvas, this.view.enemyKick, src, dst, null);
	}

	/**
	 * Draws the player panel from the HUD origin. Boss-hit segments split barWidth by the boss
	 * phase count, and each segment is drawn 2 px narrower to leave a gap. For example, a barWidth
	 * of 100 with phase 4 gives 25-px steps with 23 px drawn, repeated getBossHitCount() times.
	 * The health fill, boost icon and reserve count follow.
	 */
	private void drawPlayerStatus(HudControls hud, Canvas canvas) {
		Player player = view.game.player;
		Rect src = new Rect();
		Rect dst = new Rect();
		int originX = hud.getOrigin().x;
		int originY = hud.getOrigin().y;
		view.drawBitmapAt(canvas, this.view.lifeBarBg, originX, originY, null);
		int segmentX = originX + HudControls.barOffsetX;
		int segmentY = originY + HudControls.barOffsetY;
		int segmentWidth = (int) (HudControls.barWidth * 1.0F / view.game
				.getBossPhase());

		for (int segment = 1; segment <= view.game.getBossHitCount(); segment++) {
			dst.set(segmentX, segmentY, segmentX + segmentWidth - 2, segmentY
					+ HudControls.barHeight);
			view.drawBitmapRect(canvas, this.view.bossLifeFill, null, dst, null);
			segmentX += segmentWidth;
		}

		int fillX = originX + HudControls.fillOffsetX;
		int fillY = originY + HudControls.fillOffsetY;
		// Fill width is fillScale times the player's health fraction, truncated to whole pixels.
		dst.set(fillX, fillY, fillX
				+ (int) (HudControls.fillScale * 1.0F * player.getHealthFraction()),
				fillY + HudControls.fillHeight);
		view.drawBitmapRect(canvas, this.view.lifeBarFill, null, dst, null);
		int boostLevel = player.getBoostLevel();
		int emptyWidth = HudControls.iconWidth;
		int emptyHeight = HudControls.iconHeight;
		// The boost level selects the icon cell; level 1 is the leftmost cell.
		src.set(emptyWidth * (boostLevel - 1), 0, emptyWidth * boostLevel,
				emptyHeight);
		dst.set(originX, originY, originX + emptyWidth, originY + emptyHeight);
		view.drawBitmapRect(canvas, this.view.lifeBarEmpty, src, dst, null);
		int reserveX = originX + HudControls.iconOffsetX;
		int reserveY = originY + HudControls.iconOffsetY;
		this.drawFontNumber(player.getReserve(), canvas, this.view.counterNumbers,
				this.bigFont, reserveX, reserveY);
	}

	/**
	 * Skips coins whose mode or frame is 0. Mode 1 uses a 25 × 50 sheet chosen by kind (kind 1 or
	 * any other), and every other mode uses a 75 × 75 dead sheet chosen the same way. The cell is
	 * scaled into the walker's bounds.
	 */
	private void drawCoins(Canvas canvas) {
		Bitmap bitmap = null;
		Rect src = new Rect();
		Rect dst = new Rect();

		for (Walker walker : view.game.coins) {
			int kind = walker.getKind();
			int mode = walker.getMode();
			int frame = walker.getFrame();
			if (mode == 0 || frame == 0) {
				continue;
			}

			int frameWidth = 0;
			int frameHeight = 0;
			if (mode == 1) {
				frameWidth = 25;
				frameHeight = 50;
				bitmap = kind == 1 ? this.view.coinIcon : this.view.coinIcon2;
			} else if (kind == 1) {
				bitmap = this.view.coinDead;
				frameWidth = frameHeight = 75;
			} else {
				bitmap = this.view.coin2Dead;
				frameWidth = frameHeight = 75;
			}

			src.set(frameWidth * (frame - 1), 0,
					frameWidth * (frame - 1) + frameWidth, frameHeight);
			dst.set(walker.getBounds());
			view.drawBitmapRect(canvas, bitmap, src, dst, null);
		}

	}

	/**
	 * The same ground layer is drawn twice per frame, once behind the world at a quarter of the
	 * camera offset and once in front at a third.
	 */
	private void drawGround(Canvas canvas) {
		view.game.ground.draw(canvas, this.view.bgLayer2);
	}

	/**
	 * Picks the player's sheet and cell and scales it into the player's bounds. The attacking flag
	 * takes priority over mode and uses the attack frame. Modes 1 and 7 run, 5 rotates with the
	 * display frame in 180 × 100 cells, 6 and 4 use sheets loaded on demand, and any other
	 * non-zero mode uses the 80 × 80 jump sheet. Powered and flying overlays are drawn afterwards.
	 */
	private void drawPlayer(Canvas canvas) {
		Player player = view.game.player;
		int frame = player.getFrame();
		int mode = player.getMode();
		if (mode == 0) {
			return;
		}

		int srcX = 0;
		int srcY = 0;
		Rect src = new Rect();
		Bitmap bitmap = null;
		if (player.isAttacking()) {
			int attackFrame = player.getAttackFrame();
			bitmap = this.view.runnerRight;
			srcX = 70 * (attackFrame - 1);
			srcY = 0;
			src = new Rect(srcX, srcY, srcX + 70, srcY + 70);
		} else if (mode == 1 || mode == 7) {
			bitmap = this.view.runnerRight;
			srcX = 70 * (frame - 1);
			srcY = 0;
			src = new Rect(srcX, srcY, srcX + 70, srcY + 70);
		} else if (mode == 5) {
			int displayFrame = player.getDisplayFrame();
			bitmap = this.view.roleRotate;
			srcX = 180 * (displayFrame - 1);
			srcY = 0;
			src = new Rect(srcX, srcY, srcX + 180, srcY + 100);
		} else if (mode == 6) {
			// Loaded from the asset on first use and kept on the view; this method never clears
			// it.
			if (this.view.playerSpriteB == null) {
				this.view.playerSpriteB = this.view.bitmapCache
						.getAssetImage("data/r_h.bin");
			}
			bitmap = this.view.playerSpriteB;
			srcX = 90 * (frame - 1);
			srcY = 0;
			src = new Rect(srcX, srcY, srcX + 90, srcY + 90);
		} else if (mode == 4) {
			if (this.view.playerSpriteA == null) {
				this.view.playerSpriteA = this.view.bitmapCache
						.getAssetImage("data/r_f.bin");
			}
			bitmap = this.view.playerSpriteA;
			srcX = 70 * (frame - 1);
			srcY = 0;
			src = new Rect(srcX, srcY, srcX + 70, srcY + 70);
		} else {
			bitmap = this.view.runnerJump;
			srcX = 80 * (frame - 1);
			srcY = 0;
			src = new Rect(srcX, srcY, srcX + 80, srcY + 80);
		}

		Rect dst = player.getBounds();
		view.drawBitmapRect(canvas, bitmap, src, dst, null);
		// The powered overlay bitmap is loaded as soon as the player is powered, even when
		// powerStage is 0 and nothing is drawn.
		if (player.isPowered()) {
			if (this.view.rewardLife == null) {
				this.view.rewardLife = this.view.bitmapCache
						.getResourceImage(R.drawable.role_reward_life);
			}

			int powerStage = player.getPowerStage();
			if (powerStage != 0) {
				src.set(220 * (powerStage - 1), 0, 220 * powerStage, 220);
				// The 220 × 220 overlay is centred on the player rather than scaled into the
				// bounds.
				dst = player.centerRect(220, 220);
				view.drawBitmapRect(canvas, this.view.rewardLife, src, dst,
						null);
			}
		}

		if (player.isFlying()) {
			if (this.view.rewardHint == null) {
				this.view.rewardHint = this.view.bitmapCache
						.getResourceImage(R.drawable.role_reward_hint);
			}
			// The flying hint is drawn at its own fly position at native size.
			view.drawBitmapAt(canvas, this.view.rewardHint, player.getFlyX(),
					player.getFlyY(), null);
		}
	}

	/**
	 * Draws only sparkles in mode 1 with a non-zero frame, using 58 × 70 cells scaled into each
	 * sparkle's bounds.
	 */
	private void drawBossBlood(Canvas canvas) {
		Rect src = new Rect();
		Rect dst = new Rect();

		for (Explosion explosion : (LinkedList<Explosion>) view.game.getSparkles()) {
			if (explosion.getMode() != 1) {
				continue;
			}

			int frame = explosion.getFrame();
			if (frame == 0) {
				continue;
			}

			src.set(58 * (frame - 1), 0, 58 * (frame - 1) + 58, 70);
			dst.set(explosion.getBounds());
			view.drawBitmapRect(canvas, this.view.bossBlood, src, dst, null);
		}

	}

	/**
	 * Modes 1 and 2 use the 95 × 50 run sheet; every other non-zero mode uses the 120 × 120 dead
	 * sheet.
	 */
	private void drawFireballs(Canvas canvas) {
		Rect src = new Rect();
		Rect dst = new Rect();

		for (Enemy enemy : (LinkedList<Enemy>) view.game.getPillars()) {
			int mode = enemy.getMode();
			if (mode == 0) {
				continue;
			}

			int frameWidth = 0;
			int frameHeight = 0;
			Bitmap bitmap;
			if (mode == 1 || mode == 2) {
				bitmap = this.view.bossFireballRun;
				frameWidth = 95;
				frameHeight = 50;
			} else {
				bitmap = this.view.bossFireballDead;
				frameWidth = frameHeight = 120;
			}

			src.set(frameWidth * (enemy.getFrame() - 1), 0,
					frameWidth * (enemy.getFrame() - 1) + frameWidth,
					frameHeight);
			dst.set(enemy.getBounds());
			view.drawBitmapRect(canvas, bitmap, src, dst, null);
		}

	}

	/**
	 * Modes 1 to 3 use the running sheet for the flyer's type (type 1 is 110 × 86, others 115 ×
	 * 90); any other non-zero mode uses the 185 × 195 dead sheet.
	 */
	private void drawStones(Canvas canvas) {
		Rect src = new Rect();
		Rect dst = new Rect();

		for (Flyer flyer : (LinkedList<Flyer>) view.game.getBoulders()) {
			int mode = flyer.getMode();
			if (mode == 0) {
				continue;
			}

			int frameWidth = 0;
			int frameHeight = 0;
			Bitmap bitmap;
			if (mode != 1 && mode != 2 && mode != 3) {
				bitmap = this.view.stoneRightDead;
				frameWidth = 185;
				frameHeight = 195;
			} else {
				if (flyer.getType() == 1) {
					bitmap = this.view.stoneRight;
					frameWidth = 110;
					frameHeight = 86;
				} else {
					bitmap = this.view.stoneRight2;
					frameWidth = 115;
					frameHeight = 90;
				}
			}

			src.set(frameWidth * (flyer.getFrame() - 1), 0,
					frameWidth * (flyer.getFrame() - 1) + frameWidth,
					frameHeight);
			dst.set(flyer.getBounds());
			view.drawBitmapRect(canvas, bitmap, src, dst, null);
		}

	}

	/**
	 * Skips shooters in mode 0 or starting right of 569, the logical width this file uses for the
	 * screen.
	 */
	private void drawMonsters(Canvas canvas) {
		for (Shooter shooter : (LinkedList<Shooter>) view.game.getFlyers()) {
			int mode = shooter.getMode();
			if (mode == 0 || shooter.getX() > 569) {
				continue;
			}

			Bitmap bitmap = null;
			int frameWidth = 0;
			int frameHeight = 0;
			int srcX = 0;
			Rect src = new Rect();
			// Frame 1 maps to source index 0; modes 1, 2 and the dead branch multiply it by their
			// cell width.
			int srcFrameIndex = shooter.getFrame() - 1;
			if (mode == 1) {
				frameWidth = 111;
				frameHeight = 87;
				srcX = frameWidth * srcFrameIndex;
				bitmap = this.view.enemyRun;
			} else if (mode == 4) {
				// In mode 4, entry type 1 animates the run sheet, and 3 shows the first cell of the
				// fly sheet. Any other value holds the first run frame.
				int entryType = shooter.getEntryType();
				if (entryType == 1) {
					frameWidth = 111;
					frameHeight = 87;
					srcX = frameWidth * srcFrameIndex;
					bitmap = this.view.enemyRun;
				} else if (entryType == 3) {
					frameWidth = 80;
					frameHeight = 100;
					bitmap = this.view.enemyFly;
				} else {
					frameWidth = 111;
					frameHeight = 87;
					srcX = 0;
					bitmap = this.view.enemyRun;
				}
			} else if (mode == 2) {
				frameWidth = 80;
				frameHeight = 100;
				srcX = frameWidth * srcFrameIndex;
				bitmap = this.view.enemyFly;
			} else {
				bitmap = this.view.enemyDead;
				frameWidth = 140;
				frameHeight = 113;
				srcX = frameWidth * srcFrameIndex;
			}

			src = new Rect(srcX, 0, srcX + frameWidth, 0 + frameHeight);
			Rect dst = shooter.getBounds();
			view.drawBitmapRect(canvas, bitmap, src, dst, null);
			if (mode == 3) {
				// The 250 × 145 body overlay runs for frames 1 to 5 and is centred on the shooter;
				// the stage badge follows for frames up to 3.
				if (shooter.getFrame() <= 5) {
					src = new Rect(250 * (shooter.getFrame() - 1), 0,
							250 + 250 * (shooter.getFrame() - 1), 145);
					dst = shooter.centerRect(250, 145);
					view.drawBitmapRect(canvas, this.view.enemyDeadBody, src, dst,
							null);
				}

				this.drawStageBadge(canvas, shooter);
			}
		}

	}

	/**
	 * Culls birds fully off either side: left edge past 569 or right edge before −30. Modes 1 and
	 * 3 use the 101 × 98 wind sheet; other non-zero modes use the 150 × 131 dead sheet, and mode 2
	 * adds the stage badge.
	 */
	private void drawBirds(Canvas canvas) {
		for (Effect2 effect2 : (LinkedList<Effect2>) view.game.getBirds()) {
			int mode = effect2.getMode();
			if (mode == 0 || effect2.getX() > 569 || effect2.getRight() < -30) {
				continue;
			}

			Bitmap bitmap = null;
			int frameWidth = 0;
			int frameHeight = 0;
			int srcX = 0;
			int srcFrameIndex = effect2.getFrame() - 1;
			if (mode == 1 || mode == 3) {
				bitmap = this.view.windRight;
				frameWidth = 101;
				frameHeight = 98;
			} else {
				bitmap = this.view.dragonDead;
				frameWidth = 150;
				frameHeight = 131;
			}

			srcX = frameWidth * srcFrameIndex;
			Rect src = new Rect(srcX, 0, srcX + frameWidth, 0 + frameHeight);
			Rect dst = effect2.getBounds();
			view.drawBitmapRect(canvas, bitmap, src, dst, null);
			if (mode == 2) {
				this.drawStageBadge(canvas, effect2);
			}
		}

	}

	/**
	 * For each kill banner it draws the background, the hit count (two digits) positioned from x +
	 * 53, and a 115 × 15 tier strip at x + 54 when the tier is non-zero. The tier strip is
	 * followed by a 60 × 25 bonus icon 45 px below. For example, a drop count of 5 maps to cell 2,
	 * source 60 to 120.
	 */
	private void drawKillBanners(Canvas canvas) {
		Rect src = new Rect();
		Rect dst = new Rect();

		for (Missile missile : (LinkedList<Missile>) view.game.getParticles().getSprites()) {
			int x = missile.getX();
			int y = missile.getY();
			view.drawBitmapAt(canvas, this.view.killBg, x, y, null);
			this.drawSmallNumber(missile.getHits(), this.view.killNum, canvas, x + 53, y);
			int killLevel = missile.getTier();
			if (killLevel != 0) {
				src.set(115 * (killLevel - 1), 0, 115 * (killLevel - 1) + 115,
						15);
				dst.set(x + 54, y, x + 54 + 115, y + 15);
				view.drawBitmapRect(canvas, this.view.killLevel, src, dst, null);
				int killBonusType = missile.getDropCount();
				// Maps the drop count to a cell: 2, 5 and 8 pick cells 1 to 3, and any other
				// non-zero value picks cell 4.
				if (killBonusType != 0) {
					if (killBonusType == 2) {
						killBonusType = 1;
					} else if (killBonusType == 5) {
						killBonusType = 2;
					} else if (killBonusType == 8) {
						killBonusType = 3;
					} else {
						killBonusType = 4;
					}

					src.set(60 * (killBonusType - 1), 0, 60 * (killBonusType - 1)
							+ 60, 25);
					dst.set(x + 10, y + 40 + 5, x + 10 + 60, y + 40 + 5 + 25);
					view.drawBitmapRect(canvas, this.view.killBonus, src, dst, null);
				}
			}
		}

	}

	/**
	 * Draws boss projectiles in three groups: the main projectile when in mode 1 with a frame, a
	 * ghost dart trail at each swoop point, and the list of shots.
	 */
	private void drawSpecialEffects(Canvas canvas) {
		Boss boss = view.game.getProjectiles();
		Bitmap bitmap = null;
		Rect src = new Rect();
		Rect dst = new Rect();
		int frame;
		if (boss.getMode() == 1) {
			frame = boss.getFrame();
			if (frame != 0) {
				int frameWidth = 0;
				int frameHeight = 0;
				// Kind 0 uses 110 × 60 cells and other kinds 180 × 68. The destination is the
				// cell's native size at the boss position, drawn straight on the canvas rather
				// than through the view helper.
				if (boss.getKind() == 0) {
					bitmap = this.view.broadsword;
					frameWidth = 110;
					frameHeight = 60;
				} else {
					bitmap = this.view.broadswordAlt;
					frameWidth = 180;
					frameHeight = 68;
				}

				src.set(frameWidth * (frame - 1), 0,
						frameWidth * (frame - 1) + frameWidth, frameHeight);
				int bossX = boss.getX();
				int bossY = boss.getY();
				dst.set(bossX, bossY, bossX + frameWidth, bossY + frameHeight);
				canvas.drawBitmap(bitmap, src, dst, null);
			}

		}

		LinkedList points = boss.getSwoopPoints();
		if (!points.isEmpty()) {
			for (Point point : (LinkedList<Point>) points) {
				this.drawGhostImage(canvas, view.dartIcon, point.x, point.y);
			}
		}

		LinkedList minions = boss.getShots();
		if (!minions.isEmpty()) {
			// Kind 1 shots are darts (50 × 50 flying, 170 × 190 dying); other kinds are swords
			// (one fixed 169 × 75 cell flying, 200 × 200 dying).
			for (Player2 minion : (LinkedList<Player2>) minions) {
				if (minion != null && minion.getMode() != 0) {
					if (minion.getKind() == 1) {
						if (minion.getMode() == 1) {
							src.set(50 * (minion.getFrame() - 1), 0, 50 * minion.getFrame(), 50);
							bitmap = this.view.powerDart;
						} else if (minion.getMode() == 2) {
							src.set(170 * (minion.getFrame() - 1), 0, 170 * minion.getFrame(), 190);
							bitmap = this.view.powerDartDead;
						} else {
							// A shot in any mode other than 0, 1 or 2 ends the loop, so shots
							// after it in the list are not drawn this frame.
							break;
						}
					} else if (minion.getMode() == 1) {
						src.set(0, 0, 169, 75);
						bitmap = this.view.powerSword;
					} else if (minion.getMode() == 2) {
						src.set(200 * (minion.getFrame() - 1), 0, 200 * minion.getFrame(), 200);
						bitmap = this.view.powerSwordDead;
					} else {
						break;
					}

					dst.set(minion.getBounds());
					// Flying shots (mode 1) are drawn only as their three-copy trail; dying shots
					// are drawn once at their bounds.
					if (minion.getMode() == 1) {
						this.drawGhostRect(canvas, bitmap, src, dst);
					} else {
						canvas.drawBitmap(bitmap, src, dst, null);
					}
				}
			}
		}

	}

	/**
	 * The loop reads the flag at the top of each pass, so the frame in progress finishes before
	 * the thread exits.
	 */
	public final void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public final void run() {
		Canvas canvas;
		// Makes the state 5 report go out once per thread, while the loop keeps running in that
		// state.
		boolean alreadyHandled = false;

		while (this.running) {
			try {
				canvas = null;
				this.frameStartNanos = System.nanoTime();

				try {
					int currentState = view.game.gameState;
					// The model advances only in states 1, 5 and 6; in other states, such as the
					// pause state 2, the frozen scene is redrawn.
					if (currentState == 1 || currentState == 5 || currentState == 6) {
						view.game.update();
					}

					// A null canvas makes the drawing below throw; the inner catch logs it and the
					// finally block skips the unlock.
					canvas = surfaceHolder.lockCanvas(null);
					synchronized (this.surfaceHolder) {
						Camera camera = view.game.getCamera();
						HudControls hud = view.game.getHud();
						// When the alternate hit effect is running, the player is drawn late in
						// the world layer, over the monsters and effects, instead of first.
						boolean frontLayer = view.game.getAltHitBox()
								.isRunning();
						// Background layer: optional shake, scale to device pixels, and a parallax
						// shift of one sixth of the camera offset (an offset of 60 moves it up
						// 10).
						canvas.save();
						float shakeAngle = hud.getShakeAngle();
						boolean shaking = hud.isShaking();
						if (shaking) {
							rotateCanvas(canvas, shakeAngle);
						}

						canvas.scale(Screen.getScaleX(), Screen.getScaleY());
						canvas.drawColor(Color.BLACK);
						canvas.translate(0, -camera.getOffsetY() / 6);
						view.game.background.draw(canvas, this.view.bgLayer1);
						canvas.restore();
						// Back ground layer, shifted by a quarter of the offset and never shaken.
						canvas.save();
						canvas.scale(Screen.getScaleX(), Screen.getScaleY());
						canvas.translate(0, -camera.getOffsetY() / 4);
						this.drawGround(canvas);
						canvas.restore();
						// World layer: shake, scale, and the full camera offset, so sprites move
						// with the camera.
						canvas.save();
						if (shaking) {
							rotateCanvas(canvas, shakeAngle);
						}

						canvas.scale(Screen.getScaleX(), Screen.getScaleY());
						canvas.translate(0, -camera.getOffsetY());
						Rect obstacleSrc = new Rect();
						Rect obstacleDst = new Rect();

						// road segments
						for (Obstacle obstacle : (LinkedList<Obstacle>) view.game.getBarriers()) {
							// Road segments wholly off screen (left edge past 569 or right edge
							// before −20) are culled.
							if (obstacle.getX() > 569
									|| obstacle.getRight() < -20) {
								continue;
							}

							Bitmap bitmap = null;
							switch (obstacle.getKind()) {
							case 1:
								bitmap = this.view.roadLeft;
								break;
							case 2:
								bitmap = this.view.roadMiddle;
								break;
							case 3:
								bitmap = this.view.roadRight;
								break;
							case 4:
								bitmap = this.view.roadShadow;
								break;
							default:
								bitmap = this.view.roadMiddle;
								Log.v("GameView", "drawRoad()----default");
							}

							// Shadow segments use the segment's speed as an 80 × 200 frame number
							// scaled into its bounds; other kinds are drawn at native size from
							// their top-left corner.
							if (bitmap == this.view.roadShadow) {
								obstacleSrc.set(
										80 * (obstacle.getSpeed() - 1), 0,
										80 * obstacle.getSpeed(), 200);
								obstacleDst.set(obstacle.getX(),
										obstacle.getY(), obstacle.getRight(),
										obstacle.getBottom());
								canvas.drawBitmap(bitmap, obstacleSrc,
										obstacleDst, null);
							} else {
								canvas.drawBitmap(bitmap, obstacle.getX(),
										obstacle.getY(), null);
							}

							int obstacleType = obstacle.getType();
							int obstacleFrame = obstacle.getState();
							// A non-zero state is the overlay frame number, drawn into the
							// segment's anchor rectangle.
							if (obstacleFrame != 0) {
								int frameWidth = 57;
								int frameHeight = 140;
								// Type 1 takes its overlay from roadBottom in 50 x 65 cells. Other
								// types slice the segment's own bitmap in 57 x 140 cells.
								if (obstacleType == 1) {
									bitmap = this.view.roadBottom;
									frameWidth = 50;
									frameHeight = 65;
								}

								obstacleSrc.set(frameWidth * (obstacleFrame - 1),
										0, frameWidth * (obstacleFrame - 1)
												+ frameWidth, frameHeight);
								obstacleDst.set(obstacle.getAnchorX(),
										obstacle.getAnchorY(),
										obstacle.getAnchorRight(),
										obstacle.getAnchorBottom());
								canvas.drawBitmap(bitmap, obstacleSrc,
										obstacleDst, null);
							}
						}

						if (!frontLayer) {
							this.drawPlayer(canvas);
							this.drawItemIcon(canvas);
						}

						this.drawMonsters(canvas);
						this.drawBirds(canvas);
						// The boss sheet is chosen by mode. Mode 5 is 200 × 200, 9 is 305 × 290, 7
						// and 8 are 320 × 190, 6 is 285 × 200, and others use the base 222 × 160
						// image. Each attack sheet is loaded in ARGB_4444 on first use.
						Hero hero = view.game.getBoss();
						int heroFrame = hero.getFrame();
						int heroMode = hero.getMode();
						if (heroMode != 0 && heroFrame != 0) {
							Bitmap bitmap = null;
							int frameWidth = 0;
							int frameHeight = 0;
							int frameIndex = heroFrame - 1;
							if (heroMode == 5) {
								frameWidth = frameHeight = 200;
								if (this.view.bossDead == null) {
									this.view.bossDead = this.view.bitmapCache
											.getAssetImageArgb4444("data/b_d.bin");
								}
								bitmap = this.view.bossDead;
							} else if (heroMode == 9) {
								if (this.view.bossWind == null) {
									this.view.bossWind = this.view.bitmapCache
											.getAssetImageArgb4444("data/b_f_wind.bin");
								}
								bitmap = this.view.bossWind;
								frameWidth = 305;
								frameHeight = 290;
							} else if (heroMode == 7) {
								if (this.view.bossStone == null) {
									this.view.bossStone = this.view.bitmapCache
											.getAssetImageArgb4444("data/b_f_ston.bin");
								}
								bitmap = this.view.bossStone;
								frameWidth = 320;
								frameHeight = 190;
							} else if (heroMode == 8) {
								if (this.view.bossStone2 == null) {
									this.view.bossStone2 = this.view.bitmapCache
											.getAssetImageArgb4444("data/b_f_ston2.bin");
								}
								bitmap = this.view.bossStone2;
								frameWidth = 320;
								frameHeight = 190;
							} else if (heroMode == 6) {
								if (this.view.bossFireball == null) {
									this.view.bossFireball = this.view.bitmapCache
											.getAssetImageArgb4444("data/b_f_ba.bin");
								}
								bitmap = this.view.bossFireball;
								frameWidth = 285;
								frameHeight = 200;
							} else {
								bitmap = this.view.bossImage;
								frameWidth = 222;
								frameHeight = 160;
							}

							// Attack sheets not used by the current mode are nulled on the view,
							// so each one is reloaded from its asset when its mode comes back; the
							// death sheet is not cleared here.
							if (heroMode != 9) {
								this.view.bossWind = null;
							}

							if (heroMode != 7) {
								this.view.bossStone = null;
							}

							if (heroMode != 8) {
								this.view.bossStone2 = null;
							}

							if (heroMode != 6) {
								this.view.bossFireball = null;
							}

							Rect src = new Rect(frameWidth * frameIndex, 0,
									frameWidth * (frameIndex + 1), frameHeight);
							Rect dst = hero.getBounds();
							view.drawBitmapRect(canvas, bitmap, src, dst, null);
						}

						Spirit spirit = view.game.getCompanion();
						int spiritMode = spirit.getMode();
						int spiritFrame = spirit.getFrame() - 1;
						// Only modes 1 and 2 draw the companion; other non-zero modes draw
						// nothing.
						if (spiritMode != 0) {
							if (spiritMode == 1) {
								spirit.drawFrame(canvas, this.view.dragonFly,
										120, 120, spiritFrame, null);
							} else if (spiritMode == 2) {
								spirit.drawFrame(canvas, this.view.windDown,
										295, 150, spiritFrame, null);
							}
						}

						this.drawFireballs(canvas);
						this.drawStones(canvas);
						this.drawBossBlood(canvas);
						Tracker tracker = view.game.getPickup();
						// A non-zero pickup kind selects a 30 × 30 cell of foodIcon drawn into the
						// pickup's edges.
						if (tracker.kind != 0) {
							Rect src = new Rect(
									30 * (tracker.kind - 1), 0, 30
											* tracker.kind, 30);
							Rect dst = new Rect(tracker.getLeft(),
									tracker.getTop(), tracker.getRight(),
									tracker.getBottom());
							view.drawBitmapRect(canvas, this.view.foodIcon, src,
									dst, null);
						}

						Explosion2 magnet = view.game.getMagnet();
						if (magnet.getMode() == 1) {
							int playerMode = view.game.player.getMode();
							// The magnet is hidden while the player is in mode 0, 4, 5, 6 or 7.
							if (playerMode != 5 && playerMode != 7
									&& playerMode != 4 && playerMode != 6
									&& playerMode != 0) {
								magnet.drawFrame(canvas,
										this.view.magnetIcon, 40, 50,
										magnet.getFrame() - 1, null);
							}
						}

						this.drawCoins(canvas);
						this.drawSpecialEffects(canvas);
						CycleAnimation cycle = view.game.getHitBox();
						// The power line effect uses 480 × 180 cells scaled into its bounds.
						if (cycle.isRunning()) {
							Rect src = new Rect(480 * (cycle.getFrame() - 1), 0,
									480 * (cycle.getFrame() - 1) + 480, 180);
							Rect dst = cycle.getBounds();
							view.drawBitmapRect(canvas, this.view.powerLine, src,
									dst, null);
						}

						if (frontLayer) {
							this.drawPlayer(canvas);
							this.drawItemIcon(canvas);
						}

						Effect effect = view.game.getAltHitBox();
						// Drawn after the late player, so the wave stays on top of the player in
						// either order.
						if (effect.isRunning()) {
							Rect src = new Rect(460 * (effect.getFrame() - 1), 0,
									460 * (effect.getFrame() - 1) + 460, 180);
							Rect dst = effect.getBounds();
							view.drawBitmapRect(canvas, this.view.powerWave, src,
									dst, null);
						}

						// Front ground layer over the world at a third of the camera offset, with
						// the same shake as the world.
						canvas.restore();
						canvas.save();
						if (shaking) {
							rotateCanvas(canvas, shakeAngle);
						}

						canvas.scale(Screen.getScaleX(), Screen.getScaleY());
						canvas.translate(0, -camera.getOffsetY() / 3);
						this.drawGround(canvas);
						canvas.restore();
						canvas.save();
						// HUD layer: scaled only, with no camera shift and no shake, so its fixed
						// coordinates are logical screen positions.
						canvas.scale(Screen.getScaleX(), Screen.getScaleY());
						// The boss bar shows only while the boss is active with health left: a 160
						// × 26 frame at (204, 274), then a fill cell chosen by the boss level.
						if (hero.getMode() != 0
								&& hero.getHealth() != 0) {
							Rect src = new Rect();
							Rect dst = new Rect();
							src.set(0, 0, 160, 26);
							dst.set(204, 274, 204 + 160, 300);
							view.drawBitmapRect(canvas, this.view.bossLifeBar, src, dst, null);
							int barWidth = 0;
							if (hero.getMaxHealth() != 0
									&& hero.getHealth() != 0) {
								// The fill is 150 px times the ratio of health to maxHealth; for
								// example, 30 of 120 gives 37 px. When maxHealth is 0 the width
								// stays 0.
								barWidth = (int) (150.0F * (1.0F
										* hero.getHealth() / hero
										.getMaxHealth()));
							}

							src.set(160 * (hero.getLevel() - 1), 0,
									160 * hero.getLevel(), 26);
							dst.set(209, 273, 209 + barWidth, 300);
							view.drawBitmapRect(canvas, this.view.bossLifeBar, src,
									dst, null);
						}

						HudControls hudControls = view.game.getHud();
						// Both sword buttons come from 60 × 60 cells of one sheet; the HUD's slot
						// index picks the cell, and its slot bounds give the position and scale.
						Rect src = new Rect(60 * (hudControls.getSlotIndex(1) - 1),
								0, 60 * hudControls.getSlotIndex(1), 60);
						Rect dst = new Rect(hudControls.slotLeft(1),
								hudControls.slotTop(1),
								hudControls.slotRight(1),
								hudControls.slotBottom(1));
						view.drawBitmapRect(canvas, this.view.swordButton, src, dst,
								null);
						src.set(60 * (hudControls.getSlotIndex(2) - 1), 0,
								60 * (hudControls.getSlotIndex(2) - 1) + 60, 60);
						dst.set(hudControls.slotLeft(2),
								hudControls.slotTop(2),
								hudControls.slotRight(2),
								hudControls.slotBottom(2));
						view.drawBitmapRect(canvas, this.view.swordButton, src, dst,
								null);
						// The dart button (slot 8) appears only in game mode 1 while ammo is above
						// 0.
						if (view.game.getMode() == 1) {
							Boss boss = view.game.getProjectiles();
							if (boss.ammo > 0) {
								src.set(40 * (hudControls.getSlotIndex(8) - 1),
										0,
										40 * (hudControls.getSlotIndex(8) - 1)
												+ 40, 40);
								dst.set(hudControls.slotLeft(8),
										hudControls.slotTop(8),
										hudControls.slotRight(8),
										hudControls.slotBottom(8));
								view.drawBitmapRect(canvas, this.view.dartButton,
										src, dst, null);
							}
						}

						// Dragon buttons in slots 5 and 6 appear while their level is above 0,
						// each with its count drawn just right of the slot and aligned with its
						// bottom by the 14-px cell height.
						if (view.game.getLevelA() > 0) {
							src.set(40 * (hudControls.getSlotIndex(5) - 1), 0,
									40 * (hudControls.getSlotIndex(5) - 1) + 40,
									40);
							dst.set(hudControls.slotLeft(5),
									hudControls.slotTop(5),
									hudControls.slotRight(5),
									hudControls.slotBottom(5));
							view.drawBitmapRect(canvas, this.view.dragonButton, src,
									dst, null);
							if (view.game.getLevelA() > 0) {
								this.drawLevelCount(view.game.getLevelA(),
										canvas,
										hudControls.slotRight(5) + 2,
										hudControls.slotBottom(5) - 14);
							}
						}

						if (view.game.getLevelB() > 0) {
							src.set(40 * (hudControls.getSlotIndex(6) - 1), 0,
									40 * (hudControls.getSlotIndex(6) - 1) + 40,
									40);
							dst.set(hudControls.slotLeft(6),
									hudControls.slotTop(6),
									hudControls.slotRight(6),
									hudControls.slotBottom(6));
							view.drawBitmapRect(canvas, this.view.dragonButton, src,
									dst, null);
							if (view.game.getLevelB() > 0) {
								this.drawLevelCount(view.game.getLevelB(),
										canvas,
										hudControls.slotRight(6) + 2,
										hudControls.slotBottom(6) - 14);
							}
						}

						// The power button flash is hidden in states 5 and 6 and needs a non-zero
						// flash count for its 120 × 120 cell.
						if (getGameState() != 5 && getGameState() != 6) {
							int flashCount = hudControls.getFlashCount();
							if (hudControls.isFlashing() && flashCount != 0) {
								src.set(120 * (flashCount - 1), 0,
										120 * (flashCount - 1) + 120, 120);
								dst.set(HudControls.getFlashLeft(),
										HudControls.getFlashTop(),
										HudControls.getFlashRight(),
										HudControls.getFlashBottom());
								view.drawBitmapRect(canvas, this.view.powerButton, src, dst, null);
							}
						}

						Tween leftButton = hudControls.getLeftButton();
						Tween rightButton = hudControls.getRightButton();
						// Touch area images are loaded in ARGB_4444 only once the matching button
						// first becomes active.
						if (leftButton.isActive()) {
							if (this.view.touchLeftArea == null) {
								this.view.touchLeftArea = this.view.bitmapCache
										.getResourceImageArgb4444(R.drawable.touch_left_area);
							}

							leftButton.draw(canvas, this.view.touchLeftArea, null);
						}

						if (rightButton.isActive()) {
							if (this.view.touchRightArea == null) {
								this.view.touchRightArea = this.view.bitmapCache
										.getResourceImageArgb4444(R.drawable.touch_right_area);
							}

							rightButton.draw(canvas, this.view.touchRightArea, null);
						}

						this.drawPlayerStatus(hudControls, canvas);
						Boss boss = view.game.getProjectiles();
						// Dart ammo and the coin count use bigFont positioned from x = 272 and x =
						// 365, next to their counter icons.
						view.drawBitmapAt(canvas, this.view.dartCounter, 210, 3, null);
						this.drawFontNumber(boss.ammo, canvas, view.counterNumbers,
								this.bigFont, 272, 9);
						int panelX = hudControls.getPanelPosition().x;
						int panelY = hudControls.getPanelPosition().y;
						Rect barSrc = new Rect();
						Rect barDst = new Rect();
						barDst.set(panelX, panelY, panelX + 80, panelY + 33);
						view.drawBitmapRect(canvas, this.view.powerBarTotal, null,
								barDst, null);
						// Each power bar fill is 65 px times its progress; 0.5 gives 32 px. Bar 1
						// takes the left 65 px of the fill sheet and bar 2 the next 65 px.
						int powerFill1 = (int) (65.0F * view.game
								.getCounterProgress(1));
						int fillStartX = panelX + 13;
						int fillStartY = panelY + 7;
						barSrc.set(0, 0, 65, 8);
						barDst.set(fillStartX, fillStartY,
								fillStartX + powerFill1, fillStartY + 8);
						view.drawBitmapRect(canvas, this.view.powerBarFill, barSrc, barDst,
								null);
						int powerFill2 = (int) (65.0F * view.game
								.getCounterProgress(2));
						fillStartY = panelY + 19;
						barSrc.set(65, 0, 130, 8);
						barDst.set(fillStartX, fillStartY,
								fillStartX + powerFill2, fillStartY + 8);
						view.drawBitmapRect(canvas, this.view.powerBarFill, barSrc, barDst,
								null);
						view.drawBitmapAt(canvas, this.view.coinCounter, 290, 3, null);
						this.drawFontNumber(
								view.game.getCoinCount(),
								canvas, view.counterNumbers, this.bigFont, 365,
								9);
						// The badge draws 50 × 10 cells from storeText using its frame minus one.
						Gauge gauge = hudControls.getBadge();
						gauge.drawFrame(canvas, this.view.storeText, 50, 10,
								gauge.getFrame() - 1, null);
						int anchorX = this.view.game.getHud().getAnchorX();
						int anchorY = this.view.game.getHud().getAnchorY();
						Rect frameRect = new Rect(anchorX, anchorY,
								anchorX + HudControls.frameWidth, anchorY
										+ HudControls.frameHeight);
						view.drawBitmapRect(canvas, this.view.scoreFrame, null,
								frameRect, null);
						this.drawScoreDigits(canvas, view.game.getScore());
						// The distance bar is centred at the bottom with a 3-px margin. The marker
						// travels across the bar width less 4 as the score goes toward 50000,
						// clamped at the end. For a 204-px bar and score 25000 the marker sits at
						// barX + 98.
						int barrelIconWidth = this.view.distanceAll.getWidth();
						int barrelX0 = (569 - barrelIconWidth) / 2;
						int barrelY0 = 320
								- this.view.distanceAll.getHeight() - 3;
						view.drawBitmapAt(canvas, this.view.distanceAll, barrelX0, barrelY0, null);
						float barrelProgressVis = view.game.getScore() * 1.0F / 50000.0F;
						if (barrelProgressVis > 1.0F) {
							barrelProgressVis = 1.0F;
						}

						int barrelProgressX0 = (int) (barrelProgressVis * (barrelIconWidth - 4)) + barrelX0 - 2;
						int barrelProgressY0 = barrelY0 - 1
								- this.view.distancePoint.getHeight();
						view.drawBitmapAt(canvas, this.view.distancePoint, barrelProgressX0,
								barrelProgressY0, null);
						Indicator indicator = view.game.getMilestones();
						// The milestone hint loads its images on first display and draws its value
						// with comboFont, offset 145 px right and 42 px down less the font offset.
						if (indicator.isActive()) {
							if (this.view.distanceHintBg == null) {
								this.view.distanceHintBg = this.view.bitmapCache
										.getResourceImage(R.drawable.distance_hint_bg);
							}

							if (this.view.distanceHintNum == null) {
								this.view.distanceHintNum = this.view.bitmapCache
										.getResourceImage(R.drawable.distance_hint_num);
							}
							view.drawBitmapAt(canvas, this.view.distanceHintBg, indicator.getX(), indicator.getY(), null);
							int comboY0 = 46 - this.comboFont.getOffset() - 4;
							this.drawFontNumber(
									indicator.getValue(),
									canvas,
									this.view.distanceHintNum,
									this.comboFont,
									indicator.getX() + 145,
									indicator.getY() + comboY0);
						}

						// The message icon is a 30 × 30 foodIcon cell picked by the message index,
						// drawn with the HUD's alpha.
						if (hudControls.isMessageShown()) {
							int messageAlpha = hudControls.getMessageAlpha();
							Paint messagePaint = new Paint();
							messagePaint.setColor(Color.BLACK);
							messagePaint.setAlpha(messageAlpha);
							Rect messageSrc = new Rect(
									30 * (hudControls.getMessageIndex() - 1),
									0,
									30
											* (hudControls.getMessageIndex() - 1)
											+ 30, 30);
							int messageX = hudControls.getMessagePosition().x;
							int messageY = hudControls.getMessagePosition().y;
							Rect messageDst = new Rect(messageX,
									messageY, messageX + 30,
									messageY + 30);
							view.drawBitmapRect(canvas, this.view.foodIcon, messageSrc,
									messageDst, messagePaint);
						}

						int bannerIndex = hudControls.getBannerIndex();
						// A non-zero banner index stretches its 180 × 120 cell over the whole 569
						// × 320 logical screen.
						if (bannerIndex != 0) {
							Rect bannerSrc = new Rect(180 * (bannerIndex - 1),
									0, 180 * (bannerIndex - 1) + 180, 120);
							Rect bannerDst = new Rect(0, 0, 569, 320);
							view.drawBitmapRect(canvas, this.view.roleHurt, bannerSrc,
									bannerDst, null);
						}

						if (!hudControls.isHidden()) {
							int fadeAlpha = hudControls.getFadeAlpha();
							drawFadeOverlay(canvas, Screen.width, fadeAlpha);
						}

						// The fail sweep darkens from the left up to failX, clamped to 569. The
						// icon and the game-over image are centred on failX − 284, which is the
						// screen centre once failX reaches 569.
						if (hudControls.isFailed()) {
							int failX = hudControls.getFailX();
							if (failX > 569) {
								failX = 569;
							}

							drawFadeOverlay(canvas, failX, 170);
							if (this.view.tapImage == null) {
								this.view.tapImage = this.view.bitmapCache
										.getResourceImage(R.drawable.tap);
							}

							// In state 6 the fail icon is left out and only the end image is
							// shown.
							if (view.game.gameState != 6) {
								if (this.view.roleFail == null) {
									this.view.roleFail = this.view.bitmapCache
											.getResourceImage(R.drawable.role_fail);
								}

								int failIconX = failX - 284
										- (this.view.roleFail.getWidth() / 2);
								view.drawBitmapAt(canvas, this.view.roleFail, failIconX, 170, null);
							}

							if (hudControls.hasTap()) {
								Tween tapButton = hudControls.getTapButton();
								if (tapButton.isActive()) {
									tapButton.draw(canvas, this.view.tapImage, null);
								}
							}

							// The game-over image is chosen by state only when first loaded and is
							// then reused as cached on the view.
							if (this.view.gameOverImage == null) {
								if (view.game.gameState == 6) {
									this.view.gameOverImage = this.view.bitmapCache
											.getResourceImage(R.drawable.game_end_small);
								} else {
									this.view.gameOverImage = this.view.bitmapCache
											.getResourceImage(R.drawable.gameover_small);
								}
							}

							int boyX = failX - 284 - this.view.gameOverImage.getWidth() / 2;
							view.drawBitmapAt(canvas, this.view.gameOverImage, boyX, 250, null);
						}
						FloatingText popups = view.game.getPopups();
						// Floating text is drawn in two groups, group 2 in green with fontAlt and
						// group 1 in yellow with fontKill.
						popups.draw(canvas, 2, this.view.fontAlt, Color.GREEN);
						popups.draw(canvas, 1, this.view.fontKill, Color.YELLOW);
						this.drawKillBanners(canvas);
						// State 2 darkens the scene and shows either the continue prompt or the
						// pause panel with the score and coins.
						if (this.getGameState() == 2) {
							drawFadeOverlay(canvas, 569, 170);
							// When the store pause flag is set only the continue prompt is centred
							// above y = 210; otherwise the pause panel shows the score with an "M"
							// suffix and the coin count.
							if (view.game.isStorePaused()) {
								if (this.view.tapToContinue == null) {
									this.view.tapToContinue = this.view.bitmapCache
											.getResourceImage(R.drawable.tap_to_continue);
								}

								int tapX = (569 - this.view.tapToContinue
										.getWidth()) / 2;
								int tapY = 240 - this.view.tapToContinue.getHeight()
										- 30;
								view.drawBitmapAt(canvas, this.view.tapToContinue, tapX, tapY,
										null);
							} else {
								if (this.view.pauseTips == null) {
									this.view.pauseTips = this.view.bitmapCache
											.getResourceImage(R.drawable.pause_tips);
								}
								view.drawBitmapAt(canvas, this.view.pauseTips, 84, 30, null);
								// The original typeface is saved and put back after drawing, but
								// the 24-px text size stays on the shared paint.
								Typeface typeface = this.view.leftTextPaint
										.getTypeface();
								String score = new StringBuilder(Integer.toString(view.game.getScore()))
										.append("M").toString();
								this.view.leftTextPaint.setTypeface(this.view.fontMain);
								this.view.leftTextPaint.setTextSize(24.0F);
								view.drawTextAtRight(canvas, score, 125, this.view.leftTextPaint);
								score = Integer.toString(view.game.getCoinCount());
								view.drawTextAtRight(canvas, score, 160, this.view.leftTextPaint);
								this.view.leftTextPaint.setTypeface(typeface);
							}
						}

						// Closes the HUD layer's save; each layer above is balanced by its own
						// restore.
						canvas.restore();
					}
				} catch (Exception exc) {
					// Frame errors are logged here; the finally block still posts any locked
					// canvas so the surface is not left locked.
					Log.d("GameView", "Error at 'run' method", exc);
				} finally {
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}

				}
				// Image release runs after the canvas is posted and outside the holder lock.
				GameView.releaseUnusedImages(view);
				// Turns the elapsed time into milliseconds and sleeps to fill 33 ms, about 30
				// frames a second. A 12-ms frame sleeps 21 ms, and frames of 33 ms or more do not
				// sleep.
				this.frameStartNanos = (System.nanoTime() - this.frameStartNanos) / 1000000L;
				if (this.frameStartNanos < 33L) {
					Thread.sleep(33L - this.frameStartNanos);
				}

				int currentState = view.game.gameState;
				// States 3 and 4 are reported and end the loop. State 5 is reported once and the
				// loop keeps drawing, and every other state just moves on to the next frame.
				if (currentState != 3 && currentState != 4) {
					if (currentState == 5 && !alreadyHandled) {
						alreadyHandled = true;
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("gameStatus", view.game.gameState);
						message.setData(bundle);
						this.handler.sendMessage(message);
						alreadyHandled = true;
					}
					continue;
				}
				// The message carries the current state under the "gameStatus" key for the handler
				// to act on.
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("gameStatus", view.game.gameState);
				message.setData(bundle);
				this.handler.sendMessage(message);
				this.running = false;
			} catch (Exception exc) {
				// Also catches an interruption of the sleep; the loop carries on while running is
				// still true.
				Log.d("GameView", "Error at 'run2' method", exc);
			}
		}
	}
}
