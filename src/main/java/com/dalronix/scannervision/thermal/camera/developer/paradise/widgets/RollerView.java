/*
 * An image view that shows a resource bitmap scrolling sideways and wrapping around. Each onDraw
 * call moves a shared offset by step inside drawScrolled. drawScrolled paints one or two copies of
 * the source into an offscreen buffer the size of the source, and that buffer is then stretched
 * over the whole view. A step of 0 holds the image still, and the sign of step sets the direction.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import app.ui.IconIds;

public class RollerView extends ImageView implements SurfaceHolder.Callback {

    private final Rect destRect = new Rect();
    /**
     * Horizontal position of the first copy. It stays within one source width either way, because
     * drawScrolled sets it back to 0 once it passes a full width.
     */
    private float offset = 0;
    private final Rect srcRect = new Rect();
    private float step = 0;
    private Canvas bufferCanvas;
    private Bitmap bufferBitmap;
    private Bitmap sourceBitmap;

    public RollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    private void initBitmaps() {
        sourceBitmap = BitmapFactory.decodeResource(getContext().getResources(), IconIds.rollerImage);
        bufferBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(bufferBitmap);
        srcRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        setWillNotDraw(false);
    }

    public void drawScrolled(Canvas canvas) {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        offset += step;
        // With a source width of 100 and an offset of 30, copies go at 30 and -70, so the width is
        // covered with no gap. At an offset of 100 the remainder is 0, so the offset resets and a
        // single copy is drawn at 0.
        if (offset >= 0) {
            float remainderOffset = offset - sourceBitmap.getWidth();
            if (remainderOffset >= 0) {
                offset = 0;
                canvas.drawBitmap(sourceBitmap, 0, 0, null);
            } else {
                canvas.drawBitmap(sourceBitmap, offset, 0, null);
                canvas.drawBitmap(sourceBitmap, remainderOffset, 0, null);
            }
        } else {
            // For a negative offset the second copy goes to the right. An offset of -30 gives
            // copies at -30 and 70. At -100 or below the offset resets to 0.
            float remainderOffset = sourceBitmap.getWidth() - -offset;
            if (remainderOffset <= 0) {
                offset = 0;
                canvas.drawBitmap(sourceBitmap, 0, 0, null);
            } else {
                canvas.drawBitmap(sourceBitmap, offset, 0, null);
                canvas.drawBitmap(sourceBitmap, remainderOffset, 0, null);
            }
        }
    }

    public float getStep() {
        return step;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Ensure bufferBitmap is up-to-date
        drawScrolled(bufferCanvas);

        // Ensure destRect is set to the view's visible area
        if (getWidth() > 0 && getHeight() > 0) {
            destRect.set(0, 0, getWidth(), getHeight());
        }

        // Draw the buffer scaled to the view once its size is known
        if (!destRect.isEmpty()) {
            canvas.drawBitmap(bufferBitmap, srcRect, destRect, null);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setStep(float step) {
        this.step = step;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Not used
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Not used
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Not used
    }
}
