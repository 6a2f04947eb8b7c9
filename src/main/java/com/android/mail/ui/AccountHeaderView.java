/*
 * Header row for an account list that holds one button; the button is looked up once the layout
 * finishes inflating, and callers attach its click handler after that.
 */
package com.android.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Header view of the account list holding the add account button.
 */
public class AccountHeaderView extends LinearLayout {

    /**
     * Null until onFinishInflate runs, so the click listener can only be set after inflation.
     */
    private Button mAddAccount;

    public AccountHeaderView(Context context) {
        super(context);
    }

    public AccountHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain a view with id add_account that is a Button.
        mAddAccount = (Button) findViewById(R.id.add_account);
    }

    public void setAddAccountButtonClickListener(View.OnClickListener onClickListener) {
        mAddAccount.setOnClickListener(onClickListener);
    }
}
