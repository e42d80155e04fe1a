/*
 * Models the player sprite: health from 0 to 5 with spare lives in reserve, an attack animation, a
 * power-up sequence, a flying position and a timed boost. Each of these advances on its own timer
 * inside update, which runs once per tick. setMode resizes and repositions the sprite as its
 * animation changes. initialize must run before the first update, because it sets the step delay,
 * size and starting mode.
 */
package com.lorrorel.game.devil2_cave.logic;

import java.util.ArrayList;

/**
 * mode picks the animation, frame the image within it; update advances both once per tick.
 */
public final class Player extends Sprite {
	private int health = 5;
	/**
	 * Counts the mode 2 entries made by setMode since the last reset by mode 1, mode 5 or
	 * initialize.
	 */
	private int jumpCount;
	private int scratch = 0;
	/**
	 * 0 means no attack. 9 to 11 is the upward attack and 12 to 14 the other attack; each image
	 * lasts animDelay ticks, counted by animTimer.
	 */
	private int animFrame;
    private ArrayList items = new ArrayList();
	private int stepTimer = 0;
	private int animDelay;
	private int animTimer;
	/**
	 * Only useReserve lowers this, and only when it is positive, so it never goes negative.
	 */
	private int reserve = 0;
	private int stepDelay;
	private int stageTimer = 0;
	/**
	 * With a 3-tick delay, the 12 power stages from 1 back to 0 take 36 ticks.
	 */
	private int stageDelay = 3;
	private int powerStage = 0;
	private boolean flying = false;
	private int flightTime = 0;
	private int flyX = 0;
	private int flyY = 0;
	/**
	 * Level 1 means no boost; any other level returns to 1 once boostTimer passes boostDuration.
	 */
	private int boostLevel = 1;
	private int boostDuration = 100;
	private int boostTimer = 0;

	public final int getPowerStage() {
		return powerStage;
	}

	public final boolean isPowered() {
		return powerStage != 0;
	}

	public final boolean isFlying() {
		return flying;
	}

	public final int getFlyX() {
		return flyX;
	}

	public final int getFlyY() {
		return flyY;
	}

	public final int getBoostLevel() {
		return boostLevel;
	}

	public final void initialize() {
		health = 5;
		x = 60;
		y = 40;
		width = 80;
		height = 80;
		setHitBox(30, 6, 2, 10);
		stepDelay = 4;
		mode = 3;
		frame = 4;
		jumpCount = 0;
		animFrame = 0;
		// Because startPower only starts when powerStage is 0, a fresh player plays the power
		// sequence on spawn, and a running one is left to finish.
		startPower(false);
	}

	/**
	 * Attacking in mode 2 also skips the jump forward one image. In modes 2 to 4 the sprite
	 * shrinks to 70x70 until update sees the attack end and restores the mode's size.
	 */
	public final void startAttack(boolean up) {
		animFrame = up ? 9 : 12;
		animTimer = 0;
		animDelay = 2;
		if(mode == 2) {
			if(frame == 1) {
				frame = 2;
			} else if(frame == 2) {
				frame = 3;
			}
		}
		if(mode == 2 || mode == 3 || mode == 4) {
			width = 70;
			height = 70;
		}
	}

	/**
	 * Gains are capped at 5. A loss that reaches 0 or below clamps health to 0 and returns false.
	 * Example: at health 2, changeHealth(-3) leaves 0 and returns false; changeHealth(0) returns
	 * true.
	 */
	public final boolean changeHealth(int i) {
        if(i >= 0) {
            health += i;
            if(health > 5) {
                health = 5;
            }
        } else {
            health += i;
            if(health <= 0) {
                health = 0;
                return false;
            }
        }
        return true;
	}

	public final int getMuzzleY() {
		return this.y + 20;
	}

	/**
	 * Ignored while a power sequence runs. With flag set it also starts a flight that begins 15 px
	 * past the right edge, level with the bottom.
	 */
	public final void startPower(boolean flag) {
		if(powerStage == 0) {
			stageTimer = 0;
			stageDelay = 3;
			powerStage = 1;
			if(flag) {
				flying = true;
				flightTime = 0;
				flyX = getRight() + 15;
				flyY = getBottom();
			}
		}
	}

	public final int getAttackFrame() {
		return animFrame;
	}

	/**
	 * In mode 5, frames 9 to 11 are drawn with images 3, 2 and 1, replaying the intro images in
	 * reverse; every other frame maps to itself.
	 */
	public final int getDisplayFrame() {
		int result = this.frame;
        if(this.frame == 9) {
            result = 3;
        } else if(this.frame == 10) {
            result = 2;
        } else if(this.frame == 11) {
            result = 1;
        }
        return result;
	}

	@Override
	public final void setY(int i) {
		// Clamps y to at least -32 before the base class stores it.
		i = i >= -32 ? i : -32;
		super.setY(i);
	}

