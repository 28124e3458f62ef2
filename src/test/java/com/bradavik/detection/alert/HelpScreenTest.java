/*
 * Covers SEHelpActivity from the seizure button press to the end of the alert. The sequence is a
 * cancel countdown with vibration, then the caregiver list, spoken alerts, repeated texts to
 * caregivers, and the backend upload and stop call. pressSeizureButton must run first: it creates
 * the seizure, starts the sensor service by hand, feeds one accelerometer sample and stores the
 * help intent. openHelp then builds the screen from that intent and reports the speech engine
 * ready. Time is moved with advance, and idleUntil waits for background work. Backend traffic is
 * checked through log lines filtered by path, user id and fields parsed with field.
 */
package com.bradavik.detection.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.activities.SEHelpActivity;
import com.bradavik.detection.activities.SELoginActivity;
import com.bradavik.detection.activities.SEMainActivity;
import com.bradavik.detection.helper.SEAppConstants;
import com.bradavik.detection.helper.SEMobileSensorService;
import com.bradavik.detection.testing.AppTestCase;
import com.bradavik.detection.testing.Phone;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The help screen (SEHelpActivity): cancel pattern, then spoken alert, texts and upload. */
public class HelpScreenTest extends AppTestCase {

    /**
     * Start of every spoken alert; the tests append the expected elapsed-time wording.
     */
    private static final String ALERT = "Help I am having a seizure. please make sure I am able to breathe. I have been having this for";

    private LocationManager locationManager;
    /**
     * Set by pressSeizureButton and read by openHelp and the tests, so the button must be pressed
     * before the screen is opened.
     */
    private Intent helpIntent;

