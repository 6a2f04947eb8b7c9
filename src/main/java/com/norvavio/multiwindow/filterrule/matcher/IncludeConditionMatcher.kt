/*
 * Tests a mail against an include condition, returning true when any parsed value that is not null
 * or blank contains the condition text, ignoring case.
 */
package com.norvavio.multiwindow.filterrule.matcher

import com.android.emailcommon.provider.FilterCondition
import com.velberia.emailcommon.mail.MessagingException
import com.norvavio.multiwindow.filterrule.matcher.base.AbstractConditionMatcher

/**
 * 白名单匹配器
 */
class IncludeConditionMatcher : AbstractConditionMatcher() {
    @Throws(MessagingException::class)
    override fun match(condition: FilterCondition, target: MatchTarget): Boolean {
        // A parser left null by the factory makes the condition fail.
        val matchTargets = parser?.parser(target) ?: return false

        if (matchTargets.isEmpty()) return false
        return matchTargets.any { matchTarget ->
            !matchTarget.isNullOrBlank() && matchTarget.contains(condition.content, true)
        }
    }
}
