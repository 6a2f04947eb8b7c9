/*
 * Decodes an image file at a reduced sample size, rotates it when its EXIF data calls for it, and
 * writes it to a new cache file as PNG or JPEG. The constructor first reads EXIF rotation and
 * orientation, then the image bounds and MIME type, and uses that type to pick the output file's
 * suffix. compressToFile depends on those fields, since it derives the sample size from width and
 * height. The companion's compressImage wraps construction and compression and turns any failure
 * into a null result.
 */
package com.android.email.bitmap.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.VisibleForTesting
import androidx.exifinterface.media.ExifInterface
import com.android.email.bitmap.exif.ExifInterfaceMirror
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector
import java.io.File
import java.io.IOException

/**
 * 比例图片压缩类
 */
class ImageCompressor(
    context: Context,
    val path: String,
    val png: Boolean
) {
    var width: Int = 0
        private set
    var height: Int = 0
        private set
    var rotation: Int = 0
        private set
    /**
     * Stays 4 when EXIF cannot be read, so compressToFile still runs its rotate step, with
     * rotation left at 0.
     */
    var orientation: Int = 4
        private set
    val outputFile: File

    init {
        readExifInfo()
        val suffix = readMimeSuffix()
        // A MIME type of image/png becomes the suffix .png; when decoding the bounds fails or
        // reports no type, the suffix falls back to .jpeg.
        outputFile = ImageUtils.createCacheFile(context, suffix ?: FILE_SUFFIX)
    }

    private fun readMimeSuffix(): String? {
        return try {
            ObjectConstructInjector.newFileInputStream(path).use { inputStream ->
                val opts = ObjectConstructInjector.newBitmapOptions()
                // Only the bounds are decoded, so no pixel memory is allocated; the decode sets
                // the options' outWidth, outHeight and outMimeType instead of returning a bitmap.
                opts.inJustDecodeBounds = true
                opts.inSampleSize = 1
                BitmapFactory.decodeStream(inputStream, null, opts)
                width = opts.outWidth
                height = opts.outHeight
                opts.outMimeType?.replace("image/", ".")
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "failed to create or use InputStream", e)
            null
        }
    }

    private fun readExifInfo() {
        try {
            // Any failure is logged and swallowed, so rotation and orientation keep their defaults
            // and construction still goes on.
            ObjectConstructInjector.newFileInputStream(path).use { inputStream ->
                val exif: ExifInterface = ObjectConstructInjector.newExifInterface(inputStream)
                rotation = exif.rotationDegrees
                orientation = ExifInterfaceMirror.getMimeType(exif)
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "failed to create or use InputStream", e)
        }
    }

    @Throws(IOException::class)
    fun compressToFile(): File {
        var bitmap: Bitmap? = try {
            ObjectConstructInjector.newFileInputStream(path).use { inputStream ->
                val options = ObjectConstructInjector.newBitmapOptions()
                // Uses the width and height stored by the constructor, so the decoded bitmap is
                // already downscaled by this factor before any rotation.
                options.inSampleSize = calculateSampleSize()
                BitmapFactory.decodeStream(inputStream, null, options)
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "failed to create or use InputStream", e)
            null
        }
        if (bitmap == null) {
            throw IOException("compress: failed to decode bitmap stream")
        }
        // Rotation runs only when orientation holds 4; any other value keeps the decoded pixels as
        // they are.
        if (4 == orientation) {
            bitmap = BitmapUtils.rotateBitmap(bitmap, rotation)
        }
        val format = if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        // A false result is logged and raised as an IOException; outputFile is returned only on
        // success.
        val value = BitmapUtils.saveBitmapToFile(
            outputFile, bitmap, format, IMAGE_COMPRESS_THRESHOLD, true
        )
        if (!value) {
            LogUtils.error(TAG, "failed to compress bitmap to file")
            throw IOException("compress: failed to write bitmap to file")
        }
        return outputFile
    }

    @VisibleForTesting
    /**
     * 计算采样率
     */
    fun calculateSampleSize(): Int {
        // Odd sides are rounded up to even, and the ratio of the short side to the long side
        // selects the rule. For example, 3000x4000 gives scale 0.75 and long 4000, which falls in
        // 1664..4989, so the result is 2. If the bounds were never read, both sides are 0, scale
        // is NaN, every comparison is false and the last branch yields 0.
        var w = width
        var h = height
        if (w % 2 == 1) {
            w += 1
        }
        if (h % 2 == 1) {
            h += 1
        }
        val long = Math.max(w, h)
        val short = Math.min(w, h)
        val scale = short.toFloat() / long
        return if ((scale <= 1 && scale > 0.5625)) {
            if (long < 1664) 1
            else if (long in 1664..4989) 2
            else if (long in 4990..10239) 4
            else  long / 1280
        } else if (scale <= 0.5625 && scale > 0.5) {
            var value = long / 1280
            if (value == 0) {
                value = 1
            }
            value
        } else {
            // For wide or tall images the long side is measured against 1280 divided by the scale.
            // For example, 1000x4000 has scale 0.25, giving ceil(4000 / 5120) = 1.
            Math.ceil((long / (1280.0 / scale))).toInt()
        }
    }

    companion object {
        private const val IMAGE_COMPRESS_THRESHOLD = 60
        private const val TAG = "ImageCompressor"

        private const val FILE_SUFFIX = ".jpeg"

        @VisibleForTesting
        fun create(context: Context, path: String, png: Boolean): ImageCompressor {
            return ImageCompressor(context, path, png)
        }

        @JvmStatic
        fun compressImage(context: Context?, path: String, png: Boolean): File? {
            var outputFile: File? = null
            if (context != null) {
                try {
                    val imageCompressor = create(context, path, png)
                    outputFile = imageCompressor.compressToFile()
                } catch (exp: Exception) {
                    LogUtils.error(TAG, "compress error " + exp.message)
                }
            }
            return outputFile
        }
    }
}
