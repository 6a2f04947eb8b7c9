// Stand-in for COUI's COUIRecyclerView (vendor UI library placed in the androidx package, served by no registry): a
// RecyclerView whose over-scroll can be switched off and whose scroll bar reports scrolling to a listener (the
// stand-in draws no scroll bar that a finger could drag, so it never reports a drag of the bar starting or ending).
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garberex.appcompat.scrollbar.COUIScrollBar;

public class COUIRecyclerView extends RecyclerView {
    private final COUIScrollBar scrollDelegate = new COUIScrollBar(this);
    private boolean overScrollEnable = true;

    public COUIRecyclerView(Context context) {
        this(context, null);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUIScrollBar getCOUIScrollDelegate() {
        return scrollDelegate;
    }

    public boolean isOverScrollEnable() {
        return overScrollEnable;
    }

    public void setOverScrollEnable(boolean enable) {
        overScrollEnable = enable;
        setOverScrollMode(enable ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
    }

    /** Ends an over-scroll: the stand-in has no over-scroll offset, so the scroll just stops. */
    public void springBack(int type) {
        stopScroll();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrollDelegate.onScrolled(computeVerticalScrollRange() - computeVerticalScrollExtent(), computeVerticalScrollOffset());
    }
}
