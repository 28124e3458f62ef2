/*
 * Shows a two-group expandable list of the user's current caregivers and of device contacts that
 * can be added, and sends add or remove requests to the server. When the network is available at
 * creation, getCareGiversDetails asks the data model controller for the caregiver list. On
 * success, addCaregiversValues matches each number against the device contacts and starts
 * SEAsyncFetchMobileContact, whose onTaskCompleted callback fills the add list and builds the
 * adapter. addToCurrentCaregiverSection and removeFromCurrentCaregiver adjust caregiverCount,
 * build a JSON body and call the update API; its success handler moves the caregiver between the
 * lists and rebuilds the view through searchAndRefreshList. The two lists, the count and the saved
 * scroll position are shared fields that every rebuild reads.
 */
package com.bradavik.detection.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;
import com.bradavik.detection.adapters.SECareGiverDetailAdapter;
import com.bradavik.detection.datamodels.SECareGiverModel;
import com.bradavik.detection.datamodels.SEDataModelResponseHandler;
import com.bradavik.detection.helper.SEAppConstants;
import com.bradavik.detection.helper.SEAsyncFetchMobileContact;
import com.bradavik.detection.helper.SECareGiver;
import com.bradavik.detection.helper.SECaregiverAddInterface;
import com.bradavik.detection.helper.SEContactFetchInterface;
import com.bradavik.detection.helper.SEUtilities;
import com.bradavik.detection.widget.ClearableEditText;
import com.bradavik.detection.SEKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SEContactFetchInterface so the contact fetcher can hand back its list through
 * onTaskCompleted, and SECaregiverAddInterface for the add and remove entry points; this fragment
 * is also passed to the adapter as its listener.
 */
