package com.android.email.dbbackup.backupUtil.zip;

import com.android.email.dbbackup.backupUtil.file.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes the backup's zip file (JobBackup): each file added becomes one entry. */
public class ZipHelper {
    private ZipOutputStream mOut;
    private int mIndex;

    public ZipHelper(File zipFile) {
        try {
            mOut = new ZipOutputStream(new FileOutputStream(zipFile));
        } catch (IOException e) {
            mOut = null;
        }
    }

    /** Whether the zip file could be opened for writing. */
    public boolean valid() {
        return mOut != null;
    }

    /**
     * Adds the file as an entry named after it, inside the folder dir (none when null); the
     * callback hears the bytes written so far. False when the entry could not be written.
     */
    public boolean add(String dir, File file, FileUtil.OnProgressCallback callback) {
        if (mOut == null) {
            return false;
        }
        String name = dir == null ? file.getName() : dir + "/" + file.getName();
        long total = file.length();
        try (InputStream in = new FileInputStream(file)) {
            mOut.putNextEntry(new ZipEntry(name));
            byte[] buffer = new byte[8192];
            long written = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                mOut.write(buffer, 0, count);
                written += count;
                if (callback != null) {
                    callback.onProgress(mIndex, (int) written, (int) total);
                }
            }
            mOut.closeEntry();
            mIndex++;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** False when the zip file could not be finished, e.g. with the storage full. */
    public boolean close() {
        if (mOut != null) {
            try {
                mOut.close();
            } catch (IOException e) {
                return false;
            } finally {
                mOut = null;
            }
        }
        return true;
    }
}
