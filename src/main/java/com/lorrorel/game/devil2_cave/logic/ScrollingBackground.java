/*
 * Draws a horizontally tiled bitmap across a fixed 569-px width and scrolls it by speed on each
 * advance call. offset is how far into the first tile the view starts. computeTiles derives
 * tileCount and tailX, the width of the last partial tile. draw then blits the first partial tile,
 * the full tiles and the tail, left to right. setSpeed sets the shift per step, and setDrawArea
 * sets the vertical band drawn into.
 */
package com.lorrorel.game.devil2_cave.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public final class ScrollingBackground {
	private float speed;
	private int totalWidth;
	private int drawHeight;
	private int tileHeight;
	private int drawY;
	private int viewWidth;
	private int tileWidth;
	float startX;	
	float tailX;
	float offset;
	float endX;
	private int tileCount;
	private float travel;

    public ScrollingBackground(int tileWidth, int tileHeight) {
        this.speed = 0.0f;
        // Non-positive sizes skip all setup, leaving every field at zero.
        if (tileWidth > 0 && tileHeight > 0) {
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
            this.totalWidth = 569;
            this.viewWidth = 320;
            this.startX = 0.0f;
            this.endX = this.startX + this.viewWidth;
            this.offset = 0.0f;
            this.tailX = 0.0f;
            this.travel = 0.0f;
            // The default draw band starts at y 0 and is 320 px tall.
            setDrawArea(0, this.viewWidth);
            computeTiles();
        }
    }

    /**
     * Skips the call when canvas, bitmap or dest is null. A null src is passed through, and
     * Canvas.drawBitmap then uses the whole bitmap.
     */
    private static void drawClipped(Canvas canvas, Bitmap bmp, Rect src, Rect dst) {
        if (!(canvas == null || bmp == null || dst == null)) {
            canvas.drawBitmap(bmp, src, dst, null);
        }
    }

    private void computeTiles() {
        // offset drops by one tile width at most once per call, so it stays below tileWidth only
        // while speed is no more than tileWidth.
        if (this.offset >= ((float) this.tileWidth)) {
            this.offset -= (float) this.tileWidth;
        }
        // When the first tile alone covers the width, for example tileWidth 800 and offset 100
        // (700 >= 569), tailX becomes 669 and tileCount 0. draw then takes source columns 100 to
        // 669.
        if (this.tileWidth - ((int) this.offset) >= this.totalWidth) {
            this.tailX = ((float) this.totalWidth) + this.offset;
            this.tileCount = 0;
            return;
        }
        // Example with tileWidth 200 and offset 0: r = 569 - 200 = 369, t = 1, tailX = 169, so
        // tileCount is 2. draw fills 0-200, one full tile at 200-400, and the 169-px tail at
        // 400-569.
        int r = this.totalWidth - (this.tileWidth - ((int) this.offset));
        int t = r / this.tileWidth;
        this.tailX = (float) (r - (this.tileWidth * t));
        if (((int) this.tailX) > 0) {
            this.tileCount = t + 1;
        } else if (((int) this.tailX) == 0) {
            this.tileCount = t;
        }
    }

    public final void advance() {
        this.offset += this.speed;
        this.travel += this.speed;
        computeTiles();
    }

    public final void setSpeed(float speed2) {
        this.speed = speed2;
    }

    public final void setDrawArea(int srcY, int height) {
        this.drawY = srcY;
        this.drawHeight = height;
    }

    public final void draw(Canvas canvas, Bitmap bmp) {
        Rect src = new Rect();
        Rect dest = new Rect();
        if (this.tileCount != 0) {
            // The first piece takes source columns from offset to the tile end and draws them from
            // x 0 at the same width. Height is scaled from tileHeight to drawHeight.
            src.set((int) this.offset, 0, this.tileWidth, this.tileHeight);
            int n = this.tileWidth - ((int) this.offset);
            dest.set(0, this.drawY, n, this.drawY + this.drawHeight);
            drawClipped(canvas, bmp, src, dest);
            for (int i = 0; i < this.tileCount - 1; i++) {
                src.set(0, 0, this.tileWidth, this.tileHeight);
                dest.set(n, this.drawY, this.tileWidth + n, this.drawY + this.drawHeight);
                drawClipped(canvas, bmp, src, dest);
                n += this.tileWidth;
            }
            if (((int) this.tailX) > 0) {
                src.set(0, 0, (int) this.tailX, this.tileHeight);
                dest.set(n, this.drawY, this.totalWidth, this.drawY + this.drawHeight);
                drawClipped(canvas, bmp, src, dest);
                return;
            }
            return;
        } else if (this.tailX > this.offset) {
            src.set((int) this.offset, 0, (int) this.tailX, this.tileHeight);
            dest.set(0, this.drawY, this.totalWidth, this.drawY + this.drawHeight);
            drawClipped(canvas, bmp, src, dest);
            return;
        } else {
            return;
        }
    }
}
