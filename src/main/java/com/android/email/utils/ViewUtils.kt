/*
 * Stateless view helpers used from Kotlin and, through @JvmStatic, from Java. Hit tests turn a
 * view's place in its window (getWindowLocation) and its measured or text width into a rectangle,
 * which isPointInRect checks. Layout setters change a view's own layout params or padding, and
 * most do nothing when the view or its params are null. The indent and inset helpers read the
 * per-activity UI config from UIConfigMonitor or listen for window insets, then write the result
 * into padding. Nothing is stored here between calls.
 */
package com.android.email.utils

import android.app.Activity
import android.content.Context
import android.text.Layout
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.android.email.R
import com.android.email.utils.uiconfig.IndentParams
import com.android.email.utils.uiconfig.UIConfigMonitor
import com.garberex.appcompat.bottomnavigation.COUINavigationView
import com.garberex.appcompat.snackbar.COUISnackBar
import com.garberex.responsiveui.config.UIConfig
import com.oplus.animation.OplusViewSeamless
import java.util.Locale
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * 视图操作工具类
 */
object ViewUtils {

    private const val TAG = "ViewUtils"

    /**
     * 将一个点([x], [y])就坐标和尺寸为([xStart] ,[yStart], [xEnd], [yEnd])的矩形的位置关系
     *
     * @param x      点的x坐标
     * @param y      点的y坐标
     * @param xStart 矩形左上角x坐标
     * @param yStart 矩形左上角y坐标
     * @param xEnd   矩形右下角x坐标
     * @param yEnd   矩形右下角y坐标
     * @return true，在矩形内，反之
     */
    @VisibleForTesting
    fun isPointInRect(x: Int, y: Int, xStart: Int, yStart: Int, xEnd: Int, yEnd: Int): Boolean {
        // All four edges are inclusive. For the rectangle (0, 0, 10, 10), the point (10, 5) is
        // inside and (11, 5) is not.
        return (yStart <= y) && (y <= yEnd) && (xStart <= x) && (x <= xEnd)
    }

    @JvmStatic
    @JvmOverloads
    fun isPointInViewBounds(
        viewToCheck: View?,
        x: Int,
        y: Int,
        exact: Boolean = false
    ): Boolean {
        // A null view never contains a point.
        viewToCheck ?: return false

        // The rectangle is in window coordinates, so x and y must be in the same space. With
        // exact, a TextView's width is its text width, not its measured width.
        val (locationX, locationY) = getWindowLocation(viewToCheck)
        return isPointInRect(
            x,
            y,
            locationX,
            locationY,
            (locationX + getViewWidth(viewToCheck, exact)),
            (locationY + getViewHeight(viewToCheck))
        )
    }

    /**
     * 判断点是否在TextView的范围内，但不在文字本身的宽度内
     */
    @JvmStatic
    fun isPointInTextViewBlankArea(textView: TextView?, x: Int, y: Int): Boolean {
        textView ?: return false

        // The point is in the blank area when it lies in the measured box but past the text's
        // width from the left edge. With locationX 0, measured width 300 and text width 120, x =
        // 200 gives true and x = 100 gives false.
        val (locationX, locationY) = getWindowLocation(textView)
        val yEnd = locationY + getViewHeight(textView)
        if (isPointInRect(x, y, locationX, locationY, locationX + getViewWidth(textView), yEnd)) {
            return !isPointInRect(
                x,
                y,
                locationX,
                locationY,
                locationX + getViewWidth(textView, true),
                yEnd
            )
        }
        return false
    }

    /**
     * 点([x], [y])是否落在[textView]某一行的文字上。坐标以[textView]的父布局为准
     */
    @JvmStatic
    fun isPointOnTextLine(textView: TextView?, x: Int, y: Int): Boolean {
        // A TextView that has not been laid out has no layout, so the answer is false.
        val layout = textView?.layout ?: return false
        // Into the coordinates of the text layout: the view's place in its parent, then its
        // padding.
        val textX = x - textView.left - textView.totalPaddingLeft + textView.scrollX
        // Example: x = 50, left = 10, total left padding = 8, scrollX = 0 gives textX = 32.
        val textY = y - textView.top - textView.totalPaddingTop + textView.scrollY
        // Points above or below the laid-out text hit no line, so they are rejected before the
        // line lookup.
        if (textY < 0 || textY > layout.height) {
            return false
        }
        val line = layout.getLineForVertical(textY)
        // Each line has its own left and right edge, so a point in the empty tail of a short line
        // counts as off the text.
        return textX >= layout.getLineLeft(line) && textX <= layout.getLineRight(line)
    }

