/*
 * Computes the height a view takes when laid out at its parent's full width with no height limit,
 * by running a measure pass on it directly.
 */
package com.android.email.utils

import android.view.View
import android.view.ViewGroup
import kotlin.jvm.JvmStatic

object MeasureUtils {
    @JvmStatic
    fun measureViewHeight(view: View?): Int {
        if (view == null) return 0
        
        // Without a ViewGroup parent there is no width to measure against, so the current laid-out
        // height is returned, which is 0 before the first layout.
        val parent = view.parent as? ViewGroup ?: return view.height
        
        return measureChildHeight(view, parent)
    }

    // Measures the child at the parent's width with an unbounded height.
    @JvmStatic
    fun measureChildHeight(child: View, parent: ViewGroup): Int {
        val params = child.layoutParams as? ViewGroup.MarginLayoutParams
        val margins = (params?.leftMargin ?: 0) + (params?.rightMargin ?: 0)

        // A parent 1080 px wide with padding 16+16 and margins 8+8 gives an exact child width of
        // 1032. UNSPECIFIED height lets the content decide. This call overwrites the child's
        // measured size until the next layout pass.
        child.measure(
            ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
                parent.paddingLeft + parent.paddingRight + margins,
                ViewGroup.LayoutParams.MATCH_PARENT
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        return child.measuredHeight
    }
}
