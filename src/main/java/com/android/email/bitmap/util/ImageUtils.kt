/*
 * Helpers for the mail image flows: launching camera capture, album pick and crop activities,
 * creating cache and picture files, inserting a MediaStore row, building file or FileProvider
 * URIs, classifying URIs and MIME types, and making oval avatar drawables colored per contact key.
 * Every function is stateless and stands alone. A URI from insertImageUri or getImageUri can serve
 * as the output URI passed to startImageCapture or createCropIntent.
 */
package com.android.email.bitmap.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import androidx.core.content.FileProvider
import com.android.email.contact.ContactColorUtils
import com.android.email.utils.AttachmentUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector
import java.io.File

/**
 * 图片工具类
 */
object ImageUtils {
    /**
     * The result comes back to the activity's onActivityResult under requestCode. A missing camera
     * app is logged, not thrown.
     */
    @JvmStatic
    fun startImageCapture(activity: Activity, outputUri: Uri, requestCode: Int) {
        val captureIntent: Intent =
            ObjectConstructInjector.newIntentWithAction(MediaStore.ACTION_IMAGE_CAPTURE)
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
        try {
            activity.startActivityForResult(captureIntent, requestCode)
        } catch (e: ActivityNotFoundException) {
            LogUtils.error(
                TAG, "Couldn't find Activity for capture intent and message: "
                        + e.message
            )
        }
    }

    @JvmStatic
    fun createCacheFile(context: Context, suffix: String?): File {
        // The name is milliseconds plus a random 0..999 plus the suffix, for example 1700000000000
        // and 42 with ".png" joined as "170000000000042.png". A null or empty suffix becomes
        // ".jpg", so two calls in the same millisecond can collide only if they draw the same
        // random number.
        return ObjectConstructInjector.newFile(
            context.cacheDir.absolutePath + "/"
                    + System.currentTimeMillis() + (Math.random() * 1000).toInt()
                    + (if (TextUtils.isEmpty(suffix)) ".jpg" else suffix)
        )
    }

    @JvmStatic
    fun insertImageUri(context: Context): Uri? {
        val contentResolver: ContentResolver = context.contentResolver
        val contentValues: ContentValues =
            ObjectConstructInjector.newContentValuesWithCapacity(1)
        contentValues.put(
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            System.currentTimeMillis().toString() + ".jpg"
        )
        // The row goes to the external images collection only while external storage is mounted;
        // otherwise it goes to the internal one. Either insert may return null.
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues
            )
        } else {
            contentResolver.insert(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                contentValues
            )
        }
    }

    @JvmStatic
    fun createCropIntent(
        isTemp: Boolean, inputUri: Uri, outputUri: Uri,
        aspectX: Int, aspectY: Int, outputX: Int, outputY: Int
    ): Intent {
        val intent: Intent = ObjectConstructInjector.newIntentWithAction(ACTION_CROP)
        intent.setDataAndType(inputUri, "image/*")
        intent.putExtra("scale", true)
        intent.putExtra("crop", "true")
        // return-data is false and EXTRA_OUTPUT is set below, asking for the cropped image in
        // outputUri rather than in the returned intent.
        intent.putExtra("return-data", false)
        intent.putExtra("aspectX", aspectX)
        intent.putExtra("aspectY", aspectY)
        intent.putExtra("outputX", outputX)
        intent.putExtra("outputY", outputY)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true)
        // A temporary URI from this app's provider needs these grants so the crop activity can
        // read the input and write the output.
        if (isTemp) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
        return intent
    }

    @JvmStatic
    @SuppressLint("UsableSpace")
    fun getPictureFile(context: Context?, fileName: String, deleteExisting: Boolean): File? {
        val baseDir = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if (baseDir != null) {
            val totalSpace = baseDir.totalSpace
            val usableSpace = baseDir.usableSpace
            // Low storage is only logged; the file is still returned.
            if (AttachmentUtils.isStorageLow(totalSpace, usableSpace)) {
                LogUtils.error(TAG, "The cache dir has not enough space")
            }
            val theFile = ObjectConstructInjector.newFileInParent(baseDir, "$fileName.jpg")
            // An existing file is replaced by a new empty one; a missing file is not created here.
            if (deleteExisting) {
                if (theFile.exists()) {
                    theFile.delete()
                    theFile.createNewFile()
                }
            }

            return theFile
        }
        return null
    }

    @JvmStatic
    fun createAvatarDrawable(arg: String?): Drawable {
        return applyContactColor(arg)
    }

    /**
     * The drawable parameter defaults to a new GradientDrawable, so a test can inject one. The
     * same instance is mutated and returned.
     */
    @VisibleForTesting
    fun applyContactColor(
        arg: String?, createdDrawable: GradientDrawable = GradientDrawable()
    ): Drawable {
        createdDrawable.shape = GradientDrawable.OVAL
        createdDrawable.setColor(ContactColorUtils.getInstance().getColor(arg))
        return createdDrawable
    }

    @JvmStatic
    fun getImageUri(context: Context?, file: File?, useDefault: Boolean): Uri? {
        if (context != null && file != null) {
            return if (useDefault) {
                Uri.fromFile(file)
            } else {
                FileProvider.getUriForFile(
                    context,
                    AUTHORITY, file
                )
            }
        }
        return null
    }

    @JvmStatic
    fun isImageMimeType(value: String?): Boolean {
        // Null gives false. The prefix check is case-sensitive, so "IMAGE/png" is not treated as
        // an image.
        return value?.startsWith("image/") ?: false
    }

    @JvmStatic
    fun isLocalUri(uri: String?): Boolean {
        if (TextUtils.isEmpty(uri)) {
            return false
        }
        val scheme: String? = Uri.parse(uri).scheme
        // Only content and file schemes count as local, so http URIs and strings without a scheme
        // return false.
        return (ContentResolver.SCHEME_CONTENT == scheme
                || ContentResolver.SCHEME_FILE == scheme)
    }

    @JvmStatic
    fun startAlbumPick(activity: Activity, requestCode: Int) {
        val selectIntent: Intent =
            ObjectConstructInjector.newIntentWithAction()
        selectIntent.setAction(Intent.ACTION_PICK)
        selectIntent.setType("image/*")
        try {
            activity.startActivityForResult(selectIntent, requestCode)
        } catch (e: ActivityNotFoundException) {
            LogUtils.error(
                TAG, "Couldn't find Activity for album intent and message: "
                        + e.message
            )
        }
    }


    private const val ACTION_CROP = "com.android.camera.action.CROP"

    /**
     * Must equal the authority of the FileProvider declared for this app, or getImageUri fails.
     */
    private const val AUTHORITY = "com.android.email.fileprovider"

    private const val TAG = "ImageUtils"
}
