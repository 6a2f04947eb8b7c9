/*
 * Wraps one socket connection to a mail server and moves text lines over it. Connection settings
 * come from the HostAuth: its address, its port and its flag bits for SSL, STARTTLS and trust-all.
 * Call open() first, which connects and caches the socket's input and output streams. readLine()
 * and writeLine() then use those cached streams, reopenTls() re-handshakes and refreshes them, and
 * close() drops all three so that isConnected turns false.
 */
package com.email.sdk.mail.transport

import com.email.sdk.customUtil.io.ByteArrayBuilder
import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.io.OutputStream
import com.email.sdk.customUtil.jdk.SSLException
import com.android.emailcommon.mail.CertificateValidationException
import com.android.emailcommon.mail.MessagingException
import com.email.sdk.provider.HostAuth
import com.email.sdk.socket.Socket
import com.email.sdk.socket.SocketInfo
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.connectNormal
import com.email.sdk.utils.connectTLSAuth

import java.io.IOException

class MailTransport(
        private val host: String?,
        private val mHostAuth: HostAuth
) {
    private var socket: Socket? = null
    private var inputStream: InputStream? = null
    private var outputStream: OutputStream? = null
    var connectTimeout: Int = 1000
    var readTimeout: Int = 60000
    private val lineBufferSize: Int = 1024
    var bufferSize: Int = 512

    /**
     * Each of these flags tests one bit of mHostAuth.flags, so several modes can be set at the
     * same time.
     */
    val trustsAllCertificates: Boolean
        get() = (mHostAuth.flags and HostAuth.FLAG_TRUST_ALL) != 0

    val isSsl: Boolean
        get() = (mHostAuth.flags and HostAuth.FLAG_SSL) != 0

    val isStartTls: Boolean
        get() = (mHostAuth.flags and HostAuth.FLAG_TLS) != 0

    fun getHost(): String? {
        return mHostAuth.address
    }

    val port: Int
        get() = mHostAuth.port
    fun getInputStream(): InputStream? {
        return inputStream
    }
    fun getOutputStream(): OutputStream? {
        return outputStream
    }
    /**
     * Returns the socket's config only while isConnected holds, and null otherwise.
     */
    val connectionInfo: SocketInfo?
        get() {
            var connectionInfo: SocketInfo? = null
            if (isConnected) {
                connectionInfo = socket?.config
            }
            return connectionInfo
        }

    /**
     * True only when both streams are cached and the socket exists and is not closed, so a
     * transport that was never opened or has been closed reports false.
     */
    val isConnected: Boolean
        get() = (inputStream != null && outputStream != null && socket != null
                && !socket!!.isClosed)

    /**
     * Wraps every failure in a messaging exception, so callers catch just one family of
     * exceptions. If the HostAuth address is null, no socket is made, both streams stay null and
     * no exception is thrown.
     */
    suspend fun open() {
        try {
            val hostName = getHost()
            if (hostName != null) {
                socket =
                        if (isSsl) {
                            connectTLSAuth(mHostAuth)
                        } else {
                            connectNormal(hostName,port)
                        }
            }

            // Runs after the connect step, so it receives the socket that was just opened. It is
            // skipped for plain connections and when the trust-all bit is set.
            if (isSsl && !trustsAllCertificates) {
                secureSocket(socket, getHost())
            }
            inputStream = socket?.getInputStream()
            outputStream = socket?.getOutputStream()
        } catch (e: SSLException) {
            throw CertificateValidationException(e.message)
        } catch (e: IOException) {
            throw MessagingException(33, e.toString())
        } catch (e: com.email.sdk.customUtil.jdk.IOException) {
            throw MessagingException(33, e.toString())
        } catch (ex: IllegalArgumentException) {
            throw MessagingException(0, ex.toString())
        } catch (ex: Exception) {
            throw MessagingException(0, ex.toString())
        }
    }

    /**
     * Never throws: if there is no stream or the read fails, it returns an empty string, so an
     * empty result does not tell a blank line apart from a failure.
     */
    suspend fun readLine(): String {
        var line = ""
        try {
            val readLineResponse = readLineFrom(inputStream)
            if (readLineResponse != null){
                line = readLineResponse
            }
        } catch (ignore: Exception) {}
        return line
    }

    /**
     * Reads one byte at a time up to a newline or end of stream and drops every carriage return.
     * For example, the bytes "OK\r\n" give "OK". Bytes are gathered before decoding, so multi-byte
     * UTF-8 characters come out whole.
     */
    private suspend fun readLineFrom(inputStream: InputStream?): String? {
        if (inputStream == null) return null
        val buf = ByteArrayBuilder()
        try {
            while (true) {
                val c = inputStream.read()
                if (c == -1 || c.toChar() == '\n') {
                    break
                } else if (c.toChar() != '\r') {
                    buf.write(c)
                }
            }
            val bytes = buf.toByteArray()
            buf.closeSuspend()
            return bytes.decodeToString()
        } catch (ex: Exception) {
            return ""
        }
    }

    /**
     * Runs a handshake on the socket that is already open instead of opening a new connection.
     */
    @Throws(MessagingException::class)
    suspend fun reopenTls() {
        try {
            socket?.handshake()
            // Fetches the streams again after the handshake, so later reads and writes use what
            // the socket returns after securing.
            inputStream = socket?.getInputStream()
            outputStream = socket?.getOutputStream()
        } catch (e: SSLException) {
            throw CertificateValidationException(e.message, e)
        } catch (e: IOException) {
            throw MessagingException(33, e.toString())
        } catch(e: com.email.sdk.customUtil.jdk.IOException) {
            throw MessagingException(33, e.toString())
        } catch (e: Exception) {
            throw MessagingException(e.toString())
        }
    }

    fun secureSocket(socket: Socket?, hostname: String?){

    }

    /**
     * Sends the text followed by CR LF and flushes at once. If there is no output stream, nothing
     * is sent, but the line is still logged.
     */
    suspend fun writeLine(line: String?) {
        if (line == null) return
        val outputStream = outputStream
        if (outputStream != null) {
            outputStream.write(line.encodeToByteArray())
            outputStream.write(0x0d) // 0x0d  0x0a
            outputStream.write(0x0a)
            outputStream.flush()
        }

        // Security - hide password
        val tmpLine = if (line.startsWith("LOGIN")) {
            "LOGIN"
        } else {
            line
        } // Log normally
        // For example, "LOGIN user secret" is logged only as "LOGIN".
        Logger2.log("kmm_log","write line: $tmpLine")
    }

    /**
     * Each close has its own try block, so a failure in one does not skip the others. The fields
     * are then set to null so that open() can be called again.
     */
    suspend fun close() {
        try {
            inputStream?.closeSuspend()
        } catch (e: Exception) { }
        try {
            outputStream?.closeSuspend()
        } catch (e: Exception) { }
        try {
            socket?.close()
        } catch (e: Exception) { }
        inputStream = null
        outputStream = null
        socket = null
    }
    /**
     * Returns a new transport with the same host and HostAuth but no socket or streams, so it must
     * be opened before use.
     */
    fun copy(): MailTransport {
        return MailTransport(this.host, this.mHostAuth)
    }
}
