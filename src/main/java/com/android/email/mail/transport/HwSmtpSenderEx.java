/*
 * Hook for sending a message over SMTP as S/MIME. getInstance falls back to this class when
 * HwExtensionUtils.createObj returns null, and this class's sendMessageBySmime always returns
 * false, so the caller sends the message its usual way.
 */
package com.android.email.mail.transport;

import android.content.Context;

import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.huawei.extension.HwExtensionUtils;
import com.email.sdk.mail.transport.MailTransport;

import java.io.IOException;

public class HwSmtpSenderEx {
    public static HwSmtpSenderEx getInstance() {
        HwSmtpSenderEx sender = (HwSmtpSenderEx) HwExtensionUtils.createObj(HwSmtpSenderEx.class);
        if (sender == null) {
            sender = new HwSmtpSenderEx();
        }
        return sender;
    }

    public boolean sendMessageBySmime(Context context, EmailContent.Message message,
            MailTransport mTransport, SmtpSender mSender) throws IOException, MessagingException {
        return false;
    }
}
