/*
 * Records accelerometer samples into the app database for as long as the service runs, tagging
 * each sample with the seizure id from the start intent. Each start command releases any earlier
 * listener and spawns a thread. That thread gets the sensor manager, starts a handler thread and
 * registers a listener whose callbacks run on that handler thread's looper. Each event gets an
 * epoch-nanosecond timestamp and the latest known location, and is inserted as a "Mobile" row. The
 * listener and handler thread are kept in fields so a later start or onDestroy can unregister and
 * quit them.
 */
package com.bradavik.detection.helper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;
import com.bradavik.detection.activities.SEBaseActivity;
import com.bradavik.detection.activities.SEMainActivity;

public class SEMobileSensorService extends Service {
    private final String TAG = SEMobileSensorService.class.getSimpleName();
    private SensorManager mSensorManager = null;
    private Sensor mAccelerometer;
    private HandlerThread mHandlerThread;
    private SensorEventListener mListener;
    /**
     * Sensor timestamp in nanoseconds of the first event seen. Zero in both this field and the
     * next means no reference is set yet. Neither is ever reset, so later measurements in the same
     * service instance reuse the first pairing.
     */
    private long sensorTimeReference = 0;
    /**
     * Wall-clock time in milliseconds taken together with sensorTimeReference.
     */
    private long myTimeReference = 0;

    /**
     * Overwritten on every event with whichever location source was non-null.
     */
    private Location currentLocationOfUser;
    /**
     * Holds the latest measurement thread. Its run returns right after registering the listener,
     * so the thread ends at once while sampling goes on in the handler thread.
     */
    private Thread sensorThread;

    public SEMobileSensorService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the extra is absent, or the system restarts the service without an intent, the
        // samples are stored under seizure id 0.
        int newSeizureId = (intent == null) ? 0 : intent.getIntExtra(SEAppConstants.BUNDLE_KEY_NEW_SEIZURE_ID, 0);
        startSensorMeasurement(newSeizureId);
        return super.onStartCommand(intent, flags, startId);
    }

    private void startSensorMeasurement(int newSeizureId) {
        // Every start command makes a new thread, which registers its own listener and handler
        // thread. The fields keep only the latest of these, so the earlier ones are released first.
        if (mHandlerThread != null) {
            mSensorManager.unregisterListener(mListener);
            mHandlerThread.quit();
        }
        sensorThread = new Thread(new SensorRunnable(newSeizureId));
        sensorThread.start();
    }

    final class SensorRunnable implements Runnable {

        private int newSeizureId = 0;

        public SensorRunnable(int newSeizureId) {
            this.newSeizureId = newSeizureId;
        }

        @Override
        public void run() {
            // These fields are written from the spawned thread, but startSensorMeasurement and
            // onDestroy read them on the main thread.
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mHandlerThread = new HandlerThread("AccelerometerLogListener");
            mHandlerThread.start();
            // Registering with this handler delivers sensor callbacks on the handler thread's
            // looper, off the main thread.
            Handler handler = new Handler(mHandlerThread.getLooper());
            mListener = new SensorEventListener() {
                public void onAccuracyChanged(Sensor sensor, int acc) {

                }

                @Override
                public void onSensorChanged(SensorEvent sensorEvent) {
                    try {
                        // For an accelerometer, values 0 to 2 are acceleration along x, y and z in
                        // m/s²; vector is stored as 0.
                        double x_axis = sensorEvent.values[0];
                        double y_axis = sensorEvent.values[1];
                        double z_axis = sensorEvent.values[2];
                        double vector = 0;

                        long timeStamp;
                        // Pair the first sensor timestamp with the wall clock to convert later events to epoch nanoseconds
                        if (sensorTimeReference == 0L && myTimeReference == 0L) {
                            sensorTimeReference = sensorEvent.timestamp;
                            myTimeReference = System.currentTimeMillis();
                        }
                        // Example: the first event has timestamp 5,000,000,000 ns and the wall
                        // clock reads 1,000 ms, so it maps to 1,000,000,000 ns. A later event at
                        // 5,020,000,000 ns maps to 1,000 × 1,000,000 + 20,000,000 = 1,020,000,000
                        // ns.
                        timeStamp = myTimeReference * 1000000L + (sensorEvent.timestamp - sensorTimeReference);
                        String latitude = "";
                        String longitude = "";

                        // The activity's current location is preferred, with the last known
                        // location as fallback. If both are null, latitude and longitude are
                        // stored as empty strings.
                        if (SEBaseActivity.currentLocation != null) {
                            currentLocationOfUser = SEBaseActivity.currentLocation;
                        }
                        else {
                            currentLocationOfUser = SEMainActivity.getLastKnownLocation();
                        }

                        if (currentLocationOfUser != null) {
                            latitude = String.valueOf(currentLocationOfUser.getLatitude());
                            longitude = String.valueOf(currentLocationOfUser.getLongitude());
                        }

                        SEApp.getInstance().getDataBaseHelper().insertDetails(x_axis, y_axis, z_axis, vector, timeStamp, sensorEvent.accuracy, "Mobile", latitude, longitude, newSeizureId);
                    } catch (Exception e) {
                        // A failure drops only this one sample; later events still arrive and are
                        // stored.
                        SELog.e(TAG, e.getMessage());
                    }
                }
            };
            // SENSOR_DELAY_FASTEST asks for the highest rate the device offers, and every event
            // becomes one database insert.
            mSensorManager.registerListener(mListener, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST, handler);
        }


    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // The manager is null if the service is destroyed before any measurement thread has
            // run.
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(mListener);
            }
            if (mHandlerThread != null && mHandlerThread.isAlive()) {
                // On API 18 and above quitSafely lets sensor events already queued finish before
                // the looper stops; quit drops them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mHandlerThread.quitSafely();
                } else {
                    mHandlerThread.quit();
                }
            }
        } catch (Exception e) {
            SELog.e(TAG, "Caught Exception in onDestroy:" + e.getMessage());
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }
}
