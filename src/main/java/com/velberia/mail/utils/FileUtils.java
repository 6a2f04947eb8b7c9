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

    /** Copies the file at the source path to the target path (its folders made); false when it could not. */
    public static boolean copyFile(String sourcePath, String targetPath) {
        File target = new File(targetPath);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try {
            java.nio.file.Files.copy(new File(sourcePath).toPath(), target.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** Writes a drawn signature to the path as a PNG (its transparency kept); false when it could not. */
    public static boolean saveSignatureBitmap(android.graphics.Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            return bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
