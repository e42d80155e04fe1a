/*
 * Enemy sprite that either stays put (moveType 1) or homes on a target. Each move call shifts it
 * stepX left and stepY up, and stepY is recomputed every call so it reaches the target's y about
 * when it reaches the target's x. Mode 1 loops three frames every 5 ticks. Mode 2 enlarges it to
 * 75x75, plays eight frames every 2 ticks and then sets mode 0. floating starts true and turns
 * false through settle or setMode(0). stopHoming makes later moves reuse the last step.
 */
package com.lorrorel.game.devil2_cave.logic;

public final class Walker extends Sprite {
	private int stepX;
	private int moveType;
    private int frameLimit;
    private int frameTick;
    private int kind;
    private boolean low;
    private boolean floating;
    private int stepY;

    /**
     * A moveType of 1 gives the walker no step, so it stays in place. Any other value turns a zero
     * stepX into 12 and aims stepY at the target.
     */
    public Walker(int kind, int x, int y, int moveType, boolean low, int targetX, int targetY, int stepX) {
        this.x = x;
        this.y = y;
        this.kind = kind;
        width = 25;
        height = 50;
        this.moveType = moveType;
        floating = true;
        this.low = low;
        if (this.moveType != 1) {
            if (stepX == 0) {
                stepX = 12;
            }
            this.stepX = stepX;
            computeStep(targetX, targetY);
        }
        frameTick = 0;
        frameLimit = 5;
        setMode(1);
    }

    private void computeStep(int targetX, int targetY) {
        if (moveType != 1) {
            if (stepX != 0) {
                // n is the number of steps left to the target. For example, x 300 to target 60
                // with stepX 12 gives n = 20, and y 100 to target 40 gives stepY = 60 / 20 = 3.
                // Integer division drops any remainder. Within one step of the target, n is 0 and
                // stepY keeps its previous value.
                int n = (int) ((float) (x - targetX) / stepX);
                if (n != 0) {
                    stepY = (y - targetY) / n;
                }
            }
        }
    }

    public final int getKind() {
        return kind;
    }

    public final void settle() {
        floating = false;
    }

    public final void move(int targetX, int targetY) {
        computeStep(targetX, targetY);
        // The steps are subtracted, so positive values move the sprite left and up. With moveType
        // 1 from the constructor both steps are 0, so move leaves it in place.
        x = x - stepX;
        y = y - stepY;
    }

    public final boolean isFloating() {
        return floating;
    }

    public final boolean isLow() {
        return low;
    }

    @Override
    public final void setMode(int i) {
        if (i == 1) {
            frame = 1;
        } else if (i == 2) {
            frame = 1;
            // frameLimit stays 2 afterward, because setMode(1) does not reset it.
            frameLimit = 2;
            setSize(75, 75);
        } else if (i == 0) {
            frame = 0;
            // setMode(0) clears floating. The end of the mode-2 run below sets mode 0 directly, so
            // it leaves floating as it was.
            floating = false;
        }
        mode = i;
    }

    @Override
    public final void update() {
        if (mode != 0) {
            frameTick = frameTick + 1;
            if (frameTick >= frameLimit) {
                frameTick = 0;
                if (mode == 1) {
                    if (frame == 1) {
                        frame = 2;
                    } else if (frame == 2) {
                        frame = 3;
                    } else if (frame == 3) {
                        frame = 1;
                    }
                } else if (mode == 2) {
                    if (frame == 1) {
                        frame = 2;
                    } else if (frame == 2) {
                        frame = 3;
                    } else if (frame == 3) {
                        frame = 4;
                    } else if (frame == 4) {
                        frame = 5;
                    } else if (frame == 5) {
                        frame = 6;
                    } else if (frame == 6) {
                        frame = 7;
                    } else if (frame == 7) {
                        frame = 8;
                    } else if (frame == 8) {
                        // Frames 1-7 each last 2 ticks, so the mode-2 run ends 16 ticks after
                        // setMode(2).
                        mode = 0;
                        frame = 0;
                    }
                }
            }
        }
    }

    public final int getMoveType() {
        return moveType;
    }

    public final void stopHoming() {
        moveType = 1;
    }
}
