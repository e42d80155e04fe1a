/*
 * Holds the state of one popup for FloatingText. draw changes its frame and y, and reads the fixed
 * 28-frame life, bounce frame 18, text size 19 and type 2.
 */
package com.lorrorel.game.devil2_cave.logic;

final class FloatingTextEntry {
	final FloatingText owner;
	final String line1;
	final String line2;
	final String line3;
	final int lifeFrames;
	final int bounceFrame;
	final int textSize;
	int frame;
	int x;
	int y;
	long startTime;
	private final int lineHeight;
	private int type;

	FloatingTextEntry(FloatingText owner, int x, int y, String line1, String line2, String line3, long startTime) {
		this.owner = owner;
		lineHeight = 19;
		type = 2;
		this.x = x;
		this.y = y;
		this.line1 = line1;
		this.line2 = line2;
		this.line3 = line3;
		textSize = lineHeight;
		lifeFrames = 28;
		// Ten frames before the end of its life the text bounces down once, then stays still.
		bounceFrame = lifeFrames - 10;
		frame = 0;
		this.startTime = startTime;
	}

	public final int getType() {
		return type;
	}
}
