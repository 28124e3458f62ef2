/*
 * Shows a list of question-and-answer pairs held by the app's data model controller. onCreateView
 * creates an empty backing list and its adapter, then binds them to the ListView.
 * onActivityCreated then fills that list, straight away when the controller already holds FAQs, or
 * after a network fetch when it holds none. Both paths go through addFaqListValues and then
 * notifyDataSetChanged, so mFaqList must exist before onActivityCreated runs.
 */
package com.bradavik.detection.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;
import com.bradavik.detection.adapters.SEFAQAdapter;
import com.bradavik.detection.datamodels.SEDataModelResponseHandler;
import com.bradavik.detection.datamodels.SEFaq;
import com.bradavik.detection.helper.SEUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * This is used to display the FAQs.
 */
public class SEFAQFragment extends SEBaseFragment {

    /**
     * Each inner list holds the question at index 0 and the answer at index 1; the adapter is
     * given this same instance, so rows appended later appear after notifyDataSetChanged.
     */
    private ArrayList<ArrayList<String>> mFaqList;
    private SEFAQAdapter mFaqAdapter;

    private final String TAG = getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.se_fragment_faq, container, false);
        Context context = getActivity();

        ListView lvFaq = (ListView) rootView.findViewById(R.id.listView_faq);
        TextView tvNoFaq = (TextView) rootView.findViewById(R.id.textView_noFaq);
        mFaqList = new ArrayList<>();
        mFaqAdapter =
                new SEFAQAdapter(context, mFaqList);
        lvFaq.setAdapter(mFaqAdapter);
        // tvNoFaq stays visible while mFaqList has no rows, for example during a fetch or after
        // the offline alert.
        lvFaq.setEmptyView(tvNoFaq);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);

            // A count of zero means nothing is loaded yet; with no network the alert is shown and
            // the list stays empty.
            if (SEApp.getInstance().getDataModelController().getFAQsCount() == 0) {
                if (SEUtilities.checkNetworkAvailability(getActivity())) {
                    callFaqApi();
                } else {
                    showAlertDialog(getString(R.string.alert_title), getString(R.string.noInternetConnection));
                }
            } else {
                addFaqListValues();
                mFaqAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * This method used to get the FAQs details
     */
    private void callFaqApi() {
        try {
            showProgressDialog(getString(R.string.se_loading));
            // The callbacks run after the request completes; onSuccess relies on the controller
            // now holding the fetched FAQs.
            SEApp.getInstance().getDataModelController().FAQs(getActivity(), new SEDataModelResponseHandler() {
                @Override
                public void onSuccess() {
                    hideProgressDialog();
                    addFaqListValues();
                    mFaqAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int status) {
                    hideProgressDialog();
                    if (getSEActivity() != null)
                        getSEActivity().handleAPIFailure(status);
                }
            });
        } catch (WindowManager.BadTokenException e) {
            SELog.e(TAG, "Caught window bad token exception when showing progress dialog: " + e.getMessage());
        } catch (NullPointerException e) {
            SELog.e(TAG, "Caught null pointer exception while making api call: " + e.getMessage());
        }
    }

    /**
     * This method used to add faq details to related array list
     */
    private void addFaqListValues() {
        try {
            List<SEFaq> faqs = SEApp.getInstance().getDataModelController().getFAQs();
            // Each SEFaq becomes one row, so three FAQs add three two-element lists; rows are
            // appended without clearing. A null list throws and is caught below, keeping any rows
            // already added.
            for (SEFaq faq : faqs) {
                ArrayList<String> faqItem = new ArrayList<>();
                faqItem.add(faq.getQuestion());
                faqItem.add(faq.getAnswer());
                mFaqList.add(faqItem);
            }
        } catch (NullPointerException e) {
            SELog.e(TAG, "Caught null pointer exception while adding faq values to array list: " + e.getMessage());
        }
    }

}
