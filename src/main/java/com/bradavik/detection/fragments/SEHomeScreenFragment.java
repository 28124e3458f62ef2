/*
 * Shows the home screen: a seizure alert button, a location status banner and a link to app-widget
 * install instructions. A seizure button tap sends an analytics event, then generateNewSeizureId
 * stores a new seizure record in the database and initiateDataFetching passes that id to a
 * connection task and to the help screen. The banner is refreshed by showLocationIndicator when
 * the view is built, on resume, on each provider-change broadcast and on return from the system
 * location settings. onCreate must run first, because it builds the blink animation and the
 * broadcast receiver that the later callbacks use.
 */
package com.bradavik.detection.fragments;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;
import com.bradavik.detection.activities.SEBaseActivity;
import com.bradavik.detection.activities.SEHelpActivity;
import com.bradavik.detection.helper.SEAppConstants;
import com.bradavik.detection.helper.SEConnectionEstablishmentTask;
import com.bradavik.detection.helper.SEMobileSensorService;
import com.bradavik.detection.SEKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SEHomeScreenFragment extends SEBaseFragment {

    private SEMobileSensorService mService;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    private static GoogleApiClient mGoogleApiClient;
    private Animation anim;

    private TextView tvLocationInfo;
    private View viewLocationInd;
    private RelativeLayout rlLocationInfoContainer;
    private boolean isBounded;
    private TextView tvAppWidgetInfo;
    private BroadcastReceiver mLocationReceiver;
    /**
     * Resolved from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentViewGroup, Bundle savedInstanceState) {

        // Views are looked up before showLocationIndicator runs, since it writes to three of them;
        // the animation it starts was already built in onCreate.
        View rootView = inflater.inflate(R.layout.se_fragment_home, parentViewGroup, false);
        ImageView ivSeizureButton = (ImageView) rootView.findViewById(R.id.imageView_Seizurebutton);
        tvLocationInfo = (TextView) rootView.findViewById(R.id.tv_location_info);
        viewLocationInd = rootView.findViewById(R.id.view_location_info_indicator);
        rlLocationInfoContainer = (RelativeLayout) rootView.findViewById(R.id.rl_location_info_container);
        tvAppWidgetInfo = (TextView) rootView.findViewById(R.id.textView_info);
        showLocationIndicator();

        tvAppWidgetInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAppWidgetInstallInstructionsDialog();
            }
        });

        // This click only fires while the container is enabled, which showLocationIndicator allows
        // only when every location provider is off.
        rlLocationInfoContainer.setOnClickListener((view) -> {
            rlLocationInfoContainer.setAlpha(1.0f);
            Intent callGPSSettingIntent = new Intent(
                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(callGPSSettingIntent,SEAppConstants.REQUESTCODE_SETTINGS);
        });
        // Dims the banner while it is pressed. Returning false lets the click listener still
        // receive the tap.
        rlLocationInfoContainer.setOnTouchListener((view, motionEvent) -> {
            int action = motionEvent.getAction();
            switch(action) {
                case MotionEvent.ACTION_DOWN:
                    rlLocationInfoContainer.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                    rlLocationInfoContainer.setAlpha(1.0f);
                    break;
            }
            return false;
        });
        ivSeizureButton.setOnClickListener((v) -> {
            try {
                // The analytics call is inside the try, so if it throws, no seizure id is
                // generated and the exception message is only logged.
                SEApp.getInstance().sendEventToAnalytics(SEKeys.seizureAlertLabel,SEKeys.seizureAction,SEKeys.seizureAlertLabel);
                SELog.d(TAG, "Seizure button clicked");
                generateNewSeizureId();
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
        });

        ivSeizureButton.setOnTouchListener((view, motionEvent) -> {
            if( motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                // Alpha 60 of 255 lays a light black tint over the button while it is pressed;
                // alpha 0 on release removes the tint.
                ivSeizureButton.setColorFilter(Color.argb(60, 0, 0, 0));
            }
            if( motionEvent.getAction() == MotionEvent.ACTION_UP){
                ivSeizureButton.setColorFilter(Color.argb(0, 0, 0, 0));
            }
            return false;
        });
        return rootView;
    }

    /**
     * Derives the next id from the last stored one. For example, a last id of 7 inserts a row for
     * 8 with the current time in whole seconds (1700000000123 ms becomes 1700000000). That id is
     * then passed on to start data fetching.
     */
    private void generateNewSeizureId() {

        int newSeizureId = SEApp.getInstance().getDataBaseHelper().getLastSeizureId();
        SELog.d(TAG, "generateNewSeizureId called in SEHomeScreenFragment: , old id is: " + newSeizureId);
        newSeizureId++;
        SEApp.getInstance().getDataBaseHelper().insertSeizureMetaData(newSeizureId, 0, false, System.currentTimeMillis() / 1000);
        SELog.d(TAG, "generateNewSeizureId called in SEHomeScreenFragment: , new id is: " + newSeizureId);
        initiateDataFetching(newSeizureId);
    }

    private void showAppWidgetInstallInstructionsDialog() {
        try {
            // The dialog is not cancelable, so the only way to close it is the OK button, whose
            // handler dismisses it. A missing string or drawable resource is caught and logged
            // instead of crashing.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(R.string.appWidgetDialogTitle);
            alertDialog.setMessage(getString(R.string.appWidgetInstallInstructions));
            alertDialog.setIcon(R.drawable.ic_logo_dialog);
            alertDialog.setButton(getActivity().getResources().getString(R.string.ok), (dialog, which) -> dialog.dismiss());
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Resources.NotFoundException e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /*
    * Debugging helper: copies the app database to external storage
	*/
    private void saveDBToSDCard(){
        //Open your local db as the input stream
        String inFileName = getActivity().getDatabasePath("Seizure.sqlite").getPath();
        File dbFile = new File(inFileName);
        OutputStream output = null;
        InputStream myInput = null;
        Log.d("testing"," testing db path "+inFileName);
        Log.d("testing"," testing db exist "+dbFile.exists());
        if(dbFile.exists()){
            try {
                File directory = new File("/mnt/sdcard/DB_DEBUG");
                if(!directory.exists()){
                    directory.mkdir();
                }
                // Open the empty db as the output stream
                output = new FileOutputStream(directory.getAbsolutePath()+"/SeizureDB_DeviceOn_1.sqlite");

                myInput = new FileInputStream(inFileName);
                // transfer bytes from the inputfile to the
                // outputfile
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the file, so the loop stops there. Each pass
                // writes only the bytes just read, so a short last chunk is not padded.
                while ((length = myInput
                        .read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                output.flush();
            } catch (Exception e) {

            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (myInput != null)
                        myInput.close();
                } catch (Exception e) {
                }
            }
        }
    }



    @Override
    public void onResume() {
        // The views are null until onCreateView has run, and this check keeps onResume from
        // touching them before then.
        if(viewLocationInd!=null && tvLocationInfo!=null){
            showLocationIndicator();
        }
        IntentFilter locationStateChangedFilter = new IntentFilter();
        locationStateChangedFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        locationStateChangedFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered here and unregistered in onPause so the banner only reacts to provider
        // changes while the screen is in the foreground. Each register must be paired with an
        // unregister, because unregistering a receiver that is not registered throws.
        getActivity().registerReceiver(mLocationReceiver, locationStateChangedFilter);
        super.onResume();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mLocationReceiver);
        super.onPause();
    }

    private void showLocationIndicator() {
        // Red means both the GPS and the network providers are off. If either provider is on, the
        // banner shows the green "location on" state.
        if(!SEBaseActivity.isGpsLocationProviderEnabled() && !SEBaseActivity.isNetworkLocationProviderEnabled()){
            viewLocationInd.setBackgroundResource(R.drawable.bg_red_dot);
            tvLocationInfo.setText(getString(R.string.turn_on_location));
            rlLocationInfoContainer.setEnabled(true);
            // Uses the looping animation built in onCreate, so the red dot keeps blinking until
            // the green branch clears the animation.
            viewLocationInd.startAnimation(anim);
        } else {
            viewLocationInd.setBackgroundResource(R.drawable.bg_green_dot);
            tvLocationInfo.setText(getString(R.string.location_on));
            rlLocationInfoContainer.setEnabled(false);
            viewLocationInd.setAnimation(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        SELog.d(TAG, "OnActivityResult called in home screen fragment");
        // The result code is ignored, because the settings screen gives no useful result. Location
        // retrieval is restarted and the banner re-read from the current provider state.
        if (requestCode==SEAppConstants.REQUESTCODE_SETTINGS) {
            try {
                SEBaseActivity.startRetrievingLocation();
                showLocationIndicator();
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The prompt appears only when the shown-flag is unset and the device has a Bluetooth
            // adapter that is turned off. getDefaultAdapter returns null on devices without
            // Bluetooth.
            if(!SEApp.getInstance().getPrefs().isBluetoothCheckAlertShown()) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                    showAlertDialog(getString(R.string.bluetoothDialogTitle), getString(R.string.bluetoothDialogMessage), false, (dialog, which) -> {
                        // Only the positive button sets the flag. A click with any other button
                        // leaves it unset, so the check runs again on a later onCreate.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            SEApp.getInstance().getPrefs().setBluetoothCheckAlertShown(true);
                            dialog.dismiss();
                        }
                    });
                } else {
                    SELog.d(TAG, "Bluetooth is enabled in the device.");
                }
            }else{
               SELog.d(TAG, "Bluetooth state check alert dialog is shown already");
            }
            // Fades from invisible to opaque in 500 ms and then back, forever. This gives one
            // blink about every second after a 20 ms start delay.
            anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500); //You can manage the blinking time with this parameter
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);

            // Built here rather than in onResume so that the same instance is registered and later
            // unregistered.
            mLocationReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent.getAction().equalsIgnoreCase(LocationManager.PROVIDERS_CHANGED_ACTION)){
                        showLocationIndicator();
                    }
                }
            };
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void initiateDataFetching(int newSeizureId) {
        try {
            // The connection task and the help screen get the same seizure id. If creating or
            // starting the task throws, the help screen is not opened and the exception message is
            // logged.
            new SEConnectionEstablishmentTask(getActivity(), newSeizureId).execute();
            Intent helpIntent = new Intent(getActivity(), SEHelpActivity.class);
            helpIntent.putExtra(SEAppConstants.BUNDLE_KEY_NEW_SEIZURE_ID, newSeizureId);
            startActivity(helpIntent);

        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
