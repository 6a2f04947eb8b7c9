/*
 * Wraps another RequestBody to report upload progress. writeTo sends the delegate's output through
 * a CountingSink, which adds up each chunk's size and tells the listener the running total and the
 * delegate's length. Length and media type come straight from the delegate.
 */
package com.android.email.login.okhttp.post

import okio.buffer
import com.android.email.utils.LogUtils
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import okio.Sink

/**
 * 描述: 带进度回调的请求体
 */
open class CountingRequestBody(private val delegate: RequestBody, val listener: Listener) : RequestBody() {

    interface Listener {
        fun onProgress(bytesWritten:Long, totalLength: Long)
    }

    private var countingSink: CountingSink? = null

    override fun contentLength(): Long {
        try {
            return delegate.contentLength()
        } catch (e: IOException) {
            LogUtils.info(TAG, "contentLength exception: %s", e.message)
        }
        // -1 is OkHttp's value for an unknown length.
        return -1
    }

    override fun contentType(): MediaType? {
        return delegate.contentType()
    }

    /**
     * Each write gets a fresh CountingSink, so the count restarts at zero when the body is written
     * again.
     */
    override fun writeTo(sink: BufferedSink) {
        val newSink = CountingSink(sink)
        countingSink = newSink
        val bedSink = newSink.buffer()
        if (bedSink != null) {
            delegate.writeTo(bedSink)
            // Flushing pushes bytes still held in the buffer through the counting sink, so the
            // final progress report reaches the total.
            bedSink.flush()
        }
    }


    protected inner class CountingSink(delegate: Sink) : ForwardingSink(delegate) {
        private var bytesWritten: Long = 0

        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            bytesWritten += byteCount
            // Example: a 10000-byte body written as 8192 then 1808 bytes reports (8192, 10000) and
            // then (10000, 10000).
            listener.onProgress(bytesWritten, contentLength())
        }

    }

    companion object {
        private val TAG = "CountingRequestBody"
    }
}
