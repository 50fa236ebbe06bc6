/*
 * Checks that PolicyPrivacy shows text containing "Privacy policy" somewhere in its content view,
 * and that the close image finishes the activity.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PolicyPrivacyTest {

    /**
     * Depth-first search of the view tree that returns true as soon as any TextView's text
     * contains part; views that are neither TextView nor ViewGroup never match.
     */
    private static boolean hasText(View v, String part) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), part)) return true;
            }
        }
        return false;
    }

    @Test
    public void showsThePolicy_closeLeaves() {
        PolicyPrivacy activity = Robolectric.buildActivity(PolicyPrivacy.class).setup().get();
        // The search starts at android.R.id.content, so only the activity's own layout is
        // searched.
        assertTrue(hasText(activity.findViewById(android.R.id.content), "Privacy policy"));
        activity.findViewById(ViewIds.btnImgClose).performClick();
        assertTrue(activity.isFinishing());
    }
}
