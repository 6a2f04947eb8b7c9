/*
 * Gson target for the attributes JSON string held by QuestionnaireContentData.
 */
package com.oplus.questionnaire.data.entity

data class QuestionnaireAttributesData(
    val closeBtnText: Map<String, String>,
    val jumpText: Map<String, String>,
    val linkType: Int,
    val linkUrl: String?
)
