// Stand-in for the Huawei framework's WindowManagerEx (device framework, served by no registry): the display's
// initial size, before any lowered-resolution mode; this host has no such mode, so it is the display's size now.
// Called members only.
package com.huawei.android.app;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.RemoteException;
import android.util.DisplayMetrics;

public class WindowManagerEx {
    /** The initial size of the display into size (this host: the default display's size, in pixels). */
    public static void getDisplaySize(int displayId, int type, Point size) throws RemoteException {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        size.set(metrics.widthPixels, metrics.heightPixels);
    }
}
