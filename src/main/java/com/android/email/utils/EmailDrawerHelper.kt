/*
 * Keeps the toolbar's start or end margin and the drawer's enabled state in step with a numeric
 * drawer mode, screen size and orientation. Construction registers it as a drawer listener,
 * restores saved state, computes the mode and applies margin and drawer state. Afterwards drawer
 * callbacks drive it. Slides move the margin and may toggle the drawer by slide direction, while
 * position and configuration changes recompute both.
 */
package com.android.email.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.Toolbar
import com.android.email.R
import com.android.email.providers.Folder
import com.android.email.ui.ActivityController
import com.android.email.ui.BaseActivityController
import com.android.email.ui.DrawerController
import com.android.email.ui.ViewMode
import com.android.email.view.DrawerListener
import kotlin.jvm.JvmStatic

class EmailDrawerHelper(
    private val toolbar: Toolbar,
    private val activityController: BaseActivityController,
    savedInstanceState: Bundle?,
) : DrawerListener{

    companion object {
        // Maps the activity state, folder and view mode to a drawer mode.
        @JvmStatic
        fun computeDrawerMode(viewMode: Int, folder: Folder?, activity: ActivityController): Int {
            // The first matching branch wins, so search beats selection: a controller in search
            // with a selection in conversation mode yields 6. FILTER_LIST and a search folder
            // outside conversation mode both yield 4.
            return when {
                activity.isInSearch -> 6
                activity.hasSelection() -> 5
                folder != null && folder.isSearch() && !ViewMode.isConversationMode(viewMode) -> 4
                viewMode == ViewMode.CONVERSATION -> 2
                viewMode == ViewMode.SEARCH_RESULTS_LIST -> 3
                viewMode == ViewMode.SEARCH_RESULTS_CONVERSATION -> 7
                viewMode == ViewMode.FILTER_LIST -> 4

                viewMode == ViewMode.SEARCH_SUGGESTIONS || viewMode == ViewMode.SEARCH_NO_RESULT -> 3

                else -> 1
            }
        }

        @JvmStatic
        fun computeDrawerModeForController(activity: BaseActivityController): Int {
            // Uses its own numbering: conversation modes give 3 and list modes give 2 here,
            // whereas computeDrawerMode gives 2 for CONVERSATION, so results of the two methods
            // are not interchangeable.
            return when {
                activity.isInSearch -> 6
                activity.hasSelection() -> 5
                activity.folder != null && activity.folder.isSearch() -> 4
                ViewMode.isConversationMode(activity.viewMode.mode) -> 3

                ViewMode.isListMode(activity.viewMode.mode) -> 2

                else -> 1
            }
        }
    }

    val maxMargin: Int by lazy {
        ResourcesUtils.getDimensionPixelOffset(R.dimen.drawer_toolbar_margin_start)
    }

    val toolbarLayoutParams: ViewGroup.MarginLayoutParams by lazy {
        // The cast throws if the toolbar's layout params are not margin params; the same object is
        // mutated and reassigned on each margin update.
        toolbar.layoutParams as ViewGroup.MarginLayoutParams
    }

    val drawerController: DrawerController by lazy {
        activityController.drawerController
    }

    /**
     * Filled on the first margin update with the toolbar's RTL flag; true makes updates set the
     * end margin instead of the start margin.
     */
    var lastOpenState: Boolean? = null
    var isLargeScreen = ScreenUtils.isLargeScreen(activityController.mContext)
    var drawerMode = 1

    /**
     * Last slide offset seen, compared with the next one to tell whether the drawer is opening.
     */
    var slideOffset = 0f

    /**
     * Must stay below the property declarations: initializers run in source order, so an earlier
     * init block would see isLargeScreen as false and then have drawerMode reset to 1.
     */
    init {
        init(savedInstanceState)
    }

    @VisibleForTesting
    fun init(savedInstanceState: Bundle?) {
        drawerController.addListener(this)
        restoreDrawerState(savedInstanceState)
        drawerMode = computeDrawerMode(viewMode, folder, controller)
        refreshMargin()
        syncDrawerState()
    }

    @VisibleForTesting
    fun shouldAdjustMargin(): Boolean {
        return if (isLargeScreen) {
            drawerMode == 1
                    || drawerMode == 2
        } else {
            false
        }
    }

    @VisibleForTesting
    fun shouldDrawerBeOpen(): Boolean {
        return if (isLargeScreen) {
            drawerController.isOpen
                    || drawerMode == 1
                    || drawerMode == 2
        } else {
            if (ScreenUtils.isLandscape(context)) {
                drawerMode == 1
                        || drawerMode == 2
            } else {
                drawerMode == 1
            }
        }
    }

    @VisibleForTesting
    fun shouldCloseOnSlide(offset: Float): Boolean {
        return isPastThreshold(offset)
                && isLargeScreen
                && drawerMode != 1
                && drawerMode != 2
    }

    @VisibleForTesting
    fun updateToolbarMargin(offset: Float) {
        val view = toolbar
        if (lastOpenState == null) {
            lastOpenState = ViewUtils.isViewRtl(view)
        }
        // With maxMargin 100, offset 0.25 gives 75 and offset 1 gives 0; toInt truncates
        // fractions.
        val pxSlideOffset = ((1 - offset) * maxMargin).toInt()
        if (lastOpenState == true) {
            toolbarLayoutParams.setMarginEnd(pxSlideOffset)
        } else {
            toolbarLayoutParams.setMarginStart(pxSlideOffset)
        }
        view.layoutParams = toolbarLayoutParams
    }

    @VisibleForTesting
    fun updateDrawerOpenState(offset: Float) {
        // A rising offset means the drawer is opening, so it is enabled; an equal or falling
        // offset disables it.
        val isDrawerOpen = slideOffset < offset
        drawerController.setDrawerEnabled(isDrawerOpen)
    }

    @VisibleForTesting
    fun syncDrawerState() {
        if (shouldDrawerBeOpen()) {
            drawerController.setDrawerEnabled(true)
        } else {
            drawerController.setDrawerEnabled(false)
        }
    }

    @VisibleForTesting
    fun refreshMargin() {
        // Applied whether or not shouldAdjustMargin holds; a target of 1 removes the margin and 0
        // gives the full maxMargin.
        updateToolbarMargin(computeTargetOffset())
    }

    override fun onDrawerClosed(drawerView: View) {
    }

    override fun onDrawerOpened(drawerView: View) {
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        this.onSlideProgress(slideOffset)
    }

    @VisibleForTesting
    fun isPastThreshold(offset: Float): Boolean {
        // The threshold depends on direction: going from 0.1 to 0.2 is past because 0.2 >= 0.15,
        // while going from 0.3 down to 0.2 is not past until the offset falls below 0.15. Equal
        // offsets count as falling.
        return if (slideOffset < offset) {
            offset >= 0.15f
        } else {
            offset < 0.15f
        }
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    override fun onDrawerPositionChanged(newMode: Int) {
        LogUtils.debug(
            "EmailDrawerHelper",
            "drawer mode changed, oldMode = $drawerMode, newMode = $newMode"
        )
        drawerMode = newMode
        syncDrawerState()
        refreshMargin()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        isLargeScreen = ScreenUtils.isLargeScreen(activityController.mContext)
        syncDrawerState()
        refreshMargin()
    }

    @VisibleForTesting
    fun closeDrawerIfNeeded() {
        if (isLargeScreen && !drawerController.isOpen()) {
            drawerController.setOffscreenVisible(false)
        }
    }

    @VisibleForTesting
    fun restoreDrawerState(savedInstanceState: Bundle?) {
        // getBoolean returns false for a missing key, so the lockable fallback is used only when
        // there is no saved bundle at all.
        val isDrawerOpen = savedInstanceState?.getBoolean("drawer_open_state") ?: drawerController.isDrawerLockable()
        drawerController.setSwipeLocked(false)
        if (isDrawerOpen) {
            closeDrawerIfNeeded()
        }
    }

    fun saveState(outState: Bundle) {
        outState.putBoolean("drawer_open_state", drawerController.isOpen)
    }

    fun registerListener() {
        drawerController.removeListener(this)
    }

    @VisibleForTesting
    fun onSlideProgress(offset: Float) {
        if (shouldAdjustMargin()) {
            updateToolbarMargin(offset)
        }

        if (shouldCloseOnSlide(offset)) {
            updateDrawerOpenState(offset)
        }
        // Stored last because isPastThreshold and updateDrawerOpenState compare against the
        // previous offset. Storing it first would make every slide look like an equal, falling
        // offset.
        slideOffset = offset
    }

    @VisibleForTesting
    fun computeTargetOffset(): Float {
        return if (isLargeScreen) {
          if (drawerController.isOpen
                        || drawerMode != 1 && drawerMode != 2) {
                1f
            } else {
                0f
            }
        } else {
            if (ScreenUtils.isLandscape(context)) {
                if (drawerMode != 1 && drawerMode != 2) {
                    1f
                } else {
                    0f
                }
            } else {
                if (drawerMode != 1) 1f else 0f
            }
        }
    }

    val toolbarView: Toolbar get() = toolbar
    val controller: ActivityController get() = activityController
    /**
     * These getters read the controller on every access rather than caching values.
     */
    val viewMode: Int get() = activityController.viewMode.mode
    val folder: Folder? get() = activityController.folder
    val context: Context get() = activityController.mContext
}
