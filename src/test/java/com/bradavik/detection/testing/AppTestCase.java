package com.bradavik.detection.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.bradavik.detection.SEApp;
import com.bradavik.detection.activities.SEBaseActivity;
import com.bradavik.detection.activities.SELoginActivity;
import com.bradavik.detection.activities.SESelectedCareGiversActivity;
import com.bradavik.detection.activities.SESplashActivity;
import com.bradavik.detection.activities.SETermsAndConditionsActivity;
import com.bradavik.detection.datamodels.SEDataModelResponseHandler;
import com.bradavik.detection.fragments.SEAlertDialogFragment;
import com.bradavik.detection.fragments.SECareGiverDetailFragment;
import com.bradavik.detection.helper.SEAppConstants;
import com.bradavik.detection.helper.SEDatabaseHelper;
import com.bradavik.detection.helper.SEWearSensorManager;
import com.bradavik.detection.http.SEHttpClient;
import com.facebook.Session;
import com.google.android.gms.wearable.WearableNetwork;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.phone.ContactsStandIn;

/**
 * Base of the app's tests: a fresh app (static state of the app and the stand-ins reset), the
 * contacts stand-in registered, the phone's shadows (Phone) empty and the stub backend running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.Sms.class, Phone.Places.class, Phone.Speech.class})
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        resetStatics();
        // SEApp opened its database before the reset above; open it again in this test's files.
        SEApp.getInstance().getDataBaseHelper().openDataBase();
        Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
    }

    /** Closes the dialogs left open: some close on a wall-clock timer that would fire in a later test. */
    @After
    public void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void resetStatics() throws Exception {
        setStatic(SEDatabaseHelper.class, "database", null);
        setStatic(SEWearSensorManager.class, "instance", null);
        setStatic(SEBaseActivity.class, "locationManager", null);
        setStatic(SEBaseActivity.class, "locationListener", null);
        SEBaseActivity.mConfigurationChanged = false;
        SEBaseActivity.currentLocation = null;
        SEAlertDialogFragment.setSingleInstanceNull();
        SEAppConstants.isSeizureActive = false;
        SEAppConstants.smsSentSuccessCount = 0;
        SEAppConstants.smsSentFailureCount = 0;
        SEAppConstants.currentlyAddedCaregivers.clear();
        SEAppConstants.isProfileAPISuccess = false;
        SEAppConstants.actionbar_title = "test";
        SECareGiverDetailFragment.mCurrentCareGiverList = null;
        SESelectedCareGiversActivity.mCurrentCareGiverList = null;
        WearableNetwork.connectedNodes.clear();
        WearableNetwork.sentPaths.clear();
        Session.setActiveSession(null);
        ((List<?>) getStatic(Session.class, "activeSessionCallbacks")).clear();
        ContactsStandIn.clear();
        Phone.reset();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Runs the main looper, letting network answers arrive, until the condition holds (15 s at most). */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Advances the app's clock (timers, delayed posts) on the main looper. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Signs a user in against the backend through the app's data model, as the login screen does. */
    protected static void signIn(String type, String email) {
        final int[] status = {-1};
        SEApp.getInstance().getDataModelController().LoginDetails(RuntimeEnvironment.getApplication(),
                type, "token-" + email, email, email, new SEDataModelResponseHandler() {
                    @Override
                    public void onSuccess() {
                        status[0] = 200;
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        status[0] = statusCode;
                    }
                });
        idleUntil(() -> status[0] != -1);
        assertTrue("sign in failed: " + status[0], status[0] == 200);
    }

    /** Puts the client in the app's place, for answers the stub backend does not give. */
    protected static void useHttpClient(SEHttpClient client) throws Exception {
        Field field = SEApp.class.getDeclaredField("m_httpClient");
        field.setAccessible(true);
        field.set(SEApp.getInstance(), client);
    }

    /** A data model handler that keeps what it was told: "none", "success" or "failure <status>". */
    public static final class Outcome extends SEDataModelResponseHandler {
        public String result = "none";

        @Override
        public void onSuccess() {
            result = "success";
        }

        @Override
        public void onFailure(int statusCode) {
            result = "failure " + statusCode;
        }
    }

    /** The backend's lines that contain every one of the given parts. */
    protected static List<String> backendLines(String... parts) {
        return Backend.lines().stream()
                .filter(line -> java.util.Arrays.stream(parts).allMatch(line::contains))
                .collect(Collectors.toList());
    }

    /** The message of the alert dialog showing last, or null when none shows. */
    protected static String shownDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** A handler that marks the call done on success and fails the test on failure. */
    protected static SEDataModelResponseHandler succeeds(boolean[] done, String call) {
        return new SEDataModelResponseHandler() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(int statusCode) {
                throw new AssertionError(call + " failed: " + statusCode);
            }
        };
    }

    /** The app as the launcher starts it. */
    protected static ActivityController<SESplashActivity> launch() {
        return Robolectric.buildActivity(SESplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    /** The login screen as the splash opens it for a signed-out user. */
    protected static SELoginActivity openLogin() {
        launch();
        advance(3000);
        Intent intent = nextScreen();
        assertScreen(SELoginActivity.class, intent);
        return Robolectric.buildActivity(SELoginActivity.class, intent).setup().get();
    }

    /** Opens the terms screen login asked for, clicks the button and hands its result back. */
    protected static SETermsAndConditionsActivity answerTerms(SELoginActivity login, int buttonId) {
        Intent request = nextScreen();
        assertScreen(SETermsAndConditionsActivity.class, request);
        SETermsAndConditionsActivity terms =
                Robolectric.buildActivity(SETermsAndConditionsActivity.class, request).setup().get();
        terms.findViewById(buttonId).performClick();
        shadowOf(login).receiveResult(request, shadowOf(terms).getResultCode(), null);
        return terms;
    }

    /** Adds the numbers as caregivers on the backend (and in the app's table) through the app's update call. */
    protected static void addCaregiversOnServer(String... numbers) {
        boolean[] done = {false};
        try {
            JSONObject body = new JSONObject().put("care_giver",
                    new JSONObject().put("added_phone_numbers", new JSONArray(Arrays.asList(numbers))));
            SEApp.getInstance().getDataModelController().UpdateCareGiver(RuntimeEnvironment.getApplication(), body,
                    succeeds(done, "caregiver update"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        idleUntil(() -> done[0]);
    }

    /** Turns the phone's network off (mobile and wifi), or back on as Robolectric starts (mobile only). */
    protected static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            boolean on = connected && type == ConnectivityManager.TYPE_MOBILE;
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Clicks the button (DialogInterface.BUTTON_...) of the alert dialog shown last, then idles the main looper. */
    protected static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen the app starts and returns its intent. */
    protected static Intent nextScreen() {
        Intent[] next = {null};
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Asserts that the intent starts the expected screen. */
    protected static void assertScreen(Class<? extends Activity> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }
}
