package com.velberia.mail.utils;

import java.io.File;

/** File helpers of the mail screens. */
public class FileUtils {

    /** Renames (moves) the file at the old path to the new path; false when it could not. */
    public static boolean renameFile(String oldPath, String newPath) {
        return new File(oldPath).renameTo(new File(newPath));
    }

    /** The path of the file behind a file or attachment uri, null for any other uri. */
    public static String getPath(android.content.Context context, android.net.Uri uri) {
        final File file = com.android.emailcommon.utility.AttachmentUtilities.getAttachmentFile(uri, null);
        return file == null ? null : file.getPath();
    }
}
