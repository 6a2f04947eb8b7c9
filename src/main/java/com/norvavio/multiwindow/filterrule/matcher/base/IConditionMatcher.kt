/*
 * Contract for checking one filter condition against a mail; implementations may throw
 * MessagingException while reading the remote message.
 */
package com.norvavio.multiwindow.filterrule.matcher.base

import com.android.emailcommon.provider.FilterCondition
import com.velberia.emailcommon.mail.MessagingException
import com.norvavio.multiwindow.filterrule.matcher.MatchTarget

interface IConditionMatcher {
    @Throws(MessagingException::class)
    fun match(condition: FilterCondition, target: MatchTarget): Boolean
}
