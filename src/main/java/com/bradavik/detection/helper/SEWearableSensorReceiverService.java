/*
 * Handles events from the wearable. If no seizure is active, a START_DATA_FETCH message creates a
 * new seizure record, starts a connection task for logged-in users and opens the help screen with
 * the new id. Sensor data items under /sensors/ are each stored as a row with the user's last
 * known location and the seizure id that this service instance generated most recently. A
 * GET_WATCH_DATA message saves the watch's reported details to preferences. The id lives only in
 * an instance field, so rows that arrive before any start message carry zero.
 */
package com.bradavik.detection.helper;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;
import com.bradavik.detection.activities.SEBaseActivity;
import com.bradavik.detection.activities.SEHelpActivity;
import com.bradavik.detection.activities.SEMainActivity;
import com.bradavik.detection.shared.ClientPaths;

/**
 * Helper class to receive incoming sensor data from the wearable.
 */
public class SEWearableSensorReceiverService extends WearableListenerService {

    private static final String TAG = "SEWearableService";
    /**
     * Zero until a start message is handled. Every stored sensor row uses its current value.
     */
    private int newSeizureIdToSave;
    private Location currentLocationOfUser;

    public SEWearableSensorReceiverService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
        String id = peer.getId();
        String name = peer.getDisplayName();
        Log.i(TAG, "Connected: " + name + " (" + id + ")");
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);
        String id = peer.getId();
        String name = peer.getDisplayName();
        Log.i(TAG, "Disconnected: " + name + " (" + id + ")");
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        try {
            for (DataEvent dataEvent : dataEvents) {
                // Deleted items are skipped; only changed items have a DataMap to read.
                if(dataEvent.getType() == DataEvent.TYPE_CHANGED) {
                    DataItem dataItem = dataEvent.getDataItem();
                    Uri uri = dataItem.getUri();
                    String path = uri.getPath();
                    if (path.startsWith("/sensors/")) {
                        // The last path segment is parsed as the sensor type, for example
                        // /sensors/1 gives 1. A segment that is not a number throws, and because
                        // the catch sits outside the loop, the remaining events in the buffer are
                        // not processed.
                        unpackSensorData(
                                Integer.parseInt(uri.getLastPathSegment()),
                                DataMapItem.fromDataItem(dataItem).getDataMap()
                        );
                    }
                }
            }
        } catch (NumberFormatException e) {
            SELog.e(TAG, e.getMessage());
            SELog.e(TAG, e.getMessage());
        }
    }

    private void unpackSensorData(int sensorType, DataMap dataMap) {
        try {
            // Get DataMap values
            int accuracy = dataMap.getInt("accuracy");
            long timestamp = dataMap.getLong("timestamp");
            // The first three entries are stored, so a shorter array throws, the catch below
            // handles it, and the row is dropped.
            float[] values = dataMap.getFloatArray("values");

            // Uses the base activity's location first and falls back to the main activity's last
            // known location. If both are null, the row gets empty strings for latitude and
            // longitude.
            if (SEBaseActivity.currentLocation != null) {
                currentLocationOfUser = SEBaseActivity.currentLocation;
            } else {
                currentLocationOfUser = SEMainActivity.getLastKnownLocation();
            }

            String latitude = "", longitude = "";
            if (currentLocationOfUser != null) {
                latitude = String.valueOf(currentLocationOfUser.getLatitude());
                longitude = String.valueOf(currentLocationOfUser.getLongitude());
            }

            // Store the sensor values together with the user's location for the current seizure
            SEApp.getInstance().getDataBaseHelper().insertDetails(values[0], values[1], values[2], 0.0, timestamp, accuracy, "Watch", latitude, longitude, newSeizureIdToSave);

        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override // WearableListenerService
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        Log.d(TAG, "onMessageReceived: Message: " + messageEvent.getPath());

        try {
            if (messageEvent.getPath().equalsIgnoreCase(ClientPaths.START_DATA_FETCH)) {
                // A start message that arrives while a seizure is active is ignored, so repeated
                // starts create no extra records or help screens.
                if (!SEAppConstants.isSeizureActive) {
                    // Seizure is not yet active, so handling seizure
                    // Generate new Seizure id for storing the metadata during seizure.
                    int newSeizureId = generateNewSeizureId();
                    newSeizureIdToSave = newSeizureId;
                    if (SEApp.getInstance().getPrefs().isLoggedIn()) {
                        // The connection task starts only for logged-in users, but the help screen
                        // opens either way.
                        SEConnectionEstablishmentTask connectionTask = new SEConnectionEstablishmentTask(getApplicationContext(), newSeizureId);
                        connectionTask.execute();
                    }
                    Intent helpIntent = new Intent(this, SEHelpActivity.class);
                    // NEW_TASK is needed to start an activity from a service. CLEAR_TOP closes any
                    // activities above an existing help screen.
                    helpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    helpIntent.putExtra(SEAppConstants.BUNDLE_KEY_NEW_SEIZURE_ID, newSeizureId);
                    startActivity(helpIntent);
                }
            } else if (messageEvent.getPath().equalsIgnoreCase(ClientPaths.GET_WATCH_DATA)) {
                // The payload bytes are decoded with the platform default charset and stored
                // unchanged.
                String watchCappabilities = new String(messageEvent.getData());
                SEApp.getInstance().getPrefs().setWatchDetails(watchCappabilities);
                SELog.d(TAG, "Watch details received: " + watchCappabilities);
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * This method is used for generating the new Seizure Id
     *
     * @return the new seizure id
     */
    private int generateNewSeizureId() {
        int lastAutoIncrementId = SEApp.getInstance().getDataBaseHelper().getLastSeizureId();
        SELog.d(TAG, "generateNewSeizureId called in SEWearableSensorReceiverService: " + ", old id is: " + lastAutoIncrementId);
        // The new id is the last stored id plus one, for example 7 gives 8. A metadata row with
        // the time in epoch seconds is inserted under that id before it is returned.
        lastAutoIncrementId = lastAutoIncrementId + 1;

        SEApp.getInstance().getDataBaseHelper().insertSeizureMetaData(lastAutoIncrementId, 0, false, System.currentTimeMillis() / 1000L);
        SELog.d(TAG, "generateNewSeizureId called in SEWearableSensorReceiverService: " + ", new id is: " + lastAutoIncrementId);
        return lastAutoIncrementId;
    }
}
