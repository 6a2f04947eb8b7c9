/*
 * Grid of quick replies whose visibility drives the selected state of a separate "more" button,
 * which is set with setMoreButton().
 */
package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.email.R;

/**
 * 快捷回复GridView
 */
public class QuickReplyGridView extends GridView {

    private ImageView mMore;

    public QuickReplyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The callback also fires for ancestors, so only this grid or the more-operations
        // container counts. VISIBLE selects the button; GONE or INVISIBLE clears it.
        if (mMore != null && (changedView.getId() == getId() || changedView.getId() == R.id.more_operate_container)) {
            if (visibility != View.GONE && visibility != View.INVISIBLE) {
                mMore.setSelected(true);
            } else {
                mMore.setSelected(false);
            }
        }
    }

    public void setMoreButton(ImageView view) {
        mMore = view;
    }
}
