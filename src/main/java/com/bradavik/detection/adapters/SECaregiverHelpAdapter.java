/*
 * Shows a read-only list of caregivers, one row per entry, with the name, the phone number and a
 * photo. The name line is hidden when it equals the number. The row layout also contains a select
 * icon, but this adapter never binds it, so it keeps whatever the layout sets. Rows are recycled
 * through a holder kept in the view's tag, and binding errors are logged instead of thrown.
 */
package com.bradavik.detection.adapters;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavik.detection.R;
import com.bradavik.detection.SELog;
import com.bradavik.detection.helper.SECareGiver;

import java.io.IOException;
import java.util.ArrayList;

public class SECaregiverHelpAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<SECareGiver> careGiverDetailsList;

    public SECaregiverHelpAdapter(final Context context, ArrayList<SECareGiver> careGiverDetailsList) {

        this.context = context;
        this.careGiverDetailsList = careGiverDetailsList;
    }

    @Override
    public int getCount() {
        int count = 0;
        try {
            // A null list is turned into zero rows by catching the NullPointerException from
            // size().
            count = careGiverDetailsList.size();
        } catch (NullPointerException e) {
            SELog.e(getClass().getName(), e.getMessage());
        }
        return count;
    }

    @Override
    public Object getItem(final int i) {
        // Returns the boxed position rather than the caregiver object.
        return i;
    }

    @Override
    public long getItemId(final int i) {
        // Ids are plain positions.
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        try {
            final ViewHolderItem viewHolderItem;
            if (view == null) {
                final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.se_caregiver_item, viewGroup, false);
                viewHolderItem = new ViewHolderItem();
                viewHolderItem.iv_select = (ImageView) view.findViewById(R.id.imageView_select_caregiver);
                viewHolderItem.iv_caregiver = (ImageView) view.findViewById(R.id.imageView_caregiver_image);
                viewHolderItem.tv_careGiverName = (TextView) view.findViewById(R.id.textView_Contactname);
                viewHolderItem.tv_careGiverNumber = (TextView) view.findViewById(R.id.textView_CareGivernumber);
                view.setTag(viewHolderItem);
            } else {
                viewHolderItem = (ViewHolderItem) view.getTag();
            }
            // The caregiver is looked up after the view is set up, so a bad position still returns
            // an inflated but unbound row.
            final SECareGiver careGiver = careGiverDetailsList.get(position);
            // When the name and the number match ignoring case, the name line is hidden and only
            // the number shows.
            if (careGiver.getName().equalsIgnoreCase(careGiver.getPhoneNumber())) {
                viewHolderItem.tv_careGiverName.setVisibility(View.GONE);
            } else {
                viewHolderItem.tv_careGiverName.setVisibility(View.VISIBLE);
                viewHolderItem.tv_careGiverName.setText(careGiver.getName());
            }
            viewHolderItem.tv_careGiverNumber.setText(careGiver.getPhoneNumber());
            // A null URI or an image that cannot be read falls back to the default picture, so a
            // recycled row does not keep its previous image.
            if (careGiver.getUserImageUri() != null) {
                try {
                    viewHolderItem.iv_caregiver.setImageBitmap(MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(careGiver.getUserImageUri())));
                } catch (IOException e) {
                    SELog.e(getClass().getName(), e.getMessage());
                    viewHolderItem.iv_caregiver.setImageResource(R.drawable.default_user);
                }
            } else {
                viewHolderItem.iv_caregiver.setImageResource(R.drawable.default_user);
            }
        } catch (Exception e) {
            // Any exception while binding is logged, and the view is returned as it stands.
            SELog.e(getClass().getName(), e.getMessage());
        }

        return view;
    }


    /**
     * Holds the looked-up row views; iv_select is stored but never read while binding.
     */
    static class ViewHolderItem {
        ImageView iv_caregiver;
        ImageView iv_select;
        TextView tv_careGiverName;
        TextView tv_careGiverNumber;
    }
}
