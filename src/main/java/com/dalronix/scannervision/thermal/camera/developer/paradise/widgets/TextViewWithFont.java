/*
 * A text view that applies the font named by the first attribute in FontStyleable.fontAttrs,
 * fetched through FontCache2.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.camera.FontCache2;

import styles.FontStyleable;

public class TextViewWithFont extends AppCompatTextView {

    String fontName;

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Any exception or error from reading the attribute or setting the typeface is swallowed,
        // so the constructor completes with the view's existing typeface.
        try {
            TypedArray array = getContext().obtainStyledAttributes(attrs, FontStyleable.fontAttrs);
            try {
                fontName = array.getString(0);
                array.recycle();
                applyFont();

            } catch (Exception ignored) {

            }
        } catch (Throwable ignored) {

        }
    }

    private void applyFont() {
        setTypeface(FontCache2.getTypeface(getContext(), fontName));
    }
}
