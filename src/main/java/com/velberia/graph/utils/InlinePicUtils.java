/*
 * Limits the size of inline pictures on Graph accounts in the compose screen.
 * showMaxInlinePicTipDialog checks an attachment against a 3 MiB cap and the account protocol.
 * When both trip, it shows a dialog offering to attach the file normally, to compress it (images
 * only), or to cancel, and returns true to signal that it took over. Compression runs on the
 * common thread pool: it decodes the image, re-encodes it as JPEG at falling quality until it
 * fits, writes it to the app's external "compress" folder and posts the resulting URI to
 * CompressImgHandler on the main looper. The handler inserts the picture inline or shows a toast,
 * then drops its activity reference.
 */
package com.velberia.graph.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.email.R;
import com.android.email.compose.ComposeActivity;
import com.android.email.compose.attachment.AttachmentFailureException;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.velberia.mail.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import miuix.appcompat.app.WpsAlertDialog;

public class InlinePicUtils {
    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes. The dialog triggers at sizes of this value or more, while
     * the compression loop accepts output of exactly this size because it tests with >.
     */
    private static final long MAX_INLINE_PIC_SIZE = 3 * 1024 * 1024;//inline图片规格3m以内

    public static boolean showMaxInlinePicTipDialog(ComposeActivity mActivity,
                                          Attachment attachment,
                                          Uri uri,
                                          Account mAccount) {
        Context context = mActivity.getApplicationContext();
        // Both conditions must hold, so accounts on other protocols return false whatever the
        // size, and the caller proceeds as usual.
        if (attachment.size >= MAX_INLINE_PIC_SIZE && context.getResources()
                .getString(R.string.protocol_graph).equals(mAccount.getProtocol())) {
            WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(mActivity)
                    .setCancelable(true)
                    .setTitle(context.getString(R.string.inline_too_large))
                    .setMessage(context.getString(R.string.inline_too_large_des))
                    .setPositiveButton(context.getString(R.string.inline_as_attachment), (dialog, which) -> {
                        // The click can arrive after the compose screen has started closing, so a
                        // dead activity is left alone.
                        if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                            try {
                                // Adds the original URI as a normal attachment; if that fails, the
                                // error is only logged.
                                mActivity.addAttachmentBasisURI(uri);
                            } catch (AttachmentFailureException e) {
                                Ms365LogUtils.e("showMaxInlinePicTipDialog error", e);
                            }
                        }
                    });
            String contentType = attachment.getContentType();
            // The compress option appears only for image/ MIME types; an empty or null content
            // type offers just attach or cancel.
            if (!TextUtils.isEmpty(contentType) && contentType.startsWith("image/")) {
                builder.setNeutralButton(context.getString(R.string.compress_img), ((dialog, which) -> {
                    // A new handler is made per click, so each compression reports to its own
                    // handler.
                    CompressImgHandler handlerMsg = new CompressImgHandler(mActivity);
                    // Decoding and re-encoding run off the UI thread; the result returns through
                    // the handler.
                    ThreadPoolUtil.getCommonThreadPool().execute(()-> compressImgInternal(context, handlerMsg, attachment, uri));
                }));
            }
            // The cancel button has no listener, so it only closes the dialog.
            builder.setNegativeButton(R.string.cancel, null).show();
            return true;
        }
        return false;
    }

    private static void compressImgInternal(Context context, CompressImgHandler handlerMsg,
                                 Attachment attachment, Uri uri) {
        long mSize = attachment.size;
        try {
            Bitmap image;
            try (InputStream is = context.getContentResolver().openInputStream(uri)) {
                // From 5 MiB (5,242,880 bytes) upward, inSampleSize 2 halves the width and height,
                // so the image has a quarter of the pixels, to limit memory. Files between 3 and 5
                // MiB are decoded at full size.
                if (mSize >= 5 * 1024 * 1024) {
                    BitmapFactory.Options bo = new BitmapFactory.Options();
                    bo.inSampleSize = 2;
                    // decodeStream returns null for data it cannot decode. The compress call below
                    // then throws, and the outer catch reports that as a failure.
                    image = BitmapFactory.decodeStream(is, null, bo);
                } else {
                    image = BitmapFactory.decodeStream(is);
                }
            }
            ByteArrayOutputStream baos = null;
            baos = new ByteArrayOutputStream();
            // Quality steps down by 5: 100, 95, 90 ... 5. An output still over the cap at 5 is
            // reported as a failure.
            int quality = 100;
            // The output is always JPEG, whatever the source format, and the first attempt uses
            // quality 100.
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            int length = baos.toByteArray().length;
            // 逐步降低质量直到不超过上限
            while (length > MAX_INLINE_PIC_SIZE) {
                // Resetting the buffer means each length measures only the latest attempt.
                // Example: if quality 90 gives 2.9 MB, the loop stops and that buffer is written.
                baos.reset();
                quality = quality - 5;
                if (quality > 0) {
                    image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    length = baos.toByteArray().length;
                } else {
                    // Caught by the outer handler, which turns it into a COMPRESS_FAILED message.
                    throw new IllegalStateException("compressed image still over size limit");
                }
            }
            try {
                // The timestamp keeps file names distinct: an attachment named "photo.png" becomes
                // "photo.png<millis>.jpg", and an empty name becomes "image<millis>.jpg".
                String name = (TextUtils.isEmpty(attachment.getName()) ? "image" : attachment.getName())
                        + System.currentTimeMillis() + ".jpg";
                // The app-specific external files directory needs no storage permission.
                File storageDirectory = context.getExternalFilesDir("compress");
                File file = new File(storageDirectory, name);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    baos.writeTo(fos);
                }
                // The bitmap is recycled only after the file is written, since the buffer already
                // holds the encoded bytes.
                if (!image.isRecycled()) {
                    image.recycle();
                    System.gc();
                }
                // The converted URI is what the handler later passes to addInlinePictureBasicURI.
                Uri newUri = Utils.getFileProviderUriFromAbsolutePath(Uri.fromFile(file), context);
                Message message = handlerMsg.obtainMessage();
                // 1 matches CompressImgHandler.COMPRESS_SUCCESS.
                message.what = 1;
                message.obj = newUri;
                handlerMsg.sendMessage(message);
            } finally {
                try {
                    // The buffer is closed whether or not the write succeeded, and close errors
                    // are ignored.
                    baos.flush();
                    baos.close();
                } catch (Exception e) {
                }
            }
        } catch (Throwable e) {
            // Catching Throwable also covers OutOfMemoryError from decoding. The failure message
            // carries the error text, which the handler does not read.
            Ms365LogUtils.e("compressImg image error", e);
            Message message = handlerMsg.obtainMessage();
            message.what = 2;
            message.obj = e.toString();
            handlerMsg.sendMessage(message);
        }
    }
    static class CompressImgHandler extends Handler {
        public static final int COMPRESS_SUCCESS = 1;
        public static final int COMPRESS_FAILED = 2;
        private ComposeActivity activity;

        public CompressImgHandler(ComposeActivity activity) {
            // Binding to the main looper makes handleMessage run on the UI thread, whichever pool
            // thread sends the message.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // If the compose screen has ended, the result is dropped and the reference released.
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                activity = null;
                return;
            }
            int what = msg.what;
            if (what == COMPRESS_SUCCESS) {
                Object obj = msg.obj;
                // Only a Uri payload is inserted; a success message with any other object does
                // nothing.
                if (obj instanceof Uri) {
                    Uri uri = (Uri) obj;
                    try {
                        activity.addInlinePictureBasicURI(uri);
                    } catch (AttachmentFailureException attachmentFailureException) {
                        Ms365LogUtils.e("CompressImgHandler handleMessage sunccess", attachmentFailureException);
                    }
                }
            }
            if (what == COMPRESS_FAILED) {
                // The failure toast asks the user to retry; no file is inserted.
                Toast.makeText(activity.getApplicationContext(), R.string.compress_failed_and_retry, Toast.LENGTH_SHORT).show();

            }
            // The activity is cleared after one message, so this handler acts on at most one
            // result, which matches the one message each compression sends.
            activity = null;
        }
    }
}
