/*
 * Inflates the gallery layout once and looks up each of its views by id, so callers reach them as
 * fields instead of calling findViewById. As with findViewById, a field is null when the layout
 * has no view with that id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.dalronix.scannervision.thermal.camera.developer.paradise.R;

/**
 * View binding of the gallery layout (res/layout/activity_my_creation.xml), written by hand.
 */
public class CreationBinding {

    private final View root;
    public final ViewPager2 viewPager;
    public final View tabAll, tabThermal, tabGps, tabTelescope, tabNight;
    public final View backButton;
    public final View trashButton;
    public final TextView thermalCount, telescopeCount, gpsCount;

    private CreationBinding(View root) {
        this.root = root;
        viewPager = root.findViewById(R.id.viewPager);
        tabAll = root.findViewById(R.id.tabAll);
        tabThermal = root.findViewById(R.id.tabThermal);
        tabGps = root.findViewById(R.id.tabGps);
        tabTelescope = root.findViewById(R.id.tabTelescope);
        tabNight = root.findViewById(R.id.tabNight);
        backButton = root.findViewById(R.id.backButton);
        trashButton = root.findViewById(R.id.trashButton);
        thermalCount = root.findViewById(R.id.thermalCount);
        telescopeCount = root.findViewById(R.id.telescopeCount);
        gpsCount = root.findViewById(R.id.gpsCount);
    }

    public static CreationBinding inflate(LayoutInflater inflater) {
        // No parent and no attach, so the view comes back detached and the caller must add
        // getRoot() to a window, for example with setContentView.
        return new CreationBinding(inflater.inflate(R.layout.activity_my_creation, null, false));
    }

    public View getRoot() {
        return root;
    }
}
