/*
 * Shows seizure types as a checklist. Each row has a checkbox bound to one SESeizureTypes item and
 * an info icon that opens a dialog with that item's symptoms and description. Checking a box
 * writes the new state into the item itself and then calls the listener's callSeizureTypeAPI, so
 * the items in the list hold the selection that getSelection later collects. Rows are recycled
 * through a holder stored as each row's tag.
 */
package com.bradavik.detection.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bradavik.detection.R;
import com.bradavik.detection.SELog;
import com.bradavik.detection.helper.SESeizureSelectedInterface;
import com.bradavik.detection.helper.SESeizureTypes;

import java.util.ArrayList;

public class SEProfileListAdapter extends BaseAdapter {
    private static final String TAG = "SEProfileListAdapter";
    private final Context mContext;
    /**
     * The constructor stores the caller's list itself, so selection changes made here are visible
     * to any other holder of that list.
     */
    private final ArrayList<SESeizureTypes> mSeizureTypesList;
    private SESeizureSelectedInterface listener;

    public SEProfileListAdapter(Context mContext, ArrayList<SESeizureTypes> values,
                                SESeizureSelectedInterface listener) {
        this.mContext = mContext;
        this.mSeizureTypesList = values;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        int len = 0;
        try {
            // Get count of total list item
            len = mSeizureTypesList.size();
        } catch (Exception e) {
            // A null list is logged here and reported as zero rows.
            SELog.e(getClass().getName() ,e.getMessage());
        }
        return len;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the SESeizureTypes item. getItemId does the same.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final ViewHolderItem viewHolder;

        if (rowView == null) {
            // Instantiate the item XML layout file
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.se_profile_item, parent, false);

            viewHolder = new ViewHolderItem();
            // Store reference in Tag
            rowView.setTag(viewHolder);

            viewHolder.cbSeizureType = rowView.findViewById(R.id.cb_seizure_type);

            /**
             * On click update the selection of the seizure type
             * and notify the listener
             */
            viewHolder.cbSeizureType.setOnClickListener(view -> {
                CheckBox cb = (CheckBox) view;
                SESeizureTypes seizureTypes = (SESeizureTypes) cb.getTag();
                // A CheckBox toggles itself before its click listener runs, so isChecked is
                // already the new state.
                seizureTypes.setIsSelected(cb.isChecked());
                listener.callSeizureTypeAPI();
            });
        } else {
            viewHolder = (ViewHolderItem) rowView.getTag();
        }

        // The icon is looked up on every bind, for new rows and recycled rows alike.
        viewHolder.ivInfo = rowView.findViewById(R.id.iv_seizure_info);

        // Set value to each rows
        final SESeizureTypes seizureTypes = mSeizureTypesList.get(position);

        // setChecked does not fire the click listener, so restoring the state from the item
        // neither writes it back nor calls the listener.
        viewHolder.cbSeizureType.setChecked(seizureTypes.isSelected());
        viewHolder.cbSeizureType.setTag(seizureTypes);
        viewHolder.cbSeizureType.setText(seizureTypes.getSeizure_type());

        // This listener is replaced on every bind so it captures the item now shown in this row.
        viewHolder.ivInfo.setOnClickListener(view -> {
            SELog.d(TAG, "Seizure symptom value:" + seizureTypes.getSeizureSymptoms());
            String infoDialogMessage = "<b>" + mContext.getResources().getString(R.string.symptoms) +
                    "</b><br/>" + seizureTypes.getSeizureSymptoms();

            // The description section is added only when it is non-empty. For example, an empty
            // description gives just the bold symptoms heading followed by the symptoms text.
            if (!seizureTypes.getSeizureDescription().equalsIgnoreCase("")) {
                infoDialogMessage += "<br/><br/><b>" + mContext.getResources()
                        .getString(R.string.seizure_description) + "</b><br/>" +
                        seizureTypes.getSeizureDescription();
            }
            showDescriptionDialog(seizureTypes.getSeizure_type(), infoDialogMessage);
        });
        // Dims the icon while it is pressed; a cancelled press, such as the list starting to
        // scroll, restores it like a release. It returns false so the click listener still gets the
        // event.
        viewHolder.ivInfo.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                viewHolder.ivInfo.setAlpha(0.5f);
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                viewHolder.ivInfo.setAlpha(1f);
            }
            return false;
        });
        return rowView;
    }

    /**
     * Show a dialog with the given title and HTML message
     *
     * @param title   dialog title
     * @param message HTML formatted message
     */
    private void showDescriptionDialog(String title, String message){
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(Html.fromHtml(message));
            alertDialog.setIcon(R.drawable.ic_logo_dialog);
            alertDialog.setButton(mContext.getResources()
                    .getString(R.string.ok), (dialog, which) -> dialog.dismiss());
            // With cancelling turned off, the dialog closes only through its OK button.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Resources.NotFoundException e) {
            // Only a missing resource is caught here. Any other failure while showing the dialog
            // propagates to the caller.
            SELog.e(getClass().getName(), e.getMessage());
        }
    }

    /**
     * Check and get the selected seizure type
     */
    public ArrayList<SESeizureTypes> getSelection() {
        // Builds a new list of the checked items in list order. It is empty when nothing is
        // checked.
        ArrayList<SESeizureTypes> selectedSeizureTypes = new ArrayList<>();
        for (SESeizureTypes seizureTypes : mSeizureTypesList) {
            if (seizureTypes.isSelected())
                selectedSeizureTypes.add(seizureTypes);
        }
        Log.d(TAG, "Selected list of care givers : " + selectedSeizureTypes.toString());
        return selectedSeizureTypes;
    }

    class ViewHolderItem {
        ImageView ivInfo;
        CheckBox cbSeizureType;
    }
}
