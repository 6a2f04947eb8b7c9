package com.android.emailcommon.security;

import android.content.Context;
import android.net.Uri;

import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * A basic set of utilities for writing s/mime content hooks to the UI
 */
public class SmimeUtilities {

    /**
     * Base of every per-message URI built below. Appending a message id gives the write URI, and
     * appending ENCODE after it gives the read URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.android.email.smimeprovider");

    /**
     * Whether S/MIME support is enabled.
     * @return true if S/MIME is enabled, false otherwise.
     */
    public static boolean isSmimeEnabled() {
        return HwUtility.isEnableSmime();
    }

    /**
     * Is it a S/MIME 'enveloped' blob body
     * @param part
     * @return true if and only if this looks like an enveloped information
     */
    public static boolean isEnvelopedData(Part part) {
        try {
            // Both the standard and the x- MIME type are accepted. The smime-type parameter then
            // tells enveloped data from signed data.
            return (part.isMimeType("application/pkcs7-mime")
                    || part.isMimeType("application/x-pkcs7-mime"))
                    && "enveloped-data".equals(MimeUtility.getHeaderParameter(
                            part.getContentType(), "smime-type"));
        } catch (MessagingException ex) {
            // A parse error counts as not enveloped instead of being thrown.
            return false;
        }
    }

    /**
     * is the message clear text signed.  This does not consider Opaque or Encrypted.
     * @param part
     * @return whether or not the message is clear text signed
     */
    public static boolean isClearTextSigned(Part part) {
        try {
            // Any of these types counts as clear signed, regardless of parameters.
            return part.isMimeType("multipart/signed")
                || part.isMimeType("application/pkcs7-signature")
                || part.isMimeType("application/x-pkcs7-signature");
        } catch (MessagingException ex) {
           return false;
        }
    }

    /**
     * Is the message opaque signed.  This does not consider Clear or Encrypted.
     * @param part
     * @return opaque or not
     */
    public static boolean isOpaqueSigned(Part part) {
        try {
            return (part.isMimeType("application/pkcs7-mime")
                    || part.isMimeType("application/x-pkcs7-mime"))
                    && "signed-data".equals(MimeUtility.getHeaderParameter(
                            part.getContentType(), "smime-type"));
        } catch (MessagingException ex) {
            return false;
        }
    }

    /**
     * Whether or not the message is S/MIME, i.e. signed (Clear or Opaque) or enveloped.
     *
     * @param message Message part
     * @return whether S/MIME.
     */
    public static boolean isSmime(Part message) {
        // Opaque signed and enveloped parts share the pkcs7-mime types and differ only in
        // smime-type.
        return isSigned(message) || isEnvelopedData(message);
    }

    /**
     * Whether or not the message is signed (Clear or Opaque).
     *
     * @param part
     * @return whether signed.
     */
    public static boolean isSigned(Part part) {
        return isClearTextSigned(part) || isOpaqueSigned(part);
    }

    /**
     * Write an encoded smime message from the appropriate content provider to the output stream.
     *
     * @param context
     * @param messageId Message Id of the SMIME message
     * @param out the stream (probably a file) to write to
     */
    public static void writeSmimeMessage(Context context, long messageId, OutputStream out)
        throws MessagingException {
        InputStream in = null;
        // Only the input stream is closed in finally. out is flushed but left open for the caller.
        OutputStream bos = new BufferedOutputStream(out, 1024);
        try {
            in = context.getContentResolver().openInputStream(getEncodedSmimeUri(messageId));
            InputStream bin = new BufferedInputStream(in, 1024);
            IOUtils.copy(bin, bos);
            bos.flush();
        } catch (IOException e) {
            LogUtils.e("SmimeUtilities", "Failed to write SMIME message", e);
            // Wraps the IOException so callers handle a single exception type.
            throw new MessagingException(21, e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

   /**
     * SMIME versions of message deletion both for the UI and for timed cleanup.
     * @param context
     * @param accountId
     */
    public static void deleteAllMessages(Context context, long accountId) {
        // getSmimeDirectory creates the directory when it is missing, so this call may create it
        // only to delete it.
        File smimeDir = SmimeUtilities.getSmimeDirectory(context, accountId);
        File[] files = smimeDir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if (files == null) {
            return;
        }
        // Only direct children are deleted. A non-empty subdirectory fails to delete, and then the
        // directory delete below fails too.
        for (File file : files) {
            boolean result = file.delete();
            if (!result) {
                LogUtils.e("SmimeUtilities", "Failed to delete S/MIME file " + file.getName());
            }
        }
        boolean result = smimeDir.delete();
        if (!result) {
            LogUtils.e("SmimeUtilities", "Failed to delete S/MIME directory " + smimeDir.getName());
        }
    }

   /**
    * SMIME versions of message deletion both for the UI and for timed cleanup
    * @param context
    */
    public static void deleteMessage(Context context, long accountId, long messageId) {
        // A missing file is ignored, and a failed delete is only logged.
        File attachmentFile = getSmimeFilename(context, accountId, messageId);
        if (attachmentFile.exists()) {
            boolean deleteResult = attachmentFile.delete();
            if (!deleteResult) {
                LogUtils.w("HwEmailTag", "Failed to delete attachmentFile");
            }
        }
    }

   /**
     * @param context
     * @param accountId Account Id of the SMIME account
     * @return the directory for SMIME related contents of the account.
     */
    public static File getSmimeDirectory(final Context context, final long accountId) {
        // The directory sits beside the databases and is named after the account. For example,
        // account 7 gives "7.db_smime".
        final File databasePath = context.getDatabasePath(accountId + ".db_smime");
        if (!databasePath.exists()) {
            // mkdir creates only the last path level. A failure is logged and the File is still
            // returned.
            final boolean result = databasePath.mkdir();
            if (!result) {
                LogUtils.e("SmimeUtilities", "Failed to create smime dir");
            }
        }
        return databasePath;
    }

   /**
     * Returns the file holding the SMIME content of a message.
     * @param context
     * @param accountId Account Id of the SMIME account
     * @param messageId
     * @return file
     */
    public static File getSmimeFilename(Context context, long accountId, long messageId) {
        // The file name is the decimal message id. For example, message 42 is stored as "42".
        return new File(getSmimeDirectory(context, accountId), Long.toString(messageId));
    }

   /**
     * Convenience method to create encoded URI pointed at the smime content provider for a
     * particular message id.  This returns a content provider URI used
     * when reading the content.
     *
     * @param messageId the messageId whose SMIME blob is requested
     * @return Uri for accessing the encoded Body
     */
    public static Uri getEncodedSmimeUri(long messageId) {
        return CONTENT_URI.buildUpon().appendPath(Long.toString(messageId))
                .appendPath("ENCODE").build();
    }

    /**
     * Convenience method to create URI pointed at the smime content provider for a
     * particular message id.  This returns a content provider URI used
     * when writing the content.
     *
     * @param messageId the messageId whose SMIME blob is requested
     * @return Uri for writing the Body
     */
    public static Uri getWriteSmimeUri(long messageId) {
        return CONTENT_URI.buildUpon().appendPath(Long.toString(messageId)).build();
    }

}
