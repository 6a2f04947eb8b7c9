/*
 * Downloads one attachment of a message from the Exchange server and stores it locally. load
 * reports a start status, then performServerRequest serializes a fetch request naming the message
 * either by mailbox and message server ids or by its protocol search info, and posts it under the
 * command from getCommand. A successful, non-empty response is streamed through
 * ItemMimeMessageParser into a temp file in the cache directory. finishLoadAttachment then hands
 * the parser's cache file to AttachmentUtilities.saveAttachment. Every path that enters the try
 * block deletes both files and releases the connection afterwards.
 */
package com.velberia.exchange.service;

import android.content.Context;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.velberia.email.mail.attachment.AttachmentCancelException;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.exchange.EasResponse;
import com.velberia.exchange.adapter.ItemMimeMessageParser;
import com.velberia.exchange.adapter.MimeMessageParser;
import com.android.exchange.adapter.Serializer;
import com.velberia.log.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.cert.CertificateException;

public class EasLargeAttachmentLoader extends EasAttachmentLoader {
    /**
     * Set once by the constructor; a non-empty protocol search info on mMessage selects the search
     * branch of the request instead of these server ids.
     */
    private Mailbox mMailbox;
    private EmailContent.Message mMessage;

    public EasLargeAttachmentLoader(Context context, Account account,
            Mailbox mailbox, EmailContent.Message message, IEmailServiceCallback callback) {
        super(context, account, callback);
        mMailbox = mailbox;
        mMessage = message;
    }

    // Builds and sends the ItemOperations fetch request for the message
    private EasResponse performServerRequest() {
        // Returns null on an I/O or certificate failure, which load maps to status 32 before any
        // cleanup is needed.
        try {
            Serializer s = new Serializer();
            // At protocol version 12.0 or higher both branches add the same option and nested
            // block; below it they send different single options.
            if (!isSearchMessage()) {
                s.start(1285);
                s.start(1286);
                s.data(1287, "Mailbox");
                s.data(18, mMailbox.mServerId);
                s.data(13, mMessage.mServerId);
                s.start(1288);
                if (getProtocolVersion() >= 12.0D) {
                    s.data(34, "2");
                    s.start(1093);
                    s.data(1094, "4");
                    s.end();

                } else {
                    s.data(34, "2");
                }
            } else {
                s.start(1285);
                s.start(1286);
                s.data(1287, "Mailbox");
                if (mMessage != null && !TextUtils.isEmpty(mMessage.mProtocolSearchInfo)) {
                    s.data(984, mMessage.mProtocolSearchInfo);
                }
                s.start(1288);
                if (getProtocolVersion() >= 12.0D) {
                    s.data(34, "2");
                    s.start(1093);
                    s.data(1094, "4");
                    s.end();
                } else {
                    s.data(25, "7");
                }
            }

            // The three ends close the elements opened at 1288, 1286 and 1285; the version branch
            // already closed its own nested element.
            s.end().end().end().done();
            byte[] bytes = s.toByteArray();
            return sendHttpClientPostForAttachment(getCommand(), bytes);
        } catch (IOException e) {
            LogUtils.w("Exchange", "IOException while loading eas large attachment from server: %s", e.getMessage());
        } catch (CertificateException e) {
            LogUtils.w("Exchange", "CertificateException while loading eas large attachment from server: %s", e.getMessage());
        }

        return null;
    }

    /**
     * Writes a flag of "0", then a block holding the filter from getEmailFilter and the same body
     * options used by the fetch request.
     */
    private void setSyncOptions(Serializer s, Account account, Mailbox mailbox) throws IOException {
        s.data(19, "0");

        s.start(23);
        s.data(24, getEmailFilter(account, mailbox));
        s.data(34, "2");
        s.start(1093);
        s.data(1094, "4");
        s.end();

        s.end();
    }

    // Maps the sync lookback setting to the EAS filter value
    static String getEmailFilter(Account account, Mailbox mailbox) {
        // The inbox always uses the account's lookback, and other mailboxes fall back to it only
        // when their own value is 0. Example: lookback 7 yields "0", while 3 or 6 reach the
        // default and yield "3".
        int lookback = mailbox.mSyncLookback;
        if (lookback == 0
                || mailbox.mType == Mailbox.TYPE_INBOX) {
            lookback = account.mSyncLookback;
        }
        switch (lookback) {
            case 1:
                return "1";
            case 2:
                return "2";
            case 4:
                return "4";
            case 5:
                return "5";
            case 7:
                return "0";
            default:
                return "3";
        }
    }

