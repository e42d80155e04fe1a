/*
 * Short one-shot effect: it starts at frame 1 in mode 1, and update advances a frame on every
 * third call. After frame 3 it drops to mode 0 and frame 0, where updating and drawing stop.
 */
package com.lorrorel.game.devil2_cave.logic;

/*
 * The explosion.
 *
 */
public final class Explosion extends Sprite
{
    private int frameTimer,frameDelay;
    
    public Explosion(int posx,int posy)
    {
        x = posx;
        y = posy;
        width = 58;
        height = 70;
        frame = 1;
        mode = 1;
        frameDelay = 3;
        frameTimer = 0;
    }

    @Override
    public final void update()
    {
        if(mode == 0) return;
        frameTimer++;
        if (frameTimer >= frameDelay){
            frameTimer = 0;

            if (frame == 1)
                frame = 2;
            else if (frame == 2)
                frame = 3;
            else if (frame == 3)
            { frame = 0; mode = 0; }
        }
    }
}
