/*
 * Fetches questionnaires from a remote service and mirrors them into the local database. Each
 * request carries a device id cached in preferences, fetched once through IdentifierManager, and a
 * body parsed from service-info JSON stored by the previous sync. The header gets a SHA-256 "sign"
 * over that JSON string and the header's "ts" value. Afterwards a 200 status records the sync
 * time, and when the payload's inner code is 0 the stored service-info JSON is replaced and the
 * questionnaire table is rewritten, skipping ignored services, so each response shapes the next
 * request.
 */
package com.oplus.questionnaire.workers

import android.content.Context
import com.android.email.utils.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.questionnaire.data.entity.Questionnaire
import com.oplus.questionnaire.data.entity.QuestionnaireDto
import com.oplus.questionnaire.data.entity.ServiceContentsInfo
import com.oplus.questionnaire.data.entity.ServiceContentsInfo.ServiceInfoParams
import com.oplus.questionnaire.data.local.AppDatabase
import com.oplus.questionnaire.data.remote.BuildHeader
import com.oplus.questionnaire.data.remote.InputServiceInfoParams
import com.oplus.questionnaire.data.remote.QuestionnaireService
import com.oplus.questionnaire.utils.IdentifierManager
import com.oplus.questionnaire.utils.PreferencesUtils
import java.security.MessageDigest

object DoNetworkRequest {

    const val TAG = "DoNetworkRequest"

    /**
     * Compared only with the outer DTO code; the inner data code is checked separately in
     * checkIfNeedToRefreshLocalServiceInfo.
     */
    private const val HTTP_CODE_OK = 200

    /**
     * Returns true only when a DTO arrived with data code 0 and the tables were updated; a thrown
     * call, a null DTO, or any other data code gives false.
     */
    suspend fun getQuestionnairesFromServer(
        context: Context,
        service: QuestionnaireService
    ): Boolean {
        val (headers, body) = createRequestHeaderAndBody(context)
        // Exceptions from the call are logged and turned into null, so the method reports failure
        // instead of throwing.
        val questionnaireDto: QuestionnaireDto? = runCatching {
            service.getContent(headers, body)
        }.onFailure {
            LogUtils.error(TAG, "getQuestionnairesFromServer has error -> ${it.message}")
        }.getOrNull()
        questionnaireDto ?: kotlin.run {
            LogUtils.error(TAG, "getQuestionnairesFromServer questionnaireDto is null, return false")
            return false
        }
        LogUtils.info(TAG, "getQuestionnairesFromServer -> StatusCode = ${questionnaireDto.code}")
        if (questionnaireDto.code == HTTP_CODE_OK) {
            // The sync time is saved on a 200 status even when the refresh below is skipped and
            // false is returned.
            PreferencesUtils.put(context, key = "lastSyncTimestamp", value = System.currentTimeMillis())
        }
        val isNeedRefresh = checkIfNeedToRefreshLocalServiceInfo(questionnaireDto)
        LogUtils.info(TAG, "getQuestionnairesFromServer -> is need = $isNeedRefresh")
        if (isNeedRefresh) {
            // Runs before the table update, so the next request body is built from this response's
            // moduleId, services and timestamp.
            refreshLocalServiceInfo(context, questionnaireDto)
        } else {
            return false
        }
        val serviceContentsInfos = questionnaireDto.data?.serviceContentsInfos
        if (serviceContentsInfos.isNullOrEmpty()) {
            // A missing or empty service list clears every stored questionnaire.
            AppDatabase.getInstance(context).questionnaireDao().deleteAllQuestionnaire()
        } else {
            val questionnaires = questionnaireDto.mapperToQuestionnaireEntity()
            val dbResult = mutableListOf<Questionnaire>()
            questionnaires.forEach {
                // Ignored services are left out of the insert, but deleteResult below still lists
                // their ids because it is built from the raw server list.
                if (checkIfIsIgnored(context, it.serviceId)) {
                    // nothing.
                } else {
                    dbResult.add(it)
                }
            }
            AppDatabase.getInstance(context).questionnaireDao().insertQuestionnaireList(dbResult)
            val deleteResult = serviceContentsInfos.map { it.serviceId }
            AppDatabase.getInstance(context).questionnaireDao()
                .deleteQuestionnaireNotInServiceIdList(deleteResult)
        }

        return true
    }

    private fun checkIfNeedToRefreshLocalServiceInfo(questionnaireDto: QuestionnaireDto): Boolean {
        return questionnaireDto.data?.code == 0
    }

    private fun createRequestHeader(
        context: Context,
        inputString: String,
        dUid: String
    ): HashMap<String, String> {
        return BuildHeader.buildHttpHeader(context, dUid).apply {
            // The sign is added after buildHttpHeader so that createSign can read "ts" from this
            // same map; a missing "ts" puts the text "null" into the signed string.
            this["sign"] = sha256(createSign(inputString, this))
        }
    }

