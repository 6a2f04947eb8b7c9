/*
 * Checks whether a package is installed; any lookup failure means not installed.
 */
package com.android.email.install

import android.content.Context

fun String.isPackageInstalled(context: Context): Boolean {
    val pm = context.packageManager
    return kotlin.runCatching {
        pm.getPackageInfo(this, 0)
    }.isSuccess
}
