/*
 * Makes smaller JPEG copies of image attachments and later deletes those copies. A resize call
 * first builds a time-stamped target file. It then decodes the source through the ContentResolver,
 * using a sample size chosen from the requested quality and the source byte size. Next it lowers
 * JPEG quality step by step until the output fits near the target size, and writes the result to a
 * per-account folder under CaptureImage's storage path or to the app cache directory. When
 * resizing fails, the caller gets back the unresized image URI. Cleanup removes copies per
 * attachment, per message, or as a whole per-account folder.
 */
package com.huawei.email.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.Utility;
import com.huawei.email.activity.CaptureImage;
import com.huawei.emailcommon.utility.DataSecUtil;
import com.huawei.emailcommon.utility.HwUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * @param uri is content Uri
     * @return true if the uri is image, else return false
     */
    public static boolean isImage(Context context, Uri uri) {
        // A null context or URI counts as not an image; the URI is logged for diagnosis.
        if (context == null || null == uri) {
            LogUtils.w(TAG, "isImage -> uri= " + uri);
            return false;
        }
        String filename = Utility.getContentFileName(context, uri);
        // HEIF files are rejected before the MIME check when the device lacks HEIF support, even
        // if the provider reports an image type.
        if (HwUtils.isHeifBySuffix(filename) && !HwUtils.isSupportHeif()) {
            return false;
        }
        String mimeType = context.getContentResolver().getType(uri);
        if (!TextUtils.isEmpty(mimeType)) {
           return MimeUtility.mimeTypeMatches(mimeType, "image/*");
        }
        return false;
    }

    /**
     * Applies the same MIME rule as the Uri overload, but to a type string the caller already has.
     */
    public static boolean isImage(String mimeType) {
        if (!TextUtils.isEmpty(mimeType)) {
            return MimeUtility.mimeTypeMatches(mimeType, "image/*");
        }
        return false;
    }

    /**
     * @param attachment is the attachment whose resized image is deleted
     * @param context is the context of the activity
     */
    private static void deleteResizedImage(EmailContent.Attachment attachment, Context context) {
        if (attachment == null || context == null || TextUtils.isEmpty(attachment.mContentUri)) {
            LogUtils.w(TAG, "deleteResizedImage -> the function contains exception parameter");
            return;
        }
        try {
            Uri uri = Uri.parse(attachment.mContentUri);
            // file-scheme URIs pass even when they are not images. Either way, only paths starting
            // with CaptureImage's storage path are deleted, so an attachment pointing anywhere
            // else stays in place. A URI with no path makes startsWith throw; the catch below logs
            // that and returns.
            if (isImage(context, uri) || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                String storagePath = CaptureImage.getStoragePath(context);
                String contentPath = uri.getPath();
                if (contentPath.startsWith(storagePath)) {
                    File file = new File(contentPath);
                    if (!file.delete()) {
                        LogUtils.w(TAG, "deleteResizedImage -> failed to delete file");
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "deleteResizedImage -> failed to delete file", e);
        }
    }

    /**
     * Each attachment is handled on its own, and null entries are dropped by the per-attachment
     * guard, so one bad entry does not stop the rest.
     */
    public static void deleteResizedImage(List<EmailContent.Attachment> attachments, Context context) {
        if (attachments == null || attachments.isEmpty() || context == null) {
            LogUtils.w(TAG, "deleteResizedImage -> the function contains exception parameter");
            return;
        }
        int attachmetsSize = attachments.size();
        for (int count = 0; count < attachmetsSize; ++count) {
            EmailContent.Attachment attachment = attachments.get(count);
            deleteResizedImage(attachment, context);
        }
    }

    /**
     * Ids of zero or below are treated as invalid. The message's attachments are reloaded from the
     * provider and each resized copy is removed.
     */
    public static void deleteResizedImageOfMessage(Context context, long messageId) {
        if (context == null || messageId <= 0) {
            LogUtils.w(TAG, "deleteResizedImageWithMessageId -> messageId=" + messageId);
            return;
        }
        EmailContent.Attachment[] attachments = EmailContent.Attachment.restoreAttachmentsWithMessageId(context, messageId);
        if (attachments != null && attachments.length > 0) {
            for (EmailContent.Attachment attachment : attachments) {
                deleteResizedImage(attachment, context);
            }
        }
    }

    public static void deleteResizeImageOfAccount(Context context, String accountId) {
        if (context == null || accountId == null) {
            LogUtils.w(TAG, "deleteResizeImageOfAccount -> accountId=" + accountId);
            return;
        }
        String cacheFolderPath = CaptureImage.getStoragePath(context);
        // This folder is the same <storagePath>/<accountId> folder that createResizeFile writes
        // into, so one call clears every resized copy of the account.
        File cacheFolder = new File(cacheFolderPath, accountId);
        deleteAccountCacheFolder(cacheFolder);
    }

    /**
     * Deletes depth-first: files and subfolders go before the folder itself, because a directory
     * delete fails while it still has children. If listFiles returns null, nothing in the folder
     * is touched.
     */
    private static void deleteAccountCacheFolder(File cacheFolder) {
        if (cacheFolder != null && cacheFolder.exists() && cacheFolder.isDirectory()) {
            try {
                File[] fileList = cacheFolder.listFiles();
                if (fileList == null) {
                    LogUtils.w(TAG, "deleteResizeImageOfAccount -> fileList is null");
                    return;
                }
                for (File file : fileList) {
                    if (file.isDirectory()) {
                        deleteAccountCacheFolder(file);
                    } else {
                        deteleFile(file);
                    }
                }
                if (!cacheFolder.delete()) {
                    LogUtils.w(TAG, "deleteAccountCacheFolder -> failed to delete folder");
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "deleteAccountCacheFolder -> failed to delete file", e);
            }
        } else {
            LogUtils.w(TAG, "deleteResizeImageOfAccount -> account folder is null");
        }
    }

    /**
     * Only regular files are deleted here; a failed delete is logged and the walk continues.
     */
    private static void deteleFile(File file) {
        if (file != null && file.isFile()) {
            if (!file.delete()) {
                LogUtils.w(TAG, "deteleFile -> failed to delete file " + file.getName());
            }
        }
    }

    public static Uri getResizedImageUri(Context context, Uri uri, int quality, long size, long accountId) {
        // Any quality below 10, or a size or account id of zero or less, returns the input URI
        // unchanged. size is the source's byte size, which drives both sampling and the
        // compression target.
        if (uri == null || context == null || size <= 0 || accountId <= 0 || quality < 10) {
            LogUtils.w(TAG, "getResizedImageUri -> uri= " + uri + ", size=" + size + ", accountId=" + accountId + ", quality=" + quality);
            return uri;
        }

        Uri resizeUri = uri;
        Bitmap bitmap = null;
        try {
            // The File is only a path at this point. Bytes are written to it only when compression
            // succeeds.
            File resizedimage = createResizeFile(uri, context, accountId);
            bitmap = getScaledBitmap(uri, quality, size, context);
            if (resizedimage != null && bitmap != null) {
                boolean isCompressed = compressImage(bitmap, quality, size, resizedimage);
                // Recycled as soon as compression finishes, before the result is checked, so the
                // pixel memory is released on both outcomes.
                bitmap.recycle();
                if (isCompressed) {
                    resizeUri = Uri.fromFile(resizedimage);
                }
            } else {
                LogUtils.w(TAG, "getResizedImageUri -> failed to get the resized image uri");
            }
        } catch (OutOfMemoryError e) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            System.gc();
            LogUtils.w(TAG, "getResizedImageUri ->bitmap is too large", e);
        } catch (Exception e) {
            LogUtils.w(TAG, "getResizedImageUri -> failed with exception", e);
        }
        return resizeUri;
    }

    // The resized copy is written to the app cache directory.
    public static Uri getResizedImageUriInSece(Context context, EmailContent.Attachment attachment, int quality, long size) {
        Bitmap bitmap = null;
        // A missing attachment or content URI returns null, while the other bad-parameter cases
        // return the parsed content URI.
        if (attachment == null || attachment.getContentUri() == null) {
            return null;
        }

        if (context == null || size <= 0 || quality < 10) {
            LogUtils.w(TAG, "getResizedImageUri -> uri= " + attachment + ", size=" + size + ", quality=" + quality);
            return Uri.parse(attachment.getContentUri());
        }

        Uri imageUri = Uri.parse(attachment.getContentUri());
        String imageFileName = Utility.getContentFileName(context, imageUri);
        // For a file in the SECE directory, decoding reads the cached file rather than the content
        // URI. If resizing then fails, that cached-file URI is what is returned. The name still
        // comes from the content URI.
        if (DataSecUtil.isFileAtSECEDir(context, attachment)) {
            imageUri = Uri.fromFile(new File(attachment.getCachedFileUri()));
        }
        try {
            File resizedImage = createResizeFileInSECE(context, imageFileName);
            bitmap = getScaledBitmap(imageUri, quality, size, context);
            if (resizedImage != null && bitmap != null) {
                boolean isCompressed = compressImage(bitmap, quality, size, resizedImage);
                bitmap.recycle();
                if (isCompressed) {
                    imageUri = Uri.fromFile(resizedImage);
                }
            } else {
                LogUtils.w(TAG, "getResizedImageUri -> failed to get the resized image uri");
            }
        } catch (OutOfMemoryError oom) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            LogUtils.w(TAG, "getResizedImageUri ->bitmap is too large");
        } catch (Exception e) {
            LogUtils.w(TAG, "getResizedImageUri -> failed with exception", e.getMessage());
        }
        return imageUri;
    }

    /**
     * For example, "photo.jpg" becomes "photo_resized_<yyyyMMdd_hhmmssSSS>.jpg"; a name without a
     * dot gets the stamp at its end. The millisecond stamp keeps repeated resizes of the same file
     * from sharing a name.
     */
    private static String getResizedFileName(String oldName) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_hhmmssSSS", Locale.US);
        StringBuffer stringBuffer = new StringBuffer(oldName);
        int dotIndex = stringBuffer.lastIndexOf(".");
        // lastIndexOf finds the final dot, so "a.tar.gz" gets the stamp before ".gz".
        stringBuffer.insert(dotIndex < 0 ? stringBuffer.length() : dotIndex, "_resized_" + dateFormat.format(new Date()));
        return stringBuffer.toString();
    }

    private static File createResizeFileInSECE(Context context, String oldName) {
        String resizedName = getResizedFileName(oldName);

        String cacheFolderPath = context.getCacheDir().getAbsolutePath() ;
        File cacheFolder = new File(cacheFolderPath);
        // mkdir creates only the last path level. If the parent is missing, null is returned and
        // the caller keeps the unresized URI.
        if (!cacheFolder.exists() || !cacheFolder.isDirectory()) {
            if (!cacheFolder.mkdir()) {
                LogUtils.w(TAG, "createResizeFile -> failed to create folder");
                return null;
            }
        }
        return new File(cacheFolderPath, resizedName);
    }

    private static File createResizeFile(Uri uri, Context context, long accountId) {
        String oldName = Utility.getContentFileName(context, uri);
        String resizedName = getResizedFileName(oldName);

        String cacheFolderPath = CaptureImage.getStoragePath(context);
        // One folder per account lets deleteResizeImageOfAccount remove all of an account's copies
        // at once.
        cacheFolderPath = cacheFolderPath + File.separator + accountId;
        File cacheFolder = new File(cacheFolderPath);
        if (!cacheFolder.exists() || !cacheFolder.isDirectory()) {
            if (!cacheFolder.mkdir()) {
                LogUtils.w(TAG, "createResizeFile -> failed to create folder");
                return null;
            }
        }
        return new File(cacheFolderPath, resizedName);
    }

    /**
     * Returns null if opening or decoding fails; decodeStream itself yields null for data it
     * cannot decode. The stream is closed in every case.
     */
    private static Bitmap getScaledBitmap(Uri uri, int quality, long size, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        InputStream in = null;
        try {
            in = contentResolver.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            setBitmapOptions(options, quality, size);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            return bitmap;
        } catch (FileNotFoundException e) {
            LogUtils.w(TAG, "getScaledBitmap ->Fail to getBitmap", e);
            return null;
        } catch (Exception e) {
            LogUtils.w(TAG, "getScaledBitmap ->Fail to resize image", e);
            return null;
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "getScaledBitmap ->Fail to close inputStream", e);
                }
            }
        }
    }

    private static void setBitmapOptions(BitmapFactory.Options options, int quality, long size) {
        // filesizeQuality grows by one for every full 40 MiB of source. For example, a 90 MiB
        // source gives 1 + 2 = 3, so quality 30 samples at 2 * 3 = 6.
        int filesizeQuality = 1;
        int sizeM =  1024 * 1024;
        if (size >= 40 * sizeM) {
            filesizeQuality += (int)(size / (40 * sizeM));
        }
        if (size >= 10 * sizeM) {
            // Sources of 10 MiB or more decode as RGB_565, which uses 2 bytes per pixel instead of
            // 4.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        int inSampleSize = 1;
        // Only 10, 30 and 70 are mapped. Any other quality keeps inSampleSize at 1 whatever the
        // file size.
        switch (quality) {
            case 10:
                inSampleSize = 4 * filesizeQuality;
                break;
            case 30:
                inSampleSize = 2 * filesizeQuality;
                break;
            case 70:
                inSampleSize = 1 * filesizeQuality;
                // At quality 70, a source under 40 MiB is not sampled but scaled by density 100 to
                // 75, giving 75% of each dimension.
                if (inSampleSize == 1) {
                    options.inScaled = true;
                    options.inDensity = 100;
                    options.inTargetDensity = 75;
                }
                break;
        }
        options.inSampleSize = inSampleSize;
    }

    private static boolean compressImage(Bitmap bitmap, int option, long fileSize, File newFile) {
        ByteArrayOutputStream baos = null;
        FileOutputStream fos = null;
        boolean isCompressed = false;
        int quality = 100;
        int count = 0;
        // The target is option percent of the source size plus 5% slack. For example, a
        // 2,000,000-byte source at option 30 gives 600,000, then 630,000.
        long maxSize = ((fileSize * option) / 100) * (100 + 5) / 100;
        try {
            baos = new ByteArrayOutputStream();
            while (true) {
                isCompressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                count++;
                // Reaching quality 0 ends the loop whatever the size, which bounds the retries. A
                // successful quality-0 output is written even above maxSize.
                if (quality == 0) {
                    break;
                } else if (isCompressed) {
                    byte[] byteArray = baos.toByteArray();
                    long theMaxSize = maxSize;
                    if (byteArray.length > theMaxSize) {
                        baos.reset();
                        // The overshoot ratio sets the step. For example, 1,260,000 bytes against
                        // 630,000 gives a ratio of 2.0, a decrease of 6, and quality 94 on the
                        // next pass.
                        double nMaxSize = (double) byteArray.length / (double) theMaxSize;
                        quality -= getDecreaseValue(nMaxSize);
                        // Clamping to 0 leads to one last pass at quality 0, which then exits
                        // through the check above.
                        if (quality < 0) {
                            quality = 0;
                        }
                        if (quality < 0) {
                            break;
                        }
                        continue;
                    }
                    break;
                } else {
                    // A failed compress keeps no bytes and retries 2 quality points lower.
                    baos.reset();
                    quality -= 2;
                    if (quality < 0) {
                        quality = 0;
                    }
                    if (quality < 0) {
                        break;
                    }
                }
            }
            // Each retry resets baos first, so only the last attempt's bytes reach the file.
            if (isCompressed) {
                fos = new FileOutputStream(newFile);
                baos.writeTo(fos);
            }
            LogUtils.i(TAG, "compressImage-> quality= " + quality + ", count=" + count + ", isCompressed= " + isCompressed);
            return isCompressed;
        } catch (IOException e) {
            LogUtils.w(TAG, "compressImage-> Failed to write stream" + e);
        } catch (Exception e) {
            LogUtils.w(TAG, "compressImage-> Failed to compress image" + e);
        } finally {
            if(baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "compressImage-> Failed to close stream output" + e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "compressImage-> Failed to close stream filesStream" + e);
                }
            }
        }
        // Reached only when an exception was caught; no usable file is reported.
        return false;
    }

    // Larger overshoot of the target size lowers the JPEG quality in bigger steps.
    private static int getDecreaseValue(double rate) {
        int decrease;
        if (rate < 1.1) {
            decrease = 1;
        } else if (rate < 1.2) {
            decrease = 2;
        } else if (rate < 1.5) {
            decrease = 3;
        } else if (rate < 2.0) {
            decrease = 4;
        } else {
            decrease = (int) (3 * rate);
        }
        return decrease;
    }
}
