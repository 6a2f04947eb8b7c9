/*
 * Fetches mail server settings for a domain from a remote config service and turns them into
 * AccountInfo2 chains that are handed to a callback. execute starts a coroutine on the IO
 * dispatcher. requestConfig POSTs the domain and the provider ids derived in init, and
 * parseConfigs converts the JSON reply. The callback therefore runs inside that background
 * coroutine, and it receives nulls when parsing fails.
 */
package com.email.sdk.mail.setup

import com.email.sdk.coroutines.CoroutineScopes
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.json.JSONException
import com.email.sdk.mail.AccountInfo2
import com.email.sdk.provider.HostAuth
import com.email.sdk.utils.ProviderUtils
import com.email.sdk.mail.setup.JsonArray
import com.email.sdk.mail.setup.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AutoGetDomainSetupData(private val callBack: GetDomainSetupDataCallBack?,mailAccount: Int) {

    private val url : String ="https://config.example/api/v4/config/fetchV2"

    /**
     * Computed once at construction from mailAccount and sent with every request.
     */
    private val providerIds : String

    private var domain: String? = null

    init {
        providerIds = ProviderUtils.getProviderIds(mailAccount)
    }

    private fun escapeReplacement(`in`: String): String? {
        var `in` = `in`
        if (`in`.contains("\\")) {
            `in` = `in`.replace("\\", "\\$")
        } else {
            `in` = "\$" + `in`
        }
        return `in`
    }

    private suspend fun requestConfig(domain: String) {
        val map = HashMap<String,String>()
        map.put("domain",domain);
        map.put("providerIds",providerIds);

        val ksoftHttpUtil = com.email.sdk.http.KingsoftHttpUtil
        val baseRequest = com.email.sdk.http.base.HttpBaseRequest.Builder()
                .setUrl(url)
                .setMethod(com.email.sdk.http.base.HttpBaseRequest.Method.POST)
                .setBody(map)
                .build()

        val response = ksoftHttpUtil.send(baseRequest)

        // When parseConfigs returns null, both callback arguments are null.
        val pair = parseConfigs(response)
        callBack?.onDomainResult(pair?.first, pair?.second)
    }



    /**
     * 解析数据信息
     * @param response 包含 "domain"、"configs" 和 "providerConfigs" 的返回数据
     */
    private fun parseConfigs(response: String): Pair<AccountInfo2?, AccountInfo2?>? {

        val results: MutableList<JsonArray> = mutableListOf<JsonArray>()

        val json = try {
            JsonObject(response)
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }

        val domain = json.optString("domain")

        // A missing array is skipped, like an empty one.
        if (json.has("configs")) results.add(json.getJsonArray("configs"))
        if (json.has("providerConfigs")) results.add(json.getJsonArray("providerConfigs"))

        // first takes the chain of the first non-empty array and second the chain of the next one,
        // so an empty configs array lets providerConfigs become first.
        var first = null as AccountInfo2?
        var second = null as AccountInfo2?

        for (result in results) {
            if (result.length()<=0) continue

            var head = null as AccountInfo2?
            var tail = null as AccountInfo2?

            for (i in 0 until result.length()) {
                val entry = result.getJsonObject(i)

                val entryData = AccountInfo2()

                // Chain the entries: head is the first one, tail the last one added
                when {
                    head == null -> {
                        head = entryData
                    }
                    // tail is set at the end of each iteration, so from the second entry on it
                    // links the previous entry to this one, keeping array order.
                    tail != null -> {
                        tail.next = entryData
                    }
                }
                entryData.from = 2


                entryData.id = entry.optString("id")
                entryData.label = null


                entryData.domain = domain

                val recvFlags: Int = entry.optInt("recvFlags")
                var sendFlags: Int = entry.optInt("sendFlags")

                // Provider-specific override of the send flags
                if (entryData.id == "2384119" && sendFlags == 6) {
                    sendFlags = 4
                }

                entryData.recv_flag = recvFlags
                entryData.send_flag = sendFlags


                entryData.recvPort = entry.optInt("recvPort")
                entryData.sendPort = entry.optInt("sendPort")

                val recvAddress: String? = entry.optString("recvAddress")
                val sendAddress: String? = entry.optString("sendAddress")

                entryData.recv_address = recvAddress
                entryData.send_address = sendAddress

                val recvProtocol: String? = entry.optString("recvProtocol")
                val sendProtocol: String? = entry.optString("sendProtocol")

                val recvTemplate: String? = entry.optString("recvTemplate")
                val sendTemplate: String? = entry.optString("sendTemplate")

                // A null template on any entry discards the whole response, not just this entry.
                if (recvTemplate == null || sendTemplate == null) return null

                try {
                    if (recvTemplate.contains("\\")) {
                        entryData.domain2 = recvTemplate.split("\\").toTypedArray()[0]
                    } else {
                        entryData.domain2 = ""
                    }
                } catch (e: Exception) {

                }
                // The URI is the scheme HostAuth picks from protocol and flags, then ://, then the
                // bare address.
                entryData.incomingUriTemplate = HostAuth.getSchemeString(recvProtocol!!, recvFlags) + "://" + recvAddress
                entryData.outgoingUriTemplate = HostAuth.getSchemeString(sendProtocol!!, sendFlags) + "://" + sendAddress

                entryData.incomingUsernameTemplate = escapeReplacement(recvTemplate)
                entryData.outgoingUsernameTemplate = escapeReplacement(sendTemplate)

                entryData.send_protocol = sendProtocol



                // The protocol match ignores case: eas gives 0, pop3 gives 1, imap gives 2, and
                // anything else gives -1.
                if ("eas".equals(recvProtocol!!, ignoreCase = true)) {
                    entryData.accountType = 0
                } else if ("pop3".equals(recvProtocol, ignoreCase = true)) {
                    entryData.accountType = 1
                } else if ("imap".equals(recvProtocol, ignoreCase = true)) {
                    entryData.accountType = 2
                } else {
                    entryData.accountType = -1
                }

                entryData.verified = entry.optInt("verified")
                entryData.level = entry.optInt("level")

                entryData.hots = entry.optInt("hots")

                entryData.providerId = entry.optInt("providerId")

                tail = entryData
            }
            // A non-empty array processed while first is already set goes to second; a third would
            // overwrite it, but only two arrays are ever added.
            if (first == null){
                first = head
            }else{
                second = head
            }
        }

        return Pair(first, second)
    }


    fun execute(domain: String) {
        // An empty domain sends no request and never calls the callback.
        if (StringUtils.isEmpty(domain)) {
            return
        }

        this@AutoGetDomainSetupData.domain = domain

        // A new scope is created on each call, so repeated calls start separate requests that each
        // call the callback.
        CoroutineScopes.createScope(Dispatchers.IO).launch {
            requestConfig(domain)
        }
    }

    interface GetDomainSetupDataCallBack {
        /**
         * The first chain arrives as imap and the second as pop, in the order parseConfigs built
         * them.
         */
        fun onDomainResult( imap: AccountInfo2?,  pop: AccountInfo2?)
    }
}
