/*
 * Defines how a caller receives one request's outcome, matched by an int id. ExecuteCallback calls
 * checkResponse, then parseResponse, then either onSuccess or onError, and finally onAfter.
 */
package com.android.email.login.okhttp.base

import okhttp3.Call
import okhttp3.Response

abstract class OkHttpCallback<T> {

    companion object {
        private var CALLBACK_DEFAULT: OkHttpCallback<*> = object : OkHttpCallback<Any?>() {

            override fun parseResponse(response: Response?, id: Int): Any? {
                return null
            }

            override fun onError(code: Int, call: Call?, e: Exception?, id: Int) {
            }

            override fun onSuccess(result: Any?, id: Int) {
            }
        }
    }

    fun onProgress(progress: Float, total: Long, id: Int) {}

    /**
     * Whether the response counts as a success; otherwise the request is reported as failed.
     */
    fun checkResponse(response: Response, id: Int): Boolean {
        // isSuccessful is true only for HTTP codes 200 through 299.
        return response.isSuccessful
    }

    /**
     * Any exception thrown here is delivered to onError, not onSuccess.
     */
    abstract fun parseResponse(response: Response?, id: Int): T

    abstract fun onError(code: Int, call: Call?, e: Exception?, id: Int)

    abstract fun onSuccess(result: Any?, id: Int)

    /**
     * after onSuccess or onError
     */
    fun onAfter(id: Int) {}
}
