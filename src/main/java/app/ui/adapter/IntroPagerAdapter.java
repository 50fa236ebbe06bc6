/*
 * Supplies five intro pages to a ViewPager, each an IntroFragment built from its own position 0 to
 * 4. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
 * state.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalronix.scannervision.thermal.camera.developer.paradise.IntroFragment;

public class IntroPagerAdapter extends FragmentPagerAdapter {

    public IntroPagerAdapter(FragmentManager fm) {

        // The constructor passes the same fragment manager and the resume-only-current flag on.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {

        return IntroFragment.newInstance(position);
    }

    @Override
    public int getCount() {

        return 5;
    }
}
