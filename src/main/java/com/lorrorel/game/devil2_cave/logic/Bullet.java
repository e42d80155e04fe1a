/*
 * Projectile sprite with three behaviours chosen by mode. Modes 1 and 2 travel against their speed
 * values and loop frames 1 to 3, while mode 3 drifts down and right, plays frames 1 to 3 once and
 * then clears itself to mode 0. setMode sets the size and start frame, move shifts the position,
 * and update advances the animation on each call.
 */
package com.lorrorel.game.devil2_cave.logic;

/**
 * Bullet.
 */
public final class Bullet extends Sprite
{
    private int frameTimer,frameDelay;
    private int speedX,speedY;

    public final void move()
    {
        if(mode == 1){
            x -= speedX;
            y -= speedY;
        }
        else if(mode == 2){
            // Mode 2 moves one pixel less per call horizontally than mode 1; with speedX 5, x
            // drops by 4 instead of 5.
            x -= speedX - 1;
            y -= speedY;
        }
        else if(mode == 3){
            x += 4;
            y += 2;
        }
    }

    @Override
    public final void setMode(int newmode)
    {
        if(newmode == 1){
            frame = 1;
            setSize(35,35);
        }
        else if(newmode == 2){
            frame = 1;
            setSize(50,50);
        }
        else if(newmode == 3){
            frame = 1;
            // frameDelay starts at 0, so before mode 3 first sets it to 6, modes 1 and 2 advance a
            // frame on every update call.
            frameDelay = 6;
            frameTimer = 0;
            setSize(80, 80);
        }
        mode = newmode;
    }

    @Override
    public final void update()
    {
        if(mode == 0) return;
        frameTimer++;
        if (frameTimer >= frameDelay){
            frameTimer = 0;

            if(mode == 1 || mode == 2){
                if (frame == 1)
                    frame = 2;
                else if (frame == 2)
                    frame = 3;
                else if (frame == 3)
                    frame = 1;
            }
            else if(mode == 3){
                if (frame == 1)
                    frame = 2;
                else if (frame == 2)
                    frame = 3;
                else if (frame == 3){
                    // Mode 0 ends the one-shot animation, after which update returns early and
                    // Sprite's draw methods skip it.
                    mode = 0;
                    frame = 0;
                }
            }
        }
    }

}
