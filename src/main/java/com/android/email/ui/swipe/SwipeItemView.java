/*
 * Base for list rows that can be swiped, linking the drag position to the action feedback drawn by
 * the enclosing SwipeItemParent. Each translation change is compared with the parent's width:
 * beyond half it shows the second action, beyond a tenth the first, and below that it returns to
 * the initial background. Subclasses supply alignment, colours, label styling, data binding and
 * reset hooks. Calling dismiss hands the row to the owning SwipeRecyclerView, which removes it
 * from the adapter.
 */
package com.android.email.ui.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.ui.SwipeableItemView;

public abstract class SwipeItemView extends RelativeLayout implements SwipeableItemView {

    /**
     * Set once the drag falls back under the first threshold, so crossing a threshold again
     * restyles the parent even if its flag still says that stage is shown.
     */
    private boolean mFirstActionStale;
    private boolean mSecondActionStale;

    public SwipeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Climbs the parent chain recursively and returns the nearest SwipeItemParent, or null if the
     * chain ends first.
     */
    public static SwipeItemParent findItemParent(View view) {
        if (view == null) return null;

        ViewParent parent = view.getParent();
        if (parent == null) return null;

        if (parent instanceof SwipeItemParent) {
            return (SwipeItemParent) parent;
        }
        return findItemParent((View) parent);
    }

    /**
     * Null when the row is not inside a SwipeItemParent.
     */
    private SwipeRecyclerView getListView() {
        SwipeItemParent parent = SwipeItemView.findItemParent(this);
        return parent != null ? parent.getListView() : null;
    }

    @Override
    public void dismiss() {
        SwipeRecyclerView list = getListView();
        if (list != null) {
            list.removeSwipedItem(this);
        }
    }

    /**
     * When a subclass returns true, SwipeUtil never dismisses the row; it snaps back and may
     * report that content can be viewed.
     */
    public boolean canExecuteAction() {
        return false;
    }

    /**
     * The icon goes on the start side for start-aligned rows and on the end side otherwise; a null
     * view is ignored.
     */
    public void bindActionView(final TextView actionView, int iconRestId, final int actionTextReId, final int textColorId) {
        if (actionView == null) {
            return;
        }
        actionView.setVisibility(VISIBLE);
        if (this.isStartAligned()) {
            actionView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(iconRestId), null, null, null);
        } else {
            actionView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(iconRestId), null);
        }
        actionView.setText(actionTextReId);
        actionView.setTextColor(getResources().getColor(textColorId));
    }

    public abstract boolean isStartAligned();

    public abstract int getFirstActionBgColor();

    public abstract int getSecondActionBgColor();

    public abstract int getInitActionBgColor();

    public abstract void styleFirstAction(final TextView actionView);

    public abstract void styleSecondAction(final TextView actionView);

    public abstract void bindData(Object data);

    public abstract void onItemRemoved();

    public abstract void resetState();

    @Override
    public float getMinAllowScrollDistance() {
        return 0;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public SwipeableItemView.SwipeableView getSwipeableView() {
        return SwipeableItemView.SwipeableView.wrap(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The superclass setter is called directly, so a recycled row returns to rest without
        // running the threshold logic below.
        super.setTranslationX(0);
    }

    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);

        //get parent;
        SwipeItemParent parent = findItemParent(this);
        if (parent == null) return;
        // Example with width 1000: |600| shows the second action, |200| the first, and |50| marks
        // both stale and sets the initial colour.
        int width = parent.getMeasuredWidth();
        if (Math.abs(translationX) > (width * 0.5)) {
            // Restyles only when the stage changes or a stale flag forces it, rather than on every
            // move event.
            if (!parent.isSecondActionShown() || mSecondActionStale) {
                parent.showSecondAction();
                mSecondActionStale = false;
            }
        } else if(Math.abs(translationX) > (width * 0.1)) {
            if(!parent.isFirstActionShown() || mFirstActionStale) {
                parent.showFirstAction();
                mFirstActionStale = false;
            }
        } else {
            mFirstActionStale = true;
            mSecondActionStale = true;
            // Only an exact zero translation, the row at rest, removes the background entirely.
            if (Math.abs(translationX) != 0) {
                parent.setBackgroundResource(getInitActionBgColor());
            } else {
                parent.setBackgroundDrawable(null);
            }
        }
    }
}
