/*
 * Joins the rows of several FolderSelectorAdapter sections into one list, in the order the
 * sections were added. Each position-based method walks the sections and subtracts each section's
 * count from the position until the position falls inside one section. It then delegates to that
 * section with the local offset. View types are shifted by the view type counts of earlier
 * sections so they stay distinct, and getView pads the row that is last across all sections.
 */
package com.android.email.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.android.email.R;
import com.android.email.utils.ResourcesUtils;

import java.util.ArrayList;

/**
 * This adapter is used to wrap FolderSelectorAdapter classes.
 */
public class SeparatedFolderListAdapter extends BaseAdapter {

    /**
     * Sections in display order; the joined position space follows this order, so adding or
     * clearing changes every later position.
     */
    private final ArrayList<FolderSelectorAdapter> adapters = new ArrayList<FolderSelectorAdapter>();

    /**
     * Add an adapter object to the adapters ArrayList
     * @param adapter this is the Object of the adapter that needs to be added.
     */
    public void addAdapter(FolderSelectorAdapter adapter) {
        adapters.add(adapter);
    }

    public void clearAdapters() {
        adapters.clear();
    }

    /**
     * Sets the minimum height of a row and adds bottom padding when it is the last row
     * of the whole list.
     * @param currentView The row view.
     * @param isLastRow Whether the last row item of whole list.
     */
    public void applyItemPadding(View currentView, boolean isLastRow) {
        if (currentView == null) {
            return;
        }
        int listItemMinHeight = 0;
        int listPaddingBottom = 0;
        // Only the very last row gets the larger minimum height and bottom padding; every other
        // row uses the dialog list item height and a bottom padding of 0, which also clears
        // padding left on a recycled view.
        if (isLastRow) {
            listItemMinHeight = ResourcesUtils.getDimensionPixelOffset(
                    R.dimen.manual_setting_select_item_min_height);
            listPaddingBottom = ResourcesUtils.getDimensionPixelOffset(
                    R.dimen.settings_item_padding);
        } else {
            listItemMinHeight = ResourcesUtils.getDimensionPixelOffset(
                    com.oplus.sauaar.R.dimen.alert_dialog_list_item_min_height);
        }
        currentView.setMinimumHeight(listItemMinHeight);
        currentView.setPadding(currentView.getPaddingLeft(), currentView.getPaddingTop(),
                currentView.getPaddingRight(), listPaddingBottom);
    }

    @Override
    public int getCount() {
        int total = 0;
        for (FolderSelectorAdapter adapter : adapters) {
            total += adapter.getCount();
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (FolderSelectorAdapter adapter : adapters) {
            final int size = adapter.getCount();
            // Example: with sections of sizes 3 and 5, position 4 is not below 3, so it becomes 1
            // and maps to item 1 of the second section.
            if (position < size) {
                return adapter.getItem(position);
            }
            position -= size;
        }
        // A position at or past the total count falls through every section and gives null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the global position itself, not the id of the section's item.
        return position;
    }

    /**
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        int viewTypeIndex = 0;

        for (FolderSelectorAdapter adapter : adapters) {
            final int size = adapter.getCount();
            if (position < size) {
                // Example: if the first section has 3 rows and 2 view types, position 3 is row 0
                // of the second section, and a local type of 1 is reported as type 3.
                return viewTypeIndex + adapter.getItemViewType(position);
            }
            position -= size;
            viewTypeIndex += adapter.getViewTypeCount();
        }
        // -1 is returned for a position beyond the total count.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // offset is reduced section by section, while position is kept whole for the last-row
        // check.
        int offset = position;
        for (FolderSelectorAdapter adapter : adapters) {
            final int size = adapter.getCount();
            if (offset < size) {
                View folderView = adapter.getView(offset, convertView, parent);
                applyItemPadding(folderView, position == getCount() - 1);
                return folderView;
            }
            offset -= size;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        int total = 0;
        for (Adapter adapter : adapters) {
            total += adapter.getViewTypeCount();
        }
        // ListView does not accept a view type count below 1, so an empty section list still
        // reports 1.
        return total == 0 ? 1 : total;
    }
}
