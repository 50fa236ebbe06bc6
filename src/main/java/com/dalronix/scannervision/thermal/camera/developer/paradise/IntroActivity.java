/*
 * Drives a five-page onboarding pager that is shown only until it has been completed once.
 * onCreate reads the "firstLaunch" flag in the "IntroPrefs" preferences; when the flag is already
 * false, it forwards straight to MainActivity. Otherwise onCreate binds views, installs the pager,
 * paints the indicators and wires the skip button. Each page change updates currentPage, the
 * indicator strip and the skip button's visibility. IntroFragment pages call onNextPage and
 * onGetStarted back into this activity. Every forward exit goes through openMainAndFinish, which
 * clears the flag so the next launch skips the intro.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.camera.WindowInsetsHelper;

import app.ui.LayoutIds2;
import app.ui.StringIds;
import app.ui.ViewIds;

import app.ui.adapter.IntroPagerAdapter;

public class IntroActivity extends AppCompatActivity {
    private ViewPager viewPager;
    /**
     * Mirrors the selected pager index; the back callback reads it, so onPageSelected must keep it
     * current.
     */
    private int currentPage = 0;

    /**
     * Clears the flag with apply(), which persists asynchronously. It then launches MainActivity
     * and finishes, so back cannot return to the intro.
     */
    private void openMainAndFinish() {
        SharedPreferences prefs = getSharedPreferences("IntroPrefs", MODE_PRIVATE);
        prefs.edit().putBoolean("firstLaunch", false).apply();
        startActivity(new Intent(this,
                com.dalronix.scannervision.thermal.camera.developer.paradise.MainActivity.class));
        finish();
    }
    private IntroPagerAdapter pagerAdapter;
    private TextView skipButton;
    private View[] indicators;
    // ✅ indicator index → color
    private int indicatorColor(int index) {
        switch (index) {
            case 0:
                return getResources().getColor(StringIds.thermalPrimary);
            case 1:
                return getResources().getColor(StringIds.nightPrimary);
            case 2:
                return getResources().getColor(StringIds.gpsPrimary);
            case 3:
                return getResources().getColor(StringIds.galleryPrimary);
            case 4:
                return getResources().getColor(StringIds.readyPrimary);
            default:
                return getResources().getColor(StringIds.thermalPrimary);
        }
    }
    private void bindViews() {
        viewPager = findViewById(ViewIds.viewPager);
        skipButton = findViewById(ViewIds.skipButton);
        // The order matters: index i here must match pager page i, because updateIndicators colors
        // each indicator by its position.
        indicators = new View[]{
                findViewById(ViewIds.indicator1),
                findViewById(ViewIds.indicator2),
                findViewById(ViewIds.indicator3),
                findViewById(ViewIds.indicator4),
                findViewById(ViewIds.indicator5)
        };
    }

    /* ---------- Skip Button ---------- */

    private void setupSkipButton() {
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainAndFinish();
            }
        });
    }
    /* ---------- Indicators ---------- */

    private void initIndicators() {
        // Sets the start state for page 0: the first indicator is colored and the other four get
        // the inactive color.
        updateIndicators(0);
    }
    /* ---------- Pager ---------- */

    private void setupPager() {
        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {

                currentPage = position;

                updateIndicators(position);

                updateSkipVisibility(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {}

        });

    }


    /* ---------- UI Updates ---------- */

    private void updateIndicators(int position) {
        // Fills the indicators progressively. For position 2, indices 0, 1 and 2 take their own
        // page colors, while 3 and 4 stay inactive.
        for (int i = 0; i < indicators.length; i++) {
            if (i <= position) {
                int color = indicatorColor(i);
                indicators[i].setBackgroundColor(color);
            } else {
                indicators[i].setBackgroundColor(
                        getResources().getColor(StringIds.indicatorInactive)
                );
            }
        }
    }
    private void updateSkipVisibility(int position) {
        // Index 4 is the last of the five pages. The skip button hides there because the page's
        // own button finishes the intro.
        if (position == 4) { // LAST PAGE
            skipButton.setVisibility(View.GONE);
        } else {
            skipButton.setVisibility(View.VISIBLE);
        }

    }
    public void onGetStarted() {
        openMainAndFinish();
    }

    public void onNextPage(int currentPage) {
        // From page 3 this animates to page 4; from page 4 or beyond, it finishes and opens
        // MainActivity.
        if (currentPage < 4) {
            viewPager.setCurrentItem(currentPage + 1, true);
        } else {
            openMainAndFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ✅ HANDLE BACK BUTTON PER PAGE
        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // While past page 0, back moves one page left instead of leaving the
                        // activity.
                        if (currentPage > 0) {
                            viewPager.setCurrentItem(currentPage - 1, true);
                        } else {
                            // Disabling this callback before re-dispatching lets the dispatcher
                            // fall through to default handling, which finishes the activity.
                            // Without it, the call would re-enter this same handler.
                            setEnabled(false);
                            getOnBackPressedDispatcher().onBackPressed();
                        }
                    }
                }
        );
        setContentView(LayoutIds2.activityIntro);
        WindowInsetsHelper.applyInsetPadding(getWindow(), findViewById(android.R.id.content));

        SharedPreferences prefs = getSharedPreferences("IntroPrefs", MODE_PRIVATE);
        boolean firstLaunch = prefs.getBoolean("firstLaunch", true);

        // Returning users are forwarded immediately. The early return keeps a finishing activity
        // from binding views or building the pager.
        if (!firstLaunch) {
            startActivity(new Intent(this,
                    com.dalronix.scannervision.thermal.camera.developer.paradise.MainActivity.class));
            finish();
            return;
        }

        // bindViews must run first, because setupPager, initIndicators and setupSkipButton all use
        // the fields it fills.
        bindViews();
        setupPager();
        initIndicators();
        setupSkipButton();
    }
}
