package com.email.sdk.exchange.service

import com.android.emailcommon.provider.Account
import com.email.sdk.core.AppContextProvider
import com.email.sdk.customUtil.jdk.CertificateException
import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.exchange.EasResponse
import com.email.sdk.provider.Account2
import com.email.sdk.socket.toSdkException

/**
 * The SDK Exchange engine's connection of an account to its server, for its loaders: a WBXML command
 * posted by the program's Exchange connection (com.velberia.exchange.service.EasServerConnection, for the
 * program's account of the SDK account's id), its answer read as the SDK EasResponse.
 */
open class EasServerConnection(private val account: Account2) {
    /** The program's connection of the account, posting the commands. */
    private class ProgramConnection(account: Account) :
        com.velberia.exchange.service.EasServerConnection(AppContextProvider.getContext(), account) {
        fun post(command: String, body: ByteArray, timeout: Long) = sendHttpClientPost(command, body, timeout)

        fun version(): Double = protocolVersion
    }

    private val program: ProgramConnection? by lazy {
        Account.restoreAccountWithId(AppContextProvider.getContext(), account.id)?.let { ProgramConnection(it) }
    }

    /** The answer of the request that runs, for cleanup. */
    private var response: EasResponse? = null

    fun account(): Account2 = account

    fun getAccountKey(): Long = account.id

    /** The account's Exchange protocol version as a number (12.0 for 2007; 0 for an account that is gone). */
    fun protocolVersion(): Double = program?.version() ?: 0.0

    val protocolVersion: Double
        @JvmName("protocolVersionValue") get() = protocolVersion()

    /**
     * Posts the command with its WBXML body and answers the server's response; a failed request is
     * the SDK's IOException or CertificateException.
     */
    suspend fun sendPost(command: String, body: ByteArray, timeout: Long): EasResponse {
        val connection = program ?: throw IOException("the account ${account.id} is gone")
        val answer = try {
            connection.post(command, body, timeout)
        } catch (e: java.io.IOException) {
            throw e.toSdkException("$command failed")
        } catch (e: java.security.cert.CertificateException) {
            throw CertificateException(e.message)
        }
        return EasResponse.fromProgramResponse(answer).also { response = it }
    }

    /** Posts the command (for a large item, with a long timeout); progress hears the bytes read. */
    suspend fun performServerRequest(command: String, body: ByteArray, progress: (Int) -> Unit): EasResponse {
        val answer = sendPost(command, body, LONG_REQUEST_TIMEOUT)
        progress(answer.bodyStatus)
        return answer
    }

    /** Closes the answer of the last request, if it is still open. */
    suspend fun cleanup() {
        response?.close()
        response = null
    }

    companion object {
        /** How long a large item's request may take. */
        private const val LONG_REQUEST_TIMEOUT = 20 * 60 * 1000L
    }
}
