/*
 * Exception for attachment failures that carries a string resource id with its message, defaulting
 * to the generic attachment problem string.
 */
package com.android.email.compose.attachment

import com.android.email.R

class AttachmentFailureException @JvmOverloads constructor(
    message: String,
    cause: Throwable? = null,
    private val errorResId: Int = R.string.generic_attachment_problem
) : Exception(message, cause) {

    fun getErrorResId(): Int {
        return errorResId
    }

}
