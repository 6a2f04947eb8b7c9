package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;

/** Stand-in for Samsung's pen SDK: the eraser setting panel (see SpenSettingPanel). */
public class SpenSettingRemoverLayout extends SpenSettingPanel {
    /** Told of the panel's actions. */
    public interface EventListener {
        /** The panel's clear-all button was pressed (this panel draws no buttons, so it never is). */
        void onClearAll();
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

    /** Told when the panel is moved by the user (this panel has no handles, so it never is). */
    public interface ActionListener {
        void onMoved();
    }

    private ActionListener mActionListener;

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }
}
