/*
 * Applies when ro.config.email_delete_confirm is "true", which is read once per instance. Deleting
 * then needs confirmation when every conversation is selected, and the delete confirmation text
 * becomes a plural string formatted by the count. Other actions, or an unset property, keep the
 * default behaviour.
 */
package com.android.mail.browse;

import android.content.Context;

import com.android.email.R;
import com.android.email.utils.Utils;
import com.huawei.emailcommon.utility.HwUtility;

public class HwCustSelectedConversationsActionMenuImpl extends HwCustSelectedConversationsActionMenu {
    private final boolean SUPPORT_DELETE_CONFIRMATION = "true".equals(HwUtility.operateSystemPropertiesString("ro.config.email_delete_confirm", "false", "get"));

    public HwCustSelectedConversationsActionMenuImpl() {
    }

    public boolean isCustShowDialog(int action, boolean allSelect) {
        if (this.SUPPORT_DELETE_CONFIRMATION && allSelect && R.id.delete == action) {
            return true;
        }
        return false;
    }

    public CharSequence getConfirmationMessage(CharSequence message, Context context, int action, int size) {
        if (this.SUPPORT_DELETE_CONFIRMATION && R.id.delete == action) {
            // The plural form is picked from size. For example, size 3 selects the form for three
            // conversations, whatever message was passed in.
            return Utils.formatPlural(context, R.plurals.delete_conversation_message, size);
        }
        return message;
    }
}
