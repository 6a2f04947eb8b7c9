/*
 * Callback contract notified once the contacts permission has been granted.
 */
package com.android.email.permissions.callback

interface OnContactPermissionCallback {

    /**
     * 通讯录权限获取成功的回调方法
     */
    fun onContactPermissionGranted()

}
