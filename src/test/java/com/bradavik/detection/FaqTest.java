/*
 * Robolectric tests that open the FAQ screen through drawer row 5 of the main activity and check
 * its list against the faqs array of stubs/backend/data.json. They also cover the no-network
 * dialog and the failure reported when the FAQ answer is not a JSON array. Sign-in, waiting,
 * backend line counts, network state, dialog inspection and HTTP client replacement come from
 * AppTestCase. The select helper idles the main looper after each click, so the fragment switch
 * has run before anything is asserted.
 */
package com.bradavik.detection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavik.detection.activities.SEMainActivity;
import com.bradavik.detection.http.SEHttpClient;
import com.bradavik.detection.http.SEHttpClientResponseHandler;
import com.bradavik.detection.http.SEJsonHttpResponseHandler;
import com.bradavik.detection.testing.AppTestCase;
import com.loopj.android.http.RequestHandle;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FaqTest extends AppTestCase {

    @Test
    public void faqListsTheBackendsDataAndShowsItAgainWithoutANewRequest() throws Exception {
        signIn("GooglePlus", "faq-list@example.com");
        // Expected rows are read from the data file, resolved against the working directory, so
        // the test follows whatever that file holds rather than fixed strings.
        JSONArray faqs = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")),
                StandardCharsets.UTF_8)).getJSONArray("faqs");
        SEMainActivity activity = startMain();
        select(activity, 5);
        // The FAQ load completes after the click has been idled, so the test waits until the
        // adapter's count matches the file's entry count.
        idleUntil(() -> faqList(activity).getAdapter().getCount() == faqs.length());
        for (int i = 0; i < faqs.length(); i++) {
            // Passing a null convertView inflates a fresh row for each position, so every row is
            // checked whether or not the ListView has laid it out.
            View row = faqList(activity).getAdapter().getView(i, null, faqList(activity));
            assertEquals("Q: " + faqs.getJSONObject(i).getString("question"), text(row, R.id.textView_question));
            assertEquals("A: " + faqs.getJSONObject(i).getString("answer"), text(row, R.id.textView_answer));
        }
        // The request count is taken after the first load, so leaving for home (row 1) and
        // returning to FAQ (row 5) must show the same rows without adding a /faq_index line.
        int requests = backendLines("path=/faq_index").size();

        select(activity, 1);
        select(activity, 5);
        assertEquals(faqs.length(), faqList(activity).getAdapter().getCount());
        assertEquals(requests, backendLines("path=/faq_index").size());
    }

    @Test
    public void withoutANetworkTheUserIsTold() {
        signIn("GooglePlus", "faq-offline@example.com");
        SEMainActivity activity = startMain();
        // The network is switched off only after the main screen is up, so only the FAQ fetch sees
        // it missing.
        setNetwork(false);
        select(activity, 5);
        // No wait is needed here: the dialog is already shown once the click has been idled, and
        // the list stays empty.
        assertEquals(app.getString(R.string.noInternetConnection), shownDialogMessage());
        assertEquals(0, faqList(activity).getAdapter().getCount());
    }

    @Test
    public void anAnswerThatIsNoListIsAFailure() throws Exception {
        // The replacement client answers at once with status 200 and an empty JSON object where an
        // array is expected, and it returns no request handle.
        useHttpClient(new SEHttpClient(app) {
            @Override
            public RequestHandle faqs(Context context, SEHttpClientResponseHandler handler) {
                SEJsonHttpResponseHandler answer = new SEJsonHttpResponseHandler();
                answer.setHandler(handler);
                answer.onSuccess(200, new Header[0], new JSONObject());
                return null;
            }
        });
        Outcome outcome = new Outcome();
        SEApp.getInstance().getDataModelController().FAQs(app, outcome);
        // The controller has to turn a 200 answer with the wrong shape into a failure that carries
        // that status.
        assertEquals("failure 200", outcome.result);
    }

    private SEMainActivity startMain() {
        return Robolectric.buildActivity(SEMainActivity.class, new Intent(app, SEMainActivity.class)).setup().get();
    }

    private static void select(SEMainActivity activity, int row) {
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        // Position and id are both the row index, and idling lets the click handler and any posted
        // fragment change run.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView faqList(SEMainActivity activity) {
        return activity.findViewById(R.id.listView_faq);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
