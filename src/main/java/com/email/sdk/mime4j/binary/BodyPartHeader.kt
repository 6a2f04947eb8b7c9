package com.email.sdk.mime4j.binary

/**
 * The base of the SDK's base-N codecs, under the name their stream uses: a codec's [encode] or [decode] leaves its
 * output in the [Context]'s buffer (and marks the end there when it is handed a negative length), and [drain] hands
 * that output out.
 */
abstract class BodyPartHeader {

    /** The state of one coding: its waiting output and whether the input has ended. */
    class Context {
        var buffer: ByteArray? = null
        var pos = 0
        var readPos = 0
        var isEof = false
    }

    abstract fun encode(input: ByteArray, offset: Int, length: Int, context: Context)

    abstract fun decode(input: ByteArray, offset: Int, length: Int, context: Context)

    fun hasData(context: Context): Boolean = context.buffer != null && context.pos > context.readPos

    /** Up to [length] waiting bytes into [out]: their count, 0 when none waits yet, -1 once the input ended. */
    fun drain(out: ByteArray, offset: Int, length: Int, context: Context): Int {
        val buffer = context.buffer
        if (buffer != null && context.pos > context.readPos) {
            val count = minOf(context.pos - context.readPos, length)
            System.arraycopy(buffer, context.readPos, out, offset, count)
            context.readPos += count
            if (context.readPos >= context.pos) {
                context.buffer = null
                context.pos = 0
                context.readPos = 0
            }
            return count
        }
        return if (context.isEof) -1 else 0
    }
}
