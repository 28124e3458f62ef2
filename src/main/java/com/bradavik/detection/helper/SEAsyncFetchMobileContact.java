/*
 * Reads the device's phone-number entries on a background thread and hands them to a listener on
 * the main thread as SECareGiver objects. doInBackground queries the contacts provider sorted by
 * display name, ignoring case. It keeps only rows flagged as having a phone number whose number
 * text has not been seen before. onPostExecute passes the collected list to the listener, which
 * gets an empty list when no rows are found or the query fails.
 */
package com.bradavik.detection.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.bradavik.detection.SELog;

import java.util.ArrayList;

/**
 * AsyncTask is used to fetch the contact in background and return list of contacts on Post execution
 */

public class SEAsyncFetchMobileContact extends AsyncTask<Void, Void, ArrayList<SECareGiver>> {

    private SEContactFetchInterface listener;
    /**
     * Each accepted entry is added both here and to careGiverList; this list is only scanned by
     * hasDuplicateContact.
     */
    private final ArrayList<SECareGiver> careGiverWithDuplicates = new ArrayList<>();
    private final ArrayList<SECareGiver> careGiverList = new ArrayList<>();
    /**
     * The list doInBackground returns; it is refilled from careGiverList only when the cursor has
     * rows and otherwise stays empty.
     */
    private final ArrayList<SECareGiver> careGiversSearchList = new ArrayList<>();
    private Activity activity;
    private String TAG = getClass().getSimpleName();

    public SEAsyncFetchMobileContact(FragmentActivity activity, SEContactFetchInterface listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected ArrayList<SECareGiver> doInBackground(Void... arg0) {
        fetchContacts();
        return careGiversSearchList;
    }

    @Override
    protected void onPostExecute(ArrayList<SECareGiver> result) {
        try {
            Log.d(TAG, "SEAsyncFetchMobileContact caregiver list size : " + result.size());
            listener.onTaskCompleted(result);
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * Method to fetch Mobile contacts
     */
    private void fetchContacts() {
        try {
            Log.d(TAG, "Entered fetching contacts");
            String phoneNumber;
            ContentResolver contentResolver = activity.getContentResolver();
            // A null projection requests every column, which the getColumnIndex lookups below
            // need; a null cursor throws NullPointerException, caught at the end of the method.
            final Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, null, null, ContactsContract.Contacts.DISPLAY_NAME
                            +
                            " COLLATE NOCASE " +
                            "ASC");
            if (phoneCursor.getCount() > 0) {
                while (phoneCursor.moveToNext()) {
                    try {
                        String id = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String imageUri = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                        // HAS_PHONE_NUMBER arrives as text; a value that fails to parse, including
                        // null, throws NumberFormatException and only that row is skipped.
                        if (Integer.parseInt(phoneCursor.getString(phoneCursor.getColumnIndex(
                                ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Duplicates are matched by exact string equality, so one number
                            // written with different spacing or prefixes is kept twice; the first
                            // row in name order wins.
                            if (!hasDuplicateContact(phoneNumber)) {
                                SECareGiver careGiver = new SECareGiver();
                                careGiver.setId(id);
                                careGiver.setName(name);
                                careGiver.setPhoneNumber(phoneNumber);
                                careGiver.setUserImageUri(imageUri);

                                careGiverList.add(careGiver);
                                careGiverWithDuplicates.add(careGiver);
                            }
                        }
                    } catch (NumberFormatException e) {
                        SELog.e(TAG, e.getMessage());
                    }
                }
                careGiversSearchList.clear();
                careGiversSearchList.addAll(careGiverList);
            }
            phoneCursor.close();
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * Scans every accepted entry, so a full fetch does work quadratic in the row count; a null
     * number throws inside the loop, is caught, and counts as not a duplicate.
     */
    private boolean hasDuplicateContact(String careGiverPhoneNumber) {
        try {
            for (int i = 0; i < careGiverWithDuplicates.size(); i++) {
                SECareGiver caregiver = careGiverWithDuplicates.get(i);
                if (careGiverPhoneNumber.equals(caregiver.getPhoneNumber())) {
                    return true;
                }
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
        return false;
    }
}
