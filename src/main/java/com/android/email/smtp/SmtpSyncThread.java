package com.android.email.smtp;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.TrafficStats;
import android.text.TextUtils;
import android.util.Base64;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.PimMetricsLoggingHelper;
import com.amazon.pim.metrics.SyncMetrics;
import com.amazon.pim.utils.AccountManagerDelegate;
import com.android.email.R;
import com.android.email.service.PopImapParser;
import com.android.email.service.EmailServiceUtils;
import com.android.email.service.SocketBasedSyncThread;
import com.android.email.util.MessageUtils;
import com.android.emailcommon.TrafficFlags;
import com.android.emailcommon.internet.Rfc822Output;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Snippet;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.OutboxMessageStatus;
import com.android.emailcommon.provider.ProviderUnavailableException;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.EOLConvertingOutputStream;
import com.android.emailcommon.utility.TextUtilities;
import com.android.emailcommon.utility.Utility;

import java.io.BufferedWriter;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Provides connectivity over SMTP to the SyncManager.
 * sync() sends any pending mail in the account's Outbox.
 */
public class SmtpSyncThread extends SocketBasedSyncThread {
    private static final String TAG = "SmtpSyncThread";

    private String mAlert;
    private String mEhloResult;

    private static final String READ_TIME_OUT_PREFIX = "Read timed out";
    private static final String SMTP_STARTTLS_OK_PREFIX = "220"; // Start TLS OK

    private static final int BUFFER_SIZE = 64 * 1024;
    private static final int MB = 1024 * 1024;

    /**
     * Thrown when the server answers a command with a 4xx or 5xx reply.
     */
    private static class SmtpException extends Exception {
        private static final long serialVersionUID = 1L;
        // three digit server response code
        private final String mCode;
        // textual error description from server
        private final String mAlert;
        // command we issue to the server
        private final String mCommand;

        private SmtpException(final String message, final String command) {
            Logging.warn(TAG, "SmtpException: ", message, "(", command, ")");
            final PopImapParser p = new PopImapParser(message);
            mCode = p.parseAtom();
            mAlert = message;
            mCommand = command;
        }
    }

    public SmtpSyncThread(final Context context, final String protocol) {
        super(context, protocol);
    }

    public SmtpSyncThread(final Context context, final Mailbox mailbox, final int syncManagerCode) {
        super(context, mailbox, syncManagerCode);
    }

    /**
     * Attempt to login using OAuth.
     * @throws IOException
     */
    private void attemptOAuthLogin(final HostAuth hostAuth, final Connection conn)
            throws IOException {
        final AccountManagerDelegate am = AccountManagerDelegate.get(mContext);

        try {
            final String oauthToken =
                    am.blockingGetAuthToken(mAmAccount, "auth", true);
            final String saslToken = "user=" + hostAuth.mLogin + "\1auth=Bearer " + oauthToken
                    + "\1\1";
            // Send saslToken to the server.
            final String saslTokenBase64 = Base64.encodeToString(saslToken.getBytes(), Base64.NO_WRAP);
            final String authLoginCommand = "AUTH XOAUTH2 " + saslTokenBase64;
            final String result = executeCommand(conn, authLoginCommand, "AUTH XOAUTH [redacted]");
            if (result.startsWith("334")) {
                //OAuth token has expired.
                am.invalidateAuthToken(mAmAccount.type, oauthToken);
                // Need to terminate the previous auth attempt
                final String line = executeCommand(conn, "\r\n");
                conn.status = 22; // authentication failed
                mAlert = line;
            }
        } catch (final OperationCanceledException e) {
            throw new IllegalStateException(); // we don't cancel
        } catch (final AuthenticatorException e) {
            conn.status = 22;
        } catch (final SmtpException e) {
            conn.status = 22;
            mAlert = e.mAlert;
        }
    }

