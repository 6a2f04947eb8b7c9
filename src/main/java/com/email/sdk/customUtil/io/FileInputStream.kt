package com.email.sdk.customUtil.io

import com.email.sdk.customUtil.jdk.IOException
import okio.BufferedSource
import okio.buffer

public class FileInputStream(pfSystem: PathFileSystem):
InputStream() {
    public constructor(path: String) : this(FileSystemUtils.resolve(path))
    /**
     * Lazily opened source of the file; released by [closeStream].
     */
    private var source: BufferedSource? = null

    public val fileSystem: PathFileSystem = pfSystem

    /**
     * Opens the file at most once; later calls reuse the same source until closeStream() clears
     * it.
     */
    private fun openSource(): BufferedSource? {
        if (source == null) {
            // runBlocking lets non-suspending callers such as available() and readRange() open the
            // file.
            source = BlockingRunner.run { fileSystem.source().buffer() }
        }
        return source
    }

    override suspend fun closeSuspend() {
        closeStream()
    }


    /**
     * Returns the size of the file, capped at [Int.MAX_VALUE], while the
     * source is not exhausted; otherwise returns -1.
     */
    override fun available(): Int {
        val exhausted = BlockingRunner.run { openSource()?.exhausted() }
        return if (exhausted == false) {
            val remain = java.io.File(fileSystem.path).length()
            if (remain < Int.MAX_VALUE) remain.toInt() else Int.MAX_VALUE
        } else {
            -1
        }
    }

    /**
     * Reads a byte of data from this input stream.
     *
     * @return     the next byte of data, or {@code -1} if the end of the
     * stream is reached.
     */
    override suspend fun read(): Int {
        val b  = byteArrayOf(0)
        val r = read(b)
        // Masking keeps bytes in 0..255, so a 0xFF byte returns 255 rather than -1, which stays
        // reserved for end of stream.
        return if (r != -1)  b[0].toInt().and(0xff) else (-1)
    }

    /**
     * Reads up to `len` bytes into `b` starting at index `off`.
     *
     * @return     the total number of bytes read into the buffer, or
     * `-1` if there is no more data because the end of
     * the stream has been reached.
     */
    override suspend fun read(b: ByteArray, off: Int, len: Int): Int {
        return readRange(b, off, len)
    }

    /**
     * Reads up to `b.size` bytes of data from this input stream
     * into the buffer array `b`.
     *
     * @param      b   the buffer into which the data is read.
     * @return     the total number of bytes read into the buffer, or
     * <code>-1</code> if there is no more data because the end of
     * the stream has been reached.
     */
    override suspend fun read(b: ByteArray): Int {
        return readRange(b, 0, b.size)
    }

    fun closeStream() {
        BlockingRunner.run {  openSource()?.close() }
        source = null
        // A position of -1 marks the stream closed; readRange() throws IOException from then on.
        position = -1
    }

    /**
     * Reads up to `b.length` bytes of data from this input
     * stream into an array of bytes.
     *
     * @param      b   the buffer into which the data is read.
     * @return     the total number of bytes read into the buffer, or
     * `-1` if there is no more data because the end of
     * the file has been reached.
     * @exception  IOException  if the input stream has been closed.
     */
    public fun readBlocking(b: ByteArray): Int {
        return readRange(b, 0, b.size)
    }

    /**
     * Reads up to `len` bytes of data from this input stream
     * into an array of bytes, repeating until `len` bytes are read
     * or the end of the file is reached.
     *
     * @param      b   the buffer into which the data is read.
     * @param      off   the start offset in the destination array
     * `b`
     * @param      len   the maximum number of bytes read.
     * @return     the total number of bytes read into the buffer, or
     * `-1` if there is no more data because the end of
     * the stream has been reached.
     * @exception  IOException  if the input stream has been closed.
     */
    public fun readRange(b: ByteArray, off: Int, len: Int): Int {
        if (position == -1L) throw IOException("fileStream has closed")
        var n = 0
        // A single source read may return fewer bytes than asked, so reading repeats until len
        // bytes or end of file. If len is 0, it returns 0 without reading.
        while (n < len) {
            val d = BlockingRunner.run {  openSource()?.read(b, off + n, len - n) ?: 0 }
            if (d == -1) {
                // -1 only when nothing was read. With len 10 and 4 bytes left, the result is 4,
                // and the next call returns -1.
                if (n == 0) {
                    n = -1
                }
                break
            }
            n += d
        }
        // Skipped on -1, so position never drops below 0 while the stream is open.
        if (n != -1) {
            position += n.toLong()
        }
        return n
    }

    private var position : Long = 0

}
