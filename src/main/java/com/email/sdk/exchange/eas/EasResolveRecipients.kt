/*
 * Resolves a list of recipient addresses with the server and keeps the parsed result.
 * retrieveSmimeCert adds the addresses and blocks on performOperation, which builds the request
 * through getRequestEntity and passes the reply to handleResponse; the parsed result replaces
 * resolution for getResolution to return.
 */
package com.email.sdk.exchange.eas

import com.email.sdk.exchange.EasResponse
import com.email.sdk.exchange.adapter.ResolveRecipientsParser
import com.android.exchange.adapter.Serializer
import com.email.sdk.provider.Account2
import com.email.sdk.utils.runBlocking
import com.velberia.exchange.provider.ResolveRecipientsResult as ResolveResult

class EasResolveRecipients(account: Account2) : EasOperation(account) {

    /**
     * Never cleared, so each retrieveSmimeCert call also sends the addresses from earlier calls.
     */
    private val recipientList = ArrayList<String>()
    private var resolution: ResolveResult? = ResolveResult()

    fun getResolution() : ResolveResult? {
        return resolution
    }

    fun retrieveSmimeCert(to: ArrayList<String>): Int = runBlocking {
        recipientList.addAll(to)
        return@runBlocking performOperation()
    }

    override fun getCommandName(): String {
        return "ResolveRecipients"
    }

    override suspend fun getRequestEntity(): Any {
        val s : Serializer = Serializer.create()
        s.start(645)
        // One data element per address, in list order.
        for (to in recipientList) {
            s.data(656, to)
        }
        s.start(655)
        s.data(657, "2")
        s.end()
        s.end()

        return makeEntity(s)
    }

    override suspend fun handleResponse(response: EasResponse?): Int {
        if (response == null || response.isBodyOk) {
            return 1
        }

        val parser = ResolveRecipientsParser.createParser(response.getContentStream()!!)
        parser.parse()
        // Replaced only on this path; otherwise the default-constructed result or an earlier one
        // stays.
        resolution = parser.recipients
        return 1
    }
}
