// Replacement for Google Play services location (play-services-location): the device service behind it
// is on no machine here, so this hands on to android.location.LocationManager. Only the members the app calls.
// fromIntent reads the states a settings resolution put in its result Intent; the system location
// settings screen this replacement opens puts none there, so it gives null, as the library does then.
package com.google.android.gms.location;

import android.content.Intent;

public final class LocationSettingsStates {
    static final String EXTRA = "com.google.android.gms.location.LOCATION_SETTINGS_STATES";

    private LocationSettingsStates() {
    }

    public static LocationSettingsStates fromIntent(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA) ? new LocationSettingsStates() : null;
    }
}
