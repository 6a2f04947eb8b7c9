/*
 * Base for condition matchers that holds the parser, which the factory sets after construction.
 */
package com.norvavio.multiwindow.filterrule.matcher.base

import com.norvavio.multiwindow.filterrule.matcher.parser.ITargetParser

/**
 * 邮件规则过滤匹配器
 *
 * @property parser 获取被匹配项实现类
 */
abstract class AbstractConditionMatcher :
    IConditionMatcher {
    var parser: ITargetParser? = null
}
