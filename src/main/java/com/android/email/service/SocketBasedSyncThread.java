/*
 * Base for socket mail sync threads: it opens a plain or SSL socket to the account's host, wraps
 * it in a Connection with a reader and writer, and leaves the protocol steps to subclasses through
 * preLogin, login, getAlert and sync. connectAndLogin reads the greeting and runs preLogin. When
 * preLogin returns true, it layers SSL over the same socket and runs the login steps again,
 * without reading a second greeting. validateAccount turns the connection status into a result
 * Bundle; for a new account it saves the account and hands the live connection to a new thread for
 * the INBOX. execute calls sync() until it stops returning 64, then records the final status on
 * the mailbox row and calls cleanup.
 */
package com.android.email.service;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Bundle;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.utils.CommonConnectivityManager;
import com.android.email.smtp.SmtpSyncThread;
import com.android.emailcommon.TrafficFlags;
import com.android.emailcommon.mail.CertificateValidationException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.MailboxUtilities;
import com.android.emailcommon.service.EmailServiceStatus;
import com.android.emailcommon.service.PowerHandler;
import com.android.emailcommon.sync.ProtocolService;
import com.android.emailcommon.sync.SyncThread;
import com.android.emailcommon.network.utility.SSLUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * The base Thread class for socket-based mail sync.
 */
public abstract class SocketBasedSyncThread extends SyncThread {
    protected static final String STARTTLS_COMMAND = "STARTTLS";
    public static final String STARTTLS_ERROR_TEXT = "Server advertised STARTTLS support, "
        + "but didn't respond accordingly.";

    /**
     * Holds a connected socket together with its reader and writer
     *
     */
    public static class Connection {
        public Socket socket;
        public PopImapInputStream reader;
        public BufferedWriter writer;
        public OutputStream outputStream;
        public final String name;
        /**
         * Zero means logged in. connectAndLogin sets 27, 22 or 32 when it catches an exception,
         * and any non-zero value left by login makes connectAndLogin return at once with
         * getAlert() as the reason.
         */
        public int status;
        public int data;
        /**
         * Holds either the getAlert() text or, after an UnknownHostException, the host name;
         * validateAccount falls back to it only when getAlert() returns null.
         */
        public String reason;

        public Connection(String _name) {
            name = _name;
        }

