package com.android.email.compose.event

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.VisibleForTesting
import com.android.email.R
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils

/**
 * EventTimeGroupLayout is a layout that extend from ViewGroup.
 * Containing two children child view. Start time and end time selectors.
 */
class EventTimeGroupLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    ViewGroup(context, attrs, defStyleAttr) {

    // VERTICAL places both children in one row, HORIZONTAL stacks them.
    @VisibleForTesting
    internal var orientation: Int = LinearLayout.VERTICAL

    /**
     * Resolved lazily on first use in measure or layout, then cached.
     */
    @VisibleForTesting
    internal val defaultPadding: Int by lazy {
        ResourcesUtils.getDimensionPixelOffset(R.dimen.compose_event_button_padding_vertical)
    }

    /**
     * Measures children.
     * Treat children view with default [widthMeasureSpec] and [heightMeasureSpec].
     */
    @VisibleForTesting
    fun measureChildrenWithSpecs(
        widthMeasureSpec: Int, heightMeasureSpec: Int
    ) {
        // Children get this layout's own specs, unchanged, so their width ignores its padding.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Measures layout.
     */
    @VisibleForTesting
    fun measureLayout(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)

        measureChildrenWithSpecs(
            widthMeasureSpec,
            heightMeasureSpec,
        )
        // Must follow child measurement, because the orientation is decided from the children's
        // measured widths.
        updateOrientation(widthSize)

        var layoutHeight: Int = 0
        val childCount = getChildCount()
        (0 until childCount).forEach { id ->
            val child = getChildAt(id)
            // One row takes the tallest child. Stacked, the heights add with padding between.
            // Children of 40 and 50 with padding 8 give 50 or 98.
            if (orientation == LinearLayout.VERTICAL) {
                if (child.getMeasuredHeight() > layoutHeight) {
                    layoutHeight = child.getMeasuredHeight()
                }
            } else {
                layoutHeight += child.getMeasuredHeight() + if (id > 0) defaultPadding else 0
            }
        }

        // Total height includes the container's paddings.
        layoutHeight += (getPaddingTop() + getPaddingBottom())
        // Width is always the spec size, whatever the spec mode.
        applyMeasuredSize(widthSize, layoutHeight)
    }

    /**
     * Sets measured width and height.
     * @param width width in pixels.
     * @param height height in pixels.
     */
    @VisibleForTesting
    fun applyMeasuredSize(width: Int, height: Int) {
        setMeasuredDimension(width, height)
    }

    /**
     * Layouts for two children. The first child aligns at padding start and the
     * second at padding end. In VERTICAL orientation both align at the top padding,
     * otherwise the second is placed below the first.
     */
    @VisibleForTesting
    fun layoutTwoChildren() {
        // Children are positioned only when there are exactly two. Any other count leaves them
        // unplaced.
        if (getChildCount() != 2) {
            return
        }

        val first = getChildAt(0)
        val second = getChildAt(1)
        val firstWidth = first.getMeasuredWidth()
        val secondWidth = second.getMeasuredWidth()

        val firstStartWidth: Int
        val firstEndWidth: Int
        val secondStartWidth: Int
        val secondEndWidth: Int
        // RTL mirrors the sides. With width 400, padding 16 and a first child 100 wide, LTR places
        // it at 16..116 and RTL at 284..384.
        if (ViewUtils.isViewRtl(this)) {
            firstEndWidth = getMeasuredWidth() - getPaddingStart()
            firstStartWidth = firstEndWidth - firstWidth
            secondStartWidth = getPaddingEnd()
            secondEndWidth = secondStartWidth + secondWidth
        } else {
            firstStartWidth = getPaddingStart()
            secondEndWidth = getMeasuredWidth() - getPaddingEnd()
            firstEndWidth = firstStartWidth + firstWidth
            secondStartWidth = secondEndWidth - secondWidth
        }


        val firstStartHeight: Int = getPaddingTop()
        val firstEndHeight: Int = firstStartHeight + first.getMeasuredHeight()
        val secondStartHeight: Int
        if (orientation == LinearLayout.VERTICAL) {
            secondStartHeight = firstStartHeight
        } else {
            // Stacked, the second child starts one padding below the first.
            secondStartHeight = firstEndHeight + defaultPadding
        }
        val secondEndHeight: Int = secondStartHeight + second.getMeasuredHeight()
        first.layout(firstStartWidth, firstStartHeight, firstEndWidth, firstEndHeight)
        second.layout(secondStartWidth, secondStartHeight, secondEndWidth, secondEndHeight)
    }

    /**
     * Updates orientation by the child's width.
     */
    @VisibleForTesting
    fun updateOrientation(
        width: Int,
    ) {
        // With fewer than two children, the previous orientation is kept.
        if (getChildCount() < 2) {
            return
        }

        val first = getChildAt(0)
        val second = getChildAt(1)
        val parentWidth = width - getPaddingStart() - getPaddingEnd()
        // Widths of 150 and 150 plus padding 8 fit a 400 width with 16 padding on each side (308
        // <= 368), so they share one row.
        orientation = if (first.getMeasuredWidth() + second.getMeasuredWidth() +
            defaultPadding <= parentWidth
        )
            LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
    }

    /**
     * Layout for two children with row or column analog.
     */
    override protected fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        layoutTwoChildren()
    }

    /**
     * Measure this layout.
     */
    override protected fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureLayout(widthMeasureSpec, heightMeasureSpec)
    }
}
