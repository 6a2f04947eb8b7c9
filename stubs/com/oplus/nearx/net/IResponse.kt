// Stand-in for the NearX network SDK's response (an SDK core that no registry serves).
package com.oplus.nearx.net

class IResponse(val code: Int, val message: String?, val header: Map<String, String>?, val body: ByteArray?) {
    val isSuccess: Boolean
        get() = code in 200..299
}
