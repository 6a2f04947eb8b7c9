/*
 * Turns a decoded response envelope into a flat list of Questionnaire rows, one for each service
 * content entry, and each row carries the response's shared moduleId and timestamp. The sort value
 * for each row comes from parsing that entry's JSON content and reading its first operate
 * position.
 */
package com.oplus.questionnaire.data.entity

import androidx.annotation.VisibleForTesting
import com.google.gson.annotations.SerializedName

data class QuestionnaireDto(
    @SerializedName("code") var code: Int,
    @SerializedName("data") var data: Data?,
    @SerializedName("message") var message: String
) {
    fun mapperToQuestionnaireEntity(): MutableList<Questionnaire>{
        val questionnaireList = mutableListOf<Questionnaire>()
        // A null data gives an empty list, not an error.
        data?.let {
            val infoAmount = it.serviceContentsInfos.size
            for (index in 0 until infoAmount){
                val moduleId: String = it.moduleId
                val timestamp: String? = it.timestamp
                val serviceId: Int = it.serviceContentsInfos[index].serviceId
                val version: Int = it.serviceContentsInfos[index].version
                val sort: Int = getSortFromContent(it.serviceContentsInfos[index])
                val content: String = it.serviceContentsInfos[index].content
                questionnaireList.add(
                    Questionnaire(serviceId, moduleId,
                        timestamp, version, sort, content))
            }
        }
        return questionnaireList
    }

    @VisibleForTesting
    internal fun getSortFromContent(serviceContentInfo: ServiceContentsInfo): Int{
        // Any failure gives -1: empty or unparsable content, null operatePositions, or an empty
        // list. For example, positions with sorts [3, 7] give 3.
        val sort = serviceContentInfo.mapperContent()?.operatePositions?.let { operatePositions ->
            if (operatePositions.isNotEmpty()) {
                operatePositions[0].sort
            } else {
                -1
            }
        } ?: -1
        return sort
    }
}
