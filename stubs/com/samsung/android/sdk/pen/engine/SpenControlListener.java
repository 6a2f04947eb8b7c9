package com.samsung.android.sdk.pen.engine;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

import java.util.ArrayList;

/** Stand-in for Samsung's pen SDK: told of the control around the objects selected on the canvas. */
public interface SpenControlListener {
    boolean onCreated(ArrayList<SpenObjectBase> objects, ArrayList<Rect> buttonRects,
            ArrayList<SpenContextMenuItemInfo> buttonInfo, ArrayList<Integer> buttonIds, int closeButtonId, PointF point);

    void onRectChanged(RectF rect, SpenObjectBase object);

    void onRotationChanged(float angle, SpenObjectBase object);

    void onObjectChanged(ArrayList<SpenObjectBase> objects);

    boolean onMenuSelected(ArrayList<SpenObjectBase> objects, int itemId);

    boolean onClosed(ArrayList<SpenObjectBase> objects);
}
