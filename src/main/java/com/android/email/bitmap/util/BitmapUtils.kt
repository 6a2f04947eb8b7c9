/*
 * Collects stateless bitmap helpers for sizing, cropping, blurring, rotating, capturing views, and
 * turning bitmaps into files or base64 data URLs. getScaledBounds reads only an image's dimensions
 * through readImageBounds and passes them to computeScaledSize. centerCrop goes through
 * cropByCenterPercent to scaleAndCrop, while cropToSquare hands negated offsets to circularCrop.
 * calculateOutRect chains computeScale and layoutRect to place a bitmap inside an image. Matrices,
 * canvases, paints and streams come from ObjectConstructInjector, and bitmapToDataUrl and
 * decodeDataUrl share the two prefix constants.
 */
package com.android.email.bitmap.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.HardwareRenderer
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RenderEffect
import android.graphics.RenderNode
import android.graphics.Shader
import android.hardware.HardwareBuffer
import android.media.ImageReader
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.view.View

import androidx.annotation.VisibleForTesting

import com.android.email.R
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector
import com.android.email.utils.ResourcesUtils

import java.io.File
import java.io.IOException

import kotlin.math.abs
import kotlin.math.roundToInt

object BitmapUtils {
    /**
     * Returns {width, height}. If the shorter edge is below the compose_editor_image_min_size
     * dimension, that edge is raised to it and the other is scaled in proportion. Otherwise an
     * image wider than maxWidth is narrowed to maxWidth. Otherwise the size is unchanged. With a
     * 100-pixel minimum, a 50x200 image becomes 100x400.
     */
    @VisibleForTesting
    fun computeScaledSize(width: Int, height: Int, maxWidth: Int, maxHeight: Int): IntArray {
        val scaledSize = IntArray(2)
        val minEdge = ResourcesUtils.getDimensionPixelSize(R.dimen.compose_editor_image_min_size)
        // A square image counts as height-shorter; both branches give the same result for it.
        val isWidthShorter = width < height
        val shortestEdge = if (isWidthShorter) width else height

        if (shortestEdge < minEdge) {
            if (isWidthShorter) {
                scaledSize[0] = minEdge
                scaledSize[1] = height * minEdge / width
            } else {
                scaledSize[1] = minEdge
                scaledSize[0] = width * minEdge / height
            }
        } else if (width > maxWidth) {
            scaledSize[0] = maxWidth
            scaledSize[1] = height * maxWidth / width
        } else {
            scaledSize[0] = width
            scaledSize[1] = height
        }
        return scaledSize
    }

