/*
 * Enemy sprite driven by a counter that steps the frame each time it reaches frameLimit. Mode 4 is
 * a fly-in whose course depends on entryType. Mode 1 idles on one of two eight-frame loops chosen
 * by variant. Mode 2 holds frame 1 at 80x100, and mode 3 plays nine frames at 140x113 and ends in
 * mode 0. isAlive is false in modes 0 and 3, so a shooter running its mode-3 frames already reads
 * as not alive.
 */
package com.lorrorel.game.devil2_cave.logic;

public final class Shooter extends Sprite {
	private int entryType;
    private int counter;
    private int variant;
    private int frameLimit;
    private boolean fast;
    private boolean ready;

    /**
     * A flying shooter starts in mode 4 at frame 9. Otherwise it idles in mode 1 on frames 1-8
     * for variant 1 or 13-20 for variant 2. The boolean variant maps to 2 when true and 1 when
     * false.
     */
    public Shooter(int startX, int y, boolean fast, boolean flying, boolean variant, int entryType) {
        this.counter = 0;
        this.x = startX;
        this.y = y;
        this.width = 111;
        this.height = 87;
        this.counter = 0;
        // With frameLimit 3, the frame changes on every third update.
        this.frameLimit = 3;
        this.fast = fast;
        if (flying) {
            this.mode = 4;
            this.frame = 9;
            if (variant) {
                this.variant = 2;
            } else {
                this.variant = 1;
            }
            this.entryType = entryType;
        } else {
            this.mode = 1;
            if (variant) {
                this.variant = 2;
                this.frame = 13;
            } else {
                this.variant = 1;
                this.frame = 1;
            }
            this.entryType = entryType;
        }
        this.ready = true;
        setHitBox(10, 5, 15, 0);
    }

    public final boolean isFast() {
        return this.fast;
    }

    public final boolean isAlive() {
        return (this.mode == 0 || this.mode == 3) ? false : true;
    }

    public final int getVariant() {
        return this.variant;
    }

    public final int getEntryType() {
        return this.entryType;
    }

    @Override
    public final void setMode(int mode) {
        // Asking for the current mode does nothing. Modes 1 and 4 only store the number and keep
        // frame, counter and size, so entering mode 1 depends on the fallback branches below to
        // land on a loop frame.
        if (mode != this.mode) {
            if (mode == 2) {
                this.frame = 1;
                this.counter = 0;
                setSize(80, 100);
            } else if (mode == 3) {
                this.frame = 1;
                this.counter = 0;
                setSize(140, 113);
            }
            this.mode = mode;
        }
    }

    @Override
    public final int getMode() {
        return this.mode;
    }

    @Override
    public final int getFrame() {
        return this.frame;
    }

    @Override
    public final void update() {
        this.counter++;
        // The exact comparison holds because the counter is zeroed on every step and frameLimit
        // rises from 3 to 7 only right after such a reset.
        if (this.counter == this.frameLimit) {
            this.counter = 0;
            if (this.mode == 1) {
                if (this.variant == 1) {
                    if (this.frame == 1) {
                        this.frame = 2;
                    } else if (this.frame == 2) {
                        this.frame = 3;
                    } else if (this.frame == 3) {
                        this.frame = 4;
                    } else if (this.frame == 4) {
                        this.frame = 5;
                    } else if (this.frame == 5) {
                        this.frame = 6;
                    } else if (this.frame == 6) {
                        this.frame = 7;
                    } else if (this.frame == 7) {
                        this.frame = 8;
                    } else if (this.frame == 8) {
                        this.frame = 1;
                    } else {
                        this.frame = 1;
                    }
                } else if (this.frame == 13) {
                    this.frame = 14;
                } else if (this.frame == 14) {
                    this.frame = 15;
                } else if (this.frame == 15) {
                    this.frame = 16;
                } else if (this.frame == 16) {
                    this.frame = 17;
                } else if (this.frame == 17) {
                    this.frame = 18;
                } else if (this.frame == 18) {
                    this.frame = 19;
                } else if (this.frame == 19) {
                    this.frame = 20;
                } else if (this.frame == 20) {
                    this.frame = 13;
                } else {
                    // Likewise, any frame outside 13-20 restarts the variant-2 loop at 13.
                    this.frame = 13;
                }
            } else if (this.mode == 2) {
                // Mode 2 keeps frame 1, which setMode(2) set, so the image does not change.
                if (this.frame == 1) {
                    this.frame = 1;
                }
            } else if (this.mode == 3) {
                if (this.frame == 1) {
                    this.frame = 2;
                } else if (this.frame == 2) {
                    this.frame = 3;
                } else if (this.frame == 3) {
                    this.frame = 4;
                } else if (this.frame == 4) {
                    this.frame = 5;
                } else if (this.frame == 5) {
                    this.frame = 6;
                } else if (this.frame == 6) {
                    this.frame = 7;
                } else if (this.frame == 7) {
                    this.frame = 8;
                } else if (this.frame == 8) {
                    // Frames 1-8 change every 3 updates, so frame 9 arrives on update 24 after
                    // setMode(3). It is then held 7 updates, and mode 0 comes on update 31.
                    // frameLimit stays 7 afterward.
                    this.frame = 9;
                    this.frameLimit = 7;
                } else if (this.frame == 9) {
                    // In mode 0 the counter keeps running but no branch changes the frame.
                    this.mode = 0;
                    this.frame = 0;
                }
            } else if (this.mode == 4) {
                // Stage 1 plays frames 9-12 and then goes to the idle loop for its variant. Stages
                // 2 and 3 hold frame 9, and any other entryType keeps its frame.
                if (this.entryType == 1) {
                    if (this.frame == 9) {
                        this.frame = 10;
                    } else if (this.frame == 10) {
                        this.frame = 11;
                    } else if (this.frame == 11) {
                        this.frame = 12;
                    } else if (this.frame == 12) {
                        // With entryType 1, starting at frame 9, frames 10, 11 and 12 come on
                        // updates 3, 6 and 9. On update 12 the sprite enters mode 1 on frame 1 or
                        // 13, depending on variant.
                        if (this.variant == 1) {
                            this.frame = 1;
                        } else {
                            this.frame = 13;
                        }
                        this.mode = 1;
                    }
                } else if (this.entryType == 2) {
                    // Entry types 2 and 3 never leave mode 4 through update; only setMode moves
                    // them on.
                    this.frame = 9;
                } else if (this.entryType == 3) {
                    this.frame = 9;
                }
            }
        }
    }
}
