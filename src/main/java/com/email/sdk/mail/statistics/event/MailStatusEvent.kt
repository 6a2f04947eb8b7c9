/*
 * Builds a statistics event under the mailStatus id from up to nine nullable strings. The
 * constructors chain: each longer one calls the next shorter one, then sets its own extra fields.
 * Any field a caller leaves out therefore stays null. params builds a new map on every read.
 */
package com.email.sdk.mail.statistics.event

import com.email.sdk.mail.statistics.EventId

class MailStatusEvent : IEvent {
    private var url: String?
    private var status: String?
    private var referer: String?

    private var reason: String? = null

    private var domain: String? = null

    //协议、通道、邮件类型
    private var protocol: String? = null
    private var mode: String? = null
    private var type: String? = null
    private var taurus: String? = null


    constructor(url: String?, status: String?, referer: String?) {
        this.url = url
        this.status = status
        this.referer = referer
    }

    /**
     * Chains to the three-argument form first, so url, status and referer are set before reason.
     */
    constructor(url: String?, status: String?, referer: String?, reason: String?) : this(
        url,
        status,
        referer
    ) {
        this.reason = reason
    }

    constructor(
        url: String?,
        status: String?,
        referer: String?,
        reason: String?,
        domain: String?
    ) : this(url, status, referer, reason) {
        this.domain = domain
    }

    /**
     * m, t and tau fill mode, type and taurus in that order. For example, passing three trailing
     * nulls gives the same event as the five-argument form.
     */
    constructor(
        url: String?,
        status: String?,
        referer: String?,
        reason: String?,
        domain: String?,
        protocol: String?,
        m: String?,
        t: String?,
        tau: String?
    ) : this(
        url,
        status,
        referer,
        reason,
        domain
    ) {
        this.protocol = protocol
        mode = m
        type = t
        taurus = tau
    }

    override val eventId: String
        get() = EventId.mailStatus

    /**
     * All nine keys are written even when their values are null. An event from the three-argument
     * constructor therefore maps reason, domain and the other unset keys to null rather than
     * leaving them out.
     */
    override val params: Map<String, String?>
        get() {
            val paramsMap: MutableMap<String, String?> = HashMap<String, String?>()
            paramsMap["url"] = url
            paramsMap["status"] = status
            paramsMap["referer"] = referer
            paramsMap["reason"] = reason
            paramsMap["domain"] = domain
            paramsMap["protocol"] = protocol
            paramsMap["mode"] = mode
            paramsMap["type"] = type
            paramsMap["taurus"] = taurus
            return paramsMap
        }

    interface REFERER
}
