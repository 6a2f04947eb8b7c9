/*
 * Supplies hooks for a conversation list item with a do-nothing default. getInstance takes
 * whatever HwExtensionUtils.createObj returns for this class and falls back to a plain instance
 * when that is null. The default hooks change nothing, and initSnippetEx returns its snippet as
 * given.
 */
package com.android.mail.browse;

import android.content.Context;
import android.widget.ImageView;

import com.huawei.extension.HwExtensionUtils;
import com.android.email.browse.ConversationItemView;

public class HwConversationItemViewEx {
    public static HwConversationItemViewEx getInstance() {
        HwConversationItemViewEx icon = (HwConversationItemViewEx) HwExtensionUtils.createObj(
                HwConversationItemViewEx.class);
        if(null != icon) {
            return icon;
        }
        return new HwConversationItemViewEx();
    }

    public void onFinishInflate(ConversationItemView itemView) {}

    public void initSignAndEncrypt() {}

    public void initAttachmentEx(ImageView attachmentIcon, boolean attachmentsListIsEmpty) {}

    public void setSecurity(int security){}

    public String initSnippetEx(Context context, String snippet) {
        return snippet;
    }
}
