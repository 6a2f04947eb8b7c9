/*
 * Declares what a message part offers: reading and setting headers, its size and content
 * descriptors, streaming its content to an output, and replacing its Body.
 */
package com.email.sdk.mail

import com.email.sdk.customUtil.io.OutputStream

interface Part : Fetchable {
    val size: Long
    fun getHeaders(name: String): Array<String>
    fun addHeader(name: String, value: String)
    fun setHeader(name: String, value: String)
    fun hasHeader(name: String): Boolean
    suspend fun writeContent(outputStream: OutputStream)
    fun getContentType(): String
    fun getDescription(): String
    fun getMimeType(): String
    fun getId() : String?
    fun setBody(body: Body?)
    fun getBody(): Body?
}
