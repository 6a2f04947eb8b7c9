/*
 * Lets the export controller show and hide a progress dialog in the screen that owns it.
 */
package com.android.email.debug

interface ExportListener {
    fun showDialog()
    fun dismissDialog()
}
