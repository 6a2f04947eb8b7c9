/*
 * Signs an HTTP request and sends it, returning the response text. Signing changes the request in
 * place: it adds authorization and time headers, and writes those fields into the body along with
 * a sign field. The sign is a SHA-256 hex digest of the body's entries, sorted by key and joined
 * as key_value pairs, followed by ENCRYPT and the body's time. The request then goes to a
 * RequestConnection.
 */
package com.email.sdk.http

import com.email.sdk.http.base.BaseConnection
import com.email.sdk.http.base.HttpBaseRequest
import com.email.sdk.http.base.RequestConnection
import com.email.sdk.utils.getCurrentTimeMillis

/**
 * 请求签名工具
 */
object KingsoftHttpUtil {
    /**
     * 签名参数
     */
    private const val AUTHORIZATION = "YOUR_AUTHORIZATION_KEY"
    private const val ENCRYPT = "YOUR_SIGN_SECRET"

    suspend fun send(request: HttpBaseRequest): String {
        // Signing must run first, because it writes into the request's own header and body maps,
        // and the connection then sends those maps.
        signRequest(request)
        val connection = createConnection(request)
        return executeRequest(request, connection)
    }

    private fun signRequest(request: HttpBaseRequest) {
        request.apply {
            addHeader("authorization", AUTHORIZATION)
            // The header and the body each read the clock separately, and the sign uses only the
            // body's time.
            addHeader("time", getCurrentTimeMillis().toString())
            body["authorization"] = AUTHORIZATION
            body["time"] = getCurrentTimeMillis().toString()
            // By this point the body holds authorization and time, so sortByKey never gets an
            // empty map here and the !! does not throw.
            body["sign"] = getSign(body, ENCRYPT)
        }
    }

    private fun createConnection(request: HttpBaseRequest): BaseConnection {
        return RequestConnection(request)
    }

    private suspend fun executeRequest(request: HttpBaseRequest, connection: BaseConnection): String {
        return connection.sendRequest(request)
    }

    /**
     * 获取签名
     *
     * @param requestBody 请求参数
     * @return sign
     */
    private fun getSign(requestBody: MutableMap<String, String>, encrypt: String): String {
        val params: MutableList<String> = ArrayList()
        val timestamp = "time"
        var time: String? = null
        // Entries are visited in ascending key order, so the pair string does not depend on the
        // order in which the body map was filled.
        for ((key, value) in sortByKey(
            requestBody
        )!!) {
            if (key == timestamp) {
                time = value
            }
            params.add("${key}_${value}")
        }
        val secretKey = encrypt + time
        val sign = StringBuilder()
        params.forEachIndexed { index, string ->
            sign.append(string).append(if (index == params.size - 1) "" else "|")
        }
        // Example: the body {x=1, time=5, authorization=A} gives authorization_A|time_5|x_1,
        // followed directly by ENCRYPT and then 5.
        val signStr = "$sign$secretKey"
        return getSHA256StrJava(signStr)
    }

    private fun getSHA256StrJava(str: String): String {
        val messageDigest = com.soywiz.krypto.SHA256()
        messageDigest.update(str.encodeToByteArray())
        // The 32 digest bytes become 64 lowercase hex characters.
        return toHex(messageDigest.digest().bytes)
    }

    /**
     * 根据键进行升序排序
     *
     * @param map 需要进行升序排序的对象
     * @return Map
     */
    private fun sortByKey(map: Map<String, String>?): Map<String, String>? {
        if (map == null || map.isEmpty()) {
            return null
        }
        val entries: MutableList<Map.Entry<String, String>> =
            ArrayList<Map.Entry<String, String>>(map.entries)
        entries.sortWith(KeyComparator())
        val size: Int = entries.size
        // The capacity is size/0.75+1 with a floor of 16, so 3 entries give 16. LinkedHashMap
        // keeps the sorted insertion order when iterated.
        val sortedMap: MutableMap<String, String> = LinkedHashMap<String, String>(
            ((size / 0.75f) + 1).toInt().coerceAtLeast(16)
        )
        for ((key, value) in entries) {
            sortedMap[key] = value
        }
        return sortedMap
    }

    /**
     * 键比较器
     */
    private class KeyComparator :
        Comparator<Map.Entry<String, String>> {
        override fun compare(
            o1: Map.Entry<String, String>, o2: Map.Entry<String, String>
        ): Int {
            // Strings compare by char code, so the order is case-sensitive and "Z" sorts before
            // "a".
            return compareValues(o1.key, o2.key)
        }
    }

    /**
     * 字节转16进制
     *
     * @param bytes byte[]
     * @return String
     */
    private fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (b in bytes) {
            var cur = b.toInt()
            // Bytes are signed, so -1 becomes 255 here. Values below 16 get a leading zero, so 10
            // prints "0a" and 255 prints "ff".
            cur = if (cur < 0) cur + 256 else cur
            if (cur < 16) {
                sb.append("0")
            }
            sb.append(cur.toString(16))
        }
        return sb.toString()
    }
}
