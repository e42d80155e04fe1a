/*
 * Keeps three kinds of attack: the slash drawn by the sprite itself, darts kept as Points, and
 * Player2 shots. Fire calls only append to a queue under its lock. Either update method first
 * moves everything queued into the live lists, so the render thread walks those lists without
 * locking. ammo and type are set by setPower. The slash copies type into kind when it starts, so
 * changing power in the middle of a slash does not change its sheet.
 */
package com.lorrorel.game.devil2_cave.logic;

import android.graphics.Point;

import java.util.LinkedList;

/**
 * The player's weapons. The sprite itself is the sword slash (mode 1 while it runs); darts fly as
 * points and charged specials as Player2 shots. Fire calls may come from the UI thread while the
 * render thread walks the lists, so new darts and shots wait in a queue until the next update.
 */
public final class Boss extends Sprite {
    /** Slash frames, each shown for two updates; dart and special speed in px per update. */
    private static final int SLASH_FRAMES = 4, SPEED = 13;

    /**
     * Public and written directly by callers as well as by setPower and fireBullet.
     */
    public int ammo;
    private int type;
    /**
     * A copy of type taken at the moment the current slash was fired.
     */
    private int kind;
    /**
     * Counts updates while a slash runs, so frames advance on every second update.
     */
    private int tick;
    /**
     * Only the render thread touches this list and shots, during updates and draws.
     */
    private final LinkedList<Point> points = new LinkedList<>();
    private final LinkedList<Player2> shots = new LinkedList<>();
    /**
     * Holds Points and Player2 shots together in firing order until the next update; it is guarded
     * by its own monitor.
     */
    private final LinkedList<Object> queue = new LinkedList<>();

    /** Starts the slash at (x, y); false while one is still running. */
    public final boolean fireNormal(int x, int y) {
        // Rejects a second slash until updateBeam ends the first one.
        if (this.mode == 1) {
            return false;
        }
        // The slash takes the power type it is fired with: powered slashes use the bigger sheet.
        this.kind = this.type;
        this.x = x;
        this.y = y;
        this.width = this.kind == 0 ? 110 : 180;
        this.height = this.kind == 0 ? 60 : 68;
        this.mode = 1;
        this.frame = 1;
        this.tick = 0;
        return true;
    }

    public final void updateBeam() {
        // Frame starts at 1 and rises on ticks 2, 4 and 6. On tick 8 it would reach 5, which is
        // over 4, so the slash ends after 8 updates.
        if (this.mode == 1 && ++this.tick % 2 == 0 && ++this.frame > SLASH_FRAMES) {
            this.mode = 0;
            this.frame = 0;
        }
    }

    public final int getKind() {
        return this.kind;
    }

    public final int getType() {
        return this.type;
    }

    /** Throws a dart; unless free, it needs and spends one of the ammo. */
    public final boolean fireBullet(int x, int y, boolean free) {
        // A free dart skips both the ammo check and the ammo spend.
        if (!free) {
            // With no ammo, nothing is queued and the caller gets false.
            if (this.ammo <= 0) {
                return false;
            }
            this.ammo--;
        }
        synchronized (this.queue) {
            this.queue.add(new Point(x, y));
        }
        return true;
    }

    /** Level 1 is the power dart (50x50), level 2 the power sword (169x75). */
    public final boolean fireSpecial(int level, int x, int y) {
        // Any level other than 1 gives the sword shot.
        Player2 shot = level == 1 ? new Player2(1, x, y, 50, 50) : new Player2(2, x, y, 169, 75);
        synchronized (this.queue) {
            this.queue.add(shot);
        }
        // Always true, because specials spend no ammo here.
        return true;
    }

    /**
     * Everything queued that is not a Point is cast to Player2, which holds because only those two
     * types are ever added.
     */
    private void takeQueued() {
        synchronized (this.queue) {
            for (Object o : this.queue) {
                if (o instanceof Point) {
                    this.points.add((Point) o);
                } else {
                    this.shots.add((Player2) o);
                }
            }
            this.queue.clear();
        }
    }

    public final void updateSwoops() {
        // Whichever update runs first drains both darts and shots from the queue.
        takeQueued();
        for (Point point : this.points) {
            // Darts only move to the right, 13 px per update.
            point.x += SPEED;
        }
    }

    public final void updateShots() {
        takeQueued();
        for (Player2 shot : this.shots) {
            shot.update();
            // update() runs first, so a shot moves only while its mode is 1 after that update.
            if (shot.getMode() == 1) {
                shot.moveX(SPEED);
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so the caller sees later moves and clears.
     */
    public final LinkedList getSwoopPoints() {
        return this.points;
    }

    public final LinkedList getShots() {
        return this.shots;
    }

    /** Loads darts: type 1 with amount darts; (0, 0) once they are gone. */
    public final void setPower(int type, int amount) {
        // Replaces the ammo count instead of adding to it, so (0, 0) empties it.
        this.type = type;
        this.ammo = amount;
    }

    public final boolean hasPower(int amount) {
        return this.ammo >= amount;
    }

    /**
     * Stops the slash and drops every dart and shot, including ones still queued; ammo, type and
     * kind are kept.
     */
    public final void clearAll() {
        synchronized (this.queue) {
            this.queue.clear();
        }
        this.points.clear();
        this.shots.clear();
        this.mode = 0;
        this.frame = 0;
    }
}
