/*
 * Keeps released web views in a list for reuse. release resets a view and appends it; acquire
 * returns the oldest pooled view, detached from its parent, or builds a new one; destroy and
 * destroyAll tear views down.
 */
package com.norvavio.multiwindow.detailcontent

import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebViewClient
import com.velberia.mail.browse.MessageWebView as ConversationWebView

object WebViewPool {
    val tag = "WebViewPool"
    private var pool = mutableListOf<ConversationWebView>()

    /**
     * Exceptions are swallowed so destroyAll still reaches the remaining views.
     */
    private fun destroyInternal(webView: ConversationWebView) {
        try {
            reset(webView)

            val parent = webView.parent
            if (parent is ViewGroup) {
                parent.removeView(webView)
            }
            webView.destroy();
        } catch (e: Exception) {
            // errors while tearing down the web view are ignored
        }
    }

    private fun newWebView(context: Context): ConversationWebView {
        return ConversationWebView(context)
    }

    /**
     * Clears per-message state: blank page, 100% zoom, plain client, and no listeners, child views
     * or JavaScript interfaces.
     */
    private fun reset(webView: ConversationWebView) {
        webView.settings.textZoom = 100

        webView.webViewClient = WebViewClient()
        webView.stopLoading();

        webView.clearHistory();
        webView.clearCache(false);
        webView.loadUrl("about:blank");

        webView.setOnClickListener(null)
        webView.setOnLongClickListener(null)
        webView.setOnDragListener(null)

        webView.removeAllViews();

        webView.removeJavascriptInterface("mailJs");
        webView.removeJavascriptInterface("imagelongclicklistener");
    }

    fun acquire(context: Context): ConversationWebView {
        val webView = if (pool.isEmpty()) {
            // The context matters only for new views; pooled views keep their own.
            newWebView(context)
        } else {
            // removeFirst needs this API level, so older releases use removeAt(0); both take the
            // oldest view.
            val webView = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                pool.removeFirst()
            } else {
                pool.removeAt(0)
            }

            val parent = webView.parent
            if (parent is ViewGroup) {
                parent.removeView(webView)
            }

            webView
        }

        return webView
    }

    fun destroy(webView: ConversationWebView?) {
        if (webView != null) {
            destroyInternal(webView)
            pool.remove(webView)
        }
    }

    fun destroyAll() {
        pool.iterator().apply {
            while (hasNext()) {
                val webView = next()
                destroyInternal(webView)
                remove()
            }
        }
    }

    fun release(webView: ConversationWebView): Boolean {
        reset(webView)
        // A view released twice enters the pool twice.
        return pool.add(webView)
    }
}
