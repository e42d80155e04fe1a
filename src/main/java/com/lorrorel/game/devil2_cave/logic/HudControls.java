/*
 * Holds every HUD value that is measured in frames and advances them in tick(), once per render
 * update. Touch code calls press and release on the UI thread, and rendering reads the getters.
 * Most buttons have fixed rectangles in RECTS; button 7 is instead read from a moving Swinger. The
 * end sequence runs in three steps, one step per tick: the fade reaches fadeTarget, then the fail
 * overlay moves across the screen, then the tap button starts. isReady turns true only after the
 * tap button has started and its state is 2.
 */
package com.lorrorel.game.devil2_cave.logic;

import android.graphics.Point;

/**
 * HUD state in the 569x320 game space: button rectangles and their pressed looks, the charge aura,
 * flash, shake, pickup message, hurt banner, the end sequence, the touch-area hints and the store
 * badge. press and release come from the UI thread, tick and the getters from the render thread.
 */
public final class HudControls {
    public static final int cellWidth = 12, cellHeight = 16;
    public static final int frameWidth = 80, frameHeight = 32;
    public static final int barOffsetX = 35, barOffsetY = 24, barWidth = 100, barHeight = 8;
    public static final int fillOffsetX = 35, fillOffsetY = 8, fillScale = 100, fillHeight = 10;
    public static final int iconWidth = 30, iconHeight = 30;
    public static final int iconOffsetX = 165, iconOffsetY = 10;

    /** Frames a full charge takes, and frames the weapon buttons (5, 6) look pressed. */
    private static final int FULL_CHARGE = 30, WEAPON_PRESS = 6;

    /** left, top, right, bottom of the fixed buttons, by id; 7 follows the tap button. */
    private static final int[][] RECTS = new int[11][];
    static {
        // For example, id 3 is the 40x40 square in the top-right corner, from (529, 0) to (569,
        // 40).
        RECTS[1] = new int[] { 70, 250, 130, 310 };
        RECTS[2] = new int[] { 499, 250, 559, 310 };
        RECTS[3] = new int[] { 529, 0, 569, 40 };
        RECTS[5] = new int[] { 519, 185, 559, 225 };
        RECTS[6] = new int[] { 449, 185, 489, 225 };
        RECTS[8] = new int[] { 519, 130, 559, 170 };
        RECTS[9] = new int[] { 385, 8, 435, 18 };
        RECTS[10] = new int[] { 184, 170, 384, 210 };
    }

    /**
     * Indexed by button id from 0 to 10; press or release with any other id throws.
     */
    private final boolean[] pressed = new boolean[11];
    /**
     * Counts down the frames that the weapon buttons keep their pressed look.
     */
    private int weaponTicks;
    private boolean charging;
    private int chargeTicks;
    private int flashCount, flashTicks;
    private int shakeTicks;
    private int messageIndex, messageAlpha;
    private final Point messagePosition = new Point();
    private int bannerIndex, bannerTicks;
    /**
     * Stays true until startFade, and nothing shown here sets it back to true.
     */
    private boolean hidden = true;
    private int fadeAlpha, fadeTarget;
    private boolean failed, tap;
    private int failX;
    private final Swinger tapButton = new Swinger(100);
    private final Tween leftButton = new Tween(-280, 80, 280, 180);
    private final Tween rightButton = new Tween(569, 80, 280, 180);
    /**
     * Placed at the top-left corner of rectangle 9, and its 50x10 size matches that rectangle.
     */
    private final Gauge badge = new Gauge(RECTS[9][0], RECTS[9][1]);
    private final Point origin = new Point(5, 5);
    private final Point panel = new Point(5, 48);

    public HudControls() {
        // The touch-area hints slide in at the start of a run, blink a while, then slide out.
        leftButton.start(-280, 0, 60, true);
        rightButton.start(569, 289, 60, true);
    }

    public void tick() {
        // On reaching 0, both weapon buttons are cleared, even if only one of them was pressed.
        if (weaponTicks > 0 && --weaponTicks == 0) {
            pressed[5] = pressed[6] = false;
        }
        if (charging) {
            // There is no cap on the count; anything at 30 or more counts as a full charge.
            chargeTicks++;
        }
        if (flashTicks > 0) {
            flashTicks--;
        }
        if (shakeTicks > 0) {
            shakeTicks--;
        }
        if (messageAlpha > 0) {
            // A message fades from 255 to 0 in 32 ticks and rises 1 px on each of them.
            messageAlpha = Math.max(0, messageAlpha - 8);
            messagePosition.y--;
        }
        if (bannerIndex != 0 && ++bannerTicks % 2 == 0) {
            // The banner runs 1, 2, 3 and then 0, changing every second tick, so it is gone 6
            // ticks after showHit.
            bannerIndex = bannerIndex == 3 ? 0 : bannerIndex + 1;
        }
        // End sequence: the screen darkens to the target alpha, the fail overlay slides across,
        // then the tap button slides in.
        if (!hidden && !failed) {
            // With a target of 90, the fade reaches it after 18 ticks.
            fadeAlpha = Math.min(fadeTarget, fadeAlpha + 5);
            failed = fadeAlpha == fadeTarget;
        } else if (failed && failX < 569) {
            // The overlay moves 30 px per tick, so it passes 569 after 19 ticks.
            failX += 30;
        } else if (failed && !tap) {
            tap = true;
            tapButton.start(0, 184, -1, false);
        }
        // The tweens and the badge advance on every tick, whatever step the end sequence is at.
        tapButton.updateTween();
        leftButton.updateTween();
        rightButton.updateTween();
        badge.update();
    }

