/*
 * Robolectric tests of the caregiver selection screen, where group 0 of the expandable list shows
 * the account's current caregivers and group 1 the phone contacts that can still be added. Each
 * test signs in against the shared backend, seeds caregivers through the app's update call and
 * contacts through ContactsStandIn, then opens the screen and waits until the list is filled. Rows
 * are read and tapped only through the helpers rows and tap. Each result is checked in the UI, in
 * the backend's logged lines, in the local database and in
 * SEAppConstants.currentlyAddedCaregivers.
 */
package com.bradavik.detection.caregivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.activities.SEConfirmCaregiverAlertActivity;
import com.bradavik.detection.activities.SEMainActivity;
import com.bradavik.detection.activities.SESelectedCareGiversActivity;
import com.bradavik.detection.helper.SEAppConstants;
import com.bradavik.detection.http.SEHttpClient;
import com.bradavik.detection.http.SEHttpClientResponseHandler;
import com.bradavik.detection.http.SEJsonHttpResponseHandler;
import com.bradavik.detection.testing.AppTestCase;
import com.bradavik.detection.testing.Phone;

import com.loopj.android.http.RequestHandle;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.phone.ContactsStandIn;

public class CurrentCareGiversTest extends AppTestCase {

    /**
     * Set by open, or directly in the retry test, and read by every assertion that follows; groups
     * is that activity's list found by listView_careGivers.
     */
    private SESelectedCareGiversActivity current;
    private ExpandableListView groups;

    @Test
    public void showsServerCaregiversAndAddsAContactOnceTheServerAgrees() throws Exception {
        // Backend lines pile up across tests in one JVM, so each test uses its own address and its
        // own number range to keep backendLines from matching an earlier test's requests.
        signIn("GooglePlus", "current-add@example.com");
        addCaregiversOnServer("5558001", "5558009");
        ContactsStandIn.add("1", "Ann", "5558001");
        ContactsStandIn.add("2", "Bob", "5558002");
        ContactsStandIn.add("3", "Cy", "5558003");
        // Waits for exactly two current caregivers and at least one contact to add.
        open(2);
        // Ann's number is already a caregiver, so she shows under group 0 with her name and never
        // under group 1; 5558009 matches no contact, so rows gives the number alone.
        assertEquals(Arrays.asList("5558009", "Ann 5558001"), rows(groups, 0));
        assertEquals(Arrays.asList("Bob 5558002", "Cy 5558003"), rows(groups, 1));

        tap(groups, 1, "Bob 5558002");
        // Right after the tap, before the looper delivers the server's answer, Bob has not moved
        // yet.
        assertEquals(Arrays.asList("Bob 5558002", "Cy 5558003"), rows(groups, 1));
        idleUntil(() -> rows(groups, 0).size() == 3);

        assertEquals(Arrays.asList("5558009", "Ann 5558001", "Bob 5558002"), rows(groups, 0));
        assertEquals(Arrays.asList("Cy 5558003"), rows(groups, 1));
        // Exactly one update request carried Bob as added and the full list of three numbers in
        // that order.
        assertEquals(1, backendLines("path=/update_care_giver", "added=[\"5558002\"]",
                "caregivers=[\"5558001\",\"5558009\",\"5558002\"]").size());
        assertTrue(SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber().contains("5558002"));
        // The seeded numbers went through the same update call yet are absent, so this list holds
        // only numbers added from the screen.
        assertEquals(Arrays.asList("5558002"), SEAppConstants.currentlyAddedCaregivers);

        current.findViewById(R.id.textView_next).performClick();
        Intent toConfirm = shadowOf(current).getNextStartedActivity();
        assertEquals(SEConfirmCaregiverAlertActivity.class.getName(), toConfirm.getComponent().getClassName());
        // The default passed is true, so this proves the extra is present and set to false.
        assertFalse(toConfirm.getBooleanExtra("fromCaregiverActivity", true));
    }

    @Test
    public void addIsRefusedAtTwentyFiveCaregivers() throws Exception {
        signIn("GooglePlus", "current-limit@example.com");
        // Numbers 5558110 to 5558134 make 25 caregivers, the count at which the screen refuses
        // another add.
        addCaregiversOnServer(IntStream.range(10, 35).mapToObj(i -> "55581" + i).toArray(String[]::new));
        ContactsStandIn.add("1", "Bob", "5558202");
        open(25);

        tap(groups, 1, "Bob 5558202");
        // No request is expected, so a single idle, not idleUntil, is enough for the refusal
        // dialog to show.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(current.getString(R.string.limitCaregiverAdd), shownDialogMessage());
        // No logged request mentions Bob's number, so the refusal happened before anything was
        // sent.
        assertTrue(backendLines("5558202").isEmpty());
        assertEquals(Arrays.asList("Bob 5558202"), rows(groups, 1));
    }

