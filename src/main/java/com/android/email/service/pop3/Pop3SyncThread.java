package com.android.email.service.pop3;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.pim.logging.Logging;
import com.android.email.service.Pop3Service;
import com.android.email.service.SocketBasedSyncThread;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;

import java.io.IOException;

/**
 * The POP3 sync thread of {@link Pop3ProtocolService}, written from its callers: the account check logs in on its own
 * socket (USER/PASS, after STLS where the server settings ask for TLS); a mailbox's sync is the program's POP3 sync,
 * {@link Pop3Service#synchronizeMailboxSynchronous}.
 */
public class Pop3SyncThread extends SocketBasedSyncThread {
    private String mAlert;

    /** A thread that only checks an account. */
    public Pop3SyncThread(Context context) {
        super(context, "Pop3");
    }

    public Pop3SyncThread(Context context, Mailbox mailbox, int reason) {
        super(context, mailbox, reason);
    }

    private String executeCommand(Connection conn, String command, String loggedCommand) throws IOException {
        if (command != null) {
            Logging.protocol(TAG, ">>> ", loggedCommand != null ? loggedCommand : command);
            conn.writer.write(command + "\r\n");
            conn.writer.flush();
        }
        String reply = conn.reader.readLine();
        Logging.protocol(TAG, "<<< ", reply);
        return reply;
    }

    private static boolean isOk(String reply) {
        return reply != null && reply.startsWith("+OK");
    }

    @Override
    protected boolean preLogin(HostAuth hostAuth, Connection conn, boolean isStartTls) throws IOException {
        // 1 = SSL, 2 = TLS: STLS upgrades a plain connection when the settings ask for TLS.
        if (isStartTls || (hostAuth.mFlags & HostAuth.FLAG_SSL) != 0 || (hostAuth.mFlags & HostAuth.FLAG_TLS) == 0) {
            return false;
        }
        if (!isOk(executeCommand(conn, "STLS", null))) {
            Logging.error(TAG, STARTTLS_ERROR_TEXT);
            throw new IOException(STARTTLS_ERROR_TEXT);
        }
        return true;
    }

    @Override
    protected void login(HostAuth hostAuth, Connection conn) throws IOException {
        if (TextUtils.isEmpty(hostAuth.mLogin) || TextUtils.isEmpty(hostAuth.mPassword)) {
            conn.status = 22;
            return;
        }
        String reply = executeCommand(conn, "USER " + hostAuth.mLogin, null);
        if (isOk(reply)) {
            reply = executeCommand(conn, "PASS " + hostAuth.mPassword, "PASS [redacted]");
        }
        if (!isOk(reply)) {
            conn.status = 22;
            mAlert = reply;
        }
    }

    /** POP3 keeps no connection between syncs: only the reason is kept. */
    @Override
    public void reset(int reason) {
        mSyncReason = reason;
    }

    @Override
    public boolean alarm() {
        return false;
    }

    @Override
    protected String getAlert() {
        return mAlert;
    }

    /** The mailbox's sync, on the program's POP3 store; the check's connection, if handed on, is closed. */
    @Override
    protected int sync() {
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
        try {
            refreshAccountAndMailbox();
            mChangeCount = Pop3Service.synchronizeMailboxSynchronous(mContext, mAccount, mMailbox, 0);
            return 0;
        } catch (MessagingException e) {
            mAlert = e.getMessage();
            if (e.getExceptionType() == MessagingException.AUTHENTICATION_FAILED) {
                return 22;
            }
            return e.isIoError() ? 32 : 21;
        }
    }
}
