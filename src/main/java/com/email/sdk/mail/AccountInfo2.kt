package com.email.sdk.mail

import com.velberia.emailcommon.WpsProvider

/**
 * The SDK's name of a mail provider preset (its receiving and sending servers, ports, security flags and
 * login templates): the WPS app's [WpsProvider], whose fields the SDK's setup fills, with the accessors
 * that the tablet build's Java setup screens call.
 */
open class AccountInfo2 : WpsProvider() {

    fun getDomain(): String? = domain

    fun getAccountType(): Int = accountType

    fun setOauth(oauth: String?) {
        this.oauth = oauth
    }

    /** The next server preset of the chain (the setup keeps an IMAP and a POP preset of one domain). */
    fun getNext(): AccountInfo2? = next as AccountInfo2?

    fun getIncomingUsername(): String? = incomingUsername

    fun getRecv_address(): String? = recv_address

    fun getRecvPort(): Int = recvPort

    fun getRecv_flag(): Int = recv_flag

    fun getSend_address(): String? = send_address

    fun getSendPort(): Int = sendPort

    fun getSend_flag(): Int = send_flag

    fun getSend_protocol(): String? = send_protocol
}
