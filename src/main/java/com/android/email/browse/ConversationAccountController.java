package com.android.email.browse;

import com.android.email.providers.Account;

/*
 * Provides access to the current account.
 */
public interface ConversationAccountController {
    /*
     * Get the current {@link Account}.
     */
    public Account getAccount();
}
