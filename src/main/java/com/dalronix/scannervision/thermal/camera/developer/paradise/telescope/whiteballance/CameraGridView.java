/*
 * Draws a translucent white framing overlay. setShowGrid switches the thirds grid and redraws,
 * while the centre target is drawn on every pass.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.telescope.whiteballance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Framing overlay drawn over the telescope preview: a centre target and, while its caller's grid
 * toggle is on (the value telescope.MainActivity passes to setShowGrid), a rule-of-thirds grid.
 */
public class CameraGridView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showGrid = true;

    public CameraGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ARGB colour: alpha 0x99 makes white about 60% opaque.
        paint.setColor(0x99ffffff);
        paint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke converted to pixels, so lines look equally thick at any screen density.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        if (showGrid) {
            for (int i = 1; i < 3; i++) {
                // i = 1 and 2 place lines at one and two thirds of each side; a width of 900 puts
                // the vertical lines at 300 and 600.
                canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, paint);
                canvas.drawLine(0, h * i / 3f, w, h * i / 3f, paint);
            }
        }
        // The radius is a twelfth of the shorter side, and each crosshair arm reaches twice that;
        // on a 1080x1920 view r is 90 and each cross line spans 360 px.
        float r = Math.min(w, h) / 12f;
        canvas.drawCircle(w / 2f, h / 2f, r, paint);
        canvas.drawLine(w / 2f - 2 * r, h / 2f, w / 2f + 2 * r, h / 2f, paint);
        canvas.drawLine(w / 2f, h / 2f - 2 * r, w / 2f, h / 2f + 2 * r, paint);
    }
}
