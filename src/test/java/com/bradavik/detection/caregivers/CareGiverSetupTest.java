/*
 * Tests the caregiver setup list in SECareGiverActivity, which loads phone contacts once per
 * number, sorted by name. The search filters the list, and selections survive filtering and stop
 * at a limit of 25. Next uploads the choice to the backend, stores the numbers and moves to
 * SEConfirmCaregiverAlertActivity. The end-to-end test goes on to send the test alert and to
 * remove a caregiver on SESelectedCareGiversActivity, using the row helpers of
 * CurrentCareGiversTest. openSetup must run before the helpers, since they read the list it
 * stores.
 */
package com.bradavik.detection.caregivers;

import static com.bradavik.detection.caregivers.CurrentCareGiversTest.rows;
import static com.bradavik.detection.caregivers.CurrentCareGiversTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.activities.SECareGiverActivity;
import com.bradavik.detection.activities.SEConfirmCaregiverAlertActivity;
import com.bradavik.detection.activities.SELoginActivity;
import com.bradavik.detection.activities.SESelectedCareGiversActivity;
import com.bradavik.detection.testing.AppTestCase;
import com.bradavik.detection.testing.Phone;
import com.bradavik.detection.widget.ClearableEditText;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.phone.ContactsStandIn;

public class CareGiverSetupTest extends AppTestCase {

    /**
     * The open setup screen and its contact list, both set by openSetup.
     */
    private SECareGiverActivity setup;
    private ListView list;

    @Test
    public void setupAddsTwoTextsBothThenOneIsRemoved() {
        signIn("GooglePlus", "setup-e2e@example.com");
        ContactsStandIn.add("1", "Zoe", "5551001");
        ContactsStandIn.add("2", "Adam", "5551002");
        openSetup(2);
        // Rows are sorted by name, so row 0 is Adam (5551002) and row 1 is Zoe (5551001).
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        setup.findViewById(R.id.textView_next).performClick();
        // The upload runs in the background; the next screen starts only after it returns.
        idleUntil(() -> shadowOf(setup).peekNextStartedActivity() != null);

        // Numbers are sent and stored in the order they were tapped.
        assertEquals(1, backendLines("path=/update_care_giver", "added=[\"5551002\",\"5551001\"]").size());
        assertEquals(Arrays.asList("5551002", "5551001"), SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber());
        Intent toConfirm = shadowOf(setup).getNextStartedActivity();
        assertEquals(SEConfirmCaregiverAlertActivity.class.getName(), toConfirm.getComponent().getClassName());
        // Coming from setup, the confirm screen offers a skip button.
        assertTrue(toConfirm.getBooleanExtra("ShowSkipButton", false));

        SEConfirmCaregiverAlertActivity confirm =
                Robolectric.buildActivity(SEConfirmCaregiverAlertActivity.class, toConfirm).setup().get();
        confirm.findViewById(R.id.button_sendTestAlert).performClick();
        String text = ConfirmAlertTest.testText(confirm);
        assertEquals(Arrays.asList("5551002 " + text, "5551001 " + text), Phone.Sms.messages());

        confirm.findViewById(R.id.btn_back_test_alert).performClick();
        Intent back = shadowOf(confirm).getNextStartedActivity();
        assertEquals(SESelectedCareGiversActivity.class.getName(), back.getComponent().getClassName());
        // Back from the confirm screen opens the current caregivers in a fresh task that clears
        // the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());

        SESelectedCareGiversActivity current = Robolectric.buildActivity(SESelectedCareGiversActivity.class, back).setup().get();
        ExpandableListView groups = current.findViewById(R.id.listView_careGivers);
        // Group 0 holds current caregivers, sorted by name; rows read "name number".
        idleUntil(() -> rows(groups, 0).equals(Arrays.asList("Adam 5551002", "Zoe 5551001")));
        tap(groups, 0, "Zoe 5551001");
        // Tapping Zoe removes her: she moves to group 1 and the backend gets the deletion along
        // with the remaining list.
        idleUntil(() -> rows(groups, 0).equals(Arrays.asList("Adam 5551002")));

        assertEquals(Arrays.asList("Zoe 5551001"), rows(groups, 1));
        assertEquals(1, backendLines("path=/update_care_giver", "deleted=[\"5551001\"]", "caregivers=[\"5551002\"]").size());
        assertEquals(Arrays.asList("5551002"), SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber());
    }

