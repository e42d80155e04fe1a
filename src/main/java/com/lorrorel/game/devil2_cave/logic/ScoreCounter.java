/*
 * Holds only plain public int fields, all starting at 0, with no methods; callers read and write
 * them directly.
 */
package com.lorrorel.game.devil2_cave.logic;

/**
 * Kill and damage tallies that GameModel pays out once a weapon or swoop ends.
 */
public final class ScoreCounter {
    public int hitBoxKills;
    public int hitBoxBossDamage;
    public int altHitBoxKills;
    public int altHitBoxBossDamage;
    public int swoopHits;
    public int projectileHits;
}
