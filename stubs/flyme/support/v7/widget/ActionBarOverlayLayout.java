// Stand-in for the decor layout of Flyme's support library (flyme.support.v7, Meizu's UI library that no registry
// serves), which holds the action bar and the split bar at the bottom; this host's bars have no split bar that
// could fit the system windows.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ActionBarOverlayLayout extends FrameLayout {

    public ActionBarOverlayLayout(Context context) {
        super(context);
    }

    public ActionBarOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSplitBarFitSystemWindows(boolean fit) {
    }
}