    /**
     * The margin setters act only when the params are MarginLayoutParams. They assign the params
     * back to the view so that it lays itself out again.
     */
    @JvmStatic
    fun setBottomMargin(view: View?, marginBottom: Int) {
        (view?.layoutParams ?: return).apply {
            (this as? ViewGroup.MarginLayoutParams ?: return).apply {
                bottomMargin = marginBottom
                view.layoutParams = this@apply
            }
        }
    }

    @JvmStatic
    fun setTopMargin(view: View?, marginTop: Int) {
        (view?.layoutParams ?: return).apply {
            (this as? ViewGroup.MarginLayoutParams ?: return).apply {
                topMargin = marginTop
                view.layoutParams = this@apply
            }
        }
    }

    @JvmStatic
    fun setEndMargin(view: View?, marginEnd: Int) {
        (view?.layoutParams ?: return).apply {
            (this as? ViewGroup.MarginLayoutParams ?: return).apply {
                this.marginEnd = marginEnd
                view.layoutParams = this@apply
            }
        }
    }

    fun setBottomPadding(view: View?, paddingBottom: Int) {
        setBottomPaddingRelative(view, paddingBottom)
    }

    @JvmStatic
    fun setBottomPaddingRelative(view: View?, paddingBottom: Int) {
        // Padding is left alone while the view has no layout params. Relative padding keeps start
        // and end correct in right-to-left layouts.
        view?.let { view ->
            if (view.layoutParams == null) {
                return
            }
            view.setPaddingRelative(
                view.paddingStart,
                view.paddingTop,
                view.paddingEnd,
                paddingBottom
            )
        }
    }

    @JvmStatic
    fun setStartPadding(view: View?, paddingStart: Int) {
        view?.let { view ->
            if (view.layoutParams == null) {
                return
            }
            view.setPaddingRelative(
                paddingStart,
                view.paddingTop,
                view.paddingEnd,
                view.paddingBottom
            )
        }
    }

    /**
     * A null view reads as 0.
     */
    fun getBottomPadding(view: View?) = view?.paddingBottom ?: 0

    @JvmStatic
    fun setLayoutWidth(view: View?, width: Int) {
        (view?.layoutParams ?: return).also { layoutParams ->
            layoutParams.width = width
            // Assigning the same object back is what makes the view request a new layout.
            view.layoutParams = layoutParams
        }
    }

    @JvmStatic
    fun setLayoutHeight(view: View?, height: Int) {
        (view?.layoutParams ?: return).also { layoutParams ->
            layoutParams.height = height
            view.layoutParams = layoutParams
        }
    }

    @JvmStatic
    fun getLayoutHeight(view: View?): Int {
        // The result can be MATCH_PARENT (-1) or WRAP_CONTENT (-2) as well as a pixel size. It is
        // 0 when the view or its params are null.
        return view?.layoutParams?.height ?: 0
    }

