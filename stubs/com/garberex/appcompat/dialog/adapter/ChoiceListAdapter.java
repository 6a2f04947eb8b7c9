// Stand-in for COUI's ChoiceListAdapter (vendor UI library, served by no registry): single- or multi-choice list
// dialog rows from the given row layout (title in text1, summary in text2, the first checkable view shows the check
// state).
package com.garberex.appcompat.dialog.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.TextView;

public class ChoiceListAdapter extends BaseAdapter {
    private final Context context;
    private final int layoutResId;
    private final CharSequence[] items;
    private final CharSequence[] summaries;
    private final boolean[] checkboxStates;
    private final boolean multiChoice;

    public ChoiceListAdapter(Context context, int layoutResId, CharSequence[] items, CharSequence[] summaries,
            boolean[] checkboxStates, boolean multiChoice) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = items;
        this.summaries = summaries;
        this.checkboxStates = checkboxStates == null ? new boolean[items == null ? 0 : items.length] : checkboxStates;
        this.multiChoice = multiChoice;
    }

    public boolean[] getCheckBoxStates() {
        return checkboxStates;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItem(int position) {
        return items[position];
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
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutResId, parent, false);
        TextView title = view.findViewById(android.R.id.text1);
        if (title != null) title.setText(getItem(position));
        TextView summary = view.findViewById(android.R.id.text2);
        if (summary != null) {
            CharSequence text = getSummary(position);
            summary.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            summary.setText(text);
        }
        Checkable check = findCheckable(view);
        if (check != null) check.setChecked(position < checkboxStates.length && checkboxStates[position]);
        return view;
    }

    private static Checkable findCheckable(View view) {
        if (view instanceof Checkable) return (Checkable) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Checkable found = findCheckable(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
