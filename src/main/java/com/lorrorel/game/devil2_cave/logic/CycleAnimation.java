/*
 * Sprite that slides rightward from x -480 while cycling frames 1 to 4; start resets position and
 * frame, advance moves it, update steps frames, and both stop once x reaches endX.
 */
package com.lorrorel.game.devil2_cave.logic;

public final class CycleAnimation extends Sprite {
	private int frameCounter = 0;
	private boolean running = false;
	private int frameDelay = 4;
	private int frame4 = 1;
	private int endX;

	public CycleAnimation() {
		super();
		// Starting one full width left of zero puts the right edge at 0.
		this.x = -480;
		this.y = 30;
		this.width = 480;
		this.height = 180;
		this.endX = 569;
	}

	public final void start() {
		this.running = true;
		this.x = -480;
		this.frame4 = 1;
	}

	public final boolean isRunning() {
		return this.running;
	}

	// Slides the animation to the right until it passes endX.
	public final void advance() {
		if (this.running) {
			// From -480, reaching 569 takes 132 calls.
			super.moveX(8);
			if (this.x >= this.endX) {
				this.running = false;
			}
		}
	}

	@Override
	public final int getFrame() {
		return this.frame4;
	}

	// Cycles through frames 1..4, one step every frameDelay updates.
	@Override
	public final void update() {
		if (this.running) {
			++this.frameCounter;
			// With delay 4, each full cycle spans 16 updates.
			if (this.frameCounter >= this.frameDelay) {
				this.frameCounter = 0;
				switch (this.frame4) {
					case 1 :
						this.frame4 = 2;
						break;
					case 2 :
						this.frame4 = 3;
						break;
					case 3 :
						this.frame4 = 4;
						break;
					case 4 :
						this.frame4 = 1;
						break;
				}
			}
		}
	}
}
