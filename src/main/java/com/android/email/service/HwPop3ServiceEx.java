/*
 * Default POP3 extension hooks that do nothing: no extra header fetch and never a partial flag.
 */
package com.android.email.service;

import com.android.email.mail.store.Pop3Store;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Mailbox;
import com.huawei.extension.HwExtensionUtils;

import java.io.IOException;

public class HwPop3ServiceEx {

    /**
     * Uses the object from HwExtensionUtils.createObj when there is one, otherwise this no-op
     * base, so the result is never null.
     */
    public static HwPop3ServiceEx getInstance() {
        HwPop3ServiceEx pop3ServiceEx = (HwPop3ServiceEx) HwExtensionUtils.createObj(HwPop3ServiceEx.class);
        return pop3ServiceEx == null ? new HwPop3ServiceEx() : pop3ServiceEx;
    }

    public void fecthMessageHeader(Pop3Store.Pop3Folder remoteFolder, Pop3Store.Pop3Message remoteMessage,
            Mailbox mailbox) throws IOException, MessagingException {
    }

    public boolean isSetPartialFlag(Pop3Store.Pop3Message remoteMessage) throws MessagingException {
        return false;
    }
}
