/*
 * Bottom-sheet dialog for the user statement that adapts its layout to screen size and window
 * mode. Each margin is computed once, lazily, from a dp-to-pixel function object. On a
 * configuration change it switches between the content block and the buttons, resets the logo's
 * top margin and caps the scroll view's height. Attaching installs the insets listener on the
 * content view and detaching removes it. Every view field is nullable, and each layout step uses
 * safe calls so views that are not set are skipped.
 */
package com.android.email.login

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.VisibleForTesting
import com.android.email.R
import com.android.email.oplusui.dialog.OplusBottomSheetDialog
import com.android.email.utils.MeasureUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ScreenUtils
import com.android.email.utils.ViewUtils
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.scrollview.COUIScrollView

class UserStatementDialog protected constructor(context: Context) : OplusBottomSheetDialog(context, 0) {

    companion object

    /**
     * Each UserStatement* object is a Function0<Int>, so it serves as the lazy initializer; the
     * pixel value is cached per dialog on first access.
     */
    val largeWindowHeight: Int by lazy(UserStatementLargeWindowHeight)

    val mediumTopMargin: Int by lazy(UserStatementMediumTopMargin)

    val largeTopMargin: Int by lazy(UserStatementLargeTopMargin)

    val smallTopMargin: Int by lazy(UserStatementSmallTopMargin)

    /**
     * The setters are private, so these views can only be assigned from inside the dialog.
     */
    var logoView: ImageView? = null
        private set
    var secondaryButton: COUIButton? = null
        private set
    var primaryButton: COUIButton? = null
        private set
    var contentLayout: LinearLayout? = null
        private set
    var scrollView: COUIScrollView? = null
        private set

    /**
     * Set on the content view in onAttachedToWindow only when it has been assigned.
     */
    private lateinit var insetsListener: View.OnApplyWindowInsetsListener

    @VisibleForTesting
    override fun getContentView(): View? {
        // Returns the decor view's first child, or the decor view itself when it has no children
        // or is not a ViewGroup; returns null when there is no window.
        val root = window?.decorView as? ViewGroup ?: return window?.decorView
        return if (root.childCount > 0) root.getChildAt(0) else root
    }

    @VisibleForTesting
    fun applyLogoMargin(context: Context) {
        // 小窗模式、大屏且窗口较矮、其它情况分别使用不同的顶部间距
        val topMargin = when {
            (context as? Activity)?.isInMultiWindowMode == true -> largeTopMargin
            // Multi-window is checked first, so it wins even on a large screen. A large screen
            // shorter than 800 dp gets 32 dp, and everything else gets 40 dp. A non-Activity
            // context casts to null and skips the first case.
            ScreenUtils.isLargeScreen(context) && ScreenUtils.getScreenHeight() < largeWindowHeight -> smallTopMargin
            else -> mediumTopMargin
        }
        // Without a logo view the computed margin is discarded.
        logoView?.let { view ->
            ViewUtils.setTopMargin(view, topMargin)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val dialogWindow = window
        // Without a window there is no content view, so no listener is installed.
        if (dialogWindow == null) {
            return
        }
        // Guards the lateinit read; reading the listener before it is assigned would throw.
        if (::insetsListener.isInitialized) {
            getContentView()?.setOnApplyWindowInsetsListener(insetsListener)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears the listener on every detach, whether or not one was installed.
        getContentView()?.setOnApplyWindowInsetsListener(null)
    }

    /**
     * 调整 COUIScrollView 高度, 达到自适应大小的目的
     **/
    @VisibleForTesting
    fun adjustScrollViewHeight() {
        // A result of zero or less means nothing measurable, so the current layout height is left
        // as it is.
        val scrollViewHeight = MeasureUtils.measureViewHeight(scrollView)
        if (scrollViewHeight <= 0) {
            return
        }
        val desiredMaxHeight =
            ResourcesUtils.getDimensionPixelSize(R.dimen.statement_dialog_content_max_height)
        // For example, with a 600 px cap a 900 px measurement fixes the height at 600 and scrolls,
        // while 400 px wraps content.
        if (scrollViewHeight > desiredMaxHeight) {
            ViewUtils.setLayoutHeight(scrollView, desiredMaxHeight)
        } else {
            ViewUtils.setLayoutHeight(scrollView, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    @VisibleForTesting
    fun updateLayoutVisibility() {
        val isLargeScreen = ScreenUtils.isLargeScreen(getContext())
        if (!isLargeScreen) {
            // 非大屏状态，不显示 contentLayout, 且显示按钮
            contentLayout?.visibility = View.GONE
            secondaryButton?.visibility = View.VISIBLE
            primaryButton?.visibility = View.VISIBLE
        } else {
            // 大屏状态，显示 contentLayout, 且不显示按钮
            contentLayout?.visibility = View.VISIBLE
            secondaryButton?.visibility = View.GONE
            primaryButton?.visibility = View.GONE
        }

        // 调整下头部logo的间距
        applyLogoMargin(context)
        // Runs after the visibility changes and the margin update, last in the sequence.
        adjustScrollViewHeight()
    }

    override fun updateLayoutWhileConfigChange(newConfig: Configuration) {
        // The base class handles the change first, then this dialog restyles for the new window.
        super.updateLayoutWhileConfigChange(newConfig)

        // 窗口配置发生变化的时候,动态更新当前区域样式
        updateLayoutVisibility()
    }
}
