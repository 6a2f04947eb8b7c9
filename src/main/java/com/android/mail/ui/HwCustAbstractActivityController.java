package com.android.mail.ui;

import android.content.Context;

import com.android.email.providers.Account;
import com.android.email.providers.Conversation;

/**
 * Customization hooks of the activity controller; this default implementation does nothing
 * (written from its carrier subclass, HwCustAbstractActivityControllerImpl).
 */
public class HwCustAbstractActivityController {
    /** A customized menu item chosen for the conversation; no item is customized here. */
    public void handleCustomizedMenuItems(Context context, Conversation conversation, Account selectedAccount,
            int resId) {
    }
}
