package com.android.emailcommon.network.utility

import android.annotation.SuppressLint
import com.android.emailcommon.provider.HostAuth
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/**
 * The trust of a server whose HostAuth trusts all certificates (the "httpts" scheme, FLAG_TRUST_ALL):
 * its certificate chain is accepted as it is.
 */
@SuppressLint("CustomX509TrustManager", "TrustAllX509TrustManager")
class CertificateTrustManager(private val hostAuth: HostAuth) : X509TrustManager {
    override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
}
