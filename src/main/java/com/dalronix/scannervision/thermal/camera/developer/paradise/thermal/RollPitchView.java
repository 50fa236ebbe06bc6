/*
 * Draws a strip of tick lines for a roll or pitch angle: one line for every 15 degrees inside a
 * window of rangeDegrees centred on the current degrees value. The constructor reads the line
 * colour, starting angle and range once from theme attributes. The setters then change that state
 * and request a redraw and a relayout. onDraw maps each visible angle linearly onto the width, or
 * onto the height when isVertical is set, so the strip scrolls as degrees changes. The view asks
 * for about 50 by 30 dp unless the parent fixes its size, and keeps the angle across
 * instance-state saves.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.thermal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import app.ui.ColorIds;

public class RollPitchView extends View {
    /**
     * Attributes are read by position in the constructor: index 0 gives the line colour, index 1
     * the starting degrees and index 3 the range, which defaults to 180.
     */
    public static final int[] styleAttrs = {
            ColorIds.colorPrimary,      // Line color
            ColorIds.colorAccent,       // Degrees
            ColorIds.colorText,         // Indicator color
            ColorIds.colorBackground,   // Range degrees
    };
    public Paint linePaint;
    public float degrees;
    public float rangeDegrees;
    public boolean isVertical = false;

    public RollPitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, styleAttrs, 0, 0);

        int lineColor = a.getColor(0, android.graphics.Color.BLACK);
        a.getColor(2, android.graphics.Color.WHITE);
        degrees = a.getFloat(1, 0f);
        rangeDegrees = a.getFloat(3, 180f);

        a.recycle();

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        // Stroke width scales with horizontal pixel density: 2 px at 160 dpi and 4 px at 320 dpi.
        linePaint.setStrokeWidth((getResources().getDisplayMetrics().xdpi/160)*2);
    }

    public void setIsVertical(boolean isVertical) {
        this.isVertical = isVertical;
        invalidate();
        requestLayout();
    }

    public void setDegrees(float degrees) {
        // The angle is clamped to 0–360, so -10 becomes 0 and 400 becomes 360.
        this.degrees = degrees < 0f ? 0f : (degrees > 360f ? 360f : degrees);
        invalidate();
        requestLayout();
    }

    public void setRangeDegrees(float rangeDegrees) {
        this.rangeDegrees = rangeDegrees;
        invalidate();
        requestLayout();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
        requestLayout();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        invalidate();
        requestLayout();
    }



    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if(isVertical) {
            // ratio is pixels per degree, and from/to bound the visible window. With height 360,
            // range 180 and degrees 90, ratio is 2, from is 0 and to is 180, so the 15° line lands
            // at y = 30.
            float ratio = height/rangeDegrees;
            int from = Math.round(degrees - (rangeDegrees / 2));
            int to = Math.round(degrees + (rangeDegrees / 2));

            // The loop steps by 5, but only multiples of 15 are drawn. Java's remainder of -15 by
            // 15 is 0, so lines continue below zero degrees.
            for (int i=-180; i < 540; i+=5) {
                if(i < from || i > to) continue;
                float y = ratio * (i - from);

                if(i%15 == 0)
                    canvas.drawLine(0f, y, width, y, linePaint);
            }

        } else {
            // The mapping is the same along the width, drawing vertical lines; with width 300 and
            // range 150, each degree is 2 px.
            float ratio = width/rangeDegrees;
            int from = Math.round(degrees - (rangeDegrees / 2));
            int to = Math.round(degrees + (rangeDegrees / 2));

            for (int i=-180; i < 540; i+=5) {
                if(i < from || i > to) continue;
                float x = ratio * (i - from);

                if(i%15 == 0)
                    canvas.drawLine(x, 0f, x, height, linePaint);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specModeW = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeW = MeasureSpec.getSize(widthMeasureSpec);
        // The preferred width is 50 dp plus horizontal padding, for example 100 px at density 2.
        // EXACTLY takes the parent's size, and AT_MOST caps the preferred size at it.
        int calcCompassWidth = (int) Math.floor((getResources().getDisplayMetrics().density) * 50);
        int viewWidth = calcCompassWidth;

        if (specModeW == MeasureSpec.EXACTLY) {
            viewWidth = specSizeW;
        } else {
            viewWidth += getPaddingRight() + getPaddingLeft();

            if (specModeW == MeasureSpec.AT_MOST) {
                viewWidth = Math.min(viewWidth, specSizeW);
            }
        }

        int specModeH = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeH = MeasureSpec.getSize(heightMeasureSpec);
        // The preferred height works the same way with 30 dp plus vertical padding.
        int calcCompassHeight = (int) Math.floor((getResources().getDisplayMetrics().density) * 30);
        int viewHeight = calcCompassHeight;

        if (specModeH == MeasureSpec.EXACTLY) {
            viewHeight = specSizeH;
        } else {
            viewHeight += getPaddingBottom() + getPaddingTop();

            if (specModeH == MeasureSpec.AT_MOST) {
                viewHeight = Math.min(viewHeight, specSizeH);
            }
        }

        // Set measured dimension for the view
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under "instanceState" so that onRestoreInstanceState can
        // unwrap it and pass it on. The angle is stored beside it.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());

        // Save our widget properties
        bundle.putFloat("degrees", degrees);

        return bundle;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle goes to the superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            degrees = bundle.getFloat("degrees", 0f);
            state = bundle.getParcelable("instanceState");
        }

        super.onRestoreInstanceState(state);
    }
}
