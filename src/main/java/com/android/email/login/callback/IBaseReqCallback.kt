package com.android.email.login.callback

/**
 * Result callback for a request; onSuccess may receive null data, so implementers must handle it.
 */
interface IBaseReqCallback<T> {
    /**
     * 请求成功回调
     * @param data 返回的数据
     */
    fun onSuccess(data: T?)

    /**
     * 请求失败回调
     * @param code 错误码
     * @param message 错误信息
     */
    fun onFailure(code: Int, message: String?)
}