    @Test
    public void listsContactsOnceSortedAndFiltersBySearch() {
        ContactsStandIn.add("1", "zed", "5552001");
        ContactsStandIn.add("2", "Bea", "5552002");
        // Same number as "Bea", so only the first contact with that number is listed, and three
        // rows load, not four.
        ContactsStandIn.add("3", "Bea Work", "5552002");
        ContactsStandIn.add("4", "amy", "5552003");
        openSetup(3);
        ClearableEditText search = setup.findViewById(R.id.editText_search_cgs);
        // Sorting ignores case: amy, Bea, zed.
        assertEquals(Arrays.asList("amy", "Bea", "zed"), names());

        assertTrue(search.requestFocus());
        // The search ignores case and shows the clear icon (the right-hand drawable) while text is
        // present.
        search.setText("BE");
        assertEquals(Arrays.asList("Bea"), names());
        assertNotNull(search.getCompoundDrawables()[2]);
        // A leading space does not stop " z" from finding "zed".
        search.setText(" z");
        assertEquals(Arrays.asList("zed"), names());

        // Selecting zed while filtered carries over: after clearing the search, zed (now row 2) is
        // still ticked.
        shadowOf(list).performItemClick(0);
        search.setText("");
        assertNull(search.getCompoundDrawables()[2]);
        assertEquals(Arrays.asList(false, false, true), selected());
    }

    @Test
    public void selectionStopsAtTheLimit() {
        for (int i = 10; i < 36; i++) {
            // Names run from Contact 10 to Contact 35, so the sorted order matches the order they
            // were added.
            ContactsStandIn.add("" + i, "Contact " + i, "55530" + i);
        }
        openSetup(26);
        for (int i = 0; i < 26; i++) {
            shadowOf(list).performItemClick(i);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The 26th tap is refused with the limit dialog, so exactly 25 rows stay ticked.
        assertEquals(setup.getString(R.string.limitCaregiverAdd), shownDialogMessage());
        assertEquals(25, selected().stream().filter(s -> s).count());
        assertFalse(selected().get(25));
        // Unticking one frees a slot, and the 26th contact can then be selected.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(25);
        assertFalse(selected().get(0));
        assertTrue(selected().get(25));
    }

    @Test
    public void nextSendsNothingWithoutSelectionOrNetwork() {
        ContactsStandIn.add("1", "Ida", "5555001");
        openSetup(1);
        setup.findViewById(R.id.textView_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Next with nothing selected shows the select prompt and goes nowhere.
        assertEquals(setup.getString(R.string.select_careGivers), shownDialogMessage());

        setNetwork(false);
        shadowOf(list).performItemClick(0);
        setup.findViewById(R.id.textView_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(setup.getString(R.string.noInternetConnection), shownDialogMessage());
        // Offline, Next shows the no-internet dialog and sends no request for the chosen number.
        assertTrue(backendLines("5555001").isEmpty());
        assertNull(shadowOf(setup).getNextStartedActivity());
    }

    @Test
    public void rejectedUpdateSignsOutToLogin() {
        signIn("GooglePlus", "setup-401@example.com");
        ContactsStandIn.add("1", "Ida", "5556001");
        openSetup(1);
        // An auth token the backend rejects, plus a stored caregiver that should be wiped on
        // sign-out.
        SEApp.getInstance().getPrefs().setSignUpAuthToken("expired");
        SEApp.getInstance().getDataBaseHelper().insertNewCaregiver("5556009");

        shadowOf(list).performItemClick(0);
        setup.findViewById(R.id.textView_next).performClick();
        idleUntil(() -> setup.getString(R.string.login_error).equals(shownDialogMessage()));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(SELoginActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setup.isFinishing());
        assertFalse(SEApp.getInstance().getPrefs().isLoggedIn());
        // After the login error is accepted, the user is signed out and every stored caregiver,
        // including 5556009, is gone.
        assertTrue(SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber().isEmpty());
    }

    private void openSetup(int contacts) {
        setup = Robolectric.buildActivity(SECareGiverActivity.class).setup().get();
        list = setup.findViewById(R.id.listView_careGiver_setup);
        // Contacts load in the background; waits until the adapter exists and holds the expected
        // number of rows.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == contacts);
    }

    private List<String> names() {
        return shown().stream().map(row -> ((TextView) row.findViewById(R.id.textView_Contactname)).getText().toString())
                .collect(Collectors.toList());
    }

    private List<Boolean> selected() {
        // A row counts as selected when its tick image is visible.
        return shown().stream().map(row -> row.findViewById(R.id.imageView_select_caregiver).getVisibility() == View.VISIBLE)
                .collect(Collectors.toList());
    }

    private List<View> shown() {
        // Binds every adapter row afresh, including rows a filter leaves out of view.
        return IntStream.range(0, list.getAdapter().getCount())
                .mapToObj(i -> list.getAdapter().getView(i, null, list)).collect(Collectors.toList());
    }
}
