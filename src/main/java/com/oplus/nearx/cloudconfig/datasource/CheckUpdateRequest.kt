/*
 * Sends the configuration check-update call. checkUpdate builds a request from the device
 * conditions for a given version. sendCheckUpdateRequest packs that request into the URL query,
 * sends it through the injected client and decodes the reply. I/O errors and timeouts are not
 * rethrown; the caller instead gets a response built only from a status code.
 */
package com.oplus.nearx.cloudconfig.datasource

import com.oplus.common.Logger
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigRequest
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.oplus.nearx.cloudconfig.bean.SystemCondition
import com.oplus.nearx.cloudconfig.bean.gzip
import com.oplus.nearx.cloudconfig.bean.ungzip
import com.oplus.nearx.cloudconfig.device.MatchConditions
import com.oplus.nearx.cloudconfig.util.Base64
import com.oplus.nearx.net.ICloudHttpClient
import com.oplus.nearx.net.IRequest
import com.oplus.nearx.net.IResponse
import java.io.IOException
import java.util.concurrent.TimeoutException

class CheckUpdateRequest(private val client: ICloudHttpClient, private val logger: Logger,
                         private val productId: String, private val matchConditions: MatchConditions) {

    fun checkUpdate(checkUpdateUrl: String, items: List<CheckUpdateConfigItem>, version: Int): CheckUpdateConfigResponse {
        // Every SystemCondition field is copied from the conditions returned by withVersion, and
        // their custom params are passed to the request separately.
        val hc = matchConditions.withVersion(version)
        return sendCheckUpdateRequest(checkUpdateUrl, CheckUpdateConfigRequest(items, productId,
                SystemCondition(hc.packageName, hc.versionCode, hc.buildNumber, hc.channelId, hc.brand, hc.romVersion,
                        hc.androidVersion, hc.model, hc.region, hc.osVersion, hc.deviceType),
                hc.customParams))
    }

    private fun sendCheckUpdateRequest(s: String, request: CheckUpdateConfigRequest): CheckUpdateConfigResponse {
        // 请求体先 protobuf 编码，再 gzip 压缩，最后做 URL 安全的 Base64 编码
        val bodyStr = Base64.getUrlEncoder().encodeToString(CheckUpdateConfigRequest.ADAPTER.encode(request).gzip())
        // The encoded body is carried in the query string, so the URL can only be built after
        // encoding.
        val checkUpdateUrl = buildRequestUrl(s, bodyStr)
        val iRequest = IRequest.Builder().url(checkUpdateUrl)
                .addHeader("cloud_conf_product_id", request.product_id ?: "")
                .setTimeout(10000, 10000, -1).build()
        // These are declared outside the try so the fallback at the end can still read the HTTP
        // code if decoding fails after a reply arrived.
        var iResponse: IResponse? = null
        var checkUpdateConfigResponse: CheckUpdateConfigResponse? = null
        try {
            iResponse = client.sendRequest(iRequest)
            if (iResponse.isSuccess && iResponse.body != null) {
                val bodyBytes = iResponse.body
                // The reply is gzip-compressed protobuf, the mirror of the request encoding. An
                // IOException from ungzip or decode is caught below and leaves the decoded
                // response null.
                checkUpdateConfigResponse = CheckUpdateConfigResponse.ADAPTER.decode(bodyBytes!!.ungzip())

                logInfo("url: ${iRequest.url} \n request: $request \n response: ${checkUpdateConfigResponse}", "Request")
            } else {
                logDebug("url: ${iRequest.url} , request: $request \n " +
                        "error response: code[${iResponse.code}], " +
                        "reason: ${iResponse.message}, \n " +
                        "header[${iResponse.header}],\n body:[${iResponse.body?.let { String(it) }}] ", "Request")

            }
        } catch (e: IOException) {
            logDebug("url: ${iRequest.url} , request: $request \n error :$e ", "Request")
        } catch (e: TimeoutException) {
            logDebug("url: ${iRequest.url} , request: $request \n error :$e  ", "Request")
        }

        // When nothing was decoded, the result holds the HTTP code if a reply came back, otherwise
        // -1. For example, a 200 reply with an undecodable body gives a response with code 200,
        // while a timeout before any reply gives -1.
        return checkUpdateConfigResponse ?: CheckUpdateConfigResponse(iResponse?.code ?: -1)
    }

    private fun buildRequestUrl(checkUpdateUrl: String, bodyStr: String): String {
        return StringBuilder().run {
            // "?" or "&" is chosen so existing parameters are kept. For example, "x/check" becomes
            // "x/check?body=…" and "x/check?a=1" becomes "x/check?a=1&body=…".
            append(if (checkUpdateUrl.contains("?")) "$checkUpdateUrl&" else "$checkUpdateUrl?")
            append("body=")
            append(bodyStr)
            append("&cloudConfigVersion=3.2.1")
            toString()
        }

    }

    private fun logDebug(msg: Any, tag: String) {
        logger.d(tag, msg.toString())
    }

    private fun logInfo(msg: Any, tag: String) {
        logger.i(tag, msg.toString())
    }

    companion object
}
