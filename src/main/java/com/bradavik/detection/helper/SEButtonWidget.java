/*
 * Home-screen widget whose button opens the help flow. onUpdate binds the button to a broadcast
 * back to this provider with a private action. onReceive acts on that action only while no seizure
 * is active: it allocates a seizure id, starts SEConnectionEstablishmentTask for a logged-in user,
 * and opens SEMainActivity with that id.
 */
package com.bradavik.detection.helper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;
import com.bradavik.detection.activities.SEMainActivity;

public class SEButtonWidget extends AppWidgetProvider {
    private static String START_HELP_ACTIVITY_ACTION = "StartDataFetch";
    RemoteViews remoteViews;
    private String TAG = "SEButtonWidget";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.se_btn_widget);
            Intent intent = new Intent(context, SEButtonWidget.class);
            intent.setAction(START_HELP_ACTIVITY_ACTION);
            // Request code 0 and flags 0 with an identical intent give all widget instances one
            // shared PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, SEAppConstants.REQUESTCODE_BROADCAST, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.widgetButton, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            super.onReceive(context, intent);
            // A broadcast without an action throws NullPointerException on this line, which is
            // caught below.
            if (intent.getAction().equals(START_HELP_ACTIVITY_ACTION)
                    && !SEAppConstants.isSeizureActive) {
                int newSeizureId = generateNewSeizureId();
                if (SEApp.getInstance().getPrefs().isLoggedIn()) {
                    // The activity below starts whether or not the user is logged in; only the
                    // background connection depends on login.
                    new SEConnectionEstablishmentTask(context, newSeizureId).execute();
                }
                Intent configIntent = new Intent(context, SEMainActivity.class);
                configIntent.putExtra(SEAppConstants.START_HELP_ACTIVITY, true);
                configIntent.putExtra(SEAppConstants.BUNDLE_KEY_NEW_SEIZURE_ID, newSeizureId);

                // NEW_TASK is required when starting an activity from a receiver's context;
                // CLEAR_TOP removes activities above an existing SEMainActivity.
                configIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(configIntent);
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns the last stored id plus one after inserting its row, so a last id of 41 yields 42,
     * stamped in Unix seconds.
     */
    private int generateNewSeizureId() {
        // call to database to get last increment value
        int oldId = SEApp.getInstance().getDataBaseHelper().getLastSeizureId();
        SELog.d(TAG, "generateNewSeizureId called in Button Widget: , old id is: " + oldId);

        // increment id value
        oldId++;

        // insert
        SEApp.getInstance().getDataBaseHelper().insertSeizureMetaData(oldId, 0, false,
                System.currentTimeMillis() / 1000);

        SELog.d(TAG, "generateNewSeizureId called in Button Widget: , new id is: " + oldId);
        return oldId;
    }

}
