/*
 * Sizes a recipient dropdown popup to fit its content, up to four rows, within the space below its
 * anchor. show records the anchor and its visible display frame, which computeWidth uses later,
 * and setAdapter keeps the adapter that measureContent reads. measureContent measures the first
 * rows at the computed width, sums their heights and clamps the total to the room under the anchor
 * before setting the popup size. It runs after each superclass measurePopupWindow and from
 * refreshLayout.
 */
package com.android.email.chips;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.email.R;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.ScreenUtils;
import com.android.email.utils.WindowState;
import com.garberex.appcompat.poplist.COUIPopupListWindow;
import com.google.common.annotations.VisibleForTesting;

public class RecipientPopupListWindow extends COUIPopupListWindow {
    private ListView listView;
    @VisibleForTesting
    Rect popupPadding;
    /**
     * Captured on each show; before the first show computeWidth substitutes an empty rect, giving
     * a zero width.
     */
    private Rect displayFrame;
    private View anchor;
    private BaseAdapter adapter;
    private Point lastShowLocation;

    public RecipientPopupListWindow(Context context) {
        super(context);
        lastShowLocation = new Point();
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        Drawable background = getBackground();
        popupPadding = new Rect();
        if (background != null) {
            background.getPadding(popupPadding);
        }
    }

    private void applyTopMargin() {
        View contentView = getContentView();
        if (contentView != null) {
            FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) contentView.getLayoutParams();
            layoutParams.topMargin =
                ResourcesUtils.getDimensionPixelOffset(R.dimen.recipient_dropdown_margin_top);
            contentView.setLayoutParams(layoutParams);
        }
    }

    private int computeWidth() {
        if (displayFrame == null) {
            displayFrame = new Rect();
        }
        int widthInFrame = displayFrame.right - displayFrame.left -
            ResourcesUtils.getDimensionPixelSize(R.dimen.common_margin) * 2; // 左右各留边距
        // A nonzero size class takes the anchor's width less both margins, and size class zero
        // takes the frame width instead; with a 1080-pixel frame and 24-pixel margins the frame
        // width gives 1032. The anchor must already be set by show.
        int width = WindowState.sizeClass(ScreenUtils.getWindowWidth()) != 0
            ? anchor.getRight() - anchor.getLeft() -
                ResourcesUtils.getDimensionPixelSize(R.dimen.common_margin) * 2
            : widthInFrame;
        // A negative result, as from an empty frame, becomes zero.
        return Math.max(width, 0);
    }

    @VisibleForTesting
    int availableHeightBelow(View anchorView) {
        if (anchorView == null) {
            return Integer.MAX_VALUE;
        }
        Rect displayFrame = new Rect();
        View rootView = anchorView.getRootView();
        rootView.getWindowVisibleDisplayFrame(displayFrame);
        int[] pos = new int[2];
        anchorView.getLocationOnScreen(pos);
        int paddingVertical = popupPadding.bottom + popupPadding.top;
        // Example: frame bottom 2000, anchor top 1500, anchor height 100 and padding 20 plus 20
        // leave 360 pixels.
        int availableHeight = displayFrame.bottom - (pos[1] + anchorView.getHeight() + paddingVertical);
        // No room below the anchor yields MAX_VALUE, so clamping leaves the height unchanged
        // instead of forcing it to zero or below.
        return availableHeight > 0 ? availableHeight : Integer.MAX_VALUE;
    }

    @VisibleForTesting
    int clampHeight(int height) {
        // Uses the superclass's anchor view, not the field set in show.
        View anchor = getAnchorView();
        if (anchor != null) {
            height = Math.min(height, availableHeightBelow(anchor));
        }
        return height;
    }

    public void refreshLayout() {
        measureContent();
        // Pushes the width and height that measureContent just set onto the popup.
        update(getWidth(), getHeight());
    }

    public void measureContent() {
        final ListView lv = getListView();
        lv.setClipToPadding(true);

        int totalHeight = 0;
        int previousViewType = 0;
        View v = null;

        final int MAX_VISIBLE_ITEMS = 4;   // 最多显示四个
        // The adapter must already be set, and only the first four rows count toward the height.
        int visibleCount = Math.min(adapter.getCount(), MAX_VISIBLE_ITEMS);

        int width = computeWidth();
        // AT_MOST lets the text in a row wrap within the popup width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        for (int i = 0; i < visibleCount; i++) {
            int viewType = adapter.getItemViewType(i);
            // A convert view is reused only while the view type stays the same; a change drops it
            // so the adapter builds a fresh one.
            if (viewType != previousViewType) {
                previousViewType = viewType;
                v = null;
            }
            v = adapter.getView(i, v, listView);
            // Compute height for this view.
            // We use the width measure spec again since the height of a view could actually change
            // since we can fit more text into the single view, which would now wrap.
            AbsListView.LayoutParams p = (AbsListView.LayoutParams) v.getLayoutParams();
            int height = p.height;
            // Rows with a set height are measured exactly at it, and wrap-content rows are
            // measured without a limit.
            if (height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            } else {
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            v.measure(widthSpec, heightSpec);
            totalHeight += v.getMeasuredHeight();
        }
        setWidth(width);
        // Example: three 56-pixel rows total 168, which is kept unless less room remains below the
        // anchor.
        setHeight(clampHeight(totalHeight));
    }

    @Override
    public void measurePopupWindow(boolean hasInputMethod) {
        super.measurePopupWindow(hasInputMethod);
        // Runs after the superclass measurement, so the size set here is the last one applied.
        measureContent();
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    @Override
    public void show(View anchorView) {
        displayFrame = new Rect();
        this.anchor = anchorView;
        anchorView.getWindowVisibleDisplayFrame(displayFrame);
        super.show(anchorView);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The top margin is applied only once the superclass has shown the popup.
        applyTopMargin();
        lastShowLocation.x = x;
        lastShowLocation.y = y;
    }
}
