// Stand-in for COUI's COUIPopupListWindow (vendor UI library, served by no registry): a popup list under an anchor
// view; its items (titles with check marks) or a given adapter fill a ListView, and a tap on an enabled item goes
// to the item click listener.
package com.garberex.appcompat.poplist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class COUIPopupListWindow extends COUIPopupWindow {
    private final Context context;
    private final ListView listView;
    private List<PopupListItem> itemList = new ArrayList<>();
    private BaseAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    private int maxShowItemCount;
    private boolean dismissWhenLayoutChange;
    private boolean dismissWhenWindowSizeChange;
    private final int[] offset = new int[4];
    private int globalOffsetX;
    private int globalOffsetY;
    private View anchorView;

    public COUIPopupListWindow(Context context) {
        super(context);
        this.context = context;
        listView = new ListView(context);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position < itemList.size() && !itemList.get(position).isEnable()) return;
            if (onItemClickListener != null) onItemClickListener.onItemClick(parent, view, position, id);
        });
        setContentView(listView);
        setWidth((int) (200 * context.getResources().getDisplayMetrics().density));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public List<PopupListItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<PopupListItem> items) {
        itemList = items == null ? new ArrayList<>() : items;
        if (adapter == null || adapter instanceof DefaultListAdapter) {
            adapter = new DefaultListAdapter(context, itemList);
            listView.setAdapter(adapter);
        }
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public ListView getListView() {
        return listView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setMaxShowItemCount(int count) {
        maxShowItemCount = count;
    }

    public void setDismissWhenLayoutChange(boolean dismiss) {
        dismissWhenLayoutChange = dismiss;
    }

    public void setDismissWhenWindowSizeChange(boolean dismiss) {
        dismissWhenWindowSizeChange = dismiss;
    }

    /** Extra space around the anchor: left, top, right, bottom. */
    public void setOffset(int left, int top, int right, int bottom) {
        offset[0] = left;
        offset[1] = top;
        offset[2] = right;
        offset[3] = bottom;
    }

    /** The view the list was last shown under, or null. */
    public View getAnchorView() {
        return anchorView;
    }

    /**
     * Sizes the popup before it shows: at most maxShowItemCount rows high. The host measures the same with or without
     * an input method on screen.
     */
    public void measurePopupWindow(boolean hasInputMethod) {
        if (maxShowItemCount > 0 && adapter.getCount() > maxShowItemCount) {
            View item = adapter.getView(0, null, listView);
            item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            setHeight(item.getMeasuredHeight() * maxShowItemCount);
        }
    }

    public void show(View anchor) {
        if (anchor == null || adapter == null) return;
        anchorView = anchor;
        measurePopupWindow(false);
        if (dismissWhenLayoutChange) {
            anchor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    v.removeOnLayoutChangeListener(this);
                    if (l != ol || t != ot || r != or || b != ob) dismiss();
                }
            });
        }
        showAsDropDown(anchor, offset[0] + globalOffsetX, offset[1] + globalOffsetY);
    }

    /** Moves the list by (x, y) from where show(anchor) puts it. */
    public void setGlobalOffset(int x, int y) {
        globalOffsetX = x;
        globalOffsetY = y;
    }

    /** Shows the list at (x, y) in the window of the given view. */
    public void show(View parent, int x, int y) {
        if (parent == null || adapter == null) return;
        showAtLocation(parent, Gravity.TOP | Gravity.START, x, y);
    }

    private static class DefaultListAdapter extends ArrayAdapter<PopupListItem> {
        DefaultListAdapter(Context context, List<PopupListItem> items) {
            super(context, android.R.layout.simple_list_item_checked, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
            PopupListItem item = getItem(position);
            view.setText(item.getTitle());
            view.setChecked(item.isChecked());
            view.setEnabled(item.isEnable());
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            return view;
        }
    }
}
