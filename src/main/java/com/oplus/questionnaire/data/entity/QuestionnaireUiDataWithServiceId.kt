/*
 * Pairs questionnaire display data with the numeric service id it belongs to.
 */
package com.oplus.questionnaire.data.entity

data class QuestionnaireUiDataWithServiceId(
    val serviceId: Int,
    val questionnaireUiData: QuestionnaireUiData
)
