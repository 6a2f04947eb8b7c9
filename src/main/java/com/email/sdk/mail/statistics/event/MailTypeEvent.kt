/*
 * Builds a statistics event under the mailType id. Its parameters are the given type, domain and
 * protocol, plus a category that is fixed for every instance.
 */
package com.email.sdk.mail.statistics.event

import com.email.sdk.mail.statistics.EventId

/**
 * 邮件类型打点
 */
class MailTypeEvent(type: String, domain: String, protocol: String?) : IEvent {
    private val type: String?
    private val category: String?
    private val domain: String?
    private val protocol: String?

    init {
        this.type = type
        // Every instance reports this same category value.
        category = "receipt"
        this.domain = domain
        this.protocol = protocol
    }

    interface TYPE

    override val eventId: String
        get() = EventId.mailType

    override val params: Map<String, String?>
        get() {
            val paramsMap: MutableMap<String, String?> = HashMap<String, String?>()
            paramsMap["type"] = type
            // The category is sent under the referer key, not under a key named category.
            paramsMap["referer"] = category
            paramsMap["domain"] = domain
            paramsMap["protocol"] = protocol
            return paramsMap
        }
}
