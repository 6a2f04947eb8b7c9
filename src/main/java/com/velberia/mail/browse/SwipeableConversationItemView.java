/*
 * Wraps a conversation item row together with the delete, mark-read and star views that appear
 * behind it while the row is swiped, and hands each one out through a getter. Every bind first
 * resets the inner item, clears its horizontal offset and replaces this wrapper's layout params,
 * so a recycled row does not keep the state of an earlier swipe. The child views are found in
 * onFinishInflate, so the getters return null until inflation has finished.
 */
package com.velberia.mail.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.email.R;
import com.android.email.providers.Conversation;
import com.velberia.mail.ui.recycler.IAdapterHost;

/**
 * A view that corresponds to the conversation item view, except it
 * is wrapped with the delete, read and star views shown while swiping.
 */
public class SwipeableConversationItemView extends ConstraintLayout {
    private FrameLayout mMarkStarBack;
    private View mMarkDeleteView;
    private ConversationItemView mConversationItemView;
    private View mBackgroundView;
    private TextView mTvMarkRead;
    private ImageView mTvMarkStar;

    public SwipeableConversationItemView(Context context) {
        this(context, null);
    }

    public SwipeableConversationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The background reported to callers is this wrapper itself, not a separate child.
        mBackgroundView = this;
        mConversationItemView = findViewById(R.id.conversationItemView);
        mMarkDeleteView = findViewById(R.id.delete_image);
        mTvMarkRead = findViewById(R.id.tv_mark_read);
        mTvMarkStar = findViewById(R.id.tv_mark_star);
        mMarkStarBack = findViewById(R.id.fg_mark_star);
        // The casts need the star backdrop and the delete view to be direct children of this
        // ConstraintLayout; both are given this view's measured height as it stands when inflation
        // finishes.
        ConstraintLayout.LayoutParams params = (LayoutParams) mMarkStarBack.getLayoutParams();
        params.height = getMeasuredHeight();
        mMarkStarBack.setLayoutParams(params);
        params = (LayoutParams) mMarkDeleteView.getLayoutParams();
        params.height = getMeasuredHeight();
        mMarkDeleteView.setLayoutParams(params);
    }

    public TextView getMarkReadView() {
        return mTvMarkRead;
    }

    public ImageView getMarkStarView() {
        return mTvMarkStar;
    }

    public View getMarkStarViewBack() {
        return mMarkStarBack;
    }

    public View getBackgroundView() {
        return mBackgroundView;
    }

    public View getMarkDeleteView() {
        return mMarkDeleteView;
    }

    public ConversationItemView getConversationItemView() {
        return mConversationItemView;
    }

    public Conversation getConversation() {
        return mConversationItemView.getConversation();
    }

    public void reset() {
        // reset the swipeable's visual state
        mConversationItemView.reset();

        // A swipe moves the inner item, not the wrapper, so the offset to clear is on the inner
        // view.
        if (mConversationItemView.getTranslationX() != 0) {
            mConversationItemView.setTranslationX(0);
        }

        // but also reset our representation of what is supposed to be visible
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns the same object as getConversationItemView.
     */
    public ConversationItemView getSwipeableItemView() {
        return mConversationItemView;
    }

    /**
     * bind we just want to make sure reset is called first
     */
    public void bind(Conversation conversation, IAdapterHost adapterHost) {
        reset();
        mConversationItemView.bind(conversation, adapterHost, false);
    }

    /**
     * The two-argument bind passes false for currentLayout; this overload passes the caller's
     * value through after the same reset.
     */
    public void bind(Conversation conversation, IAdapterHost adapterHost, boolean currentLayout) {
        reset();
        mConversationItemView.bind(conversation, adapterHost, currentLayout);
    }
}
