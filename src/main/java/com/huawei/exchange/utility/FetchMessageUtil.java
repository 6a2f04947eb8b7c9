/*
 * Fetches one message's body from the Exchange server on demand. It checks network access, reloads
 * the message, its account and its mailbox from the provider, and hands all three with the context
 * to EasItemOperationsFetch, returning that operation's status as is. Any check that fails returns
 * its own fixed code instead, so no fetch runs.
 */
package com.huawei.exchange.utility;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.huawei.emailcommon.utility.HwUtils;
import com.android.exchange.eas.EasItemOperationsFetch;

import java.io.IOException;

public class FetchMessageUtil {
    /**
     * Codes come out in check order: 32 with no network, 16 with no such message, 259 when the
     * message is already fully loaded, and 21 when the account or mailbox row is gone.
     */
    public static int fetchMessage(Context context, long msgId) throws IOException {
        if (!HwUtils.isNetworkInfoAccessable(context)) {
            LogUtils.w("FetchMessageUtil", "fetchMessage->network is not good, return.");
            return 32;
        }

        EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(context, msgId);
        if (msg == null) {
            LogUtils.w("FetchMessageUtil", "fetchMessage->msg is null, return. msgId:" + msgId);
            return 16;
        } else if (1 == msg.mFlagLoaded) {
            LogUtils.w("FetchMessageUtil", "fetchMessage->MESSAGE_LOADED_COMPLETE, return. msgId:%d", msgId);
            return 259;
        }
        Account account = Account.restoreAccountWithId(context, msg.mAccountKey);
        if (account == null) {
            LogUtils.w("FetchMessageUtil", "fetchMessage->account is null, return.");
            return 21;
        }
        Mailbox mailbox = Mailbox.restoreMailboxWithId(context, msg.mMailboxKey);
        if (mailbox == null) {
            LogUtils.w("FetchMessageUtil", "fetchMessage->mailbox is null, return.");
            return 21;
        }

        LogUtils.i("FetchMessageUtil", "fetchMessage->EasItemOperationsFetch.performOperation");
        EasItemOperationsFetch easItemOperationsFetch = new EasItemOperationsFetch(context, account, mailbox, msg);
        int res = easItemOperationsFetch.performOperation();
        LogUtils.i("FetchMessageUtil", "fetchMessage->EasItemOperationsFetch.performOperation, res:" + res);
        return res;
    }
}
