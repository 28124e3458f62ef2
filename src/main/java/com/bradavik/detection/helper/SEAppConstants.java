/*
 * Holds app-wide values: endpoint addresses, intent-extra and action keys, request codes, menu
 * positions and time values. It also holds a few non-final static fields that other classes read
 * and write as shared state.
 */
package com.bradavik.detection.helper;

import java.util.ArrayList;

public class SEAppConstants {

    public static final long SPLASH_TIME_OUT = 3000;
    public static final String DATE_FORMAT_TIME = "hh:mm a";

    public static final String FAQ_URL="https://api.vendor.example/faq_index";
    public static final String UPDATE_USER = "https://api.vendor.example/update_user";
    public static final String UPDATE_CAREGIVER = "https://api.vendor.example/update_care_giver";
    public static final String GET_SEIZURETYPE = "https://api.vendor.example/seizure_types";
    public static final String GET_USER_DETAILS = "https://api.vendor.example/get_user";
    public static final String GET_CAREGIVERS = "https://api.vendor.example/care_giver?page=1";
    public static final String SEIZURE_DATA = "https://api.vendor.example/seizure_data";
    public static final String STOP_SEIZURE_EVENT = "https://api.vendor.example/stop_seizure_event";
    public static final String FEEDBACK_URL = "https://api.vendor.example/feedbacks";
    /**
     * This field and the other non-final statics (SMS counters, profile and seizure flags,
     * caregiver list) are plain mutable state shared by every component in the process.
     */
    public static String actionbar_title = "test";
    public static final String LOGIN_URL = "https://api.vendor.example/sign_in";
    public static final String LOGIN_FACE_BOOK = "Facebook";
    public static final String LOGIN_GOOGLE_PLUS = "GooglePlus";
    public static final String LOGIN_AUTH_TOKEN = "auth_token";
    public static final int LOGIN_FAILED_ERROR_CODE = 401;
    public static final int ENGLISH_LANG = 1;
    public static final String HELP_ALERT_ACTION = "in.comfirmAlert.sent";
    public static final String CONFIRM_ALERT_ACTION = "in.helpalert.sent";
    /**
     * Extra key under which SEButtonWidget passes a newly generated seizure id to the main
     * activity and to SEConnectionEstablishmentTask.
     */
    public static final String BUNDLE_KEY_NEW_SEIZURE_ID = "newSeizureId";
    public static int smsSentSuccessCount = 0;
    public static int smsSentFailureCount = 0;
    public static final int REQUESTCODE_SETTINGS = 0;
    /**
     * Used by SEButtonWidget as its PendingIntent request code; it has the same value as
     * REQUESTCODE_SETTINGS.
     */
    public static final int REQUESTCODE_BROADCAST = 0;
    /**
     * Extra key that SEButtonWidget sets to true when it opens the main activity from the widget
     * button.
     */
    public static final String START_HELP_ACTIVITY = "StartHelpActivity";
    public static boolean isProfileAPISuccess;
    public static final String GOOGLE_PLUS = "GooglePlus";
    public static final String UNSEND_DATA_LIST = "unSendDataList";
    public static final String FROM_CAREGIVER_ACTIVITY = "fromCaregiverActivity";
    public static final String SHOW_SKIP_BUTTON = "ShowSkipButton";
    /**
     * Read by SEButtonWidget.onReceive: while this is true, widget presses are ignored.
     */
    public static boolean isSeizureActive = false;
    public static final int SHARE_MENU_POSTION = 6;
    public static final int LOG_OUT_MENU_POSTION = 7;
    public static ArrayList<String> currentlyAddedCaregivers = new ArrayList<>();
    /**
     * Two hours in seconds, 7200.
     */
    public static long TWO_HOURS_IN_SECONDS = (60 * 60 * 2);
    public static long DEFAULT_SEIZURE_END_TIME = 888888888;
    public static final String CAREGIVER_COUNT = "care_givers_count";
    public static final int MAX_RESULTS_ADDRESS = 1;
    public static final int FIRST_ADDRESS_LIST = 0;
}
