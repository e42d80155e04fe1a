/*
 * Flying foe with six hit points whose type picks its look: type 1 starts in mode 1, any other
 * type in mode 2. hit counts life down, and at zero setMode(4) switches to a 185x195 death
 * animation. update plays that animation over five frames before ending in mode 0. update advances
 * frames once every frameDelay calls, 3 while alive and 6 once dying.
 */
package com.lorrorel.game.devil2_cave.logic;

public final class Flyer extends Sprite
{
    private int frameTimer,frameDelay,life;
    private int type;
    
    public Flyer(int posx,int posy,int type)
    {
        x = posx;
        y = posy;
        width = 110;
        height = 86;
        frameDelay = 3;
        frameTimer = 0;
        life = 6;
        this.type = type;
        if(this.type == 1) setMode(1);
        else setMode(2);
    }
    
    public final void hit()
    {
        // Hits are ignored in mode 0 and mode 4, so a dying flyer cannot lose more life or restart
        // its death animation.
        if(mode != 0 && mode != 4){
            life--;
            if(life <= 0){
                setMode(4); //die
            }
        }
    }
    
    public final int getType()
    {
        return type;
    }
    
    @Override
    public final void setMode(int newmode)
    {
        if(newmode == 1){
            frame = 1;
            setSize(110, 86);
        }
        else if(newmode == 2){
            // Type 1 starts mode 2 at frame 2 because its loop runs over frames 2 to 6; other
            // types loop frames 1 to 4 at 115x90.
            if(type == 1){
                frame = 2;
                setSize(110, 86);
            }
            else{
                frame = 1;
                setSize(115, 90);
            }
        }
        else if(newmode == 4){
            frame = 1;
            life = 0;
            frameDelay = 6;
            frameTimer = 0;
            // Growing from 110x86 keeps the centre: x shifts by (110-185)/2 = -37 and y by
            // (86-195)/2 = -54, as integer division truncates toward zero.
            setSize(185, 195); 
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

            if(mode == 1){
                // Mode 1 holds a still frame 1 instead of animating.
                frame = 1;
            }
            else if(mode == 2){
                if(type == 1){
                    if (frame == 2)
                        frame = 3;
                    else if (frame == 3)
                        frame = 4;
                    else if (frame == 4)
                        frame = 5;
                    else if (frame == 5)
                        frame = 6;
                    else if (frame == 6)
                        frame = 2;
                }
                else{
                    if (frame == 1)
                        frame = 2;
                    else if (frame == 2)
                        frame = 3;
                    else if (frame == 3)
                        frame = 4;
                    else if (frame == 4)
                        frame = 1;
                }
            }
            else if(mode == 4){
                if (frame == 1)
                    frame = 2;
                else if (frame == 2)
                    frame = 3;
                else if (frame == 3)
                    frame = 4;
                else if (frame == 4)
                    frame = 5;
                else if (frame == 5){
                    mode = 0;
                    frame = 0;
                }
            }
        }
    }
}
