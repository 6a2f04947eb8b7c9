/*
 * Holds one Gson-parsed response: a result code, module id, optional timestamp and the service
 * content entries.
 */
package com.oplus.questionnaire.data.entity

import com.google.gson.annotations.SerializedName

data class Data (
    @SerializedName("code") val code: Int,
    @SerializedName("moduleId") val moduleId: String,
    @SerializedName("timestamp") val timestamp: String?,
    @SerializedName("serviceContentsInfos") val serviceContentsInfos: List<ServiceContentsInfo>
)
