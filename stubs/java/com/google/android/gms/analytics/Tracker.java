// Stand-in for Play services' analytics Tracker: send() writes the hit to the log instead of the
// network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {

    private static final String TAG = "Tracker";

    Tracker() {
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "Analytics hit: " + params);
    }
}
