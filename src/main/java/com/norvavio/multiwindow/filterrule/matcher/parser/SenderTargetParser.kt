/*
 * Gives the sender values to match: the local mFrom through extractToken without a remote message,
 * else the first remote From address.
 */
package com.norvavio.multiwindow.filterrule.matcher.parser

import com.android.emailcommon.mail.Address
import com.velberia.emailcommon.mail.MessagingException
import com.norvavio.multiwindow.filterrule.FilterRuleUtil
import com.norvavio.multiwindow.filterrule.matcher.MatchTarget

class SenderTargetParser : ITargetParser {
    @Throws(MessagingException::class)
    override fun parser(target: MatchTarget): Array<String?>? {
        return if (target.remoteMessage == null) {
            FilterRuleUtil.extractToken(target.localMessage.mFrom)
        } else {
            val from: Array<Address>? = target.remoteMessage?.from
            // An empty array makes both matchers return false.
            if (from.isNullOrEmpty()) {
                arrayOf()
            } else {
                // Only the first sender counts, with its display name and address, so a condition
                // can match either.
                arrayOf(from[0].personal, from[0].address)
            }
        }
    }
}
