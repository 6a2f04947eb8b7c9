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

    /** Told when the panel is resized or moved by the user (this panel has no handles, so it never is). */
    public interface ActionListener {
        void onResized();

        void onMoved();
    }

    private ActionListener mActionListener;
    private final java.util.Set<Integer> mRemovedPens = new java.util.HashSet<>();

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    /** Takes the pen of that index out of the panel's choice. */
    public void removePen(int index) {
        mRemovedPens.add(index);
    }
}
