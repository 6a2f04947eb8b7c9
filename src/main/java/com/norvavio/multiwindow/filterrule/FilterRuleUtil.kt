/*
 * Applies an account's filter rules to a message after sync, and offers helpers that flatten
 * addresses into name and address pairs. checkFilterRules runs a chain of early exits (mailbox,
 * sync time, timestamp, blacklist) before testing each rule's conditions through matchers. It then
 * writes the target mailbox keys of every fully matching rule into the local message.
 */
package com.norvavio.multiwindow.filterrule

import android.content.Context
import android.text.TextUtils
import android.text.util.Rfc822Tokenizer
import com.android.emailcommon.provider.EmailContent
import com.android.emailcommon.provider.FilterCondition
import com.android.emailcommon.provider.FilterRule
import com.android.emailcommon.provider.Mailbox
import com.android.emailcommon.mail.Message
import com.velberia.mail.providers.Address
import com.norvavio.multiwindow.filterrule.matcher.MatchTarget
import com.norvavio.multiwindow.filterrule.matcher.factory.ConditionMatcherFactory

object FilterRuleUtil {

    /**
     * 检测过滤规则
     * @param context Context
     * @param message Message
     * @param localMessage EmailContent.Message
     * 设置localMessage.mLocalMailboxKey = "1,2"多个用","拼接
     */
    fun checkFilterRules(
        context: Context?,
        message: Message?,
        localMessage: EmailContent.Message
    ) {
        // 过滤规则相关处理
        // 如果本地有该收件箱，并且该收件箱需要应用过滤规则时才执行
        val mailboxId = localMessage.mMailboxKey
        val fromMailbox = Mailbox.restoreMailboxWithId(context, mailboxId)
        // Stops when the mailbox is not stored locally or is not set to apply filter rules.
        if (fromMailbox == null || !fromMailbox.shouldApplyFilterRules()) {
            return
        }

        // 不拉邮件，不会存在拉取到信件先应用过滤规则
        if (fromMailbox.mSyncTime == 0L) {
            return
        }

        // The timestamp comes from the local message when there is no remote one, otherwise from
        // internalDate, falling back to sentDate; a null result stops processing.
        var timeStamp: Long? = null
        if (message == null) {
            timeStamp = localMessage.mTimeStamp
        } else if (message.internalDate != null) {
            message.internalDate?.let { timeStamp = it.time }
        } else {
            message.sentDate?.let { timeStamp = it.time }
        }

        // 没有时间戳的邮件不处理
        timeStamp?.let {
            if (it == 0L) {
                return
            }

            val latestMessageSender = EmailContent.Message.getLatestMessageTimeStamp(
                context,
                localMessage.mAccountKey,
                localMessage.mMailboxKey
            )
            // Messages older than the latest stored timestamp for this account and mailbox are
            // skipped.
            if (it < latestMessageSender) {
                return
            }
        } ?: return

        // 黑名单过滤的邮件直接不处理
        if ((message != null && message.isInBlacklist)
            || localMessage.mFlagTop == -1
        ) {
            // Skips messages marked as blacklisted, and those whose mFlagTop is -1.
            return
        }

        val matchTarget = MatchTarget(message, localMessage)
        val ruleList =
            FilterRule.restoreRuleListByAccountId(context, localMessage.mAccountKey)
        val builder = StringBuilder()
        // Labeled lambda: returning to continuing abandons the current rule and moves on to the
        // next one.
        ruleList.forEach continuing@{
            val conditionKey = it.conditionKey
            if (TextUtils.isEmpty(conditionKey)) return@continuing

            //查找与当前邮件匹配的规则
            val conditionList = FilterCondition.getConditionList(context, conditionKey)

            conditionList.forEach {
                val conditionMatcher = ConditionMatcherFactory.getMatcher(it.type)
                // All conditions must match; the first failure drops the rule, and a rule with no
                // conditions matches.
                if (!conditionMatcher!!.match(it, matchTarget)) return@continuing
            }
            builder.append(it.getLocalMailboxKey()).append(",")
        }

        if (builder.isNotEmpty()) {
            // Drops the trailing comma: rules with keys 1 and 2 build "1,2," and store "1,2". When
            // no rule matches, the field is left unchanged.
            builder.deleteCharAt(builder.length - 1)
            localMessage.mLocalMailboxKey = builder.toString()
        }
    }

    /**
     * 偶数位是姓名，奇数位是邮箱
     * @param addressString String
     * @return Array<String?>
     */
    fun extractToken(addressString: String): Array<String?> =
        Rfc822Tokenizer.tokenize(addressString).let {
            // Two slots per token: two tokens give size 4, with names at 0 and 2 and addresses at
            // 1 and 3.
            val result = arrayOfNulls<String>(it.size * 2)
            it.forEachIndexed { index, token ->
                result[index * 2] =
                    Address.decodeAddressName(token.name)
                result[index * 2 + 1] = token.address
            }
            return@let result
        }

    /**
     * 偶数位是姓名，奇数位是邮箱
     * @param addressArray Array<com.android.emailcommon.mail.Address>?
     * @return Array<String?>
     */
    fun extractAddressArray(addressArray: Array<com.android.emailcommon.mail.Address>?): Array<String?> {
        // Null or empty input gives an empty array instead of a sized one.
        if (addressArray.isNullOrEmpty()) return emptyArray()
        val result = arrayOfNulls<String>(addressArray.size * 2)
        addressArray.forEachIndexed { index, address ->
            result[index * 2] = address.personal
            result[index * 2 + 1] = address.address
        }
        return result
    }
}
