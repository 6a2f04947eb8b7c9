package com.android.email.login.callback

/**
 * <展示加载框通用接口>
 */
interface ILoadingBaseCallback {
    /**
     * 显示加载框
     * @param textResId 加载显示文本
     * @param type 加载类型
     * @param callback 加载框回调
     */
    fun showLoadingDialog(textResId: Int, type: Int, callback: ILoadingDialogCallback?)

    /**
     * 加载开始
     */
    fun onLoadingStart()

    /**
     * Empty companion, so extension functions can be declared on ILoadingBaseCallback.Companion.
     */
    companion object
}
