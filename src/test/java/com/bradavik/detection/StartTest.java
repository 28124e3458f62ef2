/*
 * Tests of what the app does at start. The splash screen's routing is launched and the clock is
 * advanced past its 3000 ms delay, after which the test checks the next started activity, a dialog
 * or backendLines. Setup varies the login flag, stored token, network, caregivers and open
 * seizures. To make requests fail, an https scheme is registered on the app's HTTP client whose
 * TLS rejects every server certificate; the scheme it replaced is returned so it can be put back.
 * The terms tests open login, answer the terms screen, then check prefs, checkbox and button
 * state.
 */
package com.bradavik.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.bradavik.detection.activities.SECareGiverActivity;
import com.bradavik.detection.activities.SELoginActivity;
import com.bradavik.detection.activities.SEMainActivity;
import com.bradavik.detection.activities.SESelectedCareGiversActivity;
import com.bradavik.detection.activities.SESplashActivity;
import com.bradavik.detection.activities.SETermsAndConditionsActivity;
import com.bradavik.detection.helper.SEDatabaseHelper;
import com.bradavik.detection.http.SEHttpClient;
import com.bradavik.detection.testing.AppTestCase;
import com.facebook.Session;
import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Field;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starting the app: the splash screen's routing and the terms screen over login. */
public class StartTest extends AppTestCase {

    private SEPrefs prefs() {
        return SEApp.getInstance().getPrefs();
    }

    private SEDatabaseHelper db() {
        return SEApp.getInstance().getDataBaseHelper();
    }

    // ---- splash ----

