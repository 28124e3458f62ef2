/*
 * Lets the user pick caregivers from the phone's contacts and sends the chosen numbers to the
 * server. Each onResume starts an asynchronous contact fetch, and onTaskCompleted stores the full
 * list in careGiverList and a filtered copy in careGiversSearchList, which is what the ListView
 * shows. Typing in the search box refilters careGiversSearchList from careGiverList and rebuilds
 * the adapter. Taps toggle selection on entries of that filtered list. The Next action counts and
 * collects selections from careGiverList, posts them through the data model controller, and on
 * success opens the confirm alert screen.
 */
package com.bradavik.detection.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;
import com.bradavik.detection.adapters.SECareGiverSetUpAdapter;
import com.bradavik.detection.datamodels.SEDataModelResponseHandler;
import com.bradavik.detection.helper.SEAsyncFetchMobileContact;
import com.bradavik.detection.helper.SECareGiver;
import com.bradavik.detection.helper.SEContactFetchInterface;
import com.bradavik.detection.helper.SEUtilities;
import com.bradavik.detection.widget.ClearableEditText;
import com.bradavik.detection.helper.SEAppConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In this screen, user can choose the caregivers to whom alerts need to be sent.
 */

public class SECareGiverActivity extends SEBaseActivity implements TextWatcher,SEContactFetchInterface {

