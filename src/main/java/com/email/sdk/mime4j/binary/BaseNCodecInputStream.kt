package com.email.sdk.mime4j.binary

import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.mime4j.FilterInputStream

/** Provides stream decoding methods. */
internal abstract class BaseNCodecInputStream constructor(
        /**
         * @param input the <code>InputStream</code> to read from
         * @param codec the codec object to do the (de/en)coding
         * @param encoding if true the stream will be encoded, if false decoded
         */
        private val input: InputStream,
        protected val codec: BodyPartHeader,
        /** Whether the stream is to be encoded or decoded.  */
        private val encoding: Boolean) : FilterInputStream(input)
{

    private val singleByte = ByteArray(1)
    private val context = BodyPartHeader.Context()

    /**
     * Reports 1 until the codec context signals end of stream, then 0. It is not a count of
     * buffered bytes.
     */
    override fun available(): Int {
        /*
         * When the Codec inherits from BaseNCodec we can obtain this information
         * from the context and dispense with pos.
         */
        return if (!context.isEof) 1 else 0 // TODO could possibly return a larger value?
    }

    /**
     * Read one byte from the input.
     * @return int value of the byte
     */
    override suspend fun read(): Int {
        // A zero-byte result means the codec had nothing to drain yet, so read again rather than
        // treat it as end of stream.
        var i = read(singleByte, 0, 1)
        while (i == 0) i = read(singleByte, 0, 1)
        return if (i > 0) {
            // Widen the signed byte to 0..255, e.g. -1 becomes 255, so only a negative count
            // yields -1.
            singleByte[0].let { if (it < 0) it + 256 else it.toInt() }
        } else -1
    }

    /**
     * Like <code>InputStream.read(byte[], int, int)</code>.
     *
     * @param buffer the buffer to read into
     * @param pos the start offset in the buffer
     * @param len the maximum number of bytes to read
     * @return the number of bytes read or -1 if the end of the stream has been
     *          reached
     */
    override suspend fun read(buffer: ByteArray, pos: Int, len: Int): Int {
        if (pos < 0 || len < 0) {
            throw IndexOutOfBoundsException()
        }
        if (pos > buffer.size || pos + len > buffer.size) {
            throw IndexOutOfBoundsException()
        }
        if (len == 0) {
            return 0
        }

        var result = 0
        // Feeds the codec until drain yields a nonzero count. A negative drain result is returned
        // as it is.
        while (result == 0) {
            if (!codec.hasData(context)) {
                // Raw chunks are 4096 bytes when encoding and 8192 when decoding. The count from
                // input.read goes to the codec unchanged.
                val buf = ByteArray(if (encoding) 1024 * 4 else 1024 * 8)
                val bytes = input.read(buf)
                if (encoding) {
                    codec.encode(buf, 0, bytes, context)
                } else {
                    codec.decode(buf, 0, bytes, context)
                }
            }
            result = codec.drain(buffer, pos, len, context)
        }
        return result
    }


}
