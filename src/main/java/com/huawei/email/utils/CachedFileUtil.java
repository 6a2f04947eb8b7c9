/*
 * Removes a message's cached attachment files from the app's external cache directory, along with
 * each file's parent folder when that folder is empty. It then asks ImageUtil to drop the
 * message's resized images. Failures are only logged.
 */
package com.huawei.email.utils;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtils;

import java.io.File;
import java.util.List;

public class CachedFileUtil {
    /**
     * delete all attachments cache file under the message
     *
     * @param messageId id of message
     * @param attCachedFileList list of attachment name
     */
    public static void deleteAttachmentOfMessage(Context context, long messageId,
                                                 List<String> attCachedFileList) {
        // A null list returns at once, so the resized images are left in place too.
        if (attCachedFileList == null) {
            return;
        }
        File downloads = HwUtils.getExternalCacheDir(context);
        String downloadsPath = downloads.getAbsolutePath();
        int attCachedFileListSize = attCachedFileList.size();

        for (int i = 0; i < attCachedFileListSize; i++) {
            String filePath = attCachedFileList.get(i);
            // No separator is inserted, so each entry needs a leading slash: cache dir /c with
            // entry /7/a.pdf gives /c/7/a.pdf.
            String newPath = downloadsPath + filePath;
            deleteFileAndDir(newPath);
        }
        ImageUtil.deleteResizedImageOfMessage(context, messageId);
    }

    public static void deleteFileAndDir(String path) {
        if (path == null) {
            LogUtils.w("CachedFileUtil", "failed to delete file with null path");
            return;
        }
        deleteFile(path);
        int index = path.lastIndexOf("/");
        // Skips index 0 (a path like /a, whose parent is root) and a trailing slash. File.delete
        // removes a directory only when it is empty, so a folder still holding files survives with
        // a logged warning.
        if (index > 0 && index < path.length() - 1) {
            String directory = path.substring(0, index);
            deleteFile(directory);
        }
    }

    private static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            if(!file.delete()) {
                LogUtils.w("CachedFileUtil", "failed to delete file " + file.getName());
            }
        } else {
            LogUtils.d("CachedFileUtil", "file not exist in path");
        }
    }
}
