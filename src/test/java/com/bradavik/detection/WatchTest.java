/*
 * Tests of the watch link. They call the wearable listener service directly with message and data
 * events. WearableNetwork's connectedNodes lists the watches each test pretends are connected, and
 * its sentPaths records the messages the app sends to them. Setup marks the user signed in before
 * each test and builds the listener service; each test then checks the stored seizures, the
 * started help screen and sensor service, the stored watch details and the stored rows.
 */
package com.bradavik.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.bradavik.detection.activities.SEHelpActivity;
import com.bradavik.detection.helper.SEDatabaseHelper;
import com.bradavik.detection.helper.SEMobileSensorService;
import com.bradavik.detection.helper.SEWearSensorManager;
import com.bradavik.detection.helper.SEWearableSensorReceiverService;
import com.bradavik.detection.testing.AppTestCase;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableNetwork;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WatchTest extends AppTestCase {

    /**
     * The start message has no payload.
     */
    private static final MessageEvent START = new MessageEvent("/startDataFetch", null);
    private SEWearableSensorReceiverService watch;
    private SEDatabaseHelper db;

    @Before
    public void signedInWithAWatchListener() {
        SEApp.getInstance().getPrefs().setLoginState(true);
        db = SEApp.getInstance().getDataBaseHelper();
        watch = Robolectric.buildService(SEWearableSensorReceiverService.class).create().get();
    }

    @Test
    public void startDataFetchStartsASeizureThatStoresTheWatchData() throws Exception {
        WearableNetwork.connectedNodes.add(new Node("w1", "Watch one"));
        // Two connected watches, so each start and stop is sent twice.
        WearableNetwork.connectedNodes.add(new Node("w2", "Watch two"));

        watch.onMessageReceived(START);

        // The first seizure in an empty database gets id 1.
        assertEquals(1, db.getLastSeizureId());
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(SEHelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(1, help.getIntExtra("newSeizureId", 0));
        idleUntil(() -> WearableNetwork.sentPaths.size() == 2);
        assertEquals(Arrays.asList("/start", "/start"), WearableNetwork.sentPaths);
        Intent sensors = shadowOf(app).getNextStartedService();
        assertEquals(SEMobileSensorService.class.getName(), sensors.getComponent().getClassName());
        assertEquals(1, sensors.getIntExtra("newSeizureId", 0));

        watch.onMessageReceived(new MessageEvent("/watchData",
                "{\"model\":\"W1\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("{\"model\":\"W1\"}", SEApp.getInstance().getPrefs().getWatchDetails());

        DataMap values = new DataMap();
        values.putInt("accuracy", 2);
        values.putLong("timestamp", 123_456_789L);
        // One sample: x, y and z, an accuracy and a timestamp.
        values.putFloatArray("values", new float[] {1.5f, -2.5f, 9.5f});
        watch.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED,
                new DataItem(Uri.parse("wear://w1/sensors/1"), values))));
        // The stored row read back from offset 0. It is tagged "Watch", keeps y and the timestamp
        // unchanged, and stores the accuracy as the string "2".
        JSONObject row = db.getSeizureValues(1, 0).getJSONObject(0);
        assertEquals("Watch", row.getString("device"));
        assertEquals(-2.5, row.getDouble("direction_y"), 0);
        assertEquals(123_456_789L, row.getLong("timestamp_in_nanoseconds"));
        assertEquals("2", row.getString("accuracy"));

        SEWearSensorManager.getInstance(app).stopConnectionWithWear();
        idleUntil(() -> WearableNetwork.sentPaths.size() == 4);
        // Entries 3 and 4 must be the stops sent to both watches after the two starts.
        assertEquals(Arrays.asList("/stop", "/stop"), WearableNetwork.sentPaths.subList(2, 4));
    }

    @Test
    public void aRepeatedStartDuringTheSeizureMakesNoNewOne() {
        watch.onMessageReceived(START);
        Intent help = shadowOf(app).getNextStartedActivity();
        // Waits until the sensor service has started, so the first start has run to its end.
        idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        // The help screen is created, so it is open when the second start arrives.
        Robolectric.buildActivity(SEHelpActivity.class, help).create();

        watch.onMessageReceived(START);

        assertEquals(1, db.getLastSeizureId());
        // The second start creates no seizure and opens no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
