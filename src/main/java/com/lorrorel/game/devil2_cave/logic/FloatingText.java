/*
 * Queues short popups of up to three text lines and draws them on a 569x320 game-space canvas.
 * addText nudges the position inward and staggers start times. The owner calls draw once per frame
 * for each type: it advances each started entry one frame, moving it up and then dropping it back,
 * draws its non-empty lines and removes it when its life runs out.
 */
package com.lorrorel.game.devil2_cave.logic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Vector;

public final class FloatingText {
	/**
	 * Holds FloatingTextEntry objects in insertion order; draw walks it backwards, so removing an
	 * expired entry does not skip the next one.
	 */
	private Vector entries = new Vector();
	private int screenWidth = 569;
	private int screenHeight = 320;
	private long lastTime = 0L;
	private Paint paint = new Paint();

	public FloatingText() {
		paint.setTextAlign(Paint.Align.CENTER);
	}

    private static void drawText(Canvas canvas,String text,int x,int y, Paint paint) {
        canvas.drawText(text,x,y,paint);
    }

	public final void addText(int x, int y, String line1, String line2, String line3) {
		// Pulls points near the right or bottom edge inward by 10 and points near the left edge
		// right by 5, so the centred text is less likely to be clipped.
		if(x > screenWidth - 10) {
			x -= 10;
		}
		if(x < 3) {
			x += 5;
		}
        if(y > screenHeight - 10) {
            y -= 10;
        }
		// entries added in quick succession are staggered 60 ms apart
		long now = System.currentTimeMillis();
		// Example: three calls in the same millisecond t, with the last one long ago, get start
		// times t, t+60 and t+120.
		if(now - lastTime > 60L) {
			lastTime = now;
		} else {
			lastTime += 60L;
			now = lastTime;
		}
		entries.addElement(new FloatingTextEntry(this, x, y, line1, line2, line3, now));
	}

	/**
	 * Only entries whose getType equals i are drawn. Entries are created with type 2, and color
	 * tints the second and third lines.
	 */
	public final void draw(Canvas canvas, int i, Typeface typeface,int color) {
		canvas.save();
		// The clip keeps popups inside game space; save and restore stop it leaking into later
		// drawing on the same canvas.
		canvas.clipRect(0, 0, screenWidth, screenHeight);
		for(int j = entries.size() - 1; j >= 0; j--) {
			FloatingTextEntry div2Entry = (FloatingTextEntry)entries.get(j);
			// Entries whose start time is still in the future are neither advanced nor drawn, so
			// their 28-frame life starts when they first appear.
			if(System.currentTimeMillis() >= div2Entry.startTime && div2Entry.getType() == i) {
				// The post-increment compares the old count, so an entry is drawn on 28 calls
				// (frame 0 to 27 before increment) and removed on the 29th.
				if(div2Entry.frame++ < div2Entry.lifeFrames) {
					// After the increment, frames 1 to 17 raise the text 3 px each (51 px), and
					// frame 18 drops it 6 px. It then holds 45 px above its start.
					if(div2Entry.frame < div2Entry.bounceFrame) {
					    div2Entry.y -= 3;
					} else if(div2Entry.frame == div2Entry.bounceFrame) {
					    div2Entry.y += 6;
                    }
                    int size = div2Entry.textSize;
                    int x = div2Entry.x;
                    int y = div2Entry.y;
                    paint.setTypeface(typeface);
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    paint.setAntiAlias(true);
                    paint.setFakeBoldText(false);
                    paint.setTextSize(size);
                    if(!div2Entry.line1.equals("")) {
                        paint.setColor(Color.YELLOW);
                        drawText(canvas,div2Entry.line1,x,y,paint);
                        y += 20;
                    }
                    if(!div2Entry.line2.equals("")) {
                        paint.setColor(color);
                        if(i == 2) {
                            paint.setTextSize(size);
                        } else {
                            paint.setTextSize(size - 4);
                        }
                        drawText(canvas,div2Entry.line2,x,y,paint);
                        y += 23;
                    }
                    if(!div2Entry.line3.equals("")) {
                        paint.setColor(color);
                        paint.setTextSize(size + 4);
                        drawText(canvas,div2Entry.line3,x,y,paint);
                    }
				} else {
					entries.remove(j);
				}
			}
		}

		canvas.restore();
	}
}
