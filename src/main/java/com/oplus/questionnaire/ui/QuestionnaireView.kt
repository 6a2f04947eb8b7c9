/*
 * Shows a questionnaire card that stays out of the list and cannot become visible while
 * IgnoreChecker reports an ignore period. Only requests to become VISIBLE are blocked, so the card
 * can always be hidden.
 */
package com.oplus.questionnaire.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.android.email.browse.ConversationCursor
import com.android.email.providers.Folder
import com.android.email.ui.SpecialCardView
import com.oplus.questionnaire.utils.IgnoreChecker

/**
 *负责管理问卷在UI上的视图类
 */
class QuestionnaireView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SpecialCardView(
    context, attrs, defStyleAttr
) {

    /**
     * 处于忽略期内时不在列表中展示。
     */
    override fun shouldShowInList(folder: Folder, cursor: ConversationCursor?): Boolean {
       // The parent's check runs only when no ignore period is active.
       return !IgnoreChecker.isInIgnorePeriod(context) && super.shouldShowInList(folder, cursor)
    }


    override fun setVisibility(visibility: Int) {
        // A VISIBLE request is dropped if an ignore period is active or canShowView is false; GONE
        // and INVISIBLE always pass through.
        if ((IgnoreChecker.isInIgnorePeriod(context) || !canShowView) && visibility == View.VISIBLE) return
        super.setVisibility(visibility)
    }
}
