/*
 * Starts the mobile sensor service for a given seizure id. When the shared Google API client is
 * connected, it then asks the Wearable API for connected nodes to decide whether to also start the
 * wear connection. The work runs on the AsyncTask worker thread, while the node lookup completes
 * later through a callback.
 */
package com.bradavik.detection.helper;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.bradavik.detection.SELog;

/**
 * AsyncTask is used to connect the mobile to wear in backgrond
 */

public class SEConnectionEstablishmentTask extends AsyncTask<Void, Void, Void> {
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private int newSeizureId;
    /**
     * Kept for the task's lifetime; SEButtonWidget passes its receiver context.
     */
    public SEConnectionEstablishmentTask(Context context, int newSeizureId) {
        this.mContext = context;
        this.newSeizureId = newSeizureId;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        SELog.d(TAG, "ConnectionEstablishmentTask called.");
        establishConnectionWithDevice();
        return null;
    }

    private void establishConnectionWithDevice() {
        try {
            Intent mobileServiceIntent = new Intent(mContext, SEMobileSensorService.class);
            mobileServiceIntent.putExtra(SEAppConstants.BUNDLE_KEY_NEW_SEIZURE_ID, newSeizureId);
            // Started first and unconditionally, so the seizure id reaches the service even when
            // no watch is reachable or the client check fails.
            mContext.startService(mobileServiceIntent);

            if (SEWearSensorManager.getInstance(mContext).validateAPIClientConnection()) {
                SELog.d(TAG, "Google API client connected status : "
                        + SEWearSensorManager.getInstance(mContext).getGoogleAPIClient().isConnected());
                Wearable.NodeApi.getConnectedNodes(
                        SEWearSensorManager.getInstance(mContext).getGoogleAPIClient()).
                        setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                            @Override
                            public void onResult(NodeApi.GetConnectedNodesResult result) {
                                try {
                                    // At least one connected node starts the wear link; with none,
                                    // nothing happens beyond the service already started.
                                    if (result.getNodes().size() != 0) {
                                        SEWearSensorManager.getInstance(mContext)
                                                .startConnectionWithWear();
                                    } else {
                                        SELog.d(TAG, "Number of nodes connected to this " +
                                                "device " +
                                                "is : " + result.getNodes().size() + " so mobile sensor service is called");
                                    }
                                } catch (Exception e) {
                                    SELog.e(TAG, e.getMessage());
                                }
                            }
                        });
            } else {
                SELog.d(TAG, "Google API client is not connected");
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }
}
