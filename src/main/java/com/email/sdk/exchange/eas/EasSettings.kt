/*
 * Sends device information as a Settings command and reports whether the reply parsed.
 * sendDeviceInformation runs performOperation, which wraps the device data in one outer element
 * through getRequestEntity and parses the reply in handleResponse.
 */
package com.email.sdk.exchange.eas

import com.email.sdk.exchange.EasResponse
import com.android.exchange.adapter.Serializer
import com.email.sdk.smime.io.InputStreamWrap
import com.velberia.exchange.adapter.SettingsParser

class EasSettings(parentOperation: EasOperation) :
    EasOperation(parentOperation) {

    companion object {}

    override fun getCommandName(): String = "Settings"

    override suspend fun getRequestEntity(): Any {
        val serial: Serializer = Serializer.create()
        serial.start(1157)
        addDeviceInformationToSerializer(serial)
        val x: Serializer = serial.end()
        x.done()
        return makeEntity(serial)
    }

    override suspend fun handleResponse(response: EasResponse?): Int {
        val stream = response?.getContentStream()
        val p = SettingsParser(InputStreamWrap(stream))
        // A failed parse gives -10, which sendDeviceInformation turns into false; only 1 counts as
        // success.
        return if(!p.parse()) -10 else 1
    }

    suspend fun sendDeviceInformation(): Boolean {
        val resp: Int = performOperation()
        return resp == 1
    }
}
