/*
 * Detects HEIF/HEIC attachments by file-name extension and, after the user confirms in a dialog,
 * converts them to JPEG files in the app cache through a platform converter found by reflection.
 * showDialogForHeif2Jpeg leads to startHandleTransHEIF2JPG, which shows a progress dialog, runs
 * HeifConvertAsyncTask on a copy of the URI list and starts a watchdog thread with a size-based
 * timeout. The task swaps each converted entry for a file URI to the new JPEG and hands the list
 * to the callback. Declining, dismissing or timing out hands back the original list instead.
 * Converted files carry a HEIF_JPG marker so that deleteHeifFile can later find and remove them.
 */
package com.huawei.email.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.emailcommon.utility.Utility;
import com.huawei.emailcommon.utility.HwUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class HeifImageUtils {

    /**
     * Joined with JPG as HEIF_JPG, the marker that getNewAttachmentNameByUri puts into converted
     * file names and that deleteHeifFile requires before deleting.
     */
    private static final String HEIF = "HEIF";

    private static final String JPG = "JPG";

    private static final String TAG = "HeifImageUtils";

    /**
     * Minimum watchdog timeout in milliseconds, used whenever the per-image estimate is smaller.
     */
    private static final int TO_CONVERTER_FILE_CAPACITY = 30000;

    /**
     * Milliseconds allowed per HEIF image; 20 images give 60000 ms, which exceeds the minimum and
     * becomes the timeout.
     */
    private static final int TO_CONVERTER_FILE_CAPACITY_PERLIMIT = 3000;

    /**
     * Pause in milliseconds after the loop, so the last progress message can be shown before
     * onPostExecute closes the dialog.
     */
    private static final int TO_CONVERTER_FILE_INTERVAL_TIME = 300;

    /**
     * Delete cache file.
     *
     * @param filePath file path
     */
    public static void deleteCacheFile(final String filePath) {
        // A null path, a missing file and a failed delete are all only logged, so callers get no
        // signal that nothing was removed.
        if (filePath == null) {
            LogUtils.w(TAG, "deleteCacheFile->filePath is null. ");
            return;
        }

        File cacheFile = new File(filePath);
        if (cacheFile.exists()) {
            LogUtils.d(TAG, "deleteCacheFile->start to delete cache file ");
            if (!(cacheFile.delete())) {
                LogUtils.w(TAG, "deleteCacheFile->failed to delete file");
            }
        } else {
            LogUtils.w(TAG, "deleteCacheFile->start to delete cache file ,but file not exist");
        }
    }

    /**
     * Delete heif cache file.
     *
     * @param context context
     * @param file    file path
     */
    public static void deleteHeifFile(Context context, final String file) {
        // Deletes only files this class created: the path must contain the app cache directory and
        // the HEIF_JPG marker, so other attachment paths passed in are left in place.
        if (file == null || context == null) {
            LogUtils.w(TAG, "deleteHeifFile->file or context is null. ");
            return;
        }
        String cachePath = context.getCacheDir().getAbsolutePath();
        if (file.contains(cachePath) && file.contains(HEIF + "_" + JPG)) {
            String filePath = file.replaceFirst("file://", "");
            deleteCacheFile(filePath);
        }
    }

    /**
     * Get heif image count.
     *
     * @param context          context
     * @param selectedItemList selected item list
     * @return count
     */
    public static int getHeifImageCount(Context context, ArrayList<Uri> selectedItemList) {
        int count2convert = 0;
        // Null inputs count as zero HEIF images.
        if (selectedItemList == null || context == null) {
            LogUtils.w(TAG, "getHeifImageCount->selectedItemList or context is null. ");
            return count2convert;
        }

        int selectedItemList_size = selectedItemList.size();
        for (int i = 0; i < selectedItemList_size; i++) {
            Uri uri = selectedItemList.get(i);
            // Detection relies on the display name resolved from the content URI, not on the
            // file's content.
            String name = Utility.getContentFileName(context, uri);
            if (isHeifFormatImage(name)) {
                count2convert++;
            }
        }

        return count2convert;
    }

    /**
     * Judge heif format image or not by file name extension.
     *
     * @param name the file name
     * @return true 此图片文件格式为HEIF格式，false 此图片文件格式不是HEIF格式
     */
    public static boolean isHeifFormatImage(String name) {
        // Null or empty names are treated as not HEIF.
        if (TextUtils.isEmpty(name)) {
            LogUtils.w(TAG, "isHeifFormatImage->name null. ");
            return false;
        }
        // Lowercasing with Locale.US makes the check case-insensitive and independent of the
        // device locale, so IMG.HEIC matches while photo.heif.jpg does not.
        return (name.toLowerCase(Locale.US).endsWith(".heic") ||
                name.toLowerCase(Locale.US).endsWith(".heif"));
    }

    /**
     * Interface for getting the attachment items list which converted HEIF to JPEG
     */
    public interface OnHEIF2JPGConvertCallback {
        /**
         * Function for getting the attachment items list
         *
         * @param selectedItemList the attachment items list
         */
        void onFinishList(ArrayList<Uri> selectedItemList);
    }

    /**
     * Show dialog of confirm to trans heif to jpeg
     *
     * @param activity         the activity showing the dialog
     * @param selectedItemList the attachment items list
     * @param count2convert    the heif image count to convert
     * @param callback         the callback interface
     * @return true if the dialog was shown, false if a parameter is null
     */
    public static boolean showDialogForHeif2Jpeg(final Activity activity, final ArrayList<Uri> selectedItemList,
                                                 final int count2convert, final OnHEIF2JPGConvertCallback callback) {
        // Returns false without calling the callback, so the caller must carry on with the list
        // itself.
        if (activity == null || selectedItemList == null || callback == null) {
            LogUtils.w(TAG, "showDialogForHeif2Jpeg->param is null. ");
            return false;
        }

        String dialogMessage = activity.getResources().getString(R.string.dialog_confirm_heif2jpg_message);
        String dialogConfirm = activity.getResources().getString(R.string.dialog_confirm_heif2jpg_confirm);
        AlertDialog convertDlg = new AlertDialog.Builder(activity)
                .setMessage(dialogMessage)
                .setPositiveButton(dialogConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming starts the conversion; the callback fires later, from the
                        // task's onPostExecute or its onCancelled.
                        startHandleTransHEIF2JPG(activity, selectedItemList, count2convert, callback);
                    }
                })
                .setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining keeps the HEIF files as they are: the unchanged list is
                        // delivered, as it is when the dialog is dismissed with back.
                        callback.onFinishList(selectedItemList);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onFinishList(selectedItemList);
                    }
                }).create();
        convertDlg.show();
        return true;
    }

    private static ProgressDialog showProgressDialog(final Activity activity) {

        // Neither a touch outside nor back cancels the dialog, so it closes only through
        // onPostExecute or the watchdog's timeout branch.
        ProgressDialog progressDlg = new ProgressDialog(activity);

        progressDlg.setIndeterminate(true);
        String messageInfo = activity.getResources().getString(R.string.string_progress_converting_file);
        progressDlg.setMessage(messageInfo);
        progressDlg.setCanceledOnTouchOutside(false);
        progressDlg.setCancelable(false);
        // Null formats hide the numeric counter and percentage; progress is instead written into
        // the message by onProgressUpdate.
        progressDlg.setProgressNumberFormat(null);
        progressDlg.setProgressPercentFormat(null);
        progressDlg.show();
        return progressDlg;
    }

    /**
     * AsyncTask for handle trans HEIF to JPG
     */
    public static class HeifConvertAsyncTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Shadows the outer TAG, so log lines from the task carry their own tag.
         */
        private static final String TAG = "HeifConvertAsyncTask";

        /**
         * State handed in by startHandleTransHEIF2JPG; mSelectedItemList is a copy that the task
         * edits in place and finally passes to the callback.
         */
        Activity mActivity = null;
        ArrayList<Uri> mSelectedItemList = null;
        /**
         * Only the total shown in the progress text; the loop finds the HEIF items by itself.
         */
        int mCount2convert = 0;
        ProgressDialog mProgressDlg = null;
        OnHEIF2JPGConvertCallback mCallback = null;

        public HeifConvertAsyncTask(Activity activity, ArrayList<Uri> selectedItemList, int count2convert,
                                    ProgressDialog progressDlg, OnHEIF2JPGConvertCallback callback) {
            mActivity = activity;
            mSelectedItemList = selectedItemList;
            mCount2convert = count2convert;
            mProgressDlg = progressDlg;
            mCallback = callback;
        }

        private void convertHeif2JpegAndUpdateAttachList(Activity activity, ArrayList<Uri> selectedItemList) {
            Method method = null;
            int heifIndex = 0;
            try {
                // The converter is a static platform method looked up by name; if the class or
                // method is absent, progress value 0 triggers the failure toast and the list stays
                // unchanged.
                Class<?> classHeifUtils = Class.forName("android.media.HeifUtilsEx");
                if (classHeifUtils == null) {
                    LogUtils.e(TAG, "convertHeif2JpegAndUpdateAttachList->Class Not Found.");
                    publishProgress(0);
                    return;
                }

                method = classHeifUtils.getMethod("convertHeifToJpg", String.class, String.class);
            } catch (ClassNotFoundException e) {
                LogUtils.e(TAG, "convertHeif2JpegAndUpdateAttachList->"
                        + "ClassNotFoundException exception.");
                publishProgress(0);
                return;
            } catch (NoSuchMethodException e) {
                LogUtils.e(TAG, "convertHeif2JpegAndUpdateAttachList->"
                        + "NoSuchMethodException exception." + e.toString());
                publishProgress(0);
                return;
            }

            boolean isConvertFailed = false;
            int selectedItemList_size = selectedItemList.size();
            // Index i walks all items so that replacements land in the right slot, while heifIndex
            // counts only HEIF items, starting from 1.
            for (int i = 0; i < selectedItemList_size; i++) {
                //timeout exit
                if (isCancelled()) {
                    LogUtils.w(TAG, "convertHeif2JpegAndUpdateAttachList stop for timeOut. ");
                    // The exception unwinds to doInBackground, which logs it; a cancelled task
                    // then runs onCancelled instead of onPostExecute.
                    throw new RuntimeException("convertHeif2JpegAndUpdateAttachList stop for timeOut.");
                }

                Uri uri = selectedItemList.get(i);
                String name = Utility.getContentFileName(activity.getApplicationContext(), uri);
                if (isHeifFormatImage(name)) {
                    heifIndex++;
                    int errCode = -1;
                    // The source is a file-system path derived from the URI; the target is a new
                    // timestamped JPEG path in the cache directory.
                    String oldPath = getAttachmentPathByUri(activity.getApplicationContext(), uri.toString());
                    String newPath = getNewAttachmentNameByUri(activity.getApplicationContext(), uri);
                    try {
                        // The receiver is null because the method is static; the result is unboxed
                        // to int, and 0 means success.
                        errCode = (int) method.invoke(null, oldPath, newPath);
                        LogUtils.i(TAG, "convertHeif2JpegAndUpdateAttachList->index " + heifIndex);
                    } catch (IllegalAccessException e) {
                        LogUtils.e(TAG, "convertHeif2JpegAndUpdateAttachList->"
                                + "IllegalAccessException exception.");
                        // Reflection failures get the nonzero code 2, so they count as a failed
                        // conversion.
                        errCode = 2;
                    } catch (InvocationTargetException e) {
                        LogUtils.e(TAG, "convertHeif2JpegAndUpdateAttachList->"
                                + "InvocationTargetException exception.");
                        errCode = 2;
                    }
                    // A failed item keeps its original URI, and the loop goes on with the
                    // remaining items.
                    if (errCode != 0) {
                        isConvertFailed = true;
                        LogUtils.w(TAG, "convertHeif2JpegAndUpdateAttachList->error: " + errCode);
                    } else {
                        File picPath = new File(newPath);
                        // The list is changed only when the output file really exists.
                        if (picPath.exists()) {
                            //be canceled when timeOut
                            if (!isCancelled()) {
                                selectedItemList.set(i, Uri.fromFile(picPath));
                            } else {
                                // If the watchdog cancelled the task meanwhile, the original list
                                // goes to the callback, so the fresh JPEG would go unused; it is
                                // deleted instead.
                                deleteHeifFile(activity.getApplicationContext(), newPath);
                                LogUtils.w(TAG, "convertHeif2JpegAndUpdateAttachList->deleteHeifFile:" + heifIndex);
                            }
                        }
                    }

                    // Sent after every HEIF item, failed or not, so the counter advances all the
                    // way to the total.
                    publishProgress(heifIndex);
                }
            }
            //Handle the status of the convert HeifConvertAsyncTask
            if (isConvertFailed) {
                // One failure toast for the whole batch, however many items failed.
                publishProgress(0);
            }
            //Sleep for the update the last progress
            try {
                Thread.sleep(TO_CONVERTER_FILE_INTERVAL_TIME);
            } catch (InterruptedException e) {
                LogUtils.w(TAG, "convertHeif2JpegAndUpdateAttachList->InterruptedException:" + e.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Catches the cancellation exception thrown by the loop, so the background work ends
            // without propagating it.
            try {
                convertHeif2JpegAndUpdateAttachList(mActivity, mSelectedItemList);
            } catch (RuntimeException e) {
                LogUtils.w(TAG, "doInBackground->RuntimeException:" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Closes the progress dialog before delivering the edited copy, in which each
            // successful conversion now points to its JPEG file.
            mProgressDlg.cancel();
            mCallback.onFinishList(mSelectedItemList);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Progress value 0 is reserved for failure, since real progress values start at 1.
            if (values[0] == 0) {
                String toastInfo = mActivity.getResources().getString(R.string.string_convert_heif_failed);
                HwUtils.showToast(mActivity.getApplicationContext(), toastInfo, true);
            } else {
                //Update the progress about handle the count of file: current value / total value
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String messageInfo = mActivity.getResources().getString(R.string.string_progress_converting_file);
                        //Make Arabic locale reverse the layout
                        if ("ar".equalsIgnoreCase(mActivity.getResources().getConfiguration()
                                .locale.getLanguage())) {
                            // In Arabic the total is written first, e.g. 3/2 instead of 2/3 for
                            // the second of three images.
                            mProgressDlg.setMessage(messageInfo + " "
                                    + mCount2convert + "/" + String.valueOf(values[0]));
                        } else {
                            mProgressDlg.setMessage(messageInfo + " "
                                    + String.valueOf(values[0]) + "/" + mCount2convert);
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts the conversion plus a watchdog thread that blocks on get() with the timeout. On
     * timeout the watchdog cancels the task, and the task's onCancelled returns the original list
     * to the callback.
     */
    private static void startHandleTransHEIF2JPG(final Activity activity, final ArrayList<Uri> selectedItemList,
                                                 final int count2convert, final OnHEIF2JPGConvertCallback callback) {
        // Called from the confirm button's click handler on the UI thread, which showing a dialog
        // and starting an AsyncTask need.
        ProgressDialog progressDlg = showProgressDialog(activity);
        // The task works on a copy, so the caller's list stays untouched and can be returned as is
        // on timeout.
        final HeifConvertAsyncTask heifConvertAsyncTask = new HeifConvertAsyncTask(activity,
                new ArrayList<Uri>(selectedItemList),
                count2convert, progressDlg, callback) {
            @Override
            protected void onCancelled() {
                // A cancelled task runs this instead of onPostExecute: the callback gets the
                // original item list, once.
                callback.onFinishList(selectedItemList);
            }
        };
        // execute() comes first so that the watchdog's get() has a running task; get() blocks the
        // watchdog thread, not the UI thread.
        heifConvertAsyncTask.execute();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The timeout is 3000 ms per image with a 30000 ms floor: 5 images give 15000,
                    // so 30000 is used; 20 images give 60000.
                    int timeConsume = count2convert * TO_CONVERTER_FILE_CAPACITY_PERLIMIT;
                    int timeOut = TO_CONVERTER_FILE_CAPACITY;
                    if (timeConsume > TO_CONVERTER_FILE_CAPACITY) {
                        timeOut = timeConsume;
                    }

                    // Returns normally when the task finishes in time; cancellation, interruption
                    // and execution errors are only logged.
                    heifConvertAsyncTask.get(timeOut, TimeUnit.MILLISECONDS);
                } catch (CancellationException e) {
                    LogUtils.w(TAG, "startHandleTransHEIF2JPG CancellationException." + e.getMessage());
                } catch (InterruptedException e) {
                    LogUtils.w(TAG, "startHandleTransHEIF2JPG InterruptedException.");
                } catch (ExecutionException e) {
                    LogUtils.w(TAG, "startHandleTransHEIF2JPG ExecutionException.");
                } catch (TimeoutException e) {
                    LogUtils.w(TAG, "startHandleTransHEIF2JPG TimeoutException.");
                    // cancel(true) interrupts the worker and makes the loop throw at its next
                    // isCancelled check; the progress dialog is closed here because a cancelled
                    // task skips onPostExecute.
                    heifConvertAsyncTask.cancel(true);
                    progressDlg.cancel();

                    //Proactive convert failed after the operation time expires
                    String toastInfo = activity.getResources().getString(R.string.string_convert_heif_failed_for_timeout);
                    HwUtils.showToast(activity.getApplicationContext(), toastInfo, true);
                }
            }
        }).start();
    }

    /**
     * Construct the dst jpeg file name by input the src file uri
     *
     * @param context Application context
     * @param uri     src file uri
     * @return the dst file path
     */
    private static String getNewAttachmentNameByUri(Context context, final Uri uri) {
        final String dstFileDir = context.getCacheDir().getAbsolutePath();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_hhmmssSSS", Locale.US);
        // getName keeps only the last path segment of the display name.
        String fileName = new File(Utility.getContentFileName(context, uri)).getName();
        //handle the dst file ext
        fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".JPG";
        // The timestamp digits run straight into HEIF_JPG_ and the renamed file, e.g. IMG_1.heic
        // becomes <cache dir>/<timestamp>HEIF_JPG_IMG_1.JPG; the millisecond timestamp keeps
        // repeated conversions of one file apart.
        String newPath = dstFileDir + "/" + dateFormat.format(new Date()) + HEIF + "_" + JPG + "_" + fileName;
        return newPath;
    }

    /**
     * Get the src file path by the input attachment uri
     *
     * @param context Application context
     * @param attachmentUri the input attachment uri
     * @return the src file path
     */
    private static String getAttachmentPathByUri(final Context context, String attachmentUri) {
        // Each prefix test uses the original URI string; an unmatched URI is returned unchanged,
        // and any exception yields null.
        String attachmentPath = attachmentUri;
        try {
            // Media-store URIs are resolved to a file path through the media provider, then
            // percent-decoded.
            if (attachmentUri.startsWith("content://media")) {
                Uri externalPicUri = Uri.parse(attachmentUri);
                attachmentPath = HwUtils.getFilePathFromMediaProvider(context, externalPicUri);
                attachmentPath = Uri.decode(attachmentPath);
            }
            if (attachmentUri.startsWith("file:///")) {
                attachmentPath = attachmentPath.replace("file:///", "/");
            }
            if (attachmentUri.startsWith("content://com.android.contacts.files/my_external")) {
                String storageState = Environment.getExternalStorageState();
                // Rewritten only when external storage is mounted; otherwise the content URI
                // string is returned as it is.
                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    attachmentPath = attachmentPath.replace("content://com.android.contacts.files/my_external", path);
                }
            }
            if (attachmentUri.startsWith("content://com.android.email.provider/attachment/cachedFile")) {
                Uri externalPicUri = Uri.parse(attachmentUri);
                // The path is carried in the filePath query parameter; if that parameter is
                // absent, the result is null.
                attachmentPath = externalPicUri.getQueryParameter("filePath");
            }
            if (attachmentUri.startsWith("content://com.huawei.hidisk.fileprovider/root")) {
                // Everything after the provider root prefix is taken as the absolute path.
                attachmentPath = attachmentUri.replaceFirst("content://com.huawei.hidisk.fileprovider/root", "");
            }
        } catch (Exception ex) {
            LogUtils.w(TAG, "getAttachmentPathByUri->Exception ex: ", ex);
            return null;
        }

        return attachmentPath;
    }
}
