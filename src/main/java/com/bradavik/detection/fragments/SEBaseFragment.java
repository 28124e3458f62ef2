package com.bradavik.detection.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.bradavik.detection.activities.SEBaseActivity;

/**
 * Base of the app's fragments. The dialog helpers go through the hosting SEBaseActivity and do
 * nothing once the fragment is detached.
 */
public class SEBaseFragment extends Fragment {

    /**
     * Null when the fragment is not attached to an SEBaseActivity.
     */
    public SEBaseActivity getSEActivity() {
        final Activity activity = getActivity();
        return (activity instanceof SEBaseActivity) ? (SEBaseActivity) activity : null;
    }

    public void showAlertDialog(String title, String message) {
        final SEBaseActivity activity = getSEActivity();
        if (activity != null) {
            activity.showAlertDialog(title, message);
        }
    }

    public void showAlertDialog(String title, String message, boolean showCancelButton,
                                DialogInterface.OnClickListener positiveClickListener) {
        final SEBaseActivity activity = getSEActivity();
        if (activity != null) {
            activity.showAlertDialog(title, message, showCancelButton, positiveClickListener);
        }
    }

    /**
     * Shows the activity's progress dialog without a title.
     */
    public void showProgressDialog(String message) {
        final SEBaseActivity activity = getSEActivity();
        if (activity != null) {
            activity.showProgressDialog(null, message);
        }
    }

    public void hideProgressDialog() {
        final SEBaseActivity activity = getSEActivity();
        if (activity != null) {
            activity.hideProgressDialog();
        }
    }
}
