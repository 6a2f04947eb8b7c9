package com.oplus.questionnaire.ui

import androidx.activity.ComponentActivity
import androidx.annotation.VisibleForTesting
import com.android.email.utils.LogUtils
import com.oplus.questionnaire.data.entity.QuestionnaireUiDataWithServiceId

/**
 * the manager of questionnaire card
 */
class QuestionnaireCardHelper {

    @VisibleForTesting
    var lazyLoader: QuestionnaireCardLazyLoader? = null

    companion object {
        private const val TAG = "QuestionnaireCardHelper"
    }
    /**
     * set up questionnaire layout
     *
     * @param activity host activity
     * @param view layout
     * @param questionnaireUiData data of questionnaire
     */
    fun setUpQuestionnaireCard(
            activity: ComponentActivity,
            view: QuestionnaireView?,
            questionnaireUiData: QuestionnaireUiDataWithServiceId) {
        LogUtils.info(TAG, "serUpQuestionnaireCard")
        view?.apply {
            // Each call replaces the previous loader; a null view leaves the existing loader
            // unchanged.
            lazyLoader = QuestionnaireCardLazyLoader(this)
            lazyLoader?.initCardLayout()
            // The card layout must be initialized before data is bound to it.
            lazyLoader?.updateLayoutByData(activity, questionnaireUiData)
        }
    }

}
