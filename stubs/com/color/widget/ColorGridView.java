// Stand-in for the ColorOS framework's ColorGridView (device framework, served by no registry): the share sheet's grid
// of app entries, as rows of items.
package com.color.widget;

import android.content.Context;
import android.view.View;

public class ColorGridView extends View {
    private ColorItem[][] appInfo;

    public ColorGridView(Context context) {
        super(context);
    }

    public void setAppInfo(ColorItem[][] appInfo) {
        this.appInfo = appInfo;
        invalidate();
    }
}
