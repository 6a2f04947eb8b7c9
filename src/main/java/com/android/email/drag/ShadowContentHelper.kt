/*
 * Builds the bitmaps and scale values used for drag shadows. Both bitmap builders draw the view
 * into a scaled offscreen bitmap that is shifted up by bound.top, so the capture starts at that
 * row of the view. They then paint a rounded rectangle in the attachment background color and
 * composite the capture over it with SRC_IN, which clips the content to the rounded shape.
 * computeScale picks a scale by comparing the item's area with squared dp thresholds.
 * getVisibleRect divides the real screen height by that scale to choose which vertical band of a
 * tall view to capture, and getScreenHeight supplies that height to both.
 */
package com.android.email.drag

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

import androidx.annotation.VisibleForTesting

import com.android.email.R
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ServiceUtils
import com.garberex.component.responsiveui.unit.Dp

import kotlin.math.pow

object ShadowContentHelper {
    /**
     * 创建列表Item拖动背景
     * @see createShadowBitmap
     */
    @VisibleForTesting
    fun createListShadowBitmap(
        view: View,
        scale: Float,
        bound: Rect,
        corn: Float,
    ):Bitmap{

        val context = view.context
        val extraBitmapPadding = context.resources.getDimensionPixelOffset(R.dimen.list_drag_shadow_item_padding)

        // The padding widens only the bitmap's width, on both sides; the height is just
        // bound.height() times scale. Example: bound 300x200, padding 10, scale 0.5 gives a bitmap
        // of (300+20)*0.5 = 160 by 100.
        val bitmap = Bitmap.createBitmap(
            ((bound.width() + extraBitmapPadding * 2) * scale).toInt(),
            (bound.height() * scale).toInt(),
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        canvas.save()
        canvas.scale(scale, scale)

        // Scale is applied before translate, so the shift is in unscaled view coordinates. With
        // bound.top 400 and scale 0.5, view row 400 lands on bitmap row 0.
        canvas.translate(0f, -bound.top.toFloat())
        view.draw(canvas)
        canvas.restore()
        val origin = bitmap

        val newBitmap = Bitmap.createBitmap(origin.width, origin.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(newBitmap)
        // This is the padding in bitmap pixels. The rounded background starts this far from the
        // left edge, and the capture is drawn at the same horizontal offset.
        val float = extraBitmapPadding * scale

        // 绘制背景
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ResourcesUtils.getColor(R.color.drag_shadow_attachment_background_color)
        }

        val sourceRect = RectF(float, 0f, origin.width.toFloat(), origin.height.toFloat())
        c.drawRoundRect(sourceRect, corn, corn, paint)

        // SRC_IN keeps the capture's pixels only where the rounded rectangle was painted, so the
        // corners and the strip left of the padding stay transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        c.drawBitmap(origin, float, 0f, paint)
        // Once composited, the intermediate capture is recycled to free its pixels; only newBitmap
        // is handed to the caller.
        origin.recycle()
        return newBitmap
    }

    /**
     * 生成拖动的Bitmap背景效果， 方便使用
     */
    @VisibleForTesting
    fun createShadowBitmap(
        view: View,
        scale: Float,
        bound: Rect,
        corn: Float,
    ): Bitmap {
        val context = view.context
        val extraBitmapPadding = context.resources.getDimensionPixelOffset(R.dimen.show_picture_padding)
        // Unlike the list variant, this bitmap is exactly bound size times scale, and the padding
        // instead shifts the capture downward when it is composited.
        val bitmap = Bitmap.createBitmap(
            (bound.width() * scale).toInt(),
            (bound.height() * scale).toInt(),
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        canvas.save()
        canvas.scale(scale, scale)

        canvas.translate(0f, -bound.top.toFloat())
        view.draw(canvas)
        canvas.restore()

        val origin = bitmap
        val newBitmap = Bitmap.createBitmap(origin.width, origin.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(newBitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ResourcesUtils.getColor(R.color.drag_shadow_attachment_background_color)
        }

        val sourceRect = RectF(0f, 0f, origin.width.toFloat(), origin.height.toFloat())
        c.drawRoundRect(sourceRect, corn, corn, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // Because the capture is drawn lower by the padding, its bottom padding rows fall outside
        // newBitmap and are not drawn.
        c.drawBitmap(origin, 0f, extraBitmapPadding.toFloat(), paint)
        origin.recycle()

        return newBitmap
    }

    /**
     * Calculate the proportion associated with the actual ratio of the screen and the weight of items
     */
    @VisibleForTesting
    fun computeScale(context: Context, width: Int, height: Int): Pair<Float, Boolean> {
        var useAnimation = false
        // Each threshold is a squared pixel length, so it is compared with an area: the area of a
        // 120dp square, a 200dp square and so on.
        val size120 = Dp(120f).toPixel(context).pow(2).toFloat()
        val size200 = Dp(200f).toPixel(context).pow(2).toFloat()
        val size360 = Dp(360f).toPixel(context).pow(2).toFloat()
        val size480 = Dp(480f).toPixel(context).pow(2).toFloat()

        val dragItemSize = (width * height).toFloat()

        // The first threshold the area fits under wins. Example: if Dp(120f).toPixel gives 240, an
        // item of 200x250 (50000) is under 57600 and gets 1.1.
        val scale = when {
            size120 >= dragItemSize -> 1.1f
            size200 >= dragItemSize -> 0.85f
            size360 >= dragItemSize -> 0.6f
            size480 >= dragItemSize -> 0.4f
            else -> if (getScreenHeight(context) < height) {
                useAnimation = true
                0.2f
            } else {
                0.3f
            }
        }

        return Pair(scale, useAnimation)
    }

    @VisibleForTesting
    fun getScreenHeight(ctx: Context): Int {
        val displayMetrics = DisplayMetrics()
        val windowManager =
            ServiceUtils.getSystemService<WindowManager>(ctx, Context.WINDOW_SERVICE)
        val display = windowManager.defaultDisplay
        // getRealMetrics reports the full display size, including system decoration areas, so this
        // height can exceed the app window's height.
        display.getRealMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    /**
     * Get visible rect
     */
    @VisibleForTesting
    fun getVisibleRect(view: View, scale: Float): Rect {
        val context = view.context

        // The screen height is converted to unscaled view units because the capture is later
        // multiplied by scale. A 2000 px screen at scale 0.5 fits 4000 view pixels.
        val screenHeight = (getScreenHeight(context) / scale).toInt()
        if (screenHeight >= view.height) {
            return Rect(0, 0, view.width, view.height)
        }

        val visibleRect = Rect()
        // getLocalVisibleRect gives the on-screen part of the view in its own coordinates; its top
        // is where the captured band starts.
        view.getLocalVisibleRect(visibleRect)
        // The band is screenHeight tall and clamped inside the view. A top at or above 0 starts it
        // at 0, and a band that would pass the bottom is pulled up to end at view.height. Example:
        // view 5000, band 4000, visible top 1500 gives 1000 to 5000.
        return when {
            visibleRect.top <= 0 -> Rect(0, 0, view.width, screenHeight)
            visibleRect.top + screenHeight > view.height -> Rect(
                0, view.height - screenHeight,
                view.width, view.height
            )
            else -> Rect(0, visibleRect.top, view.width, visibleRect.top + screenHeight)
        }

    }
}
