/*
 * Tween item built by MissileManager.spawn. It keeps its hits, drop count and tier for other code
 * to read. The constructor places it at x -140, y 45 and starts a tween toward x 0 at speed 8.
 * owner holds the manager that created it.
 */
package com.lorrorel.game.devil2_cave.logic;

public final class Missile extends Tween {
	private int hits;
	final MissileManager owner;
	private int dropCount;
	private int tier;

    public Missile(MissileManager controller, int hits, int dropCount, int tier) {
        this.owner = controller;
        this.x = -140;
        this.y = 45;
        this.hits = hits;
        this.dropCount = dropCount;
        this.tier = tier;
        setSpeed(8);
        start(-140, 0, 22, true);
    }

    public final int getHits() {
        return this.hits;
    }

    public final int getTier() {
        return this.tier;
    }

    public final int getDropCount() {
        return this.dropCount;
    }
}
