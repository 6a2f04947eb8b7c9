/*
 * Remembers whether a view asked to fit system windows, keeps that flag across saved state, and
 * re-applies it so the view stops fitting system windows while its activity is in split screen.
 * Callers attach a view first; restoreState may then replace the flag from a bundle, and
 * applyFitsSystemWindows acts only on the attached view, doing nothing after reset or when the
 * flag is false.
 */
package com.android.email.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.View

class FitsSystemWindowsHandler {

    var view: View? = null
    var fitsSystemWindows: Boolean = false

    fun reset() {
        view = null
    }

    fun attach(view: View) {
        this.view = view
        this.fitsSystemWindows = view.getFitsSystemWindows()
    }

    fun restoreState(bundle: Bundle?) {
        if (bundle != null) {
            fitsSystemWindows = bundle.getBoolean(KEY_FITS_SYSTEM_WINDOWS)
        }
    }

    fun saveState(bundle: Bundle?) {
        if (bundle != null) {
            bundle.putBoolean(KEY_FITS_SYSTEM_WINDOWS, fitsSystemWindows)
        }
    }

    fun applyFitsSystemWindows() {
        if (fitsSystemWindows && isMultiWindowSupported()) {
            // 在分屏状态下禁止设置 FitsSystemWindows
            val inMultiWindowMode = isInMultiWindowMode(view?.context)
            view?.setFitsSystemWindows(!inMultiWindowMode)
        }
    }

    companion object {
        private const val KEY_FITS_SYSTEM_WINDOWS = "KEY_FITS_SYSTEM_WINDOWS"
    }

}

/** Split screen came with Android N (API 24). */
private fun isMultiWindowSupported(): Boolean = AndroidVersion.isAtLeast(24)

/** Whether the activity that [context] belongs to is in split screen. */
private fun isInMultiWindowMode(context: Context?): Boolean {
    var ctx = context
    // Unwraps ContextWrapper layers down to the first Activity; a context with no Activity beneath
    // it counts as not in split screen.
    while (ctx is ContextWrapper && ctx !is Activity) {
        ctx = ctx.baseContext
    }
    return (ctx as? Activity)?.isInMultiWindowMode == true
}
