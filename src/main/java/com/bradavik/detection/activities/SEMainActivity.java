/*
 * Hosts the app's main screen: a navigation drawer swaps content fragments into one container, and
 * a custom action bar view shows the screen title and a Next button.
 * onNavigationDrawerItemSelected and onBackPressed choose the fragment, the title and whether Next
 * is visible. The title is kept in the static SEAppConstants.actionbar_title so that share, logout
 * and a recreated activity can show it again. setTitleText re-inflates the custom action bar view
 * and must run after isCaregiverScreenSelected is set, since that flag alone decides Next's
 * visibility. Leaving the caregiver screen clears the shared
 * SEAppConstants.currentlyAddedCaregivers list.
 */
package com.bradavik.detection.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;
import com.bradavik.detection.fragments.SECareGiverDetailFragment;
import com.bradavik.detection.fragments.SEFAQFragment;
import com.bradavik.detection.fragments.SEFeedbackFragment;
import com.bradavik.detection.fragments.SEHomeScreenFragment;
import com.bradavik.detection.fragments.SENavigationDrawerFragment;
import com.bradavik.detection.fragments.SEProfileFragment;
import com.bradavik.detection.helper.SEAppConstants;
import com.bradavik.detection.helper.SEUtilities;

/**
 * Activity class for Main Activity
 */
public class SEMainActivity extends SEBaseActivity implements SENavigationDrawerFragment.NavigationDrawerCallbacks {
    private final String TAG = "SEMainActivity";
    /**
     * Tag given to every home fragment transaction; onBackPressed looks it up to decide whether
     * back leaves the activity.
     */
    private final String TAG_HOME_FRAGMENT = "Home Screen";
    private final String TAG_PROFILE_FRAGMENT = "Profile Screen";
    /**
     * onCreate looks this tag up after recreation to decide whether Next should be shown again.
     */
    private final String TAG_CAREGIVER_FRAGMENT = "Caregiver Screen";
    private final String TAG_FEEDBACK_FRAGMENT = "Feedback Screen";
    private final String TAG_FAQ_FRAGMENT = "FAQ Screen";
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private SENavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Assigned in onCreate and again on each drawer selection; onBackPressed does nothing while it
     * is still null.
     */
    private FragmentManager fragmentManager;
    /**
     * Assigned by setTitleText and onNavigationDrawerItemSelected; the title view found in
     * onCreate is a local variable, so this field stays null until setTitleText runs, and
     * showHomeScreen skips its whole body while it is null.
     */
    private TextView tvActionBarTitle;
    private TextView tvNext;
    /**
     * Flipped each time the drawer fragment handles an options item, and reset to false on every
     * drawer selection; both values lead to the same setTitleText call.
     */
    private boolean navigationTitle = false;
    /**
     * Read only by setTitleText to show or hide Next; set true only for drawer position 3 or a
     * caregiver fragment found after recreation.
     */
    private boolean isCaregiverScreenSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hides Next after the custom view is installed, because only the caregiver screen shows
        // it and setTitleText decides that later in this method.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.se_activity_main);

        //Set the custom view for action bar title
        try {
            assert getSupportActionBar() != null;
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setCustomView(R.layout.se_custom_action_bar_layout);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            tvNext = findViewById(R.id.textView_next);
            tvNext.setVisibility(View.GONE);
        } catch (NullPointerException e) {
            // A missing action bar surfaces here as a NullPointerException and is logged, leaving
            // the title setup below to continue.
            SELog.e(TAG, e.getMessage());
        }

        //Setting title to action bar
        TextView tvActionBarTitle = findViewById(R.id.textView_title);

        try {
            // The drawer fragment comes from the layout, so setUp needs the drawer layout and
            // toolbar from the same content view that setContentView just inflated.
            mNavigationDrawerFragment = (SENavigationDrawerFragment)
                    getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);


