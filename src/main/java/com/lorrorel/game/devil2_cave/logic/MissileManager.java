package com.lorrorel.game.devil2_cave.logic;

import java.util.Iterator;
import java.util.LinkedList;

public final class MissileManager {
    private LinkedList sprites = new LinkedList();

    public final void updateAll() {
        // Missiles whose isActive() is false are dropped through iterator.remove(), which avoids
        // ConcurrentModificationException. The others get updateTween().
        Iterator iterator = this.sprites.iterator();
        while (iterator.hasNext()) {
            Missile sprite = (Missile) iterator.next();
            if (sprite.isActive()) {
                sprite.updateTween();
            } else {
                iterator.remove();
            }
        }
    }

    public final void spawn(int variant, int lifetime, int damage) {
        this.sprites.add(new Missile(this, variant, lifetime, damage));
    }

    /**
     * Returns the live list, so changes made through it affect updateAll.
     */
    public final LinkedList getSprites() {
        return this.sprites;
    }
}
