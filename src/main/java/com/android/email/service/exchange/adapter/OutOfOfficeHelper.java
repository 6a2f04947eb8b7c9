package com.android.email.service.exchange.adapter;

import android.content.Context;
import android.os.RemoteException;

import com.amazon.pim.logging.Logging;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;
import com.android.email.service.exchange.EasSyncThread;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.OutOfOffice;

import java.io.IOException;
import java.io.InputStream;

/**
 * A helper class that uses the EAS settings request/response classes to get and set out of
 * office state.
 * <p>
 * All of the public methods blocks while waiting for responses to the settings request.
 */
public class OutOfOfficeHelper {

    private static final String TAG = OutOfOfficeHelper.class.getSimpleName();

    // Name of the EAS command used for the requests
    private static final String SETTINGS = "Settings";

    /** Out of office state: on. <p> Value: "1" */
    public static final String ENABLED = "1";

    /** Out of office state: on for a time range. <p> Value: "2" */
    private static final String STATE_ON_WITH_TIME = "2";

    /** Out of office state: off. <p> Value: "0" */
    public static final String DISABLED = "0";

    /** Indicates that the information is displayed as text. <p> Value: "Text" */
    public static final String BODY_TYPE_TEXT = "Text";

    /**
     * Makes a request to the EAS server to get the out of office state and settings.  The state
     * and settings are then stored in the Account.
     *
     * @param context a context to get an EasSyncThread and to store the state in the account
     * @param accountId the id of the account we should use to get the state and settings
     * @return whether or not we successfully retrieved the state from the server
     */
    public static boolean getOutOfOfficeState(Context context, long accountId)
            throws RemoteException {
        // get the account for the passed in id
        Account account = Account.restoreAccountWithId(context, accountId);
        // A missing account or a failed thread setup returns false before any request is sent.
        if (account == null) return false;

        // get a properly set up sync thread that is pointed at the provided account
        EasSyncThread svc = EasSyncThread.setupServiceForAccount(context, account);
        if (svc == null) return false;

        return getOutOfOfficeState(context, account, svc);
    }

    /**
     * Makes a request to the EAS server to get the out of office state and settings.  The state
     * and settings are then stored in the Account.
     *
     * @param context a context to get an EasSyncThread and to store the state in the account using
     * @param account the account we should use to retrieve and store the state and settings
     * @param svc the sync thread we should use to make the HTTP call to get the state and settings
     * @return whether or not we successfully retrieved the state from the server
     */
    public static boolean getOutOfOfficeState(Context context, Account account, EasSyncThread svc)
            throws RemoteException {

        try {
            Serializer s = new Serializer();
            // Settings / Oof / Get / BodyType
            s.start(1157)
                .start(1161)
                .start(1159)
                .data(1171, BODY_TYPE_TEXT)
                .end()
                .end()
                .end()
                .done();
            EasResponse resp = svc.sendHttpClientPost(SETTINGS, s.toByteArray(), true);
            try {
                int code = resp.getStatus();
                // Only a 200 whose body parses into out-of-office info is saved.
                if (code == 200) {
                    // Parse the response
                    InputStream is = resp.getInputStream();
                    SettingsParser sp = new SettingsParser(is, svc);
                    if (sp.parse()) {
                        OutOfOffice oof = sp.getOofInfo();
                        if (oof != null) {
                            // The account's out-of-office key is copied into the parsed info
                            // before the save.
                            oof.mId = account.getOutOfOfficeKey();
                            // save or update the settings for the account
                            oof.saveOrUpdateForAccount(context, account);
                            return true;
                        }
                    }
                    return false;
                } else {
                    Logging.log(TAG,
                            "Received code " + code + " in OutOfOFficeHelper: getOutOfOfficeState");
                    return false;
                }
            } finally {
                resp.close();
            }
        } catch(IOException e) {
            // Covers failures in building, sending or parsing. The response has already been
            // closed by the inner finally.
            Logging.exception(TAG, e, "Caught IOException in OutOfOfficeHelper: getOutOfOfficeState");
            return false;
        }
    }

