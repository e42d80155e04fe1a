/*
 * Hero sprite driven by a mode state machine. Mode 0 means absent, modes 1 and 3 loop frames 1 to
 * 8, and modes 2, 4, 6, 7, 8 and 9 play one-shot sequences that return to mode 1. setMode sets the
 * size, start frame and frameDelay for each mode and stores the new mode last, and update steps
 * the frame every frameDelay calls. appear brings the hero in from mode 0 with stats picked by its
 * appearance count. applyHealthChange lowers health, switching to mode 2 on damage or mode 3 when
 * health reaches 0.
 */
package com.lorrorel.game.devil2_cave.logic;

/*
 * The Hero.
 *
 */
public final class Hero extends Sprite
{
    /**
     * maxHealth and level are set only by appear, while health changes through applyHealthChange.
     */
    private int frameTimer,frameDelay,maxHealth,health,appearCount,level;
    /**
     * The direction passed to appear is stored here; only aimY has a getter.
     */
    private int aimX,aimY;
    
    public Hero()
    {
        x = 0;
        y = 0;
        width = 222;
        height = 160;
        frameTimer = 0;
        frameDelay = 3; 
        maxHealth = 0;
        health = 0;
        appearCount = 0;
        level = 2;
        aimX = 1;
        aimY = 1;
        // The hit box is inset from the drawn box: at 222x160 placed at the origin, collisions use
        // x 3 to 219 and y 26 to 155.
        setHitBox(3,26,3,5);
    }

    public final int getHealth()
    {
        return health;
    }
    
    public final void applyHealthChange(int amount)
    {
        // Health is frozen while absent or dying, so repeated damage cannot re-enter mode 3 or
        // restart its animation.
        if(mode == 0 || mode == 3) return;
        health += amount;
        // Clamp at zero: health 5 and amount -20 gives 0, not -15.
        if(health<0) health=0;
        // Only damage changes the mode; a positive amount just adds to health and is not capped at
        // maxHealth.
        if(amount<0){
            if(health==0 && mode!=3){
                setMode(3);
            }
            else{
                // setMode(2) does nothing unless the hero is in mode 1, so damage taken during
                // other animations changes only health.
                setMode(2);
            }
        }
    }
    
    public final int getMaxHealth()
    {
        return maxHealth;
    }
    
    public final int getMouthY()
    {
        // The mouth point is offset from the top-left corner, so it moves with the box when
        // setSize recentres.
        return y + 40;
    }
    
    /**
     * Works only in mode 0. Places the hero at the start point, starts mode 1 and sets
     * maxHealth, level and starting health from the running appearance count. The 3rd appearance
     * gives maxHealth 90, level 3 and health 90; from the 9th appearance on it is 180 and level 5.
     */
    public final boolean appear(int startX,int startY,int dirX,int dirY)
    {
        // A hero that is already present is left untouched, and false tells the caller nothing
        // happened.
        if( getMode() != 0 ){
            return false;
        }
        setX(startX);
        setY(startY);
        setMode(1);
        // The count is raised before the switch, so the first appearance falls in case 1 and gets
        // 70 health at level 2.
        appearCount++;
        switch (appearCount)
        {
            case 1: case 2: 
                {maxHealth = 70;level = 2; break;}
            case 3: case 4: 
                {maxHealth = 90;level = 3; break;}
            case 5: case 6: case 7: case 8: 
                {maxHealth = 140;level = 4; break;}
            default: 
                {maxHealth = 180;level = 5; break;}
        }
        // Each appearance refills health to the new maximum.
        health = maxHealth;
        aimX = dirX;
        aimY = dirY;
        return true;
    }
    
    public final int getAimY()
    {
        return aimY;
    }
    
    public final int getMouthX()
    {
        return x + 5;
    }
    
    @Override
    public final void setMode(int newmode)
    {
        // Each branch restarts its animation at the given frame, and setSize resizes around the
        // old box's centre.
        if(newmode == 1){
            frame = 1;
            setSize(222,160);
            frameDelay = 3;
        }
        else if(newmode == 9){
            frame = 1;
            setSize(305,290);
            frameDelay = 5;
        }
        else if(newmode == 6){
            frame = 1;
            setSize(285,200);
            frameDelay = 5;
        }
        else if(newmode == 7){
            frame = 1;
            setSize(320,190);
            frameDelay = 5;
        }
        else if(newmode == 8){
            frame = 1;
            setSize(320,190);
            frameDelay = 5;
        }
        else if(newmode == 2){
            // Returning here skips super.setMode, so the mode stays as it was, not only the frame.
            if(mode != 1) return;
            frame = 9;
            setSize(222,160);
            frameDelay = 3;
        }
        else if(newmode == 0){
            // Mode 0 clears only the frame; the size is left as it was.
            frame = 0;
        }
        else if(newmode == 3){
            // Entering mode 3 from mode 1 keeps the current frame so the shared 1 to 8 loop
            // continues without a jump; otherwise it restarts at frame 1.
            if(getMode() != 1){
                frame = 1;
            }
            setSize(222,160);
            frameDelay = 3;
        }
        else if(newmode == 4){
            frame = 12;
            setSize(222,160);
            frameDelay = 3;
        }
        else if(newmode == 5){
            frameDelay = 4;
            frame = 1;
            setSize(200,200);
            frameDelay = 3;
        }        
        // The mode is stored only after the branches above, which lets the mode 2 and mode 3
        // branches read the previous mode.
        super.setMode(newmode);
    }

    @Override
    public final void update()
    {
        // There is no mode-0 guard, so the timer keeps counting, but no branch matches mode 0 and
        // the frame stays put.
        frameTimer++;
        if (frameTimer >= frameDelay){
            frameTimer = 0;

            if(mode==1 || mode==3){          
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
            else if(mode==7){
                
                // This one-shot runs frames 1 to 8 and then setMode(1); at frameDelay 5 that is 8
                // advances, or 40 calls, before normal mode resumes.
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
                    setMode(1);
                
                }
            else if(mode==8){
                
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
                    setMode(1);
                
                }
            else if(mode==6){
                
                // Mode 6 has seven frames, so at frameDelay 5 it returns to mode 1 after 35 calls.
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
                    setMode(1);
                
            }
            else if(mode==9){
                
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
                    setMode(1);
                
            }
            else if(mode == 2){
                // The hurt animation uses frames 9 to 11 of the same strip as mode 1; at
                // frameDelay 3 it returns to mode 1 after 9 calls.
                if (frame == 9)
                    frame = 10;
                else if (frame == 10)
                    frame = 11;
                else if (frame == 11){
                    setMode(1);
                }
            }
            else if(mode == 4){
                // Frames 12 to 15 play once, then setMode(1) resets the hero to frame 1 at
                // 222x160.
                if (frame == 12)
                    frame = 13;
                else if (frame == 13)
                    frame = 14;
                else if (frame ==  14)
                    frame = 15;
                else if (frame ==  15){
                    setMode(1);
                }
            }
            else if(mode == 5){
                // This sequence ends on frame 0 while the mode stays 5; no case matches frame 0,
                // so it then stays there.
                if (frame == 1)
                    frame = 2;
                else if (frame == 2)
                    frame = 3;
                else if (frame ==  3)
                    frame = 4;
                else if (frame ==  4)
                    frame = 5;
                else if (frame ==  5)
                    frame = 0;
            }

        }        
    }
    
    public final int getAppearCount()
    {
        return appearCount;
    }
    
    public final int getLevel()
    {
        return level;
    }
    
}
