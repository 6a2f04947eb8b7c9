/*
 * Wraps one swipe row in a vertical layout whose frame stacks an action label under the row, so
 * moving the row uncovers the label and this layout's background. The row decides, through its
 * alignment and styling callbacks, which side the label sits on and how each of the two action
 * stages looks. This class records which stage is showing and paints the matching background.
 * Calling reset clears both flags, hides the label and drops the background, which SwipeUtil does
 * after a row snaps back or escapes.
 */
package com.android.email.ui.swipe;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;

public class SwipeItemParent extends LinearLayout {

    protected SwipeItemView swipeItemView;

    protected FrameLayout contentFrame;

    protected TextView actionText;

    /**
     * The two show methods keep firstActionShown and secondActionShown mutually exclusive; both
     * false means no action stage is displayed.
     */
    protected boolean firstActionShown;

    protected boolean secondActionShown;

    public SwipeItemParent(Context context, SwipeItemView swipeItemView) {
        super(context);
        setOrientation(VERTICAL);
        this.swipeItemView = swipeItemView;

        contentFrame = new FrameLayout(context);
        addView(contentFrame);

        actionText = new TextView(context);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // Start-aligned rows keep the label at the start edge with a start margin. Otherwise the
        // gravity is replaced with END and the margin moves to the end edge, which is the side
        // such a row uncovers when dragged toward the start.
        if (this.swipeItemView.isStartAligned()) {
            layoutParam.setMarginStart(getResources().getDimensionPixelSize(R.dimen.common_padding_border));
        } else {
            layoutParam.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            layoutParam.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.common_padding_border));
        }
        actionText.setLayoutParams(layoutParam);
        actionText.setGravity(Gravity.CENTER_VERTICAL);
        actionText.setCompoundDrawablePadding(getResources().
                getDimensionPixelOffset(R.dimen.mailbox_item_compound_drawable_padding));
        // The label stays hidden until a style call makes it visible, for example through
        // SwipeItemView.bindActionView.
        actionText.setVisibility(GONE);

        // The label is added before the row, so the row draws on top and covers it until
        // translated.
        contentFrame.addView(actionText);

        contentFrame.addView(swipeItemView);
    }

    public boolean isFirstActionShown() {
        return firstActionShown;
    }

    public boolean isSecondActionShown() {
        return secondActionShown;
    }

    public void reset() {
        firstActionShown = false;
        secondActionShown = false;
        actionText.setVisibility(GONE);
        // Passing null removes whatever background showFirstAction or showSecondAction set.
        setBackgroundDrawable(null);
    }

    public void showFirstAction() {
        setBackgroundResource(swipeItemView.getFirstActionBgColor());
        swipeItemView.styleFirstAction(actionText);
        firstActionShown = true;
        secondActionShown = false;
    }

    public void showSecondAction() {
        swipeItemView.styleSecondAction(actionText);
        setBackgroundResource(swipeItemView.getSecondActionBgColor());
        firstActionShown = false;
        secondActionShown = true;
    }

    public SwipeRecyclerView getListView() {
        // The cast throws if the direct parent is some other view group; a detached wrapper has a
        // null parent and returns null.
        return (SwipeRecyclerView)getParent();
    }

    public SwipeItemView getSwipeItemView() {
        return swipeItemView;
    }
}
