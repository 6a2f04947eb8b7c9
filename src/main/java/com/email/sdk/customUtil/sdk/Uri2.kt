package com.email.sdk.customUtil.sdk

import android.net.Uri
import com.email.sdk.customUtil.io.AttachmentUri

/**
 * The SDK's platform-free URI: a content URI kept as its text, such as
 * "content://com.android.email.provider/conversation/42". Its parts are read through the
 * platform's URI parser. Open for the URIs that know more of what they point at
 * (`customUtil.io.AttachmentUri`).
 */
open class Uri2 protected constructor(private val text: String) {

    private val parsed: Uri by lazy { Uri.parse(text) }

    /** The last path segment, the row id of a content URI ("42" above); null when there is none. */
    fun getId(): String? {
        val path = text.substringBefore('?').substringBefore('#').substringAfter("://", text)
        return path.substringAfterLast('/', "").ifEmpty { null }
    }

    fun getQueryParameter(key: String): String? = parsed.getQueryParameter(key)

    fun getQueryParameters(key: String): List<String> = parsed.getQueryParameters(key)

    fun getQueryParameterNames(): Set<String> = parsed.queryParameterNames

    /** The query part as it stands in the uri (still encoded); null when there is none. */
    fun getEncodedQuery(): String? = parsed.encodedQuery

    /** The parameter read as a flag: "false" and "0" (any case) are false, any other value true. */
    fun getBooleanQueryParameter(key: String, defaultValue: Boolean): Boolean =
        parsed.getBooleanQueryParameter(key, defaultValue)

    /** This uri with its scheme in lower case, as uris are compared. */
    fun normalizeScheme(): Uri2 = Uri2(parsed.normalizeScheme().toString())

    /** A uri that names something: not the empty uri ([empty]). */
    fun isValid(): Boolean = text.isNotEmpty()

    fun getLastPathSegment(): String? = parsed.lastPathSegment

    @get:JvmName("lastPathSegmentValue")
    val lastPathSegment: String?
        get() = parsed.lastPathSegment

    fun getPathSegments(): List<String> = parsed.pathSegments

    @get:JvmName("pathSegmentsValue")
    val pathSegments: List<String>
        get() = parsed.pathSegments

    fun getAuthority(): String? = parsed.authority

    fun getScheme(): String? = parsed.scheme

    fun getHost(): String? = parsed.host

    val path: String?
        get() = parsed.path

    fun buildUpon(): Builder = Builder(parsed.buildUpon())

    /** This uri in the form that travels in a parcel: its text and its class. */
    fun toChoiceBinding(): ContactChoiceBinding = ContactChoiceBinding().also {
        it.choices.add(text)
        it.selections.add(javaClass.name)
    }

    override fun equals(other: Any?): Boolean = other is Uri2 && other.text == text

    override fun hashCode(): Int = text.hashCode()

    override fun toString(): String = text

    /** Adds path segments and query parameters to a copy of a URI. */
    class Builder internal constructor(private val builder: Uri.Builder) {
        fun appendPath(segment: String?): Builder = apply { builder.appendPath(segment) }
        fun appendEncodedPath(segment: String?): Builder = apply { builder.appendEncodedPath(segment) }
        fun appendQueryParameter(key: String, value: String?): Builder = apply { builder.appendQueryParameter(key, value) }
        fun clearQuery(): Builder = apply { builder.clearQuery() }
        fun build(): Uri2 = Uri2(builder.build().toString())
    }

    companion object {
        @JvmStatic
        fun parse(text: String): Uri2 = Uri2(text)

        /** The empty uri: no scheme, no path. */
        @JvmStatic
        fun empty(): Uri2 = Uri2("")

        /** The uri that [binding] was made from ([toChoiceBinding]); null for a binding that holds none. */
        @JvmStatic
        fun fromChoiceBinding(binding: ContactChoiceBinding): Uri2? {
            val text = binding.choices.firstOrNull() as String? ?: return null
            return if (binding.selections.firstOrNull() == AttachmentUri::class.java.name) {
                AttachmentUri(Uri.parse(text))
            } else {
                Uri2(text)
            }
        }

        @JvmStatic
        fun withAppendedPath(base: Uri2, segment: String): Uri2 = base.buildUpon().appendEncodedPath(segment).build()

        @JvmStatic
        fun withAppendedId(base: Uri2, id: Long): Uri2 = base.buildUpon().appendEncodedPath(id.toString()).build()
    }
}
