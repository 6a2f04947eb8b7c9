package com.android.email.providers;

import com.android.email.R;
import com.android.email.utils.ResourcesUtils;
import com.android.emailcommon.provider.Mailbox;

/** What a conversation item shows in place of its senders: the name of its mailbox. */
public final class AddressConfig {

    private AddressConfig() {
    }

    /** The name of a mailbox of this type (EmailContent's Mailbox types); empty for the others. */
    public static String getMailboxDisplayName(int mailboxType) {
        int id;
        switch (mailboxType) {
            case Mailbox.TYPE_INBOX:
                id = R.string.mailbox_name_display_inbox;
                break;
            case Mailbox.TYPE_DRAFTS:
                id = R.string.mailbox_name_display_drafts;
                break;
            case Mailbox.TYPE_OUTBOX:
                id = R.string.mailbox_name_display_outbox;
                break;
            case Mailbox.TYPE_SENT:
                id = R.string.mailbox_name_display_sent;
                break;
            case Mailbox.TYPE_TRASH:
                id = R.string.mailbox_name_display_trash;
                break;
            case Mailbox.TYPE_JUNK:
                id = R.string.mailbox_name_display_junk;
                break;
            default:
                return "";
        }
        return ResourcesUtils.getString(id);
    }
}
