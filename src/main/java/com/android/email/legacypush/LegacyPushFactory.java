package com.android.email.legacypush;

import android.content.Context;

/**
 * The push front of a POP3/IMAP account, as the Samsung protocol adapters ask for it. The
 * program's own IMAP and POP3 services sync those accounts (ImapPushImpl, the Samsung IMAP IDLE
 * push, is not built), so every account gets DefaultPushImpl, which keeps no push.
 */
public class LegacyPushFactory {
    public static ILegacyPushInterface getLegacyPushAdapter(Context context, long accountId) {
        return DefaultPushImpl.getInstance();
    }
}
