package com.lorrorel.game.devil2_cave.logic;

/**
 * One pop-up entry; frame counts draws, and startTime delays the first one.
 */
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

	FloatingTextEntry(FloatingText floatingText, int i, int j, String s, String s1, String s2, long l) {
		owner = floatingText;
		lineHeight = 19;
		type = 2;
		x = i;
		y = j;
		line1 = s;
		line2 = s1;
		line3 = s2;
		// Text size equals the line height, 19.
		textSize = lineHeight;
		lifeFrames = 28;
		// Lives 28 draws; the bounce comes at frame 18.
		bounceFrame = lifeFrames - 10;
		frame = 0;
		startTime = l;
	}

	public final int getType() {
		return type;
	}
}
