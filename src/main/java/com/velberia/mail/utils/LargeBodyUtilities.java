/*
 * Stores message bodies in app-private files and reads them back, either capped at 25600
 * characters or in full. File names are a fixed prefix plus a hash of message fields, and files in
 * a given list can be deleted from the app files directory. The two SQL strings select the HTML
 * and text content of Body rows for messages flagged turncated='1', matched by message _id or by
 * accountKey.
 */
package com.velberia.mail.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LargeBodyUtilities {

    public static final String LARGE_BODY_PREFIX = "ksmail_body_";
    public static final String LARGE_BODY_PATH_WHERE_MESSAGE_ID = "select htmlContent, textContent from Body " +
            "where Body.messageKey in (select _id from Message where " +
            "turncated='1' and _id = ?)";

    public static final String LARGE_BODY_PATH_WHERE_ACCOUNT_ID = "select htmlContent, textContent from Body " +
            "where Body.messageKey in (select _id from Message where " +
            "turncated='1' and accountKey = ?)";

    public static String generateMessageFileName(long _id, String subject, long timeStamp,
            String htmlContent, boolean isHtmlBody) {
        // Objects.hashCode hashes the five values together into an int, which may be negative, so
        // the name can contain a minus sign. Changing any field, including the HTML content, gives
        // a different file name.
        return LARGE_BODY_PREFIX +
                String.valueOf(com.google.common.base.Objects.hashCode(_id, subject, timeStamp,
                        htmlContent, isHtmlBody));
    }

    public static void writeBodyToPrivateFile(Context context, String body , String fileName) {

        // A null body leaves any existing file untouched.
        if (body == null) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        try {
            context.deleteFile(fileName);
            fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // Encodes with the platform default charset, which matches the default-charset reader
            // used when reading back. Errors are only printed, so the caller cannot tell whether
            // the write succeeded.
            fileOutputStream.write(body.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String readBodyFromPrivateFile(Context context, String fileName) {

        String body = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = context.openFileInput(fileName);
            // Bodies longer than 25 * 1024 = 25600 characters come back cut to their first 25600
            // characters. Any failure, including a missing file, returns null.
            body = getCharsFromFile(fileInputStream, 25 * 1024) ;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
            }
        }
        return body;
    }

    public static void deleteAllLargeMessage(Context context,ArrayList<String> fileList) {
        if (fileList == null || fileList.size() == 0) {
            return;
        }
        // Names are resolved against the same files directory that openFileOutput writes to.
        // Directories are skipped, and a failed delete is ignored.
        File dirFile = context.getFilesDir();
        for (String fileName : fileList) {
            File largeMessageFile = new File(dirFile, fileName);
            if (largeMessageFile.exists() && largeMessageFile.isFile()) {
                largeMessageFile.delete();
            }
        }
    }

    /**
     * read may return fewer characters than requested, so the loop continues until max characters
     * are read or the stream ends. For example, with max 10 and a 4-character stream, the first
     * read returns 4, the next returns -1, and the result is the 4 characters. The reader is not
     * closed here.
     */
    public static String getCharsFromInputStream(BufferedReader br, int max)
            throws IOException {
        char[] buf = new char[max];
        long offset = 0;
        long n = max;
        while (n != 0) {
            int read = br.read(buf, (int) offset, (int) n);
            if (read == -1) {
                break;
            }
            n -= read;
            offset += read;
        }
        return new String(buf, 0, (int) offset);
    }

    public static String getCharsFromFile(FileInputStream file, int max)
            throws IOException {
        // The reader is not closed, and the caller closes the underlying FileInputStream.
        InputStreamReader reader = new InputStreamReader(file);
        return getCharsFromInputStream(new BufferedReader(reader), max);
    }

    public static String readAllBodyFromPrivateFile(Context context, String fileName) {

        String body = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = context.openFileInput(fileName);
            // Sizes the buffer from available() and reads once, with no character cap. Any failure
            // returns null.
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            return new String(buffer);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
            }
        }
        return body;
    }
}
