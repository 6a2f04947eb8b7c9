package com.norvavio.multiwindow.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * A settings list row that opens a page (its key names the page): shown activated while it is the
 * selected row.
 */
public class NavigationItemPreference extends Preference implements IPreferenceSelectable {
    private boolean selected;

    public NavigationItemPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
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
