package com.email.sdk.utils

/** The SDK's body helpers that its Exchange parsers call. */
object AccountUtils2 {
    /** Whether BodyPreview.parseHtml rewrote this body (its quote parser re-serialized it). */
    fun isModified(body: StringBuilder): Boolean = BodyPreview.rewritten.containsKey(body)
}