    @Before
    public void setUpPhone() {
        // Address look-ups (AsyncTasks) finish before the test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Used to feed simulated GPS fixes before and during the alert.
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void seizureButtonAlertsCaregiversAndPatternCancels() {
        String email = "help-full@example.com";
        signInWithTwoCaregivers(email);
        // A connected watch node makes the screen's messages to the watch show up in sentPaths.
        WearableNetwork.connectedNodes.add(new Node("watch-1", "Watch"));
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main St, Springfield");
        address.setCountryName("USA");
        // The geocoder answer for the simulated fix; the texts quote its address line and country.
        Phone.Places.addresses.add(address);
        pressSeizureButton(true);
        int seizureId = helpIntent.getIntExtra("newSeizureId", 0);
        SEHelpActivity help = openHelp();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        assertEquals(View.VISIBLE, help.findViewById(R.id.layout_alert_cancel).getVisibility());
        advance(3000);
        // Three seconds into the cancel countdown the label reads 11, while the phone vibrates and
        // the watch is told to disable its button.
        assertEquals("11", text(help, R.id.textView_remingTimeForCancelAlert));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(WearableNetwork.sentPaths.contains("/disableButton"));
        // Reaching 15 s in total ends the countdown and shows the help content.
        advance(12000);

        assertEquals(View.VISIBLE, help.findViewById(R.id.layout_help_content).getVisibility());
        assertEquals(List.of("Bob Stone", "Cara Diaz"), caregiverNames(help));
        assertEquals(ALERT + "22 seconds", last(Phone.Speech.spoken));
        String text = "Ann Lee is having a seizure and has been having it for 21 seconds and is located at 1 Main St, Springfield, USA";
        // One text per caregiver, in stored order; each entry is the number, a space, then the
        // body.
        assertEquals(List.of("5550001 " + text, "5550002 " + text), Phone.Sms.messages());
        // Waits for the backend's create record for this seizure, uploaded with status true; its
        // seizure_id is needed later to match the stop call.
        String sent = seizureLine(email, "op=\"create\"", "seizure_status=true");

        // Thirty more seconds produce a second round of texts (4 in total), whose last body
        // reports 50 seconds, and the on-screen timer reads 46 seconds.
        advance(30000);
        assertTrue(text(help, R.id.textView_helpHavingSeizure).endsWith("0 minutes and 46 seconds"));
        assertEquals(4, Phone.Sms.messages().size());
        assertTrue(Phone.Sms.messages().get(3).contains("for 0 minutes, 50 seconds and is located at 1 Main St"));
        ((Phone.Speech) Shadow.extract(Phone.Speech.getLastTextToSpeechInstance())).getUtteranceProgressListener().onDone("u_id");
        // The speech listener's done callback makes the screen speak again with the new elapsed
        // count.
        assertEquals(ALERT + "51seconds", last(Phone.Speech.spoken));

        // Waits until the seizure is marked as sent locally before cancelling, so the stop goes
        // out for an uploaded seizure.
        idleUntil(() -> SEApp.getInstance().getDataBaseHelper().getSeizureSentStatus(seizureId));
        // Back during the help content returns to the cancel stage, where the pattern view takes
        // input.
        help.onBackPressed();
        // Top row left to right, then down to the middle-right dot: the four-dot pattern that
        // cancels.
        drawPattern(help, 0, 1, 2, 5);

        assertTrue(help.isFinishing());
        assertTrue(shadowOf(vibrator).isCancelled());
        // Cancelling texts the caregivers that the alert was stopped; the last text goes to the
        // second caregiver.
        assertEquals("5550002 Update: the seizure alert has been stopped by Ann Lee.", last(Phone.Sms.messages()));
        idleUntil(() -> WearableNetwork.sentPaths.contains("/stop"));
        // The sensor service started by the button press is stopped by the help screen.
        assertEquals(SEMobileSensorService.class.getName(), shadowOf(help).getNextStoppedService().getComponent().getClassName());
        String serverId = field(sent, "seizure_id");
        // The stop request must name both this user and the server's id for the seizure.
        idleUntil(() -> !backendLines("path=/stop_seizure_event status=200", "user=" + userId(email) + " ", "seizure_id=" + serverId + " ").isEmpty());
        assertFalse(SEAppConstants.isSeizureActive);
    }

    @Test
    public void signedOutOpensLogin() {
        // No sign-in: the screen finishes at once and sends the user to login.
        SEHelpActivity help = Robolectric.buildActivity(SEHelpActivity.class, new Intent(app, SEHelpActivity.class)).setup().get();

        assertTrue(help.isFinishing());
        assertEquals(SELoginActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortPatternDoesNothingAndCancelBeforeAlertsSendsOnlyTheStop() {
        String email = "help-early@example.com";
        signInWithTwoCaregivers(email);
        pressSeizureButton(true);
        int seizureId = helpIntent.getIntExtra("newSeizureId", 0);
        SEHelpActivity help = openHelp();

        // Three dots are too short a pattern, so the screen stays open and the seizure is not
        // marked stopped.
        drawPattern(help, 0, 1, 2);
        assertFalse(help.isFinishing());
        assertFalse(SEApp.getInstance().getDataBaseHelper().getSeizureStopStatus(seizureId));

        advance(5000);
        // Five seconds in, the countdown is still running, so cancelling here stops everything
        // before any text or alert speech.
        drawPattern(help, 0, 1, 2, 5);
        assertTrue(help.isFinishing());
        assertTrue(Phone.Sms.messages().isEmpty());
        assertFalse(Phone.Speech.spoken.contains(ALERT + "22 seconds"));
        // This seizure's upload carries seizure_status=false, and it is still followed by a stop
        // call.
        String sent = seizureLine(email, "op=\"create\"", "seizure_status=false");
        String serverId = field(sent, "seizure_id");
        idleUntil(() -> !backendLines("path=/stop_seizure_event status=200", "user=" + userId(email) + " ", "seizure_id=" + serverId + " ").isEmpty());
    }

    @Test
    public void textHasNoPlaceWithoutLocationThenAMapLinkWithoutAddress() {
        signInWithTwoCaregivers("help-nowhere@example.com");
        // No location fix before the press, and no geocoder address is queued in this test.
        pressSeizureButton(false);
        SEHelpActivity help = openHelp();
        advance(15000);
        // Without any location, the text ends after the elapsed time with no place.
        assertEquals("5550002 Ann Lee is having a seizure and has been having it for 21 seconds", last(Phone.Sms.messages()));

        // With a fix but no address, the next round of texts uses a maps link with the fix's
        // coordinates.
        shadowOf(locationManager).simulateLocation(location());
        advance(60000);
        assertTrue(Phone.Sms.messages().toString(), last(Phone.Sms.messages()).endsWith("1 minute, 20 seconds and is located at http://maps.google.com/?q=40.5,-74.25"));
    }

    @Test
    public void backUpAndVolumeKeysKeepTheAlert() {
        signInWithTwoCaregivers("help-keys@example.com");
        pressSeizureButton(false);
        SEHelpActivity help = openHelp();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        help.onBackPressed();
        // Back during the countdown only shows the hint to draw the pattern.
        assertEquals(help.getString(R.string.to_cancel_pattern), ShadowToast.getTextOfLatestToast());
        // Volume down is consumed, and the music stream stays at its maximum.
        assertTrue(help.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        advance(15000);
        assertEquals(View.VISIBLE, help.findViewById(R.id.layout_help_content).getVisibility());

        // Back during the help content restarts the cancel stage; 10 ms later the countdown reads
        // 14.
        help.onBackPressed();
        advance(10);
        assertEquals(View.VISIBLE, help.findViewById(R.id.layout_alert_cancel).getVisibility());
        assertEquals("14", text(help, R.id.textView_remingTimeForCancelAlert));
        advance(15000);
        assertEquals(View.VISIBLE, help.findViewById(R.id.layout_help_content).getVisibility());
        // The home/up item also returns to the cancel stage and does not finish the screen.
        help.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.VISIBLE, help.findViewById(R.id.layout_alert_cancel).getVisibility());
        assertFalse(help.isFinishing());
    }

    @Test
    public void aClosedHelpScreenStartsAndSendsNoMoreAlerts() {
        signInWithTwoCaregivers("help-closed@example.com");
        pressSeizureButton(false);
        // A screen torn down during its countdown never reaches the alert, so 20 s later no text
        // has gone out.
        Robolectric.buildActivity(SEHelpActivity.class, helpIntent).setup().pause().stop().destroy();
        advance(20000);
        assertTrue(Phone.Sms.messages().isEmpty());

        ActivityController<SEHelpActivity> help = Robolectric.buildActivity(SEHelpActivity.class, helpIntent).setup();
        // This screen gets past the countdown, so the first round (one text per caregiver, 2 in
        // all) is sent.
        advance(15000);
        help.pause().stop().destroy();
        // After it is destroyed, a further 60 s brings no more rounds; the count stays at 2.
        advance(60000);
        assertEquals(2, Phone.Sms.messages().size());
    }

    @Test
    public void screenClosesAfterThirtyMinutes() {
        signInWithTwoCaregivers("help-long@example.com");
        pressSeizureButton(false);
        SEHelpActivity help = openHelp();

        // One second short of thirty minutes the screen is still open; two seconds later it has
        // finished and stopped vibrating.
        advance(30 * 60 * 1000 - 1000);
        assertFalse(help.isFinishing());
        advance(2000);
        assertTrue(help.isFinishing());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isCancelled());
    }

    private void signInWithTwoCaregivers(String email) {
        // The user name set here is the name the texts and stop message use.
        signIn("GooglePlus", email);
        SEApp.getInstance().getPrefs().setUserName("Ann Lee");
        // Caregiver names on the help screen come from these phone contacts, matched by the
        // numbers stored below.
        stubs.phone.ContactsStandIn.add("1", "Bob Stone", "5550001");
        stubs.phone.ContactsStandIn.add("2", "Cara Diaz", "5550002");
        SEApp.getInstance().getDataBaseHelper().insertNewCaregiver("5550001");
        SEApp.getInstance().getDataBaseHelper().insertNewCaregiver("5550002");
    }

    /** Presses the home screen's seizure button (with a known location or not); the phone's accelerometer gives one sample. */
    private void pressSeizureButton(boolean located) {
        // Gives the phone an accelerometer so the sensor service has something to listen to.
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        SEMainActivity main = Robolectric.buildActivity(SEMainActivity.class, new Intent(app, SEMainActivity.class)).setup().get();
        // With located, a fix is delivered and 10 ms are run before the press, so the app already
        // knows the place when the seizure starts.
        if (located) {
            shadowOf(locationManager).simulateLocation(location());
            advance(10);
        }
        main.findViewById(R.id.imageView_Seizurebutton).performClick();
        // The press starts the help screen; its intent (with newSeizureId) is kept for openHelp.
        helpIntent = shadowOf(main).getNextStartedActivity();
        // Robolectric only records startService, so the service is built and started here from the
        // recorded intent.
        Robolectric.buildService(SEMobileSensorService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits for the service to register its listener; a sample sent earlier would reach no
        // one.
        idleUntil(() -> !shadowOf(sensorManager).getListeners().isEmpty());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0.5f, 9.8f, 0.1f}).setTimestamp(1000).build());
    }

