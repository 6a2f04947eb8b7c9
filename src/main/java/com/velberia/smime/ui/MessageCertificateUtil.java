/*
 * Reports whether a message's certificate is trusted: loads the message by id, then looks up its
 * MessageCertificate by the message's server id and account key.
 */
package com.velberia.smime.ui;

import android.content.Context;

import com.android.emailcommon.provider.EmailContent;
import com.velberia.smime.db.MessageCertificate;

public class MessageCertificateUtil {

    public static boolean isMessageCertificateTrust(Context context, long messageId){
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(context, messageId);
        // A missing message counts as untrusted.
        if(message == null){
            return false;
        }
        MessageCertificate messageCertificate = MessageCertificate
                .restore(context, message.mServerId, message.mAccountKey);
        return messageCertificate != null && messageCertificate.mTrust;
    }
}
