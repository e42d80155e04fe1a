/*
 * Slides a sprite horizontally 10 px per tick from its current x to "to", holds it there
 * (optionally blinking) for duration ticks, then slides or jumps back to "from". It updates and
 * draws only while mode is 1; mode 0 after construction and after each rewind means idle and
 * hidden.
 */
package com.lorrorel.game.devil2_cave.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Tween extends Sprite {
	protected boolean blinking;
	protected int blinkCounter;
	protected int delay;
	protected int duration;
	protected int elapsed;
	protected int from;
	protected boolean repeat;
	protected int speed;
	protected int state;
	protected int to;
	protected boolean visible;

	public Tween() {
		reset();
	}

	public Tween(int i, int j, int k, int l) {
		reset();
		x = i;
		y = j;
		width = k;
		height = l;
	}

	private void reset() {
		from = 0;
		to = 0;
		mode = 0;
		repeat = true;
		state = 1;
		speed = 8;
		delay = 0;
		blinking = true;
		visible = true;
	}

	/**
	 * Jumping to "from" and clearing mode ends the tween, which hides the sprite and lets start
	 * run again.
	 */
	private void rewind() {
	    this.x = from;
		this.mode = 0;
	}

	public final void setSpeed(int i) {
		speed = i;
	}

	/**
	 * Calls are ignored while a tween is active. Motion starts from the sprite's current x, not
	 * from i. A duration of -1 holds forever; with repeat false the sprite jumps back instead of
	 * sliding.
	 */
	public final void start(int i, int j, int k, boolean flag) {
		if(!isActive()) {
			state = 1;
			elapsed = 0;
			from = i;
			to = j;
			elapsed = 0;
			duration = k;
			repeat = flag;
			visible = true;
			mode = 1;
		}
	}

	@Override
	public final void drawFrame(Canvas canvas, Bitmap bitmap, int i, int j, int k, Paint paint) {
		if(isActive()) {
			// During the hold, frames where the blink hides the sprite are skipped; outside the
			// hold, an active tween always draws.
			if(state == 2 && !isBlinkVisible()) {
				return;
			}
			super.drawFrame(canvas, bitmap, i, j, k, paint);
		}
	}

	@Override
	public final void draw(Canvas canvas, Bitmap bitmap, Paint paint) {
		if(isActive()) {
			if(state == 2 && !isBlinkVisible()) {
				return;
			}
			super.draw(canvas, bitmap, paint);
		}
	}

	public final boolean isActive() {
	    return 1 == mode;
	}

	public final void stopBlinking() {
	    blinking = false;
	}

	public final boolean isBlinkVisible() {
		return state != 2 ? true : visible;
	}

	// state 1 slides towards "to", state 2 holds (blinking), state 3 slides back to "from"
	public void updateTween() {
		if(isActive()) {
			if(state == 1) {
				delay--;
				if(delay <= 0) {
					delay = 0;
					if(to > from) {
						moveX(10);
						// Overshoot is clamped. Example: going from 0 to 95, x goes 10, 20 … 90,
						// then 100, which is set to 95 as the hold begins.
						if(this.x >= to) {
						    this.x = to;
							state = 2;
						}
					} else {
						moveX(-10);
						if(this.x <= to) {
						    this.x = to;
							state = 2;
						}
					}
				}
			} else if(state == 2) {
				if(blinking) {
					// The counter cycles 0 to 15, and values 14 and 15 hide the sprite, so it is
					// hidden 2 ticks out of every 16.
					if(blinkCounter >= 15) {
						blinkCounter = 0;
					} else {
						blinkCounter++;
					}
					if(blinkCounter > 13) {
						visible = false;
					} else {
						visible = true;
					}
				} else {
					visible = true;
				}
				elapsed++;
				if(duration != -1 && elapsed >= duration) {
					if(repeat) {
						state = 3;
					} else {
					    rewind();
					}
				}
			} else if(to > from) {
				moveX(-10);
				if(this.x <= from) {
					rewind();
				}
			} else {
				moveX(10);
				if(this.x >= from) {
					rewind();
				}
			}
		}
	}
}
