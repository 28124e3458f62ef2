/*
 * Robolectric tests of uploading stored seizures once the network comes up. Each test writes
 * seizure metadata and sensor rows into the app database and broadcasts a connectivity change. It
 * then runs the upload service that the broadcast starts and waits until database flags change or
 * matching lines appear in backendLines. Lines are matched by substrings such as path, status and
 * seizure_id, and the server id is read back from the database. Two tests swap in an HTTP client
 * whose methods answer the app's handler at once, so the app's reaction to a chosen reply is
 * checked without the backend.
 */
package com.bradavik.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bradavik.detection.helper.SEDatabaseHelper;
import com.bradavik.detection.helper.SESeizureEventAPIService;
import com.bradavik.detection.http.SEAsyncHttpResponseHandler;
import com.bradavik.detection.http.SEHttpClient;
import com.bradavik.detection.http.SEHttpClientResponseHandler;
import com.bradavik.detection.testing.AppTestCase;
import com.loopj.android.http.RequestHandle;

import java.io.IOException;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SeizureUploadTest extends AppTestCase {

    /**
     * Start time in seconds. storeSeizure multiplies it by 1_000_000_000 for nanosecond
     * timestamps: 1.7e18 still fits in a long, whose limit is about 9.2e18.
     */
    private static final long START = 1_700_000_000L;

    @Test
    public void connectivityUploadsAStoppedSeizureInPagesOfHundredThenItsStop() {
        signIn("google", "upload-pages@example.com");
        SEApp.getInstance().getPrefs().setWatchDetails("{\"model\":\"W1\"}");
        storeSeizure(1, 250, START);
        db().updateSeizureStopStatus(1, true);
        db().updateSeizureStopTime(1, START + 60);

        connectivityChanges();
        // A stop time of 0 is taken as the sign that the stop has been delivered, so the wait
        // covers both the data pages and the stop.
        idleUntil(() -> db().getSeizureSentStatus(1) && db().getSeizureStopTime(1) == 0);

        String seizure = onBackend(1);
        // 250 rows are sent in pages of 100: a create with 100, an append reaching 200, then an
        // append of 50 reaching 250.
        List<String> posts = lines(3, "path=/seizure_data", "status=200", seizure);
        assertEquals(3, posts.size());
        // Only the first post, the create, carries the metadata: the watch details stored above,
        // the device model and the start time. Its status is false because the seizure was marked
        // stopped beforehand.
        for (String part : new String[] {"op=\"create\"", "datums_added=100", "seizure_status=false",
                "start_time=" + START, "\"device_model\":", "watch_details={\"model\":\"W1\"}"}) {
            assertTrue(part, posts.get(0).contains(part));
        }
        assertTrue(posts.get(1).contains("op=\"append\"") && posts.get(1).contains("datums_total=200"));
        assertTrue(posts.get(2).contains("datums_added=50 datums_total=250"));
        // The stop carries the end time set above and is posted exactly once.
        assertEquals(1, lines(1, "path=/stop_seizure_event", "status=200", seizure,
                "end_time=" + (START + 60), "stops=1").size());
        // The offset is expected to grow by the page size for each of the three posts, 3 × 100 =
        // 300, not by the 250 rows actually sent.
        assertEquals(300, db().getSeizureOffset(1));
    }

    @Test
    public void aFailedPostLeavesTheOffsetForTheNextStart() {
        storeSeizure(1, 150, START); // not signed in yet: the backend refuses the post (401)
        // Refusals are counted first, so the wait below looks for a new one rather than matching
        // an earlier line.
        int refused = backendLines("path=/seizure_data", "status=401").size();

        connectivityChanges();
        idleUntil(() -> backendLines("path=/seizure_data", "status=401").size() > refused);
        // A refused create leaves the offset, the server id and the sent flag at their initial
        // values, so the next run starts again from row 0.
        assertEquals(0, db().getSeizureOffset(1));
        assertEquals(0, db().getServerSeizureId(1));
        assertFalse(db().getSeizureSentStatus(1));

        signIn("google", "upload-retry@example.com");
        connectivityChanges();
        idleUntil(() -> db().getSeizureSentStatus(1));
        List<String> posts = lines(2, "path=/seizure_data", "status=200", onBackend(1));
        assertEquals(2, posts.size());
        // The retry sends everything from row 0: 100 rows, then 50 more, for a total of 150.
        assertTrue(posts.get(1).contains("datums_total=150"));
    }

    @Test
    public void aSentSeizureIsNotPostedAgainAndOnlyAStoppedOneGetsAStop() {
        signIn("google", "upload-sent@example.com");
        storeSeizure(1, 100, START); // still running
        connectivityChanges();
        // Seizure 1 is still running, so it is only posted and gets no stop. Its 100 rows fill
        // exactly one page.
        idleUntil(() -> db().getSeizureSentStatus(1));

        storeSeizure(2, 20, START + 100);
        db().updateSeizureStopStatus(2, true);
        db().updateSeizureStopTime(2, START + 130);
        connectivityChanges();
        idleUntil(() -> db().getSeizureSentStatus(2) && db().getSeizureStopTime(2) == 0);

        // Once the second seizure's stop has arrived: one post each, as the empty last page is not
        // posted and the sent seizure is left alone, and no stop for the running one.
        assertEquals(1, lines(1, "path=/stop_seizure_event", "status=200", onBackend(2)).size());
        assertEquals(1, backendLines("path=/seizure_data", onBackend(2), "datums_total=20").size());
        assertEquals(1, backendLines("path=/seizure_data", onBackend(1)).size());
        assertTrue(backendLines("path=/stop_seizure_event", onBackend(1)).isEmpty());
    }

    @Test
    public void aStopRefusedWithAPageThatIsNoJsonIsKeptToBeSentAgain() throws Exception {
        signIn("google", "upload-stop-refused@example.com");
        storeSeizure(1, 20, START);
        db().updateSeizureStopStatus(1, true);
        db().updateSeizureStopTime(1, START + 60);
        int[] stops = {0};
        // From here on the app uses this client. Only stopSeizureEvent is overridden, so the data
        // pages still go to the backend.
        useHttpClient(new SEHttpClient(app) {
            @Override
            public RequestHandle stopSeizureEvent(Context context, JSONObject json, SEHttpClientResponseHandler handler) {
                // Feeds an HTML body through the app's async handler wrapper, as a gateway error
                // page would arrive.
                answer(handler).onFailure(502, new Header[0], "<html>Bad Gateway</html>".getBytes(), new IOException("Bad Gateway"));
                stops[0]++; // counted once answered, as the upload runs on its own thread
                return null;
            }
        });

        connectivityChanges();
        idleUntil(() -> stops[0] == 1);
        // A refused stop stays pending: its stop flag and end time are unchanged, so a later run
        // sends it again.
        assertTrue(db().getSeizureStopStatus(1));
        assertEquals(START + 60, db().getSeizureStopTime(1));
    }

    @Test
    public void theServerIdIsKeptWithoutAHandlerAndAnAnswerWithoutAnObjectIsASuccess() throws Exception {
        signIn("google", "upload-answers@example.com");
        storeSeizure(1, 10, START);
        // The create body holds the first page of rows, read from offset 0.
        JSONObject create = new JSONObject().put("seizure", new JSONObject().put("start_time", START)
                .put("seizure_datums_attributes", db().getSeizureValues(1, 0)));
        // A null handler: the test checks that the server id is still stored when nobody listens
        // for the reply.
        SEApp.getInstance().getDataModelController().SeizureData(app, create, 1, null);
        idleUntil(() -> db().getServerSeizureId(1) != 0);

        useHttpClient(new SEHttpClient(app) {
            @Override
            public RequestHandle seizureData(Context context, JSONObject json, SEHttpClientResponseHandler handler) {
                // "[]" is valid JSON but an array, not an object. The assertion below expects this
                // to be reported as success.
                answer(handler).onSuccess(200, new Header[0], "[]".getBytes());
                return null;
            }
        });
        Outcome outcome = new Outcome();
        SEApp.getInstance().getDataModelController().SeizureData(app, create, 1, outcome);
        assertEquals("success", outcome.result);
    }

    /**
     * Wraps the app's handler in the app's own async handler type, so a stub can call onSuccess or
     * onFailure as the HTTP library would.
     */
    private static SEAsyncHttpResponseHandler answer(SEHttpClientResponseHandler handler) {
        SEAsyncHttpResponseHandler answer = new SEAsyncHttpResponseHandler();
        answer.setHandler(handler);
        return answer;
    }

    private static SEDatabaseHelper db() {
        return SEApp.getInstance().getDataBaseHelper();
    }

    /** A seizure as the app records it: its metadata, then one sensor row every 200 ms. */
    private static void storeSeizure(int id, int rows, long startSeconds) {
        db().insertSeizureMetaData(id, 0, false, startSeconds);
        for (int i = 0; i < rows; i++) {
            // Row i has x = i and y = -i. Its timestamp is the start in nanoseconds plus i × 200
            // ms; row 2, for example, is startSeconds·1e9 + 400_000_000.
            db().insertDetails(i, -i, 9.8, 0, startSeconds * 1_000_000_000L + i * 200_000_000L, 3,
                    "Mobile", "52.5", "13.25", id);
        }
    }

    /** The backend's lines with all the parts, once at least count of them have arrived. */
    private static List<String> lines(int count, String... parts) {
        // After the wait the lines are queried again, so the returned list includes any that
        // arrived meanwhile.
        idleUntil(() -> backendLines(parts).size() >= count);
        return backendLines(parts);
    }

    /** The backend's seizure_id of a local seizure, as its log lines show it. */
    private static String onBackend(int localId) {
        int serverId = db().getServerSeizureId(localId);
        // Fails the test if the seizure was never created on the backend.
        assertTrue(serverId != 0);
        // The trailing space keeps "seizure_id=1 " from matching a line for seizure_id=12.
        return "seizure_id=" + serverId + " ";
    }

    /** The network comes up: the manifest receiver starts the upload service, run as the system would. */
    private void connectivityChanges() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast, so the receiver has run before the
        // started service is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SESeizureEventAPIService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records the start, so the service is created and given one
        // onStartCommand (flags 0, start id 1) here.
        Robolectric.buildService(SESeizureEventAPIService.class, service).create().startCommand(0, 1);
    }
}
