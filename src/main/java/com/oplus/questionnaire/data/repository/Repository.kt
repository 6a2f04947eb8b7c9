/*
 * Declares a single flow of results that wrap lists of questionnaire UI data with service IDs.
 */
package com.oplus.questionnaire.data.repository

import com.oplus.questionnaire.data.entity.QuestionnaireUiDataWithServiceId
import com.oplus.questionnaire.data.remote.QuestionnaireResult
import kotlinx.coroutines.flow.Flow

/**
 * the definition of Repository.
 */
interface Repository {
    fun getQuestionnaires(): Flow<QuestionnaireResult<List<QuestionnaireUiDataWithServiceId>>>
}
