/*
 * A statistics event: an id and optional, nullable string parameters.
 */
package com.email.sdk.mail.statistics.event

interface IEvent {
    val eventId: String
    val params: Map<String, String?>?
}
