/*
 * Runs as an IntentService that creates an email account from the starting intent's extras and
 * broadcasts a result string to the action named in those extras. onHandleIntent checks the
 * required fields first. It stops early with success when an account with the address already
 * exists (after updating its sync choices) or is still waiting for validation. Otherwise it fills
 * a new Account's receive HostAuth and, for non-EAS types, a send HostAuth, then sets flags, sync
 * interval and identity, marks the account unvalidated and commits it. The sync choices are stored
 * in per-address SharedPreferences, which getSyncInfoFromPreference later reads and deletes. Each
 * return from onHandleIntent is preceded by a broadcast.
 */
package com.huawei.email.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.email.HwCustUtilityImpl;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.activity.setup.SetupDataFragment;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.email.preferences.MailPrefs;
import com.android.baseutils.LogUtils;
import com.huawei.email.activity.setup.snt.ValidateAccountActivity;
import com.huawei.email.utils.SignatureHelper;
import com.huawei.emailcommon.utility.HwUtils;

public class ATTAccountConfigurationService extends IntentService {

    private static String TAG = "ATTAccountConfigurationService";

    /**
     * Set to this service at the start of each handled intent; the helper methods use it as their
     * Context.
     */
    private Context mContext;

    /**
     * Set from the "receiverAction" extra, with a fixed default; sendResponse uses it as the
     * broadcast action.
     */
    private String actionResultReceiver = null;