public class SECareGiverDetailFragment extends SEBaseFragment implements SEContactFetchInterface, SECaregiverAddInterface {
    private final String TAG = "SECGDetailFragment";
    /**
     * Device contacts that are not current caregivers. The list object comes straight from
     * onTaskCompleted and is changed in place afterwards. It is null until that callback runs, and
     * searchAndRefreshList catches and logs the exception a search in that window raises.
     */
    private ArrayList<SECareGiver> mAddCareGiverList;
    /**
     * Group titles rebuilt by setCurrentCareGiverDetailAdapter; every branch there adds exactly
     * two, index 0 for current caregivers and index 1 for the add group.
     */
    private ArrayList<String> mHeaderValues;
    /**
     * LinkedHashMap keyed by header text, so iteration order follows insertion order, which puts
     * the current group first; it is cleared and refilled on each rebuild.
     */
    private Map<String, ArrayList<SECareGiver>> mCareGiversList;
    /**
     * Static, so it outlives this fragment instance and can be read from other classes.
     * addCaregiversValues replaces it with a new list, and it may hold a single null placeholder
     * while it has no real entries.
     */
    public static ArrayList<SECareGiver> mCurrentCareGiverList;
    private ExpandableListView lvCareGivers;
    private Context mContext;
    private ClearableEditText edtSearchCaregiver;
    private RelativeLayout rlRetry;
    private SECareGiverDetailAdapter mSeCaregiverDetailAdapter;
    /**
     * Filtered contents of the add group. Each adapter rebuild replaces it with a new list, so it
     * is never the same object as mAddCareGiverList and can carry a null placeholder without
     * changing that list.
     */
    private ArrayList<SECareGiver> mCareGiverAddSearchList;
    /**
     * First visible flat position and its pixel offset, saved by the scroll listener and restored
     * after each adapter swap so that a rebuild does not jump the list back to the top.
     */
    private int mExpListIndex;
    private int mExpListTop = 0;
    private String TYPE_REMOVE = "0", TYPE_ADD = "1";
    /**
     * Starts at the size of the server's caregiver list. It is changed when an add or remove is
     * requested, before the server answers, and changed back when the request cannot be sent or
     * fails. It caps additions at 25.
     */
    private int caregiverCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.se_fragment_caregiver_setup,
                container, false);
        mContext = getActivity();
        lvCareGivers = (ExpandableListView) rootView.findViewById(R.id.listView_careGivers);
        edtSearchCaregiver = (ClearableEditText) rootView.findViewById(R.id.editText_search_contact);
        rlRetry = (RelativeLayout) rootView.findViewById(R.id.relative_retry);
        Button btnRetry = (Button) rootView.findViewById(R.id.button_retry);

        //Toggle the group on click without animation
        lvCareGivers.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                try {
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                    } else {
                        // The false argument expands the group without animation.
                        parent.expandGroup(groupPosition , false);
                    }
                } catch (Exception e) {
                    SELog.e(TAG, e.getMessage());
                }
                // Returning true consumes the click, so the list's default handling does not
                // toggle the group a second time.
                return true;
            }
        });


        //Set scrollListener to listView as Expandable listview is also a listview.
        lvCareGivers.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try {
                    // save index and top position
                    mExpListIndex = lvCareGivers.getFirstVisiblePosition();
                    View v = lvCareGivers.getChildAt(0);
                    mExpListTop = (v == null) ? 0 : (v.getTop());

                    // If the first row is partly scrolled off the top, the next row is saved
                    // instead, so the restored position lands on a fully visible row. Example: row
                    // 3 at top -20 and row 4 at top 40 save index 4 and top 40.
                    boolean isFirstRowCutOff = (mExpListTop < 0);
                    if (isFirstRowCutOff && lvCareGivers.getChildAt(1) != null) {
                        mExpListIndex = mExpListIndex + 1;
                        v = lvCareGivers.getChildAt(1);
                        mExpListTop = v.getTop();
                    }
                } catch (Exception e) {
                    SELog.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Lets focusable views inside rows take focus and clicks instead of the row capturing
        // them.
        lvCareGivers.setItemsCanFocus(true);

        // Caregivers are fetched only when a network is available; otherwise the retry panel is
        // shown and the list stays as laid out.
        if (SEUtilities.checkNetworkAvailability(getActivity())) {
            getCareGiversDetails();
            rlRetry.setVisibility(View.INVISIBLE);
        } else {
            rlRetry.setVisibility(View.VISIBLE);
        }

        btnRetry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Retry calls the fetch directly; the progress dialog and the success or failure
                // callbacks then decide which of the list and the retry panel is shown.
                getCareGiversDetails();
            }
        });


        //Search in care giver list.
        edtSearchCaregiver.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Searching waits until the list is visible, which first happens in the fetch
                    // success callback, after the lists have been created.
                    if (lvCareGivers.getVisibility() == View.VISIBLE) {
                        searchAndRefreshList(false);
                    }
                    if (edtSearchCaregiver.isFocused()) {
                        // The clear icon appears only while the field is focused and holds text.
                        edtSearchCaregiver.setClearIconVisible(!TextUtils.isEmpty(s.toString()));
                    }
                } catch (Exception e) {
                    SELog.e(TAG, e.getMessage());
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        return rootView;
    }

    /**
     * Rebuilds the add group from the current search text. With empty text every group expands;
     * otherwise expandAll picks between expanding all groups and only the add group.
     */
    private void searchAndRefreshList(boolean expandAll) {
        try {
            String searchString = edtSearchCaregiver.getText().toString();
            mCareGiverAddSearchList.clear();
            // Only the add list is filtered, through SEUtilities.getContactWhileSearch; the
            // current caregivers group is always shown in full.
            mCareGiverAddSearchList.addAll(SEUtilities.getContactWhileSearch(mAddCareGiverList, searchString));
            SELog.d(TAG, "caregiver search list size: " + mCareGiverAddSearchList.size()
                    + " mAddCareGiverList size : " + mAddCareGiverList.size());

            // Example: typing "an" while a search is already running passes expandAll false, so
            // only the add group is expanded; clearing the text expands both groups again.
            if (!TextUtils.isEmpty(searchString)) {
                if (expandAll) {
                    setCurrentCareGiverDetailAdapter(mCurrentCareGiverList, mCareGiverAddSearchList, true);
                } else {
                    setCurrentCareGiverDetailAdapter(mCurrentCareGiverList, mCareGiverAddSearchList, false);
                }
            } else {
                setCurrentCareGiverDetailAdapter(mCurrentCareGiverList, mCareGiverAddSearchList, true);
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }


    private void getCareGiversDetails() {
        try {
            showProgressDialog(getString(R.string.se_loading));
            // The handler only signals the outcome; onSuccess reads the fetched list back from the
            // controller inside addCaregiversValues.
            SEApp.getInstance().getDataModelController().CareGiverDetails(getActivity(), new SEDataModelResponseHandler() {

                @Override
                public void onSuccess() {
                    hideProgressDialog();
                    SELog.d(TAG, "success of caregivers");
                    // Making the list visible here also turns on the search handling in the text
                    // watcher.
                    lvCareGivers.setVisibility(View.VISIBLE);
                    rlRetry.setVisibility(View.GONE);
                    addCaregiversValues();

                }

                @Override
                public void onFailure(int failureCode) {
                    hideProgressDialog();
                    showAlertDialog(getString(R.string.alert_title), getString(R.string.something_wentWrong), false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button swaps the list for the retry panel;
                            // dismissing the dialog any other way leaves the views as they were.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                lvCareGivers.setVisibility(View.GONE);
                                rlRetry.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onTaskCompleted(ArrayList<SECareGiver> listValues) {
        try {
            SELog.d(TAG, "entered onTaskCompleted");
            mAddCareGiverList = listValues;

            // Drop contacts that are already current caregivers
            mAddCareGiverList.removeAll(mCurrentCareGiverList);
            hideProgressDialog();
            // Clearing the text fires onTextChanged, which rebuilds with the new lists once before
            // the explicit rebuild on the next line expands both groups.
            edtSearchCaregiver.setText("");
            setCurrentCareGiverDetailAdapter(mCurrentCareGiverList, mAddCareGiverList, true);
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void addToCurrentCaregiverSection(String careGiverPhoneNumber) {
        try {
            SELog.d(TAG, "Caregiver to remove from add caregivers section : " + careGiverPhoneNumber);
            SELog.d(TAG, "Current caregiverCount before: " + caregiverCount);
            // Limit check on the count that includes pending requests. Example: at 24 the count
            // becomes 25 and the request is sent; at 25 the limit alert is shown and nothing is
            // sent.
            if (caregiverCount < 25) {
                // The count rises before the request is sent, so taps made before the server
                // answers still count toward the limit.
                caregiverCount++;
                addAsCurrentCaregiver(careGiverPhoneNumber);
            } else {
                showAlertDialog(getString(R.string.alert_title), getString(R.string.limitCaregiverAdd));
            }

        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }


    @Override
    public void removeFromCurrentCaregiver(String careGiverPhoneNumber) {
        // A count of zero means there is nothing to remove, so a generic error alert is shown
        // instead of a request.
        if (caregiverCount > 0) {
            caregiverCount--;
            removeCurrentCaregiver(careGiverPhoneNumber);
        } else {
            showAlertDialog(getString(R.string.alert_title), getString(R.string.something_wentWrong));
        }
    }

    /**
     * Method to add as currentcaregiver
     *
     * @param careGiverPhoneNumber String - caregiver phone number to add
     */
    private void addAsCurrentCaregiver(String careGiverPhoneNumber) {
        try {
            // When offline, no request is sent and the count raised by
            // addToCurrentCaregiverSection is lowered back.
            if (SEUtilities.checkNetworkAvailability(getActivity())) {
                JSONObject addCaregiverObject = constructJsonObject(careGiverPhoneNumber,true);
                callCareGiverUpdateAPI(addCaregiverObject);
            } else {
                caregiverCount--;
                showAlertDialog(getString(R.string.alert_title), getString(R.string.noInternetConnection));
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }


    private void addCaregiversValues() {
        try {
            // Fresh collections for each load, so a retry never adds entries to the results of an
            // earlier fetch.
            mCurrentCareGiverList = new ArrayList<>();
            mCareGiverAddSearchList = new ArrayList<>();
            mCareGiversList = new LinkedHashMap<>();

            List<SECareGiverModel> careGiverModelList = SEApp.getInstance().getDataModelController().getCareGiverDetails();

            SELog.d(TAG, "Caregiver details : " + careGiverModelList.toString());

            // The limit and removal checks start from the server's count, including numbers that
            // match no device contact.
            caregiverCount = careGiverModelList.size();

            for (int careGiverToAddIndex = 0; careGiverToAddIndex < careGiverModelList.size(); careGiverToAddIndex++) {
                String contactPhoneNumber = careGiverModelList.get(careGiverToAddIndex).getPhoneNumber();
                // PhoneLookup's filter URI matches a contact by phone number; Uri.encode escapes
                // characters such as '+' so the number stays a single path segment.
                Uri caregiverPhoneUri = Uri.withAppendedPath(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(contactPhoneNumber));
                ContentResolver caregiverContentResolver = getActivity().getContentResolver();
                Cursor contactSearchCursor = caregiverContentResolver.query(
                        caregiverPhoneUri,
                        new String[]{
                                ContactsContract.PhoneLookup.DISPLAY_NAME,
                                ContactsContract.PhoneLookup._ID,
                                ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI},
                        null,
                        null,
                        null);
                try {
                    if (contactSearchCursor != null && contactSearchCursor.getCount() > 0) {
                        // Only the first matching contact is used when several share the number.
                        contactSearchCursor.moveToNext();
                        String name = contactSearchCursor.
                                getString(contactSearchCursor.
                                        getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                        String id = contactSearchCursor.getString(contactSearchCursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                        String iconUri = contactSearchCursor.getString(
                                contactSearchCursor.getColumnIndex(
                                        ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI));
                        SECareGiver careGiverInstance = new SECareGiver();
                        careGiverInstance.setId(id);
                        careGiverInstance.setName(name);
                        careGiverInstance.setPhoneNumber(contactPhoneNumber);
                        careGiverInstance.setUserImageUri(iconUri);
                        mCurrentCareGiverList.add(careGiverInstance);
                    } else {
                        // With no matching contact the phone number stands in as the name, and the
                        // id and image stay null, so name sorting still has a value to compare.
                        SELog.d(TAG, "Contact search value : " + (contactSearchCursor!= null ? contactSearchCursor.toString() : null));
                        SECareGiver careGiverInstance = new SECareGiver();
                        careGiverInstance.setId(null);
                        careGiverInstance.setName(contactPhoneNumber);
                        careGiverInstance.setPhoneNumber(contactPhoneNumber);
                        careGiverInstance.setUserImageUri(null);
                        mCurrentCareGiverList.add(careGiverInstance);

                    }
                } finally {
                    // The cursor is closed in finally so an exception while reading columns does
                    // not leave it open.
                    if (contactSearchCursor != null) {
                        contactSearchCursor.close();
                    } else {
                        SELog.d(TAG, "contactSearch not closed");
                    }
                }

                // Only logs whether the current list has caught up with the server list; it
                // changes nothing.
                if (mCurrentCareGiverList.size() == careGiverModelList.size()) {
                    SELog.d(TAG, "Both lists size are equal");
                } else {
                    SELog.d(TAG, "care givers details are not fetched");
                }
            }

            // The device contacts are fetched only after the current list is complete, because
            // onTaskCompleted removes current caregivers from that result.
            new SEAsyncFetchMobileContact(getActivity(), this).execute();
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }


    /**
     * Orders caregivers by name without regard to case, so "alice" comes before "Bob".
     */
    private class CaregiverSorting implements Comparator<SECareGiver> {

        @Override
        public int compare(SECareGiver lhs, SECareGiver rhs) {
            String strCareGiverName1 = lhs.getName();
            String strCareGiverName2 = rhs.getName();
            return strCareGiverName1.compareToIgnoreCase(strCareGiverName2);
        }
    }


    /**
     * Used to set the list details(CurrentCareGiver & AddCareGiver) to adapter.
     *
     * @param currentCareGiver ArrayList<SECareGiver>, list of currentCareGiver
     * @param addCareGiver     ArrayList<SECareGiver> , list of addCareGiverList.
     */
    private void setCurrentCareGiverDetailAdapter(ArrayList<SECareGiver> currentCareGiver,
                                                  ArrayList<SECareGiver> addCareGiver,
                                                  boolean isExpand) {
        try {
            mCareGiversList.clear();
            //Sort the list in ascending order
            Collections.sort(currentCareGiver, new CaregiverSorting());
            Collections.sort(addCareGiver, new CaregiverSorting());
            // The add group gets a copy, so the placeholder added below does not go into the
            // caller's list. The current group is used as passed, so a placeholder there is added
            // to mCurrentCareGiverList itself; the add-success handler removes it.
            mCareGiverAddSearchList = new ArrayList<>();
            mCareGiverAddSearchList.addAll(addCareGiver);
            mHeaderValues = new ArrayList<>();

            //Add default value to not make list as empty.
            if (mCareGiverAddSearchList.size() == 0 && currentCareGiver.size() != 0) {
                mHeaderValues.add(getString(R.string.currentCaregivers));
                mHeaderValues.add(getString(R.string.addCaregiver));
                mCareGiversList.put(mHeaderValues.get(0), currentCareGiver);
                mCareGiverAddSearchList.add(null);
                mCareGiversList.put(mHeaderValues.get(1), mCareGiverAddSearchList);
            } else if (currentCareGiver.size() == 0 && mCareGiverAddSearchList.size() != 0) {
                mHeaderValues.add(getString(R.string.currentCaregivers));
                mHeaderValues.add(getString(R.string.addCaregiver));
                currentCareGiver.add(null);
                mCareGiversList.put(mHeaderValues.get(0), currentCareGiver);
                mCareGiversList.put(mHeaderValues.get(1), mCareGiverAddSearchList);
            } else if (mCareGiverAddSearchList.size() == 0 && currentCareGiver.size() == 0) {
                mHeaderValues.add(getString(R.string.currentCaregivers));
                mHeaderValues.add(getString(R.string.addCaregiver));
                currentCareGiver.add(null);
                mCareGiverAddSearchList.add(null);
                mCareGiversList.put(mHeaderValues.get(0), currentCareGiver);
                mCareGiversList.put(mHeaderValues.get(1), mCareGiverAddSearchList);
            } else {
                mHeaderValues.add(getString(R.string.currentCaregivers));
                mHeaderValues.add(getString(R.string.addCaregiver));
                mCareGiversList.put(mHeaderValues.get(0), currentCareGiver);
                mCareGiversList.put(mHeaderValues.get(1), mCareGiverAddSearchList);
            }
            // The adapter receives the search text together with the headers and the map, and this
            // fragment as its listener.
            mSeCaregiverDetailAdapter = new SECareGiverDetailAdapter(getActivity(), mHeaderValues,
                    mCareGiversList, this, edtSearchCaregiver.getText().toString());
            lvCareGivers.setAdapter(mSeCaregiverDetailAdapter);
            // Restores the scroll position saved by the scroll listener, since setting a new
            // adapter resets it.
            lvCareGivers.setSelectionFromTop(mExpListIndex, mExpListTop);
            // With isExpand false each pass expands group 1, because mHeaderValues always has two
            // entries; group 0 stays as the new adapter leaves it.
            for (int i = 0; i < mHeaderValues.size(); i++) {
                if (isExpand) {
                    lvCareGivers.expandGroup(i);
                } else {
                    if (mHeaderValues.size() > 1) {
                        lvCareGivers.expandGroup(1);
                    } else {
                        lvCareGivers.collapseGroup(0);
                    }
                }
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * Method to remove a current caregiver
     *
     * @param careGiverPhoneNumber String - caregiver phone number to remove
     */
    private void removeCurrentCaregiver(String careGiverPhoneNumber) {
        try {
            // Clearing the search fires the text watcher and rebuilds the list before the remove
            // request is sent.
            edtSearchCaregiver.setText("");
            if (SEUtilities.checkNetworkAvailability(getActivity())) {
                JSONObject removeCaregiverObject = constructJsonObject(careGiverPhoneNumber,false);
                callCareGiverUpdateAPI(removeCaregiverObject);
            } else {
                // When offline, the count lowered by removeFromCurrentCaregiver is raised back.
                caregiverCount++;
                showAlertDialog(getString(R.string.alert_title), getString(R.string.noInternetConnection));
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }

    }


    /**
     * Builds {"care_giver":{"added_phone_numbers":[number]}} for an add, or uses the key
     * "deleted_phone_numbers" for a remove; the success and failure handlers read these keys back
     * to tell which action ran.
     */
    private JSONObject constructJsonObject(String careGiverNumber , boolean isAdd){
        JSONObject mCareGiverObjectToSend = new JSONObject();
        JSONObject mAddCareGiverObject = new JSONObject();
        JSONArray addArrayCaregiver = new JSONArray();
        try {
            addArrayCaregiver.put(careGiverNumber);

            if(isAdd){
                mAddCareGiverObject.put("added_phone_numbers", addArrayCaregiver);
            }else {
                mAddCareGiverObject.put("deleted_phone_numbers", addArrayCaregiver);
            }
            mCareGiverObjectToSend.put("care_giver", mAddCareGiverObject);
        } catch (JSONException e) {
            SELog.e(TAG, e.getMessage());
        }
        return mCareGiverObjectToSend;
    }

    private void callCareGiverUpdateAPI(final JSONObject parameters){
        try {
            // Network is checked again here; if it is now missing only the alert is shown.
            if (SEUtilities.checkNetworkAvailability(getActivity())) {

                try {
                    SEApp.getInstance().getDataModelController().UpdateCareGiver(getActivity(), parameters, new SEDataModelResponseHandler() {
                        @Override
                        public void onSuccess() {
                            try {
                                SEApp.getInstance().sendEventToAnalytics(SEKeys.caregiverUpdateLabel, SEKeys.caregiverUpdateAction, SEKeys.caregiverUpdateLabel);

                                SELog.d(TAG, "Current caregiverCount after: " + caregiverCount);

                                // The key in the sent body, not a separate flag, decides which
                                // list the caregiver moves out of.
                                JSONObject careGiver = parameters.getJSONObject("care_giver");
                                if(careGiver.has("added_phone_numbers")) {

                                    JSONArray array = careGiver.getJSONArray("added_phone_numbers");
                                    if (array.length() >0){
                                        // Looks in the add list for the sent number, ignoring
                                        // case, and moves the first match; the break is needed
                                        // because removing index i shifts later entries down.
                                        for (int i = 0; i < mAddCareGiverList.size(); i++) {
                                            String careGiverPhoneNumber = array.getString(0);
                                            if (mAddCareGiverList.get(i).getPhoneNumber().equalsIgnoreCase(careGiverPhoneNumber)) {
                                                SELog.d(TAG, "Caregiver added to mCurrentCareGiverList : " + mAddCareGiverList.get(i).getPhoneNumber());
                                                // Drops the placeholder the current group received
                                                // when it was empty, so it shows only real
                                                // caregivers.
                                                if(mCurrentCareGiverList.contains(null)){
                                                    mCurrentCareGiverList.remove(null);
                                                }
                                                mCurrentCareGiverList.add(mAddCareGiverList.get(i));
                                                mAddCareGiverList.remove(i);
                                                // Records the number in the shared
                                                // SEAppConstants.currentlyAddedCaregivers list,
                                                // without duplicates.
                                                if(!SEAppConstants.currentlyAddedCaregivers.contains(careGiverPhoneNumber)){
                                                    SEAppConstants.currentlyAddedCaregivers.add(careGiverPhoneNumber);
                                                }
                                                break;
                                            } else {
                                                SELog.d(TAG, "Caregiver not removed from mAddCareGiverList ");
                                            }
                                        }
                                    }
                                    // Rebuilds from the current search text with both groups
                                    // expanded, so the newly added caregiver is visible.
                                    searchAndRefreshList(true);

                                }else {

                                    if(careGiver.has("deleted_phone_numbers")) {
                                        JSONArray array = careGiver.getJSONArray("deleted_phone_numbers");

                                        if(array.length() > 0){
                                            String careGiverPhoneNumber = array.getString(0);
                                            for (int i = 0; i < mCurrentCareGiverList.size(); i++) {
                                                SELog.d(TAG, "current caregiver id:" + mCurrentCareGiverList.get(i).getPhoneNumber());
                                                // Number match ignores case; the matched caregiver
                                                // goes back into the add list and, if present, its
                                                // number is removed from currentlyAddedCaregivers.
                                                if (mCurrentCareGiverList.get(i).getPhoneNumber().equalsIgnoreCase(careGiverPhoneNumber)) {
                                                    mAddCareGiverList.add(mCurrentCareGiverList.get(i));
                                                    mCurrentCareGiverList.remove(i);
                                                    if(SEAppConstants.currentlyAddedCaregivers.contains(careGiverPhoneNumber)){
                                                        SEAppConstants.currentlyAddedCaregivers
                                                                .remove(SEAppConstants.currentlyAddedCaregivers.indexOf(careGiverPhoneNumber));
                                                    }
                                                    break;
                                                } else {
                                                    SELog.d(TAG, "Caregiver not removed from mAddCareGiverList ");
                                                }
                                            }
                                        }
                                        // Rebuild after a removal; the search was cleared before
                                        // the request was sent, so unless text was typed since,
                                        // empty text expands both groups.
                                        searchAndRefreshList(false);
                                    }
                                }
                            } catch (JSONException e) {
                                SELog.e(TAG, e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(int failureCode) {
                            SEApp.getInstance().sendEventToAnalytics(SEKeys.caregiverUpdateLabel, SEKeys.caregiverUpdateActionFailure, SEKeys.caregiverUpdateLabel);
                            // Undoes the count change made before this add or remove was sent.
                            caregiverCount += parameters.optJSONObject("care_giver").has("added_phone_numbers") ? -1 : 1;
                            // Redraws the rows so any change they made while waiting is reset to
                            // the unchanged data.
                            if (mSeCaregiverDetailAdapter != null) {
                                mSeCaregiverDetailAdapter.notifyDataSetChanged();
                            }
                            // getSEActivity can be null if the fragment is detached before the
                            // server answers, so the failure is handed on only while it is
                            // attached.
                            if (getSEActivity() != null) {
                                getSEActivity().handleAPIFailure(failureCode);
                            }
                        }
                    });
                } catch (Exception e) {
                    SELog.e(TAG, e.getMessage());
                }
            } else {
                showAlertDialog(getString(R.string.alert_title), getString(R.string.noInternetConnection));
            }

        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }


    }
}
