/*
 * Starts visible on frame 1 and swaps between frames 1 and 2 once every 10 updates.
 */
package com.lorrorel.game.devil2_cave.logic;

/**
 * The blinking "store" badge of the HUD: a 50x10 sprite that toggles frames 1 and 2.
 */
public final class Gauge extends Sprite {
    private int tick;

    public Gauge(int x, int y) {
        this.x = x;
        this.y = y;
        this.width = 50;
        this.height = 10;
        this.mode = 1;
        // Mode 1 and frame 1 from the start, so the badge shows before its first update.
        this.frame = 1;
    }

    @Override
    public final void update() {
        // The first swap comes on the 10th update, and after that every 10.
        if (++this.tick >= 10) {
            this.tick = 0;
            this.frame = this.frame == 1 ? 2 : 1;
        }
    }
}
