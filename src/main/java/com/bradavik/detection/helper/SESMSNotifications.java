/*
 * Reports the results of sent SMS messages with toasts. Confirm-alert results are tallied in
 * static success and failure counters on SEAppConstants. Once their sum equals the number of
 * caregiver phone numbers, one summary toast is shown and both counters go back to zero.
 * Help-alert results each get a short toast for their own outcome. Any exception, including a null
 * action, is logged.
 */
package com.bradavik.detection.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;

public class SESMSNotifications extends BroadcastReceiver {
    private final String TAG = SESMSNotifications.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action.equals(SEAppConstants.CONFIRM_ALERT_ACTION)) {
                // The result code is the one set by the system for the sent message. RESULT_OK
                // means it was sent, and every other code counts as a failure.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        showToast(context, context.getString(R.string.sms_sent));
                        SEAppConstants.smsSentSuccessCount++;
                        break;
                    default:
                        SEAppConstants.smsSentFailureCount++;
                        break;
                }

                // Example: with three caregiver numbers, two successes and one failure bring the
                // sum to 3, so the summary shows 2 sent and 1 failed. Until the sum matches, the
                // counters keep growing across broadcasts.
                if (SEAppConstants.smsSentSuccessCount + SEAppConstants.smsSentFailureCount == SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber().size()) {
                    if (SEAppConstants.smsSentSuccessCount == SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber().size()) {
                        Toast.makeText(context, context.getString(R.string.sms_send_successfully), Toast.LENGTH_LONG).show();
                    } else {
                        // With no success at all the notAbleToSend text is shown; otherwise the
                        // formatted text gets the success and failure counts.
                        Toast.makeText(context, SEAppConstants.smsSentSuccessCount > 0 ? String.format(context.getString(R.string.sms_success_failure), SEAppConstants.smsSentSuccessCount, SEAppConstants.smsSentFailureCount) : context.getString(R.string.notAbleToSend), Toast.LENGTH_LONG).show();
                    }
                    // The reset lets the next batch of caregiver messages count from zero.
                    SEAppConstants.smsSentSuccessCount = 0;
                    SEAppConstants.smsSentFailureCount = 0;
                } else {
                    SELog.d(TAG, "still sms is sending..");
                }

            }

            // Help-screen alerts get a toast per result and are not counted.
            if (action.equals(SEAppConstants.HELP_ALERT_ACTION)) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        showToast(context, context.getString(R.string.sms_sent));
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        showToast(context, context.getString(R.string.error_sending_sms));
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        showToast(context, context.getString(R.string.sms_no_service));
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        showToast(context, context.getString(R.string.error_sending_sms));
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        showToast(context, context.getString(R.string.error_sending_sms));
                        break;
                    default:
                        showToast(context, context.getString(R.string.error_sending_sms));
                        break;
                }
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * Shows a short toast and cancels it after 100 ms, so each message flashes only briefly. The
     * Handler binds to the calling thread's looper, which for onReceive is the main thread.
     */
    private void showToast(Context context, String message) {
        try {
            final Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
            Handler handler = new Handler();
            handler.postDelayed(toast::cancel, 100);
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

}
