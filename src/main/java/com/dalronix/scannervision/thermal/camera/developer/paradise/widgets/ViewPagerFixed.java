/*
 * A ViewPager whose swipe handling is off until setSwipeEnabled(true) is called. While off, it
 * neither intercepts nor consumes touches, so they are left to its children and ancestors.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerFixed extends ViewPager {

    private boolean swipeEnabled;

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);

        swipeEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Ignore touches unless swiping is enabled
        if (!swipeEnabled)
            return false;

        // An IllegalArgumentException from the superclass touch handling is printed, and the event
        // is reported as not handled instead of propagating.
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Ignore touches unless swiping is enabled
        if (!swipeEnabled)
            return false;

        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