    // Logs in with OAuth or with SASL PLAIN/LOGIN, depending on the account and the server
    @Override
    protected void login(final HostAuth hostAuth, final Connection conn) throws IOException {
        final boolean authLoginSupported = mEhloResult.matches(".*AUTH.*LOGIN.*$");
        final boolean authPlainSupported = mEhloResult.matches(".*AUTH.*PLAIN.*$");
        final String username = hostAuth.mLogin;
        final String password = hostAuth.mPassword;
        final boolean validUsername = !TextUtils.isEmpty(username);
        final boolean usesOAuth =
                EmailServiceUtils.usesAccountManagerAuthentication(mContext, mAccount);

        // We know we can use OAuth if the account uses AccountManager authentication and has a username.
        if (usesOAuth && validUsername) {
            attemptOAuthLogin(mHostAuth, conn);
        } else if (validUsername && !TextUtils.isEmpty(password)) {
            if (authPlainSupported) {
                saslAuthPlain(conn, username, password);
            } else if (authLoginSupported) {
                saslAuthLogin(conn, username, password);
            }
        } else {
            Logging.warn(TAG, "No valid authentication mechanism found.");
            conn.status = 22;
        }
    }

    @Override
    protected void readWelcome(final Connection conn) throws IOException {
        try {
            executeCommand(conn, null, null);
        } catch (final SmtpException e) {
            // An error reply to the greeting is ignored.
        }
    }

    @Override
    protected boolean preLogin(final HostAuth hostAuth, final Connection conn, boolean secure)
            throws IOException {
        // Send client hostname
        String clientHostname = "localhost";
        InetAddress localAddress = conn.socket.getLocalAddress();
        if (localAddress != null) {
            StringBuilder hostnameBuilder = new StringBuilder();
            hostnameBuilder.append('[');
            if (localAddress instanceof Inet6Address) {
                hostnameBuilder.append("IPv6:");
            }
            hostnameBuilder.append(localAddress.getHostAddress());
            hostnameBuilder.append(']');
            clientHostname = hostnameBuilder.toString();
        }

        String result;
        try {
            mEhloResult = executeCommand(conn, "EHLO " + clientHostname);

            if (!secure && (hostAuth.mFlags & HostAuth.FLAG_SSL) == 0 &&
                    mEhloResult.contains("STARTTLS")) {
                Logging.log(TAG, "[Use STARTTLS]");
                result = executeCommand(conn, "STARTTLS");
                final boolean startTls = result.startsWith(SMTP_STARTTLS_OK_PREFIX);
                if (!startTls) {
                    Logging.error(TAG,
                            "Server advertised STARTTLS support, but didn't respond accordingly.");
                }
                return startTls;
            } else {
                // Get message size
                final int sizeIndex = mEhloResult.indexOf("SIZE ");
                if (sizeIndex > 0) {
                    PopImapParser p = new PopImapParser(mEhloResult, sizeIndex + 5);
                    int size = p.parseInteger();
                    if (size > 0 && size != hostAuth.mMaxMessageSize) {
                        // newly learned value for max message size; record it
                        if (hostAuth.isSaved()) {
                            ContentValues cv = new ContentValues();
                            cv.put("maxMessageSize", size);
                            hostAuth.update(mContext, cv);
                        } else {
                            hostAuth.mMaxMessageSize = size;
                        }
                    }
                }
            }
            return false; // No TLS
        } catch (SmtpException e) {
            // Have to convert this to IOException to abort the Connection.
            Logging.warn(TAG, "Caught SmtpException in preLogin");
            throw new IOException();
        }
    }

    private String executeCommand(final Connection conn, final String command) throws IOException,
            SmtpException {
        return executeCommand(conn, command, null);
    }

    private String executeCommand(final Connection conn, final String command,
            final String loggedTextCommand)
            throws IOException, SmtpException {
        if (command != null) {
            writeLine(conn, command, loggedTextCommand);
        }
        String s = readLine(conn, true);
        StringBuilder result = new StringBuilder(s);
        while (s.length() >= 4 && s.charAt(3) == '-') {
            s = readLine(conn, true);
            result.append(s.substring(3));
        }
        if (result.length() > 0) {
            final char c = result.charAt(0);
            if (c == '4' || c == '5') {
                throw new SmtpException(result.toString(), command);
            }
        }
        return result.toString();
    }

    public void writeLine(final Connection conn, final String s) throws IOException {
        writeLine(conn, s, null);
    }

    /**
     * Write a single line to the server.
     * @param conn the Connection to use
     * @param s The string to write
     * @param loggedS text logged instead of s, or null to log s
     * @throws IOException
     */
    public void writeLine(final Connection conn, final String s, final String loggedS)
            throws IOException {
        Logging.protocol(TAG, (loggedS == null) ? s : loggedS);
        BufferedWriter writer = conn.writer;
        writer.write(s);
        // SMTP requires CRLF for line termination
        writer.write('\r');
        writer.write('\n');
        writer.flush();
    }

