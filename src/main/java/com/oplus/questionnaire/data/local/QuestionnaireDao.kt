/*
 * Room DAO over questionnaire rows, with its SQL held as constants on Questionnaire. Rows are
 * inserted in batches and deleted by service id, all at once, or when absent from a given id list.
 */
package com.oplus.questionnaire.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.oplus.questionnaire.data.entity.Questionnaire
import kotlinx.coroutines.flow.Flow

@Dao
interface QuestionnaireDao {
    @Insert
    fun insertQuestionnaireList(questionnaireList: List<Questionnaire>):LongArray

    @Query(Questionnaire.SQL_DELETE_QUESTIONNAIRE_BY_SERVICE_ID)
    fun deleteQuestionnaireByServiceId(serviceId: Int)

    @Query(Questionnaire.SQL_DELETE_ALL_QUESTIONNAIRE)
    fun deleteAllQuestionnaire()

    /**
     * The Flow form runs the same query as the list form below, but emits again whenever the table
     * changes, so observers see inserts and deletes.
     */
    @Query(Questionnaire.SQL_SELECT_QUESTIONNAIRE_NEED_TO_SHOW)
    fun getQuestionnaireNeedToShowFlow(): Flow<List<Questionnaire>>

    @Query(Questionnaire.SQL_SELECT_QUESTIONNAIRE_NEED_TO_SHOW)
    fun getQuestionnaireNeedToShow():List<Questionnaire>

    @Query(Questionnaire.SQL_DELETE_QUESTIONNAIRE_NOT_IN_SERVICE_ID_LIST)
    fun deleteQuestionnaireNotInServiceIdList(serviceIdList: List<Int>)
}
