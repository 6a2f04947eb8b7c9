package com.huawei.emailcommon.utility;

import android.content.Context;
import android.net.Uri;

import com.android.emailcommon.provider.EmailContent;

import java.io.File;
import java.io.IOException;

/**
 * Where the device's secure-storage (SECE) feature keeps the attachments' files: in the program's
 * cache folder. With the feature off (HwUtils.isSupportSECEFeature) no file lies there.
 */
public class DataSecUtil {

    private DataSecUtil() {
    }

    /** Whether the attachment's cached file lies in the secure folder. */
    public static boolean isFileAtSECEDir(Context context, EmailContent.Attachment attachment) {
        if (context == null || attachment == null || !HwUtils.isSupportSECEFeature()) {
            return false;
        }
        String cached = attachment.getCachedFileUri();
        if (cached == null || cached.isEmpty()) {
            return false;
        }
        String path = cached.startsWith("file:") ? Uri.parse(cached).getPath() : cached;
        try {
            String dir = context.getCacheDir().getCanonicalPath() + File.separator;
            return path != null && new File(path).getCanonicalPath().startsWith(dir);
        } catch (IOException e) {
            return false;
        }
    }
}
