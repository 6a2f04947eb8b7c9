package com.email.sdk.mail.preferences

/**
 * The registered email addresses in memory, each with the time it was registered, as [EmailMapSp] loads and keeps them.
 */
object BodyPartHeader {
    private val emails = HashMap<Any?, Any?>()

    fun emailMap(): MutableMap<Any?, Any?> = emails
}
