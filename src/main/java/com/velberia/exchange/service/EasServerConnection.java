package com.velberia.exchange.service;

import android.content.Context;

import com.android.emailcommon.network.http.HttpConnection;
import com.android.emailcommon.provider.Account;
import com.android.exchange.Eas;
import com.android.exchange.EasResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.cert.CertificateException;

/**
 * The connection of the WPS Exchange loaders to the account's server: a WBXML command posted
 * through the program's Exchange connection, its answer read as an EasResponse.
 */
public class EasServerConnection {
    private static final String WBXML_CONTENT_TYPE = "application/vnd.ms-sync.wbxml";

    protected final Context mContext;
    protected final Account mAccount;
    private final HttpConnection mConnection;

    public EasServerConnection(Context context, Account account) {
        mContext = context;
        mAccount = account;
        mConnection = new HttpConnection(account, account.getOrCreateHostAuthRecv(context));
    }

    /** The account's Exchange protocol version as a number (12.0 for 2007). */
    protected double getProtocolVersion() {
        return Eas.getProtocolVersionDouble(mAccount.mProtocolVersion);
    }

    /** Posts the command with its WBXML body and answers the server's response. */
    protected EasResponse sendHttpClientPost(String command, byte[] body, long timeout)
            throws IOException, CertificateException {
        HttpURLConnection request = mConnection.post(mConnection.buildCommandUrl(command), body,
                WBXML_CONTENT_TYPE, timeout, true);
        if (request == null) {
            throw new IOException(command + " could not be sent");
        }
        return new EasResponse(mConnection.execute(request));
    }
}
