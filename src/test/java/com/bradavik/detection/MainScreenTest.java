/*
 * Robolectric tests of the main activity's navigation drawer and the behaviour around it. In the
 * drawer, rows 0 and 1 show home; 2 profile; 3 caregivers; 4 feedback; 5 FAQ; 6 share; and 7
 * logout. The tests check the fragment in R.id.container, the title text and the "next" button for
 * each screen. They also cover back handling, the close-app dialog, rotation on the caregiver
 * screen, the help start intent and the one-at-a-time failure alert. startMain and select both
 * idle the main looper, so fragment transactions and dialogs exist before assertScreen or
 * shownDialogMessage look at them.
 */
package com.bradavik.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavik.detection.activities.SEConfirmCaregiverAlertActivity;
import com.bradavik.detection.activities.SEHelpActivity;
import com.bradavik.detection.activities.SEMainActivity;
import com.bradavik.detection.fragments.SECareGiverDetailFragment;
import com.bradavik.detection.fragments.SEFAQFragment;
import com.bradavik.detection.fragments.SEFeedbackFragment;
import com.bradavik.detection.fragments.SEHomeScreenFragment;
import com.bradavik.detection.fragments.SEProfileFragment;
import com.bradavik.detection.testing.AppTestCase;
import com.facebook.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTestCase {

    @Test
    public void drawerShowsEachScreenWithItsTitleAndBackReturnsHome() {
        signIn("GooglePlus", "main-walk@example.com");
        SEMainActivity activity = startMain(new Intent(app, SEMainActivity.class));
        // The home title is shown with two leading spaces; the other screens' titles are not
        // padded.
        assertScreen(activity, SEHomeScreenFragment.class, "  " + app.getString(R.string.se_actionbar_home_title));

        // Each entry holds a drawer position, the fragment it must show and its title resource;
        // the last entry reaches home through row 1 rather than through back.
        Object[][] rows = {
                {2, SEProfileFragment.class, R.string.se_actionbar_profile_title},
                {3, SECareGiverDetailFragment.class, R.string.se_select_caregivers_title},
                {4, SEFeedbackFragment.class, R.string.se_feedback_title},
                {5, SEFAQFragment.class, R.string.se_actionbar_FAQ_title},
                {1, SEHomeScreenFragment.class, R.string.se_actionbar_home_title}};
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        for (Object[] row : rows) {
            int position = (Integer) row[0];
            select(activity, position);
            String title = app.getString((Integer) row[2]);
            assertScreen(activity, (Class<?>) row[1], position == 1 ? "  " + title : title);
            // The "next" view is visible only on the caregiver screen (position 3) and hidden on
            // every other screen.
            assertEquals(position == 3 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.textView_next).getVisibility());
            if (position != 1) {
                // Back from any non-home screen must return to home, check drawer row 1 and hide
                // "next" again.
                activity.onBackPressed();
                shadowOf(Looper.getMainLooper()).idle();
                assertScreen(activity, SEHomeScreenFragment.class, "  " + app.getString(R.string.se_actionbar_home_title));
                assertEquals(1, drawer.getCheckedItemPosition());
                assertEquals(View.GONE, activity.findViewById(R.id.textView_next).getVisibility());
            }
        }
    }

    @Test
    public void backOnTheFirstHomeScreenAsksToCloseAndTheUserRowKeepsTheTitle() {
        signIn("GooglePlus", "main-back@example.com");
        SEMainActivity activity = startMain(new Intent(app, SEMainActivity.class));
        // Row 0, the user row, also shows home with the padded home title.
        select(activity, 0);
        assertScreen(activity, SEHomeScreenFragment.class, "  " + app.getString(R.string.se_actionbar_home_title));

        // Back on home asks before closing: the negative button keeps the activity and the
        // positive button finishes it.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.close_app), shownDialogMessage());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotatedCaregiverScreenKeepsNextBackReturnsHomeAndALaterMainScreenStartsHome() {
        signIn("GooglePlus", "main-rotate@example.com");
        ActivityController<SEMainActivity> controller =
                Robolectric.buildActivity(SEMainActivity.class, new Intent(app, SEMainActivity.class)).setup();
        select(controller.get(), 3);
        // The recreated activity is a new instance, yet it must still show the caregiver screen
        // with "next" visible.
        SEMainActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertScreen(activity, SECareGiverDetailFragment.class, app.getString(R.string.se_select_caregivers_title));
        View next = activity.findViewById(R.id.textView_next);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no caregiver yet, "next" shows the select_careGivers prompt.
        assertEquals(app.getString(R.string.select_careGivers), shownDialogMessage());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertScreen(activity, SEHomeScreenFragment.class, "  " + app.getString(R.string.se_actionbar_home_title));
        // A main activity started afresh must open on home, not on the caregiver screen restored
        // for the rotated one.
        assertScreen(startMain(new Intent(app, SEMainActivity.class)), SEHomeScreenFragment.class,
                "  " + app.getString(R.string.se_actionbar_home_title));
    }

    @Test
    public void nextOnCaregiversAsksForOneUntilACaregiverExists() throws Exception {
        signIn("GooglePlus", "main-next@example.com");
        SEMainActivity activity = startMain(new Intent(app, SEMainActivity.class));
        select(activity, 3);
        // The fragment's static list is filled once the caregivers have loaded, so the test waits
        // for it before pressing "next".
        idleUntil(() -> SECareGiverDetailFragment.mCurrentCareGiverList != null);
        activity.findViewById(R.id.textView_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.select_careGivers), shownDialogMessage());
        // While the prompt is shown, no other activity may be started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After a caregiver is added on the server, the prompt is dismissed and the static list is
        // cleared, so the wait below covers a fresh load instead of passing on the old list.
        addCaregiversOnServer("5550111");
        ShadowDialog.getLatestDialog().dismiss();
        SECareGiverDetailFragment.mCurrentCareGiverList = null;
        select(activity, 3);
        idleUntil(() -> SECareGiverDetailFragment.mCurrentCareGiverList != null);
        activity.findViewById(R.id.textView_next).performClick();
        // With a caregiver present, "next" starts the confirmation activity instead of prompting.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SEConfirmCaregiverAlertActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void shareOffersTheMessageWithTheUsersNameAndKeepsTheScreen() {
        signIn("GooglePlus", "main-share@example.com");
        SEApp.getInstance().getPrefs().setUserName("Sam Sharer");
        SEMainActivity activity = startMain(new Intent(app, SEMainActivity.class));
        select(activity, 4);
        // The feedback fragment is remembered so the test can check that sharing leaves it in
        // place.
        Fragment feedback = content(activity);

        select(activity, 6);
        // Row 6 starts a chooser that wraps an ACTION_SEND intent rather than switching screens.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must contain three string resources and end with the user name set in
        // prefs.
        for (int part : new int[]{R.string.message_content, R.string.play_store_link, R.string.help_others}) {
            assertTrue(text, text.contains(app.getString(part)));
        }
        assertTrue(text, text.endsWith("Sam Sharer"));
        assertSame(feedback, content(activity));
        assertEquals(app.getString(R.string.se_feedback_title), title(activity));
    }

    @Test
    public void logoutAsksAndOnOkClearsTheSignInAndCloses() {
        signIn("GooglePlus", "main-logout@example.com");
        // Data that logout must clear is seeded here: a caregiver, seizure metadata, two alert
        // flags and an open Facebook session.
        SEApp.getInstance().getDataBaseHelper().insertNewCaregiver("5550122");
        SEApp.getInstance().getDataBaseHelper().insertSeizureMetaData(1, 0, false, 1L);
        SEApp.getInstance().getPrefs().setBluetoothCheckAlertShown(true);
        SEApp.getInstance().getPrefs().setConfirmAlertShown(true);
        Session session = new Session(app);
        session.openWithAccessToken("fb-token");
        Session.setActiveSession(session);
        SEMainActivity activity = startMain(new Intent(app, SEMainActivity.class));

        select(activity, 7);
        assertEquals(app.getString(R.string.logout_alert), shownDialogMessage());
        // Cancelling keeps the sign-in and the activity.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(SEApp.getInstance().getPrefs().isLoggedIn());
        assertFalse(activity.isFinishing());

        select(activity, 7);
        // Confirming must clear the login, caregiver numbers and seizure ids (last id 0), reset
        // both alert flags, close the session and finish the activity.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        SEPrefs prefs = SEApp.getInstance().getPrefs();
        assertFalse(prefs.isLoggedIn());
        assertTrue(SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber().isEmpty());
        assertEquals(0, SEApp.getInstance().getDataBaseHelper().getLastSeizureId());
        assertFalse(prefs.isBluetoothCheckAlertShown());
        assertFalse(prefs.getConfirmAlert());
        assertTrue(session.isClosed());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startedForHelpOpensTheHelpScreenWithTheSeizureId() {
        signIn("GooglePlus", "main-help@example.com");
        ActivityController<SEMainActivity> controller = Robolectric.buildActivity(SEMainActivity.class, new Intent(app, SEMainActivity.class)
                .putExtra("StartHelpActivity", true).putExtra("newSeizureId", 7)).setup();
        // Setup alone starts the help activity and passes the seizure id on; here it is 7.
        Intent help = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SEHelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(7, help.getIntExtra("newSeizureId", 0));
        // A rotation recreates the screen with the same intent; the alert is not started again.
        assertNull(shadowOf(controller.recreate().get()).getNextStartedActivity());
    }

    @Test
    public void otherFailuresShowOneAlertAtATime() {
        SEMainActivity activity = startMain(new Intent(app, SEMainActivity.class));
        // Two failures (500, then 422) arrive before the looper is idled, yet only one
        // something_wentWrong dialog is shown.
        activity.handleAPIFailure(500);
        activity.handleAPIFailure(422);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, wentWrongDialogs());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After that alert is closed, a new failure (status 0) shows another, so the count of
        // shown dialogs reaches 2.
        activity.handleAPIFailure(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, wentWrongDialogs());
    }

    private long wentWrongDialogs() {
        String wentWrong = app.getString(R.string.something_wentWrong);
        // getShownDialogs keeps every dialog shown so far, so the count is narrowed to those whose
        // message text is something_wentWrong.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> wentWrong.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString()))
                .count();
    }

    private static SEMainActivity startMain(Intent intent) {
        SEMainActivity activity = Robolectric.buildActivity(SEMainActivity.class, intent).setup().get();
        // The extra idle after setup runs work posted during creation, so the first screen is in
        // place when callers assert.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void select(SEMainActivity activity, int row) {
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment content(SEMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String title(SEMainActivity activity) {
        return ((TextView) activity.findViewById(R.id.textView_title)).getText().toString();
    }

    private static void assertScreen(SEMainActivity activity, Class<?> fragment, String title) {
        // A screen counts as shown when the container holds exactly this fragment class and the
        // title view has this text.
        assertEquals(fragment, content(activity).getClass());
        assertEquals(title, title(activity));
    }
}