    @JvmStatic
    fun getEndMargin(view: View?): Int {
        return (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0
    }

    @VisibleForTesting
    fun getViewHeight(view: View) = view.measuredHeight

    @VisibleForTesting
    fun getViewWidth(view: View, exact: Boolean = false) =
        if (exact && view is TextView) {
            // This is the width of the whole text on one line, without padding, cut down to an
            // int. Other views, or exact = false, use the measured width.
            Layout.getDesiredWidth(view.text, view.paint).toInt()
        } else {
            view.measuredWidth
        }

    @JvmStatic
    fun setHorizontalPadding(view: View?, paddingHorizontal: Int) {
        view?.let { view ->
            if (view.layoutParams == null) {
                return
            }
            // The same value goes to both start and end. Top and bottom stay as they are.
            view.setPaddingRelative(
                paddingHorizontal,
                view.paddingTop,
                paddingHorizontal,
                view.paddingBottom
            )
        }
    }

    @JvmStatic
    fun setViewHeight(view: View?, height: Int) {
        setLayoutHeight(view, height)
    }

    @JvmStatic
    fun setNavigationItemLayoutType(view: COUINavigationView?, type: Boolean) {
        // true maps to item layout type 1 and false to 0. Errors from the call are logged and not
        // rethrown.
        runCatching {
            view?.setItemLayoutType(
                if (type) {
                    1
                } else {
                    0
                }
            )
        }.onFailure {
            LogUtils.error(TAG, "setItemLayoutType error ${it.message}")
        }
    }

    @JvmStatic
    fun <T, V : View> findParentOfType(view: V?, cls: Class<T>): T? {
        // The search starts at the parent, so the view itself is never returned.
        val parent: ViewParent = view?.parent ?: return null

        if (cls.isInstance(parent)) {
            @Suppress("UNCHECKED_CAST")
            return parent as T
        }
        // The walk stops with null at the first parent that is not a View, such as the root of the
        // hierarchy.
        return (parent as? View)?.let { findParentOfType(it, cls) }
    }

    @JvmStatic
    fun setChildVisibility(view: View?, @IdRes childId: Int, visibility: Int) {
        view?.findViewById<View>(childId)?.visibility = visibility
    }

    /**
     * These four style setters choose the OS14 text appearance when
     * OplusVersion.isOplusOs30OrLater() is true, otherwise the OS13 one.
     */
    @JvmStatic
    fun setAddAccountTitleStyle(titleView: TextView?) {
        titleView?.setTextAppearance(
            if (OplusVersion.isOplusOs30OrLater()) {
                R.style.TitleStyle_AddAccountOS14
            } else {
                R.style.TitleStyle_AddAccountOS13
            }
        )
    }

    @JvmStatic
    fun setAddAccountSubTitleStyle(subTitleView: TextView?) {
        subTitleView?.setTextAppearance(
            if (OplusVersion.isOplusOs30OrLater()) {
                R.style.SubTitleStyle_AddAccountOS14
            } else {
                R.style.SubTitleStyle_AddAccountOS13
            }
        )
    }

    @JvmStatic
    fun setConversationListTitleStyle(titleView: TextView?) {
        titleView?.setTextAppearance(
            if (OplusVersion.isOplusOs30OrLater()) {
                R.style.TitleStyle_ConversationListOS14
            } else {
                R.style.TitleStyle_ConversationListOS13
            }
        )
    }

    @JvmStatic
    fun setConversationListSubTitleStyle(subTitleView: TextView?) {
        subTitleView?.setTextAppearance(
            if (OplusVersion.isOplusOs30OrLater()) {
                R.style.SubTitleStyle_ConversationListOS14
            } else {
                R.style.SubTitleStyle_ConversationListOS13
            }
        )
    }

    @JvmStatic
    fun setConversationListTitleLayout(titleLayout: View?) {
        titleLayout ?: return

        // Minimum height and bottom padding both follow the OS check. The padding is skipped when
        // the layout has no layout params.
        if (OplusVersion.isOplusOs30OrLater()) {
            titleLayout.minimumHeight =
                ResourcesUtils.getDimensionPixelSize(R.dimen.conversation_list_title_height)
            setBottomPaddingRelative(
                titleLayout,
                ResourcesUtils.getDimensionPixelSize(R.dimen.title_text_padding)
            )
        } else {
            titleLayout.minimumHeight =
                ResourcesUtils.getDimensionPixelSize(R.dimen.conversation_list_title_height_13)
            setBottomPaddingRelative(
                titleLayout,
                ResourcesUtils.getDimensionPixelSize(R.dimen.title_text_padding_13)
            )
        }

    }

    /**
     * 跳过返回动画
     */
    @JvmStatic
    fun skipBackAnimation(activity: Activity?) {
        // Any failure in OplusViewSeamless is logged, so it never reaches the caller.
        runCatching {
            OplusViewSeamless.skipBackAnim(activity)
        }.onFailure {
            LogUtils.error(TAG, "skipBackAnim exception: ${it.message}")
        }
    }

    @JvmStatic
    fun isViewRtl(view: View): Boolean {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL
    }

    fun View.isRtl(): Boolean = isViewRtl(this)

    /**
     * 判断当前手机语言是否是布局为从右到左的语言
     */
    @JvmStatic
    fun isLocaleRtl(): Boolean {
        // This reads the default locale, not a view's resolved
        // direction.
        return View.LAYOUT_DIRECTION_RTL == TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
    }

    /**
     * 设置悬浮按钮的右侧边距
     */
    @JvmStatic
    fun setFloatingButtonPaddingEnd(fab: View?) {
        fab ?: return

        // Large is checked before medium, so a screen that counts as both gets the large size. The
        // value is applied as the end margin.
        val fabPadding = if (ScreenUtils.isLargeScreen(fab.context)) {
            R.dimen.floating_button_padding_end_large
        } else if (ScreenUtils.isMediumScreen(fab.context)) {
            R.dimen.floating_button_padding_end_medium
        } else {
            R.dimen.floating_button_padding_end_small
        }
        setEndMargin(fab, ResourcesUtils.getDimensionPixelSize(fabPadding))
    }

    @JvmStatic
    @JvmOverloads
    fun applyIndent(
        activity: Activity?,
        applyView: View?,
        existPadding: Int =
            ResourcesUtils.getDimensionPixelOffset(R.dimen.small_border_margin),
        params: IndentParams = IndentParams(),
    ) {
        if (activity == null || applyView == null) return


        val momIns = UIConfigMonitor.sharedInstance
        // UIConfigMonitor keeps its config and column count per activity, looked up by the
        // activity's hashCode.
        val activityID: Int = activity.hashCode()
        val cfg = momIns.getUIConfig(activityID)
        val col = momIns.getColumnCount(activityID)

        applyConfigIndentParams(cfg, col, applyView, existPadding, params)
    }

    @JvmStatic
    @JvmOverloads
    fun applyConfigIndentParams(
        cfg: UIConfig?,
        col: Int,
        applyView: View?,
        existPadding: Int =
            ResourcesUtils.getDimensionPixelOffset(R.dimen.small_border_margin),
        params: IndentParams = IndentParams(),
    ) {
        // The given params object is changed in place. Callers that pass their own object will see
        // these fields overwritten.
        applyView?.let {
            // width is 0 before the view has been laid out, so the indent is computed for a
            // zero-wide layout.
            params.layoutWidth = it.width
            params.existMargin = existPadding
            params.uiConfig = cfg
            params.colCount = col

            // Example: an indent of 24 with times = 2 gives 48 px of padding on each side.
            val indent = UIConfigMonitor.getIndent(params) * params.times

            // setPadding sets left and right, not start and end, so both sides must stay equal for
            // RTL layouts to look the same.
            it.setPadding(indent, it.paddingTop, indent, it.paddingBottom)
        }
    }

    /**
     * 列表的底部让出导航栏：底部内边距为布局给的内边距加上导航栏的高度，随窗口变化更新
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun applyInsets(context: Context, view: View) {
        // The padding is captured once, before any insets arrive. Later dispatches therefore
        // replace the navigation-bar part instead of adding to it: 16 + 48 gives 64 on every pass.
        val layoutPaddingBottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val navigationBottom =
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight,
                layoutPaddingBottom + navigationBottom)
            // Not consumed, so the children still get the insets.
            insets
        }
        // This asks for insets right away, so the padding is set without waiting for the next
        // window change.
        ViewCompat.requestApplyInsets(view)
    }

    /**
     * 内容让出状态栏：顶部内边距为状态栏的高度加[extraTop]
     */
    @JvmStatic
    fun applyStatusBarInsets(activity: Activity?, view: View?, extraTop: Int) {
        if (activity == null || view == null) return
        // Setting the listener replaces any insets listener the view already had.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val statusBarTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            // The top is written as an absolute value, so repeated dispatches do not add up. The
            // insets are returned unconsumed.
            v.setPadding(v.paddingLeft, statusBarTop + extraTop, v.paddingRight, v.paddingBottom)
            insets
        }
        ViewCompat.requestApplyInsets(view)
    }

