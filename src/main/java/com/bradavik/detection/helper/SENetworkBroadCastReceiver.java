/*
 * When a broadcast arrives and SEUtilities reports the network as available, starts
 * SESeizureEventAPIService to upload unsent seizure data; otherwise it does nothing.
 */
package com.bradavik.detection.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradavik.detection.SELog;

import java.util.ArrayList;

public class SENetworkBroadCastReceiver extends BroadcastReceiver {
    private final String TAG = getClass().getSimpleName();
    private ArrayList<ArrayList<String>> seizureDataList = new ArrayList<>();

    public SENetworkBroadCastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean status = SEUtilities.checkNetworkAvailability(context);
        if (status == true) {
            SELog.d(TAG, "Seizure event api called in network broadcast receiver");
            try {
                // Exceptions from starting the service are only logged, so onReceive never throws.
                Intent apiIntent = new Intent(context, SESeizureEventAPIService.class);
                context.startService(apiIntent);
            } catch (NullPointerException exception) {
                SELog.e(TAG, exception.getMessage());
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
        }
    }
}
