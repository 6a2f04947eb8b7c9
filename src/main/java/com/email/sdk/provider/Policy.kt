package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.squareup.sqldelight.db.SqlCursor

/**
 * The security policy an Exchange server sets for an account (a row of the Policy table). The setup
 * reads which of the server's policies this device can't enforce: their names, joined by '\u0001'.
 */
class Policy : EmailContent() {
    var protocolPoliciesUnsupported: String? = null

    init {
        baseUri = CONTENT_URI
    }

    fun getUnsupportedPolicies(): String? = protocolPoliciesUnsupported

    override fun restore(cursor: SqlCursor) {
        id = cursor.getLong(0) ?: -1L
        protocolPoliciesUnsupported = cursor.getString(1)
    }

    override fun toContentValues(): ContentValues2 {
        val values = ContentValues2()
        values.put(PROTOCOL_POLICIES_UNSUPPORTED, protocolPoliciesUnsupported)
        return values
    }

    companion object {
        const val TABLE_NAME = "Policy"
        const val PROTOCOL_POLICIES_UNSUPPORTED = "protocolPoliciesUnsupported"
        val CONTENT_URI: Uri2 = Uri2.parse(EmailContent.CONTENT_URI + "/policy")
        val CONTENT_PROJECTION = arrayOf("_id", PROTOCOL_POLICIES_UNSUPPORTED)
    }
}
