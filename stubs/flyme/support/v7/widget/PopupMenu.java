// Stand-in for the pop-up menu of Flyme's support library (flyme.support.v7, Meizu's UI library that no registry
// serves): AppCompat's pop-up menu, anchored at the given view.
package flyme.support.v7.widget;

import android.content.Context;
import android.view.View;

public class PopupMenu extends androidx.appcompat.widget.PopupMenu {

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
