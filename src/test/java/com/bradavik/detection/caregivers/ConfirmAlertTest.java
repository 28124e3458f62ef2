/*
 * Tests SEConfirmCaregiverAlertActivity, the screen that texts a test alert to every stored
 * caregiver and then reports one summary of how the texts went. Three caregiver numbers are stored
 * before each test. Sending records one SmsManager message per caregiver in Phone.Sms, and report
 * plays the phone's side by firing each message's sent PendingIntent with a chosen result code.
 * result broadcasts a status intent the same way and returns the newest toast, so the tests
 * compare toast text. The skip and back buttons are checked for where they lead, how they change
 * preferences and what they clear.
 */
package com.bradavik.detection.caregivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.activities.SEConfirmCaregiverAlertActivity;
import com.bradavik.detection.activities.SEMainActivity;
import com.bradavik.detection.helper.SEAppConstants;
import com.bradavik.detection.testing.AppTestCase;
import com.bradavik.detection.testing.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class ConfirmAlertTest extends AppTestCase {

    /**
     * Stored in this order, so texts are expected in this order too.
     */
    private static final List<String> CAREGIVERS = Arrays.asList("5557001", "5557002", "5557003");
    private static final int OK = Activity.RESULT_OK;
    private static final int FAILED = SmsManager.RESULT_ERROR_GENERIC_FAILURE;
    /**
     * How many results report has delivered so far; it picks the next message, cycling through the
     * sent ones.
     */
    private int reported;

    private SEConfirmCaregiverAlertActivity confirm;

    @Before
    public void storeCaregivers() {
        for (String number : CAREGIVERS) {
            SEApp.getInstance().getDataBaseHelper().insertNewCaregiver(number);
        }
    }

    @Test
    public void sendTestAlertTextsEveryStoredCaregiver() {
        // Opened as part of setup with the skip button shown.
        open(new Intent().putExtra("ShowSkipButton", true).putExtra("fromCaregiverActivity", true));
        String text = testText(confirm);
        assertEquals(text, ((TextView) confirm.findViewById(R.id.textView_description)).getText().toString());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.textView_skip_test_alert).getVisibility());
        // The second send button stays hidden when the skip button is shown.
        assertEquals(View.GONE, confirm.findViewById(R.id.button_sendTestAlertNew).getVisibility());

        confirm.findViewById(R.id.button_sendTestAlert).performClick();

        assertEquals(CAREGIVERS.stream().map(n -> n + " " + text).collect(Collectors.toList()), Phone.Sms.messages());
        // Sending marks the alert as confirmed in the preferences.
        assertTrue(SEApp.getInstance().getPrefs().getConfirmAlert());
        assertEquals(confirm.getString(R.string.testAlertDialogMessage), shownDialogMessage());
    }

    @Test
    public void skipOpensMainInNewTaskAndBackOutsideSetupOnlyCloses() {
        // Simulates a caregiver just added during setup; skip must clear this list.
        SEAppConstants.currentlyAddedCaregivers.add("5557003");
        open(new Intent().putExtra("fromCaregiverActivity", false));
        // Outside setup, back only closes the screen.
        confirm.findViewById(R.id.btn_back_test_alert).performClick();
        assertTrue(confirm.isFinishing());
        assertNull(shadowOf(confirm).getNextStartedActivity());

        open(new Intent().putExtra("ShowSkipButton", true).putExtra("fromCaregiverActivity", true));
        confirm.findViewById(R.id.textView_skip_test_alert).performClick();
        Intent main = shadowOf(confirm).getNextStartedActivity();
        assertEquals(SEMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertTrue(confirm.isFinishing());
        // Skipping also counts as confirmed.
        assertTrue(SEApp.getInstance().getPrefs().getConfirmAlert());
        assertTrue(SEAppConstants.currentlyAddedCaregivers.isEmpty());
    }

    @Test
    public void testAlertResultsEndInOneSummary() {
        open(new Intent());
        confirm.findViewById(R.id.button_sendTestAlert).performClick();
        // One recorded message per stored caregiver.
        assertEquals(3, Phone.Sms.SENT.size());

        // All three fine gives the success summary.
        assertEquals(confirm.getString(R.string.sms_send_successfully), report(OK, OK, OK));
        // The count keeps going across calls, so these are messages 0 and 1 of the second batch;
        // with the batch not yet complete, the newest toast is the sms_sent one.
        assertEquals(confirm.getString(R.string.sms_sent), report(OK, FAILED));
        // Message 2 completes that batch: one OK and two failures give 1 reached and 2 not.
        assertEquals("Alert sent to 1 caregivers; 2 could not be reached.", report(FAILED));
        // A third batch with every message failing gives the not-able-to-send summary.
        assertEquals(confirm.getString(R.string.notAbleToSend), report(FAILED, FAILED, FAILED));
    }

    @Test
    public void helpAlertResultsToastEachAndAreNotCounted() {
        // Results sent with this action each toast by code (sent, no service, generic error) and
        // leave the test alert's counters at 0.
        assertEquals(app.getString(R.string.sms_sent), result(new Intent("in.comfirmAlert.sent"), OK));
        assertEquals(app.getString(R.string.sms_no_service),
                result(new Intent("in.comfirmAlert.sent"), SmsManager.RESULT_ERROR_NO_SERVICE));
        assertEquals(app.getString(R.string.error_sending_sms), result(new Intent("in.comfirmAlert.sent"), FAILED));
        assertEquals(0, SEAppConstants.smsSentSuccessCount + SEAppConstants.smsSentFailureCount);
    }

    static String testText(Activity screen) {
        // The test text: the message, a space, the email subject, then " link: " and the store
        // link.
        return screen.getString(R.string.testAlertMessage) + " " + screen.getString(R.string.email_subject)
                + " link: " + screen.getString(R.string.play_store_link);
    }

    private void open(Intent intent) {
        // The caller's extras are kept; only the target class is set.
        confirm = Robolectric.buildActivity(SEConfirmCaregiverAlertActivity.class,
                intent.setClass(app, SEConfirmCaregiverAlertActivity.class)).setup().get();
    }

    /** Reports results for the next test messages, as the phone does; gives the latest toast. */
    private String report(int... codes) {
        for (int code : codes) {
            // The count picks messages cyclically: with 3 sent, calls 3, 4 and 5 use messages 0, 1
            // and 2 again.
            PendingIntent sent = Phone.Sms.SENT.get(reported++ % Phone.Sms.SENT.size()).getSentIntents().get(0);
            // The phone cannot report through a cancelled intent.
            if (!shadowOf(sent).isCanceled()) {
                result(shadowOf(sent).getSavedIntent(), code);
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private String result(Intent sentStatus, int code) {
        // As an ordered broadcast with an initial code, receivers read the chosen code as the
        // result code, just as the phone sets it.
        app.sendOrderedBroadcast(sentStatus, null, null, null, code, null, null);
        // Delivers the broadcast, so its toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
