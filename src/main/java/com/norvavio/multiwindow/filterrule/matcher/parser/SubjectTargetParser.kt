/*
 * Returns the subject as a one-element array, taken from the remote message when present,
 * otherwise from the local one.
 */
package com.norvavio.multiwindow.filterrule.matcher.parser

import com.android.emailcommon.provider.EmailContent
import com.android.emailcommon.mail.Message
import com.velberia.emailcommon.mail.MessagingException
import com.norvavio.multiwindow.filterrule.matcher.MatchTarget

class SubjectTargetParser : ITargetParser {
    @Throws(MessagingException::class)
    override fun parser(target: MatchTarget): Array<String?>? {
        return if (target.remoteMessage == null) {
            val localMessage: EmailContent.Message = target.localMessage
            arrayOf(localMessage.mSubject)
        } else {
            val remoteMessage: Message? = target.remoteMessage
            // The !! restates the check above, since a var cannot be smart-cast; a null subject is
            // kept, and both matchers skip it.
            arrayOf(remoteMessage!!.subject)
        }
    }
}
