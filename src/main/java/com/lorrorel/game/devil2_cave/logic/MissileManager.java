/*
 * Holds the live Missile list. spawn appends one, updateAll advances each active one and removes
 * the inactive ones, and getSprites returns the same list to other code.
 */
package com.lorrorel.game.devil2_cave.logic;

import java.util.Iterator;
import java.util.LinkedList;

public final class MissileManager {
    /**
     * spawn is the only method here that adds to the list, and updateAll casts every element to
     * Missile.
     */
    private LinkedList sprites = new LinkedList();

    public final void updateAll() {
        // Missiles whose isActive() is false are dropped through iterator.remove(), which avoids
        // ConcurrentModificationException. The others get updateTween().
        Iterator iterator = this.sprites.iterator();
        while (iterator.hasNext()) {
            Missile missile = (Missile) iterator.next();
            if (missile.isActive()) {
                missile.updateTween();
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * New missiles go to the end, so updateAll processes them in spawn order.
     */
    public final void spawn(int hits, int dropCount, int tier) {
        this.sprites.add(new Missile(this, hits, dropCount, tier));
    }

    public final LinkedList getSprites() {
        return this.sprites;
    }
}
