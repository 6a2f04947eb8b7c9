package com.android.email;

import android.content.ContentResolver;
import android.content.Context;

import com.amazon.pim.logging.Logging;
import com.android.email.service.exchange.EasSyncThread;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.EasResponse;

import java.io.IOException;

/**
 * The older Exchange engine's service of one account (and, for a collection's sync, one mailbox), written from its
 * callers (the engine's sync adapters, folder commands and settings parser). Its commands go over the program's own
 * Exchange transport: the account's sync thread posts them ({@link EasSyncThread#sendHttpClientPost}).
 */
public class EasSyncService {
    private static final String TAG = "EasSyncService";

    public final Context context;
    public final ContentResolver contentResolver;
    public final Account account;
    public Mailbox mailbox;
    /** Items handled in this sync (the adapters count them). */
    public int counter;

    private EasSyncThread mThread;

    public EasSyncService(Context context, Account account, Mailbox mailbox) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.account = account;
        this.mailbox = mailbox;
    }

    /** Sends a command (its WBXML body) with the account's policy key; the caller closes the answer. */
    public EasResponse postCommand(String cmd, byte[] bytes) throws IOException {
        if (mThread == null) {
            mThread = EasSyncThread.setupServiceForAccount(context, account);
            if (mThread == null) {
                throw new IOException(cmd + ": the account has no server settings");
            }
        }
        return mThread.sendHttpClientPost(cmd, bytes);
    }

    public void log(String... args) {
        Logging.log(TAG, (Object[]) args);
    }

    public void userLog(String text, int value) {
        Logging.log(TAG, text, value);
    }
}
