/*
 * Lays the given menu items out as one row of equal-width buttons and forwards taps to a settable
 * listener. The window insets callback is created only when first needed. setWindowInsetsListener
 * attaches it or detaches it, depending on whether the keyboard is shown.
 */
package com.android.email.compose.navigation

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.android.email.R

class NavigationMenuView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val callback by lazy { NavigationWindowInsetsCallback(this) }

    private var contentRect: RectF = RectF()

    /**
     * Item count from the last setMenuItems call, used by onSizeChanged to subtract padding.
     */
    private var columnCount = 0

    private var itemClickListener: NavigationItemClickListener? = null

    var navigationItemClickListener: NavigationItemClickListener?
        get() = itemClickListener
        set(value) {
            itemClickListener = value
        }

    /** Shows one button per item, with its icon above its title; a tap goes to the listener. */
    fun setMenuItems(items: List<NavigationMenuState>) {
        // Clears the previous row, so repeated calls replace the buttons rather than stacking
        // rows.
        removeAllViews()
        columnCount = items.size
        val row = LinearLayout(context)
        for (item in items) {
            val button = TextView(context)
            button.id = item.id
            button.text = item.title
            button.gravity = Gravity.CENTER
            button.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0)
            // The listener is read at tap time, so a listener set after this call still receives
            // clicks.
            button.setOnClickListener { itemClickListener?.onNavigationItemClick(item) }
            // Zero width with weight 1 gives every button an equal share of the row.
            row.addView(button, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        addView(row)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val padding = resources.getDimensionPixelSize(R.dimen.common_drawable_padding)
        // Width minus one padding per column, divided by 4; e.g. width 1080, padding 20 and 4
        // items give (1080 - 80) / 4 = 250.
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
        val listener = if (isShowIme) null else callback
        ViewCompat.setOnApplyWindowInsetsListener(this, listener)
        ViewCompat.setWindowInsetsAnimationCallback(this, listener)
    }

}
