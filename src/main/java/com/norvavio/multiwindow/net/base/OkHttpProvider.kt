/*
 * Hands out a new OkHttp builder, already passed through addLogInterceptor, for callers to
 * configure.
 */
package com.norvavio.multiwindow.net.base

import okhttp3.OkHttpClient

class OkHttpProvider {

    companion object {

        @JvmStatic
        fun getOkhttpBuilder(): OkHttpClient.Builder {
            return OkHttpClient.Builder().addLogInterceptor()
        }

    }

}
