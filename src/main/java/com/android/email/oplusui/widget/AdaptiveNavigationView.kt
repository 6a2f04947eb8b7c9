/*
 * Grows a bottom navigation view by the navigation bar inset on legacy navigation bar devices, and
 * switches its item layout between phone and tablet styles by width. Below Android 15, an insets
 * listener records the bar's bottom inset and calls updateForNavGesture. That method keeps the
 * first height and padding it sees, so each update adds the inset to those originals. Size changes
 * are debounced and re-run the width check, and the companion reports the same extra height to
 * callers in landscape.
 */
package com.android.email.oplusui.widget

import com.android.email.oplusui.utils.NavigationBarUtil.isContextNavigationBarHidden
import com.android.email.oplusui.utils.NavigationBarUtil.getNavigationBarHeight
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import androidx.annotation.VisibleForTesting
import com.android.email.R
import com.android.email.oplusui.utils.NavigationBarUtil
import com.android.email.utils.AndroidVersion
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils
import com.garberex.appcompat.bottomnavigation.COUINavigationView

open class AdaptiveNavigationView(
    context: Context?,
    attrs: AttributeSet?
) : COUINavigationView(context,attrs) {

    @VisibleForTesting
    internal var lastExtraHeight:Int? = null

    @VisibleForTesting
    internal var originalLayoutHeight:Int? = null

    @VisibleForTesting
    internal var innerExtraHeight = 0

    @VisibleForTesting
    internal var originalPaddingBottom: Int? = null

    @VisibleForTesting
    internal var lastLayoutHeight: Int? = null

    private val updateRunnable =Runnable{ updateTabletLayout() }

    companion object{
        private const val TAG = "AdaptiveNavigationView"
        private val minimumTabletWidth = ResourcesUtils.getDimensionPixelSize(R.dimen.minimum_width_tablet)

        @JvmStatic
        fun getExtraNavigationHeight(navigationView: COUINavigationView?):Int{
            if(navigationView is AdaptiveNavigationView && canAdapt() &&
                ResourcesUtils.isLandscape(navigationView.context)){
                return navigationView.context?.let {
                    it.getNavigationBarHeight()
                }?:0
            }
            return 0
        }

        private fun canAdapt():Boolean{
            return NavigationBarUtil.isLegacyNavigationBarDevice()
        }
    }
    init {
        innerExtraHeight = this.context.getNavigationBarHeight()
    }

    @SuppressLint("NewApi")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is installed only below VANILLA_ICE_CREAM, so on newer versions
        // updateForNavGesture is not called from here.
        if(!AndroidVersion.isAtLeast(Build.VERSION_CODES.VANILLA_ICE_CREAM)){
            setOnApplyWindowInsetsListener { view, insets ->
                onApplyInsets(view,insets)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        setOnApplyWindowInsetsListener(null)
    }

    override fun onSizeChanged(w: Int, h: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(w, h, oldWidth, oldHeight)
        // Removing the pending runnable first collapses a burst of size changes into one update,
        // 20 ms after the last change.
        removeCallbacks(updateRunnable)
        postDelayed(updateRunnable,20)
    }

    private fun onApplyInsets(view: View, insets: WindowInsets):WindowInsets{
        innerExtraHeight = insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()).bottom
        updateForNavGesture()
        return insets
    }

    private fun updateTabletLayout(){
        // A width below minimum_width_tablet selects the phone item layout.
        val isPhone = width < minimumTabletWidth
        ViewUtils.setNavigationItemLayoutType(this,isPhone)
    }

    @VisibleForTesting
    fun updateForNavGesture(){
        if(!canAdapt()){
            return
        }
        // Falls back to measuredHeight when the layout params give no positive height. Nothing
        // changes until the height is positive and the bar is reported hidden.
        val layoutHeight = ViewUtils.getLayoutHeight(this).takeIf { it > 0 } ?: measuredHeight
        val extraHeight = innerExtraHeight
        if(layoutHeight<=0){
            return
        }
        if (!context.isContextNavigationBarHidden()) {
            return
        }
        if (originalLayoutHeight == null) {
            originalLayoutHeight = layoutHeight
        }
        if (originalPaddingBottom == null) {
            originalPaddingBottom = ViewUtils.getBottomPadding(this)
        }
        lastExtraHeight = extraHeight
        fitsSystemWindows = true

        // Example: an original height of 56 and an inset of 24 give 80, and a repeat call still
        // gives 80 rather than 104.
        val newHeight = (originalLayoutHeight ?: layoutHeight) + extraHeight
        lastLayoutHeight = newHeight
        ViewUtils.setViewHeight(this, newHeight)

        // With a menu view, half the inset becomes its bottom margin. Without one, the padding
        // becomes the original padding plus the inset.
        getCOUINavigationMenuView()?.let {
            ViewUtils.setBottomMargin(it, extraHeight / 2)
        } ?: run {
            ViewUtils.setBottomPaddingRelative(
                this,
                (originalPaddingBottom ?: ViewUtils.getBottomPadding(this)) + extraHeight
            )
        }
        val resName = ResourcesUtils.getResourceName(resources, id)
        LogUtils.debug(
            TAG,
            "updateForNavGesture: widget=$resName, originalLayoutHeight=$originalLayoutHeight, " +
                "originalPaddingBottom=$originalPaddingBottom, extraHeight=$extraHeight, " +
                    "lastExtraHeight=$lastExtraHeight, update layoutHeight from $layoutHeight to " +
                    "$lastLayoutHeight"
        )
    }
}