    public void press(int id) {
        pressed[id] = true;
        if (id == 5 || id == 6) {
            // Weapons fire on the press itself and reset() never releases 6, so their pressed
            // look only lasts a few frames.
            weaponTicks = WEAPON_PRESS;
        }
    }

    public void release(int id) {
        pressed[id] = false;
    }

    /**
     * Weapon buttons count while their short pressed look lasts.
     */
    public int getPressedCount() {
        int count = 0;
        for (boolean p : pressed) {
            if (p) {
                count++;
            }
        }
        return count;
    }

    public int slotLeft(int id) {
        return id == 7 ? tapButton.getX() : RECTS[id][0];
    }

    public int slotTop(int id) {
        return id == 7 ? tapButton.getY() : RECTS[id][1];
    }

    public int slotRight(int id) {
        return id == 7 ? tapButton.getRight() : RECTS[id][2];
    }

    public int slotBottom(int id) {
        return id == 7 ? tapButton.getBottom() : RECTS[id][3];
    }

    /** 1-based cell of the button strip: jump and weapon A use cells 1/2, fire and B 3/4. */
    public int getSlotIndex(int id) {
        // For example, id 2 gives cell 3, or cell 4 while pressed; id 1 gives cell 1, or cell 2
        // while pressed.
        int first = id == 2 || id == 6 ? 3 : 1;
        return pressed[id] ? first + 1 : first;
    }

    public boolean isReady() {
        return tap && tapButton.state == 2;
    }

    public void startCharge() {
        charging = true;
        // Each new charge starts counting again from 0.
        chargeTicks = 0;
    }

    public boolean isCharging() {
        return charging;
    }

    public boolean isFullyCharged() {
        return chargeTicks >= FULL_CHARGE;
    }

    public void stopCharge() {
        // chargeTicks is not reset here, so isFullyCharged and isFireSword still describe the last
        // charge after it is released.
        charging = false;
    }

    /** Cell 1..4 of the charge aura, cycling while charging; 0 hides it. */
    public int getChargeFrame() {
        // For example, after 5 ticks of charging the frame is 5 / 2 % 4 + 1, which is 3.
        return charging ? chargeTicks / 2 % 4 + 1 : 0;
    }

    public boolean isFireSword() {
        return isFullyCharged();
    }

    public void showEffect(int n) {
        flashCount = n;
        // The flash lasts 15 ticks.
        flashTicks = 15;
    }

    public boolean isFlashing() {
        return flashTicks > 0;
    }

    public int getFlashCount() {
        return flashCount;
    }

    public static int getFlashLeft() {
        // The flash box spans 224 to 344 by 100 to 220, a 120x120 square centred on the 569x320
        // space.
        return 224;
    }

    public static int getFlashTop() {
        return 100;
    }

    public static int getFlashRight() {
        return 344;
    }

    public static int getFlashBottom() {
        return 220;
    }

    public void shake() {
        shakeTicks = 20;
    }

    public boolean isShaking() {
        return shakeTicks > 0;
    }

    public float getShakeAngle() {
        // Starting from 20, the angle is +2 on ticks 20, 17, 16 and so on, -2 on ticks 19, 18, 15
        // and so on, and 0 at the end.
        return shakeTicks == 0 ? 0 : shakeTicks % 4 < 2 ? 2 : -2;
    }

    public void showHit() {
        // Calling this again while the banner shows restarts it from the first step.
        bannerIndex = 1;
        bannerTicks = 0;
    }

    public int getBannerIndex() {
        return bannerIndex;
    }

    public void showBonus(int action, int x, int y) {
        messageIndex = action;
        messageAlpha = 255;
        messagePosition.set(x, y);
    }

    public boolean isMessageShown() {
        return messageAlpha > 0;
    }

    public int getMessageIndex() {
        return messageIndex;
    }

    public int getMessageAlpha() {
        return messageAlpha;
    }

    public Point getMessagePosition() {
        return messagePosition;
    }

    /** Starts the end sequence, darkening the screen to alpha n. */
    public void startFade(int n) {
        // Once failed is true, a new target has no effect on the sequence.
        hidden = false;
        fadeTarget = n;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getFadeAlpha() {
        return fadeAlpha;
    }

    public boolean isFailed() {
        return failed;
    }

    public int getFailX() {
        return failX;
    }

    public boolean hasTap() {
        return tap;
    }

    public Tween getTapButton() {
        return tapButton;
    }

    public Tween getLeftButton() {
        return leftButton;
    }

    public Tween getRightButton() {
        return rightButton;
    }

    public Gauge getBadge() {
        return badge;
    }

    public Point getOrigin() {
        return origin;
    }

    public Point getPanelPosition() {
        return panel;
    }

    public int getAnchorX() {
        return 480;
    }

    public int getAnchorY() {
        return 3;
    }
}
