/*
 * Exercises the app's custom views and small helpers one at a time under Robolectric with native
 * graphics, so drawing produces real pixels that the tests read back by alpha or by full color.
 * Most view tests go through draw, which forces a fixed size, lays the view out at the origin and
 * renders it into a new bitmap, where alpha 0 means nothing was painted. Touch tests build
 * MotionEvents by hand and call the handlers directly. The slider lifecycle test runs the paused
 * main looper forward in time so that timed callbacks fire.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;
import app.camera.FontCache2;
import app.camera.StringUtils;
import com.dalronix.scannervision.thermal.camera.developer.paradise.R;
import com.dalronix.scannervision.thermal.camera.developer.paradise.thermal.RollPitchView;
import com.dalronix.scannervision.thermal.camera.developer.paradise.utils.HighlightButton;
import com.dalronix.scannervision.thermal.camera.developer.paradise.utils.SeekBaApps;
import com.dalronix.scannervision.thermal.camera.developer.paradise.utils.xtV_Apps;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/** The app's own views and helpers, each alone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    /**
     * Robolectric's application context; every view here is built on it without a window, except
     * the slider in the lifecycle test, which needs a real Activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * EXACTLY specs give the view exactly w by h whatever size it asks for, and a fresh ARGB_8888
     * bitmap starts fully transparent, so any pixel with nonzero alpha was painted by the view.
     */
    private static Bitmap draw(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void rollPitchViewDrawsAScaleLineEvery15DegreesOfItsWindow() {
        RollPitchView view = new RollPitchView(app, null);
        view.setLineColor(Color.RED);
        // Only alpha is read, so the checks hold whatever blending the red lines get.
        view.setDegrees(90);
        Bitmap b = draw(view, 180, 30);
        assertNotEquals(0, Color.alpha(b.getPixel(15, 15)));
        assertEquals(0, Color.alpha(b.getPixel(8, 15)));
        // At 90 degrees a line must sit at x=15 and none at x=8; at 97 degrees the line must have
        // moved 7 pixels left to x=8, so on this 180-pixel-wide view one degree maps to one pixel.
        view.setDegrees(97);
        b = draw(view, 180, 30);
        assertNotEquals(0, Color.alpha(b.getPixel(8, 15)));
        assertEquals(0, Color.alpha(b.getPixel(15, 15)));
    }

    @Test
    public void rollerStripMovesByItsStep() {
        RollerView_thermal roller = new RollerView_thermal(app, null);
        Bitmap b = Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888);
        roller.drawScrolled(new Canvas(b));
        // Reference offset for the pixel checks: x=260 must be empty before setStep and painted
        // after setStep(50), while x=300 stays empty.
        int width = 240;
        assertEquals(0, Color.alpha(b.getPixel(width + 20, 20)));
        roller.setStep(50);
        // The same bitmap is drawn into again without clearing, so x=300 must stay unpainted
        // across both passes.
        roller.drawScrolled(new Canvas(b));
        assertNotEquals(0, Color.alpha(b.getPixel(width + 20, 20)));
        assertEquals(0, Color.alpha(b.getPixel(width + 60, 20)));
    }

    @Test
    public void viewPagerIgnoresSwipesUnlessEnabled() {
        ViewPagerFixed pager = new ViewPagerFixed(app, null);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 2; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }
        });
        // Drawing gives the pager a 200x200 layout, so the touch at (100,100) falls inside it.
        draw(pager, 200, 200);
        long now = SystemClock.uptimeMillis();
        // One down event is reused for all three calls: with swipes off, both interception and
        // handling must return false, and once enabled onTouchEvent must consume it.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        pager.setSwipeEnabled(true);
        assertTrue(pager.onTouchEvent(down));
    }

    @Test
    public void textViewsTakeTheFontNamedInXml() {
        // Attributes carrying only the custom fontFile attribute; both text view classes must end
        // up with the same Typeface that FontCache2 returns for that name.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.fontFile, "digital.ttf").build();
        assertNotNull(FontCache2.getTypeface(app, "digital.ttf"));
        assertEquals(FontCache2.getTypeface(app, "digital.ttf"), new TextViewWithFont(app, attrs).getTypeface());
        assertEquals(FontCache2.getTypeface(app, "digital.ttf"), new xtV_Apps(app, attrs).getTypeface());
    }

    @Test
    public void highlightButtonTintsWhenPressedOrDisabled() {
        HighlightButton button = new HighlightButton(app, null);
        long now = SystemClock.uptimeMillis();
        // The OnTouchListener method is called directly with the button as its own source; a press
        // must set a white SRC_ATOP tint of alpha 155, and release must bring it to alpha 0.
        button.onTouch(button, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(tint(155), button.getColorFilter());
        button.onTouch(button, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(tint(0), button.getColorFilter());
        // Disabling alone must set alpha 1; a later up touch while still disabled is expected to
        // give alpha 155.
        button.setEnabled(false);
        assertEquals(tint(1), button.getColorFilter());
        button.onTouch(button, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(tint(155), button.getColorFilter());
    }

    @Test
    public void rollPitchViewTakesItsBackgroundColor() {
        RollPitchView view = new RollPitchView(app, null);
        view.setBackgroundColor(Color.BLUE);
        // Compares the full ARGB value, so the background must reach that pixel opaque and
        // unblended.
        assertEquals(Color.BLUE, draw(view, 180, 30).getPixel(8, 15));
    }

    /** The slider's background attribute is optional: without it the thumb is drawn in the middle. */
    @Test
    public void sliderWithoutBackgroundDrawsItsThumb() {
        SeekBaApps slider = new SeekBaApps(app, null);
        // (150,30) is the centre of the 300x60 slider, where the thumb must paint even with no
        // background attribute.
        assertNotEquals(0, Color.alpha(draw(slider, 300, 60).getPixel(150, 30)));
    }

    /** A held slider reports every 100 ms while its screen is up, and stops once the screen is gone. */
    @Test
    public void sliderStopsReportingWhenItsScreenIsGone() {
        // setup() takes the Activity through create, start and resume, so the slider sits in a
        // live window before it is touched.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        SeekBaApps slider = new SeekBaApps(screen.get(), null);
        List<Double> reports = new ArrayList<>();
        slider.setOnSeekBarChangeListener(new SeekBaApps.OnValueChangeListener() {
            @Override public void onValueChanged(double value) { reports.add(value); }
            @Override public void onValueChangeFinished(SeekBaApps seekBar, double value) {}
        });
        screen.get().setContentView(slider);
        long now = SystemClock.uptimeMillis();
        // A down at (10,10) starts the hold; idling the paused main looper 250 ms covers at least
        // two 100 ms periods, so at least one value must be reported.
        slider.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse(reports.isEmpty());
        // After pause, stop and destroy, the old reports are cleared and 500 ms more of idling,
        // five periods, must add none.
        screen.pause().stop().destroy();
        reports.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(reports.isEmpty());
    }

    /**
     * White at the given alpha in SRC_ATOP mode; assertEquals relies on PorterDuffColorFilter
     * comparing by color and mode.
     */
    private static PorterDuffColorFilter tint(int alpha) {
        return new PorterDuffColorFilter(Color.argb(alpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void emptyStrings() {
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        // A single space counts as non-empty, so isNotEmpty does no trimming.
        assertTrue(StringUtils.isNotEmpty(" "));
    }
}
