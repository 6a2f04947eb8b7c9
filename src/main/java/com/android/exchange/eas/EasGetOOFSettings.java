/*
 * Builds and sends a Settings command that fetches the account's out-of-office settings, then
 * parses the reply into a Bundle. getRequestEntity nests a Get inside Oof inside Settings and adds
 * a BodyType value, which EasSetOOFSettings.getOOFBodyType derives from the constructor's integer.
 * handleResponse parses an HTTP 200 body with SettingsParserOOF and stores the resulting bundle,
 * which callers read through getOofParseResult once the operation has run.
 */
package com.android.exchange.eas;

import android.content.Context;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.exchange.CommandStatusException;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.SettingsParserOOF;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

public class EasGetOOFSettings extends EasOperation {
    private static final String LOG_OOF = "EasSettingsOOF";

    /**
     * Kept as the caller's integer and converted to the string that is sent only when the request
     * is built.
     */
    private int mBodyType;
    /**
     * Stays null until a 200 response has been parsed, and is stored even when parse reports
     * failure, so it may be set while the result is -99.
     */
    private Bundle mOofResult;

    /**
     * Creates an EasOperation object with the given parameters.
     * @param context The caller's context.
     * @param account The account to operate on.
     * @param bodytype the body type to fetch the OOF body in
     */
    public EasGetOOFSettings(final Context context, final Account account, final int bodytype) {
        super(context, account);
        mBodyType = bodytype;
    }

    @Override
    protected String getCommand() {
        return "Settings";
    }

    @Override
    protected HttpEntity getRequestEntity() throws IOException,
            EasOperation.MessageInvalidException {
        final Serializer s = new Serializer();
        // Settings / Oof / Get
        s.start(1157)
                .start(1161)
                .start(1159);
        final String bodytype = EasSetOOFSettings.getOOFBodyType(mBodyType);
        // BodyType
        s.data(1171, bodytype);
        // The three end() calls close Get, Oof and Settings in reverse order of their starts, and
        // done() finishes the document before makeEntity wraps it.
        s.end().end().end().done();
        return makeEntity(s);
    }

    @Override
    protected int handleResponse(EasResponse response) throws IOException, CommandStatusException {
        final int status = response.getStatus();
        if (status == HttpStatus.SC_OK){
            final InputStream is = response.getInputStream();
            final SettingsParserOOF oofParser = new SettingsParserOOF(is, true);
            try {
                final boolean correct = oofParser.parse();
                mOofResult = oofParser.getOofSettings();
                if (correct) {
                    return 1;
                } else {
                    LogUtils.e(LOG_OOF, "Failure to parse OOF Get Result");
                    return -99;
                }
            } catch (IOException e) {
                LogUtils.e(LOG_OOF, "IOException while getting off setting");
                return -99;
            } finally {
                // The close runs after success, parse failure and IOException alike; a failure to
                // close is only logged, so it never changes the value already being returned.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        LogUtils.e(LOG_OOF,
                                "Failed to Close EasResponse in getOofSettings");
                    }
                }
            }
        } else {
            // Every non-200 status gets the same -99 result, with no separate handling for auth or
            // provisioning errors.
            LogUtils.d(LOG_OOF, "Failure to parse OOF Get Result %d", status);
            return -99;
        }
    }

        /**
         * Returns the OOF result bundle from the Get operation
         * @return OOF Bundle result
         */
    public Bundle getOofParseResult() {
        return mOofResult;
    }
}
