/*
 * Collects the items to fetch for messages. Every list operation is delegated to the wrapped
 * ArrayList, and findPart returns the first requested Part or null.
 */
package com.email.sdk.mail

class FetchProfile(private val fetchProfile: ArrayList<Fetchable> = ArrayList()) : MutableList<Fetchable> by fetchProfile {
    var modifiedTime: Long = 0

    enum class Item : Fetchable {
        FLAGS, ENVELOPE, STRUCTURE, BODY_SANE, BODY
    }

    fun findPart(): Part? {
        for (fetchable in this) {
            if (fetchable is Part) return fetchable
        }
        return null
    }

}
