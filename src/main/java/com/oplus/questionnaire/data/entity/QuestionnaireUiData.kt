/*
 * Holds a questionnaire's display data: attributes, a description map, operate positions and a
 * picture URL.
 */
package com.oplus.questionnaire.data.entity

data class QuestionnaireUiData(
    val attributes: QuestionnaireAttributesData,
    val desc: Map<String, String>,
    val operatePositions: List<OperatePosition>,
    val picUrl: String
)
