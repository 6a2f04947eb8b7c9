package com.android.email.mail.transport;

import android.content.Context;
import android.text.TextUtils;

import com.android.email.mail.Sender;
import com.android.email.mail.Store;
import com.android.emailcommon.internet.Rfc822Output;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;

import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;

import org.eclipse.angus.mail.smtp.SMTPSSLTransport;
import org.eclipse.angus.mail.smtp.SMTPTransport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Sends through the account's SMTP server, with Jakarta Mail's SMTP transport. */
public class SmtpSender extends Sender {

    private final Context mContext;
    private final HostAuth mHostAuth;
    private final Session mSession;
    private SMTPTransport mTransport;

    public SmtpSender(Context context, Account account) {
        mContext = context;
        mHostAuth = account.getOrCreateHostAuthSend(context);
        mSession = Store.newSession(mHostAuth, "smtp");
    }

    @Override
    public void open() throws MessagingException {
        try {
            if (mTransport == null) {
                mTransport = (mHostAuth.mFlags & HostAuth.FLAG_SSL) != 0
                        ? new SMTPSSLTransport(mSession, null) : new SMTPTransport(mSession, null);
            }
            if (!mTransport.isConnected()) {
                mTransport.connect(mHostAuth.mAddress, mHostAuth.mPort, mHostAuth.mLogin,
                        mHostAuth.mPassword);
            }
        } catch (jakarta.mail.MessagingException e) {
            throw Store.toMessagingException(e);
        }
    }

    /** Sends the saved message to each of its To, CC and BCC addresses. */
    @Override
    public void sendMessage(long messageId) throws MessagingException {
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext,
                messageId);
        if (message == null) {
            throw new MessagingException("Trying to send non-existent message id=" + messageId);
        }
        List<InternetAddress> recipients = new ArrayList<InternetAddress>();
        for (String list : new String[] {message.mTo, message.mCc, message.mBcc}) {
            for (Address address : Address.parse(list)) {
                if (!TextUtils.isEmpty(address.getAddress())) {
                    try {
                        recipients.add(new InternetAddress(address.getAddress()));
                    } catch (jakarta.mail.internet.AddressException e) {
                        throw new MessagingException("Bad recipient " + address.getAddress(), e);
                    }
                }
            }
        }
        if (recipients.isEmpty()) {
            throw new MessagingException("Message has no recipients");
        }
        try {
            open();
            jakarta.mail.internet.MimeMessage mime = new jakarta.mail.internet.MimeMessage(
                    mSession, new ByteArrayInputStream(
                            Rfc822Output.toByteArray(mContext, messageId, false)));
            mTransport.sendMessage(mime, recipients.toArray(new InternetAddress[0]));
        } catch (jakarta.mail.MessagingException e) {
            throw Store.toMessagingException(e);
        } catch (IOException e) {
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        }
    }

    @Override
    public void close() throws MessagingException {
        if (mTransport != null) {
            try {
                mTransport.close();
            } catch (jakarta.mail.MessagingException e) {
                // Closing a broken connection fails too, and leaves nothing open.
            }
        }
    }

    /** The ESMTP extensions of the server's EHLO answer, comma separated. */
    @Override
    public String getSenderCapabilities() throws MessagingException {
        open();
        String[] extensions = {"SIZE", "8BITMIME", "STARTTLS", "AUTH", "PIPELINING", "DSN",
                "CHUNKING", "SMTPUTF8", "ENHANCEDSTATUSCODES"};
        List<String> supported = new ArrayList<String>();
        for (String extension : extensions) {
            if (mTransport.supportsExtension(extension)) {
                supported.add(extension);
            }
        }
        return TextUtils.join(",", supported);
    }
}
