/*
 * Draws a thin horizontal rule along the bottom edge of a list item, on top of whatever the parent
 * selected-state linear layout draws. The rule's color and thickness are read once in init from
 * the CustomLinearLayout styleable attributes, falling back to a disabled-stroke color and 0.98
 * px, and are copied into one Paint. Each onDraw then fills a rectangle that spans the width minus
 * the card item padding on both sides.
 */
package com.android.email.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.android.email.R
import com.android.email.utils.ResourcesUtils
import com.garberex.appcompat.preference.COUICustomListSelectedLinearLayout

class CustomCardListSelectedItemLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : COUICustomListSelectedLinearLayout(context, attr) {

    companion object {
        /**
         * Positions of the two values within the R.styleable.CustomLinearLayout array passed to
         * obtainStyledAttributes; they must match that array's index order.
         */
        private const val ATTR_SELECTED_COLOR_INDEX = 0
        private const val ATTR_STROKE_WIDTH_INDEX = 1
    }

    private val strokePaint: Paint = Paint()
    /**
     * Used as the rectangle's height in onDraw, not only as the paint's stroke width.
     */
    private var strokeWidth: Float = 0.98f
    private var selectedColor = ContextCompat.getColor(context, R.color.coui_textinput_stroke_color_disabled)

    init {
        val attributes = context.theme.obtainStyledAttributes(
            attr,
            R.styleable.CustomLinearLayout,
            0,
            0
        )
        attributes.apply {
            // recycle sits in finally so the TypedArray is returned even if reading a value
            // throws.
            try {
                selectedColor = getColor(ATTR_SELECTED_COLOR_INDEX, selectedColor)
                strokeWidth = getDimension(ATTR_STROKE_WIDTH_INDEX, strokeWidth)
            } finally {
                recycle()
            }
        }
        // The paint is configured only here, so later changes to selectedColor or strokeWidth
        // would not reach drawing unless it is updated too.
        strokePaint.color = selectedColor
        strokePaint.strokeWidth = strokeWidth
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val dimensionPixelOffset =
            ResourcesUtils.getDimensionPixelOffset(R.dimen.manual_setting_card_item_padding)
                .toFloat()
        // Example: with width 1000, height 120 and padding 16, the filled rect runs from x 16 to
        // 984 and from y 119.02 to 120, hugging the bottom edge.
        canvas.drawRect(
            dimensionPixelOffset,
            height.toFloat() - strokeWidth,
            width.toFloat() -
                ResourcesUtils.getDimensionPixelOffset(R.dimen.manual_setting_card_item_padding).toFloat(),
            height.toFloat(),
            strokePaint
        )
    }
}
