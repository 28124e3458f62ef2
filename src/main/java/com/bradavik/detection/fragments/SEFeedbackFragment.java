/*
 * Collects two free-text answers, what the user likes and what they don't, and submits them
 * through the data model controller. Pressing submit hides the keyboard and checks the network.
 * callFeedbackAPI then requires both fields to be non-empty before it shows a progress dialog and
 * sends the text. On success the fields are cleared, an analytics event is sent and a confirmation
 * alert is shown. On failure a failure event is sent and the activity handles the status code,
 * while an empty field gets an alert instead of a request.
 */
package com.bradavik.detection.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;
import com.bradavik.detection.datamodels.SEDataModelResponseHandler;
import com.bradavik.detection.helper.SEUtilities;
import com.bradavik.detection.SEKeys;

/**
 * This class is used to share your feedback
 */
public class SEFeedbackFragment extends SEBaseFragment {

    private final String TAG = getClass().getSimpleName();

    /**
     * This method is used to inflate the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.se_fragment_feedback, container, false);
        EditText edtlikeFeedback = (EditText) rootView.findViewById(R.id.editText_tell_like);
        EditText edtUnlikeFeedback = (EditText) rootView.findViewById(R.id.editText_tell_dont_like);

        Button btnSubmit = (Button) rootView.findViewById(R.id.button_sendFeedback);

        // The lambda captures both EditTexts; any exception raised on a click, including ones
        // callFeedbackAPI does not catch itself, is logged here.
        btnSubmit.setOnClickListener(v -> {
            try {
                // The keyboard is hidden before either branch, so it closes even when offline or
                // when the input is rejected.
                hideKeyboard(btnSubmit);
                if (SEUtilities.checkNetworkAvailability(getActivity())) {
                    callFeedbackAPI(edtlikeFeedback, edtUnlikeFeedback);
                } else {
                    showAlertDialog(getString(R.string.alert_title), getString(R.string.noInternetConnection));
                }
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
        });

        return rootView;
    }

    /**
     * This method is used to hide the soft keyboard
     */
    private void hideKeyboard(View view) {
        // The button's window token identifies the window whose keyboard closes; getActivity must
        // be non-null at click time.
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * This method is used to call feedback API
     */
    private void callFeedbackAPI(EditText edtlikeFeedback, final EditText edtUnlikeFeedback) {
        try {
            // Both fields must be non-empty; with only the "like" field filled the else branch
            // shows the empty-feedback alert. Text of spaces only passes this check and is sent.
            if (!edtlikeFeedback.getText().toString().equalsIgnoreCase("")
                    && !edtUnlikeFeedback.getText().toString().equalsIgnoreCase("")) {
                showProgressDialog(getResources().getString(R.string.se_loading));
                // The text is read at call time, and the fields are cleared only on success, so a
                // failed submission keeps what was typed.
                SEApp.getInstance().getDataModelController()
                        .FeedBack(getActivity(), edtlikeFeedback.getText().toString(), edtUnlikeFeedback.getText().toString(), new SEDataModelResponseHandler() {
                            @Override
                            public void onSuccess() {
                                hideProgressDialog();
                                edtUnlikeFeedback.setText("");
                                edtlikeFeedback.setText("");
                                SEApp.getInstance().sendEventToAnalytics(SEKeys.feedbackLabel, SEKeys.feedbackAction, SEKeys.feedbackLabel);
                                // As on failure, the alert needs a fragment still attached to its
                                // activity; getString throws once it is not.
                                if (getSEActivity() != null)
                                    showAlertDialog(getString(R.string.feedback_screen_title), getString(R.string.feedback_submitted));
                            }

                            @Override
                            public void onFailure(int status) {
                                hideProgressDialog();
                                SEApp.getInstance().sendEventToAnalytics(SEKeys.feedbackLabel, SEKeys.feedbackActionFailure, SEKeys.feedbackLabel);
                                // The status code is passed on only while the fragment is
                                // attached; otherwise only the dialog and the analytics event are
                                // handled.
                                if (getSEActivity() != null)
                                    getSEActivity().handleAPIFailure(status);
                            }
                        });
            } else {
                hideProgressDialog();
                showAlertDialog(getString(R.string.feedback_screen_title), getResources().getString(R.string.alert_for_emptyFeedback));
            }
        } catch (Resources.NotFoundException e) {
            SELog.e(TAG, e.getMessage());
        }
    }


}
