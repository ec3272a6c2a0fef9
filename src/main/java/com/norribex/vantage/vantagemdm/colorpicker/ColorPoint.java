/*
 * Pairs a position with an HSV colour and a packed ARGB colour that set computes from it, so the
 * two always stay in step.
 */
package com.norribex.vantage.vantagemdm.colorpicker;

import android.graphics.Color;

public class ColorPoint {
    private float[] tempHsv;
    private float x, y;
    private float[] hsv = new float[3];
    private int color;

    public ColorPoint(float x, float y, float[] hsv) {
        set(x, y, hsv);
    }

    /**
     * Squared distance ranks points the same way as true distance without a square root; offsets 3
     * and 4 give 9 + 16 = 25.
     */
    public double distanceSquared(float x, float y) {
        double dx = this.x - x;
        double dy = this.y - y;
        return (dx * dx) + (dy * dy);
    }

    public float[] getHsv() {
        return hsv;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    // Returns a reused copy of the hue and saturation with the given value.
    public float[] withValue(float value) {
        // Every call returns this same array, so each call overwrites the result of the one
        // before.
        if (tempHsv == null) {
            tempHsv = hsv.clone();
        }
        tempHsv[0] = hsv[0];
        tempHsv[1] = hsv[1];
        tempHsv[2] = value;
        return tempHsv;
    }

    public void set(float x, float y, float[] hsv) {
        this.x = x;
        this.y = y;
        this.hsv[0] = hsv[0];
        this.hsv[1] = hsv[1];
        this.hsv[2] = hsv[2];
       color = Color.HSVToColor(this.hsv);
    }
    public int getColor()
    {
        return color;
    }
}
