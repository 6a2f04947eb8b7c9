/*
 * Tests a mail against an exclude condition, returning true only when none of its parsed values
 * contains the condition text, ignoring case.
 */
package com.norvavio.multiwindow.filterrule.matcher

import com.android.emailcommon.provider.FilterCondition
import com.velberia.emailcommon.mail.MessagingException
import com.norvavio.multiwindow.filterrule.matcher.base.AbstractConditionMatcher

/**
 * 黑名单匹配器
 */
class ExcludeConditionMatcher : AbstractConditionMatcher() {
    @Throws(MessagingException::class)
    override fun match(condition: FilterCondition, target: MatchTarget): Boolean {
        val matchTargets = parser?.parser(target) ?: return false

        // A missing parser or an empty list gives false, even though none() on an empty list would
        // give true.
        if (matchTargets.isEmpty()) return false
        return matchTargets.none { matchTarget ->
            !matchTarget.isNullOrBlank() && matchTarget.contains(condition.content, true)
        }
    }
}
