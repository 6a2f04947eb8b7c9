/*
 * Extension helpers that round a view's corners, either by installing an outline provider that
 * clips the view or by replacing its background with a RoundRectDrawable. Dimension and color
 * arguments are resource ids resolved through ResourcesUtils.
 */
@file:JvmName("ExtensionKt")

package com.android.email.utils

import android.content.res.ColorStateList
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import androidx.core.content.ContextCompat
import com.android.email.bitmap.RoundRectDrawable
import com.garberex.appcompat.roundcorner.RoundCornerUtil
import com.oplus.graphics.OplusOutline
import com.oplus.graphics.OplusOutlineAdapter

fun View.applyRoundedOutline(radius: Int, smooth: Int, smoothRadius: Float) {
    // A radius id of 0 leaves the outline provider and clipping untouched. Both sizes are resolved
    // once here, not on each getOutline call.
    if (radius != 0) {
        val radiusSize = ResourcesUtils.getDimensionPixelOffset(radius).toFloat()
        val smoothRadiusSize = ResourcesUtils.getDimensionPixelOffset(smooth).toFloat()
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The style type is read on each outline request. Type 1 uses the adapter, and
                // type 0 uses OplusOutline only when smoothRadius is non-zero; both take their
                // size from the smooth resource. Otherwise a plain round rect uses the radius
                // resource.
                if (RoundCornerUtil.getSmoothStyleType() == 1) {
                    val oplusOutlineAdapter = OplusOutlineAdapter(outline, 1)
                    oplusOutlineAdapter.setSmoothRoundRect(
                        0,
                        0,
                        view.width,
                        view.height,
                        smoothRadiusSize
                    )
                } else if (RoundCornerUtil.getSmoothStyleType() == 0 &&
                    smoothRadius != 0f
                ) {
                    val oplusOutline = OplusOutline(outline)
                    oplusOutline.setSmoothRoundRect(
                        0, 0, view.width,
                        view.height, smoothRadiusSize
                    )
                } else {
                    outline.setRoundRect(0, 0, view.width, view.height, radiusSize)
                }
            }
        }
        clipToOutline = true
    }
}

fun View.applyRoundedBackground(
    color: Int,
    radius: Int,
    strokeWidth: Int,
    colorStroke: Float
) {
    // Elevation and clipping are set before the background is replaced. colorStroke is passed
    // through as given, while strokeWidth is converted to pixels.
    elevation = 0f
    clipToOutline = true
    val colorPrimary = ContextCompat.getColor(ResourcesUtils.getApplicationContext(),
        color
    )
    val solid = ColorStateList.valueOf(colorPrimary)
    val radiusPx = ResourcesUtils.getDimensionPixelOffset(radius)
    val strokeWidthPx = ResourcesUtils.getDimensionPixelOffset(strokeWidth)
    background = RoundRectDrawable(
        solid,
        radiusPx.toFloat(),
        colorStroke,
        strokeWidthPx
    )
}
