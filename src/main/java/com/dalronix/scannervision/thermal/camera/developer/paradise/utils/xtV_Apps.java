/*
 * A text view that reads a font name from the first attribute in FontStyleable.fontAttrs and sets
 * the typeface FontCache2 returns for that name.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.camera.FontCache2;

import styles.FontStyleable;

public class xtV_Apps extends AppCompatTextView {
    String fontName;

    public xtV_Apps(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = null;
        try {
            array = getContext().obtainStyledAttributes(attrs, FontStyleable.fontAttrs);
            fontName = array.getString(0);
            applyFont();
        } finally {
            // The finally block recycles the TypedArray even when reading or applying the font
            // throws, and the exception still leaves the constructor.
            if (array != null) array.recycle();
        }
    }

    private void applyFont() {
        setTypeface(FontCache2.getTypeface(getContext(), fontName));
    }
}