            // Set up the drawer.
            Toolbar toolbar = findViewById(R.id.toolbar);
            mNavigationDrawerFragment.setUp((DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

            // After a configuration change the existing content fragment and the stored title are
            // kept. Only a fresh start installs the home fragment and resets the title.
            fragmentManager = getSupportFragmentManager();
            if (savedInstanceState == null || !mConfigurationChanged) {
                //Set initial page fragment
                fragmentManager.beginTransaction().replace(R.id.container, new SEHomeScreenFragment(), TAG_HOME_FRAGMENT).commit();
                //Maintain a temporary copy of screen title
                SEAppConstants.actionbar_title = "  " + getResources().getString(R.string.se_actionbar_home_title);
            }
            // Shows either the home title just stored or the title kept from the previous screen.
            tvActionBarTitle.setText(SEAppConstants.actionbar_title);
            // A caregiver screen kept across a configuration change shows Next again.
            isCaregiverScreenSelected = fragmentManager.findFragmentByTag(TAG_CAREGIVER_FRAGMENT) != null;
            // Must follow the flag above: it re-installs the custom view, re-finds both views into
            // the fields and sets Next's visibility from isCaregiverScreenSelected.
            setTitleText();
        } catch (Resources.NotFoundException e) {
            // A missing string or layout resource stops the drawer and title setup at that point,
            // but the help-screen launch below still runs.
            SELog.e(TAG, e.getMessage());
        }

        try {
            // When launched with "StartHelpActivity" true, the seizure id is passed on to
            // SEHelpActivity; it defaults to 0 when the extra is absent. The help screen opens on
            // top of this one, only on a fresh start: a recreated screen keeps the same intent.
            if (savedInstanceState == null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean(SEAppConstants.START_HELP_ACTIVITY)) {
                int newSeizureId = getIntent().getIntExtra(SEAppConstants.BUNDLE_KEY_NEW_SEIZURE_ID, 0);

                Intent helpIntent = new Intent(SEMainActivity.this, SEHelpActivity.class);
                helpIntent.putExtra(SEAppConstants.BUNDLE_KEY_NEW_SEIZURE_ID, newSeizureId);
                startActivity(helpIntent);
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());

        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            // If onCreate failed before the drawer fragment was found, the null drawer fragment is
            // caught and logged here rather than crashing.
            super.onPostCreate(savedInstanceState);
            // Sync the toggle state after onRestoreInstanceState has occurred.
            mNavigationDrawerFragment.getDrawerToggle().syncState();
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        try {
            // Resetting here means the next drawer toggle press through onOptionsItemSelected sets
            // it back to true.
            navigationTitle = false;
            // update the main content by replacing fragments
            fragmentManager = getSupportFragmentManager();

            //get the title for toolbar
            assert getSupportActionBar() != null;
            // The custom view is set again and both views re-found so that the title and Next
            // calls below act on the view that is currently shown.
            getSupportActionBar().setCustomView(R.layout.se_custom_action_bar_layout);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            tvActionBarTitle = findViewById(R.id.textView_title);
            tvNext = findViewById(R.id.textView_next);
            // Next opens the confirm screen only when the caregiver list is non-null, non-empty
            // and holds no null entry; for example a list of one caregiver and one null shows the
            // select-caregivers alert instead.
            tvNext.setOnClickListener(view -> {
                if (SECareGiverDetailFragment.mCurrentCareGiverList != null && SECareGiverDetailFragment.mCurrentCareGiverList.size() > 0 && !SECareGiverDetailFragment.mCurrentCareGiverList.contains(null)) {
                    //Launch alert dialog with caregiver details
                    Intent alertIntent = new Intent(SEMainActivity.this, SEConfirmCaregiverAlertActivity.class);
                    // False marks this launch as coming from the main screen rather than from the
                    // caregiver activity.
                    alertIntent.putExtra(SEAppConstants.FROM_CAREGIVER_ACTIVITY, false);
                    startActivity(alertIntent);
                } else {
                    showAlertDialog(getString(R.string.alert_title), getResources().getString(R.string.select_careGivers), false, null);
                }
            });

            // Position 3 is the caregiver screen, the only one that shows Next. Positions 6 (share)
            // and 7 (logout) leave the content in place, so they keep the flag and show Next
            // again on the caregiver screen. Any other position, including unknown ones, hides Next.
            if (position == 3) {
                isCaregiverScreenSelected = true;
                tvNext.setVisibility(View.VISIBLE);
            } else if (position != SEAppConstants.SHARE_MENU_POSTION && position != SEAppConstants.LOG_OUT_MENU_POSTION) {
                isCaregiverScreenSelected = false;
                tvNext.setVisibility(View.GONE);
            }

            // Positions 1 to 5 replace the container's fragment under its tag and store the new
            // title; share and logout keep the current fragment and title.
            switch (position) {
                case 1:
                    // Every item except 3 discards caregivers added so far (logout only once
                    // confirmed). Only re-selecting the caregiver screen keeps a selection in progress.
                    SEAppConstants.currentlyAddedCaregivers.clear();
                    showHomeScreen();
                    break;
                case 2:
                    SEAppConstants.currentlyAddedCaregivers.clear();
                    tvActionBarTitle.setText(getResources().getString(R.string.se_actionbar_profile_title));
                    // Stored as well as shown so that share, logout, the default case and a
                    // recreated activity can restore it.
                    SEAppConstants.actionbar_title = getResources().getString(R.string.se_actionbar_profile_title);
                    fragmentManager.beginTransaction().replace(R.id.container, new SEProfileFragment(), TAG_PROFILE_FRAGMENT).commit();
                    break;

                case 3:
                    tvActionBarTitle.setText(R.string.se_select_caregivers_title);
                    // Share and logout compare the stored title with this exact string to decide
                    // whether Next should show again.
                    SEAppConstants.actionbar_title = getResources().getString(R.string.se_select_caregivers_title);
                    fragmentManager.beginTransaction().replace(R.id.container, new SECareGiverDetailFragment(), TAG_CAREGIVER_FRAGMENT).commit();
                    break;

                case 4:
                    SEAppConstants.currentlyAddedCaregivers.clear();
                    tvActionBarTitle.setText(getResources().getString(R.string.se_feedback_title));
                    SEAppConstants.actionbar_title = getResources().getString(R.string.se_feedback_title);
                    fragmentManager.beginTransaction().replace(R.id.container, new SEFeedbackFragment(), TAG_FEEDBACK_FRAGMENT).commit();
                    break;

                case 5:
                    SEAppConstants.currentlyAddedCaregivers.clear();
                    tvActionBarTitle.setText(getResources().getString(R.string.se_actionbar_FAQ_title));
                    SEAppConstants.actionbar_title = getResources().getString(R.string.se_actionbar_FAQ_title);
                    fragmentManager.beginTransaction().replace(R.id.container, new SEFAQFragment(), TAG_FAQ_FRAGMENT).commit();
                    break;

                case SEAppConstants.SHARE_MENU_POSTION:
                    SEAppConstants.currentlyAddedCaregivers.clear();
                    // The content is not replaced, so the title stored for the current screen is
                    // shown again.
                    tvActionBarTitle.setText(SEAppConstants.actionbar_title);
                    final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));
                    // With a stored user name the text also gets the help message and a sign-off
                    // with that name; otherwise it is just the message and store link.
                    if (SEApp.getInstance().getPrefs().getUserName() != null) {
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.message_content) + " " + getResources().getString(R.string.play_store_link) + getResources().getString(R.string.help_others) + "\n\nThanks!\n\n" + SEApp.getInstance().getPrefs().getUserName());
                    } else {
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.message_content) + " " + getResources().getString(R.string.play_store_link));
                    }
                    // The chooser lets the user pick the sending app; this activity stays
                    // underneath with its content unchanged.
                    startActivity(Intent.createChooser(intent, "Share via"));
                    // For example, sharing while on the caregiver screen finds the stored title
                    // equal to the caregiver title and shows Next again.
                    if (SEAppConstants.actionbar_title.equals(getString(R.string.se_select_caregivers_title))) {
                        tvNext.setVisibility(View.VISIBLE);
                    }
                    break;

                case SEAppConstants.LOG_OUT_MENU_POSTION:
                    tvActionBarTitle.setText(SEAppConstants.actionbar_title);
                    if (SEAppConstants.actionbar_title.equals(getString(R.string.se_select_caregivers_title))) {
                        tvNext.setVisibility(View.VISIBLE);
                    }
                    // Nothing is cleared until the user confirms; any button other than positive
                    // leaves the session and local data intact.
                    showAlertDialog(getString(R.string.se_drawer_logout), getString(R.string.logout_alert), true, (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            SEAppConstants.currentlyAddedCaregivers.clear();
                            // Logged-out state, stored caregivers, seizure data, both alert-shown
                            // flags and the session token are all reset before the activity
                            // closes.
                            SEApp.getInstance().getPrefs().setLoginState(false);
                            SEApp.getInstance().getDataBaseHelper().deleteAllCareGivers();
                            SEApp.getInstance().getDataBaseHelper().deleteSeizureData();
                            SEApp.getInstance().getPrefs().setBluetoothCheckAlertShown(false);
                            SEApp.getInstance().getPrefs().setConfirmAlertShown(false);
                            SEUtilities.clearLoginSessionToken(SEMainActivity.this);
                            // Closing the activity ends the logged-in main screen once the stored
                            // data has been cleared.
                            finish();
                        }
                    });
                    break;

                default:
                    // Unknown positions keep the current content and only re-show the stored
                    // title.
                    tvActionBarTitle.setText(SEAppConstants.actionbar_title);
                    break;
            }
        } catch (Resources.NotFoundException | NullPointerException e) {
            // A missing resource or view ends the selection early and is logged; the fragment may
            // then stay unchanged.
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * If Home Screen is selcted in navigation drawer, show Home Screen
     */
    private void showHomeScreen() {
        try {
            if (tvActionBarTitle != null) {
                // Uses the same two leading spaces as onCreate, so the stored home title matches
                // whichever path set it.
                tvActionBarTitle.setText("  " + getResources().getString(R.string.se_actionbar_home_title));
                SEAppConstants.actionbar_title = "  " + getResources().getString(R.string.se_actionbar_home_title);
                fragmentManager.beginTransaction().replace(R.id.container, new SEHomeScreenFragment(), TAG_HOME_FRAGMENT).commit();
            }
        } catch (Resources.NotFoundException e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * Menu items inflated here go through onOptionsItemSelected, where the drawer fragment gets
     * the first chance to handle them.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.se_menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SELog.d(TAG, "Menu item: " + item.getItemId());
        // Hide the keyboard on Menu click
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Keeps the keyboard from staying open over the drawer or the next screen.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        boolean handled;

        // The drawer fragment handles the item first, such as the drawer toggle; only unhandled
        // items reach the base class.
        if (mNavigationDrawerFragment.onOptionsItemSelected(item)) {
            if (navigationTitle) {
                navigationTitle = false;
                setTitleText();
            } else {
                navigationTitle = true;
                setTitleText();
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Rebuilds the action bar title view: re-installs the custom view, re-finds both views,
     * attaches the Next listener, then sets Next's visibility from isCaregiverScreenSelected and
     * the text from the stored title.
     */
    private void setTitleText() {
        //Set the custom view for action bar title
        try {
            assert getSupportActionBar() != null;
            getSupportActionBar().setCustomView(R.layout.se_custom_action_bar_layout);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            tvActionBarTitle = findViewById(R.id.textView_title);
            tvNext = findViewById(R.id.textView_next);
            // Same rule as the drawer listener: the confirm screen opens only for a non-empty
            // caregiver list with no null entries, otherwise the alert is shown.
            tvNext.setOnClickListener(view -> {
                if (SECareGiverDetailFragment.mCurrentCareGiverList != null && SECareGiverDetailFragment.mCurrentCareGiverList.size() > 0 && !SECareGiverDetailFragment.mCurrentCareGiverList.contains(null)) {
                    //Launch alert dialog with caregiver details
                    Intent alertIntent = new Intent(SEMainActivity.this, SEConfirmCaregiverAlertActivity.class);
                    alertIntent.putExtra(SEAppConstants.FROM_CAREGIVER_ACTIVITY, false);
                    startActivity(alertIntent);
                } else {
                    showAlertDialog(getString(R.string.alert_title), getResources().getString(R.string.select_careGivers), false, null);
                }
            });
            if (isCaregiverScreenSelected) {
                tvNext.setVisibility(View.VISIBLE);
            } else {
                tvNext.setVisibility(View.GONE);
            }

            // The stored title, not a resource, is shown, so the text matches the last screen
            // chosen.
            tvActionBarTitle.setText(SEAppConstants.actionbar_title);
        } catch (Resources.NotFoundException e) {
            SELog.e(TAG, e.getMessage());
        }

    }

    @Override
    public void onBackPressed() {
        try {
            //checking if Home Fragmment is being displayed
            if (fragmentManager != null) {
                // Back leaves the activity only while the fragment tagged TAG_HOME_FRAGMENT is
                // visible. From any other screen it marks position 1 in the drawer, hides Next and
                // returns to the home screen.
                SEHomeScreenFragment currentFragment = (SEHomeScreenFragment) fragmentManager.findFragmentByTag(TAG_HOME_FRAGMENT);
                // The cast holds because only SEHomeScreenFragment instances are ever added under
                // this tag.
                if (currentFragment != null && currentFragment.isVisible()) {
                    super.onBackPressed();
                } else {
                    // Keeps the drawer's selected item in step with the home screen shown next.
                    mNavigationDrawerFragment.setStateSelectedPosition(1);
                    isCaregiverScreenSelected = false;
                    tvNext.setVisibility(View.GONE);
                    showHomeScreen();
                }
            } else {
                // Back does nothing at all in this state, and the activity stays open.
                SELog.d(TAG, "fragmentManager is null");
            }
        } catch (Resources.NotFoundException e) {
            SELog.e(TAG, "Caught resource not found exception in Main activity onBackPressed: " + e.getMessage());
        } catch (NullPointerException e) {
            // A null drawer fragment or Next view lands here, leaving the current screen
            // unchanged.
            SELog.e(TAG, "Caught null pointer exception in Main activity onBackPressed: " + e.getMessage());
        }

    }


}
