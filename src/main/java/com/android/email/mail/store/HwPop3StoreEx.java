/*
 * Hook for extra work on a POP3 message header fetch. getInstance takes the object from
 * HwExtensionUtils.createObj and falls back to this class when that returns null; this class's
 * fetchHeader does nothing.
 */
package com.android.email.mail.store;

import android.content.Context;

import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.huawei.extension.HwExtensionUtils;

import java.io.IOException;

public class HwPop3StoreEx {
    public static HwPop3StoreEx getInstance() {
        HwPop3StoreEx store = (HwPop3StoreEx) HwExtensionUtils.createObj(HwPop3StoreEx.class);
        if (store == null) {
            store = new HwPop3StoreEx();
        }
        return store;
    }

    public void fetchHeader(Pop3Store.Pop3Folder remoteFolder, Pop3Store.Pop3Message localMessage, Context context,
            Account account, Mailbox mailbox, int msgSize) throws IOException, MessagingException {
    }
}
