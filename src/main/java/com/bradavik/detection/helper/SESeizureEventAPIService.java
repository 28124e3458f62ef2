/*
 * Started service that queues one upload task for each locally stored seizure not yet sent. For
 * each id it reads the seizure's status flag from the database and gives a SESeizureEventRunnable
 * to the app's shared executor, which makes the network calls. The service stops itself right
 * after queuing. Errors are logged, and the default start mode is still returned.
 */
package com.bradavik.detection.helper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;

import java.util.ArrayList;

public class SESeizureEventAPIService extends Service {
    private final String TAG = getClass().getSimpleName();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            ArrayList<Integer> localSeizureIds = SEApp.getInstance().getDataBaseHelper().getUnsentLocalSeizureIds();

            // A null or empty list means nothing to upload, so the service stops at once. Queued
            // uploads run on the shared executor, so the service stops once they are queued too.
            if (localSeizureIds != null && localSeizureIds.size() > 0) {
                startAPICall(localSeizureIds);
                stopSelf();
            } else {
                stopSelf();
            }

            // Check if internet availability.
            // If not stop the service.
            boolean status = SEUtilities.checkNetworkAvailability(this);
            if (!status) {
                stopSelf();
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void startAPICall(ArrayList<Integer> localSeizureIds) {
        try {
            String seizureStatus = "false";
            for (int i = 0; i < localSeizureIds.size(); i++) {
                int localSeizureId = localSeizureIds.get(i);
                SEApp.getInstance().getDataBaseHelper().getSeizureStopStatus(localSeizureId);
                SELog.d(TAG, "Unsent local seizure id: " + localSeizureId);

                // The boolean status is passed on as the string "true" or "false"; the runnable
                // parses it back with Boolean.valueOf.
                if (SEApp.getInstance().getDataBaseHelper().getSeizureStatus(localSeizureId)) {
                    seizureStatus = "true";
                } else {
                    seizureStatus = "false";
                }
                // The service itself is the context the runnable keeps for its network calls.
                SESeizureEventRunnable seizureEventRunnable = new SESeizureEventRunnable(localSeizureId, seizureStatus, this);
                SEApp.getInstance().getExecutorSingleton().execute(seizureEventRunnable);
            }
        } catch (Exception e) {
            SELog.e(TAG, "Caught exception in the start API call: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
