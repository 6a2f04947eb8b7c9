/*
 * Shows an inflated empty-state layout inside a SpringBackLayout in place of its other children,
 * and hides it again. show hides every child, adds a NestedScrollView container on first use,
 * inflates the layout resource into it once, and moves the spring target to the container while
 * keeping the previous target. deflate makes every child except the container visible again and
 * restores that target. A listener on the spring layout's parent re-positions the content after
 * each parent layout pass.
 */
package miuix.springback.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import miuix.core.util.w_2;
import miuix.core.widget.NestedScrollView;

public class EmptyStateInflationDelegate {

    private View inflatedView;
    private int layoutResId;

    /**
     * Replaced by the Point from w_2.i on each height check; visibleRect is a reused buffer for
     * the container's on-screen bounds.
     */
    private Point screenSize = new Point();
    private Rect visibleRect = new Rect();

    private NestedScrollView container;
    private FrameLayout.LayoutParams containerParams;

    private SpringBackLayout springBackLayout;
    private View.OnLayoutChangeListener layoutChangeListener;
    private OnInflateListener inflateListener;
    private OnDeflateListener deflateListener;

    private View parentView;
    /**
     * Spring target in place before the latest show, put back by deflate; if it is null, the
     * target is left as the container.
     */
    private View savedTarget;

    /**
     * Set only after the container has been added and the content inflated, so the container is
     * added to the spring layout once.
     */
    private boolean inflated = false;
    private boolean showing = false;

    public EmptyStateInflationDelegate(SpringBackLayout spring, int resId) {
        Context context = spring.getContext();
        layoutResId = resId;
        container = new NestedScrollView(context);
        containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        springBackLayout = spring;
    }

    private void inflateContent() {
        if (inflatedView != null) {
            return;
        }
        // With a null root, the inflated view is not attached yet, and addView on the next line
        // gives it the container's default params.
        inflatedView = LayoutInflater.from(springBackLayout.getContext()).inflate(layoutResId, null);
        container.addView(inflatedView);
        ViewParent parent = springBackLayout.getParent();
        // If the spring layout has no View parent yet, no listener is registered and layoutContent
        // is never triggered from here.
        if (parent instanceof View) {
            parentView = (View)parent;
            layoutChangeListener = createLayoutChangeListener();
            parentView.addOnLayoutChangeListener(layoutChangeListener);
        }
    }

    private View.OnLayoutChangeListener createLayoutChangeListener() {
        return new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                layoutContent();
            }
        };
    }

    // Centers the content horizontally and places it at 40% of the free vertical space.
    private void layoutContent() {
        int containerWidth = container.getMeasuredWidth();
        int containerHeight = getAvailableHeight(container.getMeasuredHeight());
        int contentWidth = inflatedView.getMeasuredWidth();
        int contentHeight = inflatedView.getMeasuredHeight();
        // Height 1000 and content 200 give top 320. Width 1080 and content 600 give left 240.
        int top = (int)((containerHeight - contentHeight) * 0.4f);
        int left = (containerWidth - contentWidth) >> 1;
        // Runs after the parent's layout pass, so this position replaces whatever the container
        // assigned to the child.
        inflatedView.layout(left, top, left + contentWidth, top + contentHeight);
    }

    // Limits the height so that it does not extend past the bottom of the screen.
    private int getAvailableHeight(int containerHeight) {
        container.getGlobalVisibleRect(visibleRect);
        int visibleTop = visibleRect.top;
        screenSize = w_2.i(container);
        // If visibleTop is 300, the height is 2000 and screenSize.y is 2200, then 2300 is not
        // below 2200, and the result is 1900.
        if (visibleTop + containerHeight < screenSize.y) {
            return containerHeight;
        }
        return screenSize.y - visibleTop;
    }

    public void deflate() {
        // Only acts while content exists and is showing; a deflate before any show, or a second
        // deflate, does nothing.
        if (!isInflated() || !isShowing() || !inflated) {
            return;
        }
        for (int i = 0; i < springBackLayout.getChildCount(); i++) {
            View child = springBackLayout.getChildAt(i);
            // Other children become VISIBLE whatever visibility they had before show hid them.
            child.setVisibility(child.equals(container) ? View.GONE : View.VISIBLE);
        }
        if (savedTarget != null) {
            springBackLayout.setTarget(savedTarget);
        }
        if(deflateListener != null) {
            deflateListener.onDeflate(inflatedView);
        }
        showing = false;
    }

    public View getInflatedView() {
        return inflatedView;
    }

    public void show() {
        // Calling show again while showing does nothing, so savedTarget is not overwritten with
        // the container.
        if (isShowing()) {
            return;
        }
        for (int i = 0; i < springBackLayout.getChildCount(); i++) {
            View child = springBackLayout.getChildAt(i);
            child.setVisibility(View.GONE);
        }
        if (!inflated) {
            springBackLayout.addView(container, containerParams);
            inflateContent();
            inflated = true;
        } else {
            container.setVisibility(View.VISIBLE);
        }
        showing = true;
        // Read before the next line switches the target to the container, which keeps the earlier
        // target for deflate.
        savedTarget = springBackLayout.getTarget();
        springBackLayout.setTarget(container);
        // Called on every show, not only on the first inflation.
        if (inflateListener != null) {
            inflateListener.onInflate(inflatedView);
        }
    }

    public boolean isInflated() {
        return inflatedView != null;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * inflateContent registers the listener only once, so after removal a later show does not add
     * it back.
     */
    public void removeLayoutChangeListener() {
        if (parentView != null && layoutChangeListener != null) {
            parentView.removeOnLayoutChangeListener(layoutChangeListener);
            layoutChangeListener = null;
        }
    }

    public void setOnDeflateListener(OnDeflateListener listener) {
        deflateListener = listener;
    }

    public void setOnInflateListener(OnInflateListener listener) {
        inflateListener = listener;
    }

    public interface OnInflateListener {
        void onInflate(View inflated);
    }

    public interface OnDeflateListener {
        void onDeflate(View inflated);
    }
}