    public String readLine(final Connection conn) throws IOException {
        return readLine(conn, false);
    }

    /**
     * Read a single line from the server.
     * @param conn Connection to use
     * @return The string most recently read from server.
     * @throws IOException
     */
    public String readLine(final Connection conn, boolean isReply) throws IOException {
        String s = conn.reader.readLine();
        if (s == null) {
            throw new IOException("End of stream");
        }
        if (isReply) {
            if (s.indexOf('@') != -1) {
                Logging.protocol(TAG, "<<< [redacted]");
            } else {
                Logging.protocol(TAG, "<<< " + s);
            }
        }
        return s;
    }

    /**
     * Send one message via SMTP
     * @param messageId the id of the message to send
     * @throws MessagingException if any messaging error occurs
     */
    public EmailContent.Message sendMessage(final long messageId) throws MessagingException {
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext,
                messageId);
        if (message == null) {
            Logging.warn(TAG, "Trying to send non-existent message id=",
                    Long.toString(messageId));
            throw new MessagingException("Trying to send non-existent message");
        }
        // Reset status
        OutboxMessageStatus.clear(mContext, message);

        final HostAuth hostAuth = HostAuth.restoreHostAuthWithId(mContext,
                mAccount.mHostAuthKeySend);
        int messageSize = MessageUtils.getEstimatedMessageSize(mContext, messageId);
        final int maxSize = mAccount.getMaxOutgoingMessageSize(mContext);
        if (messageSize >= maxSize) {
            // The message is too big. Post an error notification to the user and throw.
            OutboxMessageStatus.set(mContext, message, OutboxMessageStatus.MESSAGE_TOO_LARGE,
                    mContext.getString(R.string.outbox_message_too_large_details,
                            messageSize / MB, maxSize / MB));
            throw new MessagingException("Unable to send message");
        }
        Connection conn = connectAndLogin(hostAuth, "send");
        // If login failed for an OAuth account, reconnect once.
        if (conn.status == 22
                && EmailServiceUtils.usesAccountManagerAuthentication(mContext, mAccount)) {
            conn.close();
            conn = connectAndLogin(hostAuth, "sendOAuth");
        }

        if (conn.status != 0) {
            throw MessagingException.mapStatusToException(conn.status);
        }
        PimMetricsLoggingHelper
                .incrementCounters(SyncMetrics.Components.POP_IMAP_SERVER_REQUESTS,
                        SyncMetrics.Events.SEND);

        Address from = Address.unpackFirst(message.mFrom);
        final Address[] to = Address.unpack(message.mTo);
        final Address[] cc = Address.unpack(message.mCc);
        final Address[] bcc = Address.unpack(message.mBcc);

