package com.bradavik.detection.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.facebook.Session;
import com.bradavik.detection.SELog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class SEUtilities {

    private static final String TAG = "SEUtilities";
    private static int sentRequestCode;


    /**
     * Returns true only when Wi-Fi or mobile reports CONNECTED. A null context or any exception
     * raised while checking gives false.
     */
    public static Boolean checkNetworkAvailability(Context context) {
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                if (wifiNetwork.getState() == NetworkInfo.State.CONNECTED || mobileNetwork.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
        }
        return false;
    }

    /**
     * Matching ignores case and surrounding spaces: a search of "  ann " finds "Joanne" because
     * "ANN" occurs in "JOANNE". Names shorter than the trimmed text are skipped. If the list or
     * the search string is null, the exception is caught and the result is empty.
     */
    public static ArrayList<SECareGiver> getContactWhileSearch(ArrayList<SECareGiver> list, String searchString) {
        ArrayList<SECareGiver> careGiverListAfterSearch = new ArrayList<SECareGiver>();
        try {
            // Remove leading and trailing spaces from the search string
            searchString = searchString.replaceAll("^\\s+", "").replaceAll("\\s+$", "");

            // Get the length of search String
            int textLength = searchString.length();

            // Loop through the whole list of contacts
            for (int i = 0; i < list.size(); i++) {
                // Get the name of the corresponding care-giver at 'i'  within the list
                String name = list.get(i).getName();
                // Verify the length of search string
                if(textLength <= name.length()){
                    name = name.toUpperCase();
                    if (name.contains(searchString.substring(0, textLength).toUpperCase())) {
                        // add the care-giver to the search result
                        careGiverListAfterSearch.add(list.get(i));
                    }
                }
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
        return careGiverListAfterSearch;
    }

    /**
     * This method is used for sending text messages to mobile
     *
     * @param context
     * @param sentSMS
     * @param message
     * @param destinationAddressList
     */
    public static void sendSMSUsingBroadCast(Context context,String sentSMS, String message, ArrayList<String> destinationAddressList) {
        try {
            SmsManager smsManager = SmsManager.getDefault();

            // Every recipient gets the full message, split into SMS-sized parts by divideMessage.
            for (int index = 0; index < destinationAddressList.size(); index++) {
                ArrayList<String> smsList = smsManager.divideMessage(message);
                ArrayList<PendingIntent> piArrayList = new ArrayList<PendingIntent>();

                // sendMultipartTextMessage pairs sent intents with parts by index, so there is one
                // intent per part. Each intent broadcasts the sentSMS action under its own request
                // code, so no intent cancels another. Delivery intents are passed as null, so no
                // delivery reports arrive.
                for (String messageDefault : smsList) {
                    // Create a new intent for sending the message
                    Intent sent = new Intent(sentSMS);

                    // Create Pending Intents
                    PendingIntent piSent = PendingIntent.getBroadcast(context, sentRequestCode++, sent, PendingIntent.FLAG_CANCEL_CURRENT);

                    // Put them into the PI ArrayList
                    piArrayList.add(piSent);
                }
                // Send the SMS message
                smsManager.sendMultipartTextMessage(destinationAddressList.get(index), null, smsList, piArrayList, null);
            }
        } catch(Exception e){
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * This method is used for clearing the login session token
     */
    public static void clearLoginSessionToken(Context context) {
        // With no active session, a new one is created, made active and then cleared. Later calls
        // to getActiveSession then find a closed session instead of null.
        try {
            Session session = Session.getActiveSession();
            if (session != null) {
                if (!session.isClosed()) {
                    session.closeAndClearTokenInformation();
                }
            } else {
                session = new Session(context);
                Session.setActiveSession(session);
                session.closeAndClearTokenInformation();
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns the time in UTC format
     *
     * @return long
     */
    public static long getDefaultTime() {
        //getting UTC time
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        // getTimeInMillis is epoch milliseconds and is the same in every zone, so UTC does not
        // change the returned value.
        Calendar currentCalander = Calendar.getInstance(timeZone);
        return currentCalander.getTimeInMillis();
    }

    /**
     * Display short duration toast
     *
     * @param context
     * @param text
     */
    public static void showToast(Context context, String text) {
        try {
            final Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
            // Handler() binds to the calling thread's Looper. On a thread without one it throws,
            // and the catch below swallows it. The toast is cancelled 100 ms after it is shown.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, 100);

        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }
}
