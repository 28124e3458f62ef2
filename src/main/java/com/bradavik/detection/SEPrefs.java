/*
 * Stores the app's flags, profile strings, counts and language index in one private
 * SharedPreferences file named by PREFS, through typed getters and setters. The constructor opens
 * the file and makes one Editor that every setter shares; each setter puts its value and calls
 * commit, so the write is on disk before the setter returns. Getters read straight from the file
 * and fall back to a default chosen per key: false for flags, null, "" or "No Name" for strings, 0
 * for the caregiver count and 1 for the language.
 */
package com.bradavik.detection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class SEPrefs {

    private static final String TAG = "SEPrefs";
    private final SharedPreferences m_prefsRead;
    private final SharedPreferences.Editor m_prefsWrite;

    private static final String PREFS = "seizure";
    private static final String PREF_SHOW_SPLASH = "isSplashScreenShown";
    private static final String PREF_LOGGED_STATE = "isLoggedIn";
    private static final String PREF_SET_CAREGIVER = "isCareGiverSet";
    private static final String PREF_CONFIRM_ALERT_SHOWN = "isconfirmAlertShown";
    private static final String PREF_USERNAME = "userName";
    private static final String PREF_EMAIL = "email";
    private static final String PREF_PHONE_NUMBER = "phoneNumber";
    private static final String PREF_SIGN_UP_AUTH_TOKEN = "signUp_auth_token";
    private static final String PREF_SIGN_UP_STATUS = "isSignUpSuccess";
    private static final String PREF_LOCATION_ALERT = "isSettingsMenuShown";
    private static final String PREF_CAREGIVER_COUNT = "care_givers_count";
    private static final String PREF_SEIZURE_STOP_TIME = "seizureStopTime";
    private static final String PREF_SEIZURE_STOP_IS_FIRST_TIME = "isFirstTime";
    private static final String PREF_BLUETOOTH_CHECK_ALERT_SHOWN = "isBluetoothCheckAlertShown";
    private static final String PREF_TERMS_CONDITIONS = "isTermsAndConditionAccepted";
    private static final String PREF_LANGUAGE = "language";
    private static final String PREF_SEIZURE_TYPES = "seizure_types";
    private static final String PREF_OTHER_TYPE = "other_text";
    private static final String PREF_AVATAR_PATH = "avatar_path";
    private static final String PREF_WATCH_DETAILS = "watchDetails";

    private String offset;

    /**
     * The lint warning is suppressed because edit() is called here without a commit; the commits
     * happen later, in the setters.
     */
    @SuppressLint("CommitPrefEdits")
    public SEPrefs(Context a_context) {
        // MODE_PRIVATE keeps the file readable only by this app, and every SEPrefs instance opens
        // the same file by name.
        m_prefsRead = a_context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // This single Editor is kept for the object's whole life, so a put left without a commit
        // would go to disk with whichever setter commits next.
        m_prefsWrite = m_prefsRead.edit();
    }

    /**
     * Returns 1 until setLanguage has been called once.
     */
    public int getLanguage() {
        return getInteger();
    }

    public void setLanguage(int language) {
        putInteger(language);
    }

    private boolean getBoolean(String a_key) {
        return m_prefsRead.getBoolean(a_key, false);
    }

    /**
     * This overload always writes true, so setSplashScreenShown can raise its flag but can never
     * clear it.
     */
    private void putBoolean(String a_key) {
        m_prefsWrite.putBoolean(a_key, true);
        m_prefsWrite.commit();
    }

    private void putBoolean(String a_key, boolean a_value) {
        m_prefsWrite.putBoolean(a_key, a_value);
        m_prefsWrite.commit();
    }

    private void putInt(String a_key, int a_value) {
        m_prefsWrite.putInt(a_key, a_value);
        m_prefsWrite.commit();
    }

    /**
     * The default is null, so callers of getAvatarPath, getSeizureTypes, getOtherText and
     * getWatchDetails must handle null when the key was never written.
     */
    private String getString(String a_key) {
        return m_prefsRead.getString(a_key, null);
    }

    private void putString(String a_key, String a_value) {
        m_prefsWrite.putString(a_key, a_value);
        m_prefsWrite.commit();
    }

    private float getFloat(String a_key, float a_default) {
        return m_prefsRead.getFloat(a_key, a_default);
    }

    private void putFloat(String a_key, float a_value) {
        m_prefsWrite.putFloat(a_key, a_value);
        m_prefsWrite.commit();
    }

    /**
     * getInteger and putInteger take no key and always use PREF_LANGUAGE, so they only serve the
     * language setting.
     */
    private int getInteger() {
        return m_prefsRead.getInt(PREF_LANGUAGE, 1);
    }

    private void putInteger(int a_value) {
        m_prefsWrite.putInt(PREF_LANGUAGE, a_value);
        m_prefsWrite.commit();
    }

    private long getLong(String a_key, long a_default) {
        return m_prefsRead.getLong(a_key, a_default);
    }

    private void putLong(String a_key, long a_value) {
        m_prefsWrite.putLong(a_key, a_value);
        m_prefsWrite.commit();
    }

    /**
     * The value is read with -1 as the "missing" marker, so any negative stored value also returns
     * a_default. A stored 0 gives the epoch Date(0), while an absent key gives a_default.
     */
    private Date getDate(String key, Date a_default) {
        long dateValue = getLong(key, -1);

        Date returnDate = a_default;
        if (dateValue >= 0) {
            returnDate = new Date(dateValue);
        }

        return returnDate;
    }

    /**
     * a_value must be non-null, because getTime() on null throws NullPointerException. The date is
     * kept as epoch milliseconds so that getDate can rebuild it.
     */
    private void putDate(String key, Date a_value) {

        long epochValue = a_value.getTime();
        putLong(key, epochValue);
    }



    public String getAvatarPath() {
        return getString(PREF_AVATAR_PATH);
    }

    public void setAvatarPath(String path) {
        putString(PREF_AVATAR_PATH, path);
    }

    public String getSeizureTypes() {
        return getString(PREF_SEIZURE_TYPES);
    }

    public void setSeizureTypes(String seizure_types) {
        putString(PREF_SEIZURE_TYPES, seizure_types);
    }

    public String getOtherText() {
        return getString(PREF_OTHER_TYPE);
    }

    public void setOtherText(String other_seizure_text) {
        putString(PREF_OTHER_TYPE, other_seizure_text);
    }

    public void setSplashScreenShown() {
        putBoolean(PREF_SHOW_SPLASH);
    }

    public boolean isSplashScreenShown() {
        return getBoolean(PREF_SHOW_SPLASH);
    }

    /**
     * Writes through the shared editor directly instead of the putBoolean helper, with the same
     * effect: a put followed by a commit.
     */
    public void setConfirmAlertShown(boolean flag) {
        m_prefsWrite.putBoolean(PREF_CONFIRM_ALERT_SHOWN, flag);
        m_prefsWrite.commit();

    }

    public boolean getCaregiver() {
        return m_prefsRead.getBoolean(PREF_SET_CAREGIVER, false);

    }

    public void setCaregiver(boolean flag) {
        m_prefsWrite.putBoolean(PREF_SET_CAREGIVER, flag);
        m_prefsWrite.commit();

    }

    public boolean getConfirmAlert() {
        return m_prefsRead.getBoolean(PREF_CONFIRM_ALERT_SHOWN, false);

    }

    /**
     * The default here is "", not the null that the getString helper would return, so a missing
     * token reads as an empty string.
     */
    public String getSignUpAuthToken() {
        return m_prefsRead.getString(PREF_SIGN_UP_AUTH_TOKEN, "");

    }

    public void setSignUpAuthToken(String signup_auth_token) {
        m_prefsWrite.putString(PREF_SIGN_UP_AUTH_TOKEN, signup_auth_token);
        m_prefsWrite.commit();

    }

    public boolean getSignUpStatus() {
        return m_prefsRead.getBoolean(PREF_SIGN_UP_STATUS, false);

    }

    public void setSignUpStatus(boolean flag) {
        m_prefsWrite.putBoolean(PREF_SIGN_UP_STATUS, flag);
        m_prefsWrite.commit();
    }

    public boolean getLocationSettingsStatus() {
        return m_prefsRead.getBoolean(PREF_LOCATION_ALERT, false);

    }

    public void setLocationSettingsStatus(boolean flag) {
        m_prefsWrite.putBoolean(PREF_LOCATION_ALERT, flag);
        m_prefsWrite.commit();
    }

    /**
     * Returns 0 when no count has been stored.
     */
    public int getCaregiverCount() {
        return m_prefsRead.getInt(PREF_CAREGIVER_COUNT, 0);

    }

    public void setCaregiverCount(int count) {
        m_prefsWrite.putInt(PREF_CAREGIVER_COUNT, count);
        m_prefsWrite.commit();
    }

    /**
     * A user who was never saved reads as the literal "No Name", not null or "".
     */
    public String getUserName() {
        return m_prefsRead.getString(PREF_USERNAME, "No Name");

    }


    public void setUserName(String user_name) {
        m_prefsWrite.putString(PREF_USERNAME, user_name);
        m_prefsWrite.commit();
    }

    /**
     * Missing email and phone number read as "", unlike the null default of the getString helper.
     */
    public String getEmail() {
        return m_prefsRead.getString(PREF_EMAIL, "");

    }

    public void setEmail(String email) {
        putString(PREF_EMAIL, email);
    }


    public String getPhoneNumber() {
        return m_prefsRead.getString(PREF_PHONE_NUMBER, "");

    }

    public void setPhoneNumber(String phone_number) {
        putString(PREF_PHONE_NUMBER, phone_number);
    }

    public boolean isBluetoothCheckAlertShown() {
        return m_prefsRead.getBoolean(PREF_BLUETOOTH_CHECK_ALERT_SHOWN, false);

    }

    public void setBluetoothCheckAlertShown(boolean status) {
        putBoolean(PREF_BLUETOOTH_CHECK_ALERT_SHOWN, status);
    }

    public boolean isTermsAndConditionAccepted() {
        return m_prefsRead.getBoolean(PREF_TERMS_CONDITIONS, false);
    }

    public void setTermsAndConditionAccepted(boolean status) {
        putBoolean(PREF_TERMS_CONDITIONS, status);
    }

    public void setLoginState(boolean status) {
        putBoolean(PREF_LOGGED_STATE, status);
    }


    public boolean isLoggedIn() {
        return m_prefsRead.getBoolean(PREF_LOGGED_STATE, false);
    }

    /**
     * Returns null when nothing is stored, the same as the getString helper.
     */
    public String getWatchDetails() {
        return m_prefsRead.getString(PREF_WATCH_DETAILS, null);
    }

    public void setWatchDetails(String watchDetails) {
        putString(PREF_WATCH_DETAILS, watchDetails);
    }
}