        try {
            // Subjects starting with "++" are test commands: the text after the third
            // character is sent raw as the MAIL FROM (++f) or RCPT TO (++t, ++c) argument,
            // and ++d sends a malformed DATA command.
            String commandForContacts = message.mSubject == null ? "" : message.mSubject;
            if (commandForContacts.startsWith("++") && commandForContacts.length() > 3) {
                String email = commandForContacts.substring(3);
                if (commandForContacts.startsWith("++f")) {
                    executeCommand(conn, "MAIL FROM: " + email);
                } else {
                    executeCommand(conn, "MAIL FROM: <" + from.getAddress() + ">");
                }
                if (commandForContacts.startsWith("++t")) {
                    executeCommand(conn, "RCPT TO: " + email);
                } else {
                    executeContactsSendCommand(to, conn);
                }
                if (commandForContacts.startsWith("++c")) {
                    executeCommand(conn, "RCPT TO: " + email);
                } else {
                    executeContactsSendCommand(cc, conn);
                }
                executeContactsSendCommand(bcc, conn);
                if (commandForContacts.startsWith("++d")) {
                    executeCommand(conn, "DABA");
                } else {
                    executeCommand(conn, "DATA");
                }
            } else {
                executeCommand(conn, "MAIL FROM: <" + from.getAddress() + ">", "MAIL FROM");
                executeContactsSendCommand(to, conn);
                executeContactsSendCommand(cc, conn);
                executeContactsSendCommand(bcc, conn);
                executeCommand(conn, "DATA");
            }

            // Allow more time while the message data is sent
            conn.socket.setSoTimeout(120000);

            // Stream the message data to the output stream
            final EOLConvertingOutputStream msgout =
                    new EOLConvertingOutputStream(conn.outputStream, BUFFER_SIZE);
            Rfc822Output.writeTo(mContext, messageId,
                    msgout, false, false);
            final EmailContent.Body sentBody =
                    EmailContent.Body.restoreBodyWithMessageId(mContext, messageId);
            final String[] bodies = sentBody == null ? new String[2]
                    : new String[] {sentBody.mTextContent, sentBody.mHtmlContent};
            executeCommand(conn, "\r\n.", null); // send <CR><LF>.<CR><LF>

            // Cache bodies of sent messages
            message.mHtml = bodies[1];
            message.mText = bodies[0];
        } catch (final SmtpException se) {
            OutboxMessageStatus.set(mContext, message,
                    OutboxMessageStatus.PROTOCOL_ERROR, mContext.getString(
                            R.string.outbox_server_dialogue, se.mCommand, se.mAlert));
            throw new MessagingException("Unable to send message", se);
        } catch (final IOException ioe) {
            // Count read timeouts that happened while the longer timeout was set.
            try {
                if (conn.socket.getSoTimeout() == 120000) {
                    String msg = ioe.getMessage();
                    if (msg.equalsIgnoreCase(READ_TIME_OUT_PREFIX)) {
                        PimMetricsLoggingHelper.incrementCounters(
                                SyncMetrics.Components.SMTP_FAILURES,
                                SyncMetrics.Events.MESSAGE_OK_TIMEOUT);
                    }
                }
            } catch (Exception e) {
                // ignore all other exceptions
            }
            throw new MessagingException(1, ioe.getMessage());
        } finally {
            // Restore the default timeout
            try {
                conn.socket.setSoTimeout(25000);
            } catch (IOException e) {
                // Ignore
            }
        }
        return message;
    }

    private void executeContactsSendCommand(final Address[] addressList, final Connection conn)
            throws SmtpException, IOException {
        for (final Address address : addressList) {
            String[] addresses = address.getAddress().trim().split(";");
            // To support single-group contact that has several e-mail addresses
            for (final String addString : addresses) {
                executeCommand(conn, "RCPT TO: <" + addString.trim() + ">", "RCPT TO: [redacted]");
            }
        }
    }

    /**
     * Sends every message in the account's Outbox and moves the sent ones to the Sent mailbox.
     */
    @Override
    public int sync() {
        final long sentboxId = Mailbox.findMailboxOfType(mContext, mAccount.mId,
                Mailbox.TYPE_SENT);
        // Refresh the account; it may have been disabled.
        Account account = Account.restoreAccountWithId(mContext, mAccount.mId);
        if (account == null) {
            return 0;
        }

        TrafficStats.setThreadStatsTag(TrafficFlags.getSmtpFlags(mContext, account));
        // Find the account's Outbox
        long outboxId = Mailbox.findMailboxOfType(mContext, account.mId, 4 /* Outbox */);
        if (outboxId == -1L) {
            return 0;
        }

        // Send each message in the Outbox
        ContentResolver resolver = mContext.getContentResolver();
        Cursor c = resolver.query(EmailContent.Message.CONTENT_URI,
                EmailContent.Message.ID_COLUMN_PROJECTION,
                EmailContent.MessageColumns.MAILBOX_KEY + "=?",
                new String[] {Long.toString(outboxId)}, null);
        if (c == null) {
            throw new ProviderUnavailableException();
        }
        int result = 0;
        int failCount = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put(EmailContent.MessageColumns.MAILBOX_KEY, sentboxId);
            if (c.getCount() <= 0) {
                return result;
            }
            while (c.moveToNext()) {
                long messageId = c.getLong(EmailContent.ID_PROJECTION_COLUMN);
                try {
                    // Don't send messages with unloaded attachments
                    if (AttachmentUtilities.hasUnloadedAttachments(mContext, messageId)) {
                        Logging.log(TAG, "Can't send #", messageId, "; unloaded attachments");
                        continue;
                    }
                    EmailContent.Message outMessage = sendMessage(messageId);
                    updateBodyTextAndSnippet(cv, outMessage);
                    // Move to the Sent mailbox
                    resolver.update(ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI,
                            messageId), cv, null, null);
                } catch (MessagingException me) {
                    // Report failure to send to UI
                    EmailContent.Message outMessage =
                            EmailContent.Message.restoreMessageWithId(mContext, messageId);
                    String alert = me.getMessage();
                    int exceptionType = me.getExceptionType();
                    if (exceptionType == 5) {
                        mAlert = alert;
                        // Send an alert to the user that authentication has failed.
                        if (outMessage != null) {
                            OutboxMessageStatus.set(mContext, outMessage,
                                    OutboxMessageStatus.LOGIN_FAILED, mAlert);
                        }
                        // If we had an authentication failure, stop all sends.
                        return getSendErrorCode(22);
                    } else if (exceptionType == 1) {
                        if (outMessage != null) {
                            OutboxMessageStatus.set(mContext, outMessage,
                                    OutboxMessageStatus.IO_EXCEPTION, alert);
                        }
                        // On an I/O error, stop sending.
                        return getSendErrorCode(32);
                    } else {
                        // For non-auth and non-IO failures, mark the message as failed
                        // and go on with the next one.
                        failCount += 1;
                        ContentValues failInc = new ContentValues();
                        failInc.put(EmailContent.MessageColumns.SERVER_ID, 1);
                        resolver.update(ContentUris.withAppendedId(
                                        EmailContent.Message.CONTENT_URI, messageId),
                                failInc, null, null);
                    }

                }
            }
        } finally {
            c.close();
        }
        if (failCount != 0) {
            result = 34;
        }
        return result;
    }

    /**
     * Stores the sent bodies of a message that has a source message and updates
     * the snippet in the given values.
     * @param cv ContentValues updated with the message's content values
     * @param outMessage The message being updated
     */
    private void updateBodyTextAndSnippet(final ContentValues cv,
            final EmailContent.Message outMessage) {

        // Remove the snippet if we will be updating the text/html columns.
        cv.remove(EmailContent.MessageColumns.SNIPPET);

        final EmailContent.Body sendBody =
            EmailContent.Body.restoreBodyWithMessageId(mContext, outMessage.mId);
        if (sendBody != null && sendBody.mSourceKey > 0) {
            sendBody.mHtmlContent = outMessage.mHtml;
            sendBody.mTextContent = outMessage.mText;
            sendBody.mIntroTextPlain = null;
            sendBody.mIntroTextHtml = null;
            sendBody.mTextReply = null;
            sendBody.mHtmlReply = null;
            sendBody.update(mContext, sendBody.toContentValues());

            // Update the snippet for the local copy.
            outMessage.mSnippet = outMessage.mText != null ? Snippet.fromPlainText(outMessage.mText)
                    : Snippet.fromHtmlText(outMessage.mHtml);
            if (!TextUtils.isEmpty(outMessage.mSnippet)) {
                cv.put(EmailContent.MessageColumns.SNIPPET, outMessage.mSnippet);
            }
        }
    }

    /**
     * Use SASL LOGIN mechanism given username and password
     * @param conn connection to use
     * @param userName username
     * @param password password
     */
    private void saslAuthLogin(final Connection conn, final String userName,
            final String password) throws IOException {
        try {
            executeCommand(conn, "AUTH LOGIN");
            executeCommand(conn, Base64.encodeToString(userName.getBytes(), Base64.NO_WRAP),
                    "[redacted]");
            executeCommand(conn, Base64.encodeToString(password.getBytes(), Base64.NO_WRAP),
                    "[redacted]");
        } catch (final SmtpException se) {
            conn.status = 22;
            mAlert = se.mAlert;
        }
    }

    /**
     * Use SASL PLAIN mechanism given username and password
     * @param conn connection to use
     * @param userName username
     * @param password password
     */
    private void saslAuthPlain(final Connection conn, final String userName,
            final String password) throws IOException {
        final byte[] data =
                Base64.encode(("\000" + userName + "\000" + password).getBytes(), Base64.NO_WRAP);
        try {
            executeCommand(conn, "AUTH PLAIN " + new String(data), "[redacted]");
        } catch (final SmtpException se) {
            conn.status = 22;
            mAlert = se.mAlert;
        }
    }

    @Override
    public void reset(final int syncManagerCode) {
        // Nothing to do.
    }

    @Override
    protected String getAlert() {
        return mAlert;
    }

    @Override
    public boolean alarm() {
        return false;
    }


    @Override
    protected void cleanup() {
        // Nothing to do.
    }
}
