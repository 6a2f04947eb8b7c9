/*
 * Carries why an attachment operation stopped, as USER_CANCEL or NETWORK_SLOW_CANCEL, in
 * exceptionType.
 */
package com.email.sdk.mail.attachment

class AttachmentCancelException(type: Int) : Exception(null, null) {

    var exceptionType: Int = type

    companion object {
        const val USER_CANCEL = 1
        const val NETWORK_SLOW_CANCEL = 2
        private const val serialVersionUID = 1073871994154702296L
    }
}
