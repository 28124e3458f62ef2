/*
 * Explains the test alert and lets the user send a test SMS to caregivers, skip ahead to the main
 * screen, or go back. One button sends to every caregiver number stored in the database. The other
 * sends to the numbers in the shared SEAppConstants.currentlyAddedCaregivers list and is shown
 * only when that list has entries. Sending shows a self-closing dialog, marks the confirm alert as
 * shown and dispatches the SMS through a broadcast helper. Skip clears the shared list and
 * restarts at the main screen, while back either opens the selected caregivers screen in a new
 * task or simply finishes.
 */
package com.bradavik.detection.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;
import com.bradavik.detection.helper.SEAppConstants;
import com.bradavik.detection.helper.SEUtilities;
import com.bradavik.detection.SEKeys;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The text explains the effect of selecting caregivers and sending a test SMS alert.
 * The text is shown to them with a skip button, the user can move on to the next screen by clicking the skip button.
 * Send alert button is used to send a test SMS alert
 */

public class SEConfirmCaregiverAlertActivity extends SEBaseActivity implements View.OnClickListener {

    private final String TAG = "SEConfirmAlertActivity";
    private TextView tvAlertMessage;
    private TextView tvSkip;
    private boolean showSkipButton;
    /**
     * Set from the FROM_CAREGIVER_ACTIVITY extra and decides where back navigation goes; it stays
     * false when the screen is opened without extras.
     */
    private boolean fromCaregiverActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.se_activity_confirm_caregiver_alret);
        if(getIntent().getExtras()!=null) {
            fromCaregiverActivity=getIntent().getExtras().getBoolean(SEAppConstants.FROM_CAREGIVER_ACTIVITY);
        }
        try {
            assert getSupportActionBar() != null;
            getSupportActionBar().setCustomView(R.layout.se_custom_action_bar_test_alert);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        } catch (NullPointerException e) {
            SELog.e(TAG, e.getMessage());
            SELog.e(TAG, e.getMessage());
        }
        TextView tvTitleTestAlert = (TextView) findViewById(R.id.textView_title_test_alert); // title
        tvAlertMessage = (TextView) findViewById(R.id.textView_description);
        tvSkip = (TextView) findViewById(R.id.textView_skip_test_alert);
        Button btnSendTestAlert = (Button) findViewById(R.id.button_sendTestAlert);
        Button btnSendTestAlertNew=(Button)findViewById(R.id.button_sendTestAlertNew);
        TextView tvBack = (TextView) findViewById(R.id.btn_back_test_alert);
        ImageView ivAppLogo = (ImageView) findViewById(R.id.imageView_appLogo_test_alert);

        // The description is built from the same strings that sendTestSMS sends, so the user sees
        // the exact alert text.
        tvAlertMessage.setText(getString(R.string.testAlertMessage) + " " + getString(R.string.email_subject) + " link: " + getString(R.string.play_store_link));

        tvSkip.setOnClickListener(this);
        tvBack.setOnClickListener(v -> backNavigation());


        if(SEAppConstants.currentlyAddedCaregivers.size()>0) {
            btnSendTestAlertNew.setVisibility(View.VISIBLE);
        } else {
            btnSendTestAlertNew.setVisibility(View.GONE);
        }


        btnSendTestAlert.setOnClickListener(view -> {
            try {
                handleSendingSMS(SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber());
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
        });

        btnSendTestAlertNew.setOnClickListener(view -> {
            try {

                // Sends a copy of the shared list, so later changes to currentlyAddedCaregivers do
                // not alter the numbers passed on.
                ArrayList<String> newlyAddedCaregivers = new ArrayList<>();
                newlyAddedCaregivers.addAll(SEAppConstants.currentlyAddedCaregivers);
                handleSendingSMS(newlyAddedCaregivers);

            } catch (Resources.NotFoundException e) {
                SELog.e(TAG, e.getMessage());
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
        });
    }

    //Handle the caregiver users here
    private void handleSendingSMS(ArrayList<String> caregiverPhoneNumbers) {
        // Shows the dialog, starts the send, then logs an analytics event. The send still goes
        // ahead if the dialog cannot be shown, because those errors are caught inside
        // showSendingTestAlertDialog.
        showSendingTestAlertDialog();
        sendTestSMS(caregiverPhoneNumbers);
        SEApp.getInstance().sendEventToAnalytics(SEKeys.sendTestAlertLabel, SEKeys.sendTestAlertAction, SEKeys.sendTestAlertLabel);
    }

    private void showSendingTestAlertDialog() {
        try {
            final AlertDialog alertDialog = new AlertDialog.Builder(SEConfirmCaregiverAlertActivity.this).create();
            alertDialog.setTitle(null);
            alertDialog.setMessage(getResources().getString(R.string.testAlertDialogMessage));
            alertDialog.setIcon(R.drawable.ic_logo_dialog);

            // The timer task closes the dialog after 3000 ms and then cancels the Timer so its
            // thread ends. Because the dialog is not cancelable, this timeout is what closes it.
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                public void run() {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    t.cancel();
                }
            }, 3000);
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Resources.NotFoundException e) {
            SELog.e(TAG, e.getMessage());
        } catch (WindowManager.BadTokenException e) {
            SELog.e(TAG, e.getMessage());
        }
    }
    private void backNavigation(){
        if(fromCaregiverActivity){
            // Navigate back to the selected caregivers screen in a fresh task
            Intent backIntent=new Intent(SEConfirmCaregiverAlertActivity.this,SESelectedCareGiversActivity.class);
            // NEW_TASK with CLEAR_TASK empties the back stack, so neither this screen nor the
            // caregiver picker can be returned to afterwards.
            backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(backIntent);
            finish();
        }else{
           finish();
        }
    }
    /*Send test SMS message to all the caregivers whom care giver want to add*/
    private void sendTestSMS(ArrayList<String> caregiverPhoneNumbers) {
        try {
            // Sending a test alert counts as having seen the confirm alert, the same as skipping.
            SEApp.getInstance().getPrefs().setConfirmAlertShown(true);
            // Tell user that SMS is sending
            SEUtilities.showToast(SEConfirmCaregiverAlertActivity.this, getString(R.string.sending_sms));
            SEUtilities.sendSMSUsingBroadCast(SEConfirmCaregiverAlertActivity.this, SEAppConstants.CONFIRM_ALERT_ACTION, getString(R.string.testAlertMessage) + " " + getString(R.string.email_subject) + " link: " + getString(R.string.play_store_link), caregiverPhoneNumbers);
        } catch (NullPointerException e) {
            SELog.e(TAG, "Caught null pointer exception while sending sms: " + e.getMessage());
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // Only tvSkip uses this listener, so this is the skip path: the confirm alert is recorded
        // as shown, then the main screen opens.
        try {
            SEApp.getInstance().getPrefs().setConfirmAlertShown(true);
            startMainActivity();
        } catch (NullPointerException e) {
            SELog.e(TAG, "Caught null pointer exception when clicking next button: " + e.getMessage());
            SELog.e(TAG, e.getMessage());
        }
    }

    //Navigate to main activity, clear the previous selected caregivers
    private void startMainActivity() {
        try {
            Intent homeIntent = new Intent(SEConfirmCaregiverAlertActivity.this, SEMainActivity.class);
            // Clearing the task removes the setup screens from the back stack, so back from the
            // main screen does not return here.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    /*Clear the added caregivers. so that whenever user selected the caregiver again once user done the setting up caregiver, navigate to main activity then*/
            SEAppConstants.currentlyAddedCaregivers.clear();
            startActivity(homeIntent);
            finish();
        } catch (Exception e) {
            SELog.e(TAG, "Caught exception while starting main activity:" + e.getMessage());
            SELog.e(TAG, e.getMessage());
        }
    }

    //Handle backpressed
    @Override
    public void onBackPressed() {
       // System back follows the same route as the on-screen back button.
       backNavigation();
    }
}
