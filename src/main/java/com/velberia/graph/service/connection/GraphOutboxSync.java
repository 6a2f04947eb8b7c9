/*
 * Sends the messages queued in one outbox mailbox through the Graph send helper, then moves each
 * sent message into the account's Sent mailbox. performSync queries the outbox rows whose
 * syncServerId is null or, read as an integer, below 3, and restores each row into a Message. It
 * hands each message to sendOneMessage and, on success, shows a toast and records statistics. A
 * failure code for which MailSendFailHandler.isEasBreakSendOtherMail holds stops the whole run,
 * and any other failure moves on to the next message.
 */
package com.velberia.graph.service.connection;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.TrafficStats;
import android.os.Bundle;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.email.service.CheckSendResultReceiver;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.MailStatusEvent;
import com.android.emailcommon.TrafficFlags;
import com.android.emailcommon.mail.Address;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.exchange.service.EasOutboxSyncHandler;
import com.velberia.graph.service.helper.SendHelper;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.utils.MailSendFailHandler;
import com.velberia.mail.utils.MailSendFailUtils;
import com.velberia.mailstat.EventId;
import com.velberia.pushmessage.MipushUtils;

import java.io.File;

public class GraphOutboxSync extends BaseGraphConnection {


    /**
     * Outbox being drained; its mId is the mailboxKey value in the query, so only this mailbox's
     * rows are sent.
     */
    private final Mailbox mMailbox;
    private final File mCacheDir;

    public GraphOutboxSync(Context context, Account account, Mailbox mailbox, Bundle extras) {
        super(context, account, extras);
        mMailbox = mailbox;
        mCacheDir = context.getCacheDir();
    }

    /**
     * Sends messages one at a time in cursor order, so a stopping failure leaves every later row
     * unsent and still matching the query on the next call.
     */
    public void performSync() {
        // Smtp connections via the emailclient
        TrafficStats.setThreadStatsTag(TrafficFlags.getSmtpFlags(mContext, mAccount));

        // Query the mailbox for messages that need to be sent
        final Cursor c = mContext.getContentResolver().query(Message.CONTENT_URI,
                Message.CONTENT_PROJECTION,
                "mailboxKey=? and (syncServerId is null or CAST(syncServerId AS integer)<3)",
                new String[]{Long.toString(mMailbox.mId)}, null);

        try {
            // A null cursor sends nothing and returns quietly.
            if (c != null) {
                while (c.moveToNext()) {
                    Message message = new Message();
                    // Fills the message from the current row in Message.CONTENT_PROJECTION order,
                    // which the query above requested.
                    message.restore(c);

                    LogUtils.i(LogUtils.TAG, "Exchange start send message id = " + message.mId
                            + " outbox = " + message.mMailboxKey);
                    // Returns 0 once the send and the move to Sent are done, otherwise the
                    // non-zero code from SendHelper.sendMail unchanged.
                    int sendCode = sendOneMessage(message, null);
                    if (MailSendFailHandler.isSendSuccess(sendCode)) {

                        // Messages with bit 0x2000000 of mFlags set only get the feedback_sent
                        // toast and skip the statistics, attachment limit update and push below.
                        if ((message.mFlags & 0x2000000) != 0) {
                            Utility.showToast(R.string.feedback_sent);
                        } else {
                            // Notify UI - send success
                            KingsoftAgent.onEventHappened("WPSMAIL_B01");
                            KsoStatProxy.getInstance().onEventHappened(new MailStatusEvent(
                                    EventId.emptyString, "success", "send", EventId.emptyString,
                                    com.android.email.providers.Account.getDomain(message.mFromAddress)));
                            Utility.showToast(R.string.compose_sent);
                            // The true flag and the -9999999 value are passed through as they
                            // stand for this success case.
                            MailSendFailUtils.updateAttachmentSizeLimit(mContext, message, true,
                                    -9999999, null);
                            // mTo, mCc and mBcc are stored as packed address strings and must be
                            // unpacked into Address arrays first.
                            MipushUtils.sendNewMailToMiPushServer(
                                    Address.unpack(message.mTo),
                                    Address.unpack(message.mCc),
                                    Address.unpack(message.mBcc));
                        }
                        LogUtils.i(LogUtils.TAG, "Exchange send message success id = "
                                + message.mId + " outbox = " + message.mMailboxKey);
                    } else if (MailSendFailHandler.isEasBreakSendOtherMail(sendCode)) {
                        // Stops the loop for the remaining messages; they stay in the outbox and
                        // are picked up by a later performSync.
                        break;
                    }
                }
            }
        } finally {
            // Runs even when a send throws, so the cursor is never leaked.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Send a single message and move it to the sent mailbox on success
     *
     * @param message the message to send
     * @return result code
     */
    private int sendOneMessage(Message message, EasOutboxSyncHandler.SmartSendInfo smartSendInfo) {
        // A non-zero result is returned at once, so a message that failed to send is never moved
        // out of the outbox.
        int sendPolicyCheckResult = SendHelper.sendMail(mAccount, mContext, message);

        if (sendPolicyCheckResult != 0) {
            return sendPolicyCheckResult;
        }

        // mailbox type 5: sent mailbox
        Mailbox sentBox = Mailbox.restoreMailboxOfType(mContext, mAccount.mId, Mailbox.TYPE_SENT);

        // Without a Sent mailbox the row is left in the outbox, and 0 is still returned.
        if (null != sentBox) {
            ContentValues cv = new ContentValues();
            cv.put("mailboxKey", sentBox.mId);
            // Clears bits 0x300003 and keeps the others, for example flags 0x300007 becomes 0x4.
            cv.put("flags", message.mFlags & ~0x300003);
            cv.putNull("syncServerId");
            mContext.getContentResolver().update(
                    ContentUris.withAppendedId(Message.CONTENT_URI, message.mId), cv, null, null);
        }
        // clear cancel sent result
        CheckSendResultReceiver
                .cancelSendResultCheck(mContext, message.getUri().hashCode() ^ 1);
        return 0;
    }
}
