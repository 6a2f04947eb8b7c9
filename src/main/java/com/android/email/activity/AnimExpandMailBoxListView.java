/*
 * Lays out a vertical scrolling mailbox menu: an inflated header followed by mailBoxList, which
 * holds one view per ordinary cursor row and, as its last child, a container wrapping expandList
 * with the group rows. setAdapterDataChange walks a Cursor, lets the adapter route each row to one
 * list, reuses child views by index, trims leftovers and closes the cursor. setExpanded shows or
 * hides the group section either at once or by animating scrollY and expandList alpha, and
 * ordinaryMailBoxInAnim is true while the scroll part runs. A scroll-end listener is told after
 * every layout and scroll change whether the view can still scroll down.
 */
package com.android.email.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.android.email.R;

import javax.annotation.CheckForNull;

/**
 * 此View的功能是实现：
 * 左滑界面-邮箱列表点击展开/收起抽屉列表，
 */
public class AnimExpandMailBoxListView extends NestedScrollView{
    /**
     * Ordinary row views by position; when group rows exist, expandContainer is re-added as its
     * final child after every data load.
     */
    private LinearLayout mailBoxList;
    /**
     * Created lazily together with expandList on the first group row, then kept across loads; it
     * draws dividers between its children.
     */
    private LinearLayout expandContainer;
    private LinearLayout expandList;
    /**
     * Set at the start and cleared at the end of the scroll animator only, not during the alpha
     * fade.
     */
    private boolean ordinaryMailBoxInAnim = false;
    private BaseMailBoxAnimExpandAdapter adapter;
    private AnimExpandMailBoxListView.OnScrollEndListener scrollEndListener;
    /**
     * Replaced by each open or close animation.
     */
    private ObjectAnimator scrollAnimator;
    /**
     * Last requested state, kept even before the expand views exist so it can be applied when they
     * are created.
     */
    private boolean expanded = false;
    private AnimExpandMailBoxListView.OnItemClickListener itemClickListener;

    public AnimExpandMailBoxListView(Context context) {
        super(context);
        this.initViews();
    }

