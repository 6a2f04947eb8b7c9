package com.android.emailcommon.status;

import android.content.ContentResolver;
import android.content.Context;

import com.android.email.Email;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;

/**
 * The sync of an account (written from the Meizu UIController, which reports an account's sync errors only while its
 * sync runs): the program's own state is read, the system's sync of the account's AccountManager account.
 */
public class AccountThreadManager {

    private final android.accounts.Account amAccount;

    private AccountThreadManager(android.accounts.Account amAccount) {
        this.amAccount = amAccount;
    }

    /** The sync of the account; null when the account or its service is not known. */
    public static AccountThreadManager get(long accountId) {
        Context context = Email.getAppContext();
        Account account = Account.restoreAccountWithId(context, accountId);
        EmailServiceUtils.EmailServiceInfo info = account == null ? null
                : EmailServiceUtils.getServiceInfoForAccount(context, accountId);
        if (info == null || info.accountType == null) {
            return null;
        }
        return new AccountThreadManager(account.getAccountManagerAccount(info.accountType));
    }

    /** The account's sync runs now. */
    public boolean isRunning() {
        return ContentResolver.isSyncActive(amAccount, EmailContent.AUTHORITY);
    }
}
