package com.email.sdk.mail.internet

import com.email.sdk.customUtil.io.BufferedWriter
import com.email.sdk.customUtil.io.OutputStream
import com.email.sdk.customUtil.io.OutputStreamWriter

/**
 *  headers由HeaderField成员组成 此类基本对HeaderField进行操作
 */
class MimeHeader {

    private val fields = ArrayList<HeaderField>()

    class HeaderField(
            val name: String?,
            val value: String?
    ) {
        override fun toString(): String {
            return "$name=$value"
        }
    }

    /**
     * Adds an header with the given name and value.
     *
     * @param name
     * the name of the header.
     * @param value
     * the value of the header.
     */
    fun addHeader(name: String?, value: String?) {
        fields.add(HeaderField(name, value))
    }

    /**
     * Removes all headers from this instance.
     */
    fun clear() {
        fields.clear()
    }

    /**
     * Returns a header value identified by its name. If more than one header
     * with the given name exists then the first one is returned. If this
     * instance does not contain a header with `headerName` `null` is returned
     * instead.
     *
     * @param headerName
     * the name of the header.
     * @return the header value as a String (may be null).
     */
    fun getHeader(headerName: String?): String? {
        val hdr = getHeaderValues(headerName) ?: return null
        return hdr[0]
    }

    /**
     * Returns all values for the given header name as an array.
     *
     * @param headerName
     * the name of the header.
     * @return an Array of the header values, or null if there are none.
     */
    fun getHeaderValues(headerName: String?): Array<String>? {
        val list = ArrayList<String>()
        for (f in fields) {
            // A null field name matches a null headerName, because the nullable equals treats two
            // nulls as equal.
            if (f.name.equals(headerName, ignoreCase = true)) {
                // Fields with a null value are skipped, so a name present only with null values
                // yields null.
                f.value?.let { list.add(it) }
            }
        }
        // An empty result gives null, not an empty array, so getHeader can safely read index 0.
        return if (list.size == 0) null else list.toTypedArray()
    }

    /**
     * Returns all header fields from this instance.
     *
     * @return the list of headers.
     */
    protected fun getFields(): ArrayList<HeaderField> {
        // This is the live list, so changes made by a caller alter these headers.
        return fields
    }

    /**
     * Removes all headers with a given name from this instance.
     *
     * @param name
     * the name of the header.
     */
    fun removeHeader(name: String?) {
        val removeFields = ArrayList<HeaderField>()
        for (f in fields) {
            if (f.name.equals(name, ignoreCase = true)) {
                removeFields.add(f)
            }
        }
        // Matches are collected first and removed afterwards, because removing inside the for loop
        // would break the list iteration.
        fields.removeAll(removeFields)
    }

    /**
     * Only if both name and value is not null then set this headers field of
     * headerName to headerValue.
     *
     * @param name
     * the header name.
     * @param value
     * the header value.
     */
    fun setHeader(name: String?, value: String?) {
        if (name != null && value != null) {
            // Removing first leaves a single field of that name, which is now appended at the end
            // of the order.
            removeHeader(name)
            addHeader(name, value)
        }
    }

    override fun toString(): String {
        return fields.toString()
    }

    companion object {
        private val ignoredHeaders = arrayOf("X-Android-Attachment-StoreData")

        fun <T : Any> contains(array: Array<T>, s: T): Boolean {
            return indexOf(array, s) >= 0
        }

        /**
         * Returns the index of the first element equal to [s], or -1 if none is.
         */
        fun <T : Any> indexOf(array: Array<T>, s: T): Int {
            for (i in array.indices) {
                if (array[i] == s) {
                    return i
                }
            }
            return -1
        }
    }

    /**
     * Writes the headers, except the ignored ones, to an OutputStream.
     *
     * @param out the stream to write data
     */
   suspend fun writeTo(out: OutputStream) {
        val writer = BufferedWriter(OutputStreamWriter(out), 1024)
        for (f in getFields()) {
            val name = f.name
            // This check is exact and case-sensitive, unlike the name lookups above.
            if (name != null && !contains(ignoredHeaders, name)) {
                writer.writeString("$name: ${f.value}\r\n")
            }
        }
        // Without this flush, up to 1024 buffered chars could stay unwritten; the stream is not
        // closed.
        writer.flushSuspend()
    }
}
