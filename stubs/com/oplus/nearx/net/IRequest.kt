// Stand-in for the NearX network SDK's request (an SDK core that no registry serves): an address with its headers
// and time-outs.
package com.oplus.nearx.net

class IRequest private constructor(
    val url: String,
    val headers: Map<String, String>,
    /** Milliseconds; -1 leaves the client's own. */
    val connectTimeout: Int,
    val readTimeout: Int,
    val writeTimeout: Int
) {
    class Builder {
        private var url = ""
        private val headers = LinkedHashMap<String, String>()
        private var connectTimeout = -1
        private var readTimeout = -1
        private var writeTimeout = -1

        fun url(url: String) = apply { this.url = url }

        fun addHeader(name: String, value: String) = apply { headers[name] = value }

        fun setTimeout(connectTimeout: Int, readTimeout: Int, writeTimeout: Int) = apply {
            this.connectTimeout = connectTimeout
            this.readTimeout = readTimeout
            this.writeTimeout = writeTimeout
        }

        fun build() = IRequest(url, headers, connectTimeout, readTimeout, writeTimeout)
    }
}
