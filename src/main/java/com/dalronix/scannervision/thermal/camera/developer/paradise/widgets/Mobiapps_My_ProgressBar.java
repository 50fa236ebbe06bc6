/*
 * A looping bar that fills from left to right once per second while animated. startAnimation
 * records a start time and posts updateTask. That task turns elapsed time into a fill percentage,
 * invalidates the view, and reposts itself every 10 ms until stopAnimation removes it. onDraw
 * paints a rounded light background and then a rounded dark fill on top, whose width follows that
 * percentage.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.camera.DpUtils;

public class Mobiapps_My_ProgressBar extends View {

    /**
     * Base time for the elapsed value in updateTask; it is reset on each startAnimation call, so
     * every run begins at an empty bar.
     */
    private long startTime;
    private int progress;
    private boolean running;

    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cornerRadius;

    private RectF bgRect = new RectF();
    private RectF progressRect = new RectF();

    public Mobiapps_My_ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.parseColor("#dde5f2"));

        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.parseColor("#2a2b2e"));

        cornerRadius = DpUtils.dpToPx(2f);
    }

    public void startAnimation() {
        running = true;
        progress = 0;
        startTime = System.currentTimeMillis();
        // getHandler is null while the view is detached, so a call made before attachment posts
        // nothing and the bar does not animate.
        if (getHandler() != null) {
            getHandler().post(updateTask);
        }
    }

    public void stopAnimation() {
        running = false;
        progress = 0;
        if (getHandler() != null) {
            getHandler().removeCallbacks(updateTask);
        }
    }

    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            long elapsed = System.currentTimeMillis() - startTime;
            // Example: an elapsed time of 2345 ms gives 345 / 10 = 34.
            progress = (int) ((elapsed % 1000) / 10); // 0-99 over each second
            invalidate();
            if (getHandler() != null) {
                getHandler().postDelayed(updateTask, 10); // repeat every 10 ms
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        // The 1 dp inset is taken off the right and bottom edges only, because both rects start at
        // 0, 0.
        int padding = DpUtils.dpToPx(1f);
        int h = getHeight() - padding;
        int w = getWidth() - padding;

        // The math is integer before the float assignment: a width of 200 and progress of 34 give
        // 6800 / 100 = 68.
        float progressWidth = w * progress / 100;

        bgRect.set(0, 0, w, h);
        progressRect.set(0, 0, (int) progressWidth, h);

        // Rounded background
        canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, bgPaint);

        // Rounded progress
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint);
    }
}
