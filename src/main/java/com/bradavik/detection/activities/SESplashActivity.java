/*
 * Shows the splash screen and, when the network is up, first closes out a locally stored seizure
 * that has no known stop by updating its database row and sending a stop request to the server. A
 * Handler then waits SPLASH_TIME_OUT, marks the splash as shown and routes the user. Logged-out
 * users go to login and offline logged-in users go to the main screen. Online logged-in users
 * trigger a caregiver-details request whose result picks the caregiver selection, main or
 * caregiver setup screen. A rejected login clears the session, other failures offer exit or retry,
 * and onDestroy shuts down the TextToSpeech engine created in onCreate.
 */
package com.bradavik.detection.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ProgressBar;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;
import com.bradavik.detection.datamodels.SEDataModelResponseHandler;
import com.bradavik.detection.helper.SEAppConstants;
import com.bradavik.detection.helper.SEUtilities;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  This class handles splash page for the App.
 */
public class SESplashActivity extends SEBaseActivity {

    private final String TAG = this.getClass().getSimpleName();
    private final String TAG_ID = "u_id";
    private ProgressBar pgLoading;
    private TextToSpeech textToSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.se_activity_splash);

        // The unfinished-seizure check runs only when online because it ends in a server call; an
        // id of 0 from the database means there is no such seizure and nothing is sent.
        if (SEUtilities.checkNetworkAvailability(this)) {
            int seizureIdForUnknownDuration = SEApp.getInstance().getDataBaseHelper().getSeizureIdForUnKnownDuration();
            SELog.d(TAG, "seizureIdForUnknownDuration: " + seizureIdForUnknownDuration);
            if (seizureIdForUnknownDuration != 0) {
                callStopSeizureEventForUnknownDuration(seizureIdForUnknownDuration);
            }
        }

        // Engine start-up is asynchronous, so onInit runs later, and the language is set only when
        // the reported status is SUCCESS.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    try {
                        textToSpeech.setLanguage(Locale.US);

                        HashMap<String, String> params = new HashMap<>();
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, TAG_ID);
                    } catch (NullPointerException exception) {
                        SELog.e(TAG, exception.getMessage());
                    }
                }
            }
        });
        pgLoading = (ProgressBar)findViewById(R.id.progressBar_loginValidation);
        try {
            // The Handler is created on the main thread, so run() executes there after the delay;
            // the splash-shown flag is saved before routing so it is set whichever screen follows.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SEApp.getInstance().getPrefs().setSplashScreenShown();
                    startNextActivity();
                }
            }, SEAppConstants.SPLASH_TIME_OUT);
        }  catch (NullPointerException e) {
            SELog.e(TAG, "Caught null pointer exception in splash activity: " + e.getMessage());
        } catch (Exception exception) {
            SELog.e(TAG, exception.getMessage());
        }
    }

    /**
     * This method calls the stop seizure API
     */
    private void callStopSeizureEventForUnknownDuration(int seizureIdForUnknownDuration) {
        SELog.d(TAG, "callStopSeizureEvent called in splash activity");
        try {
            // Both the stored stop time and the stop flag are read first: only a seizure with the
            // flag false and stop time 0 is treated as still open.
            long seizureStopTime = SEApp.getInstance().getDataBaseHelper().getSeizureStopTime(seizureIdForUnknownDuration);
            boolean isStopped = SEApp.getInstance().getDataBaseHelper().getSeizureStopStatus(seizureIdForUnknownDuration);
            SELog.d(TAG, "callStopSeizureEvent in splash activity :  values : " + seizureStopTime + ", " + isStopped + ", local seizure id: " + seizureIdForUnknownDuration);
            if (!isStopped && seizureStopTime == 0) {
                SELog.d(TAG, "System.currentTimeMillis :  " + System.currentTimeMillis());
                SELog.d(TAG, "System.currentTimeMillis divide:  " + System.currentTimeMillis() / 1000);
                SELog.d(TAG, "Last seizure record time :  " + SEApp.getInstance().getDataBaseHelper().getLastSeizureEventTime(seizureIdForUnknownDuration));
                // Elapsed seconds since the last recorded event, so the stored event time is taken
                // to be in seconds: with now at 1,000,000,000,000 ms (1,000,000,000 s) and a last
                // event at 999,990,000, the result is 10,000 s, which is then compared with
                // TWO_HOURS_IN_SECONDS.
                long unKnownSeizureDuration = (System.currentTimeMillis() / 1000) - SEApp.getInstance().getDataBaseHelper().getLastSeizureEventTime(seizureIdForUnknownDuration);
                SELog.d(TAG, "Seizure record count for id: " + seizureIdForUnknownDuration + " is : " + SEApp.getInstance().getDataBaseHelper().getSeizureDataCount(seizureIdForUnknownDuration));
                SELog.d(TAG, "Unknown seizure duration: " + unKnownSeizureDuration);
                // isStopped is already known false here, so only the duration decides; past the
                // limit, the stop time becomes DEFAULT_SEIZURE_END_TIME, otherwise it stays 0.
                if (unKnownSeizureDuration > SEAppConstants.TWO_HOURS_IN_SECONDS && !isStopped) {
                    SELog.d(TAG, "Unknown seizure duration if: " + unKnownSeizureDuration);
                    SEApp.getInstance().getDataBaseHelper().updateSeizureStopTime(seizureIdForUnknownDuration, SEAppConstants.DEFAULT_SEIZURE_END_TIME);
                }
                SELog.d(TAG, "Unknown seizure duration if out: " + unKnownSeizureDuration + " DEFAULT_SEIZURE_END_TIME + " + SEAppConstants.DEFAULT_SEIZURE_END_TIME);
                // The stop flag is written as false in both cases, before the server step.
                SEApp.getInstance().getDataBaseHelper().updateSeizureStopStatus(seizureIdForUnknownDuration, false);
                SELog.d(TAG, "callStopSeizureEvent in splash activity if block: new local seizure id: " +
                        seizureIdForUnknownDuration + ", seizureStopTime : " + seizureStopTime + ", is stopped : " + isStopped);
                int serverSeizureId = SEApp.getInstance().getDataBaseHelper().getServerSeizureId(seizureIdForUnknownDuration);
                // The stop time is re-read so the request carries the value just written:
                // DEFAULT_SEIZURE_END_TIME when over the limit, otherwise 0.
                seizureStopTime = SEApp.getInstance().getDataBaseHelper().getSeizureStopTime(seizureIdForUnknownDuration);
                // A server id of 0 means the seizure has no server record, so no stop request is
                // built.
                if (serverSeizureId != 0) {
                    SELog.d(TAG, "callStopSeizureEvent in splash activity if block: serverSeizureId: " + serverSeizureId);
                    JSONObject stopSeizureEventRequestBody = new JSONObject();
                    try {
                        stopSeizureEventRequestBody.put("seizure_id", serverSeizureId);
                        stopSeizureEventRequestBody.put("end_time", seizureStopTime);
                        // The request body holds seizure_id and end_time; the response arrives
                        // through the handler, after onCreate has already moved on.
                        SEApp.getInstance().getDataModelController().stopSeizureEvent(this, stopSeizureEventRequestBody, new SEDataModelResponseHandler() {
                            @Override
                            public void onSuccess() {
                                // After the server accepts the stop, the local stop time is reset
                                // to 0.
                                SEApp.getInstance().getDataBaseHelper().updateSeizureStopTime(seizureIdForUnknownDuration, 0L);
                                SELog.d(TAG, "Stop seizure event success");
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                SELog.d(TAG, "Stop seizure event failed: " + errorCode);
                            }
                        });
                    } catch (JSONException e) {
                        SELog.e(TAG, "Caught json exception: " + e.getMessage());
                    }
                } else {
                    SELog.d(TAG, "Server seizure id not found");
                }
            } else {
                SELog.d(TAG, "callStopSeizureEvent in splash activity else block");
            }

        } catch (Exception e) {
            SELog.e(TAG, "Caught exception while calling stop seizure event API: " + e.getMessage());
        }
    }

    /**
     * This method is used to get the next activity
     */
    private void startNextActivity() {
        try {
            // Routing order: the login state is checked first, then connectivity, and only online
            // logged-in users have their session checked against the server.
            if (!SEApp.getInstance().getPrefs().isLoggedIn()) {

                //Navigate to login activity
                final Intent loginIntent = new Intent(this, SELoginActivity.class);
                startActivity(loginIntent);
                this.finish();

            } else {
                if (SEUtilities.checkNetworkAvailability(this)) {
                    //check the validation of a login session
                    checkLoginTokenValidation();
                } else {
                    // Offline, a logged-in user goes straight to the main screen without checking
                    // the session.
                    final Intent mainIntent = new Intent(this, SEMainActivity.class);
                    startActivity(mainIntent);
                    this.finish();
                }

            }
        } catch (NullPointerException e) {
            SELog.e(TAG, "Caught null pointer exception in splash activity: " + e.getMessage());
        } catch (Exception e) {
            SELog.e(TAG, "Caught general exception in splash activity: " + e.getMessage());
        }

    }

    /**
     *  This is for verifying the caregiver login
     */
    private void checkLoginTokenValidation() {
        try {
            // The progress bar is shown for the length of the request and hidden in both the
            // success and failure callbacks.
            pgLoading.setVisibility(View.VISIBLE);
            SEApp.getInstance().getDataModelController().CareGiverDetails(this, new SEDataModelResponseHandler() {
                @Override
                public void onSuccess() {
                    pgLoading.setVisibility(View.GONE);
                    Intent nextIntent;
                    // A non-empty caregiver list from the server means caregivers are set up; they
                    // are copied into the local database only when it holds no caregiver phone
                    // numbers, so existing local rows are not inserted again.
                    if (SEApp.getInstance().getDataModelController().getCareGiverDetails().size() > 0) {
                        if (SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber().size() == 0) {
                            SEApp.getInstance().getDataBaseHelper().insertCareGivers(SEApp.getInstance().getDataModelController().getCareGiverDetails());
                        }
                        // When the confirm-alert preference is false, the user goes to the
                        // selected caregivers screen; otherwise the user goes straight to the main
                        // screen.
                        if(!SEApp.getInstance().getPrefs().getConfirmAlert()){
                            nextIntent = new Intent(SESplashActivity.this, SESelectedCareGiversActivity.class);
                        }else {
                            nextIntent = new Intent(SESplashActivity.this, SEMainActivity.class);
                        }
                        startActivity(nextIntent);
                        finish();
                    } else {
                        // An empty caregiver list sends the user to caregiver setup.
                        nextIntent = new Intent(SESplashActivity.this, SECareGiverActivity.class);
                        startActivity(nextIntent);
                        finish();
                    }

                }

                @Override
                public void onFailure(int statusCode) {
                    pgLoading.setVisibility(View.GONE);
                    handleCaregiverFailure(statusCode);
                }
            });
        } catch (NullPointerException e) {
            SELog.e(TAG, "Caught null pointer exception in splash activity: " + e.getMessage());
        } catch (Exception exception) {
            SELog.e(TAG, exception.getMessage());
        }
    }

    /**
     * Picks the dialog by failure code: LOGIN_FAILED_ERROR_CODE means the session was rejected,
     * and any other code is treated as a general error that can be retried.
     */
    private void handleCaregiverFailure(int statusCode) {
        try {
            if (statusCode == SEAppConstants.LOGIN_FAILED_ERROR_CODE) {
                showAlertDialog(getString(R.string.alert_title), getString(R.string.login_error), true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Yes button clicked
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The login flag, the local caregivers and the session token are all
                            // cleared before login starts, so the next login starts with no
                            // leftover caregiver data.
                            SEApp.getInstance().getPrefs().setLoginState(false);
                            SEApp.getInstance().getDataBaseHelper().deleteAllCareGivers();
                            SEUtilities.clearLoginSessionToken(SESplashActivity.this);
                            //Navigate to login activity
                            final Intent loginIntent = new Intent(SESplashActivity.this, SELoginActivity.class);
                            startActivity(loginIntent);
                            finish();
                        }
                    }
                });
            } else {
                showAlertDialogRetry(getString(R.string.alert_title), getString(R.string.something_wrong), true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Yes button clicked
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The positive button closes the splash; any other button re-runs the
                            // caregiver request, and this can repeat until it succeeds or the user
                            // leaves.
                            finish();
                        } else {
                            checkLoginTokenValidation();
                        }
                    }
                });
            }
        } catch (NullPointerException e) {
            SELog.e(TAG, "Caught null pointer exception in splash activity: " + e.getMessage());
        } catch (Exception exception) {
            SELog.e(TAG, exception.getMessage());
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech engine bound in onCreate.
        textToSpeech.shutdown();
    }
}
