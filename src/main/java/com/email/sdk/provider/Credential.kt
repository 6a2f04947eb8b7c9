package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.utils.CursorUtils
import com.squareup.sqldelight.db.SqlCursor

/**
 * The SDK's row of the Credential table: the OAuth tokens of a server's login (provider, access and refresh
 * token, and when the access token expires), which the server's HostAuth row names by its credentialKey.
 */
class Credential : EmailContent {
    var provider: String? = null
    var accessToken: String? = null
    var refreshToken: String? = null
    var expiresAt: Long = 0

    constructor() : super() {
        baseUri = CONTENT_URI
    }

    override fun restore(cursor: SqlCursor) {
        baseUri = CONTENT_URI
        id = CursorUtils.getLong(cursor, 0, -1)
        provider = cursor.getString(1)
        accessToken = cursor.getString(2)
        refreshToken = cursor.getString(3)
        expiresAt = CursorUtils.getLong(cursor, 4, 0)
    }

    override fun toContentValues(): ContentValues2 {
        val values = ContentValues2()
        values.put(PROVIDER_COLUMN, provider)
        values.put(ACCESS_TOKEN_COLUMN, accessToken)
        values.put(REFRESH_TOKEN_COLUMN, refreshToken)
        values.put(EXPIRATION_COLUMN, expiresAt)
        return values
    }

    companion object {
        const val TABLE_NAME = "Credential"
        @JvmField
        val CONTENT_URI: Uri2 = Uri2.parse(EmailContent.CONTENT_URI + "/credential")

        const val PROVIDER_COLUMN = "provider"
        const val ACCESS_TOKEN_COLUMN = "accessToken"
        const val REFRESH_TOKEN_COLUMN = "refreshToken"
        const val EXPIRATION_COLUMN = "expiration"

        @JvmField
        val CONTENT_PROJECTION = arrayOf("_id", PROVIDER_COLUMN, ACCESS_TOKEN_COLUMN, REFRESH_TOKEN_COLUMN, EXPIRATION_COLUMN)

        @JvmStatic
        fun restoreCredentialWithId(id: Long): Credential? =
            restoreContentWithId(CONTENT_URI, CONTENT_PROJECTION, id) { Credential() }
    }
}
