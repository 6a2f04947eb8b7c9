/*
 * Turns chosen substrings of a full text into clickable spans, so that clicking one calls the
 * listener at the same list position. getSpannableStringBuilder only checks the context and hands
 * off to buildSpannableStringBuilder. Both return null when the context is null.
 */
package com.android.email.statement

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import com.android.email.utils.LogUtils
import com.garberex.appcompat.statement.COUIStatementClickableSpan

object StatementHelper {

    private const val TAG = "StatementHelper"

    /**
     * Listeners are matched to spanContent entries by list index, not by text.
     */
    interface OnSpanClickListener {
        fun onSpanClick()
    }

    /**
     * @param allContent 全文内容
     * @param spanContent 需要超链接化的文本
     * @param onSpanClickListener 点击对应spanContent时的回调
     * @return 设置超链接化的文本内容
     */
    @SuppressLint("ExternalMustSpecifyReturnTypeRule", "ExplicitItLambdaParameter")
    fun getSpannableStringBuilder(
        context: Context?,
        allContent: String,
        spanContent: List<String>?,
        onSpanClickListener: List<OnSpanClickListener?>?
    ): SpannableStringBuilder? {
        if (context == null) {
            LogUtils.debug(TAG, "context  is  null")
            return null
        }
        return buildSpannableStringBuilder(context, allContent, spanContent, onSpanClickListener)
    }

    /**
     * 创建一个SpannableStringBuilder, 并根据参数设置需要超链接化的字段
     * @param allContent           整个字段内容
     * @param spanContent          需要被超链接化的字段
     * @return                     设置好后的SpannableStringBuilder
     */
    @SuppressLint("ExternalMustSpecifyReturnTypeRule", "ExplicitItLambdaParameter")
    fun buildSpannableStringBuilder(
        context: Context?,
        allContent: String,
        spanContent: List<String>?,
        onSpanClickListener: List<OnSpanClickListener?>?
    ): SpannableStringBuilder? {
        if (context == null) {
            LogUtils.debug(TAG, "context  is  null")
            return null
        }
        var spanStart = 0
        var spanEnd = 0
        val statementSpan = SpannableStringBuilder(allContent)
        spanContent?.forEachIndexed { index, it ->
            spanStart = allContent.indexOf(it)
            if (spanStart < 0) return@forEachIndexed
            spanEnd = spanStart + it.length
            statementSpan.setSpan(object : COUIStatementClickableSpan(context) {
                override fun onClick(widget: View) {
                    super.onClick(widget)
                    // The listener list needs an entry for every clicked index. A null list or a
                    // null entry leaves only the base click behaviour.
                    onSpanClickListener?.get(index)?.onSpanClick()
                }
            }, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return statementSpan
    }
}
