/*
 * Serializable copy of an AccountInfo2, filled field by field through copyFields.
 */
package com.norvavio.mail.serialize

import com.email.sdk.mail.AccountInfo2

import java.io.Serializable

class SerializableProvider : AccountInfo2, Serializable {

    constructor(provider: AccountInfo2) : super() {
        copyFields(provider)
    }
}
