/*
 * Shows a list of strings in a popup whose content is a single ListView, with touches outside the
 * popup enabled. The window builds the list and its adapter once, in the constructor. setItems and
 * setChipsEditable forward later changes to that adapter, and item clicks go to the listener given
 * to setOnItemClickListener. When chips are not editable, every row but the first is drawn in a
 * greyed color.
 */
package com.huawei.mail.chips;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Defining a display window, showing all menu items
 *
 */
public class CustListPopupWindow extends PopupWindow {

    protected Context mContext;

    protected List<String> mItems;

    protected ListView mListView;

    protected ContentViewAdapter mAdapter;

    public CustListPopupWindow(Context context) {
        this(context, new ArrayList<String>());
    }

    public CustListPopupWindow(Context context, List<String> items) {
        super(context, null);
        mContext = context;
        mItems = items;
        // initMenu hands mItems to the adapter, so the list must be assigned first.
        initMenu(); // initial items
        setOutsideTouchable(true);
    }

    private void initMenu() {
        mListView = new ListView(mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mListView.setLayoutParams(layoutParams);
        mAdapter = new ContentViewAdapter(mItems, mContext);
        mListView.setAdapter(mAdapter);
        setContentView(mListView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        mListView.setOnItemClickListener(itemClickListener);
    }

    public void setItems(List<String> items) {
        // The adapter reads whatever list it holds on each getCount and getView call, so rows come
        // from the new list from then on.
        this.mItems = items;
        if (mAdapter != null) {
            mAdapter.setItems(mItems);
        }
    }

    public void setChipsEditable(boolean isChipsEditable) {
        if (mAdapter != null) {
            mAdapter.setEditable(isChipsEditable);
        }
    }

    /**
     * Each row is a single TextView. Its holder is stored as the view's tag, so a recycled row
     * skips inflation.
     */
    private static class ContentViewAdapter extends BaseAdapter {
        private Context mContext;

        private List<String> mItems;

        private LayoutInflater mLayoutInflater;

        /**
         * The flag starts as editable, so no row is greyed until setEditable(false) is called.
         */
        private boolean mIsChipsEditable = true;

        public ContentViewAdapter(List<String> items, Context context) {
            mItems = items;
            // A null list becomes an empty one, so getCount returns 0 instead of failing.
            if (mItems == null) {
                mItems = new ArrayList<String>();
            }
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        public void setItems(List<String> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, so they shift whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                holder.mMenuItem = (TextView) mLayoutInflater.inflate(R.layout.menu_item, null);
                // The layout's own colors are kept per holder, so a recycled row that was greyed
                // can be restored.
                holder.mDefaultColors = holder.mMenuItem.getTextColors();
                convertView = holder.mMenuItem;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Row 0 is never greyed. Other rows take the uneditable color whenever chips are not
            // editable; otherwise the layout's own color is restored.
            if (position != 0 && !mIsChipsEditable) {
                holder.mMenuItem.setTextColor(mContext.getColor(R.color.mail_popup_text_uneditable_color));
            } else {
                holder.mMenuItem.setTextColor(holder.mDefaultColors);
            }
            holder.mMenuItem.setText(mItems.get(position));
            return convertView;
        }

        public void setEditable(boolean isChipsEditable) {
            mIsChipsEditable = isChipsEditable;
        }

        private static class ViewHolder {
            TextView mMenuItem;

            ColorStateList mDefaultColors;
        }
    }
}
