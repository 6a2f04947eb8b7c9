/*
 * Wraps the platform's default SSLSocketFactory and strips from every socket it creates any
 * enabled cipher suite whose name contains "RC4". Each createSocket overload passes its arguments
 * to the default factory unchanged. It then runs setEnableSafeCipherSuites on the result before
 * returning it. The cipher-suite query methods pass straight through to the default factory.
 */
package com.huawei.email.activity.setup.cloud;

import com.android.baseutils.LogUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A special socketFactory which will disable the RC4 cipher suites
 */
public class CloudProviderOpenSSLSocketFactory extends SSLSocketFactory {
    /**
     * The default factory is fetched once per instance and used by every overload.
     */
    private SSLSocketFactory mSslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

    @Override
    public Socket createSocket() throws IOException {
        // Even the unconnected socket is filtered here, so its later handshake offers only the
        // reduced list.
        Socket mySocket = mSslSocketFactory.createSocket();
        setEnableSafeCipherSuites(mySocket);
        return mySocket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        Socket mySocket = this.mSslSocketFactory.createSocket(address, port, localAddress, localPort);
        setEnableSafeCipherSuites(mySocket);
        return mySocket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket mySocket = this.mSslSocketFactory.createSocket(host, port);
        setEnableSafeCipherSuites(mySocket);
        return mySocket;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the existing socket s; per the JSSE contract, autoClose decides whether
        // closing the new socket also closes s.
        Socket mySocket = this.mSslSocketFactory.createSocket(s, host, port, autoClose);
        setEnableSafeCipherSuites(mySocket);
        return mySocket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
        throws IOException, UnknownHostException {
        Socket mySocket = this.mSslSocketFactory.createSocket(host, port, localHost, localPort);
        setEnableSafeCipherSuites(mySocket);
        return mySocket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Socket mySocket = this.mSslSocketFactory.createSocket(host, port);
        setEnableSafeCipherSuites(mySocket);
        return mySocket;
    }
    /**
     * remove the RC4 cipher suites from the enabled ones
     * @param socket is the net socket
     */
    private void setEnableSafeCipherSuites(Socket socket) {
        LogUtils.d("CloudProviderOpenSSLSocketFactory", "enter setEnableSafeCipherSuites");
        // A socket that is not an SSLSocket is returned unchanged and only logged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslsock = (SSLSocket) socket;
            String[] cipherSuites = sslsock.getEnabledCipherSuites();
            // A null or empty enabled list is left as it is.
            if (cipherSuites != null && cipherSuites.length != 0) {
                List<String> cipherSuiteList = new ArrayList<String>();
                for (String cipherSuite : cipherSuites) {
                    //remove the RC4 cipher suite
                    if (!cipherSuite.contains("RC4")) {
                        cipherSuiteList.add(cipherSuite);
                    }
                }
                // The filtered list replaces the enabled set; if every suite contains "RC4", an
                // empty array is set.
                sslsock.setEnabledCipherSuites(cipherSuiteList.toArray(new String[cipherSuiteList.size()]));
            } else {
                LogUtils.w("CloudProviderOpenSSLSocketFactory", "Current enabled cipherSuites is invalid!");
            }
        } else {
            LogUtils.e("CloudProviderOpenSSLSocketFactory", "socket is not instanceof SSLSocket");
        }
    }

    /**
     * default cipher suite
     * @return default cipherSuites
     */
    @Override
    public String[] getDefaultCipherSuites() {
        // Returned straight from the default factory without filtering, so it can still name RC4
        // suites that sockets from this factory will not enable.
        return this.mSslSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.mSslSocketFactory.getSupportedCipherSuites();
    }
}
