package com.email.sdk.customUtil.sdk

/**
 * Matches the SDK's content uris to the codes their providers registered (authority and path, with `#` for a
 * number and `*` for any text in a segment): the platform's matcher, over a [Uri2]'s text.
 */
class UriMatcher(code: Int) {
    private val matcher = android.content.UriMatcher(code)

    fun addURI(authority: String?, path: String?, code: Int) = matcher.addURI(authority, path, code)

    /** The code registered for the uri, or the code the matcher was made with when none fits. */
    fun match(uri: Uri2): Int = matcher.match(android.net.Uri.parse(uri.toString()))
}
