package com.android.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The toast bar at the foot of the mail screens, above their bottom action bar. When that action
 * bar hides (the list scrolls), the toast bar is moved down into its place: it then keeps no
 * bottom margin, and gets its laid-out margin back when the action bar shows again.
 */
public class ActionableToastBar extends LinearLayout {

    /** Told when the action of the bar is tapped. */
    public interface ActionClickedListener {
        void onActionClicked(Context context);
    }

    private boolean mMoveDown;
    private int mBottomMargin = -1;

    public ActionableToastBar(Context context) {
        super(context);
    }

    public ActionableToastBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the bar is to sit moved down (the bottom action bar hidden). */
    public void setMoveDownAction(boolean moveDown) {
        mMoveDown = moveDown;
    }

    /** Lays the bar out at the bottom margin that setMoveDownAction chose. */
    public void updateToastBarMargin() {
        if (!(getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (mBottomMargin < 0) {
            mBottomMargin = params.bottomMargin;
        }
        params.bottomMargin = mMoveDown ? 0 : mBottomMargin;
        setLayoutParams(params);
    }
}
