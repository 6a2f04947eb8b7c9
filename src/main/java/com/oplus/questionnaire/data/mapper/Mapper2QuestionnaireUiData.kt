/*
 * Turns stored questionnaire rows into UI data paired with each row's service id by parsing each
 * row's content.
 */
package com.oplus.questionnaire.data.mapper

import com.oplus.questionnaire.data.entity.Questionnaire
import com.oplus.questionnaire.data.entity.QuestionnaireUiDataWithServiceId

class Mapper2QuestionnaireUiData : Mapper<List<Questionnaire>, List<QuestionnaireUiDataWithServiceId>> {
    override fun map(input: List<Questionnaire>): List<QuestionnaireUiDataWithServiceId> {
        val output = arrayListOf<QuestionnaireUiDataWithServiceId>()
        for (item in input) {
            val serviceId = item.serviceId
            val uiData = QuestionnaireCardContentParser.parse(item.content)
            // Rows whose content is null or fails to parse are dropped, so the output can be
            // shorter than the input.
            if(uiData != null) {
                output.add(QuestionnaireUiDataWithServiceId(serviceId,uiData))
            }
        }
        return output
    }
}
