// Replacement for Firebase Performance's Clock (com.google.firebase:firebase-perf is not served
// here): hands out Timers started now. Only the members the app calls.
package com.google.firebase.perf.util;

public class Clock {
    public Timer getTime() {
        return new Timer();
    }
}
