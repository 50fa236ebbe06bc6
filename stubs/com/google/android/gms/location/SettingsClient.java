// Replacement for Google Play services location (play-services-location): the device service behind it
// is on no machine here, so this hands on to android.location.LocationManager. Only the members the app calls.
// checkLocationSettings succeeds when the providers the requests need are on (GPS for priority 100,
// else GPS or network); otherwise it fails with a ResolvableApiException whose resolution opens the
// system location settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        TaskCompletionSource<LocationSettingsResponse> source = new TaskCompletionSource<>();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean ok = true;
        for (LocationRequest r : request.requests) {
            ok &= r.priority == 100 ? gps : (gps || network);
        }
        if (ok) {
            source.setResult(new LocationSettingsResponse());
        } else {
            PendingIntent settings = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            // 6 = LocationSettingsStatusCodes.RESOLUTION_REQUIRED
            source.setException(new ResolvableApiException(new Status(6, "Location settings off", settings)));
        }
        return source.getTask();
    }
}
