package com.android.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Expander row that switches between a "more accounts" and a "less accounts" state.
 * onFinishInflate caches the label and icon views, and updateExpanderTextAndIcon changes both in
 * one call so the text and the icon stay in step.
 */
public class AccountMoreView extends RelativeLayout {

    private TextView mExpanderText;
    private ImageView mExpanderIcon;

    public AccountMoreView(Context context) {
        super(context);
    }

    public AccountMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mExpanderText = (TextView) findViewById(R.id.expander_text);
        mExpanderIcon = (ImageView) findViewById(R.id.expander_icon);
    }

    /**
     * True (collapsed) shows the more-accounts text with the more_expend icon; false shows the
     * less-accounts text with ic_less_expend. Both views are null until inflation finishes.
     */
    public void updateExpanderTextAndIcon(boolean isAccountItemCollapse) {
        mExpanderText.setText(isAccountItemCollapse ?
                R.string.accountview_more_accounts : R.string.accountview_less_accounts);
        mExpanderIcon.setImageResource(isAccountItemCollapse ?
                R.drawable.more_expend : R.drawable.ic_less_expend);
    }
}
