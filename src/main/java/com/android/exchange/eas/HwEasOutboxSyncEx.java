package com.android.exchange.eas;

import android.content.Context;

import com.android.emailcommon.provider.EmailContent;
import com.huawei.extension.HwExtensionUtils;

import java.io.FileOutputStream;

public class HwEasOutboxSyncEx {
    /**
     * obtain the HwEasOutboxSyncEx instance
     * @return HwEasOutboxSyncExImpl
     */
    public static HwEasOutboxSyncEx getInstance() {
        // first get HwEasOutboxSyncExImpl
        HwEasOutboxSyncEx syncEx = (HwEasOutboxSyncEx) HwExtensionUtils.createObj(
                HwEasOutboxSyncEx.class);
        // get from HwEasOutboxSyncExImpl fail
        if (syncEx == null) {
            // Falls back to this base class, which writes nothing and reports nothing dirty.
            syncEx = new HwEasOutboxSyncEx();
        }
        return syncEx;
    }

    public boolean writeSmimeMessage(Context context, EmailContent.Message message,
            FileOutputStream fileOutputStream) {
        // Base version writes nothing and returns false.
        return false;
    }

    /**
     * if smime is enabled and same is secured, set smime message to dirty
     * @param message the message will be set dirty
     * @return if same is secured return true, or else return false
     */
    public boolean isDirty(EmailContent.Message message) {
        // Base version never marks a message dirty.
        return false;
    }
}
