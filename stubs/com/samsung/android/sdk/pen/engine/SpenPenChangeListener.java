package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

/** Stand-in for Samsung's pen SDK: told the canvas's new pen settings. */
public interface SpenPenChangeListener {
    void onChanged(SpenSettingPenInfo info);
}
