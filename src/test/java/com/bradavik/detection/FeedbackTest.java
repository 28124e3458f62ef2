/*
 * Tests the feedback screen, reached as drawer row 4 of the main activity. A send with both fields
 * filled must reach the backend, show the submitted dialog and clear the fields. A send with
 * either field empty must be refused with an alert, and a send with a rejected auth token must
 * keep the text and show the login error. The activity field is set by openFeedback and read by
 * send and field, so openFeedback has to run first in each test.
 */
package com.bradavik.detection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.bradavik.detection.activities.SEMainActivity;
import com.bradavik.detection.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedbackTest extends AppTestCase {

    private SEMainActivity activity;

    @Test
    public void feedbackReachesTheBackendAndTheFieldsEmpty() {
        openFeedback("feedback-send@example.com");
        send("Big button", "Small font");
        // The reply arrives after the click has been idled, so the test waits for the confirmation
        // dialog before checking that both fields were emptied.
        idleUntil(() -> app.getString(R.string.feedback_submitted).equals(shownDialogMessage()));
        assertEquals("", field(R.id.editText_tell_like).getText().toString());
        assertEquals("", field(R.id.editText_tell_dont_like).getText().toString());
        // Exactly one POST must match both fragments, and feedbacks_total=1 shows the backend
        // counted this as the user's first feedback.
        assertEquals(1, backendLines("POST path=/feedbacks status=200",
                "positive=\"Big button\" negative=\"Small font\" feedbacks_total=1").size());
    }

    @Test
    public void anEmptyFieldIsRefusedAndNothingIsSent() {
        openFeedback("feedback-empty@example.com");
        // Each field is left empty in turn; the alert is already showing after the synchronous
        // idle in send, so no wait is needed.
        send("Only this", "");
        assertEquals(app.getString(R.string.alert_for_emptyFeedback), shownDialogMessage());
        send("", "Only that");
        assertEquals(app.getString(R.string.alert_for_emptyFeedback), shownDialogMessage());

        send("Now this", "and that");
        // The backend counts this user's feedbacks: this one is the first it got.
        idleUntil(() -> !backendLines("path=/feedbacks status=200",
                "positive=\"Now this\" negative=\"and that\" feedbacks_total=1").isEmpty());
    }

    @Test
    public void aFailedSendKeepsTheTextAndReportsTheFailure() {
        openFeedback("feedback-fail@example.com");
        // Setting a token the backend did not issue makes the send fail, which must surface as the
        // login_error dialog.
        SEApp.getInstance().getPrefs().setSignUpAuthToken("never-issued");
        send("Kept like", "Kept dislike");
        idleUntil(() -> app.getString(R.string.login_error).equals(shownDialogMessage()));
        // After the failure both fields must still hold what the user typed.
        assertEquals("Kept like", field(R.id.editText_tell_like).getText().toString());
        assertEquals("Kept dislike", field(R.id.editText_tell_dont_like).getText().toString());
    }

    private void openFeedback(String email) {
        signIn("GooglePlus", email);
        activity = Robolectric.buildActivity(SEMainActivity.class, new Intent(app, SEMainActivity.class)).setup().get();
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String like, String dislike) {
        field(R.id.editText_tell_like).setText(like);
        field(R.id.editText_tell_dont_like).setText(dislike);
        activity.findViewById(R.id.button_sendFeedback).performClick();
        // Only the click and whatever it posts run here; a network reply may still be pending,
        // which is why callers use idleUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }
}