    @Test
    public void rejectedAddKeepsTheContactUnderAdd() throws Exception {
        signIn("GooglePlus", "current-401@example.com");
        addCaregiversOnServer("5558301");
        ContactsStandIn.add("1", "Bob", "5558302");
        open(1);
        // Replaced after open, so the list loads normally and only the add request carries the bad
        // token.
        SEApp.getInstance().getPrefs().setSignUpAuthToken("expired");

        tap(groups, 1, "Bob 5558302");
        idleUntil(() -> current.getString(R.string.login_error).equals(shownDialogMessage()));

        assertEquals(Arrays.asList("Bob 5558302"), rows(groups, 1));
        assertFalse(SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber().contains("5558302"));
        assertTrue(SEAppConstants.currentlyAddedCaregivers.isEmpty());
    }

    @Test
    public void aRowReusedAfterAnOfflineTapCanStillBeTapped() {
        signIn("GooglePlus", "current-reuse@example.com");
        ContactsStandIn.add("1", "Bob", "5558702");
        ContactsStandIn.add("2", "Cy", "5558703");
        open(0);
        // Bob's row view, built with no view to reuse, so this test holds the only reference to
        // it.
        View row = groups.getExpandableListAdapter().getChildView(1, 0, false, null, groups);
        setNetwork(false);
        // The tap happens offline; the check below is that whatever this leaves on the view does
        // not carry over once the adapter rebinds it to another contact.
        row.findViewById(R.id.imageView_select_caregiver).performClick();

        // Scrolling hands Bob's row view over to Cy.
        row = groups.getExpandableListAdapter().getChildView(1, 1, false, row, groups);
        assertTrue(row.findViewById(R.id.imageView_select_caregiver).isEnabled());
    }

