package com.android.exchange.eas;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.network.http.HttpConnection;
import com.android.emailcommon.network.http.HttpResponse;
import com.android.emailcommon.provider.Account;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.cert.CertificateException;

/**
 * The OPTIONS handshake: asks the account's server which ActiveSync versions it speaks, and picks
 * the newest that this program speaks too (its Sync and SendMail requests are those of 14.x).
 */
public class EasOptions {

    private static final String TAG = "EasOptions";

    public static final int RESULT_OK = 1;
    public static final int RESULT_PROTOCOL_VERSION_UNSUPPORTED = -2;

    /** The versions this program speaks, the newest first. */
    private static final String[] SUPPORTED_VERSIONS = {"14.1", "14.0"};

    private final HttpConnection mConnection;
    private String mProtocolVersion;

    public EasOptions(Context context, Account account) {
        mConnection = new HttpConnection(account, account.getOrCreateHostAuthRecv(context));
    }

    /** The handshake of the account that a sync of the account's adapter works on. */
    public EasOptions(EasFullSyncOperation syncOperation) {
        this(syncOperation.getContext(), syncOperation.getAccount());
    }

    /** The handshake of the account that the operation works on. */
    public EasOptions(EasOperation parentOperation) {
        mConnection = parentOperation.getConnection();
    }

    /**
     * Sends the OPTIONS request: RESULT_OK when the server speaks a version of this program (see
     * getProtocolVersionString), else an EasOperation result or RESULT_PROTOCOL_VERSION_UNSUPPORTED.
     */
    public int getProtocolVersionFromServer() {
        try {
            HttpURLConnection request = mConnection.options();
            if (request == null) {
                return EasOperation.RESULT_REQUEST_FAILURE;
            }
            HttpResponse response = mConnection.execute(request);
            try {
                if (response.isUnauthorized() || response.isAuthFailed()) {
                    return EasOperation.RESULT_AUTHENTICATION_ERROR;
                } else if (!response.isSuccess()) {
                    LogUtils.w(TAG, "OPTIONS answered HTTP %d", response.getResponseCode());
                    return EasOperation.RESULT_OTHER_FAILURE;
                }
                String versions = response.getHeader("MS-ASProtocolVersions");
                if (versions != null) {
                    for (String supported : SUPPORTED_VERSIONS) {
                        for (String version : versions.split(",")) {
                            if (supported.equals(version.trim())) {
                                mProtocolVersion = supported;
                                return RESULT_OK;
                            }
                        }
                    }
                }
                LogUtils.w(TAG, "no version spoken by both: %s", versions);
                return RESULT_PROTOCOL_VERSION_UNSUPPORTED;
            } finally {
                response.close();
            }
        } catch (IOException | CertificateException e) {
            LogUtils.w(TAG, "OPTIONS failed: %s", e.getMessage());
            return EasOperation.RESULT_NETWORK_PROBLEM;
        }
    }

    /** The version picked by getProtocolVersionFromServer. */
    public String getProtocolVersionString() {
        return mProtocolVersion;
    }
}