	/**
	 * animFrame is cleared first, so any mode change, even an ignored repeat of mode 7, cancels a
	 * running attack.
	 */
	@Override
	public final void setMode(int newMode) {
	    animFrame = 0;
	    int currentMode = this.mode;
		if(newMode == 1) {
			stepDelay = 2;
			frame = 1;
			jumpCount = 0;
			// Landing from modes 2 or 3 moves down 10 px and shrinks to 70x70, undoing the 10 px
			// that mode 2 subtracts when leaving mode 1.
			if(currentMode == 2 || currentMode == 3) {
			    this.y = this.y+10;
				width = 70;
				height = 70;
			}
		} else if(newMode == 2) {
			jumpCount++;
			stepDelay = 5;
			frame = 1;
			if(currentMode == 1) {
			    this.y -= 10;
			}
			width = 80;
			height = 80;
			// From mode 1, the sprite rises 38 px in total (10 + 28) and grows to 80x80.
			this.y -= 28;
		} else if(newMode == 3) {
			stepDelay = 4;
			frame = 4;
			width = 80;
			height = 80;
		} else if(newMode == 5) {
			jumpCount = 0;
			stepDelay = 6;
			frame = 1;
			int right = getRight();
			width = 180;
			height = 100;
			// Mode 5 grows to 180x100 while keeping the right edge fixed, so the sprite extends to
			// the left.
			setRight(right);
		} else if(newMode == 4) {
			stepDelay = 4;
			frame = 1;
			width = 70;
			height = 70;
		} else if(newMode == 6) {
			stepDelay = 6;
			frame = 1;
			int bottom = getBottom();
			width = 90;
			height = 90;
			// Mode 6 keeps the bottom edge fixed while growing to 90x90.
			setBottom(bottom);
		} else if(newMode == 7) {
			// Re-entering mode 7 returns early, so its three-image sequence is not restarted.
			if(this.mode == 7) {
				return;
			}
			stepDelay = 10;
			frame = 15;
		} else if(newMode == 0) {
			frame = 0;
		}
        this.mode = newMode;
		stepTimer = 0;
	}

	/**
	 * Levels 2 and 4 last 50 ticks and level 3 lasts 300; any other level keeps the previous
	 * duration. Example: after setBoost(2), the 51st update returns the level to 1.
	 */
	public final void setBoost(int i) {
		boostLevel = i;
		boostTimer = 0;
		if(i == 2) {
			boostDuration = 50;
		} else if(i == 3) {
			boostDuration = 300;
		} else if(i == 4) {
			boostDuration = 50;
		}
	}

	public final boolean isAttacking() {
		return animFrame == 9 || animFrame == 10 || animFrame == 11 || animFrame == 12 || animFrame == 13 || animFrame == 14;
	}

