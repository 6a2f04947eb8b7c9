/*
 * Base preference fragment that sets the first list row to the app bar's height minus the toolbar
 * divider, so the list header lines up with the app bar. setupHeader runs after the view is
 * created and on every configuration change. It points the status bar placeholder at the app bar's
 * first child and refreshes it, then either sizes the cached header row or, when none is cached,
 * waits for a global layout pass that captures row 0. onCreateView registers for UI config changes
 * through bindListContainer, and onDestroyView unregisters and drops the cached header, so each
 * new view captures its own header.
 */
package com.android.email.base

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.VisibleForTesting
import androidx.core.view.get
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.email.R
import com.android.email.ui.StatusBarPlaceholderHelper
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.uiconfig.OnUIConfigChangeListener
import com.android.email.utils.uiconfig.UIConfigMonitor
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.preference.COUIPreferenceWithAppbarFragment
import com.garberex.responsiveui.config.UIConfig
import com.google.android.material.appbar.AppBarLayout

/**
 * <pre>
 *     desc   : Base class for PreferenceFragment, sizes the first list item to the app bar
 * </pre>
 */
@Suppress("connt-resolve")
abstract class BasePreferenceFragment : COUIPreferenceWithAppbarFragment(),
    OnUIConfigChangeListener {
    private val statusBarHelper = StatusBarPlaceholderHelper()
    /**
     * One-shot listener: while the list is empty it returns and stays registered, and it removes
     * itself once it has captured row 0 and sized it.
     */
    private val listViewLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (listView.childCount <= 0) {
                LogUtils.debug("BasePreferenceFragment",
                    "global layout, list count is 0, return")
                return
            }
            val view = this@BasePreferenceFragment.view!!
            val appBarLayout = view.findViewById<AppBarLayout>(R.id.appbar_layout)
            headerView = listView[0]
            updateHeaderView(appBarLayout)
            listView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    /**
     * setupHeader reads the app bar again, since its height can differ after the change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onRefreshUI()
        setupHeader()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The list container is looked up in the view that the superclass built.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        bindListContainer(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterUIConfigListener()
        // Cleared so that setupHeader on the next view waits for a fresh layout instead of
        // resizing a row of the old list.
        headerView = null
    }

    /**
     * Registers the listener of UI config changes.
     */
    fun registerUIConfigListener() {
        // The key is used to identify the listeners within the same Activity.
        UIConfigMonitor.sharedInstance.addListener(activity?.hashCode() ?: 0, this)
    }

    @VisibleForTesting
    fun bindListContainer(view: View?) {
        // Each onCreateView adds the listener here; onDestroyView removes it.
        registerUIConfigListener()
        // Null when the view is null or has no android.R.id.list_container.
        listContainer = view?.findViewById(android.R.id.list_container)
    }

    // Unregister config listener.
    fun unregisterUIConfigListener() {
        UIConfigMonitor.sharedInstance.removeListener(this)
    }


    /**
     * Hook run on every resume and configuration change; it does nothing by default.
     */
    protected open fun onRefreshUI() {
    }

    override fun onResume() {
        super.onResume()
        onRefreshUI()
    }

    override fun onUIConfigChanged(uiConfig: UIConfig, windowWidthDp: Int) {
        // Currently not used
    }

    /**
     * Posts [action] with the view of the item at [position], if the list has that many items.
     */
    fun runOnItemAt(position: Int, action: ((View?) -> Unit)?) {
        // Negative positions and positions at or past itemCount do nothing; for example, position
        // 5 with 5 items returns here. A layout manager that is not a LinearLayoutManager returns
        // here too.
        if (position < 0) {
            return
        }
        val layoutManager = listView.layoutManager
        val linearLayoutManager = layoutManager as? LinearLayoutManager
        if (linearLayoutManager == null || linearLayoutManager.itemCount <= position) {
            return
        }
        // The lookup runs on a later main-loop pass, and the action gets null if that row is not
        // laid out then.
        listView.post { action?.invoke(linearLayoutManager.findViewByPosition(position)) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (listView as COUIPercentWidthRecyclerView).setPercentIndentEnabled(false)
        setupHeader()
    }


    private fun setupHeader() {
        val rootView = view
        rootView?.let { root ->
            val appBarLayout = root.findViewById<AppBarLayout>(R.id.appbar_layout)
            // The placeholder is taken from the app bar's first child once per view; later calls
            // keep the view set earlier.
            if (statusBarHelper.getPlaceholderView() == null || statusBarHelper.getAppBarLayout() !== appBarLayout) {
                statusBarHelper.setPlaceholderView(appBarLayout.getChildAt(0))
            }
            // Set after the placeholder check, so the comparison above sees the app bar from the
            // previous call.
            statusBarHelper.setAppBarLayout(appBarLayout)
            statusBarHelper.refreshPlaceholder()
            // With no cached header the rows may not exist yet, so sizing waits for the next
            // global layout.
            if (headerView == null) {
                listView.viewTreeObserver.addOnGlobalLayoutListener(listViewLayoutListener)
            } else {
                updateHeaderView(appBarLayout)
            }
        }
    }

    // Sets the height of the first list item to the app bar height minus the divider.
    private fun updateHeaderView(appBarLayout: AppBarLayout) {
        // An empty list has no header to size; the call is dropped, not retried.
        if (listView.childCount <= 0) {
            return
        }
        // The work runs on a later main-loop pass, so the app bar's height is read then, not at
        // call time.
        listView.post {
            if (headerView == null) {
                headerView = listView[0]
            }
            val header = headerView ?: return@post
            if (header.isAttachedToWindow) {
                // For example, a 300 px app bar with a 2 px divider sets the row to 298 px; a
                // height at or below the divider leaves the row unchanged.
                val appBarHeight = appBarLayout.measuredHeight -
                        ResourcesUtils.getDimensionPixelOffset(com.oplus.sauaar.R.dimen.toolbar_divider_height)
                if (appBarHeight > 0) {
                    val layoutParams = (header.layoutParams as RecyclerView.LayoutParams)
                    layoutParams.height = appBarHeight
                    header.setLayoutParams(layoutParams)
                }
            } else {
                // A detached header is sized when it is next attached, and the listener removes
                // itself so it fires only once.
                header.addOnAttachStateChangeListener(
                    object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) {
                            header.removeOnAttachStateChangeListener(this)
                            val appBarHeight = appBarLayout.measuredHeight -
                                    ResourcesUtils.getDimensionPixelOffset(com.oplus.sauaar.R.dimen.toolbar_divider_height)
                            if (appBarHeight > 0) {
                                val layoutParams = v.layoutParams as RecyclerView.LayoutParams
                                layoutParams.height = appBarHeight
                                v.layoutParams = layoutParams
                            }
                        }

                        override fun onViewDetachedFromWindow(v: View) {
                        }
                    })
            }
        }
    }

    /**
     * Set in bindListContainer; this class only stores it.
     */
    var listContainer: View? = null
    /**
     * First list row, captured by the layout listener or by updateHeaderView; null until then and
     * again after onDestroyView.
     */
    private var headerView: View? = null

    companion object
}
