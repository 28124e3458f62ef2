/*
 * Runs the seizure alert screen. Once login is confirmed, it marks a seizure active, turns the
 * music volume to maximum and starts looping vibration. It also speaks a countdown warning, lists
 * caregivers, starts an address lookup, connects to tell connected wearables to disable a button,
 * and opens a 15-second window for drawing a lock pattern. Drawing at least four dots stores the
 * local stop status and time, tries the stop request to the server, stops sound, sensors and
 * vibration, texts a final message if the alert had escalated, and closes the screen. If the first
 * window runs out, a start request is queued, caregivers are texted, and a help timer of just
 * under 30 minutes updates the shown duration, the spoken suffix and the location, and repeats the
 * text every 30 ticks. The timers share the elapsed minutes and seconds, the spoken suffix
 * TAG_TIME_ADD, the message body and an address written by a background task.
 */
package com.bradavik.detection.activities;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;
import com.bradavik.detection.adapters.SECaregiverHelpAdapter;
import com.bradavik.detection.datamodels.SEDataModelResponseHandler;
import com.bradavik.detection.helper.SEAppConstants;
import com.bradavik.detection.helper.SECareGiver;
import com.bradavik.detection.helper.SEMobileSensorService;
import com.bradavik.detection.helper.SESeizureEventRunnable;
import com.bradavik.detection.helper.SEUtilities;
import com.bradavik.detection.helper.SEWearSensorManager;
import com.bradavik.detection.widget.LockPatternView;
import com.bradavik.detection.SEKeys;
import com.bradavik.detection.shared.ClientPaths;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SEHelpActivity
 * <p/>
 * Activity for providing alert to user
 */

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class SEHelpActivity extends SEBaseActivity implements LockPatternView.OnDrawListener, GoogleApiClient.ConnectionCallbacks, MessageApi.MessageListener {
    //Minimum number of dots to draw in the lock pattern view to cancel the alert
    private static final int DOT_COUNT = 4;

    /**
     * Length in milliseconds of each cancel-pattern window (15 s). It is also subtracted from the
     * 30-minute help timer, so both timers together span 30 minutes.
     */
    private final long PATTERN_END_TIME = 15000;
    /**
     * Tick interval of both timers. Dividing remaining milliseconds by it gives whole seconds, for
     * example 14999 / 1000 = 14.
     */
    private final long TIMER_REPEAT_TIME = 1000;
    /**
     * Used both as the modulus of the location-refresh check and as a factor in the time offsets.
     * 2 * 10 + 24 = 44 is the display threshold and 2 * 8 = 16 is the number of seconds added to
     * the display.
     */
    private final int SMS_TIME_INTERVAL = 2;
    private final String TAG = "SEHelpActivity";
    /**
     * Spoken once the first pattern window expires, with the current TAG_TIME_ADD appended. It
     * repeats after every finished utterance on the speech path.
     */
    private final String TAG_ALERT_MESSAGE = "Help I am having a seizure. please make sure I am able to breathe. I have been having this for";
    /**
     * First spoken warning, with TAG_TIME_ADD appended, which is "20 Seconds" before any timer
     * tick has rewritten it.
     */
    private final String TAG_BEGIN_ALERT = "Hey, are you okay? If you don't stop this alarm, alerts will go out to your caregivers within ";
    /**
     * Utterance id handed to the deprecated speak call; progress callbacks such as onDone are only
     * reported for utterances that carry an id.
     */
    private final String TAG_ID = "u_id";
    private final String TAG_MINUTES = "minutes";
    private final String TAG_SECONDS = "seconds";
    private final String TAG_MINUTE = "minute";
    /**
     * Vibration pattern of no delay, 1000 ms on and 1000 ms off. Passing repeat index 0 to vibrate
     * loops it from the start until cancel is called.
     */
    private long pattern[] = {0, 1000, 1000};
    private RelativeLayout helpContentLayout, cancelLayout;
    private ListView lvCareGivers;
    private TextView tvNoCaregivers;
    private LockPatternView cancelView;
    /**
     * isFirstTimePatternTimer gates the one-time escalation in the pattern timer's onFinish and
     * tells stopMediaPlayerAndTimer whether to send the final text. isMediaPlayer is set when the
     * speech engine fails to initialize, so the looping sound replaces speech.
     */
    private boolean isFirstTimePatternTimer = true, isMediaPlayer = false;
    /**
     * Elapsed help-timer time, each taken modulo 60. The help timer's ticks write them and
     * sendSMSToCaregivers reads them; both stay 0 until the first tick.
     */
    private long minutes, seconds;
    private TextView tvSeizureDuration;
    private TextView tvRemainingTimeForCancelAlert;
    private TextToSpeech textToSpeech;
    private boolean isFirstOccurrence = true;
    private MediaPlayer alertMediaPlayer;
    /**
     * Suffix appended to every spoken message. Both timers rewrite it on each tick, so every
     * repeated utterance carries the latest time.
     */
    private String TAG_TIME_ADD = "20 Seconds";
    /**
     * timerPatternLock runs the cancel window. timerHelpScreen stays null until the first window
     * expires, and other methods use that null to tell whether the alert escalated.
     */
    private CountDownTimer timerHelpScreen, timerPatternLock;
    private long mCancelElapsedTime;
    /**
     * Written by AddressContentTask on a background thread and read on the main thread; volatile
     * makes the new reference visible across threads.
     */
    private volatile StringBuilder mAddressValue;
    /**
     * Caregivers shown in the list, filled by addCaregiversValues from the stored phone numbers.
     */
    private ArrayList<SECareGiver> currentCareGiverList;
    /**
     * Location used for the address lookup and the map link in the text message; it stays null
     * when neither source has a location.
     */
    private Location currentLocationOfUser;
    /**
     * Counts help-timer ticks; reaching 30 sends another text and resets it, so with 1 s ticks the
     * text repeats every 30 s.
     */
    private int msgTimerCount = 0;
    /**
     * Body of the last message built. sendSMSToCaregivers rebuilds it before each send, and
     * getLocationAndAddress resets it to empty when no lookup can run.
     */
    private StringBuilder messageContent;
    //google play service client
    private GoogleApiClient mGoogleApiClient;
    /**
     * Local id of the seizure being alerted; it is 0 when the intent lacks the extra.
     */
    private int newSeizureId;
    private Vibrator vibrator;
    /**
     * Restarts the looping vibration whenever the screen turns off, and fetches the Vibrator
     * itself if onCreate has not set it.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for ACTION_SCREEN_OFF, so this check passes for each
            // broadcast it gets.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (vibrator == null) {
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                }
                vibrator.vibrate(pattern, 0);
            }
        }
    };
    /**
     * Makes the spoken alert repeat. Each time an utterance finishes, onDone speaks the alert
     * message again with the current suffix, until the engine is stopped or shut down. It is
     * attached only in the pattern timer's onFinish on the speech path.
     */
    private UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {

        @Override
        public void onStart(String utteranceId) {

        }

        @Override
        public void onError(String utteranceId) {

        }

        @Override
        public void onDone(String utteranceId) {
            try {
                // speechAlert uses QUEUE_FLUSH and reads TAG_TIME_ADD at call time, so each repeat
                // replaces anything queued and speaks the newest duration.
                speechAlert(TAG_ALERT_MESSAGE);
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before the login check, so onDestroy's unregister matches a
        // registration on both paths.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.se_activity_help);
        registerScreenOffReceiver();
        // When not logged in, only the login redirect runs. Timers, speech and the API client stay
        // null, and the null checks in onDestroy cover them.
        if (!SEApp.getInstance().getPrefs().isLoggedIn()) {
            callLoginActivity();
        } else {
            // A missing extra leaves newSeizureId at 0, which the database and API calls then
            // receive.
            if (getIntent() != null)
                newSeizureId = getIntent().getIntExtra(SEAppConstants.BUNDLE_KEY_NEW_SEIZURE_ID, 0);
            // This marks a seizure as active until a completed cancel pattern or the end of the
            // help timer.
            SEAppConstants.isSeizureActive = true;

            //getting google api client
            mGoogleApiClient = getGoogleAPIClient();
            //connecting to gms
            mGoogleApiClient.connect();
            // Maximum music volume with flags 0, so no volume UI is shown. Any failure here or in
            // starting vibration is logged and the alert carries on.
            try {
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                audio.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        audio.getStreamMaxVolume(
                                AudioManager.STREAM_MUSIC),
                        0);
                //setting device vibration for 1 sec and 1sec interval
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(pattern, 0);
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }

            if (textToSpeech != null) {
                stopTextToSpeech();
            }

            //initialzie Text To Speech
            textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    try {
                        if (status == TextToSpeech.SUCCESS) {
                            // set US English as language for tts
                            textToSpeech.setLanguage(Locale.US);
                            //execute when an alert comes
                            if (isFirstOccurrence) {
                                // The Handler is created in onInit and posts the first warning 100
                                // ms later. The language has been set before it speaks.
                                Handler h = new Handler();
                                h.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SELog.d(TAG, "Text to speech has started in handler");
                                        speechAlert(TAG_BEGIN_ALERT);
                                    }
                                }, 100);
                            }
                        } else {
                            // Any status other than SUCCESS switches the pattern timer's
                            // escalation to the looping media sound.
                            isMediaPlayer = true;
                        }
                    } catch (NullPointerException e) {
                        SELog.e(TAG, e.getMessage());
                    }
                }
            });
            // A rate of 0.85 is slower than the normal 1.0.
            textToSpeech.setSpeechRate((float) 0.85);

            try {
                // A missing action bar throws a NullPointerException, which is caught and logged,
                // and onCreate continues.
                assert getSupportActionBar() != null;
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            } catch (NullPointerException e) {
                SELog.e(TAG, e.getMessage());
            }

            Button btnCancelAlarm = (Button) findViewById(R.id.button_cancel);
            tvSeizureDuration = (TextView) findViewById(R.id.textView_helpHavingSeizure);
            tvRemainingTimeForCancelAlert = (TextView) findViewById(R.id.textView_remingTimeForCancelAlert);
            cancelLayout = (RelativeLayout) findViewById(R.id.layout_alert_cancel);
            cancelView = (LockPatternView) findViewById(R.id.view_cancel_alert);

            //finding help screen views
            helpContentLayout = (RelativeLayout) findViewById(R.id.layout_help_content);
            lvCareGivers = (ListView) findViewById(R.id.listView_careGivers);
            tvNoCaregivers = (TextView) findViewById(R.id.tv_no_caregivers);

            //listen for patterns drawn on the cancel pattern view
            cancelView.setOnDrawListener(this);


            // The screen opens on the cancel pattern with the help content hidden, matching the
            // 15-second timer started at the end of onCreate.
            showCancelPatternView(true);

            // The cancel button opens a fresh 15-second pattern window instead of stopping
            // anything.
            btnCancelAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleCancelAlarm();
                }
            });

            //setting the list values
            addCaregiversValues();
            //Call the getLocationAndAddress method to get user address
            getLocationAndAddress();
            // Starts the first window last, after the views it updates have been found and the
            // caregiver list and location lookup have begun.
            startCancelAlertTimer(PATTERN_END_TIME);
        }
    }

    /**
     * This method is used to handle cancel alarm if the user presses the button
     */
    private void handleCancelAlarm() {
        // Records an analytics event, then clears any partly drawn pattern and opens a new
        // 15-second window. After the first expiry isFirstTimePatternTimer is false, so this
        // window's expiry only switches back to the help content.
        try {
            SEApp.getInstance().sendEventToAnalytics(SEKeys.seizureCancelLabel, SEKeys.seizureCancelAction, SEKeys.seizureCancelLabel);
            cancelView.clearPattern();
            SELog.d(TAG, "Cancel Alarm button clicked");
            startCancelAlertTimer(PATTERN_END_TIME);
            showCancelPatternView(true);
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * This method starts the login activity
     */
    private void callLoginActivity() {
        // CLEAR_TOP removes activities above an existing login activity, and finish closes this
        // screen so the alert cannot be reached with Back.
        try {
            Intent loginIntent = new Intent(this, SELoginActivity.class);
            //The intent flag clears the activities on top of the login activity
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
            finish();
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * This method acts as a screen off receiver to provide alert
     */
    private void registerScreenOffReceiver() {

        // screenOffReceiver is assigned at construction, so this check passes and the receiver is
        // registered.
        if (screenOffReceiver != null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, filter);
        }
    }

    /**
     * The HashMap form of speak is the deprecated overload. The id it carries is what makes
     * utteranceProgressListener fire. For example, the first call speaks TAG_BEGIN_ALERT followed
     * by "20 Seconds".
     */
    @SuppressWarnings("deprecation")
    private void speechAlert(String toSpeak) {
        try {
            HashMap<String, String> myHashAlarm = new HashMap<>();
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, TAG_ID);
            textToSpeech.speak(toSpeak + TAG_TIME_ADD, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * This method is used to get user current location value to send it as a message if its available
     * else send the string alone
     */
    private void getLocationAndAddress() {
        // Chooses a location and, when possible, starts a background geocode. The result lands in
        // mAddressValue later, so a message built right after may still use the map link.
        try {
            // Check for location value from base class, If its not available means getting it from main activity
            if (currentLocation != null) {
                // currentLocation comes from the base activity; when it is null, SEMainActivity's
                // last known location is used.
                currentLocationOfUser = currentLocation;
            } else {
                currentLocationOfUser = SEMainActivity.getLastKnownLocation();
            }
            // Geocoding needs both a network and a location; without either, any earlier
            // mAddressValue is kept unchanged.
            if (SEUtilities.checkNetworkAvailability(this) && currentLocationOfUser != null) {
                AddressContentTask task = new AddressContentTask();
                task.execute();
            } else {
                //setting empty message when location couldn't be found and no network connection
                messageContent = new StringBuilder();
                // Resets the message body to empty. sendSMSToCaregivers rebuilds it before
                // sending, so this only affects what is held between sends.
                messageContent.append("");
            }
        } catch (NullPointerException e) {
            SELog.e(TAG, e.getMessage());
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * Exactly one of the two layouts is visible after each call. onBackPressed and
     * onOptionsItemSelected read that visibility to decide what to do.
     */
    private void showCancelPatternView(boolean isCancelDisplay) {
        try {
            if (isCancelDisplay) {
                //hide help content and display cancel pattern view
                helpContentLayout.setVisibility(View.GONE);
                cancelLayout.setVisibility(View.VISIBLE);
            } else {
                //display help content and hide cancel pattern view
                helpContentLayout.setVisibility(View.VISIBLE);
                cancelLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }


    /**
     * Queues a seizure-event runnable on the app's shared executor with the local id and a status
     * string. The code passes "true" on the first expiry and "false" from OnDrawn.
     */
    private void startAPICall(String seizureStatus) {
        SESeizureEventRunnable runnable = new SESeizureEventRunnable(newSeizureId, seizureStatus, this);
        SEApp.getInstance().getExecutorSingleton().execute(runnable);
    }

    /**
     * Each call creates a new timer and overwrites timerPatternLock, so later cancels reach only
     * the newest one.
     */
    private void startCancelAlertTimer(final long duration) {
        // start the cancel pattern timer for the given duration
        try {
            timerPatternLock = new CountDownTimer(duration, TIMER_REPEAT_TIME) {
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left; with 1000 ms ticks the first tick normally shows
                    // 14.
                    tvRemainingTimeForCancelAlert.setText(String.valueOf((millisUntilFinished / TIMER_REPEAT_TIME)));
                    //calculate cancel pattern elapsed time
                    mCancelElapsedTime = duration - millisUntilFinished;
                    // The spoken suffix is 6 less than the shown seconds; for example, 12000 ms
                    // left gives 12 on screen and "6seconds" spoken.
                    TAG_TIME_ADD = String.valueOf((millisUntilFinished / TIMER_REPEAT_TIME) - 6) + "seconds";
                }

                public void onFinish() {
                    // Every expiry switches to the help content, but the escalation below runs
                    // only on the first.
                    showCancelPatternView(false);
                    //execute only for the first time
                    if (isFirstTimePatternTimer) {
                        //hit the api call
                        startAPICall("true");
                        isFirstTimePatternTimer = false;
                        // Spoken suffix until the help timer's first tick replaces it.
                        TAG_TIME_ADD = "22 seconds";
                        // Sends the first caregiver text and starts the long timer;
                        // timerHelpScreen becomes non-null here.
                        helpScreenTimer();
                        //check text to speech or media player should play
                        if (isMediaPlayer)
                            playMediaAlert();
                        else {
                            SELog.d(TAG, "Text to speech has started in timerPatternLock onFinish");
                            speechAlert(TAG_ALERT_MESSAGE);
                            //repeat the alert each time an utterance is done
                            textToSpeech.setOnUtteranceProgressListener(utteranceProgressListener);
                        }
                    }
                }
            }.start();
        } catch (Exception e1) {
            SELog.e(TAG, e1.getMessage());
        }
    }

    /**
     * Plays the fallback alert sound when the speech engine failed. Volume is raised again because
     * it may have changed since onCreate.
     */
    private void playMediaAlert() {
        try {
            // The sound starts, then loops until stopped by the help timer's onFinish or
            // stopMediaPlayerAndTimer; onDestroy releases the player.
            alertMediaPlayer = MediaPlayer.create(this, R.raw.post);
            // Increase volume for alarm if it is not loudest
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audio.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    audio.getStreamMaxVolume(
                            AudioManager.STREAM_MUSIC),
                    0);
            // setLooping after start makes the sound repeat for the rest of playback.
            alertMediaPlayer.start();
            alertMediaPlayer.setLooping(true);
        } catch (IllegalStateException e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * Sends the first text, then counts down 30 min minus 15 s, which is 1,785,000 ms. Each tick
     * rebuilds the shown duration and the spoken suffix, may refresh the location, and sends
     * another text every 30 ticks.
     */
    @SuppressWarnings("deprecation")
    private void helpScreenTimer() {
        //sending message to all caregivers
        try {
            // Sent before the first tick, so minutes and seconds are still 0 and the message uses
            // the seconds-only branch.
            sendSMSToCaregivers(false);
            // start timer for 30 minutes less the cancel pattern time
            timerHelpScreen = new CountDownTimer((30 * 1000 * 60) - PATTERN_END_TIME, TIMER_REPEAT_TIME) {
                public void onTick(long millisUntilFinished) {
                    // Elapsed time since the help timer began, in milliseconds.
                    long elapsedTimeInMilliSeconds = ((30 * 1000 * 60) - PATTERN_END_TIME) - millisUntilFinished;
                    // Seconds within the current minute and minutes within the current hour. For
                    // example, 75,000 ms elapsed gives 75 - 60 = 15 seconds and 1 - 0 = 1 minute.
                    seconds = TimeUnit.MILLISECONDS.toSeconds(elapsedTimeInMilliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedTimeInMilliSeconds));
                    minutes = TimeUnit.MILLISECONDS.toMinutes(elapsedTimeInMilliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(elapsedTimeInMilliSeconds));

                    long secondsToShow = seconds;
                    long minutesToShow = minutes;
                    //Added to synchronize text to display. On top it shows the time calculated from here
                    //and in the onPause() of MainActivity
                    if (secondsToShow >= SMS_TIME_INTERVAL * 10 + 24) {
                        secondsToShow = (secondsToShow + SMS_TIME_INTERVAL * 8) % 60;
                        minutesToShow += 1;
                    } else {
                        secondsToShow = (secondsToShow + SMS_TIME_INTERVAL * 8);
                    }

                    // Picks the singular "minute" wording only when exactly one minute is shown.
                    // %2d pads the seconds to a width of two.
                    if (minutesToShow == 1) {
                        tvSeizureDuration.setText(Html.fromHtml(String.format("Help! I'm having a seizure<br />I've been having this seizure for<br /><b><big><big>%1d</big></big></b> minute and <b><big><big>%2d</big></big></b> seconds", minutesToShow, secondsToShow)));
                    } else {
                        //Replacement of time for text id
                        tvSeizureDuration.setText(Html.fromHtml(String.format("Help! I'm having a seizure<br />I've been having this seizure for<br /><b><big><big>%1d</big></big></b> minutes and <b><big><big>%2d</big></big></b> seconds", minutesToShow, secondsToShow)));
                    }

                    // The spoken time adds another 5 s on top of the shown time. For example,
                    // shown 58 s becomes 3 s with one more minute, so speech runs about 21 s ahead
                    // of the elapsed time.
                    if (secondsToShow >= 55) {
                        secondsToShow = (secondsToShow + 5) % 60;
                        minutesToShow += 1;
                    } else {
                        secondsToShow = (secondsToShow + 5);
                    }
                    //Updating value to speak
                    if (minutesToShow >= 1) {
                        if (minutesToShow == 1) {
                            TAG_TIME_ADD = String.valueOf(minutesToShow) + TAG_MINUTE + String.valueOf(secondsToShow) + TAG_SECONDS;
                        } else {
                            TAG_TIME_ADD = String.valueOf(minutesToShow) + TAG_MINUTES + String.valueOf(secondsToShow) + TAG_SECONDS;
                        }
                    } else {
                        TAG_TIME_ADD = String.valueOf(secondsToShow) + TAG_SECONDS;
                    }
                    //check the time interval for two minutes
                    if (((millisUntilFinished / TIMER_REPEAT_TIME) / 60 % 60) % SMS_TIME_INTERVAL == 0) {
                        //calling the function to get current user location
                        getLocationAndAddress();
                    }
                    // Counts ticks rather than time, so the 30-tick send follows the timer's
                    // actual tick delivery.
                    msgTimerCount++;
                    if (msgTimerCount == 30) {
                        //sending message to all caregivers
                        sendSMSToCaregivers(false);
                        msgTimerCount = 0;
                    }
                }

                // This is reached after the full 30 minutes with no cancel pattern. Sound, sensors
                // and vibration are stopped, the alert is no longer active and the screen closes
                // without a stop status being stored.
                public void onFinish() {
                    // Clears the active flag first, then stops sound by whichever path was chosen
                    // at speech initialization.
                    SEAppConstants.isSeizureActive = false;
                    if (isMediaPlayer) {
                        // Stops the looping player; releasing it is left to onDestroy.
                        alertMediaPlayer.stop();
                    } else {
                        stopTextToSpeech();
                    }
                    // Stopping the reading from sensor when help screen finishes
                    stopReadingFromSensor();
                    //cancel vibration
                    stopVibrator();
                    // finish leads to onDestroy, which repeats the stops and releases the player
                    // and client.
                    finish();
                }
            }.start();
        } catch (Exception e1) {
            SELog.e(TAG, e1.getMessage());
        }
    }

    /**
     * Cancels the vibration of mobile device
     */
    private void stopVibrator() {
        // Cancels the looping pattern started in onCreate or by the screen-off receiver; the null
        // check covers the login redirect path.
        try {
            if (vibrator != null)
                vibrator.cancel();
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * Called by the pattern view with the number of dots drawn. Fewer than four dots does nothing,
     * so the view keeps listening and the window keeps running.
     */
    @Override
    public void OnDrawn(int selectedDotCount) {
        if (selectedDotCount >= DOT_COUNT) {
            try {
                // The stop flag and stop time are stored before callStopSeizureEvent, because that
                // method reads both back from the database and needs them set.
                SEApp.getInstance().getDataBaseHelper().updateSeizureStopStatus(newSeizureId, true);
                //hit the api to update the seizure stop status
                long seizureEndTime = System.currentTimeMillis() / 1000;
                SEApp.getInstance().getDataBaseHelper().updateSeizureStopTime(newSeizureId, seizureEndTime);
                callStopSeizureEvent(newSeizureId);
                // Cancelling stops a pending onFinish, so the alert does not escalate after the
                // screen starts closing.
                timerPatternLock.cancel();
                //disable the draw events for the cancel pattern view
                cancelView.setOnDrawListener(null);
                // stop media players and text to speech
                stopMediaPlayerAndTimer();
                // Stopping the reading from sensor
                stopReadingFromSensor();
                // Calling another start seizure API if the server seizure id is not present and its stop status is false
                if (SEApp.getInstance().getDataBaseHelper().getServerSeizureId(newSeizureId) == 0 && !SEApp.getInstance().getDataBaseHelper().getSeizureStatus(newSeizureId)) {
                    Log.d(TAG, "OnDrawn: API call with status false called for local seizure id: " + newSeizureId);
                    startAPICall("false");
                }
                // Cleared only after the stop work above, so the flag stays set until the cancel
                // has been recorded.
                SEAppConstants.isSeizureActive = false;
                // Stop the vibration
                stopVibrator();
                // finish triggers onDestroy, whose cleanup repeats some of these stops and
                // releases the player and API client.
                finish();
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * This method is used to call stop seizure API
     *
     * @param newSeizureId Required for update seizure end time
     */
    private void callStopSeizureEvent(final int newSeizureId) {
        //call stop seizure API when network is available and seizure is started
        if (SEUtilities.checkNetworkAvailability(this) && SEApp.getInstance().getDataBaseHelper().getSeizureSentStatus(newSeizureId)) {
            // Runs only with a network and when the database reports the start event as sent.
            SELog.d(TAG, "callStopSeizureEvent called in help activity");
            try {
                long seizureStopTime = SEApp.getInstance().getDataBaseHelper().getSeizureStopTime(newSeizureId);
                boolean isStopped = SEApp.getInstance().getDataBaseHelper().getSeizureStopStatus(newSeizureId);
                SELog.d(TAG, "callStopSeizureEvent in help activity :  values : " + seizureStopTime + ", " + isStopped + ", local seizure id: " + newSeizureId);
                // Both a set stop flag and a non-zero stop time are needed. After a successful
                // stop the time is reset to 0, so this test then fails.
                if (isStopped && seizureStopTime != 0) {
                    // The stop flag is cleared before the request, so a repeated call does not
                    // send the stop twice. A failed stop sets it again.
                    SEApp.getInstance().getDataBaseHelper().updateSeizureStopStatus(newSeizureId, false);
                    SELog.d(TAG, "callStopSeizureEvent in help activity if block: new local seizure id: " + newSeizureId + ", seizureStopTime : " + seizureStopTime + ", is stopped : " + isStopped);
                    int serverSeizureId = SEApp.getInstance().getDataBaseHelper().getServerSeizureId(newSeizureId);
                    // A server id of 0 means no server record is known, so no request is made.
                    if (serverSeizureId != 0) {
                        SELog.d(TAG, "callStopSeizureEvent in help activity if block: serverSeizureId: " + serverSeizureId);
                        //create the json body
                        JSONObject stopSeizureEventRequestBody = new JSONObject();
                        try {
                            // The request carries the server id and the stop time in epoch
                            // seconds.
                            stopSeizureEventRequestBody.put("seizure_id", serverSeizureId);
                            stopSeizureEventRequestBody.put("end_time", seizureStopTime);
                            SEApp.getInstance().getDataModelController().stopSeizureEvent(this, stopSeizureEventRequestBody, new SEDataModelResponseHandler() {
                                @Override
                                public void onSuccess() {
                                    // Zeroing the stored stop time marks the stop as delivered.
                                    SEApp.getInstance().getDataBaseHelper().updateSeizureStopTime(newSeizureId, 0L);
                                    SELog.d(TAG, "Stop seizure event success");
                                }

                                @Override
                                public void onFailure(int statusCode) {
                                    // Setting the flag again lets a later call with a network
                                    // retry the stop.
                                    SEApp.getInstance().getDataBaseHelper().updateSeizureStopStatus(newSeizureId, true);
                                    SELog.d(TAG, "Stop seizure event failed: " + statusCode);
                                }
                            });

                        } catch (JSONException e) {
                            SELog.e(TAG, "Caught json exception: " + e.getMessage());
                        }
                    } else {
                        SELog.d(TAG, "Server seizure id not found");
                    }
                } else {
                    SELog.d(TAG, "callStopSeizureEvent in help activity else block");
                }
            } catch (Exception e) {
                SELog.e(TAG, "Caught exception while calling stop seizure event API: " + e.getMessage());
            }
        }
    }

    /**
     * Stops the reading from wear sensor and mobile sensor service
     * It is called from onFinish() of help screen timer, onDrawn() of pattern view and onDestroy()
     */
    private void stopReadingFromSensor() {
        //unregister the wear sensor manager and mobile sensor manager
        try {
            // Stops the wear connection and the mobile sensor service; only null-pointer and
            // illegal-state failures are caught.
            SEWearSensorManager.getInstance(SEHelpActivity.this).stopConnectionWithWear();
            stopService(new Intent(this, SEMobileSensorService.class));
        } catch (NullPointerException e) {
            SELog.e(TAG, "Caught null pointer : " + e.getLocalizedMessage());
        } catch (IllegalStateException e) {
            SELog.e(TAG, "Caught illegal state exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * Builds either the in-progress alert text or, when isFinalAttendMessage is true, the final
     * text, and broadcasts it for all stored caregiver numbers.
     */
    private void sendSMSToCaregivers(boolean isFinalAttendMessage) {
        try {
            long msgMinutes = minutes;
            long msgSeconds = seconds;
            // Adds 21 s (2 * 8 + 5), matching the spoken offset. For example, 45 s gives (45 + 21)
            // % 60 = 6 with one more minute, and 10 s gives 31.
            if (msgSeconds >= 39) {
                msgSeconds = (msgSeconds + SMS_TIME_INTERVAL * 8 + 5) % 60;
                msgMinutes = msgMinutes + 1;
            } else {
                msgSeconds = msgSeconds + SMS_TIME_INTERVAL * 8 + 5;
            }

            if (!isFinalAttendMessage) {
                messageContent = new StringBuilder();
                messageContent.append(SEApp.getInstance().getPrefs().getUserName()).append(getString(R.string.helpMessage));
                // True before the help timer's first tick, as on the first send, so the message
                // reads 21 seconds with no minutes.
                if (minutes == 0 && seconds == 0) {
                    messageContent.append(String.valueOf(msgSeconds)).append(" ").append(getString(R.string.secondPlural));
                } else {
                    messageContent.append(String.valueOf(msgMinutes)).append(" ");
                    if (msgMinutes == 1)
                        messageContent.append(getString(R.string.minuteSingular));
                    else
                        messageContent.append(getString(R.string.minutePlural));

                    messageContent.append(", ").append(String.valueOf(msgSeconds)).append(" ");

                    // Singular and plural unit words come from string resources, so wording
                    // depends on the app's resources.
                    if (msgSeconds == 1) {
                        messageContent.append(getString(R.string.secondSingular));
                    } else {
                        messageContent.append(getString(R.string.secondPlural));
                    }
                }
                // Without a location the message ends after the duration, with no place.
                if (currentLocationOfUser != null) {
                    //Append the address if available, else a map link with the coordinates
                    messageContent.append(getString(R.string.locatedAt));
                    // The geocoded address is used when the background task has produced one;
                    // otherwise the coordinates go into a map query link.
                    if (mAddressValue != null && mAddressValue.length() > 0) {
                        messageContent.append(mAddressValue);
                    } else {
                        messageContent.append("http://maps.google.com/?q=").append(currentLocationOfUser.getLatitude()).append(",").append(currentLocationOfUser.getLongitude());
                    }
                    SELog.d(TAG, "2 Message:" + messageContent);
                } else {
                    SELog.d(TAG, "User location unavailable");
                }
            } else {
                // The final text combines the attend message resource and the user name.
                messageContent = new StringBuilder();
                messageContent.append(getString(R.string.attend_message)).append(" ").append(SEApp.getInstance().getPrefs().getUserName()).append(".");
                SELog.d(TAG, "4 Message:" + messageContent);
            }

            SELog.d(TAG, "Message: Message length: " + messageContent.length() + "\nmessage content: " + messageContent);

            //sending message to all caregivers
            SEUtilities.sendSMSUsingBroadCast(this, SEAppConstants.HELP_ALERT_ACTION, messageContent.toString(), SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber());

        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * This method is used to stop media player AND Text to Speech
     */
    private void stopMediaPlayerAndTimer() {
        // Stops sound, sends the final text if the alert escalated, and cancels the help timer. A
        // non-null timerHelpScreen means escalation happened.
        try {
            if (timerHelpScreen != null && textToSpeech.isSpeaking())
                stopTextToSpeech();
            if (timerHelpScreen != null && alertMediaPlayer != null) {
                alertMediaPlayer.stop();
            }
            // isFirstTimePatternTimer is false only after the first window expired, so the final
            // text goes only to caregivers who were already alerted.
            if (!isFirstTimePatternTimer) {
                sendSMSToCaregivers(true);
            }
            if (textToSpeech.isSpeaking()) {
                stopTextToSpeech();
            }
            try {
                if (timerHelpScreen != null) {
                    timerHelpScreen.cancel();
                }
            } catch (NullPointerException e) {
                SELog.e(TAG, e.getMessage());
            }
        } catch (IllegalStateException e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * This method is used to stop text to speech
     */
    private void stopTextToSpeech() {
        // Stop ends current speech and shutdown releases the engine, which cannot speak again
        // afterwards. Repeat calls fall into the catch.
        try {
            SELog.d(TAG, "Text to speech has stopped");
            textToSpeech.stop();
            textToSpeech.shutdown();
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // During the pattern view Back only shows a hint. From the help content it opens a new
            // pattern window, so Back never leaves this screen.
            if (cancelLayout.getVisibility() == View.VISIBLE) {
                // User cannot navigate out during cancel pattern view
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.to_cancel_pattern), Toast.LENGTH_SHORT).show();
            } else {
                goBackToCancelScreen();
            }
        } catch (Resources.NotFoundException e) {
            SELog.e(TAG, "Caught resource not found exception in on back pressed: " + e.getMessage());
        }
    }

    // To handle up navigation
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            // The Up button mirrors Back: from the help content it reopens the pattern window, and
            // during the pattern view it only shows the hint.
            case android.R.id.home:
                // respond to menu item
                try {
                    // User can move back through navigation bar icon
                    if (helpContentLayout.getVisibility() == View.VISIBLE) {
                        goBackToCancelScreen();
                    } else {
                        // User cannot navigate out during cancel pattern view
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.to_cancel_pattern), Toast.LENGTH_SHORT).show();
                    }
                } catch (Resources.NotFoundException e) {
                    SELog.e(TAG, e.getMessage());
                }
                // Returns true for home in both cases, so the default Up handling never runs.
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    /**
     * Same steps as the cancel button without the analytics event.
     */
    private void goBackToCancelScreen() {
        try {
            cancelView.clearPattern();
            startCancelAlertTimer(PATTERN_END_TIME);
            showCancelPatternView(true);
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * This method is used to convert the current timestamp value to required format
     *
     * @param timeInMillis Indicates the current time value
     * @return String value as required format
     */
    private String getTimeFromLocation(long timeInMillis) {
        // Formats the given epoch milliseconds with the app's time pattern in the default locale.
        SimpleDateFormat formatterTime = new SimpleDateFormat(SEAppConstants.DATE_FORMAT_TIME);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        return (formatterTime.format(cal.getTime()));
    }

    /**
     * Retrieve the specific caregivers details for displaying
     */
    private void addCaregiversValues() {
        // Resolves each stored caregiver number against the phone's contacts. A match gives the
        // contact's name, id and thumbnail, and otherwise the number is used as the name with no
        // id or photo.
        try {
            currentCareGiverList = new ArrayList<>();
            ArrayList<String> careGiversPhoneNumber = SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber();
            SELog.d(TAG, "Caregiver details : " + careGiversPhoneNumber.toString());
            for (int itrValue = 0; itrValue < careGiversPhoneNumber.size(); itrValue++) {
                //Checking whether the number is in the phone's contacts
                String contactPhoneNumber = careGiversPhoneNumber.get(itrValue);
                // PhoneLookup matches by phone number, so formatting differences between the
                // stored number and a contact can still match. The number is URI-encoded for the
                // path.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactPhoneNumber));
                ContentResolver contentResolver = getContentResolver();
                Cursor contactSearch = contentResolver.query(uri, new String[]{BaseColumns._ID, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI}, null, null, null);
                String contactId = null, contactName = null, photoUri = null;
                try {
                    if (contactSearch != null && contactSearch.getCount() > 0) {
                        // Only the first matching contact is used.
                        contactSearch.moveToNext();
                        contactName = contactSearch.getString(contactSearch.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                        contactId = contactSearch.getString(contactSearch.getColumnIndex(BaseColumns._ID));
                        photoUri = contactSearch.getString(contactSearch.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI));
                        SECareGiver currentCareGiver = new SECareGiver();
                        currentCareGiver.setId(contactId);
                        currentCareGiver.setName(contactName);
                        currentCareGiver.setPhoneNumber(contactPhoneNumber);
                        currentCareGiver.setUserImageUri(photoUri);
                        currentCareGiverList.add(currentCareGiver);
                    } else {
                        SELog.d(TAG, "Contact search value : " + ((contactSearch != null) ? contactSearch.toString() : null));
                        SECareGiver currentCareGiver = new SECareGiver();
                        currentCareGiver.setId(contactId);
                        currentCareGiver.setName(contactPhoneNumber);
                        currentCareGiver.setPhoneNumber(contactPhoneNumber);
                        currentCareGiver.setUserImageUri(photoUri);
                        currentCareGiverList.add(currentCareGiver);
                    }
                } finally {
                    if (contactSearch != null) {
                        contactSearch.close();
                    } else {
                        SELog.d(TAG, "contactSearch not closed");
                    }
                }
                // The adapter is rebuilt after each number, so the final pass shows the whole
                // list.
                setAdapterForListView();
            }
        } catch (NumberFormatException e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    private void setAdapterForListView() {
        try {
            SECaregiverHelpAdapter careGiverDetailAdapter = new SECaregiverHelpAdapter(this, currentCareGiverList);
            //setting adapter to listview
            lvCareGivers.setAdapter(careGiverDetailAdapter);
            // The empty view shows the "no caregivers" text whenever the adapter has no rows.
            lvCareGivers.setEmptyView(tvNoCaregivers);
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }

    }

    /**
     * This method is used to send message to disable the button
     */
    private void sendMessage() {
        // Asks for connected wear nodes and sends each one the disable-button path with no
        // payload. Results are only logged.
        Log.i(TAG, "WEAR Sending message /disableButton");
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult result) {
                        List<Node> nodes = result.getNodes();
                        for (Node node : nodes) {
                            Log.i(TAG, "WEAR sending /disableButton to " + node);
                            Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), ClientPaths.DISABLE_SEIZURE_BUTTON, null).setResultCallback(
                                    new ResultCallback<MessageApi.SendMessageResult>() {
                                        @Override
                                        public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                            Log.i(TAG, "WEAR Result " + sendMessageResult.getStatus());
                                        }
                                    }
                            );
                        }
                    }
                }
        );
    }

    /**
     * Runs only after the client connects, so the wear message needs a successful connection.
     */
    @Override
    public void onConnected(Bundle bundle) {
        //send message to wear to disable button
        sendMessage();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

    }

    /**
     * This method returns the GoogleApiClient object
     *
     * @return GoogleApiClient object
     */
    private GoogleApiClient getGoogleAPIClient() {
        // This activity receives connection callbacks, and connection failures are only logged, so
        // no wear message is sent then.
        return new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this) //implement call backs
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        //check failed
                        Log.i(TAG, "Connection failed");
                    }
                })
                .addApi(Wearable.API)
                .build();
    }

    @Override
    protected void onDestroy() {
        // Releases everything the screen may have started. Each step checks for null or catches
        // its failure, so this also works after the login redirect.
        try {
            SELog.d(TAG, "OnDestroy called in help activity");
            super.onDestroy();
            if (screenOffReceiver != null) {
                SELog.d(TAG, "Wake lock receiver unregistered");
                // The receiver was registered in onCreate before the login check, so unregistering
                // here matches it.
                unregisterReceiver(screenOffReceiver);
            }
            if (textToSpeech != null) {
                stopTextToSpeech();
            }
            // Stopping the reading from sensor
            stopReadingFromSensor();
            //cancel vibration
            stopVibrator();
            // The alert timers end with this screen, so a closed or recreated screen sends nothing.
            if (timerPatternLock != null) {
                timerPatternLock.cancel();
            }
            if (timerHelpScreen != null) {
                timerHelpScreen.cancel();
            }
            // The looping sound's player and the watch connection are released with the screen.
            if (alertMediaPlayer != null) {
                alertMediaPlayer.release();
            }
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        // Both volume keys are consumed with ADJUST_SAME, so the alert volume cannot be lowered.
        // Other keys, back among them, get the default handling.
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Volume keys keep the alert volume unchanged
        switch (keyCode) {
            // Consuming the key with ADJUST_SAME keeps the volume the alert set.
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_SAME,
                        0);
                returnValue = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_SAME,
                        0);
                returnValue = true;
                break;
            default:
                returnValue = super.onKeyDown(keyCode, event);
                break;
        }
        return returnValue;
    }

    /**
     * Geocodes the current location off the main thread. It has no completion callback, so the
     * result reaches the activity only through mAddressValue.
     */
    private class AddressContentTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // The Geocoder uses the device's default locale, so address text follows the
                // phone's language.
                Geocoder geocoder = new Geocoder(SEHelpActivity.this, Locale.getDefault());
                List<Address> addresses = null;
                try {
                    // IOException here, for example with no geocoding service reachable, leaves
                    // addresses null and keeps the previous mAddressValue.
                    addresses = geocoder.getFromLocation(currentLocationOfUser.getLatitude(), currentLocationOfUser.getLongitude(), SEAppConstants.MAX_RESULTS_ADDRESS);
                } catch (IOException e) {
                    SELog.e(TAG, e.getMessage());
                    SELog.e(TAG, e.getMessage());
                }
                if (addresses != null && addresses.size() > 0) {
                    // Only the address at the first-address index is used.
                    Address address = addresses.get(SEAppConstants.FIRST_ADDRESS_LIST);
                    // The address is built on the background thread and handed to the field, which
                    // sendSMSToCaregivers reads on the main thread, only once it is complete.
                    StringBuilder addressValue = new StringBuilder();
                    // Lines run from 0 to getMaxAddressLineIndex inclusive. For example, lines "A"
                    // and "B" with country "C" give "A, B, C".
                    for (int addressPosition = 0; addressPosition <= address.getMaxAddressLineIndex(); addressPosition++) {
                        if (!address.getAddressLine(addressPosition).isEmpty()) {
                            addressValue.append(address.getAddressLine(addressPosition)).append(", ");
                        }
                    }
                    if (!address.getCountryName().isEmpty()) {
                        addressValue.append(address.getCountryName());
                    }
                    // The field is assigned once, with the finished builder.
                    mAddressValue = addressValue;
                }
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
            // Returns null because the result is passed through the field, not the task.
            return null;
        }
    }
}
