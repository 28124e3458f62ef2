/*
 * Supplies FAQ rows to a list view, where each inner list holds a question at index 0 and its
 * answer at index 1. getCount gives the number of rows. getView inflates a new row or reuses a
 * recycled one, keeps its two text views in a holder stored as the row's tag, and fills them in.
 * Errors while filling a row are logged, and the row is returned unchanged.
 */
package com.bradavik.detection.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavik.detection.R;
import com.bradavik.detection.SELog;

import java.util.ArrayList;

public class SEFAQAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Each inner list needs at least two strings. A shorter entry makes getView throw, which is
     * caught.
     */
    private final ArrayList<ArrayList<String>> faqList;


    public SEFAQAdapter(Context context, ArrayList<ArrayList<String>> values) {
        this.context = context;
        this.faqList = values;
    }

    @Override
    public int getCount() {
        int len = 0;
        try {
            // Get count of total list item
            len = faqList.size();
        } catch (NullPointerException e) {
            // A null list lands here, so the list view shows zero rows instead of crashing.
            SELog.e(this.getClass().getName(), e.getMessage());
        }
        return len;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {
            final ViewHolderItem viewHolder;
            // A null convertView means there is no row to recycle. The new row is inflated with
            // attachToRoot false because the list view adds it to the parent itself.
            if (rowView == null) {
                // Instantiate the item XML layout file
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.se_faq_item, parent, false);

                viewHolder = new ViewHolderItem();
                viewHolder.tv_question = rowView.findViewById(R.id.textView_question);
                viewHolder.tv_answer = rowView.findViewById(R.id.textView_answer);

                // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderItem) rowView.getTag();
            }
            // Set color
            String originalText_Q = "<font color='#1ea9eb'>Q: </font>";
            // The whole string is parsed as HTML so the font tag colours the "Q: " prefix. The
            // question text is parsed too, so any markup in it is rendered.
            viewHolder.tv_question.setText(Html.fromHtml(originalText_Q + faqList.get(position).get(0)));

            // Prefix the answer
            String originalText_A = "A: " ;
            // The answer is set as plain text, so it is not parsed as HTML.
            viewHolder.tv_answer.setText(originalText_A + faqList.get(position).get(1));
        } catch (Exception e) {
            // A bad position or a short inner list ends up here. A recycled row can then keep the
            // text of the item it showed before.
            SELog.e(this.getClass().getName(), e.getMessage());
        }

        return rowView;
    }

    static class ViewHolderItem {
        TextView tv_question;
        TextView tv_answer;
    }
}