    @Test
    public void signedOutUserGoesFromSplashToLogin() {
        ActivityController<SESplashActivity> splash = launch();
        advance(3000);
        assertScreen(SELoginActivity.class, nextScreen());
        // The splash finishes itself after routing.
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void caregiversOnServerAreStoredOnceAndLeadToSelectionUntilConfirmedThenMain() {
        signIn("Facebook", "splash-caregivers@example.com");
        addCaregiversOnServer("5550101");
        db().deleteAllCareGivers();

        launch();
        advance(3000);
        assertScreen(SESelectedCareGiversActivity.class, nextScreen());
        // The backend caregiver is copied into the local table.
        assertEquals(Collections.singletonList("5550101"), db().getCareGiverPhoneNumber());

        // Once the confirmation alert counts as shown, the next launch opens the main screen. The
        // list still has one entry, so the second launch did not store the caregiver again.
        prefs().setConfirmAlertShown(true);
        launch();
        advance(3000);
        assertScreen(SEMainActivity.class, nextScreen());
        assertEquals(Collections.singletonList("5550101"), db().getCareGiverPhoneNumber());
    }

    @Test
    public void rejectedSessionShowsLoginErrorWhoseOkSignsOutAndOpensLogin() {
        prefs().setLoginState(true);
        // A token the backend never issued makes its check fail with a login error.
        prefs().setSignUpAuthToken("never-issued-token");
        db().insertNewCaregiver("5550102");

        ActivityController<SESplashActivity> splash = launch();
        advance(3000);
        idleUntil(() -> app.getString(R.string.login_error).equals(shownDialogMessage()));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertFalse(prefs().isLoggedIn());
        assertTrue(Session.getActiveSession().isClosed());
        // Signing out also clears the caregiver inserted above.
        assertTrue(db().getCareGiverPhoneNumber().isEmpty());
        assertScreen(SELoginActivity.class, nextScreen());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void otherFailureOffersRetryThatChecksAgainAndExit() throws Exception {
        signIn("GooglePlus", "splash-retry@example.com");
        // Keeps the working scheme so it can be restored before the retry.
        Scheme https = stopDataPath();
        ActivityController<SESplashActivity> splash = launch();
        advance(3000);
        idleUntil(() -> app.getString(R.string.something_wrong).equals(shownDialogMessage()));

        // Restored before Retry, so the second check reaches the backend. With no caregivers it
        // leads to caregiver setup.
        schemes().register(https);
        // The negative button retries; the positive button, used below, exits.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertScreen(SECareGiverActivity.class, nextScreen());

        stopDataPath();
        splash = launch();
        advance(3000);
        idleUntil(() -> app.getString(R.string.something_wrong).equals(shownDialogMessage()));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void signedInUserWithoutNetworkGoesToMain() {
        prefs().setLoginState(true);
        // Offline with the login flag set, the splash goes to main without any backend check.
        setNetwork(false);

        launch();
        advance(3000);
        assertScreen(SEMainActivity.class, nextScreen());
    }

    @Test
    public void seizureLeftOpenGetsItsStopSentWithDefaultEndTimeOnceOverTwoHoursOld() throws Exception {
        signIn("Facebook", "splash-open-seizure@example.com");
        long now = System.currentTimeMillis();

        // Started three hours ago with no sensor rows, so it counts as more than two hours old.
        int oldSeizure = createSeizureOnServer(1, now / 1000 - 3 * 3600);
        launch();
        // Its stop is expected with the fixed end time 888888888.
        idleUntil(() -> !backendLines("path=/stop_seizure_event status=200",
                "seizure_id=" + oldSeizure + " end_time=888888888 ").isEmpty());

        // One whose last sample is recent is stopped without the default end time.
        int recentSeizure = createSeizureOnServer(2, now / 1000 - 60);
        // A sample timestamped now: milliseconds × 1_000_000 gives nanoseconds, so the seizure's
        // last data is recent.
        db().insertDetails(0, 0, 0, 0, now * 1000000L, 3, "Mobile", "", "", 2);
        launch();
        idleUntil(() -> !backendLines("path=/stop_seizure_event status=200",
                "seizure_id=" + recentSeizure + " end_time=").isEmpty());
        // A recent seizure's stop must not carry the fixed end time.
        assertTrue(backendLines("seizure_id=" + recentSeizure + " end_time=888888888").isEmpty());
    }

    // ---- terms ----

    @Test
    public void agreeingToTermsTicksTheCheckboxAndEnablesSignIn() {
        SELoginActivity login = openLogin();
        // Sign-in stays disabled until the terms are answered.
        assertFalse(login.findViewById(R.id.button_facebook_sign_in).isEnabled());

        SETermsAndConditionsActivity terms = answerTerms(login, R.id.btn_agree);

        assertTrue(prefs().isTermsAndConditionAccepted());
        assertTrue(((CheckBox) login.findViewById(R.id.checkBox_accept)).isChecked());
        assertTrue(login.findViewById(R.id.button_facebook_sign_in).isEnabled());
        assertTrue(login.findViewById(R.id.button_google_sign_in).isEnabled());
        assertTrue(terms.isFinishing());
    }

    @Test
    public void disagreeingToTermsStoresTheRefusalAndClosesLogin() {
        SELoginActivity login = openLogin();
        answerTerms(login, R.id.btn_disagree);

        // A refusal is stored as a false value under the key, not left absent.
        assertTrue(app.getSharedPreferences("seizure", Context.MODE_PRIVATE)
                .contains("isTermsAndConditionAccepted"));
        assertFalse(prefs().isTermsAndConditionAccepted());
        assertTrue(login.isFinishing());
    }

    @Test
    public void backOnTermsIsHeldWithAnAlertWhileNotAccepted() {
        openLogin();
        SETermsAndConditionsActivity terms =
                Robolectric.buildActivity(SETermsAndConditionsActivity.class, nextScreen()).setup().get();

        // Back before accepting shows the agree alert and leaves the terms screen open.
        terms.onBackPressed();
        idleUntil(() -> app.getString(R.string.agree_terms_conditions).equals(shownDialogMessage()));
        assertFalse(terms.isFinishing());
    }

    // ---- helpers ----

    /** Stores an open seizure (no end time, not stopped) with the id the backend gave it. */
    private int createSeizureOnServer(int localId, long startSeconds) throws Exception {
        // A local seizure with this id and start time, not marked stopped.
        db().insertSeizureMetaData(localId, 0, false, startSeconds);
        // The status is the string "true" and the row list is empty, so the create carries no
        // sensor data.
        JSONObject seizure = new JSONObject().put("seizure_status", "true").put("start_time", startSeconds)
                .put("seizure_datums_attributes", new JSONArray());
        boolean[] done = {false};
        SEApp.getInstance().getDataModelController().SeizureData(app,
                new JSONObject().put("seizure", seizure), localId, succeeds(done, "backend call"));
        // Waits until succeeds sets done[0], which tells the call has returned and the server id
        // can be read.
        idleUntil(() -> done[0]);
        int serverId = db().getServerSeizureId(localId);
        assertTrue(serverId != 0);
        return serverId;
    }

    /** The app's HTTP client's schemes (reached by reflection: the app keeps the client private). */
    private static SchemeRegistry schemes() throws ReflectiveOperationException {
        // The client is read by reflection from SEHttpClient's private field m_asyncHttpClient.
        Field field = SEHttpClient.class.getDeclaredField("m_asyncHttpClient");
        field.setAccessible(true);
        AsyncHttpClient client = (AsyncHttpClient) field.get(SEApp.getInstance().getHttpClient());
        // Idle pooled connections are closed so the next request opens a new one through whichever
        // scheme is registered.
        client.getHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
        return client.getHttpClient().getConnectionManager().getSchemeRegistry();
    }

    /** Makes the app's requests fail before they reach the backend; returns the working scheme. */
    private static Scheme stopDataPath() throws Exception {
        // SchemeRegistry.register returns the scheme it replaces for "https", so callers can
        // restore it.
        return schemes().register(new Scheme("https", new SSLSocketFactory(untrustingTls().getSocketFactory()), 443));
    }

    /** TLS that trusts no server: a request through it fails before it reaches the backend. */
    private static SSLContext untrustingTls() throws Exception {
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[] {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Every server chain is refused, so each TLS handshake fails and the request
                // errors out.
                throw new CertificateException("not trusted");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        return tls;
    }
}
