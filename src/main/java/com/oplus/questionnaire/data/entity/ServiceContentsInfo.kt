/*
 * Describes one service content entry from the response, and its content field holds a JSON
 * string. The entry can become request parameters, with the id turned into text, or be parsed into
 * Content, where attributes stays a raw string.
 */
package com.oplus.questionnaire.data.entity

import com.android.email.utils.LogUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

data class ServiceContentsInfo(
    @SerializedName("content") val content: String,
    @SerializedName("serviceId") val serviceId: Int,
    @SerializedName("version") val version: Int
) {

    data class ServiceInfoParams(
        val serviceId: String = "",
        val version: Int = 0,
    )

    fun mapperToServiceInfoParams(): ServiceInfoParams {
        return ServiceInfoParams(this.serviceId.toString(), this.version)
    }

    data class Content(
        val attributes: String,
        val desc: Map<String, String>,
        val operatePositions: List<OperatePosition>,
        val picUrl: String
    )

    fun mapperContent(): Content? {
        /**
         * An empty content string skips parsing and returns null. Any parse exception is logged
         * and also returns null, so callers cannot tell the two cases apart.
         */
        return if (this.content.isEmpty()) {
            null
        } else {
            try {
                val contentType = object : TypeToken<Content>() {}.type
                Gson().fromJson(this.content, contentType)
            } catch (t: Throwable) {
                LogUtils.errorMessage("mapperContent has error -> ${t.message}")
                null
            }
        }
    }
}