    public AnimExpandMailBoxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public AnimExpandMailBoxListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    /**
     * Fades expandList from alpha 1 to 0 over 320 ms, then scrolls back to scrollY 0 with the
     * animator's default duration; only at the end are the expand views hidden and alpha reset to
     * 1, so the next open starts from a visible list.
     */
    private void doCloseAnim() {
        int expandHeight = this.expandList.getMeasuredHeight();
        int itemHeight = this.getContext().getResources().getDimensionPixelOffset(R.dimen.slide_menu_item_height);
        int maxHeight = this.mailBoxList.getChildCount() * itemHeight;
        AnimatorSet animatorSet = new AnimatorSet();
        this.scrollAnimator = ObjectAnimator.ofInt(this, "scrollY",
                new int[]{0});
        this.scrollAnimator.setInterpolator(new PathInterpolator(0.56F, 0.0F, 0.34F, 1.0F));
        PropertyValuesHolder backAnim = PropertyValuesHolder.ofFloat("alpha",
                new float[]{1.0F, 0.0F});
        Animator expandListFrontAnim = ObjectAnimator.ofPropertyValuesHolder(this.expandList,
                new PropertyValuesHolder[]{backAnim});
        this.scrollAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(@NonNull Animator animation) {
                AnimExpandMailBoxListView.this.ordinaryMailBoxInAnim = true;
                // The section stays visible while scrolling up so the content does not jump before
                // the scroll finishes.
                AnimExpandMailBoxListView.this.setExpandVisibility(true);
            }

            public void onAnimationEnd(@NonNull Animator animation) {
                AnimExpandMailBoxListView.this.ordinaryMailBoxInAnim = false;
                AnimExpandMailBoxListView.this.setExpandVisibility(false);
                AnimExpandMailBoxListView.this.expandList.setAlpha(1.0F);
            }

            public void onAnimationCancel(@NonNull Animator animation) {
            }

            public void onAnimationRepeat(@NonNull Animator animation) {
            }
        });
        expandListFrontAnim.setDuration(320L);
        // Chained with before, so the scroll starts only after the fade completes.
        animatorSet.play(expandListFrontAnim).before(this.scrollAnimator);
        animatorSet.start();
    }

    /**
     * Scrolls down to show the group section while fading expandList in. The target is
     * expandList's measured height, clamped to the ordinary child count times the item height:
     * with 5 children and a 48 px item height the limit is 240, so a measured 300 becomes 240, an
     * unmeasured 0 (for example while the list was GONE) becomes 240, and 120 stays 120.
     */
    private void doOpenAnim() {
        int expandHeight = this.expandList.getMeasuredHeight();
        int itemHeight = this.getContext().getResources().getDimensionPixelOffset(R.dimen.slide_menu_item_height);
        int maxHeight = this.mailBoxList.getChildCount() * itemHeight;
        if(expandHeight >= maxHeight || expandHeight <= 0){
            expandHeight = maxHeight;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        this.scrollAnimator = ObjectAnimator.ofInt(this, "scrollY",
                new int[]{expandHeight});
        this.scrollAnimator.setInterpolator(new PathInterpolator(0.01F, 0.0F, 0.34F, 1.0F));
        this.scrollAnimator.setDuration(320L);
        this.scrollAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                AnimExpandMailBoxListView.this.ordinaryMailBoxInAnim = true;
                // The section is made visible before scrolling so there is content to scroll to;
                // nothing hides it at the end.
                AnimExpandMailBoxListView.this.setExpandVisibility(true);
            }

            public void onAnimationEnd(Animator animation) {
                AnimExpandMailBoxListView.this.ordinaryMailBoxInAnim = false;
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        PropertyValuesHolder backAnim = PropertyValuesHolder.ofFloat("alpha",
                new float[]{0.1F, 1.0F});
        Animator expandListFrontAnim = ObjectAnimator.ofPropertyValuesHolder(this.expandList,
                new PropertyValuesHolder[]{backAnim});
        expandListFrontAnim.setDuration(400L);
        // Two separate play calls with no before or after, so the 400 ms fade and the 320 ms
        // scroll start together.
        animatorSet.play(expandListFrontAnim);
        animatorSet.play(this.scrollAnimator);
        animatorSet.start();
    }

    /**
     * A NestedScrollView hosts a single direct child, so the header and mailBoxList are stacked
     * inside one vertical LinearLayout added here.
     */
    private void initViews() {
        this.setOverScrollMode(OVER_SCROLL_ALWAYS);
        this.setVerticalScrollBarEnabled(false);
        this.mailBoxList = new LinearLayout(this.getContext());
        this.mailBoxList.setOrientation(LinearLayout.VERTICAL);
        this.mailBoxList.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.inflate(this.getContext(), R.layout.mailbox_list_header, linearLayout);
        linearLayout.addView(this.mailBoxList,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(linearLayout);
    }

    /**
     * Changes only visibility, not expanded; does nothing until the first group row has created
     * the expand views.
     */
    private void setExpandVisibility(boolean visible) {
        if(this.expandContainer != null && this.expandList != null){
            int expandVisibility = visible ? View.VISIBLE : View.GONE;
            this.expandContainer.setVisibility(expandVisibility);
            this.expandList.setVisibility(expandVisibility);
        }
    }

    /**
     * Records the state and applies visibility without animation; without expand views only the
     * flag is kept.
     */
    public void setExpandedImmediately(boolean expand) {
        this.expanded = expand;
        if(this.expandContainer != null && this.expandList != null){
            int expandVisibility = expand ? View.VISIBLE : View.GONE;
            this.expandContainer.setVisibility(expandVisibility);
            this.expandList.setVisibility(expandVisibility);
        }
    }

    public void setExpanded(boolean expand, boolean animated) {
        this.expanded = expand;
        // Animation is skipped when not requested or when no group row has created expandList yet.
        if (!animated || this.expandList == null) {
            this.setExpandVisibility(expand);
        } else if (expand) {
            this.doOpenAnim();
        } else {
            this.doCloseAnim();
        }
    }

    public boolean isOrdinaryMailBoxInAnim() {
        return this.ordinaryMailBoxInAnim;
    }

    /**
     * The listener gets true when the view cannot scroll further down, and it is called on every
     * layout pass, so it may receive the same value repeatedly.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(this.scrollEndListener != null){
            if (!this.canScrollVertically(1)) {
                this.scrollEndListener.onScrollEnd(true);
            } else {
                this.scrollEndListener.onScrollEnd(false);
            }
        }
    }

    /**
     * Same bottom check as onLayout, repeated for each scroll position change, including those
     * driven by the open and close animators.
     */
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(this.scrollEndListener != null){
            if (!this.canScrollVertically(1)) {
                this.scrollEndListener.onScrollEnd(true);
            } else {
                this.scrollEndListener.onScrollEnd(false);
            }
        }
    }

    public void setAdapter(@NonNull BaseMailBoxAnimExpandAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * A null cursor leaves the lists untouched. Without an adapter every row is skipped, so the
     * trims below empty both lists. The cursor is closed in the finally block, so the caller must
     * not use it afterwards.
     */
    public void setAdapterDataChange(@Nullable Cursor cursor) {
        if(cursor != null){
            // The container is taken out first so mailBoxList's child indices line up with
            // ordinary rows only; it is appended again after the loop.
            if(this.mailBoxList != null && this.mailBoxList.getChildCount() > 0){
                this.mailBoxList.removeView(this.expandContainer);
            }

            View itemView;
            try {
                // Rewinds to before the first row so the loop covers every row whatever position
                // the cursor was left at.
                cursor.moveToPosition(-1);
                int mailBoxListIndex = 0;
                int expandListIndex = 0;

                while (cursor.moveToNext()) {
                    if (this.adapter != null) {
                        if (this.adapter.isGroupItem(cursor)) {
                            // Runs once per view lifetime; replaying the stored expanded state
                            // gives the new views the right visibility.
                            if(this.expandList == null){
                                this.expandContainer = new LinearLayout(this.getContext());
                                this.expandContainer.setOrientation(LinearLayout.VERTICAL);
                                this.expandContainer.setDividerDrawable(this.getResources().getDrawable(R.drawable.slide_menu_list_diveder));
                                this.expandContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                                this.expandList = new LinearLayout(this.getContext());
                                this.expandList.setOrientation(LinearLayout.VERTICAL);
                                this.expandList.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
                                this.expandContainer.addView(this.expandList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                                this.setExpanded(this.expanded, false);
                            }

                            // Existing children are reused by index and only missing ones are
                            // created. Example: a previous load of 4 ordinary rows followed by one
                            // of 3 rebinds children 0 to 2, and the trim below removes child 3.
                            itemView = this.expandList.getChildAt(expandListIndex);
                            if(itemView == null){
                                itemView = this.adapter.newView(cursor, this.expandList);
                                // Newly created views get the click handler once; reused views
                                // keep theirs.
                                itemView.setOnClickListener(new AnimExpandMailBoxListView.ItemClickListener());
                                this.expandList.addView(itemView);
                            }

                            ++expandListIndex;
                        } else {
                            itemView = this.mailBoxList.getChildAt(mailBoxListIndex);
                            if(itemView == null){
                                itemView = this.adapter.newView(cursor, this.mailBoxList);
                                itemView.setOnClickListener(new AnimExpandMailBoxListView.ItemClickListener());
                                this.mailBoxList.addView(itemView);
                            }

                            ++mailBoxListIndex;
                        }

                        // Every routed row is bound, whether its view was reused or just created.
                        this.adapter.bindView(itemView, cursor);
                    }
                }

                // After the loop each index counts the rows placed, so any children from a longer
                // earlier load are removed here.
                if (this.mailBoxList != null && this.mailBoxList.getChildCount() > mailBoxListIndex) {
                    this.mailBoxList.removeViews(mailBoxListIndex, this.mailBoxList.getChildCount() - mailBoxListIndex);
                }

                if (this.expandList != null && this.expandList.getChildCount() > expandListIndex) {
                    this.expandList.removeViews(expandListIndex, this.expandList.getChildCount() - expandListIndex);
                }

                // The group section is appended only when at least one group row was seen, so it
                // always follows every ordinary row.
                if (expandListIndex > 0) {
                    this.mailBoxList.addView(this.expandContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            } finally {
                if(cursor != null){
                    cursor.close();
                }
            }

        }
    }

    public void setOnItemClickListener(AnimExpandMailBoxListView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnScrollEndListener(OnScrollEndListener listener) {
        this.scrollEndListener = listener;
    }

    /**
     * Null data is ignored; otherwise the adapter updates unread values on the ordinary rows in
     * mailBoxList.
     */
    public void setUnreadChange(BaseData data) {
        if (data != null) {
            this.adapter.bindUnreadData(this.mailBoxList, data);
        }
    }

    /**
     * Receives true when the view is at its bottom and false otherwise.
     */
    public interface OnScrollEndListener {
        void onScrollEnd(boolean scrollEnd);
    }

    public interface OnItemClickListener {
        void onItemClick(@NonNull View itemView, int position);
    }

    /**
     * Empty base type for the data handed to bindUnreadData.
     */
    public static abstract class BaseData {
        public BaseData() {
        }
    }

    /**
     * newView builds a view for the current row under the given parent, and the list view adds it
     * itself; isGroupItem routes the row to expandList or mailBoxList; bindView fills a new or
     * reused view from the row.
     */
    public static abstract class BaseMailBoxAnimExpandAdapter {
        @CheckForNull
        public abstract View newView(@Nullable Cursor cursor, @NonNull ViewGroup viewGroup);

        public abstract boolean isGroupItem(@Nullable Cursor cursor);

        public abstract void bindView(@NonNull View viewGroup, @Nullable Cursor cursor);

        public abstract void bindUnreadData(@NonNull ViewGroup viewGroup, @Nullable AnimExpandMailBoxListView.BaseData data);
    }

    /**
     * One instance per created item view, forwarding clicks to the registered listener.
     */
    private class ItemClickListener implements OnClickListener {
        private ItemClickListener() {
        }

        public void onClick(View v) {
            if(AnimExpandMailBoxListView.this.itemClickListener != null){
                // The position is looked up at click time as the view's index among mailBoxList's
                // direct children, so it follows the current child order.
                AnimExpandMailBoxListView.this.itemClickListener.onItemClick(v, AnimExpandMailBoxListView.this.mailBoxList.indexOfChild(v));
            }

        }
    }
}
