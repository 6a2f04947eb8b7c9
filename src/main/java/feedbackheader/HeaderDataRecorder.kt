/*
 * Builds a JSON record from a few header-map entries plus the OS version and hands it to the
 * record dispatcher on the shared channel. JSON errors are logged instead of thrown.
 */
package feedbackheader

import android.content.Context

import com.customer.feedback.sdk.util.HeaderInfoHelper
import com.customer.feedback.sdk.util.LogUtil

import feedbackrecord.HeaderRecord
import feedbackrecord.RecordChannel
import feedbackrecord.RecordDispatcher

import org.json.JSONException
import org.json.JSONObject

open class HeaderDataRecorder(context: Context) {

    @JvmField
    var context: Context ?= null

    fun recordHeaderData(headerMap: Map<String, String>) {
        try {
            val headerJson = JSONObject()
            // A key missing from the map yields null, and JSONObject.put with null drops that
            // name, so the record simply lacks the field.
            headerJson.put("openId", headerMap["FB-VAID"])
            headerJson.put("brand", headerMap["FB-BRAND"])
            headerJson.put("model", headerMap["FB-MODEL"])
            headerJson.put("os", HeaderInfoHelper.getVersion())
            RecordDispatcher.dispatch(RecordChannel.instance, HeaderRecord(headerJson))
        } catch (e: JSONException) {
            LogUtil.e("feedbackf.feedbackc", "recordHeaderData: " + e.message)
        }

    }

    init {
        // Stores the application context rather than the one passed in.
        this.context = context.applicationContext
    }
}
