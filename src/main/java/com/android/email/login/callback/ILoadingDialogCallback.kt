/*
 * Callback that is told when a loading dialog is dismissed.
 */
package com.android.email.login.callback

interface ILoadingDialogCallback {
    /**
     * 加载框消失回调
     */
    fun onDismiss()
}
