package com.android.emailcommon;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;

/**
 * The tags that the mail threads give TrafficStats, so that their traffic is counted per account
 * and per kind: the account's id in the low bits, the kind of traffic above them.
 */
public final class TrafficFlags {
    private static final int ACCOUNT_MASK = 0x0000FFFF;
    private static final int TRAFFIC_SYNC = 0x00010000;
    private static final int TRAFFIC_ATTACHMENT = 0x00020000;
    private static final int TRAFFIC_SMTP = 0x00040000;

    private TrafficFlags() {
    }

    private static int getAccountFlags(long accountId) {
        return (int) (accountId & ACCOUNT_MASK);
    }

    public static int getSyncFlags(Context context, Account account) {
        return getAccountFlags(account.mId) | TRAFFIC_SYNC;
    }

    public static int getSyncFlags(Context context, Mailbox mailbox) {
        return getAccountFlags(mailbox.mAccountKey) | TRAFFIC_SYNC;
    }

    public static int getAttachmentFlags(Context context, Account account) {
        return getAccountFlags(account.mId) | TRAFFIC_ATTACHMENT;
    }

    public static int getSmtpFlags(Context context, Account account) {
        return getAccountFlags(account.mId) | TRAFFIC_SMTP;
    }
}
