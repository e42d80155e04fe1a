/*
 * Keeps one bounded offset: rising moves it 2 px toward -40, falling moves it 3 px back toward 0,
 * and landing halves it. It never goes above 0 or below -40.
 */
package com.lorrorel.game.devil2_cave.logic;

/**
 * Vertical camera offset for the parallax layers. Rising makes it negative, so the scene follows
 * the player up; falling and standing bring it back to 0.
 */
public final class Camera {
    private static final int MAX_RISE = -40;
    private int offsetY;

    public final void onRise() {
        // For example, from -39 the result is max(-40, -41), which is -40.
        offsetY = Math.max(MAX_RISE, offsetY - 2);
    }

    public final void onFall() {
        // Falling recovers faster than rising moves away; from -40 it takes 14 calls to reach 0.
        offsetY = Math.min(0, offsetY + 3);
    }

    public final void onLand() {
        // Integer division rounds toward zero, so -5 becomes -2 and -1 becomes 0.
        offsetY = offsetY / 2;
    }

    public final int getOffsetY() {
        return offsetY;
    }
}
