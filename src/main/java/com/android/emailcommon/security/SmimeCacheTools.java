package com.android.emailcommon.security;

import android.content.ContentResolver;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.TempDirectory;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public final class SmimeCacheTools {
    private SmimeCacheTools() { }
    /**
     * Writes mimeData to a new temp file that is readable and writable only by the owner. If
     * setWritable fails, the file is returned empty. On IOException any partial file is removed
     * and a MessagingException is thrown.
     */
    private static File createTempFile(String mimeData) throws MessagingException {
        File mFile = null;
        FileOutputStream fos = null;
        try {
            mFile = File.createTempFile("smime-message", ".cache",
                    TempDirectory.getTempDirectory());
            mFile.setReadable(true, true);
            boolean setWritableResult = mFile.setWritable(true, true);
            if (!setWritableResult) {
                LogUtils.w("HwEmailTag", "setWritable failed");
            } else {
                fos = new FileOutputStream(mFile);
                IOUtils.write(mimeData, fos);
            }
        } catch (IOException ex) {
            if (mFile != null && mFile.exists()) {
                if (!mFile.delete()) {
                    LogUtils.w("SmimeCacheTools", "Not able to delete file " + mFile.getName());
                }
            }
            throw new MessagingException("Failed to store cached smime message", ex);
        } finally {
            // fos is still null when no stream was opened, and closeQuietly accepts null.
            IOUtils.closeQuietly(fos);
        }
        return mFile;
    }

    /**
     * Store cached message which is a temp file in cache to smime content provider.
     * After the save it just deletes the cached temp file but off course does nothing
     * if the caller did not already create the file.
     *
     * @param localMessage
     */
    public static void storeCachedMessageToContentProvider(
        ContentResolver contentResolver, EmailContent.Message localMessage) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // A message that was never cached has a null path and is left untouched.
            if (localMessage.cachedMessageFileUri != null) {
                File cachedFile = new File(localMessage.cachedMessageFileUri);
                in = new FileInputStream(cachedFile);
                Uri uri = SmimeUtilities.getWriteSmimeUri(localMessage.mId);
                out = contentResolver.openOutputStream(uri);
                // If the provider gives no stream, nothing is copied, but the temp file is still
                // deleted and the path is cleared.
                if (out != null) {
                    IOUtils.copy(in, out);
                }
                if (!cachedFile.delete()) {
                    LogUtils.w("SmimeCacheTools", "Not able to delete file " + cachedFile.getName());
                }
                localMessage.cachedMessageFileUri = null;
            }
        } catch (IOException ex) {
            LogUtils.w("SmimeCacheTools", "Failed to store cached message to SMIME "
                    + "content provider" + ex);
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Caches the s/mime message to a temporary file and marks the local message as cached
     * by setting its security state and the path of the cached file.
     *
     * @param mimeData
     * @param localMessage
     */
    public static void cacheMessage(String mimeData, EmailContent.Message localMessage)
        throws MessagingException {
        // If this throws, localMessage is left unchanged.
        File file = createTempFile(mimeData);
        localMessage.mSecurity = 1;
        localMessage.cachedMessageFileUri = file.getPath();
    }

}
