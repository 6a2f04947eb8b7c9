package com.android.email.mail.store;

import com.android.email.mail.store.imap.ImapResponse;
import com.android.email.mail.store.imap.ImapResponseParser;
import com.android.email.mail.transport.DiscourseLogger;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.CertificateValidationException;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.HostAuth;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * One socket connection to the IMAP server of a store's HostAuth (SSL, STARTTLS or plain, as its
 * flags say), logged in with its login and password on first use. Commands are tagged with a
 * running number; their responses are read with {@link ImapResponseParser}.
 */
public class ImapConnection {
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 60000;

    private final ImapStore mStore;
    private final HostAuth mHostAuth;
    private final DiscourseLogger mDiscourse = new DiscourseLogger(64, false);
    /** The socket to the server, null while closed. */
    Socket mTransport;
    ImapResponseParser mParser;
    private OutputStream mOut;
    private int mNextCommandTag;

    ImapConnection(ImapStore store, HostAuth hostAuth) {
        mStore = store;
        mHostAuth = hostAuth;
    }

    private boolean isOpen() {
        return mTransport != null && mTransport.isConnected() && !mTransport.isClosed();
    }

    /** Connects and logs in, unless already open. */
    void open() throws IOException, MessagingException {
        if (isOpen()) {
            return;
        }
        HostAuth hostAuth = mHostAuth;
        try {
            boolean ssl = (hostAuth.mFlags & HostAuth.FLAG_SSL) != 0;
            Socket socket = ssl ? getSocketFactory(hostAuth).createSocket() : new Socket();
            socket.connect(new InetSocketAddress(hostAuth.mAddress, hostAuth.mPort), CONNECT_TIMEOUT);
            socket.setSoTimeout(READ_TIMEOUT);
            if (ssl) {
                verifyHostName(socket, hostAuth);
            }
            setSocket(socket);
            mParser.readResponse(); // the greeting
            String capabilities = readCapabilities();
            if ((hostAuth.mFlags & HostAuth.FLAG_TLS) != 0) {
                if (!capabilities.toUpperCase(java.util.Locale.US).contains("STARTTLS")) {
                    throw new MessagingException(MessagingException.TLS_REQUIRED, "STARTTLS not offered");
                }
                executeSimpleCommand("STARTTLS");
                setSocket(getSocketFactory(hostAuth).createSocket(
                        socket, hostAuth.mAddress, hostAuth.mPort, true));
                mTransport.setSoTimeout(READ_TIMEOUT);
                verifyHostName(mTransport, hostAuth);
                capabilities = readCapabilities();
            }
            if (hostAuth.mLogin != null) {
                try {
                    executeSimpleCommand("LOGIN " + quote(hostAuth.mLogin) + " "
                            + quote(hostAuth.mPassword), true);
                } catch (MessagingException e) {
                    throw new AuthenticationFailedException(e.getMessage(), e);
                }
                capabilities = readCapabilities();
            }
            mStore.mCapabilityResponse = capabilities;
        } catch (SSLException e) {
            close();
            throw new CertificateValidationException(e.getMessage(), e);
        } catch (IOException | MessagingException | RuntimeException e) {
            close();
            throw e;
        } finally {
            destroyResponses();
        }
    }

    private void setSocket(Socket socket) throws IOException {
        mTransport = socket;
        mParser = new ImapResponseParser(new BufferedInputStream(socket.getInputStream()), mDiscourse);
        mOut = new BufferedOutputStream(socket.getOutputStream());
    }

    /** The words of the server's CAPABILITY answer, space separated. */
    private String readCapabilities() throws IOException, MessagingException {
        StringBuilder sb = new StringBuilder();
        for (ImapResponse response : executeSimpleCommand("CAPABILITY")) {
            if (response.isDataResponse(0, "CAPABILITY")) {
                for (int i = 1; i < response.size(); i++) {
                    sb.append(sb.length() == 0 ? "" : " ").append(response.getStringOrEmpty(i).getString());
                }
            }
        }
        return sb.toString();
    }

    private static SSLSocketFactory getSocketFactory(HostAuth hostAuth) throws IOException {
        if ((hostAuth.mFlags & HostAuth.FLAG_TRUST_ALL) == 0) {
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        // The account's settings accept any certificate, as its Jakarta Mail session does.
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            return context.getSocketFactory();
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Checks that the server's certificate was issued for the account's host name. */
    private static void verifyHostName(Socket socket, HostAuth hostAuth) throws IOException {
        if ((hostAuth.mFlags & HostAuth.FLAG_TRUST_ALL) != 0) {
            return;
        }
        SSLSocket sslSocket = (SSLSocket) socket;
        sslSocket.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostAuth.mAddress,
                sslSocket.getSession())) {
            throw new SSLPeerUnverifiedException("Certificate host name does not match "
                    + hostAuth.mAddress);
        }
    }

