/*
 * Shows one account row in a list: the account's display name and, when positive, its unread
 * count, both marked selected or not by bind. The two text views are looked up once in
 * onFinishInflate, so bind may only be called after inflation has finished.
 */
package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.velberia.mail.utils.ActionBarUtils;

public class AccountItemView extends RelativeLayout {

    private TextView nameView;
    private TextView unreadView;

    public AccountItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setUnreadCount(int unreadCount) {
        // A count of zero or below hides the badge and leaves its old text in place; only positive
        // counts are formatted.
        unreadView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        if (unreadCount > 0) {
            unreadView.setText(ActionBarUtils.getUnreadCountText(getContext(), unreadCount));
        }
    }

    public void bind(Account2 account, boolean isSelected, int unreadCount) {
        nameView.setText(account.getDisplayName() + " ");
        setUnreadCount(unreadCount);
        unreadView.setSelected(isSelected);
        nameView.setSelected(isSelected);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameView = (TextView) findViewById(R.id.name);
        unreadView = (TextView) findViewById(R.id.unread);
    }
}
