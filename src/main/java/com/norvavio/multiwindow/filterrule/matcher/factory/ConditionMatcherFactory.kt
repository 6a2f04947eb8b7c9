/*
 * Builds a matcher for a condition type and gives it the parser that TargetParserFactory maps to
 * the same type.
 */
package com.norvavio.multiwindow.filterrule.matcher.factory

import com.norvavio.multiwindow.filterrule.matcher.ExcludeConditionMatcher
import com.norvavio.multiwindow.filterrule.matcher.IncludeConditionMatcher
import com.norvavio.multiwindow.filterrule.matcher.base.IConditionMatcher

object ConditionMatcherFactory {
    fun getMatcher(type: Int): IConditionMatcher? {
        val matcher = when (type) {
            // Odd types exclude and even types include, so type 3 excludes by sender.
            7, 3, 1, 5 -> ExcludeConditionMatcher()
            6, 2, 0, 4 -> IncludeConditionMatcher()
            else -> null
        }
        matcher?.parser = TargetParserFactory.getParser(type)
        return matcher
    }
}
