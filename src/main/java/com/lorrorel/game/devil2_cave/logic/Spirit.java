/*
 * Spirit sprite that stays dormant in mode 0, flies in mode 1 after respawn, and plays a burst in
 * mode 2 once its life is used up. It keeps its own frame counter frame3, which getFrame returns
 * in place of the inherited frame. update advances frame3 on every third call, and only while the
 * spirit is active.
 */
package com.lorrorel.game.devil2_cave.logic;

public final class Spirit extends Sprite
{
    private int frameTimer,frameDelay,life,frame3;
    
    public Spirit() 
    {
        frameTimer = 0;
        frameDelay = 3; 
        // life is set here and again on respawn; setMode leaves it unchanged.
        life = 8;
        x = 0;
        y = 0;
        width = 120;
        height = 120;
        setMode(0);
        // At 120x120 placed at the origin, the hit area is x 20 to 100 and y 20 to 115.
        setHitBox(20,20,20,5);
    }

    public final boolean isActive()
    {
        return mode != 0;
    }
    
    public final void hit()
    {
        // Dormant or bursting spirits ignore hits, so the burst cannot restart.
        if( mode == 0 || mode == 2){
            return;
        }
        life--;
        if(life <= 0){
            setMode(2);
        }
    }
    
    public final void moveLeft()
    {
        if(isActive()){
            // Each call moves it 7 pixels left, and it goes dormant once its right edge reaches 0.
            // For example, x -113 gives a right edge of 7, and the next call gives x -120, right
            // edge 0, and mode 0.
            moveX(-7);
            if(getRight() <= 0){
                setMode(0);
            }
        }
    }
    
    public final void respawn(int posx, int posy)
    {
        x = posx;
        y = posy;
        // The size is reset first because the burst left it at 295x150; setSize(120,120) then
        // shifts by 0, so the spirit appears exactly at posx, posy.
        width = 120;
        height = 120;
        life = 8;
        setMode(1);
    }
    
    @Override
    public final void setMode(int newmode)
    {
        if(newmode == 1){
            frame3 = 1;
            setSize(120,120);
        }
        else if(newmode == 0){
            frame3 = 0;
        }
        else if(newmode == 2){
            frame3 = 1;
            // Growing from 120x120 keeps the centre: x moves by (120-295)/2 = -87 and y by
            // (120-150)/2 = -15.
            setSize(295,150);
        }
        super.setMode(newmode);
    }
    
    @Override
    public final int getFrame()
    {
        return frame3;
    }

    @Override
    public final void update()
    {
        if(isActive()){
            frameTimer++;
            if (frameTimer >= frameDelay){
                frameTimer = 0;

                if(mode == 1){
                    if (frame3 == 1)
                        frame3 = 2;
                    else if (frame3 == 2)
                        frame3 = 3;
                    else if (frame3 == 3)
                        frame3 = 4;
                    else if (frame3 == 4)
                        frame3 = 5;
                    else if (frame3 == 5)
                        frame3 = 6;
                    else if (frame3 == 6)
                        frame3 = 1;
                }
                else if( mode == 2){
                    if (frame3 == 1)
                        frame3 = 2;
                    else if (frame3 == 2)
                        frame3 = 3;
                    else if (frame3 == 3)
                        frame3 = 4;
                    else if (frame3 == 4)
                        frame3 = 5;
                    else if (frame3 == 5){
                        // Going dormant clears frame3 but keeps the 295x150 box until respawn
                        // restores it.
                        setMode(0);
                    }
                }

            }
        }
    }
}
