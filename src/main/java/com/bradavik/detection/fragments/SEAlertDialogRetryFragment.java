package com.bradavik.detection.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bradavik.detection.R;

/**
 * An alert offering exit or retry. The exit button calls the listener with BUTTON_POSITIVE and
 * the retry button, shown when showCancelButton is true, with BUTTON_NEGATIVE. It cannot be
 * cancelled by back or by touching outside, so one of the buttons must be chosen.
 */
public class SEAlertDialogRetryFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_SHOW_CANCEL = "showCancelButton";

    private DialogInterface.OnClickListener mClickListener;

    public static SEAlertDialogRetryFragment instance(String title, String message,
                                                      boolean showCancelButton,
                                                      DialogInterface.OnClickListener listener) {
        SEAlertDialogRetryFragment fragment = new SEAlertDialogRetryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_SHOW_CANCEL, showCancelButton);
        fragment.setArguments(args);
        fragment.mClickListener = listener;
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString(ARG_TITLE));
        builder.setMessage(args.getString(ARG_MESSAGE));
        builder.setPositiveButton(R.string.exit, mClickListener);
        if (args.getBoolean(ARG_SHOW_CANCEL)) {
            builder.setNegativeButton(R.string.retry, mClickListener);
        }
        return builder.create();
    }
}
