package com.amazon.kcp.pim.commonui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * View helpers of the Amazon PIM screens, written from their callers.
 */
public class Utils {

    /**
     * Sizes a list to all its rows, so that a popup measured without limits shows every row:
     * its width is the widest row, its height the rows' heights and the dividers between them.
     */
    public static void setListViewSizeBasedOnChildren(ListView listView) {
        final ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = 0;
        int height = 0;
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final View row = adapter.getView(i, null, listView);
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = Math.max(width, row.getMeasuredWidth());
            height += row.getMeasuredHeight();
        }
        if (count > 1) {
            height += listView.getDividerHeight() * (count - 1);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        listView.setLayoutParams(params);
    }
}
