/*
 * Builds the data-layer repository by wiring QuestionnaireRepositoryImpl to the given context,
 * remote service and database, plus a UI-data mapper.
 */
package com.oplus.questionnaire.data

import android.content.Context
import com.oplus.questionnaire.data.local.AppDatabase
import com.oplus.questionnaire.data.mapper.Mapper2QuestionnaireUiData
import com.oplus.questionnaire.data.remote.QuestionnaireService
import com.oplus.questionnaire.data.repository.QuestionnaireRepositoryImpl
import com.oplus.questionnaire.data.repository.Repository

object QuestionnaireFactory {
    fun makeQuestionnaireRepository(context: Context, api: QuestionnaireService, db: AppDatabase): Repository {
        // Each call creates a new repository and mapper; nothing is cached.
        return QuestionnaireRepositoryImpl(context, api, db, Mapper2QuestionnaireUiData())
    }
}
