/*
 * Tests of signing in from the login screen. Each test adds accounts to the AccountManager with a
 * "name" field and, optionally, an "access_token" auth token. It clicks the Facebook or Google
 * button and checks what follows: the next screen, the dialog message shown, sign-in lines in
 * backendLines and the values kept in SEPrefs. Network state, existing backend caregivers and a
 * revoked token vary between tests to reach each alert and the sign-out path.
 */
package com.bradavik.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.bradavik.detection.activities.SECareGiverActivity;
import com.bradavik.detection.activities.SELoginActivity;
import com.bradavik.detection.activities.SESelectedCareGiversActivity;
import com.bradavik.detection.testing.AppTestCase;
import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Signing in on the login screen with Facebook (LoginButton) and Google (GoogleApiClient). */
public class SignInTest extends AppTestCase {

    /**
     * Account type given to addAccount for the Facebook button's tests.
     */
    private static final String FACEBOOK = "com.facebook.auth.login";
    /**
     * Account type given to addAccount for the Google button's tests.
     */
    private static final String GOOGLE = "com.google";

    private SEPrefs prefs() {
        return SEApp.getInstance().getPrefs();
    }

    // ---- Facebook ----

    @Test
    public void facebookSignsANewUserInFromTheLauncherAndTheNextRunReturnsToCaregiverSetup() {
        String email = "fb-new@example.com";
        addAccount(FACEBOOK, email, "Fiona Book", "fb-token-new");

        loginFromLauncher().findViewById(R.id.button_facebook_sign_in).performClick();

        assertScreen(SECareGiverActivity.class, nextScreen());
        assertSignedIn("Facebook", email, "Fiona Book");

        // A second run goes through the splash, which acts after its 3000 ms delay and again opens
        // caregiver setup, since no caregivers were added.
        launch();
        advance(3000);
        assertScreen(SECareGiverActivity.class, nextScreen());
    }

    @Test
    public void facebookUserWithCaregiversGetsThemStoredUnlessTheFetchFailsWhichSignsOut() {
        String email = "fb-caregivers@example.com";
        // Sign in once so the user exists on the backend and caregivers can be added to it, then
        // clear the local caregivers and the login flag so the button's sign-in starts fresh.
        signIn("Facebook", email);
        addCaregiversOnServer("5550201");
        SEApp.getInstance().getDataBaseHelper().deleteAllCareGivers();
        prefs().setLoginState(false);
        addAccount(FACEBOOK, email, "Carl Giver", "fb-token-caregivers");
        View button = loginWithTermsAccepted().findViewById(R.id.button_facebook_sign_in);

        // The backend stops accepting the new session before the caregivers are fetched.
        SharedPreferences stored = app.getSharedPreferences("seizure", Context.MODE_PRIVATE);
        // Whenever the session token is written, it is overwritten with "revoked", so the
        // caregiver fetch that follows uses a token the backend does not know. The equality check
        // stops the listener's own write from triggering it again.
        SharedPreferences.OnSharedPreferenceChangeListener revoke = (p, key) -> {
            if ("signUp_auth_token".equals(key) && !"revoked".equals(p.getString(key, null))) {
                p.edit().putString(key, "revoked").commit();
            }
        };
        stored.registerOnSharedPreferenceChangeListener(revoke);
        button.performClick();
        idleUntil(() -> app.getString(R.string.caregiver_fetch_alert).equals(shownDialogMessage()));
        // Removed before the second click so that sign-in keeps a valid token.
        stored.unregisterOnSharedPreferenceChangeListener(revoke);
        // Confirming the fetch alert signs out and closes the Facebook session, as the two asserts
        // check.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().isLoggedIn());
        assertTrue(Session.getActiveSession().isClosed());

        button.performClick();
        // The retry stores the single server caregiver and opens caregiver selection.
        assertScreen(SESelectedCareGiversActivity.class, nextScreen());
        assertEquals(Collections.singletonList("5550201"),
                SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber());
    }

    @Test
    public void facebookWithoutAccountNetworkOrUsableTokenShowsItsAlerts() {
        View button = loginWithTermsAccepted().findViewById(R.id.button_facebook_sign_in);
        button.performClick();
        // With no Facebook account at all, the button shows its login error.
        assertAlert(R.string.facebook_login_error);

        String email = "fb-errors@example.com";
        // An empty token, not null: the account has a token, but a blank one.
        addAccount(FACEBOOK, email, "Erin Ror", "");
        setNetwork(false);
        button.performClick();
        assertAlert(R.string.noInternetConnection);
        // With the network off, nothing carrying this email reaches the backend.
        assertTrue(backendLines(email).isEmpty());

        setNetwork(true);
        button.performClick();
        // The backend refuses a blank access token (422).
        assertAlert(R.string.something_wentWrong);
        assertFalse(prefs().isLoggedIn());
    }

