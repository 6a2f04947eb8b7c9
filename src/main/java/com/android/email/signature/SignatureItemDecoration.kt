/*
 * Sets horizontal offsets between the items of a signature style or background row. getItemOffsets
 * measures the parent's width minus its padding and margins. If all items do not fit, it puts a
 * fixed gap after each item except the last. If they fit, it splits the spare width into equal
 * offsets, with the outer edges of the first and last items left at zero. In right-to-left
 * layouts, it only sets a left gap on each item except the last.
 */
package com.android.email.signature

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.android.email.R
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils

class SignatureItemDecoration(private val type: String): RecyclerView.ItemDecoration() {

    companion object {
        /**
         * These pixel sizes are read from resources once, on first use of the companion.
         */
        private val minGap = ResourcesUtils.getDimensionPixelSize(R.dimen.signature_item_min_gap)
        private val backgroundGap = ResourcesUtils.getDimensionPixelSize(R.dimen.signature_background_gap)
        private val bgImageWidth = ResourcesUtils.getDimensionPixelSize(R.dimen.signature_bg_image_width)
        private val styleImageWidth = ResourcesUtils.getDimensionPixelSize(R.dimen.signature_style_image_width)
        private val styleGap = ResourcesUtils.getDimensionPixelSize(R.dimen.signature_style_gap)

        private val defaultWidth = ResourcesUtils.getScreenWidth()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.measuredWidth <= 0) {
            LogUtils.debug("SignatureItemDecoration", "signature recycler view has not measured and ignore")
        }
        val adapter = parent.adapter
        val itemCount = adapter?.itemCount
        if (itemCount == null) {
            LogUtils.debug("SignatureItemDecoration", "signature recycler view has not bind adapter.")
            return
        }
        // A row with fewer than two items gets no offsets, nor does a parent with no adapter.
        if (itemCount < 2) {
            LogUtils.debug("SignatureItemDecoration", "signature recycler view only has $itemCount count.")
            return
        }

        // The exact string "type-style" selects the style sizes. Any other type selects the
        // background sizes.
        val gap = if (type == "type-style") styleGap else backgroundGap
        val width = if (type == "type-style") styleImageWidth else bgImageWidth

        val position = parent.getChildAdapterPosition(view)
        val advanceWidth = parent.measuredWidth - parent.paddingLeft - parent.paddingRight
        val margins = parent.layoutParams as? ViewGroup.MarginLayoutParams
        val available = advanceWidth - (margins?.leftMargin ?: 0) - (margins?.rightMargin ?: 0)
        // Example: available 1000, itemCount 5 and width 100 give (1000 - 500) / 8 = 62 px.
        // Integer division drops the remainder. When the items do not fit, this value goes
        // negative, but the LTR branch below handles that case first.
        val between = (available - itemCount * width) / 8

        if (ViewUtils.isViewRtl(parent)) {
            outRect.run {
                // The last adapter position gets no gap. Every other item gets the larger of the
                // type's gap and minGap on its left.
                left = if (position == itemCount - 1) 0 else maxOf(gap, minGap)
                top = 0
                right = 0
                bottom = 0
            }
        } else {
            when {
                // Items wider than the space left after padding and margins: a fixed right gap on all
                // but the last item.
                width * itemCount > available -> {
                    outRect.run {
                        left = 0
                        top = 0
                        right = if (position == itemCount - 1) 0 else maxOf(gap, minGap)
                        bottom = 0
                    }
                }
                // The first item's left edge stays flush with the parent, and only its right side
                // gets the computed spacing.
                position == 0 ->
                    outRect.run {
                        left = 0
                        right = between
                    }
                // The last item mirrors the first: spacing on its left, nothing on its right.
                position == itemCount - 1 ->
                    outRect.run {
                        left = between
                        right = 0
                    }
                else ->
                    outRect.run {
                        left = between
                        right = between
                    }
            }
        }
    }
}
