package com.velberia.emailcommon.utility;

import com.android.email.utils.MimeType;

import java.util.Locale;

public class MimeUtil {

    /**
     * True for an attachment that installs an application (the package MIME type or an ".apk"
     * name): the screens warn before it is downloaded or opened.
     */
    public static boolean attachmentSecurityCheck(String mimeType, String fileName) {
        return MimeType.isApkMimeType(mimeType)
                || (fileName != null && fileName.toLowerCase(Locale.ROOT).endsWith(".apk"));
    }
}