    /**
     * 列表两侧按窗口的栅格缩进，内容可滚入内边距
     */
    @JvmStatic
    fun setRecyclerInsets(activity: Activity?, recyclerView: ViewGroup?) {
        recyclerView ?: return
        applyIndent(activity, recyclerView)
        // With clipToPadding off, list items can scroll into the indent padding instead of being
        // cut off at it.
        recyclerView.clipToPadding = false
    }

    /**
     * 底部按钮区：两侧与内容一样缩进，底部让出[bottomInset]再留[bottomGap]
     */
    @JvmStatic
    fun adaptBottomPanel(activity: Activity?, panel: View?, bottomInset: Int, bottomGap: Int) {
        if (activity == null || panel == null) return
        applyIndent(activity, panel)
        // Example: bottomInset 48 and bottomGap 16 give 64 px of bottom padding.
        setBottomPadding(panel, bottomInset + bottomGap)
    }

    /**
     * 设置Guideline的位置
     *
     * @param guideline   目标Guideline
     * @param guideBegin  参考线的起始位置
     */
    @JvmStatic
    fun setGuideBegin(guideline: Guideline?, guideBegin: Int) {
        val guideLineParams =
            guideline?.layoutParams as? ConstraintLayout.LayoutParams ?: return

        // guideEnd is cleared first so that guideBegin decides the guideline's place. setGuideEnd
        // does the same the other way round.
        guideLineParams.guideEnd = ConstraintLayout.LayoutParams.UNSET
        guideLineParams.guideBegin = guideBegin
        guideline.layoutParams = guideLineParams
    }

