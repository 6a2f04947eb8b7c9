package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

/** Stand-in for Samsung's pen SDK: the pen setting panel (see SpenSettingPanel). */
public class SpenSettingPenLayout extends SpenSettingPanel {
    private SpenSettingPenInfo mInfo = new SpenSettingPenInfo();

    public SpenSettingPenLayout(Context context, String customImagePath, RelativeLayout canvasLayout) {
        super(context, customImagePath, canvasLayout);
    }

    public void setInfo(SpenSettingPenInfo info) {
        mInfo = info;
    }

    public SpenSettingPenInfo getInfo() {
        return mInfo;
    }
}
