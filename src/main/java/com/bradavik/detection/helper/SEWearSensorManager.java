/*
 * Starts and stops measurement on the connected wearables by sending message paths through one
 * Google API client held by a process-wide singleton. The start and stop calls hand the work to a
 * thread pool because controlConnectedDevice blocks: it first makes sure the client is connected,
 * then waits for the list of nodes, then sends the path to each node. The results are only logged,
 * so callers learn nothing about success. The constructor builds the client but does not connect
 * it.
 */
package com.bradavik.detection.helper;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.bradavik.detection.SELog;
import com.bradavik.detection.shared.ClientPaths;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Helper class to provide an interface to the wearable sensor services running on the attached wearable.
 */
public class SEWearSensorManager {
    private static final String TAG = "RemoteSensorManager";
    /**
     * Milliseconds that blockingConnect waits, so one failed connect can hold a pool thread for up
     * to 15 seconds.
     */
    private static final int CLIENT_CONNECTION_TIMEOUT = 15000;

    /**
     * Created lazily under the class lock. It holds the application context, so the static
     * reference does not keep an activity alive.
     */
    private static SEWearSensorManager instance = null;

    private GoogleApiClient googleApiClient;
    /**
     * Cached pool: a start and a stop submitted close together may run at the same time, and their
     * messages may arrive in either order.
     */
    private ExecutorService executorService;

    /**
     * Returns the singleton instance of this class
     */
    public static synchronized SEWearSensorManager getInstance(Context context) {
        if (null == instance) {
            instance = new SEWearSensorManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Private constructor to prevent direct instantiation
     */
    private SEWearSensorManager(Context ctx) {
        // Init Google API Client
        googleApiClient = new GoogleApiClient.Builder(ctx)
                .addApi(Wearable.API)
                .build();
        executorService = Executors.newCachedThreadPool();
    }

    /**
     * Validates that there is a reasonable node connection to the API
     * and blocks if necessary until one is obtained.
     * @return true if the mobile device is connected to the API, or false otherwise
     */
    public boolean validateAPIClientConnection() {
        boolean connectedSuccessfully = false;
        if (googleApiClient.isConnected()) {
            connectedSuccessfully = true;
        } else {
            // This blocks the calling thread. Within this class it is reached only from pool
            // threads.
            ConnectionResult connectionResult = googleApiClient.blockingConnect(CLIENT_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
            connectedSuccessfully = connectionResult.isSuccess();
        }
        return connectedSuccessfully;
    }

    public void startConnectionWithWear() {
        try {
            // submit returns at once. Failures inside run are caught in controlConnectedDevice, so
            // this catch covers only the submission.
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    SELog.d(TAG, "Started measuring from wearable sensor");
                    controlConnectedDevice(ClientPaths.START_MESSAGE);
                }
            });
        } catch (Exception e){
            SELog.e(TAG, e.getMessage());
        }
    }

    public void stopConnectionWithWear() {
        try {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    SELog.d(TAG, "Stopped measuring from wearable sensor");
                    controlConnectedDevice(ClientPaths.STOP_MESSAGE);
                }
            });
        } catch (Exception e){
            SELog.e(TAG, e.getMessage());
        }
    }

    private void controlConnectedDevice(String message) {
        try {
            if (validateAPIClientConnection()) {
                // await blocks until the nodes are known. If the list is empty, nothing is sent.
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                List<Node> nodeList = nodes.getNodes();
                SELog.d(TAG, "Sending to nodes: " + nodeList.size());
                for (Node node : nodeList) {
                    SELog.d(TAG, "Node name: " + node.getDisplayName());

                    // The message is the path alone with no payload. The callback only logs
                    // whether the send succeeded for each node.
                    Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), message, null).setResultCallback(
                            sendMessageResult -> SELog.d(TAG, "controlConnectedDevice(" + message + "): " + sendMessageResult.getStatus().isSuccess()));
                }
            } else {
                SELog.d(TAG, "No connection possible");
            }
        } catch (Exception e){
            SELog.e(TAG, e.getMessage());
        }
    }

    public GoogleApiClient getGoogleAPIClient() {
        return googleApiClient;
    }
}
