/*
 * Uploads one local seizure's stored samples to the server in pages, then sends its stop time if
 * one is pending. Each page is read at the offset stored for the seizure. While the server seizure
 * id is still 0, the body also carries status, start time, phone details and watch details;
 * afterwards it carries only the server id. Each successful post moves the offset forward by
 * SEIZURE_VALUE_QUERY_LIMIT and posts the next page, so pages chain through success callbacks
 * until no values are left. After each success the stop call is tried. A failed post ends the
 * chain and leaves the offset unchanged, so that page is sent again on the next run.
 */
package com.bradavik.detection.helper;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;
import com.bradavik.detection.datamodels.SEDataModelResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SESeizureEventRunnable implements Runnable {
    private static final String TAG = "SESeizureEventRunnable";
    private int newLocalSeizureId;
    /**
     * Either "true" or "false"; parsed with Boolean.valueOf before it is stored and sent.
     */
    private String seizureStatus;
    private Context context;


    public SESeizureEventRunnable(int newLocalSeizureId, String seizureStatus, Context context) {
        this.newLocalSeizureId = newLocalSeizureId;
        this.seizureStatus = seizureStatus;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            JSONObject seizureData = getSeizureData(seizureStatus, newLocalSeizureId);
            if (seizureData != null) {
                callCreateSeizureAPI(seizureData, seizureStatus, newLocalSeizureId);
            }
        } catch (Exception e) {
            SELog.e(TAG, "Caught exception in the runnable: " + e.getMessage());
        }
    }


    private JSONObject getSeizureData(String seizureStatus, int newLocalSeizureId) {
        // The offset counts values already posted. It advances by the query limit after every
        // successful post.
        int seizureOffset = SEApp.getInstance().getDataBaseHelper().getSeizureOffset(newLocalSeizureId);

        JSONObject jsonToSend = null;
        try {
            JSONObject valueFromSignal = fetchValueFromSignalTable(newLocalSeizureId, seizureOffset, seizureStatus);
            if (valueFromSignal != null) {
                jsonToSend = new JSONObject();
                jsonToSend.put("seizure", valueFromSignal);
            }
        } catch (JSONException exception) {
            SELog.e(TAG, "Caught JSONException while getting seizure data:" + exception.getMessage());
        } catch (NullPointerException exception) {
            SELog.e(TAG, "Caught null pointer exception while getting seizure data:" + exception.getMessage());
        }
        // Null when no values are left or when building the JSON failed; run then posts nothing.
        return jsonToSend;
    }

    private JSONObject fetchValueFromSignalTable(int newLocalSeizureId, int seizureOffset, String seizureStatus) {
        JSONObject seizureData = null;
        try {
            JSONArray seizureValues = SEApp.getInstance().getDataBaseHelper().getSeizureValues(newLocalSeizureId, seizureOffset);

            // A null array means no page is left, so null is returned and the chain stops.
            if (seizureValues != null) {
                seizureData = new JSONObject();
                try {
                    int serverSeizureId = SEApp.getInstance().getDataBaseHelper().getServerSeizureId(newLocalSeizureId);
                    // Server id 0 means the seizure is not yet created on the server. This body
                    // creates it, and the status is saved to the database first.
                    if (serverSeizureId == 0) {
                        boolean value = Boolean.valueOf(seizureStatus);
                        SEApp.getInstance().getDataBaseHelper().updateSeizureStatus(value, newLocalSeizureId);
                        seizureData.put("seizure_status", value);
                        seizureData.put("start_time", SEApp.getInstance().getDataBaseHelper().getSeizureStartTime(newLocalSeizureId));
                        seizureData.put("mobile_details", getMobileDetails());
                        // The watch details are a JSON string in preferences, skipped when null or
                        // the literal "null". A malformed string throws JSONException, caught
                        // below, and the object comes back without watch_details and
                        // seizure_datums_attributes.
                        if (SEApp.getInstance().getPrefs().getWatchDetails() != null
                                && !SEApp.getInstance().getPrefs().getWatchDetails().equalsIgnoreCase("null")) {
                            seizureData.put("watch_details", new JSONObject(SEApp.getInstance().getPrefs().getWatchDetails()));
                        }
                    } else {
                        seizureData.put("seizure_id", serverSeizureId);
                    }
                    seizureData.put("seizure_datums_attributes", seizureValues);
                } catch (JSONException jsonException) {
                    SELog.e(TAG, jsonException.getMessage());
                }
            }
        } catch (Exception exception) {
            SELog.e(TAG, "Caught exception while fetching values from signal table: " + exception.getMessage());
        }
        return seizureData;
    }

    private JSONObject getMobileDetails() {
        JSONObject detailObject = new JSONObject();
        try {
            // Build constants describe the phone the app runs on.
            detailObject.put("device_id", Build.ID);
            detailObject.put("os_version", Build.VERSION.RELEASE);
            detailObject.put("device_model", Build.MODEL);
            detailObject.put("serial_number", Build.SERIAL);
            detailObject.put("manufacturer", Build.MANUFACTURER);
            detailObject.put("device_name", Build.DEVICE);
            detailObject.put("brand_name", Build.BRAND);
            detailObject.put("product", Build.PRODUCT);
        } catch (JSONException e) {
            SELog.e(TAG, e.getMessage());
        }
        return detailObject;
    }

    private void callCreateSeizureAPI(JSONObject createSeizureJSONObject, String seizureStatus, int newLocalSeizureId) {
        try {
            Log.d(TAG, "callCreateSeizureAPI: called with status: " + seizureStatus + ", local seizure id: " + newLocalSeizureId);
            SEApp.getInstance().getDataModelController().SeizureData(context, createSeizureJSONObject, newLocalSeizureId, new SEDataModelResponseHandler() {
                @Override
                public void onSuccess() {
                    // The offset is read fresh from the database. Example: with offset 0 and limit
                    // L the new offset is L, and the next getSeizureData call reads from L.
                    SEApp.getInstance().getDataBaseHelper().updateSeizureOffset(SEApp.getInstance().getDataBaseHelper().getSeizureOffset(newLocalSeizureId) + SEDatabaseHelper.SEIZURE_VALUE_QUERY_LIMIT, newLocalSeizureId);
                    SELog.d(TAG, "Seizure data posted successfully");
                    // The next page is posted from inside this success callback, so one chain
                    // keeps going until a page comes back null.
                    JSONObject seizureData = getSeizureData(seizureStatus, newLocalSeizureId);
                    if (seizureData != null) {
                        callCreateSeizureAPI(seizureData, seizureStatus, newLocalSeizureId);
                    }
                    // The stop is tried after every successful page, even while later pages are
                    // still being posted.
                    callStopSeizureEventAPI(newLocalSeizureId);
                }

                @Override
                public void onFailure(int statusCode) {
                    // The offset is not advanced, so the same page is sent again on a later run.
                    SELog.d(TAG, "Seizure data not posted successfully. Some error has occurred with status code : " + statusCode);
                }
            });
        } catch (Exception e) {
            SELog.e(TAG, "Caught exception while calling create seizure event API: " + e.getMessage());
        }
    }

    private void callStopSeizureEventAPI(int newLocalSeizureId) {
        try {
            long seizureStopTimestamp = SEApp.getInstance().getDataBaseHelper().getSeizureStopTime(newLocalSeizureId);
            boolean isStopSeizure = SEApp.getInstance().getDataBaseHelper().getSeizureStopStatus(newLocalSeizureId);
            SELog.d(TAG, "callStopSeizureEventAPI :  values : " + seizureStopTimestamp + ", " + isStopSeizure + ", " + "local seizure id: " + newLocalSeizureId);

            // The stop is sent only when the flag is set and a stop time was recorded.
            if (isStopSeizure && seizureStopTimestamp != 0) {
                // The flag is cleared before the request, so later successful posts in this chain
                // do not send the stop again. A failed stop sets it again.
                SEApp.getInstance().getDataBaseHelper().updateSeizureStopStatus(newLocalSeizureId, false);
                SELog.d(TAG, "callStopSeizureEventAPI if block: " + "new local seizure id: " + newLocalSeizureId + ", seizureStopTime : " + seizureStopTimestamp + ", is stopped : " + isStopSeizure);

                int serverSeizureId = SEApp.getInstance().getDataBaseHelper().getServerSeizureId(newLocalSeizureId);
                // Without a server id, no stop request is sent and the flag stays cleared.
                if (serverSeizureId != 0) {

                    SELog.d(TAG, "callStopSeizureEventAPI if block: serverSeizureId: " + serverSeizureId);

                    JSONObject stopSeizureJsonObject = new JSONObject();
                    try {
                        stopSeizureJsonObject.put("seizure_id", serverSeizureId);
                        stopSeizureJsonObject.put("end_time", seizureStopTimestamp);
                        SEApp.getInstance().getDataModelController().stopSeizureEvent(context, stopSeizureJsonObject, new SEDataModelResponseHandler() {
                            @Override
                            public void onSuccess() {
                                // Resetting the stop time to 0 makes later calls skip the stop
                                // block.
                                SEApp.getInstance().getDataBaseHelper().updateSeizureStopTime(newLocalSeizureId, 0L);
                                SELog.d(TAG, "Stop seizure event success");
                            }

                            @Override
                            public void onFailure(int statusCode) {
                                SEApp.getInstance().getDataBaseHelper().updateSeizureStopStatus(newLocalSeizureId, true);
                                SELog.d(TAG, "Stop seizure event failed: " + statusCode);
                            }
                        });
                    } catch (JSONException e) {
                        SELog.e(TAG, "Caught json exception: " + e.getMessage());
                    }
                } else {
                    SELog.d(TAG, "Server seizure id not found");
                }

            } else {
                SELog.d(TAG, "callStopSeizureEventAPI else block");
            }
        } catch (Exception ex) {
            SELog.e(TAG, "Caught exception while calling stop seizure event API: " + ex.getMessage());
        }
    }
}
