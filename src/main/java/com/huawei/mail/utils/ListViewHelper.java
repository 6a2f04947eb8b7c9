/*
 * Adds a non-selectable footer to a list view, inflating a default margin footer when none is
 * given. It also gives the list a transparent overscroll header if it has none.
 */
package com.huawei.mail.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

public class ListViewHelper {
    public static void addListFooterView(final Context context,
            final ListView listView) {
        addListFooterView(context, listView, null);
    }

    public static void addListFooterView(final Context context,
            final ListView listView, View listFooterView) {
        if (listView != null) {
            listView.setFooterDividersEnabled(false);
            if (listFooterView == null) {
                // attachToRoot is false, so the list view becomes the footer's parent through
                // addFooterView rather than through the inflater.
                listFooterView = LayoutInflater.from(context).inflate(
                        R.layout.listview_footer_margin_view, listView, false);
            }

            // Null data and a false isSelectable flag make the footer non-selectable.
            listView.addFooterView(listFooterView, null, false);

            // use a transparent overscroll header when none is set
            if (listView.getOverscrollHeader() == null) {
                listView.setOverscrollHeader(context
                        .getDrawable(android.R.color.transparent));
            }
        }
    }
}
