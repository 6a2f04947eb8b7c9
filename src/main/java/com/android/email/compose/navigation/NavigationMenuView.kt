package com.android.email.compose.navigation

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.android.email.R

class NavigationMenuView protected constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The instance is created on first use and reused, so installing and removing it always refer
     * to the same callback.
     */
    private val callback by lazy { NavigationWindowInsetsCallback(this) }

    private var contentRect: RectF = RectF()

    private var columnCount = 0

    private var itemClickListener: NavigationItemClickListener? = null

    var navigationItemClickListener: NavigationItemClickListener?
        get() = itemClickListener
        set(value) {
            itemClickListener = value
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val padding = resources.getDimensionPixelSize(R.dimen.common_drawable_padding)
        // For example, a width of 1000 px, padding of 20 px and a columnCount of 2 give (1000 -
        // 40) / 4 = 240 px.
        val desiredSize: Float =
            (this@NavigationMenuView.getWidth().toFloat() - padding * columnCount) /
                    4
        contentRect.set(
            0f,
            0f,
            desiredSize,
            this@NavigationMenuView.getHeight().toFloat()
        )
    }

    /**
     * Removes the insets callback from this view when [isShowIme] is true,
     * otherwise installs it as insets listener and insets animation callback.
     */
    fun setWindowInsetsListener(isShowIme: Boolean) {
        // Passing null removes the callback, so the view stops following the IME while it is
        // shown.
        val listener = if (isShowIme) null else callback
        ViewCompat.setOnApplyWindowInsetsListener(this, listener)
        ViewCompat.setWindowInsetsAnimationCallback(this, listener)
    }

}
