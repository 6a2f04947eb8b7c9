/*
 * Default hooks for IMAP mailbox handling that change nothing. updateMailboxs always reports that
 * it did not handle the folder, the type is inferred from the folder name alone, and custom
 * inference is reported as off. The constructor ignores the store it is given.
 */
package com.android.email.mail.store;

import android.content.Context;

import com.android.email.LegacyConversions;
import com.android.email.mail.store.imap.ImapResponse;
import com.android.emailcommon.provider.Mailbox;

import java.util.HashMap;

public class HwCustImapStore {
    public HwCustImapStore(ImapStore impaStoreInstance) {
    }

    public boolean updateMailboxs(Context context, HashMap<String, ImapFolder> mailboxmap, ImapResponse response,
            long accountId, String folderPath, char mDelimiter, boolean folderprefix) {
        return false;
    }

    public int inferMailboxTypeFromNameEx(Context context, Mailbox mailbox, String mailboxname) {
        return LegacyConversions.inferMailboxTypeFromName(context, mailboxname);
    }

    public boolean needInferMailboxTypeByCust() {
        return false;
    }
}
