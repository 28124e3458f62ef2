// Stand-in for the Facebook SDK 3 UiLifecycleHelper: makes sure a Session is active and registers
// the activity's StatusCallback for it from onCreate to onDestroy. The other hooks do nothing.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(activity));
        }
        if (callback != null) {
            Session.addActiveSessionCallback(callback);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logging in never leaves the activity here, so no result belongs to this helper.
    }

    public void onDestroy() {
        if (callback != null) {
            Session.removeActiveSessionCallback(callback);
        }
    }
}