    /**
     * Decodes only the bounds of an image given either as a file path or as a uri opened
     * through the content resolver.
     */
    @VisibleForTesting
    fun readImageBounds(content: String?, options: BitmapFactory.Options = BitmapFactory.Options()): BitmapFactory.Options? {
        try {
            // With inJustDecodeBounds set, the decoder fills only the size fields and allocates no
            // pixels. The caller's options object is mutated and returned.
            options.inJustDecodeBounds = true
            // Local uris are opened through the content resolver; any other string is treated as a
            // file path.
            if (ImageUtils.isLocalUri(content)) {
                ResourcesUtils.getContentResolver().openFileDescriptor(Uri.parse(content), "r").use { parcelFileDescriptor ->
                    if (parcelFileDescriptor == null) {
                        return null
                    }
                    BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.fileDescriptor, null, options)
                }
            } else {
                BitmapFactory.decodeFile(content, options)
            }
        } catch (e: Exception) {
            LogUtils.debug(TAG, "Failed to loaded content: %s, error: %s", content, e.message)
            return null
        }
        // A decode that does not throw can still leave outWidth and outHeight non-positive, so
        // callers check them, as getScaledBounds does.
        return options
    }

    /**
     * Blurs on the GPU. The receiver is recorded into a RenderNode that carries a blur
     * RenderEffect. A HardwareRenderer draws that node into an ImageReader surface, and the frame
     * is wrapped as a hardware bitmap. RenderEffect needs API 31.
     */
    @JvmStatic
    fun Bitmap.blurBitmap(radius: Int): Bitmap? {
        // A single-image reader whose buffers the GPU can both render into and sample, so the
        // frame can be wrapped as a bitmap directly.
        val imageReader = ImageReader.newInstance(
            width,
            height,
            PixelFormat.RGBA_8888,
            1,
            HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE or HardwareBuffer.USAGE_GPU_COLOR_OUTPUT
        )
        val renderNode = RenderNode("blur")
        val hardwareRenderer = HardwareRenderer()
        hardwareRenderer.setSurface(imageReader.surface)
        hardwareRenderer.setContentRoot(renderNode)
        renderNode.setPosition(0, 0, width, height)
        val blurRenderEffect =
            RenderEffect.createBlurEffect(radius.toFloat(), radius.toFloat(), Shader.TileMode.CLAMP)
        renderNode.setRenderEffect(blurRenderEffect)
        val rcanvas = renderNode.beginRecording(width, height)
        rcanvas.drawBitmap(this, 0f, 0f, null)
        renderNode.endRecording()
        // Waiting for present makes the frame available to acquireNextImage below.
        hardwareRenderer.createRenderRequest()
            .setWaitForPresent(true)
            .syncAndDraw();

        try {
            // runCatching swallows failures from acquiring or wrapping the image, which then end
            // in the null return; the inner return leaves blurBitmap itself.
            runCatching {
                val image = imageReader.acquireNextImage()
                val buffer = image?.hardwareBuffer
                val blurred = buffer?.let { Bitmap.wrapHardwareBuffer(it, null) }
                buffer?.close()
                image?.close()
                if (blurred != null) {
                    return blurred
                }
            }
            return null
        } finally {
            // Runs on every exit, after the result has been wrapped, and releases the renderer,
            // display list and reader.
            hardwareRenderer.destroy()
            renderNode.discardDisplayList()
            imageReader.close()
        }
    }

    /**
     * Cuts the source region that, once scaled by the larger ratio, exactly covers width x height.
     * The region is placed at the given fraction of the source and kept inside it. For a 400x200
     * source and a 100x100 target, the scale is 0.5 and the region is 200x200 starting at x 100,
     * which gives 100x100 output.
     */
    @VisibleForTesting
    fun scaleAndCrop(
        src: Bitmap, width: Int, height: Int,
        horizontalCenterPercent: Float, verticalCenterPercent: Float
    ): Bitmap {
        val bitmapWidth = src.width
        val bitmapHeight = src.height
        val widthRatio = width.toFloat() / bitmapWidth.toFloat()
        val heightRatio = height.toFloat() / bitmapHeight.toFloat()
        val scaleRatio = maxOf(widthRatio, heightRatio)
        val scaleMatrix = ObjectConstructInjector.newMatrix().apply {
            setScale(scaleRatio, scaleRatio)
        }

        val col = (width.toFloat() / scaleRatio).roundToInt()
        val row = (height.toFloat() / scaleRatio).roundToInt()
        // Despite the name, this is the region's left edge before clamping; col / 2 is integer
        // division.
        val centerX = (bitmapWidth * horizontalCenterPercent - col / 2).toInt()
        val centerY = (bitmapHeight * verticalCenterPercent - row / 2).toInt()
        // Holds the start between 0 and bitmapWidth - col. In the 400-wide example, a horizontal
        // fraction of 1.0 gives 300, which is clamped to 200.
        val xStart = maxOf(minOf(centerX, bitmapWidth - col), 0)
        val yStart = maxOf(minOf(centerY, bitmapHeight - row), 0)

        return Bitmap.createBitmap(src, xStart, yStart, col, row, scaleMatrix, true)
    }

    /**
     * Places inputBitmap, scaled by scale, inside <imageWidth, imageHeight> and writes its
     * coordinates to outRect, optionally clamping the mapped center.
     */
    @VisibleForTesting
    fun layoutRect(
        imageWidth: Int, imageHeight: Int, inputBitmapWidth: Int, inputBitmapHeight: Int,
        maxHeight: Int, scale: Float, xRatio: Float, yRatio: Float,
        clamp: Boolean, outRect: Rect
    ) {
        val bitmapWidth = (inputBitmapWidth * scale).roundToInt()
        val bitmapHeight = (inputBitmapHeight * scale).roundToInt()
        val scaledMaxHeight = (maxHeight * scale).roundToInt()

        // The value named top is the vertical center the rect is built around. With clamping, it
        // is yRatio of the image height, held within halfHeight of both edges: imageHeight 1000,
        // maxHeight 400, scale 1 and yRatio 0.9 give 900, clamped to 800.
        val halfHeight = minOf(scaledMaxHeight, imageHeight) / 2
        val top = if (clamp) {
            val rawTop = (imageHeight * yRatio).roundToInt()
            maxOf(halfHeight, minOf(imageHeight - halfHeight, rawTop))
        } else {
            (abs(imageHeight - scaledMaxHeight) * yRatio + halfHeight).roundToInt()
        }
        // xRatio spreads the leftover width: 0 aligns left, 0.5 centers, 1 aligns right.
        outRect.left = (xRatio * (imageWidth - bitmapWidth)).toInt()
        outRect.right = outRect.left + bitmapWidth
        outRect.top = top - bitmapHeight / 2
        outRect.bottom = outRect.top + bitmapHeight
    }

    /**
     * Uses the smaller ratio, and divides it by screenToImageScale when height is the limiting
     * side. The result is capped at max(minScale, 1): a 1000x500 image with a 100x100 bitmap gives
     * 5 / 2 = 2.5 for screenToImageScale 2, capped to 1.
     */
    @VisibleForTesting
    fun computeScale(
        imageWidth: Int, imageHeight: Int, inputBitmapWidth: Int, inputBitmapHeight: Int,
        screenToImageScale: Float, minScale: Int
    ): Float {
        val widthRatio = imageWidth.toFloat() / inputBitmapWidth
        val heightRatio = imageHeight.toFloat() / inputBitmapHeight
        val scale = if (heightRatio < widthRatio) {
            heightRatio / screenToImageScale
        } else {
            widthRatio
        }
        val minValue = maxOf(minScale, 1).toFloat()
        return minOf(minValue, scale)
    }

    /**
     * Returns a size x size bitmap with input drawn at (x, y), transparent outside the inscribed
     * circle.
     */
    @VisibleForTesting
    fun circularCrop(input: Bitmap, x: Int, y: Int, size: Int): Bitmap? {
        val output: Bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas: Canvas = ObjectConstructInjector.newCanvas(output)

        val paint: Paint = ObjectConstructInjector.newPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
        }
        // Only the circle's alpha matters; it is the mask for the SRC_IN draw below.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        // Keep only the part of the source that falls inside the circle.
        paint.xfermode = ObjectConstructInjector.newPorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        canvas.drawBitmap(input, x.toFloat(), y.toFloat(), paint)
        return output
    }

    /**
     * Throws IllegalArgumentException unless both fractions lie in [0, 1]. It returns src itself
     * when the size already matches, so the result is not always a new bitmap.
     */
    @JvmStatic
    fun cropByCenterPercent(
        src: Bitmap, width: Int, height: Int, horizontalCenterPercent: Float,
        verticalCenterPercent: Float
    ): Bitmap {
        require((horizontalCenterPercent >= 0.0 && horizontalCenterPercent <= 1.0) &&
                (verticalCenterPercent >= 0.0 && verticalCenterPercent <= 1.0)) {
            "horizontalCenterPercent and verticalCenterPercent must be between 0.0f and " +
                    "1.0f, inclusive."
        }

        if (width == src.width && height == src.height) {
            return src
        }

        return scaleAndCrop(src, width, height, horizontalCenterPercent, verticalCenterPercent)
    }

    @JvmStatic
    fun centerCrop(src: Bitmap, dstWidth: Int, dstHeight: Int): Bitmap {
        return cropByCenterPercent(src, dstWidth, dstHeight, 0.5f, 0.5f)
    }

    /**
     * Writes the bitmap's placement into outRect and returns nothing; the scale comes from
     * computeScale and the position from layoutRect.
     */
    @JvmStatic
    fun calculateOutRect(
        imageWidth: Int, imageHeight: Int, inputBitmapWidth: Int, inputBitmapHeight: Int,
        maxHeight: Int, minScale: Int, xRatio: Float, yRatio: Float, clamp: Boolean,
        screenToImageScale: Float, outRect: Rect
    ) {
        val scale = computeScale(
            imageWidth, imageHeight, inputBitmapWidth, inputBitmapHeight, screenToImageScale,
            minScale
        )

        layoutRect(
            imageWidth, imageHeight, inputBitmapWidth, inputBitmapHeight, maxHeight,
            scale, xRatio, yRatio, clamp, outRect
        )
    }

    /**
     * Takes the centered square with side min(width, height) and returns it clipped to a circle.
     * The offsets are negated because circularCrop draws the source at (x, y). A 300x200 bitmap
     * gives xStart 50 and is drawn at -50, producing 200x200.
     */
    @JvmStatic
    fun cropToSquare(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) {
            return null
        }
        var curWidth = bitmap.getWidth()
        val curHeight = bitmap.getHeight()
        var xStart = 0
        var yStart = 0
        if (curWidth >= curHeight) {
            xStart = curWidth / 2 - curHeight / 2
            curWidth = curHeight
        } else {
            yStart = curHeight / 2 - curWidth / 2
        }
        return circularCrop(bitmap, -xStart, -yStart, curWidth)
    }

    /**
     * Draws the view at its current laid-out size. Bitmap.createBitmap throws for a zero width or
     * height, such as before layout.
     */
    @JvmStatic
    fun viewToBitmap(view: View?): Bitmap? {
        if (view == null) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = ObjectConstructInjector.newCanvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Returns null for empty or unreadable content, or for non-positive decoded sizes. Otherwise
     * it returns computeScaledSize's result, with boundsWidth as the width limit.
     */
    @JvmStatic
    fun getScaledBounds(content: String?, boundsWidth: Int, boundsHeight: Int): IntArray? {
        if (TextUtils.isEmpty(content)) return null
        readImageBounds(content)?.let { options ->
            val imageWidth = options.outWidth
            val imageHeight = options.outHeight
            if (imageWidth > 0 && imageHeight > 0) {
                return computeScaledSize(imageWidth, imageHeight, boundsWidth, boundsHeight)
            }
            LogUtils.debug(TAG, "Failed to loaded owe to bitmap is null content: %s", content)
        }
        return null
    }

    /**
     * A recycled bitmap is rejected before any stream is opened. Otherwise the result is true when
     * compress and flush finish without IOException. When isNeedRecycle is set, the finally block
     * recycles the bitmap whether the write succeeded or not.
     */
    @JvmStatic
    fun saveBitmapToFile(
        file: File,
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        quality: Int,
        isNeedRecycle: Boolean
    ): Boolean {
        if (bitmap.isRecycled) {
            LogUtils.error(TAG, "outputBitmapToFile error: bitmap is recycled")
            return false
        }
        try {
            ObjectConstructInjector.newFileOutputStream(file).use { outputStream ->
                bitmap.compress(format, quality, outputStream)
                outputStream.flush()
                // Returning here closes the stream through use before the finally block recycles.
                return true
            }
        } catch (e: IOException) {
            LogUtils.error(TAG, "outputBitmapToFile error", e)
        } finally {
            if (isNeedRecycle) {
                LogUtils.debug(TAG, "outputBitmapToFile: recycle bitmap")
                bitmap.recycle()
            }
        }
        return false
    }

    @JvmStatic
    fun rotateBitmap(bitmap: Bitmap, angle: Int): Bitmap {
        val matrix = ObjectConstructInjector.newMatrix()
        matrix.postRotate(angle.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    @JvmStatic
    fun bitmapToDataUrl(bitmap: Bitmap?, isPng: Boolean): String {
        if (bitmap == null) return ""

        val imageMime = if (isPng) PNG_IMAGE_MIME else JPEG_IMAGE_MIME
        val builder = StringBuilder()
        val baos = ObjectConstructInjector.newByteArrayOutputStream()
        try {
            bitmap.compress(
                if (isPng) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
                100,
                baos
            )
            builder.append(imageMime)
                .append(Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP))
        } finally {
            baos.flush()
            baos.close()
        }
        return builder.toString()
    }

    @JvmStatic
    fun decodeDataUrl(data: String): Bitmap {
        val value = data.replace(PNG_IMAGE_MIME, "")
                .replace(JPEG_IMAGE_MIME, "")
        val bytes = Base64.decode(value, Base64.NO_WRAP)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    private const val PNG_IMAGE_MIME = "data:image/png;base64,"
    private const val JPEG_IMAGE_MIME = "data:image/jpeg;base64,"
    private const val TAG = "BitmapUtils"
}
