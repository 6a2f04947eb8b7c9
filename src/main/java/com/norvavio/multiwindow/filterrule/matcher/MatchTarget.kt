package com.norvavio.multiwindow.filterrule.matcher

import com.android.emailcommon.provider.EmailContent
import com.android.emailcommon.mail.Message

/**
 * 邮件规则过滤匹配目标
 *
 * @param remoteMessage 远程邮件
 * @param localMessage 本地邮件
 */
class MatchTarget(var remoteMessage: Message?, var localMessage: EmailContent.Message)