    public ATTAccountConfigurationService() {
        // The worker thread is named after TAG.
        super(TAG);
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public ATTAccountConfigurationService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.i(TAG, "configuring account");
        // Without extras there is nothing to configure, so the request fails at once.
        if (intent == null || intent.getExtras() == null) {
            LogUtils.w(TAG, "intent/bundle is null!!");
            sendResponse("fail");
            return;
        }
        mContext = this;
        Bundle accountBundle = intent.getExtras();
        String accountType =
                accountBundle.getString("accountType", null);
        String userName = accountBundle.getString("username", null);
        String address = accountBundle.getString("address", null);
        // Falls back to the user name when the key is missing; a present but empty value is
        // replaced with userName further down.
        String accountName =
                accountBundle.getString("accountname", userName);
        String password = accountBundle.getString("password", null);
        String domain = accountBundle.getString("domain", null);
        actionResultReceiver = accountBundle.getString("receiverAction",
                "com.synchronoss.r2g.huawei.accounts_receiver");
        boolean isDefaultAccount =
                accountBundle.getBoolean("isDeafult", false);

        // Type, user name, password and address are all required, and they are checked in that
        // order; the first missing one ends the request.
        if (TextUtils.isEmpty(accountType)) {
            LogUtils.w(TAG, "account type invalid");
            sendResponse("fail");
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            LogUtils.w(TAG, "username invalid");
            sendResponse("fail");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            LogUtils.w(TAG, "password invalid");
            sendResponse("fail");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            LogUtils.w(TAG, "email address invalid");
            sendResponse("fail");
            return;
        }
        if (TextUtils.isEmpty(accountName)) {
            accountName = userName;
        }
        // Sync choices default to email on and calendar and contacts off.
        boolean syncEmail = accountBundle.getBoolean("syncEmail", true);
        boolean syncCalendar = accountBundle.getBoolean(
                "syncCalendar", false);
        boolean syncContacts = accountBundle.getBoolean(
                "syncContacts", false);

        // Either value, compared without case, selects the EAS path: protocol set to eas, an
        // optional domain login, no send server and a different sync setup.
        boolean isEasAccount =
                ("exchange".equalsIgnoreCase(accountType)
                        || "eas".equalsIgnoreCase(accountType));
        //check if the account exists
        if (updateAccountIfExists(address, syncEmail, syncCalendar, syncContacts)) {
            //account already exists in database
            return;
        }

        // An address that is still waiting for validation counts as already added, so a repeated
        // request reports success without making a second entry.
        if(isAccountPresentAndYetTobeValidated(mContext, address)) {
            sendResponse("success");
            return;
        }

        //select RecvAuth server
        String incomingServer = accountBundle.getString(
                "incomingServer", null);
        // Caller security codes go through getServerSecurity, which turns unknown codes into 0.
        int incomingServerSecurity = accountBundle.getInt(
                "incomingSecurityType", 0);
        int incomingServerPort = accountBundle.getInt(
                "incomingServerPort", 0);

        //select SendAuth server
        String outgoingServer = accountBundle.getString(
                "outgoingServer", null);
        // When these keys are missing, outgoing security defaults to code 1 and the port to 25.
        int outgoingServerSecurity = accountBundle.getInt(
                "outgoingSecurityType", 1);
        int outgoingServerPort = accountBundle.getInt(
                "outgoingServerPort", 25);

        //port check
        if (incomingServerPort == 0) {
            // if not specified, default to 443. will be used for EAS account
            incomingServerPort = 443;
            // A port of 0 means unspecified: imap gets 143, pop3 gets 110, and every other type
            // keeps 443. For example, type "POP3" with port 0 ends up with 110.
            if ("imap".equalsIgnoreCase(accountType)) {
                incomingServerPort = 143;
            } else if ("pop3".equalsIgnoreCase(accountType)) {
                incomingServerPort = 110;
            }
        }

        // The incoming server is checked after the port defaults but before any Account object is
        // built.
        if (TextUtils.isEmpty(incomingServer)) {
            LogUtils.w(TAG, "incoming server is empty");
            sendResponse("fail");
            return;
        }
        int incomingSecurityValue = getServerSecurity(incomingServerSecurity);
        int outgoingSecurityValue = getServerSecurity(outgoingServerSecurity);
        // A new SetupDataFragment in flow mode 0 is used here only as a source of a new Account
        // object.
        SetupDataFragment setupDataFragment = new SetupDataFragment();
        setupDataFragment.setFlowMode(0);
        final Account account = setupDataFragment.getAccount();
        if (account == null) {
            LogUtils.w(TAG, "account is null!");
            sendResponse("fail");
            return;
        }

        // Creates the receive HostAuth on demand; it must exist before its login and connection
        // can be set.
        HostAuth receiveAuth = account.getOrCreateHostAuthRecv(mContext);
        if (receiveAuth == null) {
            LogUtils.w(TAG, "recv auth is null!");
            sendResponse("fail");
            return;
        }
        if (isEasAccount) {
            receiveAuth.mProtocol = "eas";
        }
        // The login defaults to the email address; for EAS with a domain, it is built from the
        // domain and user name instead.
        String Login = address;
        if (isEasAccount && !TextUtils.isEmpty(domain)) {
            Login = HostAuth.constructLoginByDomainUser(domain, userName);
        }
        receiveAuth.setLogin(Login, password);
        receiveAuth.setConnection(accountType, incomingServer, incomingServerPort,
                incomingSecurityValue);

        // Only non-EAS accounts get an smtp send HostAuth, so only they need an outgoing server.
        if (!isEasAccount) {
            if (TextUtils.isEmpty(outgoingServer)) {
                LogUtils.w(TAG, "outgoing server is empty");
                sendResponse("fail");
                return;
            }
            // Any error while creating or filling the send HostAuth is reported as fail instead of
            // leaving the handler.
            try {
                HostAuth sendAuth = account.getOrCreateHostAuthSend(mContext);
                if (sendAuth == null) {
                    LogUtils.w(TAG, "send auth is null!");
                    sendResponse("fail");
                    return;
                }
                sendAuth.setLogin(address, password);
                sendAuth.setConnection("smtp", outgoingServer, outgoingServerPort,
                        outgoingSecurityValue);
            } catch (Exception ex) {
                LogUtils.e(TAG, "exception ->ex:" + ex.getMessage(), ex);
                sendResponse("fail");
                return;
            }
        }
        // The incomplete flag is set on mFlags before the flags are read back and extended below.
        account.mFlags |= Account.FLAGS_INCOMPLETE;
        int newFlags = account.getFlags();

        //Enable other mailbox settings
        if (isEasAccount && HwUtils.isEx2007OrAbove(account.mProtocolVersion)) {
            // These extra bits are added only for EAS accounts whose protocol version passes the
            // 2007-or-above check.
            newFlags |= 0x1880;
        }

        //Sync duration specific
        if (isEasAccount) {
            newFlags |= 0x100;
            // EAS accounts get sync interval -2 and one extra flag bit; other types get an
            // interval of 60.
            account.setSyncInterval(-2);
        } else {
            account.setSyncInterval(60);
        }

        // The lowest flag bit is set for every account type.
        newFlags |= 1;
        account.setFlags(newFlags);

        //Other common account settings
        account.setDisplayName(accountName);
        account.setDefaultAccount(isDefaultAccount);
        account.setSenderName(accountName);
        account.setEmailAddress(address);
        SignatureHelper.makeDefaultSignature(account, mContext);
        account.setSyncLookback(2);
        // The account is saved unvalidated, and the preference asking for validation at launch is
        // set.
        account.setIsValidated(false);
        MailPrefs.get(mContext).setNeedValidateAccountOnLaunch(true);
        AccountSettingsUtils.commitSettings(mContext, account);
        // Saves the requested sync choices so getSyncInfoFromPreference can pick them up later for
        // the same address.
        saveSyncInfoToPreferences(mContext, address, syncEmail, syncCalendar, syncContacts);
        LogUtils.i(TAG, "add account to temp database success");
        sendResponse("success");

    }

