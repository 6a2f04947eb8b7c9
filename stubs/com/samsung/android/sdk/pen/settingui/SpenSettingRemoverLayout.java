package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;

/** Stand-in for Samsung's pen SDK: the eraser setting panel (see SpenSettingPanel). */
public class SpenSettingRemoverLayout extends SpenSettingPanel {
    /** Told of the panel's actions. */
    public interface EventListener {
    }

    private SpenSettingRemoverInfo mInfo = new SpenSettingRemoverInfo();
    private EventListener mListener;

    public SpenSettingRemoverLayout(Context context, String customImagePath, RelativeLayout canvasLayout) {
        super(context, customImagePath, canvasLayout);
    }

    public void setInfo(SpenSettingRemoverInfo info) {
        mInfo = info;
    }

    public void setRemoverListener(EventListener listener) {
        mListener = listener;
    }
}