    /**
     * 设置Guideline的位置
     *
     * @param guideline  目标Guideline
     * @param guideEnd   参考线距结束边的距离
     */
    @JvmStatic
    fun setGuideEnd(guideline: Guideline?, guideEnd: Int) {
        val guideLineParams =
            guideline?.layoutParams as? ConstraintLayout.LayoutParams ?: return

        guideLineParams.guideBegin = ConstraintLayout.LayoutParams.UNSET
        guideLineParams.guideEnd = guideEnd
        guideline.layoutParams = guideLineParams
    }

    /**
     * 防止View快速点击的问题
     *
     * @param minimumInterval 点击后延迟执行的时间间隔
     * @param clickListener   点击事件
     */
    @JvmStatic
    fun View?.setThrottledClickListener(
        minimumInterval: Long = 200,
        clickListener: View.OnClickListener,
    ) {
        // A click that ClickEventUtils reports as rapid is dropped. Otherwise the keyboard is
        // closed and the listener runs after minimumInterval milliseconds through the view's
        // message queue.
        this?.setOnClickListener { clickView: View ->
            if (ClickEventUtils.isRapidClick) return@setOnClickListener
            KeyboardUtils.closeSoftInput(clickView)
            fun invokeClickEvent() {
                clickListener.onClick(clickView)
            }

            clickView.postDelayed(::invokeClickEvent, minimumInterval)
        }
    }

    /**
     * 点击SnackBar以外的区域时关闭SnackBar
     *
     * @param snackBar  displayed view
     * @param event clicked event
     * @return true means dismiss
     */
    @JvmStatic
    fun dismissSnackBarOnOutsideTouch(snackBar: COUISnackBar?, event: MotionEvent?): Boolean {
        if (snackBar == null) return false
        // A null event counts as a touch outside, so a shown snack bar is dismissed.
        if (snackBar.isShown && (event == null || !isPointInViewBounds(
                snackBar, event.x.toInt(), event.y.toInt()
            ))
        ) {
            snackBar.dismiss()
            return true
        }

        return false
    }

    @VisibleForTesting
    fun getWindowLocation(view: View): Pair<Int, Int> {
        // getLocationInWindow fills index 0 with x and index 1 with y.
        val locations = intArrayOf(0, 0)
        view.getLocationInWindow(locations)

        return Pair(locations[0], locations[1])
    }


    /**
     * 通过View的消息队列执行[action]，并把该View作为参数传入
     */
    inline fun View?.postRun(crossinline action: (View) -> Unit) {
        // A null receiver posts nothing. The action gets the same view it was posted on.
        this?.let { view ->
            view.post { action(view) }
        }
    }

    /**
     * 延迟[delayMillis]毫秒后执行[action]，并把该View作为参数传入
     */
    inline fun View?.postDelayedRun(delayMillis: Long, crossinline action: (View) -> Unit) {
        this?.let { view ->
            view.postDelayed({ action(view) }, delayMillis)
        }
    }
}
