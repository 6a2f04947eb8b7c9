package com.android.email.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The search header's filter spinner (written from view.SearchHeaderView): the filters' names in the drop-down, the
 * chosen one shown with its separator ("From:") before the typed text.
 */
public class SearchSpinnerAdapter extends ArrayAdapter<String> {

    private final SearchFilters filters;
    private final LayoutInflater inflater;

    public SearchSpinnerAdapter(Context context, int resource, SearchFilters filters, LayoutInflater inflater) {
        super(context, resource, filters.getNames());
        this.filters = filters;
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_spinner_item, parent, false));
        view.setText(filters.getNameWithSeparator(position));
        return view;
    }
}
