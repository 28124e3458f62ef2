/*
 * Lists caregivers in a plain list, one row per caregiver. Each row shows the name, which is
 * hidden when it matches the phone number, plus the number and a photo. A marker icon is visible
 * only when the caregiver reports itself as selected. Rows are inflated once and reused through a
 * holder kept in the view's tag. Any binding error is logged rather than thrown.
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

public class SECareGiverSetUpAdapter extends BaseAdapter {
    private final Context context;
    /**
     * May be null; getCount turns that into an empty list instead of throwing.
     */
    private final ArrayList<SECareGiver> careGiverDetailsList;

    public SECareGiverSetUpAdapter(final Context context, ArrayList<SECareGiver> careGiverDetailsList) {

        this.context = context;
        this.careGiverDetailsList = careGiverDetailsList;
    }

    @Override
    public int getCount() {
        // Catching NullPointerException around size() makes a null list count as zero rows.
        int count = 0;
        try {
            count = careGiverDetailsList.size();
        } catch (NullPointerException e) {
            SELog.e(getClass().getName(), e.getMessage());
        }
        return count;
    }

    @Override
    public Object getItem(final int i) {
        // Returns the boxed position rather than the caregiver, so callers must index the list
        // themselves to get the data.
        return i;
    }

    @Override
    public long getItemId(final int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        try {
            // The caregiver is fetched before any view is inflated, so a bad position throws first
            // and is caught below; the incoming view is then returned unchanged and may be null.
            final SECareGiver careGiver = careGiverDetailsList.get(position);
            final ViewHolderItem viewHolderItem;
            if (view == null) {
                //LayoutInflater is used to inflate layout XML file into its corresponding View objects
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.se_caregiver_item, viewGroup, false);
                //If the holder isn't initialized, initialize it and set the tag so we can retrieve it later
                viewHolderItem = new ViewHolderItem();
                viewHolderItem.ivCareGiver = (ImageView) view.findViewById(R.id.imageView_caregiver_image);
                viewHolderItem.ivSelectCaregiver = (ImageView) view.findViewById(R.id.imageView_select_caregiver);
                viewHolderItem.tvCareGiverName = (TextView) view.findViewById(R.id.textView_Contactname);
                viewHolderItem.tvCareGiverPhoneNumber = (TextView) view.findViewById(R.id.textView_CareGivernumber);
                view.setTag(viewHolderItem);
            } else {
                viewHolderItem = (ViewHolderItem) view.getTag();
            }
            // A caregiver whose name equals its number ignoring case, such as "5551234" for both,
            // shows only the number.
            if (careGiver.getName().equalsIgnoreCase(careGiver.getPhoneNumber())) {
                viewHolderItem.tvCareGiverName.setVisibility(View.GONE);
            } else {
                viewHolderItem.tvCareGiverName.setVisibility(View.VISIBLE);
                viewHolderItem.tvCareGiverName.setText(careGiver.getName());
            }
            viewHolderItem.tvCareGiverPhoneNumber.setText(careGiver.getPhoneNumber());
            // The select icon doubles as the selection marker, and it is set on every bind so a
            // recycled row never keeps the previous caregiver's state.
            if (careGiver.isSelected()) {
                viewHolderItem.ivSelectCaregiver.setVisibility(View.VISIBLE);
            } else {
                viewHolderItem.ivSelectCaregiver.setVisibility(View.GONE);
            }
            // A null URI or an image that cannot be read falls back to the default picture, so a
            // recycled row does not keep its previous image.
            if (careGiver.getUserImageUri() != null) {
                try {
                    viewHolderItem.ivCareGiver.setImageBitmap(MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(careGiver.getUserImageUri())));
                } catch (IOException e) {
                    SELog.e(getClass().getName(), e.getMessage());
                    viewHolderItem.ivCareGiver.setImageResource(R.drawable.default_user);
                }
            } else {
                viewHolderItem.ivCareGiver.setImageResource(R.drawable.default_user);
            }
        } catch (Exception e) {
            // Any failure during binding is logged and the view is returned as far as it was
            // bound.
            SELog.e(getClass().getName(), e.getMessage());
        }

        return view;
    }


    /**
     * Static holder with no reference to the adapter, stored in the row's tag.
     */
    static class ViewHolderItem {
        ImageView ivCareGiver;
        ImageView ivSelectCaregiver;
        TextView tvCareGiverName;
        TextView tvCareGiverPhoneNumber;
    }
}
