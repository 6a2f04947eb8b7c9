/*
 * Questionnaire content that turns into UI data by parsing its attributes JSON.
 */
package com.oplus.questionnaire.data.entity

import com.google.gson.Gson

data class QuestionnaireContentData(
    val attributes: String,
    val desc: Map<String, String>,
    val operatePositions: List<OperatePosition>,
    val picUrl: String
) {
    fun mapperToUiData() : QuestionnaireUiData {
        // A new Gson instance parses the attributes string on every call; malformed JSON makes
        // Gson throw.
        val attributesData = Gson().fromJson(attributes, QuestionnaireAttributesData::class.java)
        return QuestionnaireUiData(attributesData, desc, operatePositions, picUrl)
    }
}
