package com.android.exchange

import android.app.Activity
import android.content.Intent

/**
 * Asks the certificate picker for a client certificate for a server; the picker answers the
 * activity with the chosen alias under "CertificateRequestor.alias".
 */
object EasCertificateRequestor {

    @JvmStatic
    fun startForResult(activity: Activity, host: String, port: Int, requestCode: Int) {
        val intent = Intent("com.android.emailcommon.REQUEST_CERT")
            .putExtra("CertificateRequestor.host", host)
            .putExtra("CertificateRequestor.port", port)
        activity.startActivityForResult(intent, requestCode)
    }
}
