/*
 * Search action mode callback that also hands out its search EditText.
 */
package com.norvavio.multiwindow.j18.search

import android.widget.EditText
import miuix.view.SearchActionMode

interface WpSearchActionModeCallback : SearchActionMode.Callback {
    fun getSearchEditText(): EditText
}
