package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;

/** Stand-in for Samsung's pen SDK: told the canvas's new eraser settings. */
public interface SpenRemoverChangeListener {
    void onChanged(SpenSettingRemoverInfo info);
}
