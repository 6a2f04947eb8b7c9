package com.email.sdk.smime.common

import java.io.IOException
import java.io.OutputStream

/**
 * a streaming process for something like a clear signed mail body.
 */
interface SMIMEStreamingProcessor {
    /**
     * perform a process on the passed in stream.
     *
     * @param out stream the process is to be performed on.
     * @throws IOException if the processor can't process the input stream.
     */
    @Throws(IOException::class)
    fun writeTo(out: OutputStream)
}
