package com.norvavio.multiwindow.view;

import android.content.Context;

import androidx.preference.PreferenceViewHolder;

import miuix.preference.TextPreference;

/**
 * An account's row in the settings list (its name over its address): shown activated while it is
 * the selected row.
 */
public class SelectableTextPreference extends TextPreference implements IPreferenceSelectable {
    private boolean selected;

    public SelectableTextPreference(Context context) {
        super(context);
    }

    @Override
    public void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setActivated(selected);
    }
}
