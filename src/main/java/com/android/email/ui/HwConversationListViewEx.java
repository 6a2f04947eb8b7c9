/*
 * Default hook that always asks for a sync; getInstance prefers the createObj result and falls
 * back to this base when it is null.
 */
package com.android.email.ui;

import android.content.Context;

import com.huawei.extension.HwExtensionUtils;

public class HwConversationListViewEx {

    public static HwConversationListViewEx getInstance() {
        HwConversationListViewEx convViewEx =
                (HwConversationListViewEx) HwExtensionUtils.createObj(HwConversationListViewEx.class);
        return convViewEx == null ? new HwConversationListViewEx() : convViewEx;
    }

    public boolean needDoSync(Context context, String account, int mailboxType) {
        return true;
    }
}
