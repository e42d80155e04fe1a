/*
 * Enemy sprite placed at a given point in a 95x50 box, with mode choosing size and animation.
 * Modes 1 and 2 loop frames 1 to 8, while mode 3 plays frames 1 to 6 once and then sets mode 0, so
 * later update and draw calls do nothing.
 */
package com.lorrorel.game.devil2_cave.logic;

/**
 * Enemy.
 */
public final class Enemy extends Sprite
{
    private int frameTimer,frameDelay;
    
    public Enemy(int posx,int posy)
    {
        x = posx;
        y = posy;
        width = 95;
        height = 50;
        frameDelay = 3;
        frameTimer = 0;
        // The box is already 95x50, so setSize shifts the position by 0 and the enemy stays
        // exactly at posx, posy.
        setMode(1);
    }
    
    @Override
    public final void setMode(int newmode)
    {
        if(newmode == 1){
            frame = 1;
            setSize(95,50);
        }
        else if(newmode == 2){
            frame = 1;
            setSize(70,40);
        }
        else if(newmode == 3){
            frame = 1;
            // Growing from 95x50 keeps the centre: x moves by (95-120)/2 = -12 and y by (50-120)/2
            // = -35.
            setSize(120, 120);
        }
        mode = newmode;
    }

    @Override
    public final void update()
    {
        if(mode == 0) return;
        frameTimer++;
        // With frameDelay 3 the frame advances on every third call, so the mode 3 sequence from
        // frame 1 to mode 0 takes 18 calls.
        if (frameTimer >= frameDelay){
            frameTimer = 0;

            if(mode == 1 || mode == 2){
                if (frame == 1)
                    frame = 2;
                else if (frame == 2)
                    frame = 3;
                else if (frame == 3)
                    frame = 4;
                else if (frame == 4)
                    frame = 5;
                else if (frame == 5)
                    frame = 6;
                else if (frame == 6)
                    frame = 7;
                else if (frame == 7)
                    frame = 8;
                else if (frame == 8)
                    frame = 1;
            }
            else if(mode == 3){
                if (frame == 1)
                    frame = 2;
                else if (frame == 2)
                    frame = 3;
                else if (frame == 3)
                    frame = 4;
                else if (frame == 4)
                    frame = 5;
                else if (frame == 5)
                    frame = 6;
                else if (frame == 6){
                    // Ending in mode 0 makes update return at once from then on.
                    mode = 0;
                    frame = 0;
                }
            }
        }
    }
}
