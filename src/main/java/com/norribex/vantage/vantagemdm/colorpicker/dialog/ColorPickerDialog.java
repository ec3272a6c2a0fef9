package com.norribex.vantage.vantagemdm.colorpicker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.norribex.vantage.vantagemdm.colorpicker.ColorChangeListener;
import com.norribex.vantage.vantagemdm.colorpicker.ColorCircleDrawable;
import com.norribex.vantage.vantagemdm.colorpicker.ColorPalette;
import com.norribex.vantage.vantagemdm.colorpicker.ColorPoint;
import com.norribex.vantage.vantagemdm.colorpicker.builder.PaintBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a colour-picker dialog: a wheel of colour circles (hue round the wheel, saturation from
 * the centre out), a brightness bar and a preview of the chosen colour.
 */
public class ColorPickerDialog {

    private final Context context;
    private String title;
    private int initialColor = Color.WHITE;
    private ColorPalette palette = ColorPalette.FLOWER;
    private int density = 10;
    private ColorChangeListener colorChangeListener;
    private String positiveText;
    private ColorPickListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialog(Context context) {
        this.context = context;
    }

    public static ColorPickerDialog create(Context context) {
        return new ColorPickerDialog(context);
    }

    public ColorPickerDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialog setInitialColor(int color) {
        this.initialColor = color;
        return this;
    }

    public ColorPickerDialog setPalette(ColorPalette palette) {
        this.palette = palette;
        return this;
    }

    /**
     * Number of rings of the wheel.
     */
    public ColorPickerDialog setDensity(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialog setOnColorChangedListener(ColorChangeListener listener) {
        this.colorChangeListener = listener;
        return this;
    }

    public ColorPickerDialog setPositiveButton(String text, ColorPickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public Dialog build() {
        float dp = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * dp);

        final ImageView preview = new ImageView(context);
        final ColorCircleDrawable previewDrawable = new ColorCircleDrawable(initialColor);
        preview.setImageDrawable(previewDrawable);

        final ColorWheelView wheel = new ColorWheelView(context, density, palette, initialColor);
        final SeekBar valueBar = new SeekBar(context);
        valueBar.setMax(100);
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        valueBar.setProgress(Math.round(hsv[2] * 100));

        ColorChangeListener changeListener = new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                previewDrawable.setColor(color);
                if (colorChangeListener != null) {
                    colorChangeListener.onColorChanged(color);
                }
            }
        };
        wheel.setListener(changeListener);
        valueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                wheel.setValue(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(wheel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (260 * dp)));
        layout.addView(valueBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams((int) (40 * dp), (int) (40 * dp));
        previewParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        previewParams.topMargin = padding / 2;
        layout.addView(preview, previewParams);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(layout);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveListener != null) {
                        int color = wheel.getSelectedColor();
                        positiveListener.onClick(dialog, color, new Integer[]{color});
                    }
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    /**
     * The wheel: rings of colour points; touching picks the nearest point.
     */
    private static class ColorWheelView extends View {
        private final int density;
        private final ColorPalette palette;
        private final List<ColorPoint> points = new ArrayList<>();
        private final float[] initialHsv = new float[3];
        private final Paint fillPaint = PaintBuilder.newPaint().style(Paint.Style.FILL).build();
        private final Paint selectedPaint = PaintBuilder.newPaint().style(Paint.Style.STROKE).color(Color.BLACK).build();
        private ColorPoint selected;
        private float value;
        private float pointRadius;
        private ColorChangeListener listener;
        private final int initialColor;
        // Until the user touches the wheel or the bar, the initial colour stays the chosen one
        private boolean changed = false;

        ColorWheelView(Context context, int density, ColorPalette palette, int initialColor) {
            super(context);
            this.initialColor = initialColor;
            this.density = Math.max(2, density);
            this.palette = palette;
            Color.colorToHSV(initialColor, initialHsv);
            this.value = initialHsv[2];
        }

        void setListener(ColorChangeListener listener) {
            this.listener = listener;
        }

        void setValue(float value) {
            this.value = value;
            changed = true;
            invalidate();
            notifyColor();
        }

        int getSelectedColor() {
            if (!changed || selected == null) {
                return initialColor;
            }
            return Color.HSVToColor(selected.withValue(value));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            points.clear();
            float center = Math.min(w, h) / 2f;
            float cx = w / 2f;
            float cy = h / 2f;
            float step = center / density;
            pointRadius = step / 2f;
            float maxRadius = step * (density - 1);
            for (int ring = 0; ring < density; ring++) {
                float r = ring * step;
                int count = ring == 0 ? 1 : (int) Math.round(2 * Math.PI * r / step);
                for (int j = 0; j < count; j++) {
                    double angle = 2 * Math.PI * j / count;
                    float x = cx + (float) (r * Math.cos(angle));
                    float y = cy + (float) (r * Math.sin(angle));
                    float hue = (float) ((Math.toDegrees(angle) + 360) % 360);
                    points.add(new ColorPoint(x, y, new float[]{hue, maxRadius == 0 ? 0 : r / maxRadius, 1f}));
                }
            }
            // The point nearest to the initial colour starts selected
            double a = Math.toRadians(initialHsv[0]);
            float ix = cx + (float) (initialHsv[1] * maxRadius * Math.cos(a));
            float iy = cy + (float) (initialHsv[1] * maxRadius * Math.sin(a));
            selected = nearest(ix, iy);
        }

        private ColorPoint nearest(float x, float y) {
            ColorPoint best = null;
            double bestDistance = Double.MAX_VALUE;
            for (ColorPoint point : points) {
                double d = point.distanceSquared(x, y);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = point;
                }
            }
            return best;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float maxSaturationRadius = pointRadius;
            for (ColorPoint point : points) {
                fillPaint.setColor(Color.HSVToColor(point.withValue(value)));
                // FLOWER: circles grow with the saturation, from half size in the centre
                float radius = palette == ColorPalette.FLOWER ? maxSaturationRadius * (0.5f + 0.5f * point.getHsv()[1]) : maxSaturationRadius;
                canvas.drawCircle(point.getX(), point.getY(), radius, fillPaint);
            }
            if (selected != null) {
                selectedPaint.setStrokeWidth(pointRadius / 4f);
                canvas.drawCircle(selected.getX(), selected.getY(), pointRadius, selectedPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                getParent().requestDisallowInterceptTouchEvent(true);
                ColorPoint point = nearest(event.getX(), event.getY());
                if (point != null && point != selected) {
                    selected = point;
                    changed = true;
                    invalidate();
                    notifyColor();
                }
                return true;
            }
            return super.onTouchEvent(event);
        }

        private void notifyColor() {
            if (listener != null) {
                listener.onColorChanged(getSelectedColor());
            }
        }
    }
}
