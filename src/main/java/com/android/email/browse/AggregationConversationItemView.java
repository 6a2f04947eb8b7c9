/*
 * Row container for the conversation list. It takes touches away from its children in edit mode,
 * and also when a press starts on the sender's text line, so the row handles the gesture instead
 * of a child. The adapter keeps the edit flag current by calling setIsEditMode on every bind.
 */
package com.android.email.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.email.R;
import com.android.email.utils.ViewUtils;

/**
 * 应用内会话列表的item，主要拦截 点击事件，这样如果点击了sender的textview点击事件就不向依外向外透传了，防止产生误触
 *
 */

public class AggregationConversationItemView extends ConstraintLayout {

    private TextView senderView;
    private boolean editMode;

    public AggregationConversationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This is resolved after inflation. The layout must contain tv_sender, or senderView stays
        // null for the hit test below.
        senderView = findViewById(R.id.tv_sender);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true in edit mode takes every gesture from the child views, so taps only reach
        // the row's own listeners.
        if (editMode) {
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // Only the down event is tested. Once it is intercepted, the rest of that gesture goes
            // to this view's own onTouchEvent.
            if (ViewUtils.isPointOnTextLine(senderView, x, y)) {
                return true;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setIsEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
