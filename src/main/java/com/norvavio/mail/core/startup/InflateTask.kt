/*
 * Pre-inflates a fixed list of layouts asynchronously at startup, under the main and
 * conversation-list themes, and hands each view out once through obtainView. Each finished view is
 * cached with the dark-mode flag captured when start ran. obtainView returns the view only if dark
 * mode still matches, and it removes the entry either way, so a second call for the same layout
 * gets null.
 */
package com.norvavio.mail.core.startup

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.view.ContextThemeWrapper
import com.android.email.R
import com.velberia.mail.utils.Utils
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.asynclayoutinflater.view.AsyncLayoutInflater.OnInflateFinishedListener

object InflateTask : ITask, OnInflateFinishedListener {

    private const val TAG = "InflateTask"

    //<layoutId,Pair<View,isDarkMode>>
    private val viewCache = SparseArray<Pair<View, Boolean>>()

    /**
     * Set in start before any inflate is queued, then read by the inflation callbacks.
     */
    private var isDarkMode = false

    override fun start(context: Context) {
        val themeWrapper = ContextThemeWrapper(context, R.style.main_theme)
        val fragmentThemeWrapper =
            ContextThemeWrapper(themeWrapper, R.style.Theme_ConversationListFragment)
        val inflater = AsyncLayoutInflater(fragmentThemeWrapper)
        isDarkMode = Utils.isDarkMode()
        // Only the keys are used here; the string values are not read.
        LAYOUT_MAP.keys.forEach {
            inflater.inflate(it, null, this)
        }
    }

    override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
        // The lock object is InflateTask itself, the same one obtainView uses, so cache reads and
        // writes never overlap.
        synchronized(this) {
            viewCache.append(resid, Pair(view, isDarkMode))
        }
    }

    @JvmStatic
    fun obtainView(@LayoutRes layoutId: Int): View? {
        synchronized(InflateTask) {
            // Example: a view inflated in light mode whose app is now dark has false against true,
            // so null is returned and the stale view is dropped; the caller must inflate on its
            // own.
            val result = if (viewCache[layoutId]?.second == Utils.isDarkMode()) {
                viewCache[layoutId]?.first
            } else {
                null
            }
            viewCache.remove(layoutId)
            return result
        }
    }

    private val LAYOUT_MAP = hashMapOf<Int, String>(
        Pair(R.layout.custom_action_bar, "custom_action_bar"),
        Pair(R.layout.fragment_placeholder, "fragment_placeholder"),
        Pair(R.layout.conversation_list, "conversation_list"),
        Pair(R.layout.actionbar_conversation_list_n, "actionbar_conversation_list_n"),

        )
}
