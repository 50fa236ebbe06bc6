/*
 * A seek bar shown upright: the horizontal superclass measures, lays out and draws with width and
 * height swapped, and the canvas is rotated. Touches set progress from the vertical position, with
 * the bottom as zero.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 and then shifting by -height maps a superclass point (x, y) to (y,
        // height - x). Progress 0 therefore sits at the bottom and the maximum at the top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        synchronized (this) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // Example: with a max of 100 and a height of 400, a touch at y 100 gives 100 - 25
                // = 75.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        return true;
    }

    @Override
    public void setProgress(int progress) {
        synchronized (this) {
            super.setProgress(progress);
            super.setSecondaryProgress(progress);
            // The size callback is re-run so the superclass repositions its thumb for the new
            // value using the swapped dimensions.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }
}
