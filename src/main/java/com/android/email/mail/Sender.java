package com.android.email.mail;

import android.content.Context;

import com.android.email.mail.transport.SmtpSender;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

/** The sender of an account's outgoing server. */
public abstract class Sender {

    /** The sender of the account's sending protocol (SMTP). */
    public static Sender getInstance(Context context, Account account) throws MessagingException {
        HostAuth sendAuth = account.getOrCreateHostAuthSend(context);
        if (sendAuth.mProtocol == null || HostAuth.SCHEME_SMTP.equals(sendAuth.mProtocol)) {
            return new SmtpSender(context, account);
        }
        throw new MessagingException("No sender for protocol " + sendAuth.mProtocol);
    }

    /**
     * The sender of a sender uri (the mail engine's form, Account.getSenderUri): the account's whose
     * sending server it is; when no account has it, one held in memory with that server.
     */
    public static Sender getInstance(Context context, String uri) throws MessagingException {
        for (Account account : Account.restoreAccounts(context)) {
            if (uri.equals(account.getSenderUri(context))) {
                return getInstance(context, account);
            }
        }
        Account account = new Account();
        account.setSenderUri(context, uri);
        return getInstance(context, account);
    }

    /** Connects ahead of a send, so the send finds the connection open. */
    public void prepareConnection() throws MessagingException {
        open();
    }

    /** Connects and logs in; throws when the server can't be reached or refuses the login. */
    public abstract void open() throws MessagingException;

    /** Sends the saved message of that id. */
    public abstract void sendMessage(long messageId) throws MessagingException;

    public abstract void close() throws MessagingException;

    /** The extensions the server announces, comma separated, or null before open(). */
    public String getSenderCapabilities() throws MessagingException {
        return null;
    }

    /*
     * The Samsung builds' sender calls. Senders are made afresh for each use (getInstance), so none
     * is kept to remove; the server's own SIZE limit is what a send meets here, so the callers'
     * upload limit and its update from the server change nothing.
     */
    public static void removeInstance(String uri) {
    }

    public void setMaxAttachmentUploadSize(int size) {
    }

    public void setEnableUpdateServerLimit(boolean enable) {
    }

    /**
     * Forwards a message whose original stays on the IMAP server (its URLAUTH references): the
     * program's sender has no BURL, so the forward is sent whole, as any saved message.
     */
    public void forwardMessage(long messageId, java.util.List<String> urlAuths)
            throws MessagingException {
        sendMessage(messageId);
    }

    /** The screen that edits this sender's server settings: the outgoing server's. */
    public Class<? extends android.app.Activity> getSettingActivityClass() {
        return com.android.email.activity.setup.AccountSetupOutgoing.class;
    }
}
