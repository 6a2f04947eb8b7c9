// Stand-in for the Amazon PIM platform's PlatPopupMenu (the device platform's pop-up menu, served by no registry):
// the platform's own PopupMenu at its anchor.
package com.amazon.pim.platform.widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

public class PlatPopupMenu extends PopupMenu {
    public PlatPopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
