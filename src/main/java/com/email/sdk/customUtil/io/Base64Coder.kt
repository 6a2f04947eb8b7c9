package com.email.sdk.customUtil.io

/**
 * Base64 in steps, for the SDK's Base64 streams: a [Coder] takes its input chunk by chunk
 * ([Coder.process]) and leaves each step's result in its output array. Flags as the platform's
 * Base64: [NO_PADDING], [NO_WRAP] (else a line break after every 76 characters), [CRLF], [URL_SAFE].
 */
object Base64Coder {
    const val DEFAULT = 0
    const val NO_PADDING = 1
    const val NO_WRAP = 2
    const val CRLF = 4
    const val URL_SAFE = 8

    private const val LINE_LENGTH = 76

    abstract class Coder(protected val flags: Int, private var out: ByteArray?) {
        protected var op = 0

        fun setOutput(output: ByteArray?) {
            out = output
        }

        fun output(): ByteArray? = out

        /** How many bytes of [output] the last step wrote. */
        fun outputLength(): Int = op

        /** At most how many bytes a step over [len] input bytes writes. */
        abstract fun maxOutputSize(len: Int): Int

        /** Codes [len] bytes of [input] from [offset]; [finish] ends the data. False on bad input. */
        abstract fun process(input: ByteArray?, offset: Int, len: Int, finish: Boolean): Boolean

        protected fun put(b: Int) {
            out!![op++] = b.toByte()
        }
    }

    class Encoder(flags: Int, output: ByteArray?) : Coder(flags, output) {
        private val alphabet =
            if (flags and URL_SAFE != 0) "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"
            else "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
        private val pending = IntArray(2)
        private var pendingCount = 0
        private var lineChars = 0

        override fun maxOutputSize(len: Int): Int {
            val chars = (len + pendingCount + 2) / 3 * 4
            return chars + (chars / LINE_LENGTH + 1) * 2 + 2
        }

        private fun putChar(index: Int) {
            put(alphabet[index].code)
            lineChars++
            if (flags and NO_WRAP == 0 && lineChars == LINE_LENGTH) newLine()
        }

        private fun newLine() {
            if (flags and CRLF != 0) put('\r'.code)
            put('\n'.code)
            lineChars = 0
        }

        override fun process(input: ByteArray?, offset: Int, len: Int, finish: Boolean): Boolean {
            op = 0
            if (input == null && len > 0) return false
            for (i in offset until offset + len) {
                val b = input!![i].toInt() and 0xff
                if (pendingCount < 2) {
                    pending[pendingCount++] = b
                    continue
                }
                val v = (pending[0] shl 16) or (pending[1] shl 8) or b
                pendingCount = 0
                putChar(v shr 18 and 63); putChar(v shr 12 and 63); putChar(v shr 6 and 63); putChar(v and 63)
            }
            if (finish) {
                val padding = flags and NO_PADDING == 0
                when (pendingCount) {
                    1 -> {
                        val v = pending[0] shl 16
                        putChar(v shr 18 and 63); putChar(v shr 12 and 63)
                        if (padding) { put('='.code); put('='.code); lineChars += 2 }
                    }
                    2 -> {
                        val v = (pending[0] shl 16) or (pending[1] shl 8)
                        putChar(v shr 18 and 63); putChar(v shr 12 and 63); putChar(v shr 6 and 63)
                        if (padding) { put('='.code); lineChars++ }
                    }
                }
                pendingCount = 0
                if (flags and NO_WRAP == 0 && lineChars > 0) newLine()
            }
            return true
        }
    }

    class Decoder(flags: Int, output: ByteArray?) : Coder(flags, output) {
        private var value = 0
        private var count = 0
        private var ended = false

        override fun maxOutputSize(len: Int): Int = (len + count) * 3 / 4 + 10

        private fun sextet(c: Int): Int = when (c) {
            in 'A'.code..'Z'.code -> c - 'A'.code
            in 'a'.code..'z'.code -> c - 'a'.code + 26
            in '0'.code..'9'.code -> c - '0'.code + 52
            '+'.code, '-'.code -> 62
            '/'.code, '_'.code -> 63
            else -> -1
        }

        override fun process(input: ByteArray?, offset: Int, len: Int, finish: Boolean): Boolean {
            op = 0
            if (input == null && len > 0) return false
            for (i in offset until offset + len) {
                val c = input!![i].toInt() and 0xff
                if (c == ' '.code || c == '\t'.code || c == '\r'.code || c == '\n'.code) continue
                if (c == '='.code) { ended = true; continue }
                val s = sextet(c)
                if (s < 0 || ended) return false
                value = (value shl 6) or s
                if (++count == 4) {
                    put(value shr 16 and 0xff); put(value shr 8 and 0xff); put(value and 0xff)
                    value = 0; count = 0
                }
            }
            if (finish) {
                when (count) {
                    1 -> return false
                    2 -> put(value shr 4 and 0xff)
                    3 -> { put(value shr 10 and 0xff); put(value shr 2 and 0xff) }
                }
                value = 0; count = 0; ended = false
            }
            return true
        }
    }

    /** Decodes a whole Base64 text; null when it is not Base64. */
    @JvmStatic
    fun decode(text: String, flags: Int): ByteArray? {
        val input = text.toByteArray(Charsets.US_ASCII)
        val decoder = Decoder(flags, null)
        decoder.setOutput(ByteArray(decoder.maxOutputSize(input.size)))
        if (!decoder.process(input, 0, input.size, true)) return null
        return decoder.output()!!.copyOf(decoder.outputLength())
    }
}
