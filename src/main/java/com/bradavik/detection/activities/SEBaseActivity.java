/*
 * Acts as the base activity that gives its subclasses shared location tracking, dialog helpers,
 * lifecycle logging, confirm-on-back and handling of failed API calls. Location state is static
 * and shared by every activity: onResume swaps in a new LocationManager and listener and asks for
 * updates from GPS, or from the network provider if GPS is off. onPause stops those updates again.
 * The listener copies each fix into the public static currentLocation, and getLastKnownLocation
 * returns the newer cached fix of the two providers. The dialog helpers show fragment dialogs and
 * log a WindowManager.BadTokenException instead of crashing, and handleAPIFailure uses them to
 * pick a logout path or a generic error.
 */
package com.bradavik.detection.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;
import com.bradavik.detection.fragments.SEAlertDialogFragment;
import com.bradavik.detection.fragments.SEAlertDialogRetryFragment;
import com.bradavik.detection.helper.SEAppConstants;
import com.bradavik.detection.helper.SEUtilities;

@SuppressLint("Registered")
public class SEBaseActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();
    /**
     * onRetainCustomNonConfigurationInstance sets this to true; this class never sets it back to
     * false.
     */
    public static boolean mConfigurationChanged = false;
    private static final String message_tag = "SEBaseActivity";
    /**
     * Holds at most one progress dialog per activity instance; null means none is showing.
     */
    private ProgressDialog m_progressDialog;
    /**
     * Static and shared by all activities. Each onResume removes the current listener's updates
     * (onActivityResult may have restarted them) and replaces both the manager and the listener,
     * and onPause removes updates for whichever listener is current. This pairing holds because
     * Android pauses the outgoing activity before resuming the next one.
     */
    private static LocationManager locationManager;
    private static LocationListener locationListener;
    /**
     * The interval is 120000 ms (1000 × 60 × 2, two minutes); it is paired with a 100 metre
     * minimum distance in the update requests.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 2;
    public static Location currentLocation;

    /**
     * Requests updates from only one provider, GPS if it is enabled and network otherwise. Any
     * exception is swallowed, such as a SecurityException when permission is missing, or a failure
     * when locationManager has not yet been set by onResume.
     */
    @SuppressWarnings("MissingPermission")
    public static void startRetrievingLocation() {
        try {
            if (isGpsLocationProviderEnabled() || isNetworkLocationProviderEnabled()) {

                if (isGpsLocationProviderEnabled()) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES, 100, locationListener);

                } else if (isNetworkLocationProviderEnabled()) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES, 100, locationListener);
                }

            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns false if the query throws, for example when locationManager is still null; the
     * message is logged at verbose level.
     */
    public static boolean isGpsLocationProviderEnabled() {
        boolean isGpsProviderEnabled = false;
        try {

            isGpsProviderEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            SELog.v(message_tag, ex.getMessage());
        }
        return isGpsProviderEnabled;
    }

    /**
     * Behaves like the GPS check but for the network provider, and also returns false on any
     * exception.
     */
    public static boolean isNetworkLocationProviderEnabled() {
        boolean isNetwlocProviderEnabled = false;
        try {
            isNetwlocProviderEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            SELog.v(message_tag, ex.getMessage());
        }
        return isNetwlocProviderEnabled;
    }

    /**
     * Gets Last known location of device
     * @return - last know location of device
     */
    @SuppressWarnings("MissingPermission")
    public static Location getLastKnownLocation() {
        Location gpsLocation = null;
        Location networkLocation = null;

        if (isGpsLocationProviderEnabled()) {
            gpsLocation = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (isNetworkLocationProviderEnabled()) {
            networkLocation = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        Location lastKnownLocation;
        // When both fixes exist, the one with the later getTime() (UTC milliseconds) wins, and a
        // tie goes to network. For example, GPS at 5000 and network at 3000 returns the GPS fix.
        if ((gpsLocation != null) && (networkLocation != null)) {
            if (gpsLocation.getTime() > networkLocation.getTime()) {
                lastKnownLocation = gpsLocation;
            } else {
                lastKnownLocation = networkLocation;

            }
        } else {
            // With only one fix available, that fix is returned; with neither, the result is null,
            // which callers must handle.
            if (gpsLocation != null) {
                lastKnownLocation = gpsLocation;
            } else {
                if (networkLocation != null) {
                    lastKnownLocation = networkLocation;
                } else {
                    lastKnownLocation = null;
                }
            }
        }
        return lastKnownLocation;

    }


    /**
     * The support library calls this on a configuration change such as rotation; it raises the
     * static flag and returns null, so no object is carried across.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        mConfigurationChanged = true;
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SELog.d(TAG, "Saved instance value : " + savedInstanceState);
        super.onCreate(savedInstanceState);
        SELog.v(TAG, "onCreate()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SELog.v(TAG, "onRestart()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        SELog.v(TAG, "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        SELog.v(TAG, "onResume()");
        try {
            // The old listener's updates must be removed before both static fields are replaced,
            // or it would keep receiving fixes with no reference left to stop it. On the first
            // resume the listener is null, so this step is skipped.
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            // The manager is fetched again from this activity's context on every resume.
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationListener = new MyLocationListener();
            startRetrievingLocation();
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SELog.v(TAG, "onPause()");
        try {
            // A null listener or manager makes this throw; the exception is only logged, so
            // pausing never fails.
            locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SELog.v(TAG, "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SELog.v(TAG, "onDestroy()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        SELog.v(TAG, "onNewIntent()");
    }

    @Override
    public void onBackPressed() {
        SELog.v(TAG, "onBackPressed()");
        try {
            // super.onBackPressed() is not called, so back only leaves the activity when the user
            // confirms with the positive button.
            showAlertDialog(getString(R.string.alert_title), getString(R.string.close_app), true, (dialog, which) -> {
                // Only the positive button closes the activity.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    finish();
                }
            });
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * Reuses the existing dialog and only updates its text, so repeated calls don't stack dialogs.
     * The dialog is indeterminate and can't be cancelled by the user, so hideProgressDialog must
     * be called to remove it.
     */
    public void showProgressDialog(String a_title, String a_message) {
        try {
            if (m_progressDialog == null) {
                m_progressDialog = ProgressDialog.show(this, a_title, a_message, true, false);
            } else {
                m_progressDialog.setTitle(a_title);
                m_progressDialog.setMessage(a_message);
            }
        } catch (WindowManager.BadTokenException e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * The field is cleared after dismiss so that the next showProgressDialog builds a new dialog.
     */
    public void hideProgressDialog() {
        try {
            if (m_progressDialog != null) {
                m_progressDialog.dismiss();
                m_progressDialog = null;
            }
        } catch (WindowManager.BadTokenException e) {
            SELog.e(TAG, e.getMessage()); // No window token..
        }
    }

    /**
     * Shows the dialog with no cancel button and no click listener; all dialog helpers use the
     * same fragment tag "alertDialog".
     */
    public void showAlertDialog(String title, String message) {
        try {
            SEAlertDialogFragment alertDialog;
            alertDialog = SEAlertDialogFragment.instance(title, message, false, null);
            alertDialog.show(getFragmentManager(), "alertDialog");
        } catch (WindowManager.BadTokenException e) {
            SELog.e(TAG, e.getMessage());
        }
    }


    public void showAlertDialog(String title, String message,
                                boolean showCancelButton,
                                DialogInterface.OnClickListener positiveClicklistener) {
        try {
            SEAlertDialogFragment alertDialog;
            alertDialog = SEAlertDialogFragment.instance(
                    title, message, showCancelButton, positiveClicklistener);
            alertDialog.show(getFragmentManager(), "alertDialog");
        } catch (WindowManager.BadTokenException e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * Shows Basic retry Alert Dialog
     * @param title
     *         - Alert Dialog Title
     * @param message
     *         - Alert Dialog message
     * @param showCancelButton
     *         - Shows Cancel Button Or Not
     * @param positiveClicklistener
     *         - Positive listener
     */
    public void showAlertDialogRetry(String title, String message,
                                     boolean showCancelButton,
                                     DialogInterface.OnClickListener positiveClicklistener) {
        try {
            SEAlertDialogRetryFragment alertDialog;
            alertDialog = SEAlertDialogRetryFragment.instance(
                    title, message, showCancelButton, positiveClicklistener);
            alertDialog.show(getFragmentManager(), "alertDialog");
        } catch (WindowManager.BadTokenException e) {
            SELog.e(TAG, "Caught bad token exception in retry alert dialog: " + e.getMessage());
        }
    }
    /**
     * A null result from singleDialogInstance means nothing is shown. handleAPIFailure's positive
     * handler calls setSingleInstanceNull after the user dismisses it.
     */
    private void showSingletonAlertDialog(String title, String message,
                                          DialogInterface.OnClickListener positiveClicklistener) {
        try {
            SEAlertDialogFragment alertDialog;
            alertDialog = SEAlertDialogFragment.singleDialogInstance(
                    title, message, false, positiveClicklistener);
            if (alertDialog != null) {
                alertDialog.show(getFragmentManager(), "alertDialog");
            }
        } catch (WindowManager.BadTokenException e) {
            SELog.e(TAG, e.getMessage());
        }
    }
    @SuppressWarnings("MissingPermission")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs on return from the settings screen opened with REQUESTCODE_SETTINGS; the result
        // code is ignored, and updates restart only if either provider is now enabled.
        if (requestCode == SEAppConstants.REQUESTCODE_SETTINGS) {
            try {
                if (isGpsLocationProviderEnabled()
                        || isNetworkLocationProviderEnabled()) {
                    startRetrievingLocation();
                }
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Private Location Listener implemented SEBaseActivity class
     */
    private class MyLocationListener implements LocationListener {
        /**
         * Null fixes are ignored. Each non-null fix overwrites the static currentLocation that all
         * activities read.
         */
        @Override
        public void onLocationChanged(Location loc) {

            if (loc != null) {
                try {
                    currentLocation = loc;
                } catch (Exception e) {
                    SELog.e(TAG, e.getMessage());
                }

            }

        }

        /**
         * Provider and status changes are ignored; updates resume only through onResume or
         * onActivityResult.
         */
        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    }

    /**
     * A status equal to LOGIN_FAILED_ERROR_CODE leads to a logout dialog; any other status shows
     * the generic "something went wrong" dialog through the singleton helper. Any exception thrown
     * while building either dialog is logged.
     */
    public void handleAPIFailure(int status) {
        try {
            // Unauthorised access: log out and return to the login screen
            if (status == SEAppConstants.LOGIN_FAILED_ERROR_CODE) {
                showAlertDialog(getString(R.string.alert_title), getString(R.string.login_error), false, (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The login flag, the stored caregivers and the session token are cleared
                        // before the login screen starts, and this activity then finishes so that
                        // back can't return to it.
                        SEApp.getInstance().getPrefs().setLoginState(false);
                        SEApp.getInstance().getDataBaseHelper().deleteAllCareGivers();
                        SEUtilities.clearLoginSessionToken(this);
                        Intent loginIntent = new Intent(this, SELoginActivity.class);
                        startActivity(loginIntent);
                        finish();
                    }
                });
            } else {
                showSingletonAlertDialog(getString(R.string.alert_title), getString(R.string.something_wentWrong), (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        SEAlertDialogFragment.setSingleInstanceNull();
                    }
                });
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

}
