/*
 * Sprite whose update steps one frame every frameDelay ticks along the sequence for its current
 * mode. Callers change the sequence through setMode and test isAlive, which is false once mode is
 * 0 or 2. The one-shot big animation sets mode 0 after its last frame. The intro hands over to the
 * loop by calling setMode(1), which also resets the size and timing.
 */
package com.lorrorel.game.devil2_cave.logic;

/*Animated effect: mode 1 loops the small animation, mode 2 plays the big one once,
 mode 3 plays a short intro and then switches to mode 1*/
public final class Effect2 extends Sprite {
	private boolean diving;
	public int frameDelay;
	public int tickCount;

    public Effect2(int x, int y, boolean diving, boolean lightning) {
        // The setup below runs only when the inherited mode field is still 0.
        if (this.mode == 0) {
            this.x = x;
            this.y = y;
            this.width = 101;
            this.height = 98;
            if (lightning) {
                this.mode = 3;
                // Lightning starts the intro at frame 7, so it shows frames 7 to 10 before the
                // loop begins at frame 1.
                this.frame = 7;
            } else {
                this.mode = 1;
                this.frame = 1;
            }
            this.tickCount = 0;
            this.frameDelay = 3;
            setHitBox(15, 0, 15, 5);
            this.diving = diving;
        }
    }

    public final boolean isDiving() {
        return this.diving;
    }

    public final boolean isAlive() {
        // Mode 2 also counts as not alive, so a sprite playing the big animation already reports
        // false while its frames still run.
        return (this.mode == 0 || this.mode == 2) ? false : true;
    }

    @Override
    public final void setMode(int mode) {
        if (mode == 1) {
            this.frame = 1;
            this.tickCount = 0;
            this.frameDelay = 3;
            setSize(101, 98);
        } else if (mode == 2) {
            this.frame = 1;
            this.tickCount = 0;
            this.frameDelay = 4;
            // x moves 10 px left when the box grows from 101x98 to 150x131.
            this.x = this.x - 10;
            setSize(150, 131);
        }
        // Any mode other than 1 or 2 only stores the number, leaving frame, delay and size as they
        // were.
        this.mode = mode;
    }

    @Override
    public final void update() {
        // With frameDelay 3, the frame changes on every third call, so the six-frame loop of mode
        // 1 repeats every 18 ticks. In mode 2 (delay 4), frame 9 is reached after 32 ticks and
        // mode 0 after 36.
        this.tickCount++;
        if (this.tickCount >= this.frameDelay) {
            this.tickCount = 0;
            if (this.mode == 1) {
                if (this.frame == 1) {
                    this.frame = 2;
                } else if (this.frame == 2) {
                    this.frame = 3;
                } else if (this.frame == 3) {
                    this.frame = 4;
                } else if (this.frame == 4) {
                    this.frame = 5;
                } else if (this.frame == 5) {
                    this.frame = 6;
                } else if (this.frame == 6) {
                    this.frame = 1;
                }
            } else if (this.mode == 2) {
                if (this.frame == 1) {
                    this.frame = 2;
                } else if (this.frame == 2) {
                    this.frame = 3;
                } else if (this.frame == 3) {
                    this.frame = 4;
                } else if (this.frame == 4) {
                    this.frame = 5;
                } else if (this.frame == 5) {
                    this.frame = 6;
                } else if (this.frame == 6) {
                    this.frame = 7;
                } else if (this.frame == 7) {
                    this.frame = 8;
                } else if (this.frame == 8) {
                    this.frame = 9;
                } else if (this.frame == 9) {
                    this.mode = 0;
                    this.frame = 0;
                }
            } else if (this.mode == 3) {
                if (this.frame == 7) {
                    this.frame = 8;
                } else if (this.frame == 8) {
                    this.frame = 9;
                } else if (this.frame == 9) {
                    this.frame = 10;
                } else if (this.frame == 10) {
                    // setMode(1) resets the frame to 1 and tickCount to 0, so frame 10 is shown
                    // for one full delay before the loop starts.
                    setMode(1);
                }
            }
        }
    }
}
