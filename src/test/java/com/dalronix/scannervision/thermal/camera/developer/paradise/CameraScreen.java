/*
 * Base for Robolectric camera-screen tests. A subclass passes its Activity class, the name of the
 * field holding its camera, and the id of the container holding the preview. Each test must call
 * open() after the @Before host setup, because every other helper reads the activity field that
 * open() sets. Opening and clicking idle the main looper afterwards so posted work has run before
 * assertions.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.CameraLoader;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * TEST HELPER: what the camera-screen tests share. Sets up the host and forgets the last
 * {@link SavedPicture} call before each test; opens the screen; clicks; reads its views, fields,
 * camera (from its CameraLoader or camera-holder field), GPUImage preview and filter chain, and the
 * "Telescope" prefs.
 */
public abstract class CameraScreen<A extends Activity> {
    private final Class<A> screen;
    /**
     * Name of the Activity field read by camera(); it may hold a CameraLoader or any object that
     * has a field named camera.
     */
    private final String cameraField;
    /**
     * Id of the ViewGroup whose first child preview() takes to be the GPUImageView.
     */
    private final int previewContainer;
    protected A activity;

    protected CameraScreen(Class<A> screen, String cameraField, int previewContainer) {
        this.screen = screen;
        this.cameraField = cameraField;
        this.previewContainer = previewContainer;
    }

    @Before
    public void setUpHost() throws Exception {
        // Host setup comes first so permissions, cameras and sensors exist before any screen
        // opens; SavedPicture.reset then clears what the previous test recorded.
        Host.setUp();
        SavedPicture.reset();
    }

    protected void open() {
        // setup() drives the Activity through create, start and resume to visible; the 100 ms idle
        // then runs work posted during startup.
        activity = Robolectric.buildActivity(screen).setup().get();
        Host.idle(100);
    }

    /**
     * Generic so callers get their view type without a cast; a wrong type fails with
     * ClassCastException at the call site, and a missing id gives null.
     */
    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        view(id).performClick();
        Host.idle(50);
    }

    protected <T> T field(String name) {
        return ReflectionHelpers.getField(activity, name);
    }

    protected Camera camera() {
        Object holder = field(cameraField);
        // A CameraLoader hands out its camera through getCamera(); any other holder is read
        // reflectively through its camera field.
        return holder instanceof CameraLoader ? ((CameraLoader) holder).getCamera() : ReflectionHelpers.getField(holder, "camera");
    }

    protected GPUImageView preview() {
        return (GPUImageView) ((ViewGroup) view(previewContainer)).getChildAt(0);
    }

    protected List<GPUImageFilter> chain() {
        // Assumes the preview's filter is a GPUImageFilterGroup; a single filter would throw
        // ClassCastException.
        return ((GPUImageFilterGroup) preview().getFilter()).getFilters();
    }

    /**
     * Compares exact classes in order, so a subclass of an expected filter, or the same filters in
     * a different order, fails.
     */
    protected void assertChain(Class<?>... types) {
        List<GPUImageFilter> filters = chain();
        assertEquals(types.length, filters.size());
        for (int i = 0; i < types.length; i++) assertEquals(types[i], filters.get(i).getClass());
    }

    protected int iconOf(int id) {
        // Reads, through the drawable's Robolectric shadow, the resource id the ImageView's
        // drawable was created from.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Telescope", Context.MODE_PRIVATE);
    }

    /** The first TextView under v (v included) whose text is s; null if none. */
    protected static View findByText(View v, String s) {
        // contentEquals compares against the CharSequence itself, so styled text matches on its
        // characters. The search is depth-first in child order.
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByText(((ViewGroup) v).getChildAt(i), s);
                if (found != null) return found;
            }
        }
        return null;
    }
}
