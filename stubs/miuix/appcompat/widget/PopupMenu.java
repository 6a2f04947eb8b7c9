// Stand-in for the MIUIX UI library's PopupMenu (Xiaomi's UI library, served by no registry): a menu shown at an anchor
// view, on the platform's PopupMenu.
package miuix.appcompat.widget;

import android.content.Context;
import android.view.View;

public class PopupMenu extends android.widget.PopupMenu {
    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
