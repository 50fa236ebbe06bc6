/*
 * Supplies five CreationFragment pages to a ViewPager2, each built with its own integer argument.
 * FragmentStateAdapter creates the pages as they are needed.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.dalronix.scannervision.thermal.camera.developer.paradise.CreationFragment;

public class CreationPagerAdapter extends FragmentStateAdapter {
    public CreationPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }
    @Override
    public Fragment createFragment(int position) {
        // Positions 0 to 3 map to -1, 2, 1 and 0. Position 4, and any position past it, falls
        // through to 3.
        if (position == 0) {
            return CreationFragment.newInstance(-1);
        } else if (position == 1) {
            return CreationFragment.newInstance(2);
        } else if (position == 2) {
            return CreationFragment.newInstance(1);
        } else if (position == 3) {
            return CreationFragment.newInstance(0);
        }
        return CreationFragment.newInstance(3);
    }

    @Override
    public int getItemCount() {
        return 5;
    }

    @Override
    public long getItemId(int position) {
        // Keeps the default id, the position, which matches the fixed page count.
        return super.getItemId(position);
    }
}
