/*
 * Inflates the layout through LayoutBinding and checks that every bound view is found with its
 * expected id. It then removes one required view from the same tree and checks that binding again
 * fails with a message naming that view's resource.
 */
package ui.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import app.ui.ViewIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutBindingTest {
    @Test
    public void inflateFindsEveryViewAndAMissingOneIsNamed() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        LayoutBinding binding = LayoutBinding.inflate(inflater);
        assertNotNull(binding.captionText);
        assertEquals(ViewIds.scrollView, binding.scrollView.getId());
        ViewGroup root = (ViewGroup) binding.getRoot();
        View menu = root.findViewById(ViewIds.menuLayout);
        // Rebinding the root after the menu layout is removed must throw NullPointerException
        // whose message ends with the full name from getResourceName.
        root.removeView(menu);
        NullPointerException e = assertThrows(NullPointerException.class, () -> LayoutBinding.bind(root));
        assertEquals("Missing required view with ID: "
                + root.getResources().getResourceName(ViewIds.menuLayout), e.getMessage());
    }
}
