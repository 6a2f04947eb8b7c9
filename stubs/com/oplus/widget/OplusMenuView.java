// Stand-in for the OPLUS framework's OplusMenuView (device framework, served by no registry): the share sheet's menu
// row, which keeps its items.
package com.oplus.widget;

import android.content.Context;
import android.view.View;

import java.util.List;

public class OplusMenuView extends View {
    private List<OplusItem> items;

    public OplusMenuView(Context context) {
        super(context);
    }

    public void setItem(List<OplusItem> items) {
        this.items = items;
        invalidate();
    }
}
