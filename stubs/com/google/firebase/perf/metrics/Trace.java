// Stand-in for Firebase Performance's Trace: logs the time between start and stop.
package com.google.firebase.perf.metrics;

import android.util.Log;

public class Trace {
    private final String name;
    private final long start = System.nanoTime();

    public Trace(String name) {
        this.name = name;
    }

    public void stop() {
        Log.v("FirebasePerformance", name + ": " + (System.nanoTime() - start) / 1000 + " us");
    }
}
