/*
 * A ScrollView that draws no top fading edge and passes each scroll change (new x, new y, old x,
 * old y) to an optional listener after the base handling.
 */
package com.android.email.compose

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class ComposeScrollView(context: Context, attrs: AttributeSet) : ScrollView(context, attrs) {

    public var onScrollChangedListener: ((Int, Int, Int, Int) -> Unit)? = null

    override fun getTopFadingEdgeStrength(): Float {
        return 0F
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollChangedListener?.invoke(l, t, oldl, oldt)
    }
}
