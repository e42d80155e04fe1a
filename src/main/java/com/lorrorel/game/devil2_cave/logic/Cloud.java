/*
 * Cloud sprite that waits out a delay and then, on each later tick, has a one-in-two chance to
 * appear at a random spot near the top. Once shown it plays phases 1, 0 and 2 for three ticks each
 * and then hides again. getFrame reports the state field, so the drawn frame is that phase number.
 */
package com.lorrorel.game.devil2_cave.logic;

import java.util.Random;

public final class Cloud extends Sprite {
	private int spawnDelay;
    private int state;
    private int phaseTick;
    private int timer;
    private boolean active;
    private Random random;

    public Cloud() {
        this.spawnDelay = 100; //ticks to wait before a cloud may appear
        this.timer = 0;
        this.phaseTick = 0;
        this.active = false;
        this.random = new Random();
        this.x = 0;
        this.y = 0;
        this.width = 55;
        this.height = 55;
    }

    @Override
    public final int getFrame() {
        return this.state;
    }

    @Override
    public final void update() {
        if (!this.active) {
            this.timer = this.timer + 1;
            // The timer must pass 100, so the earliest appearance is on tick 101. After that, x
            // falls in 100-399 and y in 10-24.
            if (this.timer > this.spawnDelay && this.random.nextInt(2) == 0) {
                this.phaseTick = 0;
                this.active = true;
                this.state = 1;
                this.x = this.random.nextInt(300) + 100;
                this.y = this.random.nextInt(15) + 10;
            }
        } else {
            this.phaseTick = this.phaseTick + 1;
            if (this.phaseTick >= 3) {
                this.phaseTick = 0;
                if (this.state == 1) {
                    this.state = 0;
                } else if (this.state == 0) {
                    this.state = 2;
                } else {
                    // Zeroing the timer here makes the cloud wait out the full delay again before
                    // it can reappear.
                    this.active = false;
                    this.state = 0;
                    this.timer = 0;
                }
            }
        }
    }
}
