/*
 * Fills the navigation drawer from a list of titles and a matching list of icon resource ids.
 * Position 0 is a user header: it takes the name and avatar path from the app's preferences and
 * ignores the title list. Every other position is a menu row whose text colour shows the selected
 * index. The two row kinds use separate view types, so the list only recycles a view into a row of
 * the same kind.
 */
package com.bradavik.detection.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;
import com.bradavik.detection.helper.SEAppConstants;

import java.io.File;
import java.util.ArrayList;

/**
 *  Adapter for the list used in the navigation drawer.
 *  The first row shows the user's name and avatar, the others show a title and an icon.
 */
public class SEDrawerAdapter extends BaseAdapter {

    /**
     * Starts at 0, which is the header row. Header rows ignore this value, so no menu row is
     * highlighted until setSelectedIndex is called.
     */
    private int selectedIndex = 0;
    private Context context;
    private final LayoutInflater mInflater;
    private final ArrayList<String> mDataSet;
    /**
     * Indexed in step with the titles, so it needs at least as many entries. Index 0 supplies the
     * header's fallback avatar.
     */
    private final ArrayList<Integer> mDataSetImages;


    public SEDrawerAdapter(Context context, ArrayList<String> titles, ArrayList<Integer> DataSetImages) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mDataSet = titles;
        this.mDataSetImages = DataSetImages;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep header and menu layouts from being recycled into each other; the holder
        // casts below depend on that.
        return 2;
    }

    @Override
    public int getItemViewType(final int position) {
        // Type 0 is the header at position 0, and type 1 is every other row.
        return position == 0 ? 0 : 1;
    }

    public void setSelectedIndex(final int position) {
        // The share entry never becomes the selected index, so tapping it leaves the previous
        // highlight in place.
        if (position != SEAppConstants.SHARE_MENU_POSTION) {
            this.selectedIndex = position;
        }
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(final int position) {
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        try {
            if (position == 0) {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();

                    convertView = mInflater.inflate(R.layout.se_item_drawer_user, parent, false);
                    holder.content_tv = (TextView) convertView.findViewById(R.id.textView_content);
                    holder.logo_img = (ImageView) convertView.findViewById(R.id.imageView_logo);


                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // The name is re-read from preferences on every bind, so a changed user name
                // appears the next time the header is drawn.
                holder.content_tv.setText(SEApp.getInstance().getPrefs().getUserName());
                holder.content_tv.setTextColor(context.getResources().getColor(R.color.navigationTextColor));
                final String path = SEApp.getInstance().getPrefs().getAvatarPath();
                // The stored avatar is used only when the path is non-null and the file exists;
                // otherwise the header falls back to the icon at index 0.
                if (path != null) {
                    final File imgFile = new File(path);

                    if (imgFile.exists()) {
                        final Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        // Crops the decoded image to a centred square using the dimension from
                        // SEApp, so avatars of any aspect ratio display undistorted.
                        final int dimension = SEApp.getSquareCropDimensionForBitmap(myBitmap);
                        final Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(myBitmap, dimension, dimension);
                        holder.logo_img.setImageBitmap(ThumbImage);
                    } else {
                        holder.logo_img.setImageResource(mDataSetImages.get(position));
                    }
                } else {
                    holder.logo_img.setImageResource(mDataSetImages.get(position));
                }
            } else {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.se_item_drawer, parent, false);
                    holder.content_tv = (TextView) convertView.findViewById(R.id.textView_content);
                    holder.logo_img = (ImageView) convertView.findViewById(R.id.imageView_logo);
                    holder.rlItemContainer = (RelativeLayout) convertView.findViewById(R.id.rl_item_container);
                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Only row 7 gets new layout params with a 70 px top margin. These replace the
                // container's XML layout params; other rows get params like the XML ones again, so a
                // recycled row 7 view loses the margin.
                if (position == SEAppConstants.LOG_OUT_MENU_POSTION) {
                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 70, 0, 0);
                    holder.rlItemContainer.setLayoutParams(params);
                } else {
                    holder.rlItemContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                holder.content_tv.setText(mDataSet.get(position));
                // A null icon entry skips setImageResource, so the ImageView keeps whatever image
                // it already had.
                if (mDataSetImages.get(position) != null) {
                    holder.logo_img.setImageResource(mDataSetImages.get(position));
                }
                // A row is highlighted when it matches the selected index and is not the share
                // row; every other row gets the normal colour again.
                if (position == selectedIndex && position != SEAppConstants.SHARE_MENU_POSTION) {
                    holder.content_tv.setTextColor(context.getResources().getColor(R.color.navigationTextColor_selected));
                } else {
                    holder.content_tv.setTextColor(context.getResources().getColor(R.color.navigationTextColor));
                }
            }
        } catch (Resources.NotFoundException e) {
            SELog.e(getClass().getName(), e.getMessage());
        }
        return convertView;

    }

    /**
     * The header rows leave rlItemContainer null, which is safe because only menu rows read it.
     */
    private static class ViewHolder {
        TextView content_tv;
        ImageView logo_img;
        RelativeLayout rlItemContainer;
    }
}
