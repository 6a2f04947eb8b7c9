/*
 * Callback contract reporting whether the calendar permission was granted or denied.
 */
package com.android.email.permissions.callback

interface OnCalendarPermissionCallback {

    /**
     * 日历权限获取成功的回调方法
     */
    fun onCalendarPermissionGranted()

    /**
     * 日历权限被拒的回调方法
     */
    fun onCalendarPermissionDenied()

}
