// Replacement for Firebase Performance's SessionVerbosity proto enum (firebase-perf is not served here).
package com.google.firebase.perf.v1;

public enum SessionVerbosity {
    SESSION_VERBOSITY_NONE,
    GAUGES_AND_SYSTEM_EVENTS
}
