/*
 * Turns a MessagingException into a message for the user by mapping its type code to a string
 * resource and loading that resource from the context.
 */
package com.android.email;

import android.content.Context;
import android.content.res.Resources;

import com.android.emailcommon.mail.MessagingException;

public class MessagingExceptionStrings {
    /**
     * Always returns a string, since every type code, listed or not, maps to some resource.
     */
    public static String getErrorString(Context context, MessagingException me) {
        Resources res = context.getResources();
        return res.getString(getErrorResId(me));
    }

    private static int getErrorResId(MessagingException me) {
        int summaryId;
        // Codes 1 through 29 each have a case; any other code falls to default.
        int type = me.getExceptionType();
        // Example: type 14 gives the access-denied text and type 25 the attachment-too-large text;
        // an unlisted type such as 30 or -1 takes the default network-error text.
        switch (type) {
            case 1:
                summaryId = R.string.account_setup_failed_ioerror;
                break;
            case 2:
                summaryId = R.string.account_setup_failed_tls_required;
                break;
            case 3:
                summaryId = R.string.account_setup_failed_auth_required;
                break;
            case 4:
                summaryId = R.string.account_setup_failed_security;
                break;
            case 5:
                summaryId = R.string.account_setup_failed_dlg_auth_message;
                break;
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 16:
            case 26:
            case 27:
            case 29:
            // The cases grouped with default behave exactly as it does: types 6, 8 to 13, 16, 26,
            // 27 and 29 all give the network-error text.
            default:
                summaryId = R.string.status_network_error;
                break;
            // Type 7 shares the security-failure text with type 4.
            case 7:
                summaryId = R.string.account_setup_failed_security;
                break;
            case 14:
                summaryId = R.string.account_setup_failed_access_denied;
                break;
            case 15:
                summaryId = R.string.attachment_not_found;
                break;
            case 17:
                summaryId = R.string.account_setup_failed_certificate_inaccessible;
                break;
            case 18:
                summaryId = R.string.mailbox_exist_error;
                break;
            case 19:
                summaryId = R.string.mailbox_special_error;
                break;
            case 20:
                summaryId = R.string.mailbox_not_exist_error;
                break;
            case 21:
                summaryId = R.string.mailbox_parent_error;
                break;
            case 22:
                summaryId = R.string.mailbox_unsupport_symbol;
                break;
            case 23:
                summaryId = R.string.send_failed_quota_exceeded;
                break;
            case 24:
                summaryId = R.string.account_setup_failed_max_devices;
                break;
            case 25:
                summaryId = R.string.attachment_too_large;
                break;
            case 28:
                summaryId = R.string.message_file_too_big_to_send;
                break;
        }
        // Every branch assigns summaryId before its break, so it is always set here.
        return summaryId;
    }
}
