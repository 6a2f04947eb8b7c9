/*
 * A list footer row that inflates one layout and keeps handles to its progress view, title,
 * subtitle and optional account color chip, each shown, hidden or filled by its own setter. When
 * touch exploration is on, a new title is also announced through an accessibility focus event.
 */
package com.android.email.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.pim.utils.AccessibilityUtils;
import com.android.email.R;

public class MessageListFooterView extends RelativeLayout {
    private View mProgress;
    private TextView mTitle;

    /** Last title announced while touch exploration is on. See {@link AccessibilityUtils} */
    private int mPrevFooterTextId = -1;

    // Shows the current account color; may be missing from the layout.
    private View mAccountChip;

    private TextView mSubTitle;

    public MessageListFooterView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.message_list_item_footer, this);
        mProgress = findViewById(R.id.progress);
        mTitle = (TextView) findViewById(R.id.main_text);
        mAccountChip = findViewById(R.id.color_chip);
        mSubTitle = (TextView) findViewById(R.id.sub_text);
    }

    public void setProgressVisible(boolean progressVisible) {
        mProgress.setVisibility(progressVisible ? VISIBLE : GONE);
    }

    public void setFooterContentDescription(CharSequence cs) {
        mTitle.setContentDescription(cs);
    }

    public void setTitleVisible(boolean textVisible) {
        mTitle.setVisibility(textVisible ? VISIBLE : GONE);
    }

    public void setSubtitleVisible(boolean textVisible) {
        mSubTitle.setVisibility(textVisible ? VISIBLE : GONE);
    }

    /**
     * The chip may be absent from the layout, so both chip setters do nothing when it is null.
     */
    public void setAccountChipVisible(boolean visible) {
        if (mAccountChip != null) {
            mAccountChip.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setTitleResource(int textResId) {
        mTitle.setText(textResId);

        // Announcing only on a changed id keeps repeated calls with the same resource from being
        // spoken again; the starting -1 lets the first real id through.
        if (AccessibilityUtils.isTouchToExploreEnabled(getContext()) &&
                textResId != mPrevFooterTextId) {
            mPrevFooterTextId = textResId;
            // Post an event to update the text being spoken.
            mTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * The value is unboxed, so a null argument throws; MessageListView checks for null before
     * calling.
     */
    public void setSubtitleResource(Integer subtitleRes) {
        mSubTitle.setText(subtitleRes.intValue());
    }

    public void setAccountChipColor(int accountColor) {
        if (mAccountChip != null) {
            mAccountChip.setBackgroundColor(accountColor);
        }
    }
}
