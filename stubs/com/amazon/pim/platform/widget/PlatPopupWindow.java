// Stand-in for the Amazon PIM platform's PlatPopupWindow (the device platform's popup, served by no registry): the
// platform's own PopupWindow around the given content, focusable so that a touch outside dismisses it.
package com.amazon.pim.platform.widget;

import android.view.View;
import android.widget.PopupWindow;

public class PlatPopupWindow extends PopupWindow {
    public PlatPopupWindow(View contentView) {
        super(contentView);
        setFocusable(true);
    }
}
