/*
 * Shared base for email sync operations. It keeps the context, the account and the account's id
 * from construction. It builds operation keys from an account and mailbox id, and it treats
 * negative result codes as fatal.
 */
package com.velberia.graph.service.sync;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.service.syncpool.EmailOperation;
import com.android.emailcommon.service.syncpool.OperationKey;

public abstract class BaseSync implements EmailOperation {

    protected final Account mAccount;
    protected final Context mContext;

    protected long mAccountId;

    public BaseSync(Context context, Account account) {
        this.mContext = context;
        this.mAccount = account;
        this.mAccountId = account.getId();
    }

    protected OperationKey computeKey(long accountId, long mailboxId) {
        return new OperationKey(accountId, mailboxId);
    }

    /**
     * Zero and positive codes count as non-fatal, so callers carry on past them.
     */
    public static boolean isFatal(int result) {
        return result < 0;
    }
}
