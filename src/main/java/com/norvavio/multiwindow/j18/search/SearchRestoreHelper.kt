/*
 * Restores a pending search by restarting the fragment's action mode and putting the saved query
 * back into its search field.
 */
package com.norvavio.multiwindow.j18.search

import android.text.TextUtils
import com.norvavio.multiwindow.action.platform.isPadOrJ18
import com.norvavio.multiwindow.ui.BaseFragment

object SearchRestoreHelper {
    @JvmStatic
    fun tryToRestore(queryKey: String?, callback: WpSearchActionModeCallback?, fragment: BaseFragment?) {
        if (TextUtils.isEmpty(queryKey) || !isPadOrJ18() || fragment == null) return
        val view = fragment.requireView()
        // Posting defers the restore until the view's queued work runs, after this call has
        // returned.
        view.post {
            fragment.startActionMode(callback)
            callback?.getSearchEditText()?.apply {
                setText(queryKey)
                setSelection(text.length)
            }
        }
    }
}
