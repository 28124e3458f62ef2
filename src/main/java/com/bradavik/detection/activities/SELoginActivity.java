/*
 * Runs a login screen that allows sign-in with Facebook or Google Plus only after the user accepts
 * the terms and conditions, then sends the provider's token to the app's login call and routes to
 * a caregiver screen. On the Facebook path, statusCallback keeps the session access token, and the
 * user-info callback stores the name and email and calls callLogInAPI. On the Google path, a click
 * sets mShouldResolve and connects the client. onConnectionFailed may start a resolution whose
 * result reconnects in onActivityResult, and onConnected reads the account and starts
 * GetGooglePlusToken, which calls callLogInAPI. Both paths share mUserName and mUserEmail, and
 * every lifecycle event is forwarded to uiHelper for the Facebook SDK.
 */
package com.bradavik.detection.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;
import com.bradavik.detection.datamodels.SEDataModelResponseHandler;
import com.bradavik.detection.helper.SEAppConstants;
import com.bradavik.detection.helper.SEUtilities;
import com.bradavik.detection.helper.SEWearSensorManager;
import com.bradavik.detection.SEKeys;

import java.util.Arrays;

/**
 * Activity to provide Login via Facebook and Google Plus.
 */
public class SELoginActivity extends SEBaseActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    // RequestCode to check the result of the Login operation due to the Google Plus SDK errors
    private static final int RC_SIGN_IN = 0;
    /* RequestCode to identify and resolve the dialog initiated by Terms and Condition Activity */
    private final static int RC_TERMS_CONDITIONS = 1;
    /* Request code used by the Google Play services error dialog */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Built from the runtime class's simple name, so each instance tags its log lines with the
     * concrete class name.
     */
    private final String TAG = getClass().getSimpleName();
    private SignInButton btnGoogleSignIn;
    private LoginButton btnFacebookSignIn;
    /**
     * Check box to provide with the capability to represent the user's consent to the
     * Terms and condition of the application.
     */
    private CheckBox cbAcceptTC;
    // Google plus API Client
    private GoogleApiClient mGoogleApiClient;
    // User’s basic profile information like user name and e-mail address will be accessed.
    private String mUserEmail = "";
    // User name.
    private String mUserName = "";
    // Facebook access token
    private String mFbAccessToken;
    /**
     * Created in onCreate and then fed every lifecycle call: onResume, onPause, onDestroy,
     * onSaveInstanceState and onActivityResult each forward to it below.
     */
    private UiLifecycleHelper uiHelper;

    /**
     * The Facebook SDK calls this on each session state change. Only an opened session writes
     * mFbAccessToken, which the user-info callback later hands to callLogInAPI. A closed session
     * only logs and leaves the field holding its last value.
     */
    private final Session.StatusCallback statusCallback = (session, state, exception) -> {
        try {
            if (state.isOpened()) {
                mFbAccessToken = session.getAccessToken();
                SELog.d(TAG, "Facebook session opened.");
            } else if (state.isClosed()) {
                SELog.d(TAG, "Facebook session closed.");
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    };

    // A flag indicating that a PendingIntent is in progress and prevents us from starting further intents.
    private boolean mIsResolving = false;

    // A flag indicating that user using interactions to resolve sign in .
    private boolean mShouldResolve = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById calls below, which would otherwise
        // return no views.
        setContentView(R.layout.se_activity_login);
        // Facebook
        uiHelper = new UiLifecycleHelper(this, statusCallback);
        // Gets the saved state so the Facebook helper sees the same bundle the activity was
        // created with.
        uiHelper.onCreate(savedInstanceState);
        btnGoogleSignIn = (SignInButton) findViewById(R.id.button_google_sign_in);
        btnFacebookSignIn = (LoginButton) findViewById(R.id.button_facebook_sign_in);
        TextView tvTermCondition = (TextView) findViewById(R.id.textView_termCondition);
        cbAcceptTC = (CheckBox) findViewById(R.id.checkBox_accept);
        // Replaces the label text of the Google button through setGooglePlusButtonText, which also
        // restyles it.
        setGooglePlusButtonText(btnGoogleSignIn, getString(R.string.gplus_button_text));
        // The email permission here is what lets the user-info callback read the "email" property
        // further down.
        btnFacebookSignIn.setReadPermissions(Arrays.asList("email", "user_mobile_phone"));
        /* Add Terms and condition check as mandatory */
        if (SEApp.getInstance().getPrefs().isTermsAndConditionAccepted()) {
            cbAcceptTC.setChecked(true);
        } else {
            cbAcceptTC.setChecked(false);
            showTermsAndConditions();
        }
        // Applies the initial checkbox state, so an unaccepted user sees both sign-in buttons
        // disabled.
        changeLoginButtonState();
        /** Stop the communication between the wearable and mobile. */
        SEWearSensorManager.getInstance(this).stopConnectionWithWear();
        tvTermCondition.setOnClickListener(view -> showTermsAndConditions());
        // The single client is built here and reused by the click handler, the connection
        // callbacks and the token task.
        mGoogleApiClient = buildGoogleApiClient();
        btnGoogleSignIn.setOnClickListener(view -> {
            try {
                /** Check internet connectivity before performing network operations. */
                if (SEUtilities.checkNetworkAvailability(SELoginActivity.this)) {
                    // Set before connect() so that a failure caused by this click is allowed to
                    // start a resolution. A client still connected from a failed sign-in is
                    // disconnected first, since connect() would otherwise do nothing.
                    mShouldResolve = true;
                    mGoogleApiClient.disconnect();
                    mGoogleApiClient.connect();
                    // The analytics event is sent as soon as the connect is requested, before its
                    // outcome is known.
                    SEApp.getInstance().sendEventToAnalytics(SEKeys.loginLabel,
                            String.format(SEKeys.loginAction, "Google Plus"), SEKeys.loginLabel);
                } else {
                    showAlertDialog(getString(R.string.alert_title),
                            getString(R.string.noInternetConnection));
                }
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
        });
        // Every toggle recomputes both buttons, so sign-in is only possible while the box is
        // checked. setChecked in onActivityResult also fires this listener.
        cbAcceptTC.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            SELog.d(TAG, "Entered check box listener");
            try {
                changeLoginButtonState();
            } catch (Resources.NotFoundException e) {
                SELog.e(TAG, e.getMessage());
            }
        });
        /* Facebook */
        btnFacebookSignIn.setUserInfoChangedCallback(user -> {
            try {
                // Only a non-null user triggers storing the profile and logging in, and a null
                // user does nothing.
                if (user != null) {
                    SELog.v("Facebook login", user.toString());
                    SEApp.getInstance().getPrefs().setUserName(user.getName());
                    mUserName = user.getName();
                    // When the email property is missing, mUserEmail keeps whatever value it
                    // already held, and that value is still stored and sent.
                    if (user.getProperty("email") != null) {
                        mUserEmail = user.getProperty("email").toString();
                    }
                    SEApp.getInstance().getPrefs().setEmail(mUserEmail);
                    /** Check internet connectivity before performing network operations. */
                    if (SEUtilities.checkNetworkAvailability(SELoginActivity.this)) {
                        // Passes the token captured by statusCallback together with the name and
                        // email just read.
                        callLogInAPI(SEAppConstants.LOGIN_FACE_BOOK, mFbAccessToken, mUserName, mUserEmail);
                    } else {
                        showAlertDialog(getString(R.string.alert_title),
                                getString(R.string.noInternetConnection));
                    }
                    // The analytics event is sent whether or not the network check passed.
                    SEApp.getInstance().sendEventToAnalytics(SEKeys.loginLabel,
                            String.format(SEKeys.loginAction, SEAppConstants.LOGIN_FACE_BOOK), SEKeys.loginLabel);
                }
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
        });

        // On an SDK error the stored login session token is cleared before the alert is shown.
        btnFacebookSignIn.setOnErrorListener(error -> {
            try {
                SEUtilities.clearLoginSessionToken(SELoginActivity.this);
                showAlertDialog(getString(R.string.alert_title),
                        getString(R.string.facebook_login_error));
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
        });
    }

    /**
     * Ties both buttons to the checkbox. The Facebook button also switches between its blue colour
     * when enabled and a light background when disabled, while the Google button only changes its
     * enabled state.
     */
    private void changeLoginButtonState() {
        if (cbAcceptTC.isChecked()) {
            btnFacebookSignIn.setBackgroundColor(getResources().getColor(R.color.com_facebook_blue));
        } else {
            btnFacebookSignIn.setBackgroundColor(getResources().getColor(R.color.background_material_light));
        }
        btnFacebookSignIn.setEnabled(cbAcceptTC.isChecked());
        btnGoogleSignIn.setEnabled(cbAcceptTC.isChecked());
    }

    /**
     * specified activity will be launched to know more about Bradavik's terms and condition.
     */
    private void showTermsAndConditions() {
        try {
            Intent intent = new Intent(SELoginActivity.this, SETermsAndConditionsActivity.class);
            // The result comes back with RC_TERMS_CONDITIONS. RESULT_OK checks the box, and any
            // other result, including a cancel, finishes the login screen.
            startActivityForResult(intent, RC_TERMS_CONDITIONS);
        } catch (NullPointerException e) {
            SELog.e(TAG, "Caught null pointer exception when opening terms and condition screen : " + e.getMessage());
        } catch (RuntimeException e) {
            SELog.e(TAG, "Caught run time exception when opening terms and condition screen : " + e.getMessage());
        }
    }

    /**
     * Build Google API client for Google plus login.
     */
    private GoogleApiClient buildGoogleApiClient() {
        // Connection callbacks go to this activity's onConnected, onConnectionSuspended and
        // onConnectionFailed. The PLUS_LOGIN scope here matches the scope string the token task
        // requests.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN);
        return builder.build();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Disconnect the api if only connected
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Log.d(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
            // RC_SIGN_IN means a resolution started in onConnectionFailed has returned. A non-OK
            // result clears mShouldResolve, so if the following connect fails again,
            // onConnectionFailed only logs instead of opening another resolution. For example, a
            // cancelled account picker returns RESULT_CANCELED, mShouldResolve becomes false, and
            // the retried connect ends in the log branch. mIsResolving is cleared in both cases so
            // that a later click can resolve again.
            if (requestCode == RC_SIGN_IN) {// If the error resolution was not successful we should not resolve further.
                if (resultCode != RESULT_OK) {
                    mShouldResolve = false;
                }
                mIsResolving = false;
                mGoogleApiClient.connect();
            } else if (requestCode == RC_TERMS_CONDITIONS) {
                if (resultCode == RESULT_OK) {
                    cbAcceptTC.setChecked(true);
                } else {
                    finish();
                }
            }
            // Every result, including the two handled above, still reaches super and uiHelper, so
            // the Facebook SDK receives its own login result here.
            super.onActivityResult(requestCode, resultCode, data);
            uiHelper.onActivityResult(requestCode, resultCode, data);

        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // This dialog stays up until GetGooglePlusToken's onPostExecute hides it.
            showProgressDialog(null, getString(R.string.se_loading));
            Log.d(TAG, "onConnected:" + bundle);
            // Clearing the flag means a later failure, such as a reconnect after suspension,
            // cannot start a resolution without a new click.
            mShouldResolve = false;
            Person currentUser = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            // The account name serves as the email. When no person profile is returned, it also
            // becomes the user name.
            if (Plus.AccountApi.getAccountName(mGoogleApiClient) != null) {
                mUserEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);
            }
            if (currentUser != null) {
                Log.d("GooglePlus", "User signed in onConnected method : " + currentUser.getDisplayName());
                mUserName = currentUser.getDisplayName();
            } else {
                mUserName = mUserEmail;
            }
            SEApp.getInstance().getPrefs().setUserName(mUserName);
            SEApp.getInstance().getPrefs().setEmail(mUserEmail);
            // Fetch the Google Plus access token in the background.
            new GetGooglePlusToken().execute();

        } catch (Exception e) {
            SELog.e(TAG, "Caught exception: " + e.getMessage());
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        try {
            // Reconnects at once on any suspension; the cause code in i is not examined.
            mGoogleApiClient.connect();
            Log.d("GooglePlus", "Connections is suspended so call connect() method");
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        try {
            Log.d(TAG, "onConnectionFailed:" + connectionResult);
            // A resolution starts only when a click asked for one and none is already running; all
            // other failures reach the log line below. mIsResolving is set only after
            // startResolutionForResult returns. If that throws, the flag stays false and connect()
            // retries, and a repeated failure comes back into this method.
            if (!mIsResolving && mShouldResolve) {
                if (connectionResult.hasResolution()) {
                    try {
                        connectionResult.startResolutionForResult(SELoginActivity.this, RC_SIGN_IN);
                        mIsResolving = true;
                    } catch (IntentSender.SendIntentException e) {
                        Log.e(TAG, "Could not resolve ConnectionResult.", e);
                        mIsResolving = false;
                        mGoogleApiClient.connect();
                    }
                } else
                    // Show the appropriate error dialog
                    if (connectionResult.getErrorCode() == ConnectionResult.SERVICE_MISSING) {
                        showAlertDialog(getString(R.string.alert_title),
                                getString(R.string.noGooglePlusApp));
                    } else if (connectionResult.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
                        showAlertDialog(getString(R.string.alert_title),
                                getString(R.string.noGooglePlayService));
                    } else {
                        // This dialog is built from the error code of the failed connection.
                        GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(),
                                SELoginActivity.this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                    }
            } else {
                SELog.d(TAG, "Google plus sign in error : " + connectionResult.getErrorCode());
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The helper resumes after super.onResume, so the activity is already resumed when the
            // Facebook SDK is told.
            uiHelper.onResume();
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        try {
            // super.onPause sits inside the try, so an exception from it is logged and
            // uiHelper.onPause is then skipped.
            super.onPause();
            uiHelper.onPause();
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            uiHelper.onDestroy();
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        try {
            super.onSaveInstanceState(savedState);
            uiHelper.onSaveInstanceState(savedState);
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * Shows an alert matching the status code of a failed login API call.
     *
     * @param statusCode status code returned by the login API.
     */
    private void handleLoginAPIFailure(int statusCode) {
        try {
            // Only LOGIN_FAILED_ERROR_CODE gets its own message, and every other status code gets
            // the generic one.
            if (statusCode == SEAppConstants.LOGIN_FAILED_ERROR_CODE) {
                showAlertDialog(getString(R.string.alert_title),
                        getString(R.string.login_error));
            } else {
                showAlertDialog(getString(R.string.alert_title),
                        getString(R.string.something_wentWrong));
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * Call the Login API to get access token to make further subsequent API calls
     * This method should be called only after the network availability.
     *
     * @param loginType   Login type. Which can be either Google plus or Facebook
     * @param accessToken API access token value.
     * @param userName    User name who is accessing the application.
     * @param userEmail   User email id who is accessing the application.
     */
    private void callLogInAPI(final String loginType, String accessToken, String userName, String userEmail) {
        try {
            // Both response callbacks hide this dialog before doing anything else.
            showProgressDialog(null, getString(R.string.signing_in));
            // Logs the field rather than the userEmail parameter. Both callers pass mUserEmail, so
            // the two match at call time.
            SELog.d(TAG, "USer email : " + mUserEmail);
            SEApp.getInstance().getDataModelController().LoginDetails(SELoginActivity.this, loginType, accessToken, userName, userEmail, new SEDataModelResponseHandler() {
                @Override
                public void onSuccess() {
                    hideProgressDialog();
                    // The stored caregiver count picks the route. Zero goes straight to
                    // SECareGiverActivity, and any other count fetches the list first. finish()
                    // removes the login screen from the back stack.
                    if (SEApp.getInstance().getPrefs().getCaregiverCount() == 0) {
                        Intent loginIntent = new Intent(SELoginActivity.this, SECareGiverActivity.class);
                        startActivity(loginIntent);
                        finish();
                    } else {
                        // A second dialog covers the caregiver fetch. It is hidden in the fetch
                        // callbacks or in the no-network branch just below.
                        showProgressDialog(null, getString(R.string.fetching_the_caregivers));
                        /** Check internet connectivity before performing network operations. */
                        if (SEUtilities.checkNetworkAvailability(SELoginActivity.this)) {
                            getCareGiversListFromAPI();
                        } else {
                            hideProgressDialog();
                            showAlertDialog(getString(R.string.alert_title),
                                    getString(R.string.noInternetConnection));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode) {
                    hideProgressDialog();
                    // Only the Facebook login type clears the stored session token on failure. The
                    // Google path passes "GooglePlus" and leaves it.
                    if (loginType.equals(SEAppConstants.LOGIN_FACE_BOOK)) {
                        SEUtilities.clearLoginSessionToken(SELoginActivity.this);
                    }
                    handleLoginAPIFailure(statusCode);
                }
            });
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * Method is responsible for retrieving the caregivers list from the server
     * on successful login of the user.
     */
    private void getCareGiversListFromAPI() {
        try {
            // On success, the controller's list decides the route. A non-empty list is written to
            // the database and leads to SESelectedCareGiversActivity, and an empty list leads to
            // SECareGiverActivity, the same screen a zero count reaches in callLogInAPI.
            SEApp.getInstance().getDataModelController().CareGiverDetails(SELoginActivity.this, new SEDataModelResponseHandler() {
                @Override
                public void onSuccess() {
                    hideProgressDialog();
                    if (SEApp.getInstance().getDataModelController().getCareGiverDetails().size() > 0) {
                        SEApp.getInstance().getDataBaseHelper().insertCareGivers(
                                SEApp.getInstance().getDataModelController().getCareGiverDetails());
                        Intent loginIntent = new Intent(SELoginActivity.this, SESelectedCareGiversActivity.class);
                        startActivity(loginIntent);
                        finish();
                    } else {
                        Intent loginIntent = new Intent(SELoginActivity.this, SECareGiverActivity.class);
                        startActivity(loginIntent);
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode) {
                    hideProgressDialog();
                    // The user stays on the login screen after a failed fetch, so no caregiver
                    // screen opens without the list.
                    handleCaregiverFailure();
                }
            });
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * In case of any network issue user should not be allowed to enter the caregiver screen.
     */
    private void handleCaregiverFailure() {
        try {
            // Only the positive button acts: it sets the stored login state to false, clears the
            // session token and deletes all stored caregivers, undoing the login that had just
            // succeeded.
            showAlertDialog(getString(R.string.careGivers),
                    getString(R.string.caregiver_fetch_alert), false, (dialog, which) -> {
                        // On the positive button, log the user out and clear the stored caregivers.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            SEApp.getInstance().getPrefs().setLoginState(false);
                            SEUtilities.clearLoginSessionToken(SELoginActivity.this);
                            SEApp.getInstance().getDataBaseHelper().deleteAllCareGivers();
                        }
                    });
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * Walks the button's direct children and restyles only the first TextView found with 14 dip
     * text, the cap-words flag, a 20 pixel left padding and the new text. The early return leaves
     * any later TextViews untouched, and a button with no TextView child is left unchanged.
     */
    private void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        try {
            // Find the TextView that is inside of the SignInButton and set its text
            for (int i = 0; i < signInButton.getChildCount(); i++) {
                View v = signInButton.getChildAt(i);
                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tv.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    tv.setPadding(20, 0, 0, 0);
                    tv.setText(buttonText);
                    return;
                }
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * GoogleAuthUtil.getToken blocks on the network and must not run on the main thread, so the
     * token is fetched in doInBackground and handled on the main thread in onPostExecute.
     */
    private class GetGooglePlusToken extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Null is the failure signal. Any exception from getToken is logged and leaves it
            // null, which sends onPostExecute to the error alert.
            String mGooglePlusAccessToken = null;
            try {
                mGooglePlusAccessToken = GoogleAuthUtil.getToken(getApplicationContext(),
                        Plus.AccountApi.getAccountName(mGoogleApiClient),
                        "oauth2:" + Scopes.PLUS_LOGIN);
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
            return mGooglePlusAccessToken;
        }

        @Override
        protected void onPostExecute(String mGooglePlusAccessToken) {
            try {
                // Hides the dialog shown in onConnected before either outcome. callLogInAPI then
                // shows its own dialog on success.
                hideProgressDialog();
                Log.i(TAG, "Access token retrieved:" + (mGooglePlusAccessToken != null));
                if (mGooglePlusAccessToken != null) {
                    // The literal "GooglePlus" is the login type. Because it differs from the
                    // Facebook constant, a failed login here does not clear the stored session
                    // token.
                    callLogInAPI("GooglePlus", mGooglePlusAccessToken, mUserName, mUserEmail);
                } else {
                    showAlertDialog(getString(R.string.alert_title),
                            getString(R.string.errGettingGPlusToken));
                }
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
        }
    }

}
