// Stand-in for the NearX network SDK's HTTP client (an SDK core that no registry serves). The default one sends
// nothing: every request fails as with no network.
package com.oplus.nearx.net

import java.io.IOException

interface ICloudHttpClient {
    @Throws(IOException::class)
    fun sendRequest(request: IRequest): IResponse

    companion object {
        fun defaultClient(): ICloudHttpClient = object : ICloudHttpClient {
            override fun sendRequest(request: IRequest): IResponse = throw IOException("no network client in this build")
        }
    }
}
