// Stand-in for the ColorOS framework's ColorMenuView (device framework, served by no registry): the share sheet's
// menu row, which keeps its items.
package com.color.widget;

import android.content.Context;
import android.view.View;

import java.util.List;

public class ColorMenuView extends View {
    private List<ColorItem> items;

    public ColorMenuView(Context context) {
        super(context);
    }

    public void setColorItem(List<ColorItem> items) {
        this.items = items;
        invalidate();
    }
}