    /** An IMAP quoted string. */
    private static String quote(String s) {
        return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * Sends a command with the next tag and answers the tag. A sensitive command (a login) is
     * kept out of the discourse log.
     */
    String sendCommand(String command, boolean sensitive) throws IOException, MessagingException {
        open();
        String tag = Integer.toString(++mNextCommandTag);
        write(tag + " " + command, sensitive ? tag + " [IMAP command redacted]" : null);
        return tag;
    }

    /** Sends a line that answers a continuation request (e.g. the DONE that ends an IDLE). */
    void sendContinuationCommand(String command, boolean sensitive) throws IOException {
        if (mOut == null) {
            throw new IOException("Connection closed");
        }
        write(command, sensitive ? "[IMAP continuation redacted]" : null);
    }

    private void write(String line, String logged) throws IOException {
        mDiscourse.logString(logged != null ? logged : line);
        mOut.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        mOut.flush();
    }

    ImapResponse readResponse() throws IOException, MessagingException {
        return mParser.readResponse();
    }

    /** {@link #readResponse()} for a download whose listener hears its progress (it hears none from here). */
    ImapResponse readResponse(Folder.MessageRetrievalListener listener) throws IOException, MessagingException {
        return readResponse();
    }

    List<ImapResponse> executeSimpleCommand(String command) throws IOException, MessagingException {
        return executeSimpleCommand(command, false);
    }

    /**
     * Sends the command and reads its responses up to and with its tagged completion, which is
     * the list's last. A completion other than OK is thrown as a MessagingException with its text.
     */
    List<ImapResponse> executeSimpleCommand(String command, boolean sensitive)
            throws IOException, MessagingException {
        return executeSimpleCommand(command, sensitive, null);
    }

    /** Frees the responses read so far. */
    void destroyResponses() {
        if (mParser != null) {
            mParser.destroyResponses();
        }
    }

    void close() {
        if (mTransport != null) {
            try {
                mTransport.close();
            } catch (IOException e) {
                // Closing a broken socket fails too, and leaves nothing open.
            }
        }
        mTransport = null;
        mParser = null;
        mOut = null;
    }

    /** Writes the last lines sent and read to the log. */
    void logLastDiscourse() {
        mDiscourse.logLastDiscourse(true);
    }

    /** The connection's state, for a dump. */
    String dumpStatus() {
        return "ImapConnection: " + (isOpen() ? "open to " + mTransport.getRemoteSocketAddress() : "closed")
                + ", commands sent " + mNextCommandTag;
    }

    /** Whether the server announced IDLE (RFC 2177) at the last login. */
    public boolean isIdleCapable() {
        return mStore.isCapabilitySupported("IDLE");
    }

    /** How long a read waits for the server (milliseconds), e.g. while the server is idle. */
    public void setReadTimeout(int timeoutMillis) throws IOException {
        if (mTransport != null) {
            mTransport.setSoTimeout(timeoutMillis);
        }
    }

    /**
     * Sends the command and reads its responses up to and with its tagged completion; each untagged
     * response meanwhile goes to the handler as it comes (an IDLE's EXISTS, which the handler ends
     * with DONE). A completion other than OK is thrown as a MessagingException with its text.
     */
    public List<ImapResponse> executeSimpleCommand(String command,
            com.velberia.email.mail.store.ImapUntaggedHandler handler) throws IOException, MessagingException {
        return executeSimpleCommand(command, false, handler);
    }

    private List<ImapResponse> executeSimpleCommand(String command, boolean sensitive,
            com.velberia.email.mail.store.ImapUntaggedHandler handler) throws IOException, MessagingException {
        String tag = sendCommand(command, sensitive);
        ArrayList<ImapResponse> responses = new ArrayList<ImapResponse>();
        ImapResponse response;
        do {
            response = mParser.readResponse();
            responses.add(response);
            if (!response.isTagged() && !response.isContinuationRequest() && handler != null) {
                handler.handleAsyncUntaggedResponse(response);
            }
        } while (!response.isTagged() || !tag.equals(response.getTag()));
        if (!response.isOk()) {
            throw new ImapException(response.getStatusResponseTextOrEmpty().getString(), null);
        }
        return responses;
    }

    /**
     * Sends a continuation line (the DONE that ends an IDLE); where the connection fails to take it,
     * the read that waits for the command's completion fails in its turn.
     */
    public void sendContinuation(String command) {
        try {
            sendContinuationCommand(command, false);
        } catch (IOException e) {
            com.android.email.utils.LogUtils.warn("ImapConnection", "continuation not sent: %s", e.getMessage());
        }
    }
}
