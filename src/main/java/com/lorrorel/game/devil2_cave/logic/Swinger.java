/*
 * Tween, 200x45 at x 0 and the given y. Once its state reaches 2, it pulses on every second
 * updateTween call, growing 4 px wide and 1 px tall until width reaches 220, then shrinking until
 * it reaches 180.
 */
package com.lorrorel.game.devil2_cave.logic;

public final class Swinger extends Tween {
	private int tick;
    private boolean movingUp = true;

    public Swinger(int y) {
        super(0, y, 200, 45);
        stopBlinking();
        this.tick = 0;
    }

    @Override
    public final void updateTween() {
        if (isActive()) {
            super.updateTween();
            if (this.state == 2) {
                this.tick++;
                if (this.tick == 2) {
                    this.tick = 0;
                    if (this.movingUp) {
                        // The bound is checked before resizing, so the size overshoots. Width
                        // climbs to 224 before shrinking and drops to 176 before growing, and
                        // height runs between 51 and 39 after the first climb.
                        if (this.width >= 220) {
                            this.movingUp = false;
                        }
                        setWidth(this.width + 4);
                        setHeight(this.height + 1);
                    } else {
                        if (this.width <= 180) {
                            this.movingUp = true;
                        }
                        setWidth(this.width - 4);
                        setHeight(this.height - 1);
                    }
                }
            }
        }
    }
}
