// Stand-in for the Amazon device framework's pop-up menu (amazon.widget, served by no registry): the platform's
// android.widget.PopupMenu, which the Amazon build's meeting response group creates for each answer.
package amazon.widget;

import android.content.Context;
import android.view.View;

public class PopupMenu extends android.widget.PopupMenu {

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
