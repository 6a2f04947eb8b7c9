/*
 * Rewrites an SSL socket's enabled-protocol list so the TLS 1.2 and 1.1 names lead, then applies
 * it to the same socket and returns that socket for chaining.
 */
package okhttp3.internal.tls;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;

import okhttp3.TlsVersion;

public class TLSUtils {
    // Puts TLS 1.2 and 1.1 first, then keeps every protocol the socket already had enabled.
    public static SSLSocket enableModernTlsVersions(SSLSocket sslSocket) {
        String[] oldEnabledArray = sslSocket.getEnabledProtocols();
        List<String> enableList = new ArrayList<>();
        enableList.add(TlsVersion.TLS_1_2.javaName());
        enableList.add(TlsVersion.TLS_1_1.javaName());
        if (oldEnabledArray != null && oldEnabledArray.length > 0) {
            for (String protocol : oldEnabledArray) {
                // This check drops duplicates, so a socket that already enabled TLSv1.2 lists it
                // once, in first place.
                if (!enableList.contains(protocol)) {
                    enableList.add(protocol);
                }
            }
        }
        final String[] enabledArray = new String[enableList.size()];
        sslSocket.setEnabledProtocols(enableList.toArray(enabledArray));
        return sslSocket;
    }
}
