/*
 * Renders one onboarding page whose content is chosen by the "page" index in its arguments.
 * newInstance stores the index, onCreate reads it back, and onCreateView inflates the layout.
 * onCreateView also keeps the host when it is an IntroActivity, then calls bindPage. bindPage
 * builds an IntroPage from createPage, which hard-codes colors, images, texts and a feature list
 * for indices 0-4. It fills the header, texts and action button, plus one inflated row per
 * feature. The action button calls back into the host to advance or finish, using the same last
 * index, 4, that IntroActivity treats as the final page.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.ui.IconIds;
import app.ui.LayoutIds2;
import app.ui.StringIds;
import app.ui.ViewIds;

public class IntroFragment extends Fragment {
    /**
     * Selects both the page content and the button label. It stays 0 when the fragment has no
     * arguments.
     */
    private int pageIndex;
    /**
     * Set only when the fragment is attached to an IntroActivity; otherwise it stays null and the
     * action button does nothing.
     */
    private IntroActivity activity;


    /**
     * Holds one page's content. createPage builds a new instance on every bind instead of caching
     * it.
     */
    private static class IntroPage {
        int primaryColor, secondaryColor, iconRes, imageRes, accentColor;
        String title, description;
        int cardColor;
        IntroFeature[] features;

        IntroPage(int primaryColor, int secondaryColor, int iconRes, int imageRes,
                  int accentColor, String title, String description,
                  int cardColor, IntroFeature[] features) {
            this.primaryColor = primaryColor;
            this.secondaryColor = secondaryColor;
            this.iconRes = iconRes;
            this.imageRes = imageRes;
            this.accentColor = accentColor;
            this.title = title;
            this.description = description;
            this.cardColor = cardColor;
            this.features = features;
        }
    }

    /**
     * One row in a page's feature list. An empty subtitle, as used on the last page, sets the
     * subtitle view to an empty string.
     */
    private static class IntroFeature {
        int iconRes;
        String title, subtitle;

        IntroFeature(int iconRes, String title, String subtitle) {
            this.iconRes = iconRes;
            this.title = title;
            this.subtitle = subtitle;
        }
    }



    /**
     * Returns the content for positions 0-4. Each page reuses its primary color for both the
     * accent and the card color.
     */
    private IntroPage createPage(int position) {

        switch (position) {

            case 0:
                return new IntroPage(
                        getResources().getColor(StringIds.thermalPrimary),
                        getResources().getColor(StringIds.thermalSecondary),
                        IconIds.thermalIcon,
                        IconIds.thermalImage,
                        getResources().getColor(StringIds.thermalPrimary),
                        "Thermal Mode Camera",
                        "Experience advanced thermal imaging technology that reveals heat signatures invisible to the naked eye",
                        getResources().getColor(StringIds.thermalPrimary),
                        new IntroFeature[]{
                                new IntroFeature(IconIds.darkViewIcon, "Dark View camera", "See clearly in complete darkness"),
                                new IntroFeature(IconIds.heatDetectionIcon, "Heat Detection", "Detect heat sources up to 500m away"),
                                new IntroFeature(IconIds.colorModesIcon, "Color Modes", "Multiple thermal color palettes.")
                        }
                );

            case 1:
                return new IntroPage(
                        getResources().getColor(StringIds.nightPrimary),
                        getResources().getColor(StringIds.nightSecondary),
                        IconIds.nightIcon,
                        IconIds.nightImage,
                        getResources().getColor(StringIds.nightPrimary),
                        "Night Camera",
                        "Capture crystal-clear photos in low-light and complete darkness with advanced night  technology",
                        getResources().getColor(StringIds.nightPrimary),
                        new IntroFeature[]{
                                new IntroFeature(IconIds.lowLightIcon, "Low Light Mode", "Enhanced sensitivity for dark environments."),
                                new IntroFeature(IconIds.irIlluminationIcon, "IR Illumination", "Infrared light for total darkness."),
                                new IntroFeature(IconIds.nightRecordingIcon, "Night Recording", "Record videos in complete darkness.")
                        }
                );

            case 2:
                return new IntroPage(
                        getResources().getColor(StringIds.gpsPrimary),
                        getResources().getColor(StringIds.gpsSecondary),
                        IconIds.gpsIcon,
                        IconIds.gpsImage,
                        getResources().getColor(StringIds.gpsPrimary),
                        "GPS Camera Mode",
                        "Automatically embed precise location data into every photo you capture for perfect tracking",
                        getResources().getColor(StringIds.gpsPrimary),
                        new IntroFeature[]{
                                new IntroFeature(IconIds.preciseLocationIcon, "Precise Location", "GPS accuracy within 5 meters."),
                                new IntroFeature(IconIds.compassDataIcon, "Compass Data", "Direction and altitude information."),
                                new IntroFeature(IconIds.routeTrackingIcon, "Route Tracking", "Create automatic photo trails.")
                        }
                );

            // This page has two features, while the others have three or four; the row loop in
            // bindPage handles any count.
            case 3:
                return new IntroPage(
                        getResources().getColor(StringIds.galleryPrimary),
                        getResources().getColor(StringIds.gallerySecondary),
                        IconIds.galleryIcon,
                        IconIds.galleryImage,
                        getResources().getColor(StringIds.galleryPrimary),
                        "Smart Gallery",
                        "Organize, view, and share all your thermal, night  and GPS-tagged photos in one beautiful gallery",
                        getResources().getColor(StringIds.galleryPrimary),
                        new IntroFeature[]{
                                new IntroFeature(IconIds.autoOrganizationIcon, "Auto Organization", "Sort by date, location, or mode."),
                                new IntroFeature(IconIds.easySharingIcon, "Easy Sharing", "Share to any platform instantly.")
                        }
                );

            case 4:

                // The final page; its index 4 matches the label and click checks in bindPage and
                // the last-page checks in IntroActivity.
                return new IntroPage(
                        getResources().getColor(StringIds.readyPrimary),
                        getResources().getColor(StringIds.readySecondary),
                        IconIds.readyIcon,
                        IconIds.readyImage,
                        getResources().getColor(StringIds.readyPrimary),
                        "Ready to Start!",
                        "You're all set to explore the world with advanced thermal, night  and GPS camera technology.",
                        getResources().getColor(StringIds.readyPrimary),
                        new IntroFeature[]{
                                new IntroFeature(IconIds.thermalCameraIcon, "Thermal Camera", ""),
                                new IntroFeature(IconIds.nightCameraIcon, "Night Camera", ""),
                                new IntroFeature(IconIds.gpsCameraIcon, "GPS Camera", ""),
                                new IntroFeature(IconIds.galleryOrganizedIcon, "Gallery Organized", "")
                        }
                );

            default:
                // Any other position, such as 5 or -1, recurses once into case 0, so out-of-range
                // indices show the first page.
                return createPage(0);
        }
    }

    private void onPageBound(View view) {
    }
    /* ---------------- Bind ---------------- */

    private void bindPage(View view) {

        // ---------- Views ----------
        ImageView leftIcon = view.findViewById(ViewIds.leftIcon);
        view.findViewById(ViewIds.rightIcon);

        ImageView centerImage = view.findViewById(ViewIds.centerImage);

        TextView title = view.findViewById(ViewIds.pageTitle);
        TextView description = view.findViewById(ViewIds.pageDescription);

        LinearLayout featuresLayout = view.findViewById(ViewIds.featuresLayout);
        CardView actionCard = view.findViewById(ViewIds.actionCard);
        TextView actionButton = view.findViewById(ViewIds.actionButton);

        // ---------- Build page model ----------
        IntroPage page = createPage(pageIndex);

        // ---------- Header icons ----------
        leftIcon.setImageResource(page.iconRes);       // Left icon
        centerImage.setImageResource(page.imageRes);   // Center image



        // ---------- Texts ----------
        title.setText(page.title);
        description.setText(page.description);


        // ---------- Button ----------
        actionCard.setCardBackgroundColor(page.cardColor);

        // Index 4 gets "Get Started →"; every other index shows "Next →".
        if (pageIndex == 4) {
            actionButton.setText("Get Started →");
        } else {
            actionButton.setText("Next →");
        }

        // On page 4 a click finishes the intro; on any other page it asks the host to move to
        // pageIndex + 1.
        actionCard.setOnClickListener(v -> {
            if (activity != null) {
                if (pageIndex == 4) {
                    activity.onGetStarted();
                } else {
                    activity.onNextPage(pageIndex);
                }
            }
        });

        // ---------- Features ----------
        featuresLayout.removeAllViews();

        for (IntroFeature feature : page.features) {

            // Inflating with the parent applies its layout params, while attachToRoot false leaves
            // adding the row to the addView call below.
            View row = LayoutInflater.from(getContext())
                    .inflate(LayoutIds2.itemIntroFeature, featuresLayout, false);

            ImageView icon = row.findViewById(ViewIds.featureIcon);
            TextView titleView = row.findViewById(ViewIds.featureTitle);
            TextView subtitleView = row.findViewById(ViewIds.featureSubtitle);

            icon.setImageResource(feature.iconRes);
            titleView.setText(feature.title);
            subtitleView.setText(feature.subtitle);

            featuresLayout.addView(row);
        }
    }

    /* ---------------- Factory ---------------- */

    public static IntroFragment newInstance(int position) {
        // Passing the index through arguments, not a constructor, lets the system recreate the
        // fragment with the same page after a configuration change or process death.
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt("page", position);
        fragment.setArguments(args);
        return fragment;
    }

    /* ---------------- Lifecycle ---------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageIndex = getArguments().getInt("page", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds2.fragmentIntro, container, false);

        // Checked by type because onNextPage and onGetStarted exist only on IntroActivity.
        if (getActivity() instanceof IntroActivity) {
            activity = (IntroActivity) getActivity();
        }

        bindPage(view);
        onPageBound(view);

        return view;
    }
}