    private boolean isSearchMessage() {
        return mMessage != null && !TextUtils.isEmpty(mMessage.mProtocolSearchInfo);
    }

    /**
     * Stores "0" on the mailbox when it has no key, so later reads see that same value; returns
     * null only when there is no mailbox.
     */
    private String getSyncKey() {
        if (mMailbox == null) {
            return null;
        }
        if (mMailbox.mSyncKey == null) {
            mMailbox.mSyncKey = "0";
        }
        return mMailbox.mSyncKey;
    }

    @Override
    public int load(EmailContent.Attachment attachment) {
        File file = null;
        FileOutputStream fos = null;
        int callbackStatus = 32;
        EasResponse resp = null;
        InputStream in = null;
        EasAttachmentLoader.ProgressCallback callback = null;
        MimeMessageParser imp = null;
        // Reports status 1 with progress 0 before any network work starts.
        doStatusCallback(mCallback, attachment.mMessageKey, attachment.mId,
                1, 0);
        resp = performServerRequest();
        if (resp == null) {
            callbackStatus = 32;
            return callbackStatus;
        }
        in = resp.getInputStream();
        try {
            // For bad Http response code, exit
            final int code = resp.getStatus();
            // A non-200 or empty response returns 38; the finally block still runs and releases
            // the response.
            if (code != HttpURLConnection.HTTP_OK || resp.isEmpty()) {
                callbackStatus = 38;
                return callbackStatus;
            }

            // The parser writes into this temp file and produces a separate cache file; both are
            // deleted in finally, so saving must finish before load returns.
            file = File.createTempFile("eas_", "tmp", mContext.getCacheDir());

            fos = new FileOutputStream(file);
            callback = new EasAttachmentLoader.ProgressCallback(mCallback, attachment);

            imp = new ItemMimeMessageParser(mContext, in, fos, //in
                    attachment, //attachment
                    callback, //progress callback
                    file //file
            );
            imp.parse();
            // Progress during saving goes to the raw service callback held inside the
            // ProgressCallback.
            callbackStatus = finishLoadAttachment(attachment, imp.getCacheAttachmentFile(), callback.mCallback);
            return callbackStatus;
        } catch (AttachmentCancelException e) {
            LogUtils.w(LogUtils.TAG, "EasLargeAttachmentLoader load client cancel", e);
            callbackStatus = 34;
        } catch (IOException e) {
            LogUtils.w(LogUtils.TAG, "EasLargeAttachmentLoader load io exception", e);
            callbackStatus = 32;
        } finally {
            // The output stream is closed before its file is deleted; abort and IOCleaner then
            // release the connection and input on success, cancel and error alike.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            // Delete the temporary attachment
            if (file != null) {
                file.delete();
            }
            // Delete the cached attachment file
            if (imp != null) {
                imp.deleteCacheAttachmentFile();
            }
            abort();
            IOCleaner.clean(in, resp);
        }
        return callbackStatus;
    }

    protected int finishLoadAttachment(EmailContent.Attachment attachment, File file, IEmailServiceCallback callback) {
        // Returns 17 when the parser produced no cache file or it cannot be opened; otherwise the
        // result of saveAttachment is passed through once the stream is closed.
        if (file == null) {
            return 17;
        }
        InputStream stream;
        try {
            stream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            LogUtils.e("Exchange", "Could not open attachment file: %s", e.getMessage());
            return 17;
        }
        int saveAttachment = AttachmentUtilities.saveAttachment(mContext, stream, attachment, callback);
        try {
            stream.close();
        } catch (IOException e) {
            LogUtils.w("Exchange", "IOException while cleaning up attachment: %s", e.getMessage());
        }
        return saveAttachment;
    }

    /**
     * Because this is protected, a subclass may override it to post the same body under another
     * command name.
     */
    protected String getCommand() {
        return "ItemOperations";
    }
}
