/*
 * Keeps one lazily created, process-wide client that wraps an OkHttpClient, a shared key/value map
 * and a Platform used to deliver results. The factory methods first refresh sign and ts in that
 * map, then seed each new GET or POST builder's params with a copy of it. setCommonHeaders writes
 * device property values into the same map, so they appear in every builder created after it runs.
 * ExecuteCallback adapts OkHttp's Callback: it sorts each outcome into cancelled, rejected, parsed
 * or thrown. It then routes the result through dispatchSuccess or dispatchFailure, which run the
 * user callback's result method and then onAfter.
 */
package com.android.email.login.okhttp

import com.android.email.feature.SystemPropertyUsage
import com.android.email.login.okhttp.base.OkHttpCallback
import com.android.email.login.okhttp.get.GetBuilder
import com.android.email.login.okhttp.post.PostFormBuilder
import com.android.email.login.okhttp.post.PostStringBuilder
import com.android.email.login.okhttp.utils.Platform
import com.android.email.login.utils.SignUtils
import com.android.email.utils.LogUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.Executor

class OkClient(client: OkHttpClient?) {

    /**
     * A null argument yields a default OkHttpClient, so this value is never null even though the
     * type allows it.
     */
    val httpClient: OkHttpClient? = client ?: OkHttpClient()

    private val platform: Platform = Platform.logPlatform()

    private var commonHeaders: MutableMap<String, String>? = null

    object Header {

    }

    object ErrCode {

    }

    object METHOD {
    }

    companion object {
        /**
         * Every read passes null, so the singleton created here always wraps a default
         * OkHttpClient.
         */
        val instance: OkClient?
            get() = getOrCreateInstance(null)

        @Volatile
        private var sInstance: OkClient? = null

        private fun getOrCreateInstance(client: OkHttpClient?): OkClient? {
            if (sInstance == null) {
                synchronized(OkClient::class.java) {
                    if (sInstance == null) {
                        sInstance = OkClient(client)
                    }
                }

            }
            return sInstance
        }

        /**
         * 创建一个 GET 请求的 Builder
         */
        @JvmStatic
        fun newGetBuilder(): GetBuilder {
            val builder = GetBuilder()
            // The common map goes into the builder's params, not its headers. A null map adds
            // nothing, but the builder still gets an empty params map.
            builder.addParams(commonParams())
            return builder
        }

        private fun commonParams(): Map<String, String>? {
            // Whole seconds since the epoch, truncated to Int; for example 1700000000123 ms
            // becomes 1700000000.
            val ts = (System.currentTimeMillis() / 1000).toInt()
            val md5WithSalt = SignUtils.md5WithSalt(ts)
            val client = instance ?: return null
            // Locks the same monitor as the @Synchronized addHeader, so concurrent builder
            // creation cannot mix one thread's sign with another's ts in a snapshot.
            synchronized(client) {
                client.addHeader("sign", md5WithSalt)
                client.addHeader("ts", ts.toString())
                // Returns a snapshot of the shared map, so each builder keeps the
                // sign/ts it was created with.
                return client.commonHeaders?.let { LinkedHashMap(it) }
            }
        }

        /**
         * 创建一个 POST (form) 请求的 Builder
         */
        fun newPostFormBuilder(): PostFormBuilder {
            val builder = PostFormBuilder()
            builder.addParams(commonParams())
            return builder
        }

        /**
         * 创建一个 POST (String格式，如Json) 请求的 Builder
         */
        fun newPostStringBuilder(): PostStringBuilder {
            val builder = PostStringBuilder()
            builder.addParams(commonParams())
            return builder
        }


        /**
         * The values stay in the shared map for the life of the singleton and are copied into
         * every later builder. Calling this again replaces each value in place without changing
         * key order.
         */
        fun setCommonHeaders() {
            instance?.apply {
                addHeader("model", SystemPropertyUsage.MODEL_NAME.readProperty())
                addHeader("otaVersion", SystemPropertyUsage.OTA_VERSION.readProperty())
                addHeader("romVersion", SystemPropertyUsage.ROM_VERSION.readProperty())
                addHeader("colorOSVersion", SystemPropertyUsage.OS_VERSION.readProperty())
                addHeader("androidVersion", SystemPropertyUsage.ANDROID_VERSION.readProperty())
                addHeader("uRegion", SystemPropertyUsage.OS_REGION.readProperty())
                addHeader("appVersion", "16.4.6")
            } ?: {
                LogUtils.debug("OkClient", "setCommonHeaders instance is null")
            }
        }
    }

    fun getExecutor(): Executor {
        return platform.createExecutor()
    }

    /**
     * Creates the map on first use. LinkedHashMap keeps insertion order, and a repeated key
     * overwrites its value. Returns this for chaining.
     */
    @Synchronized
    fun addHeader(key: String, value: String): OkClient {
        if (commonHeaders == null) {
            commonHeaders = LinkedHashMap()
        }
        commonHeaders?.put(key, value)
        return this
    }

    /**
     * A null callback means nothing is delivered. Otherwise onError and then onAfter run, in that
     * order, on whatever thread platform.execute chooses.
     */
    fun dispatchFailure(code: Int, call: Call?, e: Exception?, callback: OkHttpCallback<*>?, id: Int) {
        if (callback == null) return
        platform.execute {
            callback.onError(code, call, e, id)
            callback.onAfter(id)
        }
    }

    /**
     * Same delivery path as dispatchFailure, but calls onSuccess before onAfter.
     */
    fun dispatchSuccess(o: Any?, callback: OkHttpCallback<*>?, id: Int) {
        if (callback == null) return
        platform.execute {
            callback.onSuccess(o, id)
            callback.onAfter(id)
        }
    }

    class ExecuteCallback(private val client: OkClient, private val callback: OkHttpCallback<*>, private val id: Int) : Callback {

        override fun onResponse(call: Call, response: Response) {
            try {
                // Cancellation is checked before the response is inspected, and it is reported
                // with the same -102 code that transport failures use.
                if (call.isCanceled()) {
                    client.dispatchFailure(-102, call, IOException("Canceled!"), callback, id)
                    return
                }

                val responseCode = response.code

                // With the default check, any code outside 200–299, for example 404, is passed to
                // onError as that code.
                if (!callback.checkResponse(response, id)) {
                    client.dispatchFailure(
                        responseCode, call,
                        IOException("request failed , response's code is : $responseCode"), callback, id
                    )
                    return
                }


                val o = callback.parseResponse(response, id)
                client.dispatchSuccess(o, callback, id)
            } catch (e: Exception) {
                // Exceptions from checking, parsing or dispatching are reported as -101.
                client.dispatchFailure(-101, call, e, callback, id)
            } finally {
                // The body is closed on every path, so parseResponse must finish reading it before
                // it returns.
                response.body?.close()
            }
        }

        override fun onFailure(call: Call, e: IOException) {
            // Transport-level failures reported by OkHttp use -102.
            client.dispatchFailure(-102, call, e, callback, id)
        }
    }
}
