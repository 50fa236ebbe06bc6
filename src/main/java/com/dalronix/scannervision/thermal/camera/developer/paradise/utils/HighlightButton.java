/*
 * An image button that lays a translucent white colour filter over itself while pressed. It is its
 * own touch listener and never consumes the event, so clicks still work. setEnabled clears the
 * tint when the button is enabled and sets an alpha-1 one when it is disabled.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class HighlightButton extends AppCompatImageView implements View.OnTouchListener {

    public HighlightButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the normal click handling still see the event. Alpha 155 marks the
        // press, and alpha 0 on release or cancel clears it.
        if (event.getAction() == MotionEvent.ACTION_DOWN || !isEnabled()) {
            setColorFilter(Color.argb(155, 255, 255, 255));
        }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setColorFilter(Color.argb(0, 255, 255, 255));
        }
        return false;
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            setColorFilter(Color.argb(0, 255, 255, 255));
        } else {
            // Alpha 1 of 255 barely changes the image. While the button is disabled, any touch
            // event that reaches onTouch applies the stronger 155 tint instead.
            setColorFilter(Color.argb(1, 255, 255, 255));
        }
    }
}
