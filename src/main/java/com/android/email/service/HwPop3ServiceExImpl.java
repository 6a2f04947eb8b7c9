/*
 * When S/MIME is enabled, fetches extra header data for POP3 messages and flags large signed or
 * encrypted messages as partial.
 */
package com.android.email.service;

import com.android.email.mail.store.Pop3Store;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.security.SmimeUtilities;

import java.io.IOException;

public class HwPop3ServiceExImpl extends HwPop3ServiceEx {

    @Override
    public void fecthMessageHeader(Pop3Store.Pop3Folder remoteFolder, Pop3Store.Pop3Message remoteMessage,
            Mailbox mailbox) throws IOException, MessagingException {
        if (SmimeUtilities.isSmimeEnabled()) {
            remoteFolder.fetchHeader(remoteMessage, mailbox, 5);
        }
    }

    @Override
    public boolean isSetPartialFlag(Pop3Store.Pop3Message remoteMessage) throws MessagingException {
        // Needs S/MIME on, a size above 25600, and opaque signing or enveloped data: a 30000-byte
        // enveloped message is flagged, a 20000-byte one is not.
        return SmimeUtilities.isSmimeEnabled()
                && remoteMessage.getSize() > 25600
                && (SmimeUtilities.isOpaqueSigned(remoteMessage)
                || SmimeUtilities.isEnvelopedData(remoteMessage));
    }
}
