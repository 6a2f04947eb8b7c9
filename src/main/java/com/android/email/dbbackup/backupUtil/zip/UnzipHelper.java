package com.android.email.dbbackup.backupUtil.zip;

import com.android.email.dbbackup.backupUtil.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Reads entries out of the backup's zip file (JobRestore). */
public class UnzipHelper {

    /**
     * Writes the entry of the zip at zipPath to the file out; nothing is written when the zip
     * has no such entry.
     */
    public static void extractPublicFiles(String zipPath, File out, String entryName,
            FileUtil.OnProgressCallback callback) throws IOException {
        try (ZipFile zip = new ZipFile(zipPath)) {
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                return;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                if (!FileUtil.copyToFile(in, out, callback)) {
                    throw new IOException("Cannot write " + out);
                }
            }
        }
    }
}
