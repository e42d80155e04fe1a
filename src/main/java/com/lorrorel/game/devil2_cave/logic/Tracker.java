package com.lorrorel.game.devil2_cave.logic;

public final class Tracker {
	public int baseY;
	public int moveState;
	private int moveCount;
	private int scrollX;
	private int scrollY;

    public Tracker() {
        initialize(0, 0, 0);
    }

    public final void reset() {
        this.moveState = 0;
        this.baseY = 190;
    }

    public final void scrollBy(int i) {
        this.scrollX += i;
    }

    /**
     * moveCount counts only calls with a non-zero status. The constructor passes 0, so a new
     * tracker starts at 0. reset clears neither the count nor the scroll.
     */
    public final void initialize(int status, int x2, int y2) {
        this.moveState = status;
        this.baseY = 190;
        this.scrollX = x2;
        this.scrollY = y2;
        if (status != 0) {
            this.moveCount++;
        }
    }

    public final int getScrollX() {
        return this.scrollX;
    }

    public final void scrollYBy(int i) {
        this.scrollY += i;
    }

    public final int getScrollY() {
        return this.scrollY;
    }

    /**
     * The draw position is the scroll offset plus 30 on each axis.
     */
    public final int getDrawX() {
        return this.scrollX + 30;
    }

    public final int getDrawY() {
        return this.scrollY + 30;
    }

    public final int getMoveCount() {
        return this.moveCount;
    }
}
