/*
 * Fetches the full body of one stored message from an Exchange server with an ItemOperations
 * request, saves the body locally and marks the message loaded. The Context overload loads the
 * message, its mailbox and its account, and prepares an EasSyncThread. It reports status 1, then
 * reports whatever the second overload returns. The second overload builds the request with
 * Serializer, posts it and turns the HTTP and parser results into a load status. FetchEmailParser
 * walks the reply from parse through parseResponse to parseFetch, keeping status codes that the
 * caller reads only after parse returns.
 */
package com.android.email.service.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.PimMetricsLoggingHelper;
import com.amazon.pim.metrics.SyncMetrics;
import com.android.emailcommon.sync.ProtocolService;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;
import com.android.email.service.exchange.EasSyncThread;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailOperationExecutor;
import com.android.emailcommon.provider.Mailbox;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class EmailFetchUtil {
    /**
     * Sent as the value of tag 1287, the first data in every request.
     */
    private static final String MAILBOX_ITEM_STORE = "Mailbox";
    /**
     * Command name given to sendHttpClientPost.
     */
    private static final String ITEM_OPERATIONS = "ItemOperations";

    /**
     * Each missing record, or a thread that cannot be set up, throws RemoteException before any
     * network work or status callback happens.
     */
    public static void fetchFullMessageRequest(
            final Context context, final long messageId) throws IOException, RemoteException{
        final EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(context, messageId);
        if (msg == null) {
            throw new RemoteException("Message not found");
        }
        final Mailbox mailbox = Mailbox.restoreMailboxWithId(context, msg.mMailboxKey);
        if (mailbox == null) {
            throw new RemoteException("Mailbox not found");
        }
        final Account acc = Account.restoreAccountWithId(context, mailbox.mAccountKey);
        if (acc == null) {
            throw new RemoteException("Account not found");
        }
        EasSyncThread svc = EasSyncThread.setupServiceForAccount(context, acc);
        if (svc == null) {
            throw new RemoteException("Service cannot be setup");
        }
        // The thread's mMailbox and mAccount are overwritten with the records loaded here before
        // the request runs.
        svc.mMailbox = mailbox;
        svc.mAccount = acc;
        // If the inner call throws, the second status report is never made, so 1 is the last
        // status sent.
        ProtocolService.callback().loadFullMessageStatus(
                messageId, 1, 0);
        final int requestResult =
                fetchFullMessageRequest(svc, msg, mailbox.mServerId);
        ProtocolService.callback().loadFullMessageStatus(messageId, requestResult, 0);
    }

    /** Sends a fetch request for the full message and returns the resulting load status. */
    public static int fetchFullMessageRequest(EasSyncThread svc, EmailContent.Message msg,
            String mailboxServerId) throws IOException, RemoteException {
        // No metric is counted and nothing is sent when the message has neither identifier, since
        // that path returns early.
        Serializer s = new Serializer();

        s.start(1285)
                .start(1286)
                .data(1287, MAILBOX_ITEM_STORE);
        // A synced message is addressed by mailbox server id plus its own server id; otherwise
        // mProtocolSearchInfo is used. With neither, the method returns 16.
        if (msg.mServerId != null) {
            s.data(18, mailboxServerId)
                .data(13, msg.mServerId);
        } else if (msg.mProtocolSearchInfo != null) {
            s.data(984, msg.mProtocolSearchInfo);
        } else {
            return 16;
        }

        s.start(1288);
        // For version 12.0 or higher the value "2" is wrapped in a 1093/1094 pair; an older
        // version such as 2.5 sends it flat under tag 34.
        if (svc.mProtocolVersionDouble >= 12.0) {
            s.start(1093)
                .data(1094, "2")
                .end();
        } else {
            s.data(34, "2");
        }

        // Closes 1288, then the three tags opened at the start, and done finishes the buffer read
        // by toByteArray.
        s.end();
        s.end()
         .end()
         .done();

        // Count the request.
        PimMetricsLoggingHelper.incrementCounters(
                SyncMetrics.Components.EXCHANGE_SERVER_REQUESTS,
                SyncMetrics.Events.FETCH, SyncMetrics.ChildCounters.EMAIL);

        final EasResponse resp = svc.sendHttpClientPost(ITEM_OPERATIONS, s.toByteArray(), true);
        try {
            // Only 200 leads to parsing, and only 0 means success.
            final int code = resp.getStatus();
            if (code == 200) {
                if (resp.isEmpty()) {
                    return 16;
                }
                final InputStream is = resp.getInputStream();
                final FetchEmailParser parser =
                        new FetchEmailParser(is, msg, svc);
                try {
                    parser.parse();
                } catch (Parser.EmptyStreamException e) {
                    return 16;
                }
                final int status = parser.getStatusCode();
                final int itemStatus = parser.getItemStatusCode();
                // Both codes must be 0 or 1; for example status 1 with item status 3 gives 16. A
                // reply with no status tags keeps both at 0 and passes.
                if ((status != 0 && status != 1) || (itemStatus != 0 && itemStatus != 1)) {
                    return 16;
                }
                return 0;
            } else {
                // Provision errors are checked before auth errors, so a code matching both gives
                // 25; any other non-200 code gives 21.
                Logging.log(
                        svc.TAG, "Sync response error: ", code);
                if (EasResponse.isProvisionError(code)) {
                    return 25;
                } else if (EasResponse.isAuthError(code)) {
                    return 22;
                } else {
                    return 21;
                }
            }
        } finally {
            // Runs on every return and on exceptions thrown by parsing, so the response is always
            // closed.
            resp.close();
        }
    }

    /**
     * Reads an ItemOperations reply for one message and also serves as the EmailOperationExecutor
     * for the sync parser it creates.
     */
    static class FetchEmailParser extends Parser implements EmailOperationExecutor {
        private EmailSyncAdapter mAdapter;
        private final EasSyncThread mService;
        private final EmailContent.Message mMessage;
        /**
         * Both start at 0 and stay 0 when the reply lacks those tags, which the caller treats as
         * success.
         */
        private int mStatusCode = 0;
        private int mItemStatusCode = 0;

        public FetchEmailParser(final InputStream in, final EmailContent.Message msg,
                final EasSyncThread service) throws IOException {
            super(in);
            mService = service;
            mMessage = msg;
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        public int getItemStatusCode() {
            return mItemStatusCode;
        }

        /**
         * Reads the children of one 1286 block until nextTag reports 3. Values under tags 13 and
         * 984 are consumed and dropped. A class other than Email, compared without case, throws
         * EasParserException. Each 1291 tag creates a fresh message filled by the sync parser, so
         * the last one wins.
         */
        private void parseFetch(final EmailSyncAdapter.EasEmailSyncParser parser) throws IOException {
            EmailContent.Message newMessage = null;
            while (nextTag(1286) != 3) {
                if (tag == 1293) {
                    mItemStatusCode = getValueInt();
                } else if (tag == 13) {
                    getValue();
                } else if (tag == 984) {
                    getValue();
                } else if (tag == 16) {
                    final String className = getValue();
                    if (!"Email".equalsIgnoreCase(className)) {
                        throw new EasParserException("NOT EMAIL CLASS");
                    }
                } else if (tag == 1291) {
                    newMessage = new EmailContent.Message();
                    parser.addData(newMessage, tag);
                } else {
                    skipTag();
                }
            }

            // Only the html and text columns are copied to the stored body. flagLoaded is still
            // set to 1 when the body update returns -1.
            if (newMessage != null) {
                // Transfer all the bits we want to keep to the "old" message.
                final ContentValues cv = new ContentValues();
                cv.put("htmlContent", newMessage.mHtml);
                cv.put("textContent", newMessage.mText);
                final boolean success = EmailContent.Body.updateBodyWithMessageId(
                        mService.mContext, mMessage.mId, cv) != -1;
                if (!success) {
                    // Text length is preferred in the log; with empty text and 500 characters of
                    // html, the size logged is 500.
                    int size = 0;
                    if (!TextUtils.isEmpty(newMessage.mText)) {
                        size = newMessage.mText.length();
                    } else if (!TextUtils.isEmpty(newMessage.mHtml)) {
                        size = newMessage.mHtml.length();
                    }
                    Logging.error("EmailFetchUtil", "Couldn't save body of size " + size);
                }
                cv.clear();
                cv.put("flagLoaded", 1);
                EmailContent.Message.update(mService.mContext, EmailContent.Message.CONTENT_URI,
                        mMessage.mId, cv);
            }

        }

        /**
         * A new EmailSyncAdapter replaces mAdapter on each call. The one sync parser built here is
         * shared by every 1286 block in this response.
         */
        private void parseResponse() throws IOException {
            mAdapter = new EmailSyncAdapter(mService);
            final EmailSyncAdapter.EasEmailSyncParser parser = mAdapter.new EasEmailSyncParser(this, mAdapter);
            while (nextTag(1294) != 3) {
                if (tag == 1286) {
                    parseFetch(parser);
                } else {
                    skipTag();
                }
            }
        }

        @Override
        public boolean parse() throws IOException {
            // Always returns false; results come from getStatusCode and getItemStatusCode instead.
            final boolean res = false;
            // The first tag must be 1285, or an IOException without a message is thrown.
            if (nextTag(0) != 1285) {
                throw new IOException();
            }
            while (nextTag(0) != 3) {
                if (tag == 1293) {
                    mStatusCode = getValueInt();
                } else if (tag == 1294) {
                    parseResponse();
                } else {
                    skipTag();
                }
            }
            return res;
        }

        @Override
        public ContentProviderResult[] emailOperationExecute(final String authority,
                final ArrayList<ContentProviderOperation> ops)
                throws RemoteException, OperationApplicationException {
            // Holding the service synchronizer orders the batch with other work on that lock. A
            // stopped service or an empty list yields an empty result and no write.
            synchronized (mService.getSynchronizer()) {
                if (!mService.isStopped() && !ops.isEmpty()) {
                    return mService.mResolver.applyBatch(authority, ops);
                } else {
                    return new ContentProviderResult[0];
                }
            }
        }

    }
}