        /**
         * Closes only the socket and swallows any IOException; a Connection whose socket was never
         * set is a no-op.
         */
        public void close() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignore) {
            }
        }
    }

    protected final PowerHandler mPowerHandler;

    public SocketBasedSyncThread(Context _context, Mailbox _mailbox, int _reason) {
        super(_context, _mailbox, _reason);
        mPowerHandler = PowerHandler.getInstance(mContext, "Sync");
    }

    public SocketBasedSyncThread(Context context, String prefix) {
        super(context, prefix);
        mPowerHandler = PowerHandler.getInstance(mContext, "Sync");
    }

    /**
     * Size in bytes for the initial load: 20000 when CommonConnectivityManager reports a WAN
     * connection, otherwise 200000.
     */
    protected int getInitialLoadBytes(Context context) {
        return CommonConnectivityManager.isOnWan(context) ? 20000 : 200000;
    }

    protected int getMaxLoadBytes(Context context) {
        // Always 512000 bytes, whatever the context.
        return 500*1024;
    }

    /**
     * Returning true asks for a STARTTLS upgrade: connectAndLogin wraps the same socket in SSL and
     * calls preLogin again, this time with isStartTls true.
     */
    abstract protected boolean preLogin(HostAuth _hostAuth, Connection c, boolean isStartTls)
            throws IOException, GeneralSecurityException;
    abstract protected void login(HostAuth _hostAuth, Connection c)
            throws IOException, GeneralSecurityException;
    abstract protected String getAlert();
    /**
     * execute calls this repeatedly while it returns 64; any other value ends the loop and becomes
     * the reported status.
     */
    abstract protected int sync();

    /**
     * Starts the handshake explicitly so that the session and peer certificate exist before the
     * platform default verifier checks the host name. The socket must be an SSLSocket, or the cast
     * throws ClassCastException.
     */
    private void verifyHostname(Socket s, String hostname) throws IOException {
        SSLSocket ssl = (SSLSocket) s;
        ssl.startHandshake();
        SSLSession session = ssl.getSession();
        if (session == null) {
            throw new SSLException("Cannot verify SSL socket without session");
        }
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
            throw new SSLPeerUnverifiedException(
                    "Certificate hostname not useable for server: " + hostname);
        }
    }

    // Prefers an IPv4 address and falls back to IPv6; honours the trust-all-certificates flag
    private Socket getSocket(HostAuth _hostAuth)
            throws CertificateValidationException, IOException {
        // 1 = SSL flag, 8 = trust-all-certificates flag
        boolean ssl = (_hostAuth.mFlags & HostAuth.FLAG_SSL) != 0;
        boolean trustAllServerCerts = (_hostAuth.mFlags & HostAuth.FLAG_TRUST_ALL) != 0;
        // If trustAllServerCerts is true, any certificate is accepted, so a
        // certificate name mismatch isn't checked either.
        boolean verifyHostname = !trustAllServerCerts;
        // Retrieve the IP addresses for the given hostname
        InetAddress[] addresses = InetAddress.getAllByName(_hostAuth.mAddress);
        InetAddress address = null;
        InetAddress inet6Address = null;
        // Takes the first IPv4 address and stops; only the first IPv6 address seen before it is
        // kept as a fallback. For example, [v6a, v6b, v4] yields v4, and [v6a, v6b] yields v6a.
        for (InetAddress anAddress : addresses) {
            if (anAddress instanceof Inet4Address) {
                address = anAddress;
                break;
            } else if (inet6Address == null && anAddress instanceof Inet6Address) {
                Logging.warn(TAG, "IPv6 address " + anAddress);
                inet6Address = anAddress;
            }
        }
        // With no address of either family the UnknownHostException propagates; connectAndLogin
        // maps it to status 32, with the host name as the reason.
        if (address == null) {
            if (inet6Address == null) {
                UnknownHostException e = new UnknownHostException(_hostAuth.mAddress);
                Logging.exception(TAG, e, "Unknown host");
                throw e;
            } else {
                address = inet6Address;
                Logging.warn("Using IPv6 address; no IPv4 address found");
            }
        }
        Logging.protocol(TAG, "Using " + address);
        SocketAddress socketAddress = new InetSocketAddress(address, _hostAuth.mPort);
        Socket s;
        if (ssl) {
            s = SSLUtil.getSSLSocketFactory(mContext, _hostAuth, trustAllServerCerts)
                    .createSocket();
        } else {
            s = new Socket();
        }
        // Connect timeout of 20000 ms. For SSL the handshake is forced here only when host names
        // are verified; otherwise it happens on first read or write.
        s.connect(socketAddress, 20000);
        if (ssl) {
            if (verifyHostname) {
                verifyHostname(s, _hostAuth.mAddress);
            }
        }
        return s;
    }

    // Call connectAndLogin(hostAuth, name, null) to create a socket, and then log in to it.
    // Call connectAndLogin(hostAuth, name, socket) to upgrade a socket to SSL/TLS, and then log in to it.
    protected Connection connectAndLogin(HostAuth _hostAuth, String name) {
        return connectAndLogin(_hostAuth, name, null);
    }

    /**
     * Consumes a single greeting line; connectAndLogin skips it on the STARTTLS pass.
     */
    protected void readWelcome(Connection c) throws IOException {
        String reply = c.reader.readLine();
        Logging.protocol(TAG, "<<<", reply);
    }

    /**
     * Hook run from execute's finally block after the status has been recorded; empty here.
     */
    protected void cleanup() {
    }

    protected Connection connectAndLogin(HostAuth _hostAuth, String name, Socket existingSocket) {
        Connection c = new Connection(name);
        // A non-null existingSocket marks the STARTTLS pass: the connected plain socket gets an
        // SSL layer instead of a new connection.
        boolean secured = existingSocket != null;
        Socket socket;
        try {
            if (secured) {
                int port = _hostAuth.mPort;
                String host = _hostAuth.mAddress;
                boolean trustAllServerCerts = (_hostAuth.mFlags & HostAuth.FLAG_TRUST_ALL) != 0;
                // With autoClose true, closing the SSL socket also closes the plain socket beneath
                // it.
                socket = SSLUtil.getSSLSocketFactory(mContext, _hostAuth, trustAllServerCerts)
                        .createSocket(existingSocket, host, port, true);
                if (!trustAllServerCerts) {
                    verifyHostname(socket, host);
                }
            } else {
                socket = getSocket(_hostAuth);
            }

            // 25000 ms read timeout, applied to both fresh and upgraded sockets.
            socket.setSoTimeout(25000);
            Logging.protocol(TAG, ">>> CONNECTION SUCCESSFUL: ", name,
                    (secured ? " [STARTTLS]" : ""));
            PopImapInputStream reader =
                new PopImapInputStream(socket.getInputStream(), TAG);
            c.outputStream = socket.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(c.outputStream));
            c.reader = reader;
            c.writer = writer;
            c.socket = socket;
            if (!secured) {
                readWelcome(c);
            }
            // The recursive call builds and returns a new Connection; this one is dropped without
            // being closed, because its socket lives on under the SSL layer.
            if (preLogin(_hostAuth, c, secured)) {
                // Upgrade the socket via STARTTLS and log in again (flags: TLS)
                _hostAuth.mFlags |= 2;
                return connectAndLogin(_hostAuth, name, socket);
            }
            login(_hostAuth, c);
            if (c.status != 0) {
                c.reason = getAlert();
                return c;
            }
            Logging.protocol(TAG, ">>> LOGGED IN: ", name);
            return c;
        } catch (GeneralSecurityException | SSLException e) {
            c.status = 27;
            return c;
        } catch (CertificateValidationException e) {
            c.status = 22;
            return c;
        } catch (IOException e) {
            Logging.exception(TAG, e, "Caught IOException");
            c.status = 32;
            if (e instanceof UnknownHostException) {
                c.reason = _hostAuth.mAddress;
            }
        }
        // Reached only from the IOException branch; every other path returns earlier.
        return c;
    }

    /**
     * Perform common (non-type-specific) operations for account validation.
     */

    public Bundle validateAccount(final Context context, final Account account,
            final boolean createIfNew) {
        // Stays 1 for any status not matched below, for example 32 from an IOException.
        int resultCode = 1;
        HostAuth hostAuth;

        // SMTP threads validate the outgoing server settings; every other subclass validates the
        // incoming ones.
        if (this instanceof SmtpSyncThread) {
            hostAuth = account.mHostAuthSend;
        } else {
            hostAuth = account.mHostAuthRecv;
        }

        mAccount = account;
        Connection c = connectAndLogin(hostAuth, "main");
        if (c.status == 0) {
            resultCode = -1;
        } else if (c.status == 27) {
            resultCode = 10;
        } else if (c.status == 22) {
            resultCode = 5;
        }
        Bundle bundle = new Bundle();
        // A subclass alert wins over the connection's reason, so an unknown-host name is only
        // reported when getAlert() is null.
        String alert = getAlert();
        if (alert == null && c.reason != null) {
            alert = c.reason;
        }
        if (alert != null) {
            bundle.putString("validate_error_message", alert);
        }

        bundle.putInt("validate_result_code", resultCode);

        // 2 = TLS flag
        if ((hostAuth.mFlags & HostAuth.FLAG_TLS) != 0) {
            bundle.putBoolean(
                    "validate_result_uses_tls",
                    true);
        }

        // Zero is treated as unset, and the key is left out of the bundle.
        if (hostAuth.mMaxMessageSize != 0) {
            bundle.putInt(
                    "validate_result_max_message_size",
                    hostAuth.mMaxMessageSize);
        }

        // Save the account and start syncing the INBOX over the validated connection
        if (createIfNew && resultCode == -1) {
            // Only on a successful login (status 0 maps to -1) is a new account saved and its
            // connection reused rather than dropped.
            Logging.warn(TAG, "Saving account and starting optimistic sync...");
            commitAccount(context, account);
            bundle.putLong("validate_result_account_id", account.mId);
            // Mailbox type 0 is the INBOX
            Mailbox inbox =
                Mailbox.restoreMailboxOfType(context, account.mId, Mailbox.TYPE_INBOX);
            if (inbox == null) {
                Logging.error(TAG, "No INBOX after commitAccount?");
            } else {
                // Create a thread and have it start using this connection, sync'ing INBOX first
                ProtocolService svc = (ProtocolService) context;
                // The context must be a ProtocolService, or the cast throws ClassCastException;
                // the logged-in Connection passes to the new thread, and this method does not
                // close it.
                svc.createThreadWithConnection(inbox, 0, c);
            }
        }
        return bundle;
    }

    public static void commitAccount(Context context, Account account) {
        // Prevents saving twice and creating a second placeholder INBOX.
        if (account.isSaved()) {
            // This is a serious and unexpected error
            throw new IllegalStateException("commitAccount called on already saved Account");
        }
        account.save(context);
        // An id still at -1 after save means no row was created, so no placeholder INBOX is made.
        if (account.mId != -1L) {
            // Create a placeholder INBOX for the new account
            MailboxUtilities.createPlaceholderInboxForAccount(context, account.mId, true);
        }
    }

    @Override
    public void execute() {
        // Returning early on a missing mailbox, account or host auth skips the finally block, so
        // no status is reported and the row is not updated.
        int status = 21;
        if (mMailbox == null || mAccount == null || mHostAuth == null) {
            return;
        }
        try {
            setThreadNameAndTag(null);
            Logging.log(TAG, "Starting sync thread...");
            // Status 1 is reported before any work; the finally block always reports or records
            // the final value.
            ProtocolService.syncMailboxStatus(mMailboxId, 1, isBackgroundSync());
            TrafficStats.setThreadStatsTag(TrafficFlags.getSyncFlags(mContext, mMailbox));
            status = 64;
            // Keep calling sync() for as long as it returns 64
            while (true) {
                status = sync();
                if (status != 64) {
                    break;
                }
            }
        } catch (Exception e) {
            Logging.exception(TAG, e, "Uncaught exception in SyncThread");
            // Any exception from sync() replaces whatever status was current with 21.
            status = 21;
        } finally {
            String alert = getAlert();
            // -2 is not passed to syncMailboxStatus and is recorded on the mailbox row as 0, a
            // success.
            if (status != -2) {
                ProtocolService.syncMailboxStatus(mMailboxId, status, alert, isBackgroundSync());
            } else {
                status = 0;
            }
            // A stopped thread leaves syncTime and syncStatus untouched.
            if (!mStop) {
                ContentValues cv = new ContentValues();
                cv.put("syncTime", System.currentTimeMillis());
                // For example, reason 3, status 0 and change count 5 give "S3:0:5"; status 21 with
                // the same values gives "E3:21:5".
                String statusString = (status == 0 ? "S" : "E") + mSyncReason + ':' + status +
                        ':' + mChangeCount;
                cv.put("syncStatus", statusString);
                mResolver.update(ContentUris.withAppendedId(Mailbox.CONTENT_URI, mMailboxId),
                        cv, null, null);
                Logging.log(TAG, "Sync finished: ", EmailServiceStatus.toString(status));
            } else {
                Logging.log(TAG, "Stopped sync finished.");
            }
            cleanup();
        }
    }

    /**
     * Refresh mailbox and account; throw an exception if either one has been deleted
     * @throws IllegalStateException("Mailbox and/or Account deleted?")
     */
    protected void refreshAccountAndMailbox() {
        // A mailbox or account that was null beforehand stays null, so it also leads to the
        // IllegalStateException.
        if (mMailbox != null) {
            mMailbox = Mailbox.restoreMailboxWithId(mContext, mMailbox.mId);
        }
        if (mAccount != null) {
            mAccount = Account.restoreAccountWithId(mContext, mAccount.mId);
        }
        if (mAccount == null || mMailbox == null) {
            throw new IllegalStateException("Mailbox and/or Account deleted?");
        }
    }

    /**
     * Prefers a connection already stored on the thread; otherwise it logs in afresh with
     * mHostAuth, and the caller must check the returned status.
     */
    protected Connection getSyncConnection() {
        Connection mConnection = null;
        if (this.mConnection != null) {
            Logging.warn(TAG, "Using connection from validate()");
            mConnection = this.mConnection;
        } else {
            mConnection = connectAndLogin(mHostAuth, "main");
        }
        return mConnection;
    }
}
