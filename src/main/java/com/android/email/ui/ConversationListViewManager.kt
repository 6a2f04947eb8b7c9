/*
 * Keeps one pre-inflated conversation list layout ready so a fragment can take a view without
 * waiting for inflation. acquireView hands out the cached view when there is one and otherwise
 * inflates on the calling thread. Either way it then starts an asynchronous inflation whose result
 * refills the one-slot cache, and clearViewCache empties that cache.
 */
package com.android.email.ui

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.annotation.VisibleForTesting
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.fragment.app.Fragment
import com.android.email.EmailApplication
import com.android.email.R
import kotlin.collections.ArrayDeque
import kotlin.jvm.JvmStatic

class ConversationListViewManager @VisibleForTesting private constructor() {
    private val layoutRes: Int = R.layout.conversation_list
    /**
     * Holds at most one view, because returnViewToCache clears it before adding. It is created on
     * first access.
     */
    val cacheViews: ArrayDeque<View> by lazy { ArrayDeque(1) }

    object SingletonHolder {
        val instance = ConversationListViewManager()
    }

    /**
     * Replaces any older prefetched view, so only the newest one is kept. The resourceId and
     * parent arguments are ignored.
     */
    private fun returnViewToCache(view: View, resourceId: Int, parent: ViewGroup?) {
        cacheViews.clear()
        cacheViews.addLast(view)
    }

    @MainThread
    fun acquireView(fragment: Fragment): View {
        val context = fragment.getSafeContext()
        // The cached view is removed before it is returned, so no two callers get the same view,
        // and a refill starts right away.
        cacheViews.takeIf { it.isNotEmpty() }?.removeFirst()?.run {
            prefetchViews(context)
            return this
        }

        return inflateView(context).also {
            prefetchViews(context)
        }
    }

    @VisibleForTesting
    fun prefetchViews(context: Context) {
        createAsyncInflater(context).inflate(layoutRes, null) { view, resourceId, parent ->
            if ((context as? Activity)?.isDestroyed != true) {
                returnViewToCache(view, resourceId, parent)
            }
        }
    }

    @VisibleForTesting
    fun createAsyncInflater(context: Context): AsyncLayoutInflater {
        return AsyncLayoutInflater(context)
    }

    fun clearViewCache() {
        cacheViews.clear()
    }

    @VisibleForTesting
    fun inflateView(context: Context): View {
        return LayoutInflater.from(context).inflate(layoutRes, null)
    }

    companion object {
        @JvmStatic
        fun getInstance() = SingletonHolder.instance

        @JvmStatic
        fun Fragment.getSafeContext(): Context {
            // Falls back to the application context when the fragment has no context, so inflation
            // can still run while it is not attached.
            return this.context ?: EmailApplication.getAppContext()
        }
    }
}
