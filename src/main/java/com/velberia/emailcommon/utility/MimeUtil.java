package com.velberia.emailcommon.utility;

import com.android.email.utils.MimeType;
import com.android.emailcommon.internet.MimeUtility;

import java.util.Locale;

public class MimeUtil {

    /** The header text with its MIME encoded words (RFC 2047) decoded and its folds undone. */
    public static String MimeDecode(String text) {
        return MimeUtility.unfoldAndDecode(text);
    }

    /**
     * True for an attachment that installs an application (the package MIME type or an ".apk"
     * name): the screens warn before it is downloaded or opened.
     */
    public static boolean attachmentSecurityCheck(String mimeType, String fileName) {
        return MimeType.isApkMimeType(mimeType)
                || (fileName != null && fileName.toLowerCase(Locale.ROOT).endsWith(".apk"));
    }
}
