package com.android.email.login.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.email.R
import com.android.email.utils.ResourcesUtils

/**
 * Spaces the cells of a grid of spanCount columns: a gutter between neighbouring columns and
 * below each cell.
 */
class ItemGutterDecoration(private val spanCount: Int) : RecyclerView.ItemDecoration() {

    private val gutter = ResourcesUtils.getDimensionPixelSize(R.dimen.common_margin)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams as? androidx.recyclerview.widget.GridLayoutManager.LayoutParams ?: return
        // Full-width rows (titles) take no gutter.
        if (params.spanSize >= spanCount) return
        val column = params.spanIndex
        outRect.left = gutter * column / spanCount
        outRect.right = gutter - gutter * (column + 1) / spanCount
        outRect.bottom = gutter
    }
}
