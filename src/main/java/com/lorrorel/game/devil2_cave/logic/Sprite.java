/*
 * Base for the game's animated objects. It holds a box (x, y, width, height), a mode in which 0
 * means hidden, a frame index and hit-box insets. Subclasses change mode and frame through setMode
 * and update, while draw and drawFrame paint onto a Canvas only when the mode is non-zero.
 * Collision tests use the box shrunk by the insets. getBounds, getCenter and centerRect each
 * refill and return one reused object, so a later call overwrites an earlier result.
 */
package com.lorrorel.game.devil2_cave.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Basic sprite class.
 * Has size, position, hitbox, and can be drawed on the screen.
 */
public class Sprite {

    /**
     * These fields are protected so that subclasses can write position, size, mode and frame
     * directly without the recentring that the setters do.
     */
    protected int x, y, width, height, mode, frame;
    /**
     * The insets are measured inward from each edge; at 0, the hit area equals the drawn box.
     */
    private int hitLeft =0;
    private int hitRight =0;
    private int hitTop =0;
    private int hitBottom =0;
    /**
     * These objects are reused on every call, so a caller that keeps a result past the next call
     * must copy it.
     */
    Rect bounds = new Rect();
    Rect centeredRect = new Rect();
    Point centerPoint = new Point();
    Rect sourceRect = new Rect();
    
    public Sprite(){
        x = 0;
        y = 0;
        width = 0;
        height = 0;
        mode = 0;
        frame = 0;
    }
    
    public final int getX(){
        return x;
    }
    
    public final void setX(int newX)
    {
        x = newX;
    }
    
    public final void moveX(int deltaX)
    {
        x += deltaX;
    }
    
    public final int getY()
    {
        return y;
    }
    
    public void setY(int newY)
    {
        y = newY;
    }
    
    public final void moveY(int deltaY)
    {
        y += deltaY;
    }
    
    public final Point getCenter(){
        int centerX = x + width / 2;
        int centerY = y + height / 2;
        centerPoint.x = centerX;
        centerPoint.y = centerY;
        return centerPoint;
    }
    
    public final int getWidth()
    {
        return width;
    }
    
    public final void setWidth(int new_width)
    {
        // The horizontal centre is kept: changing the width from 100 to 50 moves x by +25.
        x = x + (width-new_width)/2;
        width = new_width;
    }
    
    public final int getHeight()
    {
        return height;
    }
    
    public final void setHeight(int new_height)
    {
        // Unlike setWidth, this keeps y fixed and does not recentre.
        height = new_height;
    }
    
    public final void setSize(int new_width,int new_height)
    {
        setWidth(new_width);
        // The old height is used before it is replaced, which keeps the vertical centre the same
        // way setWidth keeps the horizontal one.
        y = y + (height - new_height)/2;
        height = new_height;
    }
    
    public final Rect getBounds()
    {
        bounds.set(x,y,getRight(),getBottom());
        return bounds;
    }

    public int getMode()
    {
        return mode;
    }

    public void setMode(int new_mode)
    {
        mode = new_mode;
    }
    
    public int getFrame()
    {
        return frame;
    }
    
    public void drawFrame(Canvas canvas,Bitmap bitmap,
            int frame_width,int frame_height,int frame_number,Paint paint)
    {
        if ( mode != 0 && canvas!=null && bitmap!=null ){
            // Frames sit side by side in one strip: frame_number 2 with frame_width 100 takes
            // source x 200 to 300, and frame 0 is the leftmost.
            sourceRect.set(frame_width*frame_number,0,frame_width*(frame_number+1),frame_height);
            canvas.drawBitmap(bitmap,sourceRect,getBounds(),paint);
        } 
    }

    public void draw(Canvas canvas,Bitmap bitmap,Paint paint)
    {
        if ( mode != 0 && canvas!=null && bitmap!=null ){
            // A null source rect draws the whole bitmap, scaled into the current bounds.
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        } 
    }
    
    public void update(){
        
    }

    //Collision detection
    public final boolean overlapsRect(int left,int top,int right,int bottom)
    {
        // The comparisons are strict, so boxes that only share an edge do not count as
        // overlapping.
        return left < getHitRight() && right > getHitLeft() 
            && top < getHitBottom() && bottom > getHitTop();
    }

    public final boolean collidesWith(Sprite other){
        return other.getHitLeft() < getHitRight() && other.getHitRight() > getHitLeft() 
            && other.getHitTop() < getHitBottom() && other.getHitBottom() > getHitTop();
    }
    
    private int getHitLeft(){
        return x + hitLeft;
    }
    
    private int getHitRight(){
        // The right inset is taken off the right edge, so a 222-wide box at x 0 with inset 3 ends
        // at 219.
        return getRight() - hitRight;
    }
    
    private int getHitTop()
    {
        return y + hitTop;
    }
    
    private int getHitBottom()
    {
        return getBottom() - hitBottom;
    }

    //Animation
    public final void startAnimation()
    {
        // Frame 9 is the same frame that Hero's mode 2 hurt animation starts from.
        frame = 9;
    }

    public final Rect centerRect(int r_width_piece,int r_height_piece){
        Rect rect = getBounds();
        // The piece is centred in the bounds: a 100x80 box at the origin with a 40x20 piece gives
        // (30,30)-(70,50). Calling getBounds also refills the shared bounds Rect.
        int x = rect.left + (rect.width() - r_width_piece) / 2;
        int y = rect.top + (rect.height() - r_height_piece) / 2;
        centeredRect.set(x, y,
                x + r_width_piece,
                y + r_height_piece);
        return centeredRect;
    }

    public final int getRight(){
        return x + width;
    }

    public final int getBottom(){
        return y + height;
    }

    public final void setHitBox(int hitbox_left,int hitbox_top,int hitbox_right,int hitbox_bottom){
        hitLeft = hitbox_left;
        hitTop = hitbox_top;
        hitRight = hitbox_right;
        hitBottom = hitbox_bottom;
    }

    public final void setBottom(int new_bottom)
    {
        // setBottom and setRight keep the size and move only the origin.
        y = new_bottom - height;
    }
    
    public final void setRight(int new_right)
    {
        x = new_right - width;
    }
}