    // ---- Google ----

    @Test
    public void googleSignsANewUserInFromTheLauncherToCaregiverSetup() {
        String email = "g-new@example.com";
        addAccount(GOOGLE, email, "Gail Plus", "g-token-new");

        loginFromLauncher().findViewById(R.id.button_google_sign_in).performClick();

        assertScreen(SECareGiverActivity.class, nextScreen());
        assertSignedIn("GooglePlus", email, "Gail Plus");
    }

    @Test
    public void googleWithoutNetworkAccountOrTokenShowsItsAlerts() {
        View button = loginWithTermsAccepted().findViewById(R.id.button_google_sign_in);
        setNetwork(false);
        button.performClick();
        assertAlert(R.string.noInternetConnection);

        setNetwork(true);
        button.performClick();
        // With no Google account, the dialog shows the Play services error with the
        // SIGN_IN_REQUIRED code.
        idleUntil(() -> ("Google Play services error (code " + ConnectionResult.SIGN_IN_REQUIRED + ")").equals(shownDialogMessage()));

        String email = "g-no-token@example.com";
        // A null token means setAuthToken is skipped, so the account has no access token.
        addAccount(GOOGLE, email, "Noel Token", null);
        button.performClick();
        assertAlert(R.string.errGettingGPlusToken);
        assertTrue(backendLines(email).isEmpty());

        // After a refused sign-in the button tries again: the backend refuses a blank token, then takes one.
        addAccount(GOOGLE, email, "Noel Token", "");
        button.performClick();
        assertAlert(R.string.something_wentWrong);
        addAccount(GOOGLE, email, "Noel Token", "g-token-late");
        button.performClick();
        assertScreen(SECareGiverActivity.class, nextScreen());
    }

    @Test
    public void returningFromGoogleSignInLeavesNoLocationUpdatesAfterPause() {
        ActivityController<SELoginActivity> login = Robolectric.buildActivity(SELoginActivity.class).setup().pause();
        // A cancelled result arrives while the activity is paused, as after returning from Google
        // sign-in. It then resumes and pauses again.
        shadowOf(login.get()).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        login.resume().pause();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // After the final pause, no location listener may remain registered.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    // ---- helpers ----

    private void addAccount(String type, String email, String name, String token) {
        AccountManager accounts = AccountManager.get(app);
        Account account = new Account(email, type);
        Bundle data = new Bundle();
        data.putString("name", name);
        // The display name travels as account user data under "name".
        accounts.addAccountExplicitly(account, null, data);
        if (token != null) {
            accounts.setAuthToken(account, "access_token", token);
        }
    }

    private void assertSignedIn(String type, String email, String name) {
        // Expects exactly one successful new-user sign-in with this type, email and name.
        List<String> lines = backendLines("path=/sign_in status=200", "new_user=true", "type=\"" + type + "\"",
                "email=\"" + email + "\"", "username=\"" + name + "\"");
        assertEquals(1, lines.size());
        // The token and caregiver count in the backend line must equal those kept in prefs, so the
        // app stored what the backend issued.
        assertTrue(lines.get(0).contains("auth_token=\"" + prefs().getSignUpAuthToken() + "\""));
        assertTrue(lines.get(0).contains("care_givers_count=" + prefs().getCaregiverCount()));
        assertTrue(prefs().isLoggedIn());
        assertEquals(name, prefs().getUserName());
        assertEquals(email, prefs().getEmail());
    }

    /** The login screen as a fresh install reaches it: splash, then login with the terms agreed. */
    private SELoginActivity loginFromLauncher() {
        SELoginActivity login = openLogin();
        answerTerms(login, R.id.btn_agree);
        return login;
    }

    /** The login screen opened as the splash opens it, with the terms accepted earlier. */
    private SELoginActivity loginWithTermsAccepted() {
        // Set before the activity is built: the sign-in buttons stay disabled until the terms are
        // accepted, as StartTest checks.
        prefs().setTermsAndConditionAccepted(true);
        return Robolectric.buildActivity(SELoginActivity.class, new Intent(app, SELoginActivity.class))
                .setup().get();
    }

    private void assertAlert(int message) {
        // Waits rather than checking at once, because some alerts appear only after an
        // asynchronous reply.
        idleUntil(() -> app.getString(message).equals(shownDialogMessage()));
    }
}