    private fun createRequestBody(context: Context): Pair<InputServiceInfoParams, String> {
        val localServiceInfo = getLocalServiceInfo(context)
        LogUtils.verbose(TAG, "getLocalServiceInfo =" + localServiceInfo)
        val serviceInfoParams: InputServiceInfoParams
        val inputString: String
        if (localServiceInfo.isNullOrEmpty()) {
            // With nothing stored, a default request is built and its Gson output becomes the
            // signed string, so the signed text matches the serialized body.
            serviceInfoParams = InputServiceInfoParams("030301", null, null)
            // 用于算sign。不能改object的属性顺序
            inputString = Gson().toJson(serviceInfoParams)
        } else {
            serviceInfoParams = Gson().fromJson(
                localServiceInfo,
                object : TypeToken<InputServiceInfoParams>() {}.type
            )
            // The stored string is signed as is, not re-serialized from the parsed object, so the
            // sign covers exactly the saved JSON.
            inputString = localServiceInfo
        }
        return Pair(serviceInfoParams, inputString)
    }

    private fun createRequestHeaderAndBody(context: Context): Pair<HashMap<String, String>, InputServiceInfoParams> {
        val dUid = getDUid(context)
        LogUtils.debug(TAG, "getQuestionnairesFromServer id =$dUid")
        val (ret2Params, inputString) = createRequestBody(context)
        val headers: HashMap<String, String> = createRequestHeader(context, inputString, dUid)
        return Pair(headers, ret2Params)
    }

    private fun createSign(inputString: String, headers: HashMap<String, String>): String {
        // The signed string is the body JSON, a fixed middle segment and the timestamp, each
        // joined by "&".
        return inputString + "&YOUR_SIGN_SECRET&" + headers["ts"].toString()
    }

    private fun getDUid(context: Context): String {
        var returnId = getLocalDUid(context)
        // Both a missing and an empty cached id trigger a lookup; an empty VAID is saved as "", so
        // the lookup is tried again on the next call.
        if (returnId.isNullOrEmpty()) {
            returnId = getDUidFromStdId(context)
            saveDUid(context, returnId)
        }
        return returnId
    }

    private fun getDUidFromStdId(context: Context): String {
        // The SDK is set up and torn down around this single query.
        IdentifierManager.initSdk(context)
        val id = IdentifierManager.getVAID(context)
        IdentifierManager.clearSdk(context)
        return id.orEmpty()
    }

    private fun getLocalDUid(context: Context): String? {
        return PreferencesUtils.getString(context, key = "duid")
    }

    private fun getLocalServiceInfo(context: Context): String? {
        return PreferencesUtils.getString(context, key = "serviceInfoParams")
    }

    private fun refreshLocalServiceInfo(context: Context, questionnaireDto: QuestionnaireDto) {
        // Does nothing when data is null; a timestamp that isn't numeric is stored as null.
        questionnaireDto.data?.run {
            val serviceInfoParams = InputServiceInfoParams(
                moduleId,
                serviceContentsInfoMapperToServiceInfoParams(this.serviceContentsInfos),
                timestamp?.toLongOrNull()
            )
            PreferencesUtils.put(
                context,
                key = "serviceInfoParams",
                value = Gson().toJson(serviceInfoParams)
            )
        }
    }

    private fun saveDUid(context: Context, id: String) {
        PreferencesUtils.put(context, key = "duid", value = id)
    }

    private fun serviceContentsInfoMapperToServiceInfoParams(list: List<ServiceContentsInfo>?): List<ServiceInfoParams>? {
        // An empty list becomes null rather than an empty list, and Gson's default settings leave
        // null fields out of the stored JSON.
        return if (list.isNullOrEmpty()) {
            null
        } else {
            mutableListOf<ServiceInfoParams>().apply {
                list.forEach {
                    this.add(it.mapperToServiceInfoParams())
                }
            }
        }
    }

    private fun checkIfIsIgnored(context: Context, serviceId: Int): Boolean {
        val ignoredList = AppDatabase.getInstance(context).ignoredServiceDao()
            .getIgnoredServiceByServiceId(serviceId)
        // Any matching row, even a duplicate, marks the service as ignored.
        return ignoredList.isNotEmpty()
    }

    private fun sha256(input: String): String {
        val bytes = input.toByteArray()
        val digest = MessageDigest.getInstance("SHA-256")
        val bs = digest.digest(bytes)
        var hex = ""
        for (i in bs.indices) {
            // Masking gives 0–255, so byte -1 becomes "ff" and byte 10 becomes "a", padded to
            // "0a"; 32 digest bytes give 64 lowercase hex characters.
            var tempHex = Integer.toHexString(0xFF and bs[i].toInt())
            if (tempHex.length < 2) {
                tempHex = "0$tempHex"
            }
            hex += tempHex
        }
        return hex
    }
}
