/*
 * Tests the mobile sensor service, which is started with a seizure id and registers one
 * accelerometer listener. Each event it receives is stored as a database row under that seizure,
 * holding x/y/z, device "Mobile", accuracy, the location from SEBaseActivity.currentLocation and
 * an epoch timestamp in nanoseconds. A new start moves recording to the new id, and destroying the
 * service unregisters the listener. The shadow SensorManager supplies the accelerometer and
 * delivers events through send.
 */
package com.bradavik.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import com.bradavik.detection.activities.SEBaseActivity;
import com.bradavik.detection.helper.SEAppConstants;
import com.bradavik.detection.helper.SEDatabaseHelper;
import com.bradavik.detection.helper.SEMobileSensorService;
import com.bradavik.detection.testing.AppTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class MobileSensorTest extends AppTestCase {

    @Test
    public void storesEachAccelerometerEventUnderItsSeizureUntilStopped() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer has to be registered with the shadow manager, or the service would find
        // no sensor to listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Location here = new Location("gps");
        here.setLatitude(52.5);
        here.setLongitude(13.25);
        // The static current location is copied into each row, and the asserts below read it back
        // as the strings "52.5" and "13.25".
        SEBaseActivity.currentLocation = here;
        Intent start = new Intent(app, SEMobileSensorService.class)
                .putExtra(SEAppConstants.BUNDLE_KEY_NEW_SEIZURE_ID, 7);

        ServiceController<SEMobileSensorService> service =
                Robolectric.buildService(SEMobileSensorService.class, start).create().startCommand(0, 1);
        // The listener is registered after startCommand returns, so the test waits until exactly
        // one exists.
        idleUntil(() -> shadowOf(sensors).getListeners().size() == 1);
        // The wall clock is read just before the events, so the first row's timestamp can be
        // compared with it.
        long wallClockMillis = System.currentTimeMillis();
        // Sensor timestamps 4_000_000_000 and 4_005_000_000 ns are 5 ms apart.
        send(sensors, accelerometer, 4_000_000_000L, 0.5f, -1.25f, 9.75f);
        send(sensors, accelerometer, 4_005_000_000L, 0.75f, -1f, 9.5f);

        SEDatabaseHelper db = SEApp.getInstance().getDataBaseHelper();
        JSONArray rows = db.getSeizureValues(7, 0);
        assertEquals(2, rows.length());
        JSONObject first = rows.getJSONObject(0);
        assertEquals(0.5, first.getDouble("direction_x"), 0);
        assertEquals(-1.25, first.getDouble("direction_y"), 0);
        assertEquals(9.75, first.getDouble("direction_z"), 0);
        assertEquals("Mobile", first.getString("device"));
        // SENSOR_STATUS_ACCURACY_HIGH has the value 3, and it is stored as text.
        assertEquals("3", first.getString("accuracy"));
        assertEquals("52.5", first.getString("latitude"));
        assertEquals("13.25", first.getString("longitude"));
        // Epoch nanoseconds: the first event is paired with the wall clock, later ones keep the sensor's spacing.
        long firstNanos = first.getLong("timestamp_in_nanoseconds");
        // Dividing by 1_000_000 turns nanoseconds into milliseconds, which must lie within 10 s of
        // the clock read before the events.
        assertTrue(Math.abs(firstNanos / 1_000_000L - wallClockMillis) < 10_000);
        // The gap between rows equals the sensor gap: 4_005_000_000 − 4_000_000_000 = 5_000_000
        // ns.
        assertEquals(5_000_000L, rows.getJSONObject(1).getLong("timestamp_in_nanoseconds") - firstNanos);

        service.destroy();
        // Destroying the service removes its listener, so the event sent afterwards adds no row
        // and the count stays at 2.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        send(sensors, accelerometer, 4_010_000_000L, 1f, 1f, 1f);
        assertEquals(2, db.getSeizureDataCount(7));
    }

    @Test
    public void aNewStartReplacesTheRecordingAndARestartWithoutAnIntentRecordsToo() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Intent start = new Intent(app, SEMobileSensorService.class);
        ServiceController<SEMobileSensorService> service = Robolectric.buildService(SEMobileSensorService.class,
                start.putExtra(SEAppConstants.BUNDLE_KEY_NEW_SEIZURE_ID, 7)).create().startCommand(0, 1);
        idleUntil(() -> shadowOf(sensors).getListeners().size() == 1);
        SensorEventListener first = shadowOf(sensors).getListeners().get(0);

        // A second start with id 8 must swap the listener; the test waits until there is again
        // exactly one listener and it is not the first one.
        service.withIntent(new Intent(start).putExtra(SEAppConstants.BUNDLE_KEY_NEW_SEIZURE_ID, 8)).startCommand(0, 2);
        idleUntil(() -> shadowOf(sensors).getListeners().size() == 1 && !shadowOf(sensors).getListeners().contains(first));
        send(sensors, accelerometer, 4_000_000_000L, 1f, 1f, 1f);
        SEDatabaseHelper db = SEApp.getInstance().getDataBaseHelper();
        // The event after the swap is stored only under seizure 8.
        assertEquals(0, db.getSeizureDataCount(7));
        assertEquals(1, db.getSeizureDataCount(8));

        // A null intent with START_FLAG_RETRY is how the system restarts a service; exactly one
        // listener must be registered afterwards, and with no new event seizure 8 still has one
        // row.
        service.get().onStartCommand(null, Service.START_FLAG_RETRY, 3);
        idleUntil(() -> shadowOf(sensors).getListeners().size() == 1 && db.getSeizureDataCount(8) == 1);
        service.destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    private static void send(SensorManager sensors, Sensor sensor, long nanos, float x, float y, float z) {
        // Every event uses high accuracy and carries exactly three values, x, y and z.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setTimestamp(nanos).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
                .setValues(new float[] {x, y, z}).build());
    }
}
