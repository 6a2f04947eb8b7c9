package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.widget.RelativeLayout;

/** Stand-in for Samsung's pen SDK: the selection setting panel (see SpenSettingPanel). */
public class SpenSettingSelectionLayout extends SpenSettingPanel {
    public SpenSettingSelectionLayout(Context context, String customImagePath, RelativeLayout canvasLayout) {
        super(context, customImagePath, canvasLayout);
    }
}
