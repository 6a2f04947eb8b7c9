/*
 * Decides whether to hide an attachment by its file name alone. Both isFilterOut overloads read
 * the name from their attachment type and pass it to the same ATT00 pattern check.
 */
package com.velberia.email.mail.attachment;

import android.text.TextUtils;

import com.android.emailcommon.provider.EmailContent;
import com.android.email.providers.Attachment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 附件过滤类，这里添加需要过滤的附件
 */
public class AttachmentFilter {

    /**
     * 判断是否需要过滤附件
     * @param attachment 附件
     * @return  是否需要过滤
     */
    public static boolean isFilterOut(EmailContent.Attachment attachment){
        String fileName = attachment.mFileName;
        return isATT00HTM(fileName);
    }

    public static boolean isFilterOut(Attachment attachment){
        String name = attachment.getName();
        return isATT00HTM(name);
    }

    public static boolean isATT00HTM(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        // Case-insensitive: the name must start with ATT00 and end with two dots followed by HTM.
        // Example: "att00012..htm" matches, but "ATT00012.htm" does not.
        Pattern p = Pattern.compile("^ATT00.*\\.\\.HTM$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(fileName);
        return matcher.find();
    }

    public static boolean isIMAGE00(String name) {
        // True when the lowercased name contains image00 anywhere, such as "Image001.png". A null
        // name gives false.
        return name != null && name.toLowerCase().contains("image00");
    }
}
