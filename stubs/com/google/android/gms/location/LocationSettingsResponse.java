// Replacement for Google Play services location (play-services-location): the device service behind it
// is on no machine here, so this hands on to android.location.LocationManager. Only the members the app calls.
// The response of a successful settings check; the app reads nothing from it.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
