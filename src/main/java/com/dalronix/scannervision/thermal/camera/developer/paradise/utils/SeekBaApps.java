/*
 * A horizontal slider whose thumb bitmap springs back to the centre: while a finger holds it the
 * thumb follows the touch, and after release or cancel onDraw resets the position to 0.5. The
 * position is kept as a 0–1 fraction, mapped to x through an inset of half a thumb width, and to
 * the reported value through minValue..maxValue. The listener gets onValueChangeFinished on move
 * and release events, and onValueChanged from a runnable that setOnSeekBarChangeListener starts,
 * which reposts itself every 100 ms until the view is detached. The optional background drawable
 * is sized to the middle third of the height after the first layout.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import styleable.SeekBarStyleable;

import app.ui.IconIds;

public class SeekBaApps extends View {
    /**
     * A fraction of the track from 0 to 1. onDraw also writes it, to recentre and to keep it
     * between 0.1 and 0.9.
     */
    private double normalizedValue = 0.0d;
    /**
     * A static field, so a single Paint is shared by every instance; it is only used to draw
     * bitmaps.
     */
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double maxValue;
    private double minValue;
    private boolean isDragging;
    private OnValueChangeListener listener;
    /**
     * A Handler built with no Looper argument posts to the Looper of the thread that constructs
     * the view.
     */
    private Handler handler = new Handler();
    private boolean notifyWhileDragging = true;
    private boolean touchOnThumb;
    private final int progressColor;
    private final int trackColor;
    private final float padding;
    /**
     * Half the thumb width is kept clear at each end, so the thumb centre never reaches the edges
     * and the whole bitmap stays visible.
     */
    private final float horizontalInset;
    private final Bitmap normalBitmap;
    private final Bitmap pressedBitmap;
    private final float thumbWidth;
    private final float thumbHalfWidth;
    private final float thumbHalfHeight;
    private Drawable background;
    // Reports the current value every 100 ms while the thumb is held.
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (SeekBaApps.this.touchOnThumb && SeekBaApps.this.listener != null) {
                SeekBaApps.this.listener.onValueChanged(SeekBaApps.this.normalizedToValue(SeekBaApps.this.normalizedValue));
            }
            // Reposts itself on every run, so once started it repeats every 100 ms whether or not
            // the thumb is held, until the view is detached.
            SeekBaApps.this.handler.postDelayed(this, 100);
        }
    };
    private int activePointerId = 255;
    private float lastTouchX;
    private int touchSlop;

    /**
     * onValueChanged comes from the 100 ms timer; onValueChangeFinished comes from touch move and
     * release events.
     */
    public interface OnValueChangeListener {
        void onValueChanged(double value);

        void onValueChangeFinished(SeekBaApps seekBar, double value);
    }

    public SeekBaApps(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SeekBaApps(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        // Indices used: 0 background, 1 track colour, 2 progress colour, 3 max (default 100), 4
        // min (default -100), 5 thumb, 6 pressed thumb.
        TypedArray a = context.obtainStyledAttributes(attrs, SeekBarStyleable.attrs, defStyle, 0);
        Drawable thumbDrawable = a.getDrawable(5);
        if (thumbDrawable == null) {
            thumbDrawable = getResources().getDrawable(IconIds.defaultThumb);
        }
        // The thumb must be a BitmapDrawable; any other drawable type makes this cast throw.
        normalBitmap = ((BitmapDrawable) thumbDrawable).getBitmap();
        Drawable pressedThumbDrawable = a.getDrawable(6);
        if (pressedThumbDrawable == null) {
            pressedThumbDrawable = thumbDrawable;
        }
        pressedBitmap = ((BitmapDrawable) pressedThumbDrawable).getBitmap();
        this.minValue = a.getFloat(4, -100);
        this.maxValue = a.getFloat(3, 100.0f);
        trackColor = a.getColor(1, Color.GRAY);
        progressColor = a.getColor(2, 0);
        background = a.getDrawable(0);
        // Width and height are only known after layout, so the background bounds are set once
        // there and the listener removes itself. With a height of 60, the background spans y 20 to
        // 40.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SeekBaApps.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (SeekBaApps.this.background != null) {
                    SeekBaApps.this.background.setBounds(0, SeekBaApps.this.getHeight() / 3, SeekBaApps.this.getWidth(), (SeekBaApps.this.getHeight() * 2) / 3);
                    SeekBaApps.this.invalidate();
                }
            }
        });


        a.recycle();

        // All thumb geometry comes from the normal bitmap, so the pressed bitmap is drawn at the
        // same offsets.
        thumbWidth = normalBitmap.getWidth();
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * normalBitmap.getHeight();
        padding = 0.3f * thumbHalfHeight;
        horizontalInset = thumbHalfWidth;
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Stops a scrolling parent from taking over the gesture once the thumb is being dragged.
     */
    private void requestParentNoIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background attribute is optional; without it only the thumb is drawn.
        if (background != null) background.draw(canvas);

        // The thumb rests in the middle when released and stays between 10% and 90%.
        if(!touchOnThumb)
            normalizedValue = 0.5d;


        // The clamp changes the stored value, not just the drawing. With width 300 and a 40 px
        // thumb, the inset is 20, and 0.9 draws the thumb centre at 20 + 260 × 0.9 = 254.
        if(normalizedValue > 0.90d)
            normalizedValue = 0.90d;

        if(normalizedValue < 0.10)
            normalizedValue = 0.10d;




        drawThumb(normalizedToX(normalizedValue), touchOnThumb, canvas);
    }

    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
        // The bitmap is centred on screenCoord horizontally and on the view's mid-height
        // vertically.
        canvas.drawBitmap(pressed ? pressedBitmap : normalBitmap, screenCoord - thumbHalfWidth, (getHeight() * 0.5f) - thumbHalfHeight, paint);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height = normalBitmap.getHeight();

        // UNSPECIFIED gives a width of 200 px. The height is the thumb bitmap
        // height, capped by any given size.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = 200;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Masking removes the pointer index bits, so the POINTER_DOWN and POINTER_UP cases can
        // match.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.activePointerId = event.getPointerId(event.getPointerCount() - 1);
                this.lastTouchX = event.getX(event.findPointerIndex(this.activePointerId));
                // isInThumbArea returns true for every x, so any press on the view grabs the thumb
                // and jumps it to the finger.
                this.touchOnThumb = touchesThumb(this.lastTouchX);
                if (!this.touchOnThumb) {
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                invalidate();

                startDrag();
                moveThumbTo(event);
                requestParentNoIntercept();
                break;
            case MotionEvent.ACTION_UP:
                // ACTION_DOWN already starts a drag, so the else branch runs only when the up
                // arrives without a prior grab.
                if (this.isDragging) {
                    moveThumbTo(event);
                    stopDrag();
                    setPressed(false);
                } else {
                    startDrag();
                    moveThumbTo(event);
                    stopDrag();
                }
                this.touchOnThumb = false;
                invalidate();
                if (this.listener != null) {
                    // The reported value is the release position, because invalidate only
                    // schedules onDraw, which resets it to 0.5 later. With min -100, max 100 and
                    // 0.75, the value is 50.
                    this.listener.onValueChangeFinished(this, normalizedToValue(this.normalizedValue));
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchOnThumb) {
                    if (this.isDragging) {
                        moveThumbTo(event);
                    } else if (Math.abs(event.getX(event.findPointerIndex(this.activePointerId)) - this.lastTouchX) > this.touchSlop) {
                        setPressed(true);

                        invalidate();
                        startDrag();
                        moveThumbTo(event);
                        requestParentNoIntercept();
                    }
                    // This reports onValueChangeFinished on every move event while the thumb is
                    // held, not only at the end.
                    if (this.notifyWhileDragging && this.listener != null) {
                        this.listener.onValueChangeFinished(this, normalizedToValue(this.normalizedValue));
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (this.isDragging) {
                    stopDrag();
                    setPressed(false);
                }
                // A cancelled gesture ends the hold like a release, so the thumb recentres.
                this.touchOnThumb = false;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The newest pointer becomes the one that is tracked.
                int index = event.getPointerCount() - 1;
                this.lastTouchX = event.getX(index);
                this.activePointerId = event.getPointerId(index);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                invalidate();
                break;
        }
        return true;
    }

    private void onPointerUp(MotionEvent event) {
        // The index of the lifted pointer. If that pointer was
        // active, tracking moves to the other of the first two pointers.
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if (event.getPointerId(pointerIndex) == this.activePointerId) {
            // Only the first two pointers are checked, so a third finger is never chosen as the
            // replacement.
            pointerIndex = pointerIndex == 0 ? 1 : 0;
            this.lastTouchX = event.getX(pointerIndex);
            this.activePointerId = event.getPointerId(pointerIndex);
        }
    }

    private double normalizedToValue(double normalized) {
        // Linear mapping: with min -100 and max 100, 0.25 gives -50 and 0.5 gives 0.
        return this.minValue + ((this.maxValue - this.minValue) * normalized);
    }

    private float normalizedToX(double normalizedValue) {
        // Inverse of xToNormalized over the inset track; with width 300 and inset 20, 0.5 gives x
        // = 150.
        return (float) (this.horizontalInset + (getWidth() - this.horizontalInset * 2.0f) * normalizedValue);
    }

    private double xToNormalized(float x) {
        float width = getWidth();
        // When the view is no wider than the thumb there is no travel, so 0 is returned instead of
        // dividing by zero or a negative width.
        if (width <= 2.0f * this.horizontalInset) {
            return 0.0d;
        }
        // The result is clamped to 0–1; with width 300 and inset 20, x = 150 gives 130 / 260 =
        // 0.5.
        return Math.min(1.0d, Math.max(0.0d, (x - this.horizontalInset) / (width - (2.0f * this.horizontalInset))));
    }

    private void moveThumbTo(MotionEvent event) {
        setNormalizedValue(xToNormalized(event.getX(event.findPointerIndex(this.activePointerId))));
    }

    private double valueToNormalized(double value) {
        // When min equals max, 0 is returned so the division below never runs with a zero divisor.
        if (0.0d == this.maxValue - this.minValue) {
            return 0.0d;
        }
        return (value - this.minValue) / (this.maxValue - this.minValue);
    }

    private void setNormalizedValue(double normalizedValue) {
        // Only the lower bound is applied here; the x path already caps the value at 1.
        this.normalizedValue = Math.max(0.0d, normalizedValue);
        invalidate();
    }

    private boolean touchesThumb(float touchX) {
        return isInThumbArea(touchX, this.normalizedValue);
    }

    private boolean isInThumbArea(float touchX, double normalizedThumbValue) {
        // Accepts every touch position, whatever the thumb position is.
        return true;
    }

    /**
     * These two methods only flip the flag that onTouchEvent checks to choose its branch.
     */
    void startDrag() {
        isDragging = true;
    }

    void stopDrag() {
        isDragging = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The view is gone with its screen, so the repeating report stops with it.
        this.handler.removeCallbacks(this.notifyRunnable);
        super.onDetachedFromWindow();
    }

    public void setOnSeekBarChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
        // The timer starts here, so onValueChanged reports begin once a listener is set. It runs
        // until detach, even if the listener is later set to null.
        this.handler.postDelayed(this.notifyRunnable, 100);
    }

    public void setProgress(double value) {
        double normalized = valueToNormalized(value);
        // The range check comes after the conversion, so equal min and max still go through
        // valueToNormalized's zero guard. Unless the thumb is held, the next onDraw replaces the
        // stored value with 0.5.
        if (value > this.maxValue || value < this.minValue) {
            throw new IllegalArgumentException("Value should be in the middle of max and min value");
        }
        this.normalizedValue = normalized;
        invalidate();
    }

}
