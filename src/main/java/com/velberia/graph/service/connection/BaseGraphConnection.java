/*
 * Base for the Graph sync jobs. It keeps the context, account, the account's address and the
 * extras bundle for subclasses; its performSync returns null, so each job overrides it.
 */
package com.velberia.graph.service.connection;

import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.android.emailcommon.provider.Account;
import com.velberia.email.provider.SyncResultBean;

public class BaseGraphConnection {
    protected final Context mContext;
    protected final Account mAccount;
    protected final String email;
    protected final Bundle syncExtras;

    public BaseGraphConnection(Context mContext, Account account, Bundle bundle) {
        this.mContext = mContext;
        this.mAccount = account;
        this.syncExtras = bundle;
        // Read once here, so account must not be null.
        email = mAccount.mEmailAddress;
    }

    public SyncResultBean performSync(SyncResult syncResult) {
        return null;
    }
}
