/*
 * When S/MIME is enabled, sends each secured message as the S/MIME file prepared for its account
 * and message, written straight to the SMTP transport.
 */
package com.android.email.mail.transport;

import android.content.Context;

import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.security.SmimeUtilities;
import com.android.emailcommon.utility.EOLConvertingOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class HwSmtpSenderExImpl extends HwSmtpSenderEx {
    @Override
    public boolean sendMessageBySmime(Context context, EmailContent.Message message,
            MailTransport mTransport, SmtpSender mSender) throws IOException, MessagingException {
        // Returning true tells the caller the message was sent here. False, for an unsecured
        // message or with S/MIME off, leaves sending to the caller.
        if (message.isSecured() && SmimeUtilities.isSmimeEnabled()) {
            FileInputStream in = null;
            OutputStream transportStream = null;
            try {
                File smimefile = SmimeUtilities.getSmimeFilename(context, message.mAccountKey,
                        message.mId);
                in = new FileInputStream(smimefile);
                // Line endings are converted on the way to the transport. executeFinishCommand
                // runs only after the whole file is copied, and an exception from opening or
                // copying the file skips it and propagates.
                transportStream = new EOLConvertingOutputStream(mTransport.getOutputStream());
                IOUtils.copy(in, transportStream);

                mSender.executeFinishCommand();
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(transportStream);
            }
            return true;
        } else {
            return false;
        }

    }
}