	@Override
	public final void update() {
		// Each attack image lasts 2 ticks, so 9, 10, 11 takes 6 ticks. On reaching 0, the size
		// returns to 80x80 in modes 2 and 3 and to 70x70 in modes 1 and 4; other modes keep their
		// size.
		if(animFrame != 0) {
			animTimer++;
			if(animTimer >= animDelay) {
				animTimer = 0;
				if(animFrame == 9) {
					animFrame = 10;
				} else if(animFrame == 10) {
					animFrame = 11;
				} else if(animFrame == 11) {
					animFrame = 0;
				} else if(animFrame == 12) {
					animFrame = 13;
				} else if(animFrame == 13) {
					animFrame = 14;
				} else if(animFrame == 14) {
					animFrame = 0;
				}
				if(animFrame == 0) {
					if(mode == 2 || mode == 3) {
						width = 80;
						height = 80;
					} else if(mode == 1) {
						width = 70;
						height = 70;
					} else if(mode == 4) {
						width = 70;
						height = 70;
					}
				}
			}
		}
		stepTimer++;
        if(stepTimer >= stepDelay) {
            stepTimer = 0;
            // Mode 1 loops frames 1 to 8, changing every 2 ticks.
            if(mode == 1) {
                stepDelay = 2;
                if(frame == 1) {
                    frame = 2;
                } else if(frame == 2) {
                    frame = 3;
                } else if(frame == 3) {
                    frame = 4;
                } else if(frame == 4) {
                    frame = 5;
                } else if(frame == 5) {
                    frame = 6;
                } else if(frame == 6) {
                    frame = 7;
                } else if(frame == 7) {
                    frame = 8;
                } else if(frame == 8) {
                    frame = 1;
                }
            } else if(mode == 2) {
                // Frames 1, 2 and 3 are held for 5, 5 and 4 ticks, then the sprite switches to
                // mode 3. A jump therefore lasts 14 ticks unless an attack skips a frame.
                if(frame == 1) {
                    frame = 2;
                    stepDelay = 5;
                } else if(frame == 2) {
                    frame = 3;
                    stepDelay = 4;
                } else if(frame == 3) {
                    setMode(3);
                }
            } else if(mode == 3) {
                // Mode 3 runs frames 4, 5 and 6, then stays on 6.
                if(frame == 4) {
                    frame = 5;
                    stepDelay = 5;
                } else if(frame == 5) {
                    frame = 6;
                    stepDelay = 8;
                }
            } else if(mode == 5) {
                // Frames 1 to 3 play once, then 4 to 8 loop every 3 ticks. Frames 9 to 11 end the
                // mode by switching to mode 3 at x 60, and any other frame restarts the loop at 4.
                if(frame == 1) {
                    frame = 2;
                } else if(frame == 2) {
                    frame = 3;
                } else if(frame == 3) {
                    frame = 4;
                    stepDelay = 3;
                } else if(frame == 4) {
                    frame = 5;
                } else if(frame == 5) {
                    frame = 6;
                } else if(frame == 6) {
                    frame = 7;
                } else if(frame == 7) {
                    frame = 8;
                } else if(frame == 8) {
                    frame = 4;
                } else if(frame == 9) {
                    frame = 10;
                } else if(frame == 10) {
                    frame = 11;
                } else if(frame == 11) {
                    setMode(3);
                    setX(60);
                } else {
                    frame = 4;
                }
            } else if(mode == 4) {
                if(frame == 1) {
                    frame = 1;
                }
            } else if(mode == 6) {
                if(frame == 1) {
                    frame = 2;
                } else if(frame == 2) {
                    frame = 3;
                } else if(frame == 3) {
                    frame = 1;
                }
            } else if(mode == 7) {
                // Each of frames 15, 16 and 17 shows for 10 ticks. mode is then set to 0 directly
                // rather than through setMode, so the size and step delay stay as they were.
                if(frame == 15) {
                    frame = 16;
                } else if(frame == 16) {
                    frame = 17;
                } else {
                    mode = 0;
                    frame = 0;
                }
            }
        }
        if(powerStage != 0) {
            stageTimer++;
            if(stageTimer >= stageDelay) {
                stageTimer = 0;
                if(powerStage == 1) {
                    powerStage = 2;
                } else if(powerStage == 2) {
                    powerStage = 3;
                } else if(powerStage == 3) {
                    powerStage = 4;
                } else if(powerStage == 4) {
                    powerStage = 5;
                } else if(powerStage == 5) {
                    powerStage = 6;
                } else if(powerStage == 6) {
                    powerStage = 7;
                } else if(powerStage == 7) {
                    powerStage = 8;
                } else if(powerStage == 8) {
                    powerStage = 9;
                } else if(powerStage == 9) {
                    powerStage = 10;
                } else if(powerStage == 10) {
                    powerStage = 11;
                } else if(powerStage == 11) {
                    powerStage = 12;
                } else if(powerStage == 12) {
                    powerStage = 0;
                }
            }
        }
        // The flight rises 3 px per tick for ticks 1 to 29 (87 px), holds for ticks 30 to 79,
        // moves left 8 px per tick for ticks 80 to 119 (320 px) and ends at tick 120. flyX and
        // flyY keep their last values afterwards.
        if(flying) {
            flightTime++;
            if(flightTime < 30) {
                flyY -= 3;
            } else if(flightTime < 30 || flightTime >= 80) {
                if(flightTime >= 80 && flightTime < 120) {
                    flyX -= 8;
                } else if(flightTime >= 120) {
                    flying = false;
                }
            }
        }
        if(boostLevel != 1) {
            boostTimer++;
            if(boostTimer > boostDuration) {
                boostLevel = 1;
            }
        }
    }

	public final int getJumpCount() {
		return jumpCount;
	}

	public final int getReserve() {
		return reserve;
	}

	public final void addReserve() {
	    reserve++;
	}

	/**
	 * Health is set to 0 in both cases. The return value is true only when a reserve life was
	 * spent.
	 */
	public final boolean useReserve() {
		boolean result = false;
        if(reserve <= 0) {
            health = 0;
        } else {
            reserve--;
            health = 0;
            result = true;
        }
        return result;
	}

	/**
	 * Example: health 3 gives 0.6.
	 */
	public final float getHealthFraction() {
		return 1.0F * health / 5.0F;
	}

	public final boolean isFullHealth() {
		return health == 5;
	}

	/**
	 * True while reserves remain, or, with none left, while health is above 0.
	 */
	public final boolean isProtected() {
		return reserve > 0 || reserve == 0 && health > 0;
	}

	/**
	 * Same as startPower(false), so it has no effect while a power sequence is running.
	 */
	public final void resetPower() {
		startPower(false);
	}
}
