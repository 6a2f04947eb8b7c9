/*
 * Default hooks for a message header view: the constructor ignores its context and every method
 * body is empty, so calling any of them has no effect unless a subclass overrides it.
 */
package com.android.mail.browse;

import android.content.Context;
import android.widget.TextView;

import com.android.email.providers.Message;
import com.android.email.browse.MessageHeaderView;

/**
 * Hw customize MessageHeaderView.
 */
public class HwCustMessageHeaderView {
    public HwCustMessageHeaderView(Context context) {
    }

    public void setAddressForEmailGroup(Message aMsg) {
    }

    public void linkifySubject(TextView aTextView) {
    }

    public void addCreateEmailGroupView(MessageHeaderView aHeaderView) {
    }
    public void setGroupButtonVisibility(boolean aVisible) {
    }
    public void setMessageDetailsExtend(final Message aMessage,
            MessageHeaderView aHeaderView) {
    }
}
