/*
 * A list row in the attachment manager that slides to reveal one menu item. Each slide callback
 * looks up the enclosing AttachmentManagerFragment and defers to it: the fragment decides whether
 * sliding is allowed, receives the drag state, and handles the jump to the mail for this row's
 * position. When no fragment is found, sliding stays enabled and the other callbacks do nothing.
 */
package com.android.email.ui.attachment

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.findFragment as findFragmentOf
import com.android.email.R
import com.android.email.utils.LogUtils
import com.android.email.widget.slide.SlideItemView
import com.android.email.widget.slide.SlideMenuItem
import com.android.email.widget.slide.SlideViewGroup

class AttachmentItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    SlideViewGroup(context, attrs, defStyleAttr) {
    /**
     * Row index handed to slideToMail; it stays -1 unless set.
     */
    var position = -1

    public override fun addSlideItemView(slideItemView: SlideItemView) {
        // The item id is R.id.slide_conv_detail, which is the value onMenuItemSelected compares
        // against getPosition.
        val item = SlideMenuItem(
            getContext(), R.id.slide_conv_detail,
            R.drawable.attachment_icon_swipe_check
        )
        item.setIconColorRes(R.color.slide_bg_color_blue)
        item.setTextRes(R.string.check)
        item.setSecondaryTextRes(R.string.check)
        item.setSecondaryIconRes(R.drawable.attachment_icon_swipe_check)
        item.setVisible(false)

        slideItemView.addMenuItem(item)
        slideItemView.setMenuEnabled(false)

        super.addSlideItemView(slideItemView)
    }

    override fun isSlideEnabled(): Boolean {
        val fragment = findFragment()
        return fragment?.isItemClickEnabled ?: true
    }

    override fun onSlidingStateChanged(dragging: Boolean) {
        val fragment = findFragment()
        fragment?.setDragging(dragging)
    }

    override fun onMenuItemSelected(menuItem: SlideMenuItem, direction: Int) {
        if (menuItem.getPosition() == R.id.slide_conv_detail) {
            val fragment = findFragment()
            fragment?.slideToMail(this.position)
        }
    }

    @VisibleForTesting
    fun findFragment(): AttachmentManagerFragment? {
        var fragment: AttachmentManagerFragment? = null

        try {
            // The androidx findFragment throws IllegalStateException when the view has no fragment
            // ancestor; that case is logged and yields null.
            fragment = this.findFragmentOf<AttachmentManagerFragment>()
        } catch (e: IllegalStateException) {
            LogUtils.error(TAG, "findFragment exception: %s", e.message)
        }
        return fragment
    }

    companion object {
        private val TAG: String = "AttachmentItemView"
    }
}
