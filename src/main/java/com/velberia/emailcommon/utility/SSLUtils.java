package com.velberia.emailcommon.utility;

import javax.net.ssl.HostnameVerifier;

/**
 * The WPS app's TLS helpers: the host name check of a connection that trusts every certificate ("httpts").
 */
public class SSLUtils {
    /** Every host name passes: the SDK's check for such connections. */
    public static final HostnameVerifier ALLOW_ALL_HOSTNAME_VERIFIER =
            com.email.sdk.utility.SslSocketFactoryProvider.INSTANCE.getHostnameVerifier();
}
