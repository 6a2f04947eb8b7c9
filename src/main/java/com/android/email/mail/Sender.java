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

    /** Connects and logs in; throws when the server can't be reached or refuses the login. */
    public abstract void open() throws MessagingException;

    /** Sends the saved message of that id. */
    public abstract void sendMessage(long messageId) throws MessagingException;

    public abstract void close() throws MessagingException;

    /** The extensions the server announces, comma separated, or null before open(). */
    public String getSenderCapabilities() throws MessagingException {
        return null;
    }
}
