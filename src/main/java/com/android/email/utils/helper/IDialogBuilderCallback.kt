/*
 * Lets a caller configure a COUIAlertDialogBuilder before DialogHelper shows it; it can be written
 * as a lambda.
 */
package com.android.email.utils.helper

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder

fun interface IDialogBuilderCallback {
    fun configure(builder: COUIAlertDialogBuilder)
}
