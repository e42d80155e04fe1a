/*
 * Sprite that, after activate, flips between frames 1 and 2 every 3 ticks until 1050 ticks have
 * passed, then falls back to mode 0, frame 0. In mode 0, update does nothing.
 */
package com.lorrorel.game.devil2_cave.logic;

public final class Explosion2 extends Sprite {
	private int elapsed;
	private int lifetime;
	private int frameTick;
	private int frameInterval;

    public Explosion2() {
        this.frame = 0;
        this.mode = 0;
        this.x = 0;
        this.y = 0;
        this.width = 40;
        this.height = 50;
        this.frameTick = 0;
        this.frameInterval = 3;
        this.elapsed = 0;
        this.lifetime = 1050;
    }

    /**
     * elapsed is reset but frameTick is not, so after a reactivation the first flip can come in
     * fewer than 3 ticks.
     */
    public final void activate() {
        this.mode = 1;
        this.frame = 1;
        this.elapsed = 0;
    }

    @Override
    public final void update() {
        if (this.mode != 0) {
            this.elapsed = this.elapsed + 1;
            // The lifetime check runs before frame stepping, so the last tick only resets the
            // sprite.
            if (this.elapsed >= this.lifetime) {
                this.frame = 0;
                this.mode = 0;
                return;
            }
            this.frameTick = this.frameTick + 1;
            if (this.frameTick >= this.frameInterval) {
                this.frameTick = 0;
                if (this.frame == 1) {
                    this.frame = 2;
                } else {
                    this.frame = 1;
                }
            }
        }
    }
}
