package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.HashMap;

/** Stand-in for Samsung's pen SDK: the text setting panel, with its font names (see SpenSettingPanel). */
public class SpenSettingTextLayout extends SpenSettingPanel {
    private final HashMap<String, String> mFontNames;

    public SpenSettingTextLayout(Context context, String customImagePath, HashMap<String, String> fontNames,
            RelativeLayout canvasLayout) {
        super(context, customImagePath, canvasLayout);
        mFontNames = fontNames;
    }
}
