/*
 * Base for drag shadow content. It holds the scale, item count and compact flag passed in by
 * subclasses, and starts the colours and corner radius from resource defaults that the shadow
 * builder may replace through backgroundColor and cornerRadius. Subclasses supply the content
 * size, drawing and release.
 */
package com.android.email.drag

import android.content.Context
import com.android.email.R
import com.android.email.utils.ResourcesUtils

abstract class DefaultShadowContent(
    contentContext: Context,
    override val scale: Float,
    private val count: Int,
    private val compact: Boolean,
) : ShadowWrapperView.ShadowContent {
    /**
     * color and backgroundColor read the same field, so setting backgroundColor also changes
     * color.
     */
    override val color: Int
        get() = bgColor

    // get background color
    var backgroundColor: Int
        get() = bgColor
        set(color) {
            bgColor = color
        }

    override var cornerRadius: Float
        get() = radius
        set(value) {
            radius = value
        }
    override val shadowColor: Int
        get() = itemShadowColor

    override val context: Context

    override val itemCount: Int
        get() = count

    fun setPending(pending: Boolean) {
        this.pending = pending
    }

    private var radius: Float
    private var itemShadowColor: Int
    private var blurRadius: Float
    private var bgColor: Int
    private var pending = false
    /**
     * Open so subclasses can report a compact flag other than the constructor's.
     */
    open fun isCompact(): Boolean {
        return compact
    }

    override fun release() {
        super.release()
    }

    init {
        this.context = contentContext

        // read default dimensions and colors from resources
        radius =
            ResourcesUtils.getDimensionPixelOffset(R.dimen.drag_shadow_layout_background_radius)
                .toFloat()
        itemShadowColor =
            ResourcesUtils.getColor(R.color.drag_shadow_item_shadow_color)
        blurRadius =
            ResourcesUtils.getDimensionPixelOffset(R.dimen.drag_shadow_blur_radius).toFloat()
        bgColor = ResourcesUtils.getColor(R.color.drag_shadow_bg_color)
    }
}
