package com.bradavik.detection.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bradavik.detection.R;

/**
 * The app's alert: a title, a message, an OK button and, when asked for, a Cancel button. Both
 * buttons close the dialog; a listener, when given, is called with BUTTON_POSITIVE for OK and
 * BUTTON_NEGATIVE for Cancel.
 */
public class SEAlertDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_SHOW_CANCEL = "showCancelButton";

    /**
     * Static, so it outlives the dialog. It is cleared only by setSingleInstanceNull.
     */
    private static SEAlertDialogFragment singleInstance = null;

    private DialogInterface.OnClickListener mPositiveClickListener;

    public static SEAlertDialogFragment instance(String title, String message,
                                                 boolean showCancelButton,
                                                 DialogInterface.OnClickListener positiveClickListener) {
        SEAlertDialogFragment fragment = new SEAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_SHOW_CANCEL, showCancelButton);
        fragment.setArguments(args);
        fragment.mPositiveClickListener = positiveClickListener;
        return fragment;
    }

    /**
     * Returns null while a single dialog made here has not been cleared by setSingleInstanceNull.
     */
    public static SEAlertDialogFragment singleDialogInstance(String title, String message,
                                                             boolean showCancelButton,
                                                             DialogInterface.OnClickListener positiveClickListener) {
        if (singleInstance != null) {
            return null;
        }
        singleInstance = instance(title, message, showCancelButton, positiveClickListener);
        return singleInstance;
    }

    public static void setSingleInstanceNull() {
        singleInstance = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString(ARG_TITLE));
        builder.setMessage(args.getString(ARG_MESSAGE));
        // A null listener leaves the button to only close the dialog.
        builder.setPositiveButton(R.string.ok, mPositiveClickListener);
        if (args.getBoolean(ARG_SHOW_CANCEL)) {
            builder.setNegativeButton(R.string.cancel, mPositiveClickListener);
        }
        return builder.create();
    }
}
