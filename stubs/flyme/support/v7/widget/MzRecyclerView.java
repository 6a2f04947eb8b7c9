// Stand-in for Flyme's recycler view (flyme.support.v7.widget, Meizu's UI library that no registry serves):
// AndroidX's RecyclerView, whose over-scroll switch is the view's over-scroll mode.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class MzRecyclerView extends RecyclerView {

    public MzRecyclerView(Context context) {
        super(context);
    }

    public MzRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MzRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Over-scroll effects on, where the content scrolls, or off. */
    public void setOverScrollEnable(boolean enable) {
        setOverScrollMode(enable ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }
}
