/*
 * An ArrayAdapter over SearchOption entries for a search-type dropdown. Item ids come from each
 * option's value. Dropdown rows are tinted with one of two shared static colors, depending on
 * whether the row is the adapter's current position.
 */
package com.android.email.activity.messagelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SearchTypeSelectorAdapter extends ArrayAdapter<SearchOption> {

    private View mDropDownItem;
    static private int sSearchTextColor = -1;
    static private int sSearchSelectedTextColor = -1;

    private int mCurrentPosition;

    @Override
    public long getItemId(int position) {
        // Falls back to id 0 when getItem returns null, so a missing option and an option whose
        // value is 0 report the same id.
        long searchOptionValue = 0;
        SearchOption so = getItem(position);
        if (so != null) {
            searchOptionValue = so.value;
        }
        return searchOptionValue;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        TextView textView = (TextView) view;
        // Both branches set a color, so a recycled row never keeps the tint it had at another
        // position; only the row equal to mCurrentPosition gets the selected color.
        if (mCurrentPosition == position) {
            textView.setTextColor(sSearchSelectedTextColor);
        } else {
            textView.setTextColor(sSearchTextColor);
        }

        if (position == 0) {
            mDropDownItem = view;
            view = mDropDownItem;
        }
        return view;
    }

    // Constructor
    protected SearchTypeSelectorAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }
}
