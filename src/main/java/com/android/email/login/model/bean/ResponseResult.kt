/*
 * Generic response holder whose code starts at -1, so isSuccess stays false until a 2xx code is
 * set.
 */
package com.android.email.login.model.bean

class ResponseResult<T> {
    var code: Int = -1
    var message: String? = ""
    var data: T? = null

    val isSuccess: Boolean get() = code in 200..299

    companion object
}
