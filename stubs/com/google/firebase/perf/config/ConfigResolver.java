// Replacement for Firebase Performance's ConfigResolver (firebase-perf is not served here, and
// there is no remote config): resolves the settings the app reads from the metadata Bundle given to
// setMetadataBundle (the library's startup passes the manifest meta-data; nothing here does), else
// the library's documented defaults: collection enabled, 1% of sessions sampled, sessions at most
// 240 minutes long.
package com.google.firebase.perf.config;

import android.os.Bundle;

public class ConfigResolver {
    private static ConfigResolver instance;
    private Bundle metadata = new Bundle();

    public static synchronized ConfigResolver getInstance() {
        if (instance == null) {
            instance = new ConfigResolver();
        }
        return instance;
    }

    public void setMetadataBundle(Bundle metadata) {
        this.metadata = metadata == null ? new Bundle() : metadata;
    }

    public boolean isPerformanceMonitoringEnabled() {
        return metadata.getBoolean("firebase_performance_collection_enabled", true);
    }

    /** The fraction of sessions to sample, from a percentage between 0 and 100. */
    public double getSessionsSamplingRate() {
        return metadata.getFloat("sessions_sampling_percentage", 1f) / 100.0;
    }

    public long getSessionsMaxDurationMinutes() {
        return metadata.getInt("sessions_max_length_minutes", 240);
    }
}
