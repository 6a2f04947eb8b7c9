/*
 * Decodes a questionnaire's JSON content with Gson and converts it to UI data through
 * mapperToUiData. It returns null instead of throwing.
 */
package com.oplus.questionnaire.data.mapper

import com.android.email.utils.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.questionnaire.data.entity.QuestionnaireContentData
import com.oplus.questionnaire.data.entity.QuestionnaireUiData

internal object QuestionnaireCardContentParser {
    private const val LOG_TAG = "QCardContentParser"

    fun parse(contentData: String?): QuestionnaireUiData? {
        val gson = Gson()
        val type = object : TypeToken<QuestionnaireContentData>() {}.type
        // Null input gives null without any parsing.
        return contentData?.let {
            try {
                val questionnaireContentData: QuestionnaireContentData =
                    gson.fromJson(it, type)

                questionnaireContentData.mapperToUiData()
            } catch (e: Throwable) {
                LogUtils.error(LOG_TAG, "parse has error ${e.message}")
                null
            }
        }
    }
}
