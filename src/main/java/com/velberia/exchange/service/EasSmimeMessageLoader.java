package com.velberia.exchange.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.email.callback.MessageBodySync;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Serializer;
import com.velberia.exchange.adapter.SmimeMessageParser;
import com.velberia.log.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.cert.CertificateException;

/**
 * 下载S/MIME邮件主体帮助类。 用法： 1. 创建EasSmimeMessageLoader对象 2.
 * 调用loadMessage，传入所需相关参数 3. 通过返回值和report获取下载结果
 * 
 * 注意：load邮件主体在内部是同步执行的。
 */
public class EasSmimeMessageLoader extends EasServerConnection {
    protected static final String TAG = "EasSmimeMessageLoader";

    private Mailbox mMailbox;

    public EasSmimeMessageLoader(Context context, Account account,
            Mailbox mailbox) {
        super(context, account);
        // This mailbox is used both to match the local row and to pick the request form.
        this.mMailbox = mailbox;
    }

    /**
     * Load a message from the server based on the message's syncServerId
     * 
     * @param messageSyncServerId
     * @param report
     * @return
     */
    public boolean loadMessage(String messageSyncServerId,
            final MessageBodySync.DownloadReport report) {
        return performServerRequest(messageSyncServerId, report);
    }

    /**
     * Build the XML document for a ItemOperations loadmessage request
     * 
     * @param smimeMessageServerId
     *            the server id for the message
     * @return serializer
     * @throws IOException
     */
    private Serializer buildMessageBodyRequest(String smimeMessageServerId)
            throws IOException {
        final Serializer s = new Serializer();
        s.start(1285); // ItemOperations
        s.start(1286); // fetch
        s.data(1287, "Mailbox"); // store
        s.data(18, mMailbox.mServerId); // collection id
        s.data(13, smimeMessageServerId); // server id
        s.start(1288); // options

        // build for smime
        if (getProtocolVersion() >= 12) {
            s.start(1093); // body preference
            s.data(1094, "4"); // type
            // This closes only the body preference element; options is closed further down.
            s.end();
            s.data(34, "2"); // mime support
        } else {
            s.data(34, "2"); // mime support
        }

        // end build
        s.end(); // options
        s.end(); // fetch
        s.end(); // ItemOperations

        // done() comes after every start() has its end(), so the request is complete before
        // toByteArray() is called.
        s.done();
        return s;
    }

    /**
     * Build the XML document for ItemOperations loadMessage of search message
     * request
     * 
     * @param serverId
     *            the serverId for message
     * @return
     * @throws IOException
     */
    private Serializer buildMessageBodyRequest4Search(String serverId)
            throws IOException {
        final Serializer s = new Serializer();
        s.start(1285); // ItemOperations
        s.start(1286); // fetch
        s.data(1287, "Mailbox"); // store
        // The long id replaces both the collection id and the server id used in
        // buildMessageBodyRequest.
        s.data(984, serverId); // long id
        s.start(1288); // options
        if (getProtocolVersion() >= 12) {
            s.start(1093); // body preference
            s.data(1094, "4"); // type
            s.end();
            s.data(34, "2"); // mime support
        } else {
            s.data(34, "2"); // mime support
        }
        s.end(); // options
        s.end(); // fetch
        s.end(); // ItemOperations

        s.done();
        return s;
    }

    /**
     * Perform the server request for loadmessage.
     * 
     * @param messageSyncServerId
     * @param report
     */
    private boolean performServerRequest(String messageSyncServerId,
            final MessageBodySync.DownloadReport report) {
        // Find the persisted copy of this message
        final EmailContent.Message message = findLocalMessage(messageSyncServerId);
        if (message == null) {
            report.statusCode = 16;
            report.throwable = new Exception("Local message was not found");
            return false;
        }

        EasResponse resp = null;
        try {
            // make request; type 8 is the search mailbox
            final Serializer s = (mMailbox.mType == Mailbox.TYPE_SEARCH ? buildMessageBodyRequest4Search(messageSyncServerId)
                    : buildMessageBodyRequest(messageSyncServerId));
            resp = sendHttpClientPost("ItemOperations", s.toByteArray(),
                    30000L);
        } catch (IOException e) {
            LogUtils.w(TAG,
                    "IOException while loading eas large attachment from server: %s",
                    e.getMessage());
            report.statusCode = 43;
            report.throwable = e;
            return false;
        } catch (CertificateException e) {
            LogUtils.w(TAG,
                    "CertificateException while loading eas large attachment from server: %s",
                    e.getMessage());
            report.statusCode = 42;
            report.throwable = e;
            return false;
        }

        try {
        if (resp.getStatus() == HttpURLConnection.HTTP_OK && !resp.isEmpty()) {
            final InputStream is = resp.getInputStream();
            try {

                SmimeMessageParser smimeMessageParser = new SmimeMessageParser(
                        is, mMailbox, mAccount, mContext, message);
                smimeMessageParser.parse();
            } catch (Exception e) {
                LogUtils.e(TAG,
                        "ItemOperationsParser of performSyncMessageBody failed: "
                                + e.toString());
                // Parser failures of any kind are reported as 41, separate from transport (43) and
                // certificate (42) failures.
                report.statusCode = 41;
                report.throwable = e;
                return false;
            }
        } else {
            report.statusCode = 43;
            report.throwable = new IOException(
                    "Unexpected ItemOperations response: " + resp.getStatus());
            return false;
        }

        // Mark success
        report.statusCode = 0;
        report.throwable = null;
        return true;
        } finally {
            resp.close();
        }
    }

    /**
     * Find the local copy of this message in the database. Returns null if the
     * query fails or no message is found.
     * 
     * @param messageSyncServerId
     * @return the local message, null if none is found
     */
    private EmailContent.Message findLocalMessage(String messageSyncServerId) {
        final ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            // find the message
            cursor = contentResolver.query(
                    EmailContent.Message.CONTENT_URI,
                    EmailContent.Message.CONTENT_PROJECTION,
                    "accountKey=? AND mailboxKey=? AND syncServerId=?",
                    new String[] { String.valueOf(mAccount.mId),
                            String.valueOf(mMailbox.mId),
                            String.valueOf(messageSyncServerId) }, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToNext()) {
                // The message is read from the cursor before the finally block closes it; only the
                // first matching row is used.
                return EmailContent.getContent(cursor,
                        EmailContent.Message.class);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }
}
