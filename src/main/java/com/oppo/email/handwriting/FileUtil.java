package com.oppo.email.handwriting;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The handwriting notes' files: the storage they need, their saving and deleting. */
public final class FileUtil {
    private FileUtil() {
    }

    /** The bytes of an ARGB_8888 bitmap of the given size. */
    public static int getFileSizeOfBitmap(int height, int width) {
        return height * width * 4;
    }

    /** Whether the shared storage that holds the notes is mounted. */
    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean saveBmpToFile(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
