// Stand-in for the OPLUS framework's OplusGridView (device framework, served by no registry): the share sheet's grid
// of app entries, as rows of items.
package com.oplus.widget;

import android.content.Context;
import android.view.View;

public class OplusGridView extends View {
    private OplusItem[][] appInfo;

    public OplusGridView(Context context) {
        super(context);
    }

    public void setAppInfo(OplusItem[][] appInfo) {
        this.appInfo = appInfo;
        invalidate();
    }
}
