package app.camera;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IconResourcesTest {
    /** The tool grid's tiles are read by their pinned numeric ids. */
    @Test
    public void toolTilesResolveToDrawables() {
        Application app = RuntimeEnvironment.getApplication();
        for (int id : IconResources.icons) {
            assertNotNull(app.getDrawable(id));
        }
    }
}