    /**
     * Maps caller security codes to stored values: 1 stays 1, 2 becomes 9, 3 becomes 2, and
     * anything else becomes 0. For example, the outgoing default 1 stays 1.
     */
    private int getServerSecurity(int serverSecurity) {
        int securityValue = 0;
        switch (serverSecurity) {
            case 1:
                securityValue = 1;
                break;
            case 2:
                securityValue = 9;
                break;
            case 3:
                securityValue = 2;
                break;
            default:
                break;
        }
        return securityValue;
    }

    /**
     * Sends the result string under "hacct_add_result" as a broadcast whose action is
     * actionResultReceiver.
     */
    private void sendResponse(String result) {
        Intent intent = new Intent();
        intent.setAction(actionResultReceiver);
        Bundle bundle = new Bundle();
        bundle.putString("hacct_add_result", result);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * check if the account exists for this emailaddress. If it exists, update its sync
     * settings and report success.
     */
    private boolean updateAccountIfExists(String emailAddress, boolean syncEmail, boolean
            syncCalendar, boolean syncContacts) {
        Cursor c = null;
        try {
            // Fetches only the id column for accounts whose emailAddress matches the given
            // address; only the first row is looked at.
            c = getContentResolver().query(Account.CONTENT_URI, Account.ID_PROJECTION,
                        "emailAddress=?", new String[] {emailAddress},
                null);
            if (c != null) {
                if (c.moveToNext()) {
                    long accountId = c.getLong(0);
                    // An id of -1 is treated as no account.
                    if (-1 != accountId) {
                        // The account must also load by id to count as existing; if it does not,
                        // the method falls through to false.
                        Account account = Account.restoreAccountWithId(mContext, accountId);
                        if (null != account) {
                            LogUtils.i(TAG, "account already exists");
                            //update the sync settings if changed
                            EmailServiceUtils.setupAccountManagerAccount(mContext, account,
                                    syncEmail, syncCalendar, syncContacts, null);

                            //account already exists, send response back to class implementing
                            // the API
                            sendResponse("success");
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Errors in the query or in the update are logged and treated as not existing, so the
            // caller goes on to set up a new account.
            LogUtils.e(TAG, "exception ->ex:" + ex.getMessage(), ex);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return false;
    }

    private boolean isAccountPresentAndYetTobeValidated(Context context, String address) {
        // A null context or an empty address counts as not pending.
        if (context == null || TextUtils.isEmpty(address)) return false;
        Cursor cursor = null;
        try {
            final String[] PROJECTION = new String[] {
                    "emailAddress"
            };
            // Reads every pending account address and compares each one in Java, ignoring case.
            cursor = context.getContentResolver().query(
                    ValidateAccountActivity.URI_ACCOUNTS_NOT_VALIDATED,
                    PROJECTION, null, null, null);

            if (cursor == null) {
                return false;
            }

            while (cursor.moveToNext()) {
                String dbAddress = cursor.getString(0);
                if (address.equalsIgnoreCase(dbAddress)) {
                    return true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    private void saveSyncInfoToPreferences(Context context,
            String emailAddress, boolean syncEmail, boolean syncCalendar, boolean syncContacts) {
        if(context == null) return;
        String fileName = "Account-" + emailAddress;
        String prefName = fileName.replaceAll("/", "");
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        int syncInfo = 0;
        // Packs the choices into separate hex bits: email 0x1, calendar 0x10, contacts 0x100.
        // Email plus contacts gives 0x101.
        syncInfo = (syncEmail ? (syncInfo | 0x1) : syncInfo);
        syncInfo = (syncCalendar ? (syncInfo | 0x10) : syncInfo);
        syncInfo = (syncContacts ? (syncInfo | 0x100) : syncInfo);
        edit.putInt("sync_info", syncInfo);
        edit.apply();
    }

    /**
     * Returns {email, calendar, contacts}. When HwCustUtilityImpl.IS_ATT is false or the input is
     * missing, only email is on. Otherwise the stored bits are decoded into the array.
     */
    public static boolean[] getSyncInfoFromPreference(Context context, String emailAddress) {
        boolean syncInfo[] = new boolean[3];
        if (!HwCustUtilityImpl.IS_ATT || context == null || TextUtils.isEmpty(emailAddress)) {
            syncInfo[0] = true;
        } else {
            String fileName = "Account-" + emailAddress;
            String prefName = fileName.replaceAll("/", "");
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefName,
                    Context.MODE_PRIVATE);
            int syncInfoFlags = sharedPreferences.getInt("sync_info", 0);
            if ((syncInfoFlags & 0x1) != 0) syncInfo[0] = true;
            if ((syncInfoFlags & 0x10) != 0) syncInfo[1] = true;
            if ((syncInfoFlags & 0x100) != 0) syncInfo[2] = true;
            // Removing the key makes the stored choices single-use; a second call for the same
            // address finds 0 and returns all false.
            sharedPreferences.edit().remove("sync_info").apply();
        }
        return syncInfo;
    }
}
