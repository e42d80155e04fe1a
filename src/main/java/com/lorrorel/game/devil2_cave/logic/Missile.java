package com.lorrorel.game.devil2_cave.logic;

public final class Missile extends Tween {
	private int variant;
	final MissileManager owner;
	private int lifetime;
	private int damage;

    public Missile(MissileManager controller, int variant2, int lifetime2, int amount) {
        this.owner = controller;
        // Begins at x -140, left of the origin. start receives -140 and 0, the same start-and-end
        // pattern Indicator uses.
        this.x = -140;
        this.y = 45;
        this.variant = variant2;
        this.lifetime = lifetime2;
        this.damage = amount;
        setSpeed(8);
        start(-140, 0, 22, true);
    }

    /**
     * reset returns the variant and rewind returns the damage given to the constructor.
     */
    public final int reset() {
        return this.variant;
    }

    public final int rewind() {
        return this.damage;
    }

    public final int getLifetime() {
        return this.lifetime;
    }
}
