package com.android.email.permissions.callback

/**
 * Callback receiving a request code and a single integer grant result for a storage permission
 * request.
 */
interface OnStoragePermissionCallback {
    fun onPermissionResult(requestCode: Int, grantResults: Int)
}
