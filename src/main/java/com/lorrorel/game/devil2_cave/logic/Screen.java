/*
 * Converts between device pixels and the fixed 569x320 game space using static state shared by all
 * callers. setSize must run first; until then width and height are 0, and the conversions divide
 * by a zero scale.
 */
package com.lorrorel.game.devil2_cave.logic;

import android.graphics.Point;
import android.graphics.Rect;

public abstract class Screen {
    public static int width;
    public static int height;
    public static int offsetX;
    public static int offsetY;
    private static Point scratchPoint = new Point();
    private static Rect scratchRect = new Rect();
    private static Point scratchPoint2 = new Point();

    public static float getScaleX() {
        return width * 1F / 569F;
    }

    /**
     * Divides by the horizontal scale. Example: with width 1138 the scale is 2, so device x 300
     * becomes game x 150; the cast truncates toward zero.
     */
    public static int toGameX(int i) {
        return (int) (i * 1.0F / getScaleX());
    }

    public static void setSize(int x, int y) {
    	offsetX = offsetY = 0;
        width = x;
        height = y;
    }

    public static float getScaleY() {
        return 1F * height / 320F;
    }

    public static int toGameY(int i) {
        return (int) (i * 1.0F / getScaleY());
    }

    /**
     * Either dimension below its threshold makes the screen count as small.
     */
    public static boolean isSmallScreen() {
        return width < 470 || height < 310;
    }
}
