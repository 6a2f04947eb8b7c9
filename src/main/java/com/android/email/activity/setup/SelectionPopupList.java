package com.android.email.activity.setup;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

/**
 * The selection mode's pop-up list under the action bar's select button: its rows by item id, the row tapped handed
 * to the listener with its id, then the list closes.
 */
public class SelectionPopupList {

    public interface OnPopupItemClickListener {
        boolean onPopupItemClick(int itemId);
    }

    private final ListPopupWindow mPopup;

    public SelectionPopupList(Context context, View anchor, final int[] itemIds, String[] labels,
            final OnPopupItemClickListener listener) {
        mPopup = new ListPopupWindow(context);
        mPopup.setAnchorView(anchor);
        mPopup.setModal(true);
        mPopup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
        mPopup.setOnItemClickListener((parent, view, position, id) -> {
            mPopup.dismiss();
            if (listener != null) {
                listener.onPopupItemClick(itemIds[position]);
            }
        });
    }

    public void show() {
        mPopup.show();
    }

    public void dismiss() {
        mPopup.dismiss();
    }

    public boolean isShowing() {
        return mPopup.isShowing();
    }
}
