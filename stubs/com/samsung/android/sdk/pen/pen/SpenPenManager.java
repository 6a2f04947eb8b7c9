package com.samsung.android.sdk.pen.pen;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/** Stand-in for Samsung's pen SDK pen registry (no registry serves it): the preloaded pens, by class name. */
public class SpenPenManager {
    private static final String PRELOAD = "com.samsung.android.sdk.pen.pen.preload.";

    public SpenPenManager(Context context) {
    }

    public List<String> getPenInfoList() {
        return Arrays.asList(PRELOAD + "InkPen", PRELOAD + "FountainPen", PRELOAD + "ObliquePen",
                PRELOAD + "MagicPen", PRELOAD + "Pencil", PRELOAD + "Marker", PRELOAD + "ChineseBrush");
    }
}
