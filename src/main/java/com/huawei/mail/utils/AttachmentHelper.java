/*
 * Collects static helpers for mail attachments: choosing a type icon from a file name's extension,
 * decoding down-sampled previews and reading EXIF orientation, building view intents and provider
 * URIs, copying an attachment into a public Downloads subfolder, and formatting byte sizes with
 * localized units. Bitmap decoding runs in two passes: getAppropriateOptions reads only the bounds
 * to pick a sample size, and getAppropriateBitmap reopens the stream to decode with it. The shared
 * static state is the extension-to-icon table, filled once in the static initializer, and six
 * lazily cached strings that cleanString clears. Saving and the already-saved check both use the
 * same "email" folder under Downloads, so the two must agree on that location.
 */
package com.huawei.mail.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.ex.photo.util.Exif;
import com.android.email.browse.AttachmentActionHandler;
import com.android.email.providers.Attachment;
import com.android.email.utils.Utils;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.emailcommon.utility.HwUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class AttachmentHelper {
    /**
     * Provider URI whose rows performAttachmentSave updates; the numeric id taken from the
     * attachment's own URI is appended to it.
     */
    private static final Uri ATTACHMENT_URI = Uri.parse("content://com.android.email.provider/attachment");

    private static final String TAG = "AttachmentHelper";

    /**
     * Public and empty, so this list excludes no MIME type.
     */
    public static final String[] UNACCEPTABLE_ATTACHMENT_VIEW_TYPES = new String[0];

    private static final String[] ACCEPTABLE_ATTACHMENT_VIEW_TYPES = { "*/*" };

    private static final String[] INSTALLABLE_ATTACHMENT_EXTENSIONS = { "apk" };

    private static final String[] UNACCEPTABLE_ATTACHMENT_EXTENSIONS = { "ade", "adp", "bat", "chm", "cmd",
            "com", "cpl", "dll", "exe", "hta", "ins", "isp", "jse", "lib", "mde", "msc", "msp", "mst", "pif", "scr",
            "sct", "shb", "sys", "vb", "vbe", "vbs", "vxd", "wsc", "wsf", "wsh" };

    /**
     * Returns a copy so callers cannot alter the shared static array;
     * getUnacceptableAttachmentExtensions does the same.
     */
    public static String[] getAcceptableAttachementViewTypes() {
        return ACCEPTABLE_ATTACHMENT_VIEW_TYPES.clone();
    }

    /**
     * Maps each group of extensions to one icon resource. The keys are arrays, which HashMap
     * compares by identity, so an entry can only be found by scanning, as getMapId does.
     */
    private static HashMap<String[], Integer> attachmentMap = null;

    /**
     * MIME types for which createViewAttachmentIntent adds the "display_name" extra.
     */
    private static String[] CalendarType = { "text/calendar", "text/x-calendar", "text/x-vcalendar" };

    public static String[] getUnacceptableAttachmentExtensions() {
        return UNACCEPTABLE_ATTACHMENT_EXTENSIONS.clone();
    }

    /**
     * Finds the icon for a file name by taking its lower-cased extension and scanning each
     * extension group until one contains it. The flag is needed because the inner break only
     * leaves the for loop. For "Report.DOCX" the extension is "docx", which is in the doc group,
     * so the doc icon is returned. "notes" has no dot, gives "", and returns the fallback at once.
     * No extension appears in more than one group, so HashMap's unspecified iteration order does
     * not change the result.
     */
    public static int getMapId(String displayName) {
        // Fallback icon for unknown extensions
        int mapId = R.drawable.attachment_helper_0050;
        String attachmentType = getAttachmentType(displayName);
        if ((attachmentType == null) || (attachmentType.isEmpty())) {
            return R.drawable.attachment_helper_0050;
        }

        Iterator<Map.Entry<String[], Integer>> it = attachmentMap.entrySet().iterator();
        String type = attachmentType.toLowerCase();
        boolean bBreak = false;
        while (it.hasNext()) {
            Map.Entry<String[], Integer> entry = it.next();
            for (String extension : entry.getKey()) {
                if (type.equals(extension)) {
                    bBreak = true;
                    mapId = entry.getValue();
                    break;
                }
            }

            if (bBreak) {
                break;
            }
        }
        return mapId;
    }

    static {
        // Runs once at class load, after the field initializer has set the map to null, so this
        // check always passes here.
        if (null == attachmentMap) {
            attachmentMap = new HashMap<String[], Integer>();
            String[] docExtensions = { "doc", "docx", "dot", "dotx" };
            String[] excelExtensions ={"xls", "xlsx", "xlsb"};
            String[] pptExtensions = { "pptx", "pptm", "ppt", "potx", "potm", "pot"};
            String[] archiveExtensions = { "gz", "tgz", "bz2" };
            String[] audioExtensions = { "aac", "ac3", "ogg", "flac", "mp2", "midi", "mka",
                    "cda", "voc", "aif", "svx", "vqf", "ra", "mid", "mpga", "amr" };
            String[] videoExtensions = { "avi", "rmvb", "rm", "asf", "mpg", "mpeg", "mpe",
                    "wmv", "mp4", "mkv", "vob", "3gp", "mov", "ts", "webm", "3g2", "m4v",
                    "rv", "flv" };
            String[] textExtensions = { "txt" };
            String[] pdfExtensions = { "pdf" };
            String[] apkExtensions = { "apk" };
            String[] htmlExtensions = { "html", "htm" };
            String[] logExtensions = { "log" };
            String[] chmExtensions = { "chm" };
            String[] imageExtensions = { "jpg", "jpeg", "gif", "png", "bmp", "webp", "heic", "heif" };
            String[] xmlExtensions = { "xml" };
            String[] vcardExtensions = { "vcf" };
            String[] rarExtensions = { "rar" };
            String[] sevenZipExtensions = { "7z" };
            String[] zipExtensions = { "zip" };
            String[] apeExtensions = { "ape" };
            String[] m4aExtensions = { "m4a" };
            String[] mp3Extensions = { "mp3" };
            String[] wavExtensions = { "wav" };
            String[] wmaExtensions = { "wma" };
            String[] calendarExtensions = {"vcs", "ics"};


            // Drawable resource ids of the attachment icons
            int docIcon = R.drawable.doc_icon;
            int excelIcon = R.drawable.excel_icon;
            int pptIcon = R.drawable.ppt_icon;
            int archiveIcon = R.drawable.archive_icon;
            int audioIcon = R.drawable.audio_icon;
            int videoIcon = R.drawable.video_icon;
            int textIcon = R.drawable.text_icon;
            int pdfIcon = R.drawable.pdf_icon;
            int apkIcon = R.drawable.apk_icon;
            int htmlIcon = R.drawable.html_icon;
            int logIcon = R.drawable.log_icon;
            int chmIcon = R.drawable.chm_icon;
            int imageIcon = R.drawable.image_icon;
            int xmlIcon = R.drawable.xml_icon;
            int vcardIcon = R.drawable.vcard_icon;
            int rarIcon = R.drawable.rar_icon;
            int sevenZipIcon = R.drawable.seven_zip_icon;
            int zipIcon = R.drawable.zip_icon;
            int apeIcon = R.drawable.ape_icon;
            int m4aIcon = R.drawable.m4a_icon;
            int mp3Icon = R.drawable.mp3_icon;
            int wavIcon = R.drawable.wav_icon;
            int wmaIcon = R.drawable.wma_icon;
            int calendarIcon = R.drawable.calendar_icon;

            // Twenty-four groups are registered. An extension missing from every group, such as
            // "pages", gets the default icon in getMapId.
            attachmentMap.put(docExtensions, docIcon);
            attachmentMap.put(excelExtensions, excelIcon);
            attachmentMap.put(pptExtensions, pptIcon);
            attachmentMap.put(archiveExtensions, archiveIcon);
            attachmentMap.put(audioExtensions, audioIcon);
            attachmentMap.put(videoExtensions, videoIcon);
            attachmentMap.put(textExtensions, textIcon);
            attachmentMap.put(pdfExtensions, pdfIcon);
            attachmentMap.put(apkExtensions, apkIcon);
            attachmentMap.put(htmlExtensions, htmlIcon);
            attachmentMap.put(logExtensions, logIcon);
            attachmentMap.put(chmExtensions, chmIcon);
            attachmentMap.put(imageExtensions, imageIcon);
            attachmentMap.put(xmlExtensions, xmlIcon);
            attachmentMap.put(vcardExtensions, vcardIcon);
            attachmentMap.put(rarExtensions, rarIcon);
            attachmentMap.put(sevenZipExtensions, sevenZipIcon);
            attachmentMap.put(zipExtensions, zipIcon);
            attachmentMap.put(apeExtensions, apeIcon);
            attachmentMap.put(m4aExtensions, m4aIcon);
            attachmentMap.put(mp3Extensions, mp3Icon);
            attachmentMap.put(wavExtensions, wavIcon);
            attachmentMap.put(wmaExtensions, wmaIcon);
            attachmentMap.put(calendarExtensions, calendarIcon);
        }
    }

    /**
     * Returns the text after the last dot, lower-cased with the US locale so the result does not
     * vary with the device language. A null or empty name, or one with no dot, yields "" rather
     * than null. "archive.tar.GZ" gives "gz", "file." gives "", and ".profile" gives "profile",
     * unlike getFilenameExtension.
     */
    private static String getAttachmentType(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            int index = fileName.lastIndexOf(".");
            if (index >= 0) {
                return fileName.substring(index + 1, fileName.length()).toLowerCase(Locale.US);
            }
        }

        LogUtils.d(TAG, "getAttachmentType->can not get getAttachmentType");
        return "";
    }

    /**
     * Builds accountId/attachmentId/THUMBNAIL/width/height under CONTENT_URI; account 5,
     * attachment 42 at 100x80 yields CONTENT_URI/5/42/THUMBNAIL/100/80. CONTENT_URI is declared
     * further down, but as a static final it is set during class initialization, before any call
     * can reach this method.
     */
    public static Uri getAttachmentThumbnailUri(long accoundId, long attachmentId, int width, int height) {
        return CONTENT_URI.buildUpon().appendPath(Long.toString(accoundId))
        .appendPath(Long.toString(attachmentId)).appendPath("THUMBNAIL")
        .appendPath(Integer.toString(width)).appendPath(Integer.toString(height))
        .build();
    }

    /**
     * Starts from the smaller of the rounded height and width ratios, then raises the factor until
     * the sampled pixel count is at most twice the requested area. A 4000x1000 image for a 400x400
     * target gives ratios 3 and 10, so it starts at 3. Since 4,000,000/9 is about 444,444, above
     * the 320,000 cap, it steps to 4, where 250,000 fits. An image already within both bounds
     * keeps 1. Expects options filled by a bounds-only decode.
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if ((height > reqHeight) || (width > reqWidth)) {
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Covers very wide or tall images where the smaller ratio alone would still leave too
            // many pixels.
            while ((totalPixels / (inSampleSize * inSampleSize)) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns null for a null URI or when the resolver throws an IOException, such as for a
     * missing file, so callers must check for null and close any stream they get.
     */
    public static InputStream getAttachmentStream(Context context, String contentUri) {
        InputStream inputStream = null;
        if (contentUri == null) {
            return inputStream;
        }

        try {
            inputStream = context.getContentResolver().openInputStream(Uri.parse(contentUri));
        } catch (IOException ex) {
            LogUtils.w(TAG, "getAttachmentStream->", ex);
            inputStream = null;
        }
        return inputStream;
    }

    /**
     * Fills options in place: it decodes only the image bounds, sets inSampleSize, then turns
     * bounds-only mode back off so the same options drive the real decode. If the stream cannot be
     * opened, the options stay untouched and the later decode runs at full size. The bounds pass
     * consumes this stream, which is why getAppropriateBitmap opens a fresh one.
     */
    private static void getAppropriateOptions(BitmapFactory.Options options, Context context, String contentUri,
            int reqWidth, int reqHeight) {
        InputStream inputStream = null;
        try {
            inputStream = getAttachmentStream(context, contentUri);
            if (inputStream != null) {
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, no pixels are allocated; only outWidth and
                // outHeight are filled for the sample-size calculation.
                BitmapFactory.decodeStream(inputStream, null, options);

                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "getAppropriateOptions->", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    LogUtils.w(TAG, "getAppropriateOptions->close InputStream.", ex);
                }
            }
        }
    }

    /**
     * Opens the content URI twice: once inside getAppropriateOptions to size the sample, then here
     * to decode with those options. Returns null when the open or the decode fails or an Exception
     * is thrown. OutOfMemoryError is not caught here, but getAttachmentIconByUri catches it.
     */
    public static Bitmap getAppropriateBitmap(Context context, String contentUri, int reqWidth, int reqHeight) {
        InputStream inputStream = null;
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            getAppropriateOptions(options, context, contentUri, reqWidth, reqHeight);
            inputStream = getAttachmentStream(context, contentUri);
            if (inputStream != null) {
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }
        } catch (Exception ex) {
            LogUtils.w(TAG, "getAppropriateBitmap->", ex);
            bitmap = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    LogUtils.w(TAG, "getAppropriateBitmap->close inputStream.", ex);
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns the orientation value from the photo library's Exif helper. It returns 0 when either
     * argument is null or when anything at all is thrown, errors included.
     */
    public static int getOrientation(Uri contentUri, ContentResolver cr) {
        if (contentUri == null || cr == null) {
            return 0;
        }

        InputStream input = null;
        try {
            input = cr.openInputStream(contentUri);
            return Exif.getOrientation(input, -1L);
        } catch (Throwable t) {
            LogUtils.e(TAG, "Unable to get orientation of thumbnail %s: %s %s", contentUri,
                    t.getClass(), t.getMessage());
            return 0;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, e, "getOrientation->error attemtping to close input stream");
                }
            }
        }
    }

    /**
     * Builds an ACTION_VIEW intent that grants read permission on the URI. The system property
     * picks the flags: when it is true, the viewer is not started in a new task and CLEAR_TOP is
     * not set.
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    public static Intent createViewAttachmentIntent(Uri uri, String contentType, String displayName) {
        boolean isCoordinateForPad = SystemPropertiesEx.getBoolean("ro.config.coordinateforpad", false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (isCoordinateForPad) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        } else {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Also normalizes the URI scheme and MIME type on the intent. The calendar check below
        // still compares, case-sensitively, against the contentType argument as it was passed.
        intent.setDataAndTypeAndNormalize(uri, contentType);
        if (AttachmentUtilities.isImage(contentType)) {
            intent.putExtra("view-as-uri-image", true);
        }
        // A null display name becomes "", so the extras below always carry a string.
        String displayNameTemp = displayName;
        if (displayName == null) {
            displayNameTemp = "";
        }

        // Only the three calendar MIME types get "display_name"; every intent gets the title and
        // "SingleItemOnly".
        for (String calendarType : CalendarType) {
            if (calendarType != null) {
                if (calendarType.equals(contentType)) {
                    intent.putExtra("display_name", displayNameTemp);
                    break;
                }
            }
        }
        intent.putExtra(Intent.EXTRA_TITLE, displayNameTemp);
        intent.putExtra("SingleItemOnly", true);
        return intent;
    }

    /**
     * Unlike getAttachmentType, returns null when there is no usable extension, because the dot
     * must be neither the first nor the last character. "a.PDF" gives "pdf", ".profile" and
     * "file." give null, and "a.b.c" gives "c".
     */
    public static String getFilenameExtension(final String filename) {
        String suffix = null;

        if (!TextUtils.isEmpty(filename)) {
            final int pos = filename.lastIndexOf('.');
            if ((pos > 0) && (pos < (filename.length() - 1))) {
                suffix = filename.substring(pos + 1).toLowerCase(Locale.US);
            }
        }

        return suffix;
    }

    public static final Uri CONTENT_URI = Uri.parse("content://com.android.email.attachmentprovider");

    /**
     * Wraps getAppropriateBitmap so that any exception or OutOfMemoryError from decoding yields
     * null instead of propagating. A null URI returns null without attempting a decode.
     */
    private static Bitmap getAttachmentIconByUri(Context context, String attachmentUri, int width, int height) {
        Bitmap bitmap = null;
        if (attachmentUri == null) {
            return bitmap;
        }

        try {
            bitmap = getAppropriateBitmap(context, attachmentUri, width, height);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getAttachmentIconByUri->get icon fail.", ex);
            bitmap = null;
            }catch (OutOfMemoryError e) {
                LogUtils.w(TAG, "getAttachmentIconByUri->get icon fail.", e);
                bitmap = null;
            }
        return bitmap;
    }

    /**
     * Tries a full-size decode of contentUri first. If that yields no bitmap, or opening the
     * stream throws an IOException, it falls back to a sampled decode of attachmentUri at width by
     * height. The result can still be null when both fail.
     */
    public static Bitmap getAttachmentBitmap(Context context, Uri contentUri, String attachmentUri, int width, int height) {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(contentUri)) {
            bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                // get icon again
                bitmap = getAttachmentIconByUri(context, attachmentUri, width, height);
            }
        } catch (IOException ex) {
            LogUtils.w(TAG, "getAttachmentIcon->get icon fail and try again.", ex);
            bitmap = getAttachmentIconByUri(context, attachmentUri, width, height);
        }
        return bitmap;
    }

    /**
     * Binary units: 1 KB is 1,024 bytes, so MB is 1,048,576 and GB is 1,073,741,824.
     */
    private static final long KB = 1024;

    private static final long MB = KB * KB;

    private static final long GB = MB * KB;

    /**
     * Localized strings, loaded from resources on first use and kept until cleanString resets
     * them.
     */
    private static String sByte;

    private static String sKByte;

    private static String sMByte;

    private static String sGByte;

    private static String sLessThan;

    private static String sDownloadFailedString;

    /**
     * Copies the attachment's content into a uniquely named file under Downloads/email and asks
     * the media scanner to index it. It then updates the attachment's provider row with fixed
     * uiState, uiDestination and flag values. Returns a user-facing message: on success the saved
     * path formatted into a string resource, otherwise one of the failure strings. Both streams
     * are closed in the finally block whatever happens.
     */
    public static String performAttachmentSave(Context context, Attachment attachment) {
        Uri contentUri = attachment.contentUri;
        ContentValues cv = new ContentValues();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        String saveReslut = null;
        try {
            File baseLocalDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            baseLocalDir = new File(baseLocalDir, "/email");
            // mkdirs also returns false when the folder already exists, so a false result is only
            // logged and the copy goes ahead. A real failure surfaces later as an IOException from
            // the output stream.
            if (!baseLocalDir.mkdirs()) {
                LogUtils.d(TAG, "performAttachmentSave->performAttachmentSave->downloads mkdir failed");
            }
            File localFile = HwUtils.createUniqueFile(baseLocalDir, attachment.getName());
            inputStream = context.getContentResolver().openInputStream(contentUri);
            outputStream = new FileOutputStream(localFile);
            IOUtils.copy(inputStream, outputStream);
            outputStream.flush();
            if(localFile != null){
                String path = localFile.getAbsolutePath();
                MediaScannerConnection.scanFile(context, new String[]{ path }, null, null);
                // The last path segment of the attachment URI must be a number. Otherwise parsing
                // throws NumberFormatException, which the RuntimeException handler turns into the
                // generic failure message.
                Long attachmentId = Long.parseLong(attachment.uri.getLastPathSegment());
                Uri attachUriall = ContentUris.withAppendedId(ATTACHMENT_URI, attachmentId);
                // Sets bit 0x2000 on top of the existing flags and keeps every other bit.
                int flags =  attachment.flags | 0x2000;
                cv.put("uiState", Integer.valueOf(3));
                cv.put("uiDestination", Integer.valueOf(1));
                cv.put("flags", Integer.valueOf(flags));
                LogUtils.d(TAG, "performAttachmentSave->attachment update, uri:" + attachUriall + " ;cv.size:" + cv.size());
                // The row is updated only after the copy and flush have succeeded, so a failed
                // copy leaves it as it was.
                context.getContentResolver().update(attachUriall, cv, null, null);
                // Trims the shown path to start at "/Download", so ".../0/Download/email/a.pdf"
                // becomes "/Download/email/a.pdf". A path without that segment is shown in full.
                int index = path.indexOf("/Download");
                if (-1 != index){
                    path = path.substring(index);
                }
                saveReslut = String.format(context.getString(R.string.attachment_helper_011f), path);
            } else {
                saveReslut = context.getString(R.string.attachment_helper_0120);
                LogUtils.w(TAG, "performAttachmentSave createUniqueFile return null");
            }
        } catch (IOException ex) {
            cv.put("uiState", Integer.valueOf(1));
            // A full disk is recognized by the errno name "ENOSPC" in the exception text, which
            // selects its own message instead of the generic one.
            if(ex.toString().contains("ENOSPC")){
                saveReslut = context.getString(R.string.attachment_helper_0205);
            }else{
                saveReslut = context.getString(R.string.attachment_helper_0120);
            }
            LogUtils.w(TAG, "performAttachmentSave->Exception ex: ", ex);
        } catch (RuntimeException ex) {
            cv.put("uiState", Integer.valueOf(1));
            saveReslut = context.getString(R.string.attachment_helper_0120);
            LogUtils.w(TAG, "performAttachmentSave->Exception ex: ", ex);
        } finally{
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    LogUtils.w(TAG, "performAttachmentSave->close in Exception ex: ", ex);
                }
            }
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    LogUtils.w(TAG, "performAttachmentSave->close out Exception ex: ", ex);
                }
            }
        }
        return saveReslut;
    }

    /**
     * Picks the largest unit the size reaches, divides by it, and formats with the default
     * locale's NumberFormat. It uses zero fraction digits when isIntegral is set and at most two
     * otherwise. For 1536 bytes the value is 1.5, shown as "1.5" plus the KB string, or "2" when
     * integral, since NumberFormat rounds half to even. No space is inserted before the unit, and
     * sizes of 1,024 GB or more stay in GB. isDummyAttachment prefixes the "less than" string and
     * a space.
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    public static String formatSize(Context context, long size, boolean isIntegral, boolean isDummyAttachment) {
        String unit;
        String formatNum;
        float value = size;
        Resources resources = context.getResources();
        NumberFormat numberFormat;
        StringBuilder stringBuilder = new StringBuilder();
        if(value < KB){
            unit = getByteStr(resources);
        } else if(value < MB){
            value = value / KB;
            unit = getKByteStr(resources);
        } else if(value < GB){
            value = value / MB;
            unit = getMByteStr(resources);
        } else {
            value = value / GB;
            unit = getGByteStr(resources);
        }
        numberFormat = NumberFormat.getInstance();
        if (isIntegral) {
            numberFormat.setMaximumFractionDigits(0);
        } else {
            numberFormat.setMaximumFractionDigits(2);
        }
        formatNum = numberFormat.format(value);

        if (isDummyAttachment) {
            stringBuilder.append(getLessThanStr(resources)).append(" ");
        }

        stringBuilder.append(formatNum).append(unit);

        return stringBuilder.toString();
    }

    /**
     * Two-decimal format with no "less than" prefix.
     */
    public static String formatSize(Context context, long size) {
        return formatSize(context, size, false, false);
    }

    /**
     * Each of these getters loads its string on the first call and then returns the cached value.
     * Later Resources arguments are ignored until cleanString runs.
     */
    private static String getByteStr(Resources res) {
        if (null == sByte) {
            sByte = res.getString(R.string.bytes);
        }
        return sByte;
    }

    private static String getKByteStr(Resources res) {
        if (null == sKByte) {
            sKByte = res.getString(R.string.kbyte);
        }
        return sKByte;
    }

    private static String getMByteStr(Resources res) {
        if (null == sMByte) {
            sMByte = res.getString(R.string.mbyte);
        }
        return sMByte;
    }

    private static String getGByteStr(Resources res) {
        if (null == sGByte) {
            sGByte = res.getString(R.string.gbyte);
        }
        return sGByte;
    }

    private static String getLessThanStr(Resources res) {
        if (null == sLessThan) {
            sLessThan = res.getString(R.string.less_than);
        }
        return sLessThan;
    }

    /**
     * Public getter with the same caching for the download-failure text.
     */
    public static String getDownloadFailedString(Resources res) {
        if (null == sDownloadFailedString) {
            sDownloadFailedString = res.getString(R.string.download_failed_string);
        }
        return sDownloadFailedString;
    }

    /**
     * Drops every cached string, so each getter reloads from the Resources it is passed on its
     * next call.
     */
    public static void cleanString() {
        sByte = null;
        sKByte = null;
        sMByte = null;
        sGByte = null;
        sLessThan = null;
        sDownloadFailedString = null;
    }

    /**
     * Returns "" when the context is null; otherwise it behaves like formatSize without the
     * prefix.
     */
    public static String safeFormatSize(Context context, long size, boolean isIntegral) {
        String size_string = "";
        if (context == null) {
            return size_string;
        }
        return  formatSize(context, size, isIntegral, false);
    }

    /**
     * Save stays enabled only when the attachment allows saving, the save button has not already
     * been pressed, and no matching file is already in the folder performAttachmentSave writes to.
     */
    public static boolean shouldEnableSave(Attachment attachment, boolean isSaveClicked) {
        return attachment.canSave() && !isSaveClicked && !isFileSaved(attachment.getName(), (int) attachment.size);
    }

    /**
     * Looks in the same Downloads/email folder that performAttachmentSave creates and matches by
     * name and size, so the two locations must be changed together.
     */
    private static boolean isFileSaved(String fileName, int size) {
        File baseLocalDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        baseLocalDir = new File(baseLocalDir, "/email");
        boolean isSaved = HwUtils.isSameAttExistsInDownloadDir(baseLocalDir, fileName, size);
        return isSaved;
    }

    public static Uri getAttachmentUri(Context context, Uri attachmentUri, String attName, String type, String contentType) {
        Uri attachmentUriTemp = attachmentUri;
        if (null == attachmentUri){
            LogUtils.d(TAG, "getAttachmentUri->null == attachmentUri");
            return null;
        }
        try {
            String attachmentUriStr = "file:///" + HwUtils.getExternalAttachmentFile(context, attachmentUri, attName, type).toString();
            LogUtils.d(TAG, "getAttachmentUri->attachmentUriOnStorage:" + attachmentUriStr);
            if(null != contentType &&
               (contentType.contains("zip") || contentType.contains("rar"))){
                attachmentUriStr = HwUtils.getStandardUriForArchiveFile(attachmentUriStr);
                LogUtils.d(TAG, "getAttachmentUri->for zip or rar attachmentUriOnStorage:" + attachmentUriStr);
            }
            attachmentUriTemp = Uri.parse(attachmentUriStr);
        } catch (IOException ex) {
            LogUtils.w(TAG, "getAttachmentUri->IOException ex: ", ex);
        } catch (RuntimeException ex) {
            LogUtils.w(TAG, "getAttachmentUri->RuntimeException ex: ", ex);
        }
        return attachmentUriTemp;
    }

    /**
     * Copies only when external storage is mounted; otherwise it does nothing and reports nothing.
     */
    public static void copyAttFromCacheToStorage(Context context, Attachment attachment, String type ){
        if(HwUtils.isExternalStorageMounted()){
            HwUtils.copyAttachmentFileToStorage(context, attachment.contentUri, attachment.getName(), type);
        }
    }

    /**
     * Recognizes compose-time attachments by the "/attachment/cachedFile" substring in their
     * content URI; a null attachment or URI gives false.
     */
    public static boolean isComposeAttachment(Attachment attachment) {
        boolean ret = false;
        if (attachment != null && attachment.contentUri != null) {
            ret = attachment.contentUri.toString().contains("/attachment/cachedFile");
        }
        return ret;
    }

    /**
     * When external storage is not mounted, it shows the generic failure toast and stops.
     * Otherwise it saves directly and shows the result message, but only when the attachment can
     * be saved and the handler's loadAttachmentToExternal returns false. When that call returns
     * true, nothing more happens here.
     */
    public static void doAttachmentSave(Context context, Attachment attachment, AttachmentActionHandler attachmentActionHandler) {
        if (!HwUtils.isExternalStorageMounted()) {
            HwUtils.showToastLong(context.getApplicationContext(), R.string.attachment_helper_0120);
            return;
        }
        if (attachment.canSave() && !attachmentActionHandler.loadAttachmentToExternal()) {
            String savedResult = AttachmentHelper.performAttachmentSave(context, attachment);
            HwUtils.showToast(context, savedResult, true);
        }
    }
}
