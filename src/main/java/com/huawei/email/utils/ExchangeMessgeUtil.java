/*
 * Dispatches method calls that arrive with a Bundle to the sending-progress, sync-failure and
 * notification helpers. StartTimer builds a sending notification wrapped in a
 * MessageSendingListenerBridge, registers it for the message id with EasSendingProgressController
 * and starts that id's timer; StopTimer stops it. The other recognized methods pass bundle values
 * to SyncFailCounterUtils or the whole bundle to NotificationController. An unrecognized method is
 * only logged.
 */
package com.huawei.email.utils;

import android.content.Context;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.NotificationController;
import com.android.mail.ui.EasSendingProgressController;
import com.android.email.utils.NotificationUtils;
import com.huawei.emailcommon.utility.MessageSendingListenerBridge;
import com.huawei.emailcommon.utility.SyncFailCounterUtils;
import com.huawei.mail.utils.CommonHelper;

public class ExchangeMessgeUtil {
    /**
     * Creates the sending notification builder for the message. It then passes the builder to the
     * listener bridge together with the display name, the position counters, two string resources
     * and the device's right-to-left flag.
     */
    private static MessageSendingListenerBridge initSendingNotification(final Context context,
            final long messageId, final long accountId, final String myDisplayName, int allMsgCount,
            int curIndex) {
        final NotificationCompat.Builder sendingNotificationBuilder =
                NotificationUtils.createMessageSendingNotification(context, accountId, messageId, true);
        return new MessageSendingListenerBridge(context, messageId, accountId,
                sendingNotificationBuilder, myDisplayName, allMsgCount, curIndex, true,
                com.android.email.R.string.exchange_messge_util_00af, com.android.email.R.string.exchange_messge_util_00bc,
                CommonHelper.isDeviceUsingRtlLanguage(context));
    }

    public static void handleExchangeMessages(Context context, Bundle bundle, String method){
        LogUtils.i("ExchangeMessgeUtil", "handleExchangeMessages start method-> " + method);
        // Read for every method, with -1 as the default, though only the timer branches use it.
        long sendingMessageId = bundle.getLong("sending_message_id", -1);
        if(TextUtils.equals(method, "StartTimer") ){
            long sendingMsgAccountId =  bundle.getLong("sending_message_account_id", -1);
            String sendingMsgDiaplayName = bundle.getString("sending_message_diaplay_name");
            // Both counters default to 1, so a bundle without them describes a single message at
            // index 1.
            int allMsgCount = bundle.getInt("all_message_count", 1);
            int curIndex = bundle.getInt("curent_message_index", 1);
            // Earlier sent-failed reports for the account are reset before the new send begins
            // tracking.
            NotificationUtils.resetSentFailedReportsLocked(context, sendingMsgAccountId);
            MessageSendingListenerBridge ExchangeSendchMsgListener =
                    initSendingNotification(context, sendingMessageId, sendingMsgAccountId ,
                            sendingMsgDiaplayName, allMsgCount, curIndex);
            // The listener is registered under sendingMessageId before startTimer is called for
            // the same id. StopTimer later refers to the message only by this id.
            EasSendingProgressController.addListener(sendingMessageId, ExchangeSendchMsgListener);
            EasSendingProgressController.startTimer(sendingMessageId);
        } else if(TextUtils.equals(method, "StopTimer")){
            EasSendingProgressController.stopTimer(sendingMessageId);
        } else if(TextUtils.equals(method, "CalendarSyncFailedCounter")){
            long mailboxId = bundle.getLong("mailbox_id", -1);
            boolean isInit = bundle.getBoolean("is_init", false);
            boolean isException = bundle.getBoolean("is_exception", false);

            LogUtils.i("ExchangeMessgeUtil", "handleExchangeCalendarInitSyncStatus-> mailboxId:" + mailboxId
                    + " ;isInit:" + isInit + "; isException:" + isException);
            // Missing keys give a mailbox id of -1 and both flags false.
            SyncFailCounterUtils.counter(context, mailboxId, isInit, isException);
        }else if(TextUtils.equals(method, "ExchangeSentSucceed")){
            NotificationController.notifySentSucceedFromExchange(context, bundle);
        }else if(TextUtils.equals(method, "ExchangeSentFailed")){
            NotificationController.notifySentFailedFromExchange(context, bundle);
        }else if(TextUtils.equals(method, "ExchangeMessageChanged")){
            NotificationController.notifyMessageChangedfromExchange(context, bundle);
        }
    }
}
