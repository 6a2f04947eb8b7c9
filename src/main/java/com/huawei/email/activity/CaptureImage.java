/*
 * Starts an external camera activity for a result, pointing it at an output URI built from a
 * timestamped file name. The public captureImage first tries a vendor capture action carrying a
 * size limit and video quality; if building or launching that intent throws, it falls back to the
 * standard MediaStore image-capture action. Both paths store the chosen URI in shared static
 * state, which getLatestCaptureUri later returns. Names come from one shared ImageFileNamer, so
 * calls that land in the same second get distinct names.
 */
package com.huawei.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CaptureImage {
    private static final String TAG = "CaptureImage";

    private static final String TEMP_POST_FIX = ".temp";

    /**
     * The pattern yields a literal IMG prefix, then the date and the time to the second; being
     * static, every createImageName call shares this namer's counter state.
     */
    private static ImageFileNamer sImageFileNamer = new ImageFileNamer("'IMG'_yyyyMMdd_HHmmss");

    /**
     * Written by both capture methods just before launching, so it keeps the last URI tried even
     * when the launch then fails; null until the first attempt.
     */
    private static Uri sLatestCaptureUri;

    private static class ImageFileNamer {
        private SimpleDateFormat mFormat;
        // Used to differentiate between the timestamps.
        private int mSameSecondCount;
        /**
         * Millisecond time of the first name built in the current second; it only changes when a
         * call lands in a new second.
         */
        private long mLastDate;

        public ImageFileNamer(String format) {
            mFormat = new SimpleDateFormat(format);
        }

        public String buildDefaultName() {
            long dateTaken = System.currentTimeMillis();
            return buildName(dateTaken);
        }

        public String buildName(long dateTaken) {
            Date date = new Date(dateTaken);
            // The default zone is applied on every call, so a change to it is picked up by the
            // next name.
            mFormat.setTimeZone(TimeZone.getDefault());
            StringBuilder result = new StringBuilder(mFormat.format(date));
            // Names built within the same second get a counter suffix so they stay distinct.

            long timeGap = (dateTaken / 1000) - (mLastDate / 1000);
            // Example: a previous name at 1000500 ms and this one at 1000900 ms both fall in
            // second 1000, so the gap is 0, the count becomes 1 and "_1" is appended; a call at
            // 1001200 ms has gap 1, resets the count and gets no suffix.
            if (0 == timeGap) {
                mSameSecondCount++;
                result.append("_").append(mSameSecondCount);
            } else {
                mSameSecondCount = 0;
                mLastDate = dateTaken;
            }
            result.append(TEMP_POST_FIX);
            return result.toString();
        }
    }

    /**
     * Any exception in building the name, URI or extras, or in launching, sends control to the
     * fallback, which builds a fresh name and overwrites the stored URI.
     */
    public static void captureImage(Activity activity, int requestCode, long videosize) {
        Intent captureImageIntent = new Intent(
                "com.huawei.media.action.IMAGE_AND_VIDEO_CAPTURE");
        try {
            String fileName = createImageName();
            LogUtils.d(TAG, "captureImage()-->fileName = " + fileName);
            String outPutName = getFileNameWithoutExt(fileName);
            sLatestCaptureUri = getImageFileUri(activity, fileName);
            captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    sLatestCaptureUri);
            captureImageIntent.putExtra("save_output", true);
            captureImageIntent.putExtra("output_name", outPutName);
            LogUtils.d(TAG, "captureImage->uri=" + sLatestCaptureUri);
            captureImageIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT,
                    videosize);
            LogUtils.d(TAG, "captureImage()-->videoSize = " + videosize);
            captureImageIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            activity.startActivityForResult(captureImageIntent, requestCode);
        } catch (Exception e) {
            LogUtils.e(TAG, "captureImage->take image fail, try to start by MediaIntent", e);
            captureImage(activity, requestCode);
        }
    }

    /**
     * Sets the same output extras but no size limit or quality; failures here are only logged,
     * with no further fallback.
     */
    private static void captureImage(Activity activity, int requestCode) {
        Intent captureImageIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            String fileName = createImageName();
            sLatestCaptureUri = getImageFileUri(activity, fileName);
            captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    sLatestCaptureUri);
            captureImageIntent.putExtra("save_output", true);
            String outPutName = getFileNameWithoutExt(fileName);
            captureImageIntent.putExtra("output_name", outPutName);
            LogUtils.d(TAG, "captureImage->uri=" + sLatestCaptureUri);
            activity.startActivityForResult(captureImageIntent, requestCode);
        } catch (Exception e) {
            LogUtils.e(TAG, "captureImage->take image fail", e);
        }
    }

    /**
     * Returns the text before the first ".temp", so "abc.temp" gives "abc" and a name without it
     * comes back whole; null or empty input, or input that is only ".temp", gives "".
     */
    public static String getFileNameWithoutExt(String fileName) {
        String name = "";
        if (TextUtils.isEmpty(fileName)) {
            return name;
        }
        String[] nameStr = fileName.split(TEMP_POST_FIX);
        if (nameStr.length > 0) {
            name = nameStr[0];
        }
        return name;
    }

    private static Uri getImageFileUri(Context context, String fileName) {
        Uri uri = HwUtils.getCaptureImageFileUri(context, fileName);
        return uri;
    }

    public static String getStoragePath(Context context) {
        return HwUtils.getStoragePath(context);
    }

    private static String createImageName() {
        return sImageFileNamer.buildDefaultName();
    }

    /**
     * Returns the URI from the most recent capture attempt, or null if none was made.
     */
    public static Uri getLatestCaptureUri() {
        return sLatestCaptureUri;
    }
}
