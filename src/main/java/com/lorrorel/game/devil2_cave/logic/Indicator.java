/*
 * Tween panel, 180x85 at x 569. Each setValue call stores a number and restarts the tween from x
 * 569 to 389, that is 569 minus the width.
 */
package com.lorrorel.game.devil2_cave.logic;

public final class Indicator extends Tween {
	private int value;

    public Indicator() {
        super();
        this.x = 569;
        this.y = 100;
        this.width = 180;
        this.height = 85;
        this.speed = 10;
    }

    public final void setValue(int value) {
        this.value = value;
        super.start(569, 569 - this.width, 22, true);
    }

    public final int getValue() {
        return this.value;
    }
}
