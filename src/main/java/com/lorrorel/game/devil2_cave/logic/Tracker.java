package com.lorrorel.game.devil2_cave.logic;

public final class Tracker {
	public int spawnCountdown;
	public int kind;
	private int launchCount;
	private int left;
	private int top;

    public Tracker() {
        initialize(0, 0, 0);
    }

    public final void reset() {
        this.kind = 0;
        this.spawnCountdown = 190;
    }

    public final void moveX(int dx) {
        this.left += dx;
    }

    /**
     * launchCount counts only calls with a non-zero kind. The constructor passes 0, so a new
     * tracker starts at 0. reset clears neither the count nor the position.
     */
    public final void initialize(int kind, int x, int y) {
        this.kind = kind;
        this.spawnCountdown = 190;
        this.left = x;
        this.top = y;
        if (kind != 0) {
            this.launchCount++;
        }
    }

    public final int getLeft() {
        return this.left;
    }

    public final void moveY(int dy) {
        this.top += dy;
    }

    public final int getTop() {
        return this.top;
    }

    /**
     * The box is 30 px on each side.
     */
    public final int getRight() {
        return this.left + 30;
    }

    public final int getBottom() {
        return this.top + 30;
    }

    public final int getLaunchCount() {
        return this.launchCount;
    }
}
