/*
 * Limits syncing of mailbox type 4 while draft sync is enabled; every other case still syncs.
 */
package com.android.email.ui;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

public class HwConversationListViewExImpl extends HwConversationListViewEx {

    @Override
    public boolean needDoSync(Context context, String account, int mailboxType) {
        // Draft folders are only synced for known non-POP3 accounts
        boolean result = false;
        if (HwUtility.isEnableSyncDraft() && mailboxType == 4) {
            // The account is looked up by address; if none is found the result stays false, and a
            // POP3 protocol also yields false.
            Account acc = Account.restoreAccountWithAddress(context, account);
            if (null != acc) {
                String protocol = acc.getProtocol(context);
                result = !HwUtils.isPop3Account(protocol);
            }
        } else {
            result = true;
        }
        return result;
    }
}
