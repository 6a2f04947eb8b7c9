/*
 * Callback receiving a subject string and its conversation id.
 */
package com.android.email.ui

interface SubjectIdentifierCallback {
    fun onSubjectIdentified(subject: String, conversationId: Long)
}
