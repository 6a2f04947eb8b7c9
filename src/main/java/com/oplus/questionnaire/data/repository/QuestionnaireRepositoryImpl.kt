/*
 * Reads the questionnaires that should be shown from the local DAO, maps them to UI data and emits
 * them as a success result through a cold flow. When that list is empty and the device is
 * connected, it requests questionnaires from the server, reads the DAO again and emits a second
 * success result. Other errors are logged and emitted as a failure.
 */
package com.oplus.questionnaire.data.repository

import android.content.Context
import com.android.email.utils.LogUtils
import com.android.email.utils.NetworkUtils
import com.oplus.questionnaire.data.entity.Questionnaire
import com.oplus.questionnaire.data.entity.QuestionnaireUiDataWithServiceId
import com.oplus.questionnaire.data.local.AppDatabase
import com.oplus.questionnaire.data.local.QuestionnaireDao
import com.oplus.questionnaire.data.mapper.Mapper
import com.oplus.questionnaire.data.remote.QuestionnaireResult
import com.oplus.questionnaire.data.remote.QuestionnaireService
import com.oplus.questionnaire.workers.DoNetworkRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

/**
 *the implement of [Repository]
 */
class QuestionnaireRepositoryImpl(
    val context: Context,
    private val api: QuestionnaireService,
    val db: AppDatabase,
    private val mapper2QuestionnaireUiData: Mapper<List<Questionnaire>, List<QuestionnaireUiDataWithServiceId>>)
    : Repository {

    companion object {
        private const val TAG = "QuestionnaireRepositoryImpl"
    }

    /**
     * Each collection repeats the local read, so a collector may get one or two Success values,
     * such as an empty list and then the list read after the server request.
     */
    override fun getQuestionnaires(): Flow<QuestionnaireResult<List<QuestionnaireUiDataWithServiceId>>> = flow {
        try {
            val dao = db.questionnaireDao()
            val model = dao.getQuestionnaireNeedToShow()
            val mapper = mapper2QuestionnaireUiData.map(model)
            val size = mapper.size
            LogUtils.debug(TAG, "model size = $size")
            emit(QuestionnaireResult.Success(mapper))
            // This call sits inside the try block, so an error during the server step produces a
            // Failure after a Success has already been emitted.
            getQuestionnaireFromServerIfNeed(this, dao, size)
        } catch (e: Throwable) {
            // Cancellation is rethrown so that the flow stays cancellable and does not emit a
            // Failure.
            if (e is CancellationException) throw e
            LogUtils.error(TAG, "getQuestionnaires Exception ${e.message}")
            // The failure carries e.cause, not e, so it is null when the caught exception has no
            // cause.
            emit(QuestionnaireResult.Failure(e.cause))
        }
    }

    /**
     * Fetches questionnaires from the server when none are stored locally and the network is available,
     * then emits the refreshed local data.
     */
    private suspend fun getQuestionnaireFromServerIfNeed(
        collector: FlowCollector<QuestionnaireResult<List<QuestionnaireUiDataWithServiceId>>>,
        dao: QuestionnaireDao,
        size: Int) {
        // An empty first read is the only trigger; a non-empty local list never contacts the
        // server.
        if ((size == 0) && NetworkUtils.isNetworkConnected(context)) {
            DoNetworkRequest.getQuestionnairesFromServer(context, api)
            // The DAO is read again instead of using anything returned by the request, and the
            // list emitted next may still be empty.
            val model = dao.getQuestionnaireNeedToShow()
            val mapper = mapper2QuestionnaireUiData.map(model)
            collector.emit(QuestionnaireResult.Success(mapper))
        }
    }

}
