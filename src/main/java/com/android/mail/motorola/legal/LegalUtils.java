package com.android.mail.motorola.legal;

import com.android.mail.motorola.EmailConfig;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.android.email.providers.Message;
import com.android.email.utils.MimeType;

import java.util.List;

public class LegalUtils {

    /**
     * Determines whether calendar invites can be re-sent
     * @param account the account
     * @param msg the message
     *
     * @return true if calendar forwarding is disabled and the message is an Exchange calendar event, else false
     */
    public static boolean isCalendarForwardingDisabled(Account account, Message msg) {
        if (account == null || msg == null || !EmailConfig.isCalendarForwardingDisabled() ||
                !"com.android.exchange".equalsIgnoreCase(account.type)) {
            return false;
        }
        if (!msg.isInvitation()) {
            // Not flagged as an invite; look for a calendar attachment.
            boolean foundCalendarAttachment = false;
            List<Attachment> attachments = msg.getAttachments();
            for (Attachment att : attachments) {
                if (MimeType.isCalendarType(att.getContentType())) {
                    foundCalendarAttachment = true;
                    break;
                }
            }

            if (!foundCalendarAttachment) {
                return false;
            }
        }
        return true;
    }

}
