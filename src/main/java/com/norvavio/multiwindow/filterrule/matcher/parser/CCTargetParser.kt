/*
 * Gives the CC values to match: the remote CC recipients when a remote message exists, otherwise
 * the local mCc through extractToken.
 */
package com.norvavio.multiwindow.filterrule.matcher.parser

import com.android.emailcommon.mail.Message
import com.velberia.emailcommon.mail.MessagingException
import com.norvavio.multiwindow.filterrule.FilterRuleUtil
import com.norvavio.multiwindow.filterrule.matcher.MatchTarget

class CCTargetParser : ITargetParser {
    @Throws(MessagingException::class)
    override fun parser(target: MatchTarget): Array<String?>? {
        return if (target.remoteMessage == null) {
            FilterRuleUtil.extractToken(target.localMessage.mCc)
        } else {
            // remoteMessage is a var, so Kotlin cannot smart-cast it after the null check; hence
            // the ?. call.
            FilterRuleUtil.extractAddressArray(target.remoteMessage?.getRecipients(Message.RecipientType.CC))
        }
    }
}
