/*
 * Declares a single-method callback for asking for contact permission.
 */
package com.android.email.permissions.listener

fun interface OnContactPermissionRequestListener {
    fun onRequestContactPermission()
}
