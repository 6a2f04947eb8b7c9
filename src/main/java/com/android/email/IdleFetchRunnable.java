/*
 * Queues an onIdleFetch command for the account and folder. When that command runs, it clears the
 * folder's fetch flag and then runs a synchronous QRESYNC. The controller, account and folder
 * fields must be set before run is called.
 */
package com.android.email;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;

/**
 * Queues the onIdleFetch command for the folder of the account.
 */
class IdleFetchRunnable implements Runnable {
    SncMessagingController controller;
    Account account;
    Mailbox folder;

    public void run() {
        controller.put("onIdleFetch", null, new FetchFlagRunnable(this),
                new MessagingController.CommandInfo(account.mId, folder.mId));
    }
}
