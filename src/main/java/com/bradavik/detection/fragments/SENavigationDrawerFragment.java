package com.bradavik.detection.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradavik.detection.R;
import com.bradavik.detection.SELog;
import com.bradavik.detection.adapters.SEDrawerAdapter;

import java.util.ArrayList;

/**
 * The navigation drawer of the main screen. Its rows are 0 the user, 1 Home, 2 Profile,
 * 3 Caregivers, 4 Feedback, 5 FAQ, 6 Share and 7 Logout. Choosing a row marks it, closes the
 * drawer and passes its position to the hosting activity. Row 1 is marked at start without
 * calling the activity.
 */
public class SENavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity that hosts this fragment.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private final String TAG = getClass().getSimpleName();
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private SEDrawerAdapter mDrawerAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            SELog.e(TAG, "Activity must implement NavigationDrawerCallbacks: " + e.getMessage());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.se_fragment_navigation_drawer, container, false);
        mDrawerListView = (ListView) rootView.findViewById(R.id.listView_drawer);

        // Row 0 shows the user's name and avatar, which the adapter reads from prefs itself.
        ArrayList<String> titles = new ArrayList<>();
        titles.add("");
        titles.add(getString(R.string.se_drawer_home));
        titles.add(getString(R.string.se_drawer_profile));
        titles.add(getString(R.string.se_drawer_caregivers));
        titles.add(getString(R.string.se_drawer_feedback));
        titles.add(getString(R.string.se_drawer_faq));
        titles.add(getString(R.string.se_drawer_share));
        titles.add(getString(R.string.se_drawer_logout));

        // Only row 0 has an icon: the default avatar, used while no avatar file is stored.
        ArrayList<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.default_user);
        for (int i = 1; i < titles.size(); i++) {
            icons.add(null);
        }

        mDrawerAdapter = new SEDrawerAdapter(getActivity(), titles, icons);
        mDrawerListView.setAdapter(mDrawerAdapter);
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        setStateSelectedPosition(1);

        return rootView;
    }

    /**
     * Makes the toggle the drawer's listener. With a toolbar, the toggle shows its indicator
     * there. Opening the drawer refreshes its rows.
     */
    public void setUp(DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Row 0 reads the name and avatar from prefs when bound: bind it again on opening.
                mDrawerAdapter.notifyDataSetChanged();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    /**
     * True when the toggle handled the item (the home button opens or closes the drawer).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item);
    }

    /**
     * Marks the row without calling the activity back.
     */
    public void setStateSelectedPosition(int position) {
        if (mDrawerListView != null) {
            mDrawerAdapter.setSelectedIndex(position);
            mDrawerListView.setItemChecked(position, true);
            mDrawerAdapter.notifyDataSetChanged();
        }
    }

    private void selectItem(int position) {
        // The list checks the clicked row itself.
        mDrawerAdapter.setSelectedIndex(position);
        mDrawerAdapter.notifyDataSetChanged();
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }
}
