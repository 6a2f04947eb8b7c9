/*
 * A LinearLayout that holds one SlideItemView, inflated during construction, and maps that item's
 * callbacks onto overridable hook methods. setContentView wraps the given view in a FrameLayout
 * before passing it to the item. SlideItemViewCallback holds the group weakly and forwards each
 * event to the matching hook. Subclasses override isSlideEnabled and the on* hooks to react. The
 * item's slide state is reset on every attach to a window.
 */
package com.android.email.widget.slide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.VisibleForTesting
import com.android.email.R
import java.lang.ref.WeakReference

/**
 * A LinearLayout able to handle item slide
 */
open class SlideViewGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var slideItemView: SlideItemView? = null
    /**
     * Setting this forwards only to the current item. An item created later doesn't get the
     * earlier value.
     */
    var menuItemStyle: Int = 0
        set(value) {
            field = value
            slideItemView?.menuItemStyle = value
        }

    init {
        // This runs after the slideItemView initializer above, so the inflated item is not
        // overwritten by null. Subclass overrides run here before the subclass's own properties
        // are set.
        initSlideItemView()
    }

    @VisibleForTesting
    fun createSlideItemView(): SlideItemView? {
        // The as? cast gives null if the layout root isn't a SlideItemView. attachToRoot is false,
        // so addSlideItemView does the adding.
        return LayoutInflater.from(context)
            .inflate(R.layout.slide_item_view, this, false) as? SlideItemView
    }

    open fun addSlideItemView(slideItemView: SlideItemView) {
        slideItemView.callback = SlideItemViewCallback(this)
        addView(slideItemView)
    }

    open fun initSlideItemView() {
        // If inflation gives null, nothing is added and slideItemView stays null.
        slideItemView = createSlideItemView()?.also { addSlideItemView(it) }
    }

    /**
     * Read through isSlideAllowed each time a slide is checked.
     */
    open fun isSlideEnabled(): Boolean = true

    open fun onItemDeleted(rotationRecyclerView: SlideRecyclerView?) {}

    open fun onSlidingStateChanged(isDragging: Boolean) {}

    open fun onItemOffsetChanged(item: SlideItemView, slideDx: Int) {}

    open fun onMenuItemClick(menuItem: SlideMenuItem) {}

    open fun onMenuItemSelected(menuItem: SlideMenuItem, color: Int) {}

    open fun onItemSlideStart(item: SlideItemView) {}

    fun closeSlideItem() {
        slideItemView?.resetSlideState()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A reused or reattached row starts with its menu closed.
        closeSlideItem()
    }

    open fun setContentView(view: View) {
        val contentView = FrameLayout(context)
        contentView.addView(view)
        slideItemView?.setContentView(contentView)
    }

    class SlideItemViewCallback<T : SlideViewGroup>(view: T) : SlideItemView.Callback {

        /**
         * Weak, so the callback never keeps the group alive. Each forward does nothing once the
         * group is collected.
         */
        private var viewRef: WeakReference<T> = WeakReference(view)

        override fun onBeingDraggedChanged(isDragging: Boolean) {
            viewRef.get()?.onSlidingStateChanged(isDragging)
        }

        override fun onStartMenuItemSelected(menuItem: SlideMenuItem, color: Int) {
            // Dragging is reported as ended before the selection hook runs. A click and a delete
            // follow the same order.
            viewRef.get()?.onSlidingStateChanged(false)
            viewRef.get()?.onMenuItemSelected(menuItem, color)
        }

        override fun onMenuItemClick(menuItem: SlideMenuItem) {
            viewRef.get()?.onSlidingStateChanged(false)
            viewRef.get()?.onMenuItemClick(menuItem)
        }

        override fun onSlideStateChanged(view: SlideItemView, slideDx: Int) {
            viewRef.get()?.onItemOffsetChanged(view, slideDx)
        }

        /**
         * Slides are allowed when the group has been collected.
         */
        override fun isSlideAllowed(): Boolean = viewRef.get()?.isSlideEnabled() ?: true

        override fun onSlideReset(item: SlideItemView) {
            // A slide reset is reported to the group as onItemSlideStart.
            viewRef.get()?.onItemSlideStart(item)
        }

        override fun onRecyclerViewChanged(recyclerView: SlideRecyclerView?) {
            viewRef.get()?.onSlidingStateChanged(false)
            viewRef.get()?.onItemDeleted(recyclerView)
        }
    }
}
