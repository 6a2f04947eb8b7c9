/*
 * Holds a request's url, method, headers and body, built through a chained Builder. The builder's
 * defaults are POST, empty maps and a null url. The request keeps the builder's maps by reference,
 * and setHeaders and setBody keep the caller's maps the same way. So addHeader, and any later
 * signing, writes into those same maps.
 */
package com.email.sdk.http.base

class HttpBaseRequest(builder: Builder) {
    val url = builder.url
    val method = builder.method
    val headers = builder.headers
    val body = builder.body

    fun addHeader(key: String, value: String) {
        headers[key] = value
    }

    enum class Method {
        GET,
        POST
    }

    class Builder {
        var url: String? = null
            private set
        var method = Method.POST
            private set
        var headers = mutableMapOf<String, String>()
            private set
        var body = mutableMapOf<String, String>()
            private set

        fun setUrl(url: String?): Builder {
            this.url = url
            return this
        }

        fun setMethod(method: Method): Builder {
            this.method = method
            return this
        }

        fun setHeaders(headers: MutableMap<String, String>): Builder {
            this.headers = headers
            return this
        }

        fun setBody(requestBody: MutableMap<String, String>): Builder {
            this.body = requestBody
            return this
        }

        fun build(): HttpBaseRequest {
            return HttpBaseRequest(this)
        }
    }
}
