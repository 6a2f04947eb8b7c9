/*
 * A swipeable contact row whose one revealed action removes VIP status. The caller sets position
 * and onSlideListener, and setContentView captures the content when it is a ContactItemView. While
 * the row is being swiped it registers itself as the enclosing SlideRecyclerView's last slid item.
 * When the delete completes, onItemDeleted clears that record, reports the position to the
 * listener, and tells the captured contact view.
 */
package com.android.email.contact

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.annotation.VisibleForTesting

import com.android.email.R
import com.android.email.utils.ViewUtils
import com.android.email.widget.slide.SlideItemView
import com.android.email.widget.slide.SlideMenuItem
import com.android.email.widget.slide.SlideRecyclerView
import com.android.email.widget.slide.SlideViewGroup

class SlideContactItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : SlideViewGroup(context, attrs, defStyleAttr) {
    interface OnSlideListener {
        fun onSlideAction(position: Int)
    }

    var position = -1
    var onSlideListener: OnSlideListener? = null
    var contactItemView: ContactItemView? = null

    /**
     * Sets the cancel-VIP icon and text for both the primary and secondary states of the delete
     * item and enables fast delete, then passes the view to the base class.
     */
    override fun addSlideItemView(slideItemView: SlideItemView) {
        val context = context
        val newMenuItem = SlideMenuItem(
            context,
            R.id.slide_delete,
            R.drawable.ic_contact_vip_cancel
        )
        newMenuItem.setIconColorRes(R.color.slide_bg_color_orange)
        newMenuItem.setTextRes(R.string.cancel_vip)
        newMenuItem.setSecondaryTextRes(R.string.cancel_vip)
        newMenuItem.setSecondaryIconRes(R.drawable.ic_contact_vip_cancel)
        slideItemView.enableFastDelete = true
        slideItemView.updateDeleteItemState(true, newMenuItem)
        super.addSlideItemView(slideItemView)
    }

    /**
     * This runs in three steps: clear the remembered row, notify the listener, then notify the
     * contact view. A null listener or a null contact view skips only its own step.
     */
    override fun onItemDeleted(recyclerView: SlideRecyclerView?) {
        // Prefer the enclosing recycler view, fall back to the one passed in
        (getRecyclerView() ?: recyclerView)?.let {
            it.lastSlideItemView = null
        }

        // position starts at -1, so a row that was never given a position does not notify the
        // listener.
        if (position >= 0) {
            onSlideListener?.onSlideAction(position)
        }

        contactItemView?.onVipRemoved()
    }

    @VisibleForTesting
    internal fun getRecyclerView() : SlideRecyclerView? {
        return ViewUtils.findParentOfType(this, SlideRecyclerView::class.java)
    }

    override fun onSlidingStateChanged(isSliding: Boolean) {
        // The row is recorded only when sliding starts. Stopping a slide leaves the record in
        // place until onItemDeleted clears it.
        if (isSliding) {
            getRecyclerView()?.lastSlideItemView = slideItemView
        }
    }

    override fun setContentView(contentView: View) {
        super.setContentView(contentView)
        // Any other content type leaves this null, so onItemDeleted skips onVipRemoved.
        contactItemView = contentView as? ContactItemView
    }
}
