/*
 * Shows caregivers in an expandable list: each group is a header string, and its rows are the
 * caregivers that the map stores under that header. Group 0 is the current caregivers, with a
 * delete button on each row. Group 1 holds contacts that can be added, with an add button on each
 * row. Any group after index 1 also gets delete buttons. A null entry in a group's list is drawn
 * as a placeholder row with an explanatory message. Taps on the row buttons go to the listener,
 * keyed by phone number, and the caller is left to rebuild the data.
 */
package com.bradavik.detection.adapters;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavik.detection.R;
import com.bradavik.detection.SELog;
import com.bradavik.detection.helper.SECareGiver;
import com.bradavik.detection.helper.SECaregiverAddInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class SECareGiverDetailAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    /**
     * Group order comes from this list, and each entry is also the key for its rows in the map, so
     * a header's index becomes its group position.
     */
    private final ArrayList<String> mHeaderValue;
    /**
     * Must hold a list for every header in the header list; a header without an entry makes the
     * lookups below throw, outside any catch.
     */
    private final Map<String, ArrayList<SECareGiver>> mCareGiverDetailsList;
    /**
     * Receives the phone number of the caregiver whose add or delete button was tapped.
     */
    private final SECaregiverAddInterface mListener;
    /**
     * Only read when an empty placeholder row is drawn in a group other than 0, to choose and fill
     * its message.
     */
    private final String searchText;

    public SECareGiverDetailAdapter(final Context context, final ArrayList<String> HeaderValues,
                                    final Map<String, ArrayList<SECareGiver>> careGiversMap, final SECaregiverAddInterface listener, final String searchText) {
        this.mContext = context;
        this.mHeaderValue = HeaderValues;
        this.mCareGiverDetailsList = careGiversMap;
        this.mListener = listener;
        this.searchText = searchText;
    }

    @Override
    public int getGroupCount() {
        return this.mHeaderValue.size();
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // Counts every list element, including null entries, so a group whose list is [null] still
        // shows one placeholder row.
        return this.mCareGiverDetailsList.get(this.mHeaderValue.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return this.mHeaderValue.get(groupPosition);
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // Returns the raw element, which may be null; getChildView treats null as the signal for
        // an empty-group message.
        return this.mCareGiverDetailsList.get(this.mHeaderValue.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(final int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        try {
            ViewHolderGroup viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolderGroup();
                final LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the layout's own root layout params are not applied.
                convertView = infalInflater.inflate(R.layout.se_layout_header, null);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.textView_header);
                viewHolder.ivExpanded = (ImageView) convertView.findViewById(R.id.imageView_expanded);
                viewHolder.rlCaregiver = (RelativeLayout) convertView.findViewById(R.id.rl_cg_container);
                // The holder rides on the view as its tag, so a recycled header skips the
                // findViewById calls.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderGroup) convertView.getTag();
            }
            final String headerVal = (String) getGroup(groupPosition);
            viewHolder.tvName.setText(headerVal);
            // An expanded group shows the down arrow and a collapsed group shows the up arrow.
            if (isExpanded) {
                viewHolder.ivExpanded.setImageResource(R.drawable.ic_arrow_blk_dwn);
            } else {
                viewHolder.ivExpanded.setImageResource(R.drawable.ic_arrow_blk_up);
            }
        } catch (Exception e) {
            // Any failure while binding is logged, and the view is returned as far as it got,
            // which is null if inflation itself failed.
            SELog.e(getClass().getName(), e.getMessage());
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        try {
            ViewHolderChild viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolderChild();
                final LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.se_caregiver_item, null);
                viewHolder.ivSelect = (ImageView) convertView.findViewById(R.id.imageView_select_caregiver);
                viewHolder.ivCaregiver = (ImageView) convertView.findViewById(R.id.imageView_caregiver_image);
                viewHolder.tvCareGiverName = (TextView) convertView.findViewById(R.id.textView_Contactname);
                viewHolder.tvCareGiverNumber = (TextView) convertView.findViewById(R.id.textView_CareGivernumber);
                viewHolder.rlCareGivers = (RelativeLayout) convertView.findViewById(R.id.layout_caregivers);
                viewHolder.tvEmptyText = (TextView) convertView.findViewById(R.id.tv_emptytext);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderChild) convertView.getTag();
            }
            final SECareGiver obj = (SECareGiver) getChild(groupPosition, childPosition);
            if (obj != null) {
                viewHolder.tvEmptyText.setVisibility(View.GONE);
                viewHolder.rlCareGivers.setVisibility(View.VISIBLE);
                // When the name equals the number ignoring case, for example both "5551234", only
                // the number line is shown.
                if (obj.getName().equalsIgnoreCase(obj.getPhoneNumber())) {
                    viewHolder.tvCareGiverName.setVisibility(View.GONE);
                } else {
                    viewHolder.tvCareGiverName.setVisibility(View.VISIBLE);
                    viewHolder.tvCareGiverName.setText(obj.getName());
                }
                viewHolder.tvCareGiverNumber.setText(obj.getPhoneNumber());
                // The bitmap is read synchronously through MediaStore. On IOException the row shows
                // the default picture, not the image of the caregiver it showed before.
                if (obj.getUserImageUri() != null) {
                    try {
                        viewHolder.ivCaregiver.setImageBitmap(MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.parse(obj.getUserImageUri())));
                    } catch (IOException e) {
                        SELog.e(getClass().getName(), e.getMessage());
                        viewHolder.ivCaregiver.setImageResource(R.drawable.default_user);
                    }
                } else {
                    viewHolder.ivCaregiver.setImageResource(R.drawable.default_user);
                }
                // Rows in group 1 get an add button and rows in every other group get a delete
                // button. The listener is keyed by phone number in both cases. A tap disables the
                // button, so a recycled row enables it again for its current caregiver.
                viewHolder.ivSelect.setEnabled(true);
                if (groupPosition == 1) {
                    viewHolder.ivSelect.setImageResource(R.drawable.ic_add);
                    // The lambda captures this binding's caregiver; rebinding a recycled row
                    // replaces it, so a tap always reports the row's current caregiver.
                    viewHolder.ivSelect.setOnClickListener(v -> {
                        v.setEnabled(false);
                        v.setAlpha(1);
                        mListener.addToCurrentCaregiverSection(obj.getPhoneNumber());
                    });
                    // Dims the button to half opacity while pressed and restores it on release or
                    // cancel. Returning false lets the click listener still fire.
                    viewHolder.ivSelect.setOnTouchListener((v, event) -> {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                v.setAlpha((float) 0.5);
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                v.setAlpha(1);
                                break;
                            default:
                                break;
                        }
                        return false;
                    });
                } else {
                    viewHolder.ivSelect.setImageResource(R.drawable.ic_delete);
                    // Reached for group 0 and for every index other than 1.
                    viewHolder.ivSelect.setOnClickListener(v -> {
                        v.setEnabled(false);
                        v.setAlpha(1);
                        mListener.removeFromCurrentCaregiver(obj.getPhoneNumber());
                    });
                    viewHolder.ivSelect.setOnTouchListener((v, event) -> {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                v.setAlpha((float) 0.5);
                                break;
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                v.setAlpha(1);
                                break;
                            default:
                                break;
                        }
                        return false;
                    });
                }
            } else {
                // A null caregiver hides the caregiver layout and shows only the message text.
                viewHolder.tvEmptyText.setVisibility(View.VISIBLE);
                viewHolder.rlCareGivers.setVisibility(View.GONE);
                // Group 0 gets a fixed message; every other group's message depends on the search
                // text.
                if (groupPosition == 0) {
                    viewHolder.tvEmptyText.setText(mContext.getResources().getString(R.string.noCurrentCaregivers));
                } else {
                    // With no search text, the "no contacts" string is used; otherwise the
                    // "nothing to add" string is formatted with the search text.
                    if (TextUtils.isEmpty(searchText)) {
                        viewHolder.tvEmptyText.setText(String.format(mContext.getResources().getString(R.string.noContacts), searchText));
                    } else {
                        viewHolder.tvEmptyText.setText(String.format(mContext.getResources().getString(R.string.noContactToAdd), searchText));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during binding is logged and the partly bound view is returned.
            SELog.e(getClass().getName(), e.getMessage());
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        // Rows are never selectable; the only interaction is the add or delete button inside each
        // row.
        return false;
    }

    /**
     * Caches the child row's views so that a recycled row is rebound without new lookups.
     */
    class ViewHolderChild {
        ImageView ivSelect;
        ImageView ivCaregiver;
        TextView tvCareGiverName;
        TextView tvCareGiverNumber;
        TextView tvEmptyText;
        RelativeLayout rlCareGivers;
    }

    class ViewHolderGroup {
        TextView tvName;
        ImageView ivExpanded;
        RelativeLayout rlCaregiver;
    }
}
