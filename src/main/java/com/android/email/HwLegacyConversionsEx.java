package com.android.email;

import android.content.Context;

import com.android.emailcommon.internet.MimeMultipart;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.huawei.extension.HwExtensionUtils;

/**
 * Draft mailbox attachment support.
 **/
public class HwLegacyConversionsEx {
    /**
     * get HwLegacyConversionsEx instance
     * 
     * @return
     */
    public static HwLegacyConversionsEx getInstance() {
        // Falls back to the base no-op instance when no extension object is created, so this never
        // returns null.
        HwLegacyConversionsEx mMan = (HwLegacyConversionsEx) HwExtensionUtils
                .createObj(HwLegacyConversionsEx.class);
        if (mMan == null) {
            mMan = new HwLegacyConversionsEx();
        }
        return mMan;
    }
    
    /**
     * upload attachement into mime multipart; does nothing by default
     * 
     * @param context
     * @param message
     * @param mp
     * @throws MessagingException
     */
    public void uploadAttachments(Context context, EmailContent.Message message,
            MimeMultipart mp) throws MessagingException {
        
    }
  
}
