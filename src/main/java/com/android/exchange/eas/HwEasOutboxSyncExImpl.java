/*
 * Handles outgoing S/MIME messages when S/MIME is enabled and the message is secured:
 * writeSmimeMessage writes the message into the given file through an end-of-line converting
 * stream, and isDirty reports the same condition.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.security.SmimeUtilities;
import com.android.emailcommon.utility.EOLConvertingOutputStream;

import java.io.FileOutputStream;

public class HwEasOutboxSyncExImpl extends HwEasOutboxSyncEx {
    @Override
    public boolean writeSmimeMessage(Context context, EmailContent.Message message,
            FileOutputStream fileOutputStream) {
        // obtain if smime is enabled
        if (SmimeUtilities.isSmimeEnabled() && message.isSecured()) {
            try {
                // write body to MIME file and attach same info for Encryption
                SmimeUtilities.writeSmimeMessage(context, message.mId,
                        new EOLConvertingOutputStream(fileOutputStream));
                return true;
            } catch (MessagingException e) {
                LogUtils.e("HwEasOutboxSyncExImpl", "failed to write smime message");
            }
        }
        return false;
    }


    @Override
    public boolean isDirty(EmailContent.Message message) {
        if (SmimeUtilities.isSmimeEnabled() && message.isSecured()) {
            return true;
        }
        return false;
    }
}
