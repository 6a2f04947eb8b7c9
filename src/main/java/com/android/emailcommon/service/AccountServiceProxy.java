package com.android.emailcommon.service;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.android.email.service.AccountService;
import com.android.emailcommon.provider.Mailbox;

/**
 * The sync services' link to the program's AccountService, and the notice to the screens that a
 * mailbox has been set up.
 */
public class AccountServiceProxy extends ServiceProxy {
    public AccountServiceProxy(Context context) {
        super(context, new Intent(context, AccountService.class));
    }

    /** The screens watch the provider: a change of the mailbox's row shows it. */
    public void notifyNewMailbox(long mailboxId) throws RemoteException {
        mContext.getContentResolver().notifyChange(
                ContentUris.withAppendedId(Mailbox.CONTENT_URI, mailboxId), null);
    }

    /** The account's colour, as the program's AccountService answers it. */
    public int getAccountColor(long accountId) {
        return com.android.email.utils.ResourcesUtils.getAccountColor(accountId);
    }

    /**
     * The colour of an account's calendar: the primary one has the account's colour, each other one the colour
     * that many places after it in the accounts' colours.
     */
    public int getCalendarColor(long accountId, String uid, int index, boolean isPrimary) throws RemoteException {
        int[] colors = com.android.email.utils.ResourcesUtils.INSTANCE.getAccountColors();
        int first = com.android.email.utils.ResourcesUtils.INSTANCE.getAccountColorIndex(accountId);
        return colors[(first + (isPrimary ? 0 : Math.max(index, 0))) % colors.length];
    }
}
