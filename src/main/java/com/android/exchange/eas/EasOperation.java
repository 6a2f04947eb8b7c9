package com.android.exchange.eas;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.network.http.HttpConnection;
import com.android.emailcommon.network.http.HttpResponse;
import com.android.emailcommon.provider.Account;
import com.android.exchange.CommandStatusException;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.Eas;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.cert.CertificateException;

/**
 * One Exchange ActiveSync command of an account: a subclass names the command, writes its request
 * body (WBXML, see adapter.Serializer) and reads the answer. performOperation sends it over the
 * account's HttpConnection and gives a result: the subclass's own (0 or more) or a RESULT_ value.
 */
public abstract class EasOperation {

    public static final int RESULT_ABORT = -1;
    public static final int RESULT_REQUEST_FAILURE = -4;
    public static final int RESULT_FORBIDDEN = -5;
    public static final int RESULT_PROVISIONING_ERROR = -6;
    public static final int RESULT_AUTHENTICATION_ERROR = -7;
    public static final int RESULT_NETWORK_PROBLEM = -99;
    public static final int RESULT_OTHER_FAILURE = -100;

    private static final String TAG = "EasOperation";

    /** Whether a result stops a sync: the RESULT_ values are negative, the commands' own results not. */
    public static boolean isFatal(int result) {
        return result < 0;
    }
    private static final String WBXML_CONTENT_TYPE = "application/vnd.ms-sync.wbxml";

    protected final Context mContext;
    protected final Account mAccount;
    private final HttpConnection mConnection;

    protected EasOperation(Context context, Account account) {
        mContext = context;
        mAccount = account;
        mConnection = account == null ? null
                : new HttpConnection(account, account.getOrCreateHostAuthRecv(context));
    }

    /** The operation for the account stored under this id. */
    protected EasOperation(Context context, long accountId) {
        this(context, Account.restoreAccountWithId(context, accountId));
    }

    /** An operation run as a step of another, for the same account (the WPS Exchange engine's form). */
    protected EasOperation(EasOperation parentOperation) {
        this(parentOperation.mContext, parentOperation.mAccount);
    }

    /** Whether the operation has its account to run for. */
    protected boolean init(boolean allowReload) {
        return mAccount != null;
    }

    protected final Context getContext() {
        return mContext;
    }

    public final long getAccountId() {
        return mAccount.mId;
    }

    /** The account the operation runs for. */
    public Account getAccount() {
        return mAccount;
    }

    /** The protocol version the account talks to its server in, as a number (0 before it is known). */
    protected double getProtocolVersion() {
        return mAccount.mProtocolVersion == null ? 0
                : Eas.getProtocolVersionDouble(mAccount.mProtocolVersion);
    }

    /** Talks to the server in that protocol version from now on (the account keeps it). */
    public void setProtocolVersion(String protocolVersion) {
        mAccount.mProtocolVersion = protocolVersion;
        mConnection.setProtocolVersion(protocolVersion);
    }

    /** The connection to the account's server, for a request that is no WBXML POST. */
    protected final HttpConnection getConnection() {
        return mConnection;
    }

    /**
     * Writes the Settings command's device information (model, OS, friendly name and the connection's user
     * agent) into the request, as a server that asks for it before provisioning expects (MS-ASCMD Settings).
     */
    protected final void addDeviceInformationToSerlializer(Serializer s) throws IOException {
        s.start(1174).start(1160); // DeviceInformation, Set
        s.data(1175, android.os.Build.MODEL); // Model
        s.data(1177, android.os.Build.MODEL); // FriendlyName
        s.data(1178, "Android " + android.os.Build.VERSION.RELEASE); // OS
        s.data(1184, mConnection.getUserAgent()); // UserAgent
        s.end().end();
    }

    /** The command name of the request url, such as "ItemOperations". */
    protected abstract String getCommand();

    /** A request that cannot be made (such as a message that is gone). */
    public static class MessageInvalidException extends Exception {
        public MessageInvalidException(String message) {
            super(message);
        }
    }

    /**
     * The WBXML body of the request: an operation writes it here, or as the entity of
     * getRequestEntity.
     */
    protected byte[] getRequestBody() throws IOException, MessageInvalidException {
        return EntityUtils.toByteArray(getRequestEntity());
    }

    /** The request body as an entity, for an operation that does not write getRequestBody. */
    protected HttpEntity getRequestEntity() throws IOException, MessageInvalidException {
        throw new UnsupportedOperationException(getCommand() + " writes no request body");
    }

    /** The entity of a finished WBXML body. */
    protected final HttpEntity makeEntity(Serializer s) {
        return new ByteArrayEntity(s.toByteArray());
    }

    /**
     * Reads a successful (HTTP 200) answer: an operation reads it here, or as the EasResponse
     * of handleResponse(EasResponse).
     */
    protected int handleResponse(HttpResponse response)
            throws IOException, CommandStatusException {
        return handleResponse(new EasResponse(response));
    }

    /** Reads a successful (HTTP 200) answer, for an operation that does not read HttpResponse. */
    protected int handleResponse(EasResponse response)
            throws IOException, CommandStatusException {
        throw new UnsupportedOperationException(getCommand() + " reads no answer");
    }

    /** How long the answer may take, in milliseconds. */
    protected long getTimeout() {
        return 30 * 1000L;
    }

    public int performOperation() {
        try {
            HttpURLConnection request = mConnection.post(
                    mConnection.buildCommandUrl(getCommand()), getRequestBody(),
                    WBXML_CONTENT_TYPE, getTimeout(), true);
            if (request == null) {
                return RESULT_REQUEST_FAILURE;
            }
            HttpResponse response = mConnection.execute(request);
            try {
                if (response.isUnauthorized() || response.isAuthFailed()) {
                    return RESULT_AUTHENTICATION_ERROR;
                } else if (response.isProvisioningRequired()) {
                    return RESULT_PROVISIONING_ERROR;
                } else if (response.isForbidden()) {
                    return RESULT_FORBIDDEN;
                } else if (!response.isSuccess()) {
                    LogUtils.w(TAG, "%s answered HTTP %d", getCommand(), response.getResponseCode());
                    return RESULT_OTHER_FAILURE;
                }
                return handleResponse(response);
            } finally {
                response.close();
            }
        } catch (MessageInvalidException e) {
            LogUtils.w(TAG, "%s not sent: %s", getCommand(), e.getMessage());
            return RESULT_OTHER_FAILURE;
        } catch (CommandStatusException e) {
            LogUtils.w(TAG, "%s failed: %s", getCommand(), e.getMessage());
            return RESULT_OTHER_FAILURE;
        } catch (IOException | CertificateException e) {
            // A request stopped by cancel() ends here too
            LogUtils.w(TAG, "%s failed: %s", getCommand(), e.getMessage());
            return mConnection.getStopState() != 0 ? RESULT_ABORT : RESULT_NETWORK_PROBLEM;
        }
    }

    /** Stops the request that is running (from another thread). */
    public void cancel() {
        mConnection.stop(1);
    }
}
