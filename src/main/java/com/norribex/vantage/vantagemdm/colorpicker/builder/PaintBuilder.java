package com.norribex.vantage.vantagemdm.colorpicker.builder;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Builds the anti-aliased paints of the colour picker.
 */
public class PaintBuilder {

    public static PaintHolder newPaint() {
        return new PaintHolder();
    }

    /**
     * A repeating grey and white checkerboard of size x size pixels per tile, shown behind
     * translucent colours.
     */
    public static Shader createPatternShader(int size) {
        int half = size / 2;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(0, 0, size, size, paint);
        paint.setColor(0xFFCCCCCC);
        canvas.drawRect(0, 0, half, half, paint);
        canvas.drawRect(half, half, size, size, paint);
        return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public static class PaintHolder {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public PaintHolder style(Paint.Style style) {
            paint.setStyle(style);
            return this;
        }

        public PaintHolder stroke(float width) {
            paint.setStrokeWidth(width);
            return this;
        }

        public PaintHolder color(int color) {
            paint.setColor(color);
            return this;
        }

        public PaintHolder shader(Shader shader) {
            paint.setShader(shader);
            return this;
        }

        public Paint build() {
            return paint;
        }
    }
}
