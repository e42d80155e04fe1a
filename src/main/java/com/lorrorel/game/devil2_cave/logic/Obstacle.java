/*
 * Level obstacle kept as plain data rather than a Sprite. It holds a box, a second anchor box
 * placed by movdist and extent for types 1 and 2, and a small state machine. trigger starts a
 * timed sequence only from states 1 to 3: type 1 goes 4, 5, 0, and type 2 goes 2, 3, 0, with
 * tickState stepping it every third call. arm, spend and isSpent track a one-way used flag, and
 * spend also moves stage to 3.
 */
package com.lorrorel.game.devil2_cave.logic;

public final class Obstacle
{
    private int x;
    private int y;
    private int width;
    private int height;
    private int timer;
    private int id;
    private int kind;
    private int originX;
    private int originY;
    private int spanWidth;
    private int clipWidth;
    private int startX;
    private int type;
    private int state;
    private int extentX;
    private int extentY;
    private int offsetX;
    private int offsetY;
    private int speed;
    private int stage;
    private int limit;
    private boolean armed;
    private boolean spent;
    
    /**
     * state_start sets whether trigger and cancel have any effect: they act only while state is 1
     * to 3.
     */
    public Obstacle(int id,int x,int y,int width,int height,int kind,int clipWidth,int type,int state_start,int movdist)
    {
        this.id = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.kind = kind;
        originX = 0; 
        originY = 57;
        spanWidth = 140;
        this.clipWidth = clipWidth;
        // With spanWidth 140 this gives -136.
        startX = -(spanWidth - 4); 
        this.type = type;
        this.state = state_start;
        
        if(this.type == 1){
            extentX = 50;
            extentY = 65;
            offsetX = movdist;
            // offsetY is -(65-2) = -63, so the anchor box spans y-33 to y+32; type 2 gives y-63 to
            // y+32, so both anchor boxes end at the same line.
            offsetY = -(extentY - 2);
        }
        else if(this.type == 2){
            extentX = 50;
            extentY = 95;
            offsetX = movdist;
            offsetY = -(extentY - 2);
        }
        else{
            // Other types leave extentX and extentY at 0, so the anchor box shrinks to the point
            // (x, y+30).
            offsetX = 0;
            offsetY = 0;
        }
        speed = 1;
        stage = 2;
        limit = 135;
        armed = false;
        spent = false;
    }

    public final int getX()
    {
        return x;
    }

    public final void moveX(int delta)
    {
        x += delta;
    }

    public final int getRight()
    {
        return x + width;
    }

    public final void moveY(int delta)
    {
        y += delta;
    }

    public final int getY()
    {
        return y;
    }

    public final void setStage(int newstage)
    {
        stage = newstage;
    }

    public final int getBottom()
    {
        return y + height;
    }

    public final void setLimit(int newlimit)
    {
        limit = newlimit;
    }

    public final int getUpperY()
    {
        return y + 25;
    }

    public final void setSpeed(int delta)
    {
        speed = delta;
    }

    public final int getLowerY()
    {
        return y + 55;
    }

    public final int getMidY()
    {
        return y + 30;
    }

    public final int getKind()
    {
        return kind;
    }

    public final int getType()
    {
        return type;
    }

    public final int getState()
    {
        return state;
    }

    public final void tickState()
    {
        // State 0 is idle and the timer does not run; state 1, and state 2 for types other than 2,
        // match no branch below and stay as they are.
        if(state == 0) return;
        timer++;
        // trigger zeroes the timer, so type 1 reaches state 5 on the third call after triggering
        // and state 0 three calls later.
        if (timer >= 3){
            timer = 0;

            if(type == 1){
                if(state == 4){
                    state = 5;
                }
                else if(state == 5){
                    state = 0;
                }
            }
            else if(type == 2){
                if(state == 2){
                    state = 3;
                }
                else if(state == 3){
                    state = 0;
                }
            }
        }
    }

    public final void trigger()
    {
        // Only states 1 to 3 accept a trigger. Type 1 then moves to 4, outside that range, so
        // further triggers are ignored; type 2 lands on 2, which is still active, so a new trigger
        // restarts the timer.
        if(isActive()) { timer = 0; }
        else return;
        if(type == 1){
            state = 4;
        }
        else {
            state = 2;
        }
    }

    public final void cancel()
    {
        // Type 1 states 4 and 5 are outside the active range, so cancel leaves them to tickState,
        // which brings them to 0.
        if(isActive()){
            state = 0;
        }
    }

    public final int getStage()
    {
        return stage;
    }

    public final int getLimit()
    {
        return limit;
    }

    public final int getSpeed()
    {
        return speed;
    }

    public final void arm()
    {
        armed = true;
    }

    public final boolean isArmed()
    {
        return armed;
    }

    public final void spend()
    {
        // Once spent, later calls change nothing, so stage stays as it was after the first call,
        // even if setStage changed it since.
        if(spent) return;
        spent = true;
        armed = false;
        stage = 3;
    }

    public final boolean isSpent()
    {
        return spent;
    }

    public final boolean isActive()
    {
        // Active covers states 1 to 3 only; 0 is idle, and 4 and 5 are type 1's triggered
        // sequence.
        return state > 0 && state <= 3;
    }

    public final int getAnchorX()
    {
        return x + offsetX;
    }

    public final int getAnchorRight()
    {
        return getAnchorX() + extentX;
    }

    public final int getAnchorY()
    {
        // The anchor's vertical reference is y+30, the same line getMidY returns, moved by
        // offsetY.
        return y + 30 + offsetY;
    }

    public final int getAnchorBottom()
    {
        return getAnchorY() + extentY;
    }

    public final int getId()
    {
        return id;
    }
}
