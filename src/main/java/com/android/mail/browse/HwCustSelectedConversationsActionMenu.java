/*
 * Default action-menu hooks: never ask for a custom confirmation, and return the caller's message
 * unchanged.
 */
package com.android.mail.browse;

import android.content.Context;

public class HwCustSelectedConversationsActionMenu {
    public boolean isCustShowDialog(int action, boolean allSelect) {
        return false;
    }

    public CharSequence getConfirmationMessage(CharSequence message, Context context, int action, int size) {
        return message;
    }
}
