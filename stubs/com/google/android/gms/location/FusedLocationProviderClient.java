// Replacement for Google Play services location (play-services-location): the device service behind it
// is on no machine here, so this hands on to android.location.LocationManager. Only the members the app calls.
// Last location = the newest last-known fix of the enabled GPS/network providers; updates come from
// those providers on the given Looper, one LocationResult per fix.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings("MissingPermission")
    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        try {
            Location best = null;
            for (String provider : PROVIDERS) {
                if (!manager.isProviderEnabled(provider)) continue;
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            source.setResult(best);
        } catch (SecurityException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    @SuppressWarnings("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        try {
            removeLocationUpdates(callback);
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                }
            };
            synchronized (listeners) {
                listeners.put(callback, listener);
            }
            for (String provider : PROVIDERS) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, request.interval, 0f, listener,
                            looper != null ? looper : Looper.getMainLooper());
                }
            }
            source.setResult(null);
        } catch (SecurityException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) manager.removeUpdates(listener);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
