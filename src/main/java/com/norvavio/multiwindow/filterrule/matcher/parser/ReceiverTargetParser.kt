/*
 * Gives the To values to match: the remote To recipients when a remote message exists, otherwise
 * the local mTo through extractToken.
 */
package com.norvavio.multiwindow.filterrule.matcher.parser

import com.android.emailcommon.mail.Message
import com.velberia.emailcommon.mail.MessagingException
import com.norvavio.multiwindow.filterrule.FilterRuleUtil
import com.norvavio.multiwindow.filterrule.matcher.MatchTarget

class ReceiverTargetParser : ITargetParser {
    @Throws(MessagingException::class)
    override fun parser(target: MatchTarget): Array<String?>? {
        return if (target.remoteMessage == null) {
            FilterRuleUtil.extractToken(target.localMessage.mTo)
        } else {
            // remoteMessage is a var, so Kotlin cannot smart-cast it after the null check; hence
            // the ?. call.
            FilterRuleUtil.extractAddressArray(target.remoteMessage?.getRecipients(Message.RecipientType.TO))
        }
    }
}
