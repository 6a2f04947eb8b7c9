package com.norvavio.multiwindow.filterrule.matcher.parser

import com.velberia.emailcommon.mail.MessagingException
import com.norvavio.multiwindow.filterrule.matcher.MatchTarget

/**
 * 被匹配项解析接口类，对应需要匹配邮件的不同属性
 */
interface ITargetParser {
    /**
     * 解析对应邮件里需要进行匹配的属性值
     * @param target 解析源
     */
    @Throws(MessagingException::class)
    fun parser(target: MatchTarget): Array<String?>?
}
