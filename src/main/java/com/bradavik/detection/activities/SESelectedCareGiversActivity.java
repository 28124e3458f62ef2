/*
 * Loads the user's caregivers from the server, looks up each caregiver's phone number in the
 * device contacts to get a name and photo, then fetches the device contacts asynchronously and
 * shows two groups in an expandable list: current caregivers and contacts that can be added. The
 * load runs in this order: getCareGiversDetails, addCaregiversValues, SEAsyncFetchMobileContact,
 * onTaskCompleted, and finally setCurrentCareGiverDetailAdapter builds the list. The adapter calls
 * back into this activity to add or remove a caregiver. Each request sends a small JSON body, and
 * on success the entry moves between the two lists and the list is rebuilt, filtered by the search
 * text. A local counter caps additions at 25 and is changed back whenever a request cannot be sent
 * or fails.
 */
package com.bradavik.detection.activities;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract.PhoneLookup;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class SESelectedCareGiversActivity extends SEBaseActivity implements
		SEContactFetchInterface, SECaregiverAddInterface {
	private final String TAG = "SESelectedCGActivity";
	private SECareGiverDetailAdapter mSeCaregiverDetailAdapter;
	/**
	 * Maps each group header to its rows. The LinkedHashMap keeps insertion order, so group 0 is
	 * the current caregivers and group 1 is the addable contacts, matching mHeaderValues.
	 */
	private Map<String, ArrayList<SECareGiver>> mCareGiversList;
	private ArrayList<String> mHeaderValues;
	/**
	 * Static, so the list outlives this instance. It is replaced on every load and may hold a
	 * single null placeholder when there are no real caregivers.
	 */
	public static ArrayList<SECareGiver> mCurrentCareGiverList;
	/**
	 * mAddCareGiverList holds the device contacts that are not current caregivers.
	 * mCareGiverAddSearchList is the filtered copy that is actually shown in the add group.
	 */
	private ArrayList<SECareGiver> mAddCareGiverList, mCareGiverAddSearchList;
	private ClearableEditText edtSearchCaregiver;
	/**
	 * Scroll position saved while scrolling and restored after every adapter rebuild, so adding or
	 * removing a row does not jump the list back to the top.
	 */
	private int mExpListIndex, mExpListTop = 0;
	private String TYPE_REMOVE = "0", TYPE_ADD = "1";
	ExpandableListView lvCareGivers;
	RelativeLayout rlRetry;
	/**
	 * Local caregiver count used to enforce the 25-caregiver limit before any request is sent.
	 */
	private int caregiverCount=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.se_fragment_caregiver_setup);
		// Keeps the soft keyboard closed when the screen opens, even though the search field is on
		// screen.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Guards against a missing support action bar; the title and next views below are found
		// through the activity instead.
		try {
			getSupportActionBar().setCustomView(
					R.layout.se_custom_action_bar_layout);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
		} catch (NullPointerException e) {
			SELog.e(TAG, e.getMessage());
		}

		TextView tvActionbarTitle = (TextView) findViewById(R.id.textView_title);
		TextView tvNext = (TextView) findViewById(R.id.textView_next);
		lvCareGivers = (ExpandableListView) findViewById(R.id.listView_careGivers);
		edtSearchCaregiver = (ClearableEditText) findViewById(R.id.editText_search_contact);
		rlRetry = (RelativeLayout) findViewById(R.id.relative_retry);
		Button btnRetry = (Button) findViewById(R.id.button_retry);

		tvActionbarTitle.setText(R.string.selected_caregiver_screen_title);
		tvNext.setVisibility(View.VISIBLE);

		tvNext.setOnClickListener(view -> {
			try {
				//check that the caregiver list is not empty and has no null element in it
				if (mCurrentCareGiverList.size() > 0 && !mCurrentCareGiverList.contains(null)) {
					// A null element only appears as the placeholder that
					// setCurrentCareGiverDetailAdapter inserts into an empty current group, so
					// this check means at least one real caregiver exists.
					Intent alertIntent = new Intent(
							SESelectedCareGiversActivity.this,
							SEConfirmCaregiverAlertActivity.class);
					alertIntent.putExtra(SEAppConstants.FROM_CAREGIVER_ACTIVITY, false);
					startActivity(alertIntent);
				} else {
					showAlertDialog(
							null,
							getResources().getString(
									R.string.select_careGivers),
							false, null);
				}

			} catch (Exception e) {
				SELog.e(TAG, e.getMessage());
			}
		});

		lvCareGivers
				.setOnGroupClickListener((parent, v, groupPosition, id) -> {
					try {
						if(parent.isGroupExpanded(groupPosition)) {
							parent.collapseGroup(groupPosition);
						} else {
							parent.expandGroup(groupPosition,false);
						}
						
					} catch (Exception e) {
						SELog.e(TAG, e.getMessage());
					}
					return true;
				});

		lvCareGivers.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				try {
					// Stores the first visible row and its top offset. If that row is partly
					// scrolled off (for example index 4 with top -30) and a second child exists,
					// the next row and its top are stored instead (index 5, top 40).
					mExpListIndex = lvCareGivers.getFirstVisiblePosition();

					View v = lvCareGivers.getChildAt(0);
					mExpListTop = (v == null) ? 0 : v.getTop();

					if (mExpListTop < 0
							&& lvCareGivers.getChildAt(1) != null) {

						mExpListIndex++;
						v = lvCareGivers.getChildAt(1);
						mExpListTop = v.getTop();
					}
				} catch (Exception e) {
					SELog.e(TAG, e.getMessage());
				}
			}
		});

		lvCareGivers.setItemsCanFocus(true);
		// Nothing is loaded here without a network connection; the retry button starts the same
		// load later.
		if (SEUtilities.checkNetworkAvailability(this))
			getCareGiversDetails();

		btnRetry.setOnClickListener(view -> getCareGiversDetails());

		edtSearchCaregiver.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int i,
									  int i1, int i2) {

				try {
					// Filters only while the list is shown, so typing while the retry layout is
					// visible does not rebuild the list.
					if (lvCareGivers.getVisibility() == View.VISIBLE)
						searchAndRefreshList(false);

					// The clear icon shows only while the field has focus and holds text.
					if(edtSearchCaregiver.isFocused())
						edtSearchCaregiver
								.setClearIconVisible(!TextUtils.isEmpty(charSequence
										.toString()));
				} catch (Exception e) {
					SELog.e(TAG, e.getMessage());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
										  int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

	}

	/**
	 * To search contact from added caregiver list.
	 * 
	 * @param expandAll whether all groups are expanded while a search text is entered
	 */
	private void searchAndRefreshList(boolean expandAll) {
		// Filters the addable contacts by the search text. With empty text every group is
		// expanded. With text, expandAll chooses between expanding all groups and expanding only the
		// "add" group.
		try {
			String searchString = edtSearchCaregiver.getText().toString();
			// The previous filter result is cleared and rebuilt from mAddCareGiverList, so each
			// keystroke filters the full addable list, not the last result.
			mCareGiverAddSearchList.clear();
			mCareGiverAddSearchList.addAll(SEUtilities.getContactWhileSearch(
					mAddCareGiverList, searchString));
			SELog.d(TAG, "caregiver search list size: "
					+ mCareGiverAddSearchList.size() + " mAddCareGiverList size : "
					+ mAddCareGiverList.size());
			if (!TextUtils.isEmpty(searchString)) {
				if (expandAll) 
					setCurrentCareGiverDetailAdapter(mCurrentCareGiverList,mCareGiverAddSearchList,true);
				else 
					setCurrentCareGiverDetailAdapter(mCurrentCareGiverList,mCareGiverAddSearchList,false);
				
			}else 
				setCurrentCareGiverDetailAdapter(mCurrentCareGiverList,mCareGiverAddSearchList,true);
			
		} catch (Exception e) {
			SELog.e(TAG, e.getMessage());
		}

	}

	/**
	 * To fetch care giver Details from server.
	 */
	private void getCareGiversDetails() {
		try {
			// This dialog stays up through the server call, the contact lookups and the async
			// contact fetch. It is hidden in onFailure below or in onTaskCompleted.
			showProgressDialog(null, getString(R.string.se_loading));
			SEApp.getInstance().getDataModelController()
					.CareGiverDetails(this, new SEDataModelResponseHandler() {
						@Override
						public void onSuccess() {
							SELog.d(TAG, "success of caregivers");
							lvCareGivers.setVisibility(View.VISIBLE);
							rlRetry.setVisibility(View.GONE);
							// Builds the current caregiver list from the data the controller now
							// holds and starts the device contact fetch.
							addCaregiversValues();
						}

						@Override
						public void onFailure(int statusCode) {
							hideProgressDialog();
							showAlertDialog(
									getString(R.string.alert_title),
									getString(R.string.something_wentWrong),
									false, (dialog, which) -> {
										// The list is swapped for the retry layout only after the
										// user confirms the dialog.
										if (which == DialogInterface.BUTTON_POSITIVE) {
											lvCareGivers.setVisibility(View.GONE);
											rlRetry.setVisibility(View.VISIBLE);
										}
									});
						}
					});
		} catch (Exception e) {
			SELog.e(TAG, e.getMessage());
		}

	}

	@Override
	public void onTaskCompleted(ArrayList<SECareGiver> dataList) {

		try {
			SELog.d(TAG, "entered onTaskCompleted");
			mAddCareGiverList = dataList;
			// Drops contacts that compare equal to an entry in the current list, so a person is
			// not offered for adding while already a caregiver.
			mAddCareGiverList.removeAll(mCurrentCareGiverList);

			hideProgressDialog();
			// Clearing the text can fire the text watcher and refresh once. The call below then
			// rebuilds with every group expanded.
			edtSearchCaregiver.setText("");

			setCurrentCareGiverDetailAdapter(mCurrentCareGiverList,mAddCareGiverList,true);
			
		} catch (Exception e) {
			SELog.e(TAG, e.getMessage());
		}
	}
	
	@Override
	public void addToCurrentCaregiverSection(String careGiverPhoneNumber) {
		try
		{
			SELog.d(TAG,"Caregiver to remove from add caregivers section : "+careGiverPhoneNumber);
			SELog.d(TAG,"Current caregiverCount before: "+caregiverCount);
			
			//The check has been added such that a user cannot add more that 25 caregivers. 
			if(caregiverCount<25)
			{
				// The count is raised before the request is sent, so quick repeated taps are
				// counted too. For example, at 24 a tap raises it to 25 and the next tap shows the
				// limit alert. It is lowered again if the request cannot be sent or fails.
				caregiverCount++;
				addAsCurrentCaregiver(careGiverPhoneNumber);
				
			}
			else
			{
				showAlertDialog(getString(R.string.alert_title), getString(R.string.limitCaregiverAdd));
			}
		}
		catch(Exception exception)
		{
			SELog.e(TAG, exception.getMessage());
		}
		
		
	}
	
	@Override
	public void removeFromCurrentCaregiver(String careGiverToRemove)
	{
		try
		{
			// With a count of zero no request is sent and a generic error is shown instead.
			if(caregiverCount>0)
			{
				caregiverCount--;
				removeCurrentCaregiver(careGiverToRemove);		
				
			}
			else
			{
				showAlertDialog(getString(R.string.alert_title), getString(R.string.something_wentWrong));
			}
		}
		catch(Exception exception)
		{
			SELog.e(TAG, exception.getMessage());
		}
	}
	
	private void addAsCurrentCaregiver(String careGiverToAdd)
	{
		try
		{
			if (SEUtilities.checkNetworkAvailability(this))
				callCareGiverUpdateAPI(constructJsonObject(careGiverToAdd, true));
			else 
			{
				// Undoes the increment from addToCurrentCaregiverSection because no request was
				// sent.
				caregiverCount--;
				showAlertDialog(getString(R.string.alert_title), getString(R.string.noInternetConnection));
			}
		}
		catch(Exception exception)
		{
			SELog.e(TAG, exception.getMessage());
		}
	}

	/**
	 * To add Care giver details to the list.
	 */
	final void addCaregiversValues() {
		try {
			// Creates fresh containers on every load. The static list is replaced by a new object,
			// not cleared.
			mCurrentCareGiverList = new ArrayList<>();
			mCareGiverAddSearchList = new ArrayList<>();
			mCareGiversList = new LinkedHashMap<>();
			String contactName;
			
			
			// Reads the server list that the controller holds after CareGiverDetails succeeded.
			List<SECareGiverModel> careGiversDetails = SEApp.getInstance().getDataModelController().getCareGiverDetails();
			SELog.d(TAG,"Caregiver details : "+ careGiversDetails.toString());
			String contactPhoneNumber;
			// The local count starts from the server's list size and is then adjusted by each add
			// or remove request, and changed back when the request cannot be sent or fails.
			caregiverCount=careGiversDetails.size();

			/*
			 * Each caregiver's phone number is looked up in the phone contacts
			 * to fetch the contact name and photo thumbnail.
			 */
			for (int i = 0; i < careGiversDetails.size(); i++) {
				showProgressDialog(null, getString(R.string.se_loading));

				contactPhoneNumber = careGiversDetails.get(i).getPhoneNumber();
				// PhoneLookup matches device contacts by phone number; the number is URI-encoded
				// so characters such as '+' or '#' survive in the path.
				Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(contactPhoneNumber));
				ContentResolver contentResolver = getContentResolver();
				Cursor contactSearch = contentResolver.query(uri,
						new String[]{BaseColumns._ID,
							PhoneLookup.DISPLAY_NAME,
							PhoneLookup.PHOTO_THUMBNAIL_URI}, null, null, null);
				String photoUri;
				String contactId;
				
					try {
						
						// Only the first matching contact row is used when several contacts share
						// the number.
						if (contactSearch != null && contactSearch.getCount() > 0) {
							
							contactSearch.moveToNext();
	
							contactName = contactSearch.getString(
									contactSearch.getColumnIndex(PhoneLookup.DISPLAY_NAME));
							
							contactId = contactSearch.getString(
									contactSearch.getColumnIndex(BaseColumns._ID));

							photoUri = contactSearch.getString(
									contactSearch.getColumnIndex(
											PhoneLookup.PHOTO_THUMBNAIL_URI));
							
							SECareGiver careGiver = new SECareGiver();
							careGiver.setId(contactId);
							careGiver.setName(contactName);
							careGiver.setPhoneNumber(contactPhoneNumber);
							careGiver.setUserImageUri(photoUri);
							mCurrentCareGiverList.add(careGiver);
	
						} else {
							SELog.d(TAG, "Contact search value : "
									+ (contactSearch != null ? contactSearch
											.toString() : null));
	
							// With no matching contact, the phone number doubles as the display
							// name so the row still shows, and it still sorts by name.
							SECareGiver careGiver = new SECareGiver();
							careGiver.setId(null);
							careGiver.setName(contactPhoneNumber);
							careGiver.setPhoneNumber(contactPhoneNumber);
							careGiver.setUserImageUri(null);
							mCurrentCareGiverList.add(careGiver);
	
						}
						
	
					} 
					finally {
						// The cursor is closed even if reading a column throws.
						if(contactSearch!=null)
							contactSearch.close();
						else
							SELog.d(TAG, "contactSearch not closed");
					}
				
				if (mCurrentCareGiverList.size() == careGiversDetails.size())
					SELog.d(TAG, "Both lists size are equal");
				else {
					SELog.d(TAG,"care givers details are not fetched");
				}
			}
			// Runs the device contact fetch off the main thread; this activity is passed as the
			// listener that receives onTaskCompleted.
			new SEAsyncFetchMobileContact(this, this).execute();


		} catch (Exception e) {
			SELog.e(TAG, e.getMessage());
		}
	}

	/**
	 * Rebuilds the whole adapter from the two lists. It requires addCaregiversValues to have
	 * created mCareGiversList. expandGroup chooses between expanding both groups and expanding
	 * only the add group.
	 */
	private void setCurrentCareGiverDetailAdapter(ArrayList<SECareGiver> currentCareGiverList, ArrayList<SECareGiver> addCareGiverList,boolean expandGroup) 
	{
		try 
		{

			mCareGiversList.clear();
			// Sorts in place, so the caller's list (usually mCurrentCareGiverList itself) is
			// reordered too.
			Collections.sort(currentCareGiverList,new CaregiverSorting());
			Collections.sort(addCareGiverList, new CaregiverSorting());

			// The add group gets its own copy, so the placeholder added below never goes into
			// mAddCareGiverList.
			mCareGiverAddSearchList = new ArrayList<>();
			mCareGiverAddSearchList.addAll(addCareGiverList);

			mHeaderValues = new ArrayList<>();

			// Every branch adds the same two headers. An empty group receives one null entry so it
			// still has a row. For example, with 3 current caregivers and no matching contacts,
			// the groups hold 3 rows and [null]. In the branches where the current group is empty,
			// the null goes into the caller's list, which is why the next button and the add
			// success path check for it.
			if (mCareGiverAddSearchList.size() == 0 && currentCareGiverList.size() != 0) 
			{

					mHeaderValues.add(getString(R.string.currentCaregivers));
					mHeaderValues.add(getString(R.string.addCaregiver));
					mCareGiversList.put(mHeaderValues.get(0), currentCareGiverList);

					SECareGiver careGiver = null;
					mCareGiverAddSearchList.add(careGiver);
					mCareGiversList.put(mHeaderValues.get(1),mCareGiverAddSearchList);
			}	
			else if (currentCareGiverList.size() == 0 && mCareGiverAddSearchList.size() != 0)
			{

					mHeaderValues.add(getString(R.string.currentCaregivers));
					mHeaderValues.add(getString(R.string.addCaregiver));

					SECareGiver careGiver = null;
					currentCareGiverList.add(careGiver);
					mCareGiversList.put(mHeaderValues.get(0), currentCareGiverList);
					mCareGiversList.put(mHeaderValues.get(1),mCareGiverAddSearchList);

			} 
			else if (mCareGiverAddSearchList.size() == 0 && currentCareGiverList.size() == 0) 
			{

					mHeaderValues.add(getString(R.string.currentCaregivers));
					mHeaderValues.add(getString(R.string.addCaregiver));

					SECareGiver careGiver = null;
					currentCareGiverList.add(careGiver);
					mCareGiverAddSearchList.add(careGiver);

					mCareGiversList.put(mHeaderValues.get(0), currentCareGiverList);
					mCareGiversList.put(mHeaderValues.get(1),mCareGiverAddSearchList);

			} 
			else
			{

					mHeaderValues.add(getString(R.string.currentCaregivers));
					mHeaderValues.add(getString(R.string.addCaregiver));
					mCareGiversList.put(mHeaderValues.get(0), currentCareGiverList);
					mCareGiversList.put(mHeaderValues.get(1),mCareGiverAddSearchList);

			}
				

			// The adapter gets the current search text and this activity as the add/remove
			// callback.
			mSeCaregiverDetailAdapter = new SECareGiverDetailAdapter(this,
					mHeaderValues, mCareGiversList, this,
					edtSearchCaregiver.getText().toString());

			lvCareGivers.setAdapter(mSeCaregiverDetailAdapter);
			lvCareGivers.setSelectionFromTop(mExpListIndex, mExpListTop);

			// mHeaderValues always holds two headers here. With expandGroup false, group 1 is
			// expanded on each pass and group 0 is not expanded.
			for (int i = 0; i < mHeaderValues.size(); i++) 
			{
				if (expandGroup)
					lvCareGivers.expandGroup(i);
				else {
					if (mHeaderValues.size() > 1)
						lvCareGivers.expandGroup(1);
					else
						lvCareGivers.collapseGroup(0);
				}
			}

		} catch (Exception e) 
		{	
			SELog.e(TAG, e.getMessage());
		}
	}

	private void removeCurrentCaregiver(String careGiverToRemove) 
	{
		try 
		{
			// Clearing the search first can refresh the list through the text watcher before the
			// request is sent.
			edtSearchCaregiver.setText("");
			if (SEUtilities.checkNetworkAvailability(this))
				callCareGiverUpdateAPI(constructJsonObject(careGiverToRemove, false));
			else 
			{
				// Undoes the decrement from removeFromCurrentCaregiver because no request was
				// sent.
				caregiverCount++;
				showAlertDialog(getString(R.string.alert_title), getString(R.string.noInternetConnection));
			}

		} 
		catch (Exception e) 
		{
			SELog.e(TAG, e.getMessage());
		}

	}

	/**
	 * Builds {"care_giver":{"added_phone_numbers":[number]}}, or the same with
	 * "deleted_phone_numbers" when isAdded is false. The success and failure handlers read that
	 * key back to know which operation ran.
	 */
	private JSONObject constructJsonObject(String careGiverPhoneNumber,boolean isAdded) {

		JSONObject objectToSend = new JSONObject();
		JSONObject caregiverJsonObject = new JSONObject();
		JSONArray phoneNumberJsonArray = new JSONArray();

		try {
			phoneNumberJsonArray.put(careGiverPhoneNumber);

			if (isAdded)
				caregiverJsonObject.put("added_phone_numbers",
						phoneNumberJsonArray);
			else
				caregiverJsonObject.put("deleted_phone_numbers",
						phoneNumberJsonArray);

			objectToSend.put("care_giver", caregiverJsonObject);

		} catch (JSONException e) {
			SELog.e(TAG, e.getMessage());
		}

		return objectToSend;

	}

	/**
	 * Sends one add or remove request and, on success, moves the matching caregiver between the
	 * local lists and rebuilds the list.
	 */
	private void callCareGiverUpdateAPI(final JSONObject objectToSend) {

		try {
			if (SEUtilities.checkNetworkAvailability(this)) 
			{
				try {
					SEApp.getInstance()
							.getDataModelController()
							.UpdateCareGiver(
									this,
									objectToSend,
									new SEDataModelResponseHandler() {
										@Override
										public void onSuccess() {
											try {
												SEApp.getInstance().sendEventToAnalytics(
														SEKeys.caregiverUpdateLabel,
														SEKeys.caregiverUpdateAction,
														SEKeys.caregiverUpdateLabel);
												
	
												// The direction of the change is taken from the
												// request body itself, not from separate state.
												JSONObject caregiverJsonObject = objectToSend
														.getJSONObject("care_giver");
												if (caregiverJsonObject
														.has("added_phone_numbers")) {
													JSONArray array = caregiverJsonObject
															.getJSONArray("added_phone_numbers");
													if (array.length() > 0) {
														String careGiverPhoneNumber = "";
														// Finds the first addable contact whose number
														// matches the sent number, ignoring case. Only index
														// 0 of the array is used.
														for (int i = 0; i < mAddCareGiverList
																.size(); i++) {
															careGiverPhoneNumber = array
																	.getString(0);
															if (mAddCareGiverList
																	.get(i)
																	.getPhoneNumber()
																	.equalsIgnoreCase(
																			careGiverPhoneNumber)) {

																SELog.d(
																		TAG,
																		"Caregiver added to mCurrentCareGiverList : "
																				+ mAddCareGiverList.get(
																								i)
																						.getPhoneNumber());
																// The empty-group placeholder is removed so the
																// current list holds only real caregivers once one
																// is added.
																if (mCurrentCareGiverList
																		.contains(null))
																	mCurrentCareGiverList
																			.remove(null);
																mCurrentCareGiverList
																		.add(mAddCareGiverList
																				.get(i));
																mAddCareGiverList
																		.remove(i);
																// Records the number in the shared static list, at
																// most once.
																if(!SEAppConstants.currentlyAddedCaregivers.contains(careGiverPhoneNumber))
																{
																	SEAppConstants.currentlyAddedCaregivers.add(careGiverPhoneNumber);
																}
																// Stops after the first match; remove(i) has shifted
																// the later indexes anyway.
																break;
															} else
																SELog.d(TAG,
																		"Caregiver not removed from mAddCareGiverList ");
														}
													}
													// Rebuilds with both groups expanded after an add.
													searchAndRefreshList(true);

												} else if (caregiverJsonObject
														.has("deleted_phone_numbers")) {
													JSONArray array = caregiverJsonObject
															.getJSONArray("deleted_phone_numbers");
													if (array.length() > 0) {
														String careGiverPhoneNumber = array
																.getString(0);
														// Looks for the removed caregiver among the current
														// ones and moves it back to the addable contacts.
														for (int i = 0; i < mCurrentCareGiverList
																.size(); i++) {
															SELog.d(
																	TAG,
																	"current caregiver id:"
																			+ mCurrentCareGiverList
																					.get(
																							i)
																					.getPhoneNumber());

															if (mCurrentCareGiverList
																	.get(i)
																	.getPhoneNumber()
																	.equalsIgnoreCase(
																			careGiverPhoneNumber)) {

																mAddCareGiverList
																		.add(mCurrentCareGiverList
																				.get(i));
																mCurrentCareGiverList
																		.remove(i);
																if(SEAppConstants.currentlyAddedCaregivers.contains(careGiverPhoneNumber))
																{
																	SEAppConstants.currentlyAddedCaregivers.remove(SEAppConstants.currentlyAddedCaregivers.indexOf(careGiverPhoneNumber));
																}
																break;
															} else
																SELog.d(TAG,
																		"Caregiver not removed from mAddCareGiverList ");
														}
													}
													// After a removal, only the add group is expanded
													// when search text is present; with empty text both
													// groups are expanded.
													searchAndRefreshList(false);
												}
											} catch (JSONException e) {
												SELog.e(TAG, e.getMessage());
											}
										}

										@Override
										public void onFailure(
												int statusCode) {

											// Undoes the count change made before this add or remove was sent.
											caregiverCount += objectToSend.optJSONObject("care_giver").has("added_phone_numbers") ? -1 : 1;

											// Redraws the existing rows so the adapter shows the
											// list unchanged after the failed request.
											if (mSeCaregiverDetailAdapter != null) 
												mSeCaregiverDetailAdapter.notifyDataSetChanged();
											
											SEApp.getInstance()
													.sendEventToAnalytics(
															SEKeys.caregiverUpdateLabel,
															SEKeys.caregiverUpdateActionFailure,
															SEKeys.caregiverUpdateLabel);
											// Status-code handling is delegated to the base
											// activity.
											handleAPIFailure(statusCode);

										}
									});
					
				} catch (Exception e) {
					SELog.e(TAG, e.getMessage());
				}

			} else
				showAlertDialog(getString(R.string.alert_title),
						getString(R.string.noInternetConnection));

		} catch (Exception e) {
			SELog.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Orders caregivers by name, ignoring case. For example, "alice" sorts before "Bob", and a
	 * number-only fallback name such as "5551234" sorts before both because '5' precedes the
	 * letters.
	 */
	private class CaregiverSorting implements Comparator<SECareGiver>
	{

		@Override
		public int compare(SECareGiver careGiver1, SECareGiver careGiver2) 
		{
			String careGiverName1=careGiver1.getName();
			String careGiverName2=careGiver2.getName();
			
			return careGiverName1.compareToIgnoreCase(careGiverName2);
		}
		
	}

}
