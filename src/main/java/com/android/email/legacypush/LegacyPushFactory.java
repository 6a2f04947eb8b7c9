package com.android.email.legacypush;

import android.content.Context;

import com.android.emailcommon.provider.HostAuth;

/**
 * The push front of a POP3/IMAP account, as the Samsung protocol adapters and Controller's push
 * calls ask for it: an IMAP account's push is IMAP IDLE (ImapPushImpl); a POP3 server has none
 * (DefaultPushImpl, which keeps no push).
 */
public class LegacyPushFactory {
    public static ILegacyPushInterface getLegacyPushAdapter(Context context, long accountId) {
        if (HostAuth.SCHEME_IMAP.equals(
                com.android.emailcommon.provider.Account.getProtocol(context, accountId))) {
            return ImapPushImpl.getInstance();
        }
        return DefaultPushImpl.getInstance();
    }
}
