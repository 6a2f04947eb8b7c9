package com.android.email.browse

import android.view.ContextMenu
import android.view.View

/**
 * Long-press menu listener of a conversation's web view. While the split-window mask covers the
 * conversation, the menu is left empty, so it does not show.
 */
class WebViewContextMenu : View.OnCreateContextMenuListener {

    private var showMask = false

    fun setShowMask(showMask: Boolean) {
        this.showMask = showMask
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        if (showMask) {
            menu.clear()
        }
    }
}
