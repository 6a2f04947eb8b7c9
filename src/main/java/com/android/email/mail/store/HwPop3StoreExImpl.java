/*
 * When S/MIME is enabled, turns a POP3 header fetch into a full download: the message is fetched
 * again from the remote folder and copied into the provider marked as fully loaded.
 */
package com.android.email.mail.store;

import android.content.Context;

import com.android.email.provider.Utilities;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.security.SmimeUtilities;

import java.io.IOException;

public class HwPop3StoreExImpl extends HwPop3StoreEx {
    @Override
    public void fetchHeader(Pop3Store.Pop3Folder remoteFolder, Pop3Store.Pop3Message localMessage, Context context,
            Account account, Mailbox mailbox, int msgSize) throws IOException, MessagingException {
        // If the message or the folder is null, or S/MIME is off, nothing is fetched or copied.
        if (localMessage != null && remoteFolder != null && SmimeUtilities.isSmimeEnabled()) {
            remoteFolder.fetch(new Message[] {localMessage}, null, null);
            Utilities.copyMessage(context, localMessage, account, mailbox,
                    EmailContent.Message.FLAG_LOADED_COMPLETE, true);
        }
    }
}
