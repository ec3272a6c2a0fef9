/*
 * Draws a colour swatch as a circle in three stacked layers: a pattern shader, then the drawable's
 * own colour, then an outline ring. The paints are built once in the constructor. Draw sizes
 * everything from the canvas width each time, so the ring scales with the bounds and setColor only
 * has to ask for a redraw.
 */
package com.norribex.vantage.vantagemdm.colorpicker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

import com.norribex.vantage.vantagemdm.colorpicker.builder.PaintBuilder;

public class ColorCircleDrawable extends ColorDrawable {
    private Paint blurPaint;
    private Paint fillPaint;
    private Paint strokePaint;
    private float strokeWidth;

    public ColorCircleDrawable(int color) {
        super(color);

        PaintBuilder.PaintHolder builder = PaintBuilder.newPaint();
        builder.style(Paint.Style.STROKE);
        // strokeWidth is still 0 at this point; draw sets the real width before this paint is
        // used.
        builder.stroke(strokeWidth);
        builder.color(-6381922);
        strokePaint = builder.build();

        PaintBuilder.PaintHolder builder1 = PaintBuilder.newPaint();
        builder1.style(Paint.Style.FILL);
        builder1.color(0);
        fillPaint = builder1.build();

        PaintBuilder.PaintHolder builder2 = PaintBuilder.newPaint();
        builder2.shader(PaintBuilder.createPatternShader(26));
        blurPaint = builder2.build();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(0);
        float f = canvas.getWidth() / 2.0f;
        // For a canvas 80 wide, f is 40, the ring is 5 thick and each circle has radius 35.
        strokeWidth = f / 8.0f;
        strokePaint.setStrokeWidth(strokeWidth);
        fillPaint.setColor(getColor());
        canvas.drawCircle(f, f, f - strokeWidth, blurPaint);
        canvas.drawCircle(f, f, f - strokeWidth, fillPaint);
        canvas.drawCircle(f, f, f - strokeWidth, strokePaint);
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        invalidateSelf();
    }
}