    @Test
    public void searchFiltersTheAddGroupAndNextNeedsACaregiver() {
        signIn("GooglePlus", "current-none@example.com");
        ContactsStandIn.add("1", "Bob", "5558402");
        ContactsStandIn.add("2", "Cy", "5558403");
        ContactsStandIn.add("3", "Abby", "5558401");
        open(0);

        ((EditText) current.findViewById(R.id.editText_search_contact)).setText("B");
        assertEquals(Arrays.asList("Abby 5558401", "Bob 5558402"), rows(groups, 1));

        current.findViewById(R.id.textView_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(current.getString(R.string.select_careGivers), shownDialogMessage());
        // With no caregiver chosen, Next shows the select_careGivers dialog and starts no screen.
        assertNull(shadowOf(current).getNextStartedActivity());
    }

    @Test
    public void failedFetchShowsRetryWhichLoadsAgain() throws Exception {
        signIn("GooglePlus", "current-retry@example.com");
        addCaregiversOnServer("5558501");
        // Kept so the retry below can run with a working token.
        String token = SEApp.getInstance().getPrefs().getSignUpAuthToken();
        SEApp.getInstance().getPrefs().setSignUpAuthToken("expired");
        // Built here rather than through open, because open would wait for rows that the failed
        // fetch never brings.
        current = Robolectric.buildActivity(SESelectedCareGiversActivity.class).setup().get();
        groups = current.findViewById(R.id.listView_careGivers);
        idleUntil(() -> current.getString(R.string.something_wentWrong).equals(shownDialogMessage()));
        // Dismissing the error leaves the retry panel in place of the list.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, current.findViewById(R.id.relative_retry).getVisibility());
        assertEquals(View.GONE, groups.getVisibility());

        SEApp.getInstance().getPrefs().setSignUpAuthToken(token);
        current.findViewById(R.id.button_retry).performClick();
        // With the token restored, the retry fetches again and group 0 fills with the seeded
        // caregiver.
        idleUntil(() -> rows(groups, 0).equals(Arrays.asList("5558501")));
        assertEquals(View.GONE, current.findViewById(R.id.relative_retry).getVisibility());
    }

    @Test
    public void mainScreenAddsACaregiverWhoAloneGetsTheNewTestAlert() throws Exception {
        signIn("GooglePlus", "current-main@example.com");
        addCaregiversOnServer("5558601");
        ContactsStandIn.add("1", "Ann", "5558601");
        ContactsStandIn.add("2", "Bob", "5558602");
        SEMainActivity main = Robolectric.buildActivity(SEMainActivity.class).setup().get();
        // The drawer fragment's list takes the id of its <fragment> tag.
        shadowOf((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(3);
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView fragmentGroups = main.findViewById(R.id.listView_careGivers);
        idleUntil(() -> rows(fragmentGroups, 1).equals(Arrays.asList("Bob 5558602")));
        assertEquals(Arrays.asList("Ann 5558601"), rows(fragmentGroups, 0));

        tap(fragmentGroups, 1, "Bob 5558602");
        idleUntil(() -> rows(fragmentGroups, 0).size() == 2);

        main.findViewById(R.id.textView_next).performClick();
        Intent toConfirm = shadowOf(main).getNextStartedActivity();
        // Builds the confirm screen from the intent Next started, so it gets the extras the main
        // screen set.
        Activity confirm = Robolectric.buildActivity(SEConfirmCaregiverAlertActivity.class, toConfirm).setup().get();
        View sendNew = confirm.findViewById(R.id.button_sendTestAlertNew);
        assertEquals(View.VISIBLE, sendNew.getVisibility());
        sendNew.performClick();
        // Only Bob, the one added in this session, gets the test SMS; Ann, seeded earlier, gets
        // none.
        assertEquals(Arrays.asList("5558602 " + ConfirmAlertTest.testText(confirm)), Phone.Sms.messages());
    }

    @Test
    public void aRemovalAnsweredWithoutAListStillLeavesTheTable() throws Exception {
        SEApp.getInstance().getDataBaseHelper().insertNewCaregiver("5558610");
        // This client answers the update at once with success and an empty JSON object, so the
        // data model sees a reply with no caregiver list.
        useHttpClient(new SEHttpClient(app) {
            @Override
            public RequestHandle updateCareGiver(Context context, JSONObject json, SEHttpClientResponseHandler handler) {
                SEJsonHttpResponseHandler answer = new SEJsonHttpResponseHandler();
                answer.setHandler(handler);
                answer.onSuccess(200, new Header[0], new JSONObject());
                return null;
            }
        });
        Outcome outcome = new Outcome();
        SEApp.getInstance().getDataModelController().UpdateCareGiver(app, new JSONObject("{\"care_giver\":"
                + "{\"deleted_phone_numbers\":[\"5558610\"]}}"), outcome);
        // Even without a list in the reply, the call reports success and the deleted number is
        // gone from the local table.
        assertEquals("success", outcome.result);
        assertTrue(SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber().isEmpty());
    }

    /**
     * Waits until group 0 holds exactly the given count and group 1 is non-empty, so every caller
     * needs at least one contact to add, or idleUntil fails after 15 s.
     */
    private void open(int caregivers) {
        current = Robolectric.buildActivity(SESelectedCareGiversActivity.class).setup().get();
        groups = current.findViewById(R.id.listView_careGivers);
        idleUntil(() -> rows(groups, 0).size() == caregivers && !rows(groups, 1).isEmpty());
    }

    /** A group's rows (0 current caregivers, 1 contacts to add) as "name number", or the number alone. */
    static List<String> rows(ExpandableListView groups, int group) {
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // The adapter is null until data arrives, and the empty list keeps idleUntil polling. Each
        // child is built fresh with no view to reuse, and rows whose layout_caregivers is not
        // visible are skipped.
        return adapter == null ? Arrays.asList() : IntStream.range(0, adapter.getChildrenCount(group))
                .mapToObj(i -> adapter.getChildView(group, i, false, null, groups))
                .filter(row -> row.findViewById(R.id.layout_caregivers).getVisibility() == View.VISIBLE)
                .map(row -> {
                    TextView name = row.findViewById(R.id.textView_Contactname);
                    String number = ((TextView) row.findViewById(R.id.textView_CareGivernumber)).getText().toString();
                    return name.getVisibility() == View.VISIBLE ? name.getText() + " " + number : number;
                })
                .collect(Collectors.toList());
    }

    /** Taps the add or delete button of the row. */
    static void tap(ExpandableListView groups, int group, String row) {
        // Finds the row by its "name number" text, as rows formats it.
        int index = rows(groups, group).indexOf(row);
        assertTrue("no row " + row, index >= 0);
        View view = groups.getExpandableListAdapter().getChildView(group, index, false, null, groups);
        // performClick returns true only when a click listener ran, so this also proves the button
        // is wired.
        assertTrue(view.findViewById(R.id.imageView_select_caregiver).performClick());
    }
}
