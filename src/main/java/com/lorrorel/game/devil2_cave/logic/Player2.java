/*
 * Player sprite with a looping animation in mode 1 and a three-frame one-shot in mode 2. Entering
 * mode 2 enlarges and recentres the box. After the one-shot the sprite drops to mode 0 and stops
 * animating. kind selects the mode-2 box size, and the kill counter is separate state bumped by
 * addKill.
 */
package com.lorrorel.game.devil2_cave.logic;

public final class Player2 extends Sprite {
	private int animTick;
    private int kind;
    private boolean locked;
    private int hits;

    public Player2(int kind, int x, int y, int width, int height) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.frame = 1;
        this.mode = 1;
        this.animTick = 0;
        this.hits = 0;
        this.locked = false;
    }

    public final void addKill() {
        this.hits = this.hits + 1;
    }

    public final int getKillCount() {
        return this.hits;
    }

    public final int getKind() {
        return this.kind;
    }

    @Override
    public final void setMode(int mode) {
        // Asking for the current mode again does nothing, so repeated setMode(2) calls do not
        // shift the box twice.
        if (mode != this.mode) {
            if (mode == 0) {
                this.frame = 0;
                this.mode = mode;
            } else if (mode == 1) {
                this.frame = 1;
                this.mode = mode;
            } else if (mode == 2) {
                if (this.kind == 1) {
                    this.frame = 1;
                    this.mode = mode;
                    // The new 170x190 box is centred horizontally on the right edge getRight
                    // returned and vertically on the old centre, because x is that edge minus half
                    // the width and y is the centre minus half the height.
                    this.x = getRight() - 85;
                    this.y = getCenter().y - 95;
                    this.width = 170;
                    this.height = 190;
                } else {
                    this.frame = 1;
                    this.mode = mode;
                    // Same centring for the 200x200 box, using half-size 100.
                    this.x = getRight() - 100;
                    this.y = getCenter().y - 100;
                    this.width = 200;
                    this.height = 200;
                }
            }
        }
    }

    @Override
    public final void update() {
        if (this.mode != 0) {
            this.animTick = this.animTick + 1;
            if (this.mode == 1) {
                // Mode 1 changes frame every 2 ticks, so the five-frame loop lasts 10 ticks.
                if (this.animTick >= 2) {
                    this.animTick = 0;
                    if (this.frame == 1) {
                        this.frame = 2;
                    } else if (this.frame == 2) {
                        this.frame = 3;
                    } else if (this.frame == 3) {
                        this.frame = 4;
                    } else if (this.frame == 4) {
                        this.frame = 5;
                    } else if (this.frame == 5) {
                        this.frame = 1;
                    }
                }
            } else if (this.mode == 2 && this.animTick >= 3) {
                this.animTick = 0;
                if (this.frame == 1) {
                    this.frame = 2;
                } else if (this.frame == 2) {
                    this.frame = 3;
                } else {
                    // The third frame is held 3 ticks and then mode 0 is set, nine ticks after
                    // entering mode 2. setMode(0) changes only frame and mode, so the enlarged box
                    // stays.
                    setMode(0);
                }
            }
        }
    }
}