    /** Opens the help screen from the button's intent; the speech engine starts. */
    private SEHelpActivity openHelp() {
        SEHelpActivity help = Robolectric.buildActivity(SEHelpActivity.class, helpIntent).setup().get();
        // Robolectric never initialises TextToSpeech itself, so the test reports a successful
        // start to the screen's listener.
        shadowOf(Phone.Speech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return help;
    }

    private static Location location() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.5);
        location.setLongitude(-74.25);
        // Stamped with the current wall-clock time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Draws through the dots (0..8, row by row) of the help screen's pattern view. */
    private static void drawPattern(SEHelpActivity help, int... dots) {
        // Each dot is the centre of a 3 by 3 grid cell: column = dot % 3, row = dot / 3. Dot 5,
        // for example, gives x = 2.5 * width / 3 and y = 1.5 * height / 3. The first dot is DOWN,
        // the last is UP and any in between are MOVE. A single dot sends only DOWN.
        View view = help.findViewById(R.id.view_cancel_alert);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = (dots[i] % 3 + 0.5f) * view.getWidth() / 3;
            float y = (dots[i] / 3 + 0.5f) * view.getHeight() / 3;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        }
    }

    private static List<String> caregiverNames(SEHelpActivity help) {
        ListView list = help.findViewById(R.id.listView_careGivers);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Binds each row afresh without a recycled view and reads its name label.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView_Contactname)).getText().toString());
        }
        return names;
    }

    private static String text(SEHelpActivity help, int id) {
        // Newlines become spaces, so labels split over lines compare as one string.
        return ((TextView) help.findViewById(id)).getText().toString().replace('\n', ' ');
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    /** The backend's seizure_data line of this user's seizure (waits for it). */
    private static String seizureLine(String email, String... parts) {
        // The trailing space after the id keeps one user id from matching as the start of a longer
        // one.
        String user = "user=" + userId(email) + " ";
        idleUntil(() -> !backendLines(concat("path=/seizure_data status=200", user, parts)).isEmpty());
        // Returns the first matching line after waiting for one to appear.
        return backendLines(concat("path=/seizure_data status=200", user, parts)).get(0);
    }

    private static String[] concat(String a, String b, String... rest) {
        // Keeps the order: a, b, then the rest.
        List<String> all = new ArrayList<>(List.of(a, b));
        all.addAll(List.of(rest));
        return all.toArray(new String[0]);
    }

    private static String userId(String email) {
        // Reads the user id from the first successful sign-in line with this exact email.
        return field(backendLines("path=/sign_in status=200", "email=\"" + email + "\"").get(0), "user");
    }

    private static String field(String line, String name) {
        // Needs a space before the name and digits after "=": in "... user=17 ..." the name user
        // yields "17". When nothing matches, the failed assert shows the whole line.
        Matcher matcher = Pattern.compile(" " + name + "=(\\d+)").matcher(line);
        assertTrue(line, matcher.find());
        return matcher.group(1);
    }
}
