/*
 * Draws a compass tape. setDegrees and the other setters store a value and invalidate, and onDraw
 * lays out the ticks on each pass from the current heading, range and width. Headings are not
 * bounded; labels are taken modulo 360, so 370 and 10 show the same.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal compass strip centred on the heading: a tick every 5°, a longer one every 15°, the
 * degrees every 45° and the cardinal letters N, E, S, W at 0, 90, 180 and 270, across a window of
 * rangeDegrees. An optional marker shows the centre.
 */
public class CompassView_sw extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundColor = Color.TRANSPARENT;
    private float degrees;
    private float rangeDegrees = 180f;
    private boolean showMarker = true;

    public CompassView_sw(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(density * 1.5f);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(density * 12f);
    }

    public void setDegrees(float degrees) {
        this.degrees = degrees;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        // super is not called, so the colour is not set as the view's background; onDraw paints it
        // with drawColor.
        this.backgroundColor = color;
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setShowMarker(boolean showMarker) {
        this.showMarker = showMarker;
        invalidate();
    }

    public void setRangeDegrees(float rangeDegrees) {
        this.rangeDegrees = rangeDegrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(backgroundColor);
        // A zero width or a non-positive range leaves no space or would divide by zero, so only
        // the background is drawn.
        if (width == 0 || rangeDegrees <= 0f) {
            return;
        }
        float pxPerDegree = width / rangeDegrees;
        float from = degrees - rangeDegrees / 2f;
        // Rounds the left edge up to a whole 5° step: heading 12 with range 180 gives from = -78,
        // and ceil(-15.6) * 5 = -75.
        int first = (int) Math.ceil(from / 5f) * 5;
        for (int i = first; i <= degrees + rangeDegrees / 2f; i += 5) {
            // Pixel offset from the left edge: tick -75 with from = -78 on a 360 px view over 180°
            // (2 px per degree) lands at x = 6.
            float x = (i - from) * pxPerDegree;
            // The double modulo maps negative ticks into 0..359, so -75 becomes 285.
            int heading = ((i % 360) + 360) % 360;
            // Multiples of 15° get a tick 35% of the height tall, the others 20%, both rising from
            // the bottom edge.
            float tick = heading % 15 == 0 ? height * 0.35f : height * 0.2f;
            canvas.drawLine(x, height - tick, x, height, linePaint);
            if (heading % 45 == 0) {
                String label = heading == 0 ? "N" : heading == 90 ? "E" : heading == 180 ? "S"
                        : heading == 270 ? "W" : String.valueOf(heading);
                // The text baseline sits at mid-height, above the top of the longest tick at 65%
                // of the height.
                canvas.drawText(label, x, height * 0.5f, textPaint);
            }
        }
        if (showMarker) {
            canvas.drawLine(width / 2f, 0f, width / 2f, height, textPaint);
        }
    }
}
