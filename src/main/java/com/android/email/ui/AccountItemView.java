/*
 * Row view showing one account's email address and avatar, with a checkmark visible only when that
 * account is selected. The child views are looked up in onFinishInflate, so bind can only run
 * after the layout has been inflated.
 */
package com.android.email.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.bitmap.BitmapCache;
import com.android.email.bitmap.ContactResolver;
import com.android.email.login.utils.AccountMatcher;
import com.android.email.providers.Account;

/**
 * An item view to show the account address with a checkmark next to the selected account
 */
public class AccountItemView extends LinearLayout {
    private TextView addressView;
    private ImageView avatarView;
    private ImageView checkmarkView;

    public AccountItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When unselected, the checkmark is GONE rather than INVISIBLE, so it takes no layout space.
     * The avatar is set through AccountMatcher from the account.
     */
    public void bind(Context context, Account account, boolean isSelected, BitmapCache bitmapCache,
                     ContactResolver contactResolver) {
        addressView.setText(account.getEmailAddress());
        if (isSelected) {
            checkmarkView.setVisibility(View.VISIBLE);
        } else {
            checkmarkView.setVisibility(View.GONE);
        }
        AccountMatcher.setAccountIcon(account, avatarView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain all three IDs, or that field stays null and bind throws.
        addressView = findViewById(R.id.tv_account_address);
        avatarView = findViewById(R.id.iv_avatar);
        checkmarkView = findViewById(R.id.iv_checkmark);
    }
}
