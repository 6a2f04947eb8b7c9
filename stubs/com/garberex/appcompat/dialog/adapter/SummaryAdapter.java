// Stand-in for COUI's SummaryAdapter (vendor UI library, served by no registry): list dialog rows, each a title with
// an optional summary below it and an optional text style.
package com.garberex.appcompat.dialog.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class SummaryAdapter extends BaseAdapter {
    private final Context context;
    private final CharSequence[] items;
    private final CharSequence[] summaries;
    private final int[] textAppearances;

    public SummaryAdapter(Context context, boolean hasTitle, boolean hasMessage, CharSequence[] items,
            CharSequence[] summaries, int[] textAppearances) {
        this.context = context;
        this.items = items;
        this.summaries = summaries;
        this.textAppearances = textAppearances;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItem(int position) {
        return items == null ? null : items[position];
    }

    public CharSequence getSummary(int position) {
        return summaries == null || position >= summaries.length ? null : summaries[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        TextView title = view.findViewById(android.R.id.text1);
        TextView summary = view.findViewById(android.R.id.text2);
        title.setText(getItem(position));
        if (textAppearances != null && position < textAppearances.length && textAppearances[position] != 0) {
            title.setTextAppearance(textAppearances[position]);
        }
        CharSequence summaryText = getSummary(position);
        summary.setVisibility(TextUtils.isEmpty(summaryText) ? View.GONE : View.VISIBLE);
        summary.setText(summaryText);
        return view;
    }
}