    private ListView lvCaregiver;
    private ClearableEditText edtSearchContact;
    private TextView tvNoContact;
    private SECareGiverSetUpAdapter careGiverSetUpAdapter;
    private final String TAG = "SECareGiverActivity";
    /**
     * Adding is refused only once more than 24 are selected, so at most 25 can be picked. With 24
     * selected, a tap on an unselected row brings it to 25; with 25, the next such tap shows the
     * limit alert.
     */
    private final int CAREGIVER_COUNT_THRESHOLD=24;
    /**
     * Entries currently shown in the ListView; the position from an item click indexes into this
     * list, not into careGiverList.
     */
    private ArrayList<SECareGiver> careGiversSearchList=new ArrayList<SECareGiver>();
    /**
     * Full fetched contact list. Selection counting and the save request read this list, so
     * toggles made on search results only count if both lists hold the same SECareGiver objects.
     */
    private ArrayList<SECareGiver> careGiverList=new ArrayList<SECareGiver>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.se_activity_caregiver);
        // set custom action bar
        try {
            assert getSupportActionBar() != null;
            getSupportActionBar().setCustomView(R.layout.se_custom_action_bar_layout);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        } catch (NullPointerException e) {
            SELog.e(TAG, e.getMessage());
        }
        TextView tvActionbarTitle = (TextView) findViewById(R.id.textView_title);
        TextView tvNext = (TextView) findViewById(R.id.textView_next);
        TextView tvBack = (TextView) findViewById(R.id.btn_back);
        lvCaregiver=(ListView)findViewById(R.id.listView_careGiver_setup);
        edtSearchContact=(ClearableEditText)findViewById(R.id.editText_search_cgs);
        tvNoContact=(TextView)findViewById(R.id.textView_noContact_cgs);
        tvBack.setVisibility(View.INVISIBLE);
        tvActionbarTitle.setText(R.string.caregiver_screen_title);
        tvNext.setVisibility(View.VISIBLE);
        // The save is attempted only when the network check passes; otherwise the no-connection
        // alert is shown and nothing is sent.
        tvNext.setOnClickListener(view -> {
            try {
                if (SEUtilities.checkNetworkAvailability(SECareGiverActivity.this)) {
                    callSaveCaregiver();
                } else {
                    showAlertDialog(getString(R.string.alert_title), getString(R.string.noInternetConnection));
                }
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
        });
        edtSearchContact.addTextChangedListener(this);
        lvCaregiver.setOnItemClickListener((adapterView, view, position, id) -> {
            try {
                // At the cap a tap can still deselect an already selected contact, but selecting a
                // new one is blocked with an alert.
                if(getSelectedCount()>CAREGIVER_COUNT_THRESHOLD){
                    SECareGiver careGiver=careGiversSearchList.get(position);
                     if(!careGiver.isSelected()){
                         showAlertDialog(getString(R.string.alert_title), getString(R.string.limitCaregiverAdd));
                     }else{
                         careGiver.setSelected(!careGiver.isSelected());
                         careGiverSetUpAdapter.notifyDataSetChanged();
                     }
                }else{
                    SECareGiver careGiver=careGiversSearchList.get(position);
                    careGiver.setSelected(!careGiver.isSelected());
                    careGiverSetUpAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
        });
    }

    /**
     * Get the selected count from caregiver list
     * @return number of selected caregivers
     */
    private int getSelectedCount(){
        // Walks the whole careGiverList rather than the filtered view, so selections hidden by the
        // current search still count toward the limit.
        int k=0;
        for (int i=0;i<careGiverList.size();i++){
            SECareGiver careGiver=careGiverList.get(i);

            if(careGiver.isSelected()){
                k++;
            }
        }
        return k;
    }



    /*Call save care giver API */
    private void callSaveCaregiver() {
        try {
            SELog.d(TAG,"Care givers list size in call save caregiver: "+careGiversSearchList.size()+" contents : "+careGiversSearchList.toString());
            ArrayList<String> selectedCareGiversPhoneNumber = new ArrayList<String>();
            // Phone numbers are taken from the full list, so selections hidden by the current
            // search are still saved.
            for (int i = 0; i < careGiverList.size(); i++) {
                SECareGiver careGiver = careGiverList.get(i);
                if (careGiver.isSelected()) {
                    selectedCareGiversPhoneNumber.add(careGiver.getPhoneNumber());
                }
            }
            SELog.d(TAG,"Selected phone numbers list size : "+selectedCareGiversPhoneNumber.size()+" values: "+selectedCareGiversPhoneNumber.toString());
            // With nothing selected no request is made, and the user is asked to select caregivers
            // instead.
            if(selectedCareGiversPhoneNumber.size()>0) {
                showProgressDialog(null, getString(R.string.se_loading));
                JSONObject objectToSend = new JSONObject();
                JSONObject caregiverObject = new JSONObject();
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < selectedCareGiversPhoneNumber.size(); i++) {
                        jsonArray.put(selectedCareGiversPhoneNumber.get(i));
                    }
                    // Request body shape is {"care_giver":{"added_phone_numbers":[...]}}, with
                    // numbers in list order. If a put throws, the error is only logged and
                    // whatever was built is still sent.
                    caregiverObject.put("added_phone_numbers", jsonArray);
                    objectToSend.put("care_giver", caregiverObject);
                } catch (JSONException e) {
                    SELog.d(TAG, e.getLocalizedMessage());
                }
                SELog.d(TAG, "Care giver object to send : " + objectToSend.toString());
                SEApp.getInstance().getDataModelController().UpdateCareGiver(SECareGiverActivity.this, objectToSend, new SEDataModelResponseHandler() {
                    @Override
                    public void onSuccess() {
                        hideProgressDialog();
                        SELog.d(TAG,"Caregivers in database: "+SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber());
                        // Both extras are set true so the confirm screen knows it was opened from
                        // here; its back action then goes to the selected caregivers screen
                        // instead of simply finishing.
                        Intent testAlertIntent = new Intent(SECareGiverActivity.this, SEConfirmCaregiverAlertActivity.class);
                        testAlertIntent.putExtra(SEAppConstants.SHOW_SKIP_BUTTON, true);
                        testAlertIntent.putExtra(SEAppConstants.FROM_CAREGIVER_ACTIVITY, true);
                        startActivity(testAlertIntent);
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        hideProgressDialog();
                        // The progress dialog is closed on both outcomes, so it never stays up
                        // after the request ends.
                        handleAPIFailure(statusCode);
                    }
                });
            }else {
                showAlertDialog(getString(R.string.alert_title), getResources().getString(R.string.select_careGivers), false, null);
            }
        } catch (Resources.NotFoundException e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        try {
            // Refilters from careGiverList on every keystroke and replaces the adapter with a new
            // one over the filtered list.
            String searchString=edtSearchContact.getText().toString();
            careGiversSearchList.clear();
            SELog.d(TAG,"Searched list: "+ SEUtilities.getContactWhileSearch(careGiverList,searchString).size());
            careGiversSearchList.addAll(SEUtilities.getContactWhileSearch(careGiverList,searchString));
           SELog.d(TAG,"caregiver Searched list: "+ careGiversSearchList.size());
            setCareGiverSetUpAdapter(careGiversSearchList);
            // The clear icon shows only while the field has focus and holds text.
            if (edtSearchContact.isFocused()) {
                edtSearchContact.setClearIconVisible(!TextUtils.isEmpty(charSequence.toString()));
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /*Once all contacts are fetched callback for the contact sync, on this callback, this method will be called*/
    @Override
    public void onTaskCompleted(ArrayList<SECareGiver> contactsList) {
        try {
            // Both lists are replaced with fresh instances, so the adapter and search results
            // built on the old lists are dropped once the new adapter is set.
            careGiverList=new ArrayList<SECareGiver>();
            careGiverList.addAll(contactsList);
            careGiversSearchList=new ArrayList<SECareGiver>();
            careGiversSearchList.addAll(SEUtilities.getContactWhileSearch(careGiverList,edtSearchContact.getText().toString()));
            hideProgressDialog();
            // The list shown matches the search string typed so far, all contacts while it is empty.
            setCareGiverSetUpAdapter(careGiversSearchList);
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /*Set a adapter to show the caregivers list*/
    private void setCareGiverSetUpAdapter(ArrayList<SECareGiver> dataList) {
        try {
            // A new adapter is created on every refresh instead of updating the old one.
            // setEmptyView makes tvNoContact appear whenever the list has no rows, for example
            // when no contact matches the search.
            careGiverSetUpAdapter = new SECareGiverSetUpAdapter(SECareGiverActivity.this, dataList);
            lvCaregiver.setAdapter(careGiverSetUpAdapter);
            lvCaregiver.setEmptyView(tvNoContact);
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        // Contacts are reloaded on every resume, including when returning from another screen, so
        // both lists are rebuilt when that fetch completes.
        loadContacts();
        super.onResume();
    }

    /*Load the contacts from the ASyncTask call*/
    private void loadContacts() {
        try {
            showProgressDialog("", getString(R.string.se_loading));
            // The activity passes itself as the SEContactFetchInterface, so the fetch reports back
            // through onTaskCompleted, which also closes the progress dialog shown here.
            SEAsyncFetchMobileContact fetchContacts = new SEAsyncFetchMobileContact( SECareGiverActivity.this, this);
            fetchContacts.execute();
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }
}
