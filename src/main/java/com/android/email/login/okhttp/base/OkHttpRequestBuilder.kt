/*
 * Self-typed fluent builder base: T is the concrete subclass, so each chained call returns that
 * subclass through an unchecked cast. The protected fields hold the values a subclass turns into a
 * request.
 */
package com.android.email.login.okhttp.base

abstract class OkHttpRequestBuilder<T : OkHttpRequestBuilder<T>> {
    @JvmField
    protected var url: String? = null
    @JvmField
    protected var tag: Any? = null
    @JvmField
    protected var params: MutableMap<String, String>? = null
    @JvmField
    protected var headers: MutableMap<String, String>? = null
    @JvmField
    protected var id: Int = 0

    fun addParam(key: String, value: String): T {
        if (params == null) {
            params = LinkedHashMap()
        }
        params?.put(key, value)
        return this as T
    }

    /**
     * Always creates the params map, even for null or empty input. Keys added later overwrite
     * earlier ones, so an addParam("ts", …) after the common params replaces their ts.
     */
    fun addParams(params: Map<String, String>?): T {
        if (this.params == null) {
            this.params = LinkedHashMap()
        }
        if (params != null && params.isNotEmpty()) {
            this.params?.putAll(params)
        }
        return this as T
    }

    fun setUrl(url: String?): T {
        this.url = url
        return this as T
    }
}