    /**
     * Makes a request to the EAS server to get set the specified out of office state in the account
     *
     * @param context a context to get an EasSyncThread and to store the state in the account using
     * @param accountId the id of the account we should use to set the state and get the resulting
     * values
     * @param info the info indicating what state should be sent to the server
     * @return whether or not the state was successfully updated
     */
    public static boolean setOutOfOfficeState(Context context, long accountId, OutOfOffice info)
            throws RemoteException {
        // get the account for the passed in id
        Account account = Account.restoreAccountWithId(context, accountId);
        if (account == null) return false;

        // get a properly set up sync thread that is pointed at the provided account
        EasSyncThread svc = EasSyncThread.setupServiceForAccount(context, account);
        if (svc == null) return false;

        EasResponse response;
        try {
            // Building and sending share this catch, so an IOException from either returns false.
            response = svc.sendHttpClientPost(SETTINGS,
                    createRequest(info).toByteArray(), true);
        } catch (IOException e) {
            Logging.exception(TAG, e, "Caught IOException in OutOfOfficeHelper: getOutOfOfficeState");
            return false;
        }
        // parseResponse closes the response on every path.
        return parseResponse(response, svc);
    }


    /**
     * Creates the settings request in preparation for sending it to the EAS server
     * @return a serializer holding the settings request
     */
    private static Serializer createRequest(OutOfOffice info) throws IOException {

        // Both flags and the external text are read once and reused for the two external reply
        // groups.
        boolean replyToExternalKnownContacts = info.shouldReplyToExternalKnownContacts();
        boolean replyToExternalUnknownContacts = info.shouldReplyToExternalUnknownContacts();
        String replyForExternal = info.getmReplyMessageForExternal();

        Serializer s = new Serializer();
        // Settings / Oof / Set
        s.start(1157)
                .start(1161)
                .start(1160);

        // if we should set out of office on, or on with the schedule, include that value
        if (info.getStatus() == OutOfOffice.Status.STATUS_ON_1) {
            // turning on immediately
            s.data(1162, ENABLED);
        } else if (info.getStatus() == OutOfOffice.Status.STATUS_ON_2) {
            // also send the times if they were specified for it
            s.data(1162, STATE_ON_WITH_TIME);
            // Start and end dates are sent only with the time-range state "2".
            s.data(1163, info.getStartDate());
            s.data(1164, info.getEndDate());
        } else {
            // turning off
            s.data(1162, DISABLED);
        }

        // reply message for internal senders
        s.start(1165).tag(1166);
        // The internal reply group is always sent enabled ("1"), whatever state is chosen above.
        s.data(1169, "1");
        s.data(1170, info.getReplyMessageForInternal());
        s.data(1171, BODY_TYPE_TEXT);
        s.end();

        // reply message for known external senders
        s.start(1165).tag(1167);

        // enabled if either of the external options is checked
        if (replyToExternalKnownContacts || replyToExternalUnknownContacts) {
            // Enabled when either external option is set. For example, only "unknown" checked
            // gives known "1", unknown "1"; only "known" checked gives known "1", unknown "0".
            s.data(1169, "1");
        } else {
            s.data(1169, "0");
        }

        // Both external groups carry the same message text.
        s.data(1170,
                replyForExternal);
        s.data(1171, BODY_TYPE_TEXT);
        s.end();

        // reply message for unknown external senders
        s.start(1165).tag(1168);

        // only enabled if replying to unknown external contacts is checked
        if (replyToExternalUnknownContacts) {
            // "1" only when unknown contacts are checked. Both other branches send "0".
            s.data(1169, "1");
        } else if (replyToExternalKnownContacts){
            s.data(1169, "0");
        } else {
            s.data(1169, "0");
        }
        s.data(1170,
                replyForExternal);
        s.data(1171, BODY_TYPE_TEXT);
        s.end();

        // finish the request
        s.end().end().end().done();
        // done() has already run, so the caller only needs toByteArray().
        return s;
    }

    /**
     * Parses the response from the EAS server.
     * @param response the response from the EAS server
     * @return whether or not the out of office state was updated successfully
     */
    private static boolean parseResponse(EasResponse response, EasSyncThread svc) {
        boolean updated = false;
        // A null response counts as not updated.
        if (response == null) {
            return updated;
        }
        try {
            int code = response.getStatus();
            // Non-200 codes leave updated false. The code is logged in every case.
            if (code == 200) {
                // Parse the response
                InputStream is = response.getInputStream();
                SettingsParser sp = new SettingsParser(is, svc);
                // True only when the parser reports success. Unlike the get path, the parsed info
                // is not stored here.
                updated = sp.parse();
            }
            Logging.log(TAG, "Received code " + code + " in OutOfOFficeHelper: parseResponse");
        } catch (IOException e) {
            Logging.exception(TAG, e, "Caught IOException in OutOfOfficeHelper: parseResponse");
        } finally {
            // Closed on every path, including after an IOException.
            response.close();
        }
        return updated;
    }
}
