// Stand-in for the NearX network SDK's HTTP client (an SDK core that no registry serves).
package com.oplus.nearx.net

import java.io.IOException

interface ICloudHttpClient {
    @Throws(IOException::class)
    fun sendRequest(request: IRequest): IResponse
}
