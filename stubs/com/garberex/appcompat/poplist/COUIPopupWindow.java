// Stand-in for COUI's COUIPopupWindow (vendor UI library, served by no registry): a focusable PopupWindow that can
// be set to close on an outside touch.
package com.garberex.appcompat.poplist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

public class COUIPopupWindow extends PopupWindow {
    public COUIPopupWindow(Context context) {
        super(context);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setDismissTouchOutside(boolean dismiss) {
        setOutsideTouchable(dismiss);
        setFocusable(dismiss);
    }
}
