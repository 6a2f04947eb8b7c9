/*
 * Column projections for attachment queries joined with their message's sender, time and mailbox.
 */
package com.android.email.ui.attachment;

import android.provider.BaseColumns;

public class AttachmentManagerColumns implements BaseColumns {
    public static final String[] DEFAULT_PROJECTION = {"Attachment.*", "Message.displayName", "Message.timeStamp", "Message.mailboxKey"};
    /**
     * The alias takes the text after the last dot: for report.pdf the rtrim leaves report., length
     * 7, so it gives pdf.
     */
    public static final String[] FILENAME_PROJECTION = {"Attachment.*", "Message.displayName", "Message.timeStamp", "Message.mailboxKey", "substr (fileName , length ( rtrim (fileName , replace (fileName , '.' , '' ))) + 1 )filename_alias"};
}
