// Stand-in for the Huawei framework's ActionBarEx (device UI framework, served by no registry): the start and end
// buttons of a screen's tool bar in its selection mode; here the platform Toolbar's navigation button (start) and an
// image button at the bar's end, each shown with its listener or hidden.
package huawei.android.widget;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toolbar;

public class ActionBarEx {
    private static final String END_ICON_TAG = "ActionBarEx.endIcon";

    /** The start button (default: a tick, the selection's action) with its listener, or none. */
    public static void setStartIcon(ActionBar actionBar, Toolbar toolbar, boolean visible, Drawable icon,
            View.OnClickListener listener) {
        if (toolbar == null) {
            return;
        }
        toolbar.setNavigationIcon(visible ? (icon != null ? icon
                : toolbar.getContext().getDrawable(android.R.drawable.checkbox_on_background)) : null);
        toolbar.setNavigationOnClickListener(visible ? listener : null);
    }

    /** The end button (default: a cross, the selection's cancel) with its listener, or none. */
    public static void setEndIcon(ActionBar actionBar, Toolbar toolbar, boolean visible, Drawable icon,
            View.OnClickListener listener) {
        if (toolbar == null) {
            return;
        }
        ImageButton button = toolbar.findViewWithTag(END_ICON_TAG);
        if (button == null) {
            button = new ImageButton(toolbar.getContext());
            button.setTag(END_ICON_TAG);
            toolbar.addView(button, new Toolbar.LayoutParams(Gravity.END | Gravity.CENTER_VERTICAL));
        }
        button.setImageDrawable(icon != null ? icon
                : toolbar.getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
        button.setOnClickListener(visible ? listener : null);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
