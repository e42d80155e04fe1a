/*
 * Plays a fixed 460x180 sprite animation at the origin: after start, getFrame reports images 1 to
 * 6, then 0 once it stops. update counts ticks in frame2 and moves to the next stage when the
 * current stage's frameLimit is reached.
 */
package com.lorrorel.game.devil2_cave.logic;

public final class Effect extends Sprite {
	private int frame2;
	private int stage;
	private int frameLimit;
	private boolean running;

	public Effect() {
		frame2 = 0;
		running = false;
		frameLimit = 4;
		stage = 1;
		x = 0;
		y = 0;
		width = 460;
		height = 180;
	}

	public final void start() {
		running = true;
		frameLimit = 4;
		stage = 1;
	}

	public final boolean isRunning() {
		return running;
	}

	@Override
	public final int getFrame() {
		return stage;
	}

	@Override
	public final void update() {
		if(running) {
			frame2++;
			// Stages hold for 4, 10, 10, 9, 7 and 4 ticks, so a full run takes 44 update calls.
			// frame2 is back at 0 when it ends, so a later start again gets the full first stage.
			if(frame2 >= frameLimit) {
				frame2 = 0;
				if(stage == 1) {
					stage = 2;
					frameLimit = 10;
				} else if(stage == 2) {
					stage = 3;
					frameLimit = 10;
				} else if(stage == 3) {
					stage = 4;
					frameLimit = 9;
				} else if(stage == 4) {
					frameLimit = 7;
					stage = 5;
				} else if(stage == 5) {
					frameLimit = 4;
					stage = 6;
				} else if(stage == 6) {
					stage = 0;
					running = false;
				}
			}
		}
	}
}
