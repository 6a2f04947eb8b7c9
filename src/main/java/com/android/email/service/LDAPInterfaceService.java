/*
 * Acts as a same-process bound service that creates, deletes and reads LDAP accounts kept in the
 * email content provider. Reads and deletes query the provider directly. A create is first checked
 * for duplicates and against the account limit, then sent as a Message to a separate LDAP service
 * over a Messenger (queued in msg_tmp until that service connects). The reply arrives in
 * LDAPHandler, which saves the account, broadcasts a result code and sends message 1007. The
 * instance methods and the connection callbacks share mService, msg_tmp and the pending counter
 * under the service's own monitor.
 */
package com.android.email.service;

import android.app.Service;
import android.app.enterprise.ILDAPInterface;
import android.app.enterprise.LDAPAccount;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.email.Log;
import com.android.email.R;
import com.android.emailcommon.crypto.AESEncryptionUtil;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.Utility;
import com.samsung.ldapInterface.LDAPService;
import com.samsung.ldapInterface.LDAPSettings;

import java.util.ArrayList;
import java.util.List;

public class LDAPInterfaceService extends Service {
    private LDAPAccount mLDAPAccount = null;
    private Messenger mService = null;
    /**
     * Set from the return value of bindService, so onDestroy only unbinds when the bind call
     * succeeded.
     */
    private boolean mIsBound = false;
    /**
     * Goes into arg1 of outgoing create and 1007 messages; the first such message carries 0 and
     * every later one carries this instance's hashCode.
     */
    private int mSendingValue = 0;
    /**
     * Reply channel handed to the LDAP service in each message's replyTo; the handler is built in
     * a field initializer, so it runs on the Looper of the thread that constructs the service.
     */
    final Messenger mMessenger = new Messenger(new LDAPHandler());
    /**
     * Counts create requests sent to the LDAP service whose account has not been saved yet. It is
     * static, so it is shared by every instance. It is raised when a request is sent and lowered
     * when the LDAP service replies to it, whatever the result. Pending requests count toward the
     * account limit.
     */
    private static int mPendingOutstandingCreateReq = 0;
    /**
     * Holds the create messages built before the LDAP service connected. onServiceConnected sends
     * them and counts each as pending.
     */
    private final ArrayList<Message> msg_tmp = new ArrayList<Message>();

    @Override
    public void onCreate() {
        Log.d("LDAPInterfaceService", "onCreate()");
        super.onCreate();
        // Binds as soon as the service is created; until onServiceConnected runs, mService is null
        // and create requests wait in msg_tmp.
        mIsBound = bindService(new Intent(this, LDAPService.class), mConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        Log.d("LDAPInterfaceService", "onDestroy()");
        if (mIsBound) {
            try {
                unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                e.getStackTrace();
            }
            mIsBound = false;
        }
        super.onDestroy();
    }

    /**
     * Binder handed to same-process callers; each method forwards to the matching synchronized
     * method of the outer service, which also checks the LDAP permission.
     */
    private final ILDAPInterface.Stub mBinder = new ILDAPInterface.Stub() {

        @Override
        public void createLDAPAccount(LDAPAccount account) {
            Log.d("LDAPInterfaceService", "createLDAPAccount()");
            LDAPInterfaceService.this.createLDAPAccount(account);
        }

        @Override
        public boolean deleteLDAPAccount(long accountId) {
            Log.d("LDAPInterfaceService", "deleteLDAPAccount()");
            return LDAPInterfaceService.this.deleteLDAPAccount(accountId);
        }

        // Locks the stub and then the outer service in turn, since the outer method is
        // synchronized as well.
        @Override
        synchronized public LDAPAccount getLDAPAccount(long accountId) {
            Log.d("LDAPInterfaceService", "getLDAPAccount()");
            return LDAPInterfaceService.this.getLDAPAccount(accountId);
        }

        @Override
        synchronized public List<LDAPAccount> getAllLDAPAccounts() {
            Log.d("LDAPInterfaceService", "getAllLDAPAccounts()");
            return LDAPInterfaceService.this.getAllLDAPAccounts();
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("LDAPInterfaceService", "onBind()");
        int callingUid = Binder.getCallingUid();
        // Any caller whose uid differs from this process's gets a null binder, so only the same
        // uid can use ILDAPInterface.
        return (callingUid == android.os.Process.myUid()) ? mBinder : null;
    }

    /**
     * Tracks the Messenger link to the LDAP service; both callbacks lock the service instance, the
     * same monitor its synchronized methods use.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("LDAPInterfaceService",
                    "LDAPInterfaceService.mConnection.new ServiceConnection() {...}.onServiceDisconnected()");
            synchronized (LDAPInterfaceService.this) {
                // After a disconnect, new create requests are queued in msg_tmp instead of being
                // sent.
                mService = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("LDAPInterfaceService",
                    "LDAPInterfaceService.mConnection.new ServiceConnection() {...}.onServiceConnected()");
            synchronized (LDAPInterfaceService.this) {
                // Keeps an existing Messenger, so a repeated connect callback does not replace one
                // already set.
                if (mService == null) {
                    mService = new Messenger(service);
                }
                try {
                    // register this client with the LDAP service
                    Message msg = Message.obtain(null, 1);
                    // The reply target lets the LDAP service post responses back to LDAPHandler.
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                    // send the create requests queued while the service was not yet bound
                    while (!msg_tmp.isEmpty()) {
                        mService.send(msg_tmp.get(0));
                        // Removing only after a successful send leaves a message whose send failed
                        // at the head of the queue.
                        msg_tmp.remove(0);
                        // Each drained message now counts as pending, the same as one sent
                        // directly by createLDAPAccount.
                        mPendingOutstandingCreateReq++;
                        Log.e("LDAPInterfaceService",
                                "createLDAPAccount() : Sending reuest to server..");
                    }
                } catch (RemoteException e) {
                }
            }
        }
    };

    /**
     * Does not return a result; the outcome is broadcast by sendCreateAccountResponse, either here
     * (-1 duplicate, -8 limit or error) or later when the LDAP service replies.
     */
    synchronized public void createLDAPAccount(LDAPAccount account) {
        LDAPSettings object = new LDAPSettings();
        Message msg;
        Bundle bundle;
        Cursor cursor = null;
        Context context = getApplicationContext();

        // Throws SecurityException when neither the caller nor this process holds the LDAP
        // permission, before any query runs.
        context.enforceCallingOrSelfPermission(
                "com.sec.android.email.permission.LDAP",
                "No Permission to access LDAP");

        final String[] PROJECTION = new String[] {
                "_id",
                "UserName",
                "LDAPServer" };
        try {
            // check if account already exists
            cursor = context.getContentResolver().query(EmailContent.LDAPAccountColumns.CONTENT_URI,
                    PROJECTION, null, null, null);
            // With a null cursor both the duplicate check and the limit check are skipped and the
            // request is sent.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // The _id column is read as a string and parsed, so a non-numeric id
                        // throws and ends in the -8 response from the catch block.
                        long acctId = Long.parseLong(cursor.getString(0));
                        String accountName = cursor.getString(1) + "@" + cursor.getString(2);
                        String reqAccountName;
                        // An empty user name maps to an anonymous account name so it matches how
                        // saveLDAPParametersToDB names anonymous rows, e.g. host h gives
                        // "Anonymous@h" on China carrier builds and the localized anonymous string
                        // plus "@h" elsewhere.
                        if (account.userName.length() == 0) {
                            if (Utility.IS_CARRIER_CHINA) {
                                //Anonymous@accountServer
                                reqAccountName = "Anonymous" + "@" + account.host;
                            } else {
                                String name = context.getString(R.string.ldap_client_settings_anonymous);
                                reqAccountName = name + "@" + account.host;
                            }
                        } else {
                            reqAccountName = account.userName + "@" + account.host;
                        }

                        // Comparison ignores case, so "User@Host" is a duplicate of a stored
                        // "user@host".
                        if (accountName.equalsIgnoreCase(reqAccountName)) {
                            Log.e("LDAPInterfaceService",
                                    "createLDAPAccount() : Already exists..");
                            // A duplicate is reported with -1 and the id of the existing row, and
                            // nothing is sent to the LDAP service.
                            sendCreateAccountResponse(-1, acctId);
                            return;
                        }
                    } while (cursor.moveToNext());
                }

                //check limit
                if (cursor.getCount() + mPendingOutstandingCreateReq + msg_tmp.size() > 5) {
                    // Stored rows, sent-but-unanswered requests and queued requests all count;
                    // e.g. 4 rows, 1 pending and 1 queued give 6, which is over 5 and rejected
                    // with -8.
                    Log.e("LDAPInterfaceService",
                            "createLDAPAccount() : Max accounts..");
                    sendCreateAccountResponse(-8, -1);
                    return;
                }
            }

            object.setLdapHost(account.host);
            object.setDN(account.baseDN);
            if (account.userName.length() > 0) {
                object.setLdapUsername(account.userName);
            } else {
                object.setLdapUsername("");
            }
            // Empty user name or password are set as "" on the settings object that is serialized
            // to the LDAP service.
            if (account.password.length() > 0) {
                object.setLdapPassword(account.password);
            } else {
                object.setLdapPassword("");
            }
            object.setSSL(account.isSSL);
            object.setLdapPort(account.port);
            object.setAnonymous(account.isAnonymous);
            // The certificate is passed as a raw resource id, not a file path.
            object.setCertificatePath(R.raw.bkscert);
            object.setTrustAll(account.trustAll);
            // The message takes arg1 from mSendingValue before it is updated on the next lines, so
            // the first create carries 0.
            msg = Message.obtain(null, 1008, mSendingValue, 0);
            bundle = new Bundle();
            // The class loader is set so LDAPSettings can be resolved when the bundle's
            // Serializable is read.
            bundle.setClassLoader(LDAPInterfaceService.class.getClassLoader());
            bundle.putSerializable("ConnectionSettingObj", object);
            msg.setData(bundle);
            msg.replyTo = mMessenger;
            mSendingValue = this.hashCode();
            // When connected the request goes out now and is counted pending; otherwise it is
            // queued and counted via msg_tmp.size() until onServiceConnected sends it.
            if (mService != null) {
                mService.send(msg);
                mPendingOutstandingCreateReq++;
                Log.e("LDAPInterfaceService",
                        "createLDAPAccount() : Sending reuest to server..");
            } else {
                msg_tmp.add(msg);
            }
        } catch (Exception e) {
            // Any failure, including a failed send, is reported as -8 with account id -1.
            Log.e("LDAPInterfaceService",
                    "createLDAPAccount() : Exception in query LDAP databases : " + e);
            sendCreateAccountResponse(-8, -1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true when there is nothing to delete or the deletion completes, and false when
     * policy forbids removal or an exception occurs.
     */
    synchronized public boolean deleteLDAPAccount(long accountId) {
        Context context = getApplicationContext();
        long acctId = -1;
        String accountName = null;
        Cursor cursor = null;

        // Throws SecurityException for callers lacking the LDAP permission; the try block does not
        // catch it.
        context.enforceCallingOrSelfPermission(
                "com.sec.android.email.permission.LDAP",
                "No Permission to access LDAP");

        final String[] PROJECTION = new String[] {
                "_id",
                "UserName",
                "LDAPServer" };
        String whereClause = "_id=?";
        String[] strUserGroups = null;

        try {
            cursor = context.getContentResolver().query(EmailContent.LDAPAccountColumns.CONTENT_URI,
                    PROJECTION, null, null, null);
            // A null cursor is treated as nothing to delete and reported as success.
            if (cursor == null) {
                return true;
            }
            if (cursor.moveToFirst()) {
                do {
                    acctId = Long.parseLong(cursor.getString(0));
                    if (acctId == accountId) {
                        // The account manager name is built like the one in
                        // saveLDAPParametersToDB: the part after the first "@" is dropped from
                        // UserName and the server is appended, e.g. UserName "u@d", server "h"
                        // gives "u@h".
                        accountName = cursor.getString(1);
                        if (accountName.contains("@")) {
                            accountName = accountName.split("@")[0];
                        }
                        accountName = accountName + "@" + cursor.getString(2);
                        break;
                    }
                } while (cursor.moveToNext());
            }
            // With an empty table acctId keeps its initial -1 and the call returns true.
            if (acctId == -1) {
                return true;
            }
            // Reads _id from the cursor's current row, the one the loop stopped on, as the single
            // argument for "_id=?".
            strUserGroups = new String[] { cursor.getString(0) };
            String policyName = Utility.getDeviceAccountPolicy();
            String[] params = {"com.android.ldap", accountName, String.valueOf(true)};
            // Asks the device policy provider whether removal of this LDAP account is allowed,
            // defaulting to true; a refusal returns false before anything is deleted.
            if (!Utility.getBooleanFromSecContentProvider(context, policyName, params, "isAccountRemovalAllowed", true)) {
                return false;
            }

            // The provider row is deleted first, then the account manager entry with the name
            // built above.
            context.getContentResolver().delete(EmailContent.LDAPAccountColumns.CONTENT_URI,
                    whereClause, strUserGroups);
            MailService.removeAccountManagerAccount4LDAP(context, accountName);
        } catch (Exception e) {
            Log.e("LDAPInterfaceService",
                    "Exception in query LDAP databases : " + e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    synchronized public LDAPAccount getLDAPAccount(long accountId) {
        LDAPAccount LdapAccount = null;
        Cursor cursor = null;
        Context context = getApplicationContext();

        context.enforceCallingOrSelfPermission(
                "com.sec.android.email.permission.LDAP",
                "No Permission to access LDAP");

        final String[] PROJECTION = new String[] {
                "_id",
                "LDAPServer",
                "BaseDN",
                "Port",
                "UserName",
                "Password",
                "SSL", };
        try {
            cursor = context.getContentResolver().query(EmailContent.LDAPAccountColumns.CONTENT_URI,
                    PROJECTION, null, null, null);
            // No rows, or a null cursor, returns null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The loop breaks with the cursor still on the matched row, so the reads below
                    // come from that row.
                    if (Long.parseLong(cursor.getString(0)) == accountId) {
                        LdapAccount = new LDAPAccount();
                        break;
                    }
                } while (cursor.moveToNext());
            } else {
                return LdapAccount;
            }
            // Reached when no row had the requested id.
            if (LdapAccount == null) {
                return null;
            }
            LdapAccount.id = Long.parseLong(cursor.getString(0));
            LdapAccount.host = cursor.getString(1);
            LdapAccount.baseDN = cursor.getString(2);
            // Port is stored as text here and parsed; a non-numeric value throws and the method
            // returns null.
            LdapAccount.port = Integer.parseInt(cursor.getString(3));
            LdapAccount.userName = cursor.getString(4);
            // Stored passwords are encrypted by saveLDAPParametersToDB and decrypted here for the
            // caller.
            LdapAccount.password = AESEncryptionUtil.AESDecryption(cursor.getString(5));
            // An account counts as anonymous when its user name is empty or equals the localized
            // anonymous string that saveLDAPParametersToDB stores for anonymous accounts.
            if (LdapAccount.userName.length() == 0
                    || LdapAccount.userName.equals(context.getString(R.string.ldap_client_settings_anonymous))) {
                LdapAccount.isAnonymous = true;
            }
            // SSL is read as an int; 0 means off and any other value means on.
            if (cursor.getInt(6) == 0) {
                LdapAccount.isSSL = false;
            } else {
                LdapAccount.isSSL = true;
            }
            return LdapAccount;
        } catch (Exception e) {
            Log.e("LDAPInterfaceService",
                    "Exception in query LDAP databases : " + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns an empty list when there are no rows or the cursor is null, and null when any row
     * fails to parse or decrypt.
     */
    synchronized public List<LDAPAccount> getAllLDAPAccounts() {
        Cursor cursor = null;
        LDAPAccount account;
        Context context = getApplicationContext();

        context.enforceCallingOrSelfPermission(
                "com.sec.android.email.permission.LDAP",
                "No Permission to access LDAP");

        final String[] PROJECTION = new String[] {
                "_id",
                "LDAPServer",
                "BaseDN",
                "Port",
                "UserName",
                "Password",
                "SSL", };
        List<LDAPAccount> accounts = new ArrayList<LDAPAccount>();
        try {
            cursor = context.getContentResolver().query(EmailContent.LDAPAccountColumns.CONTENT_URI,
                    PROJECTION, null, null, null);
            // Each row is converted the same way as in getLDAPAccount, with decrypted password and
            // derived anonymous flag.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    account = new LDAPAccount();
                    account.id = Long.parseLong(cursor.getString(0));
                    account.host = cursor.getString(1);
                    account.baseDN = cursor.getString(2);
                    account.port = Integer.parseInt(cursor.getString(3));
                    account.userName = cursor.getString(4);
                    account.password = AESEncryptionUtil.AESDecryption(cursor.getString(5));
                    if (account.userName.length() == 0
                            || account.userName.equals(context.getString(R.string.ldap_client_settings_anonymous))) {
                        account.isAnonymous = true;
                    }
                    if (cursor.getInt(6) == 0) {
                        account.isSSL = false;
                    } else {
                        account.isSSL = true;
                    }
                    accounts.add(account);
                } while (cursor.moveToNext());
            } else {
                return accounts;
            }
            return accounts;

        } catch (Exception e) {
            Log.e("LDAPInterfaceService",
                    "Exception in query LDAP databases : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Only reached after an exception; the partial list built so far is dropped.
        return null;
    }

    /**
     * Handles replies from the LDAP service; only 1108 replies are processed, and each one ends
     * one pending create.
     */
    private class LDAPHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 1108:
                        Log.d("LDAPInterfaceService",
                                "LDAPService.MSG_LDAP_GET_DN_RESP");
                        Log.d("LDAPInterfaceService",
                                "handleMessage: result: msg.arg1 = " + msg.arg1);
                        Log.d("LDAPInterfaceService",
                                "handleMessage: result: msg.arg2 = " + msg.arg2);
                        ArrayList<String> dnList;
                        LDAPSettings obj;
                        long acctId = -1;
                        Bundle b = msg.getData();
                        // The loader is set before reading the bundle so the LDAPSettings
                        // Serializable can be rebuilt.
                        b.setClassLoader(getApplicationContext().getClassLoader());

                        // 1205 is logged as success; the reply then carries the original settings
                        // and the list of DNs found on the server.
                        if ((msg.arg1 == 1205)) {
                            Log.d("LDAPInterfaceService", "handleMessage: GETDN_SUCCESS");
                            obj = (LDAPSettings) b.getSerializable("ConnectionSettingObj");
                            dnList = b.getStringArrayList("dnList");
                            // An empty DN list leaves acctId at -1, so the caller gets -8.
                            if (dnList.size() > 0) {
                                acctId = saveLDAPParametersToDB(obj, dnList);
                            }
                            if (acctId != -1) {
                                sendCreateAccountResponse(0,
                                        acctId);
                            } else {
                                sendCreateAccountResponse(
                                        -8, acctId);
                            }
                        }

                        else {
                            // Server result codes are turned into broadcast results: 49 gives -3,
                            // 51 gives -4, 81 gives -5, 85 gives -6, 1204 gives -7 and any other
                            // code gives -8.
                            if (msg.arg1 == 49) {
                                Log.d("LDAPInterfaceService",
                                        "handleMessage: GETDN_FAILED: MSG_INVALID_CREDENTIALS");
                                sendCreateAccountResponse(
                                        -3, -1);
                            } else if (msg.arg1 == 51) {
                                Log.d("LDAPInterfaceService",
                                        "handleMessage: GETDN_FAILED: MSG_BUSY");
                                sendCreateAccountResponse(-4, -1);
                            } else if (msg.arg1 == 81) {
                                Log.d("LDAPInterfaceService",
                                        "handleMessage: GETDN_FAILED: MSG_SERVER_DOWN");
                                sendCreateAccountResponse(-5, -1);
                            } else if (msg.arg1 == 85) {
                                Log.d("LDAPInterfaceService",
                                        "handleMessage: GETDN_FAILED: MSG_LDAP_TIMEOUT");
                                sendCreateAccountResponse(-6, -1);
                            } else if (msg.arg1 == 1204) {
                                Log.d("LDAPInterfaceService",
                                        "handleMessage: GETDN_FAILED: CONNECTION_FAILED");
                                sendCreateAccountResponse(-7, -1);
                            } else {
                                Log.d("LDAPInterfaceService",
                                        "handleMessage: GETDN_FAILED");
                                sendCreateAccountResponse(-8, -1);
                            }
                        }
                        // Every 1108 reply ends one pending create request.
                        synchronized (LDAPInterfaceService.this) {
                            // Locked on the service instance because createLDAPAccount and
                            // onServiceConnected change this counter under the same monitor.
                            --mPendingOutstandingCreateReq;
                        }
                        // Sends message 1007 to the LDAP service after each reply, whatever the
                        // result.
                        ldapDisconnect();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Returns the new row's _id, or -1 when the requested base DN was not among the server's DNs,
     * when no row matches after the insert, or on any exception.
     */
    private long saveLDAPParametersToDB(LDAPSettings object,
            ArrayList<String> dnList) {
        Log.d("LDAPInterfaceService", "saveLDAPParametersToDB:");
        Context context = getApplicationContext();
        final String[] PROJECTION = new String[] { "_id",
                "UserName", "LDAPServer" };
        ContentValues value = new ContentValues();
        Cursor cursor = null;

        try {
            // The base DN must match a returned DN exactly, case included.
            if (isDNFoundInList(dnList, object.getDN())) {
                value.put("LDAPServer", object.getLdapHost());
                value.put("BaseDN", object.getDN());
                String accountName;
                // Non-anonymous accounts store the given user name; anonymous or nameless ones
                // store the localized anonymous string.
                if (!object.isAnonymous() && object.getLdapUsername().length() != 0) {
                    value.put("UserName", object.getLdapUsername());
                } else {
                    value.put("UserName", context.getString(R.string.ldap_client_settings_anonymous));
                }
                // The password is stored encrypted and passwordenc is set to 1; getLDAPAccount and
                // getAllLDAPAccounts decrypt it.
                value.put("Password",
                        AESEncryptionUtil.AESEncryption(object.getLdapPassword()));
                value.put("Port", object.getLdapPort());
                value.put("SSL", object.isSSL());

                // FullAddress is "user@host" for named accounts and "Anonymous@host" or
                // "<localized anonymous>@host" otherwise, chosen by the carrier flag.
                if (!object.isAnonymous() && object.getLdapUsername().length() != 0) {
                    accountName = object.getLdapUsername() + "@" + object.getLdapHost();
                    value.put("FullAddress", accountName);
                } else {
                    if (Utility.IS_CARRIER_CHINA) {
                        accountName = "Anonymous" + "@" + object.getLdapHost();
                    } else {
                        accountName = context.getString(R.string.ldap_client_settings_anonymous) + "@" + object.getLdapHost();
                    }
                    value.put("FullAddress", accountName);
                }
                value.put("passwordenc", 1);
                context.getContentResolver().insert(EmailContent.LDAPAccountColumns.CONTENT_URI, value);

                // The account manager entry uses the user name cut at its first "@", so user "u@d"
                // on host "h" becomes "u@h", matching the name deleteLDAPAccount removes.
                if (!object.isAnonymous() && object.getLdapUsername().length() != 0) {
                    String username = object.getLdapUsername();
                    if (username.contains("@")) {
                        username = username.split("@")[0];
                    }
                    String managerName = username + "@" + object.getLdapHost();
                    MailService.setupAccountManagerAccount4LDAP(context, managerName, object.getLdapPassword());
                } else {
                    if (Utility.IS_CARRIER_CHINA) {
                        accountName = "Anonymous" + "@" + object.getLdapHost();
                    } else {
                        accountName = context.getString(R.string.ldap_client_settings_anonymous) + "@" + object.getLdapHost();
                    }
                    MailService.setupAccountManagerAccount4LDAP(context, accountName, object.getLdapPassword());
                }

                // The insert result is not used; the new row is found by scanning for
                // UserName@LDAPServer equal to accountName, e.g. user "u@d" on "h" gives row name
                // "u@d@h".
                long acctId = -1;
                cursor = context.getContentResolver().query(
                        EmailContent.LDAPAccountColumns.CONTENT_URI, PROJECTION, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String userid = cursor.getString(1);
                        String server = cursor.getString(2);
                        String rowAccountName = userid + "@" + server;

                        // Exact, case-sensitive comparison, unlike the equalsIgnoreCase duplicate
                        // check in createLDAPAccount.
                        if (accountName.equals(rowAccountName)) {
                            acctId = Long.parseLong(cursor.getString(0));
                            break;
                        }
                    } while (cursor.moveToNext());
                }
                return acctId;
            }

        } catch (Exception e) {
            Log.e("LDAPInterfaceService",
                    "insert query error. <LDAP Account save> : " + e);
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the base DN was not found, so nothing was saved.
        return -1;
    }

    /**
     * Returns false for a null list or when no element equals reqDN.
     */
    private boolean isDNFoundInList(ArrayList<String> reqDNList, String reqDN) {
        boolean DNFound = false;

        if (reqDNList != null) {
            int size = reqDNList.size();
            for (int i = 0; i < size; i++) {
                String fetchedDN = reqDNList.get(i);
                if (reqDN.equals(fetchedDN)) {
                    DNFound = true;
                    break;
                }
            }
            return DNFound;
        } else {
            return DNFound;
        }
    }

    /**
     * Broadcasts the create result; errorID 0 is success, negative values are failures, and acctId
     * is -1 unless a row id is known.
     */
    private void sendCreateAccountResponse(int errorID, long acctId) {
        Log.d("LDAPInterfaceService", "sendCreateAccountResponse:");
        Intent in = new Intent("edm.intent.action.ldap.createacct.internal");
        in.putExtra("edm.intent.extra.ldap.result", errorID);
        in.putExtra("edm.intent.extra.ldap.acct.id", acctId);
        // Only receivers holding the MDM LDAP internal permission get the result.
        sendBroadcast(in, "android.permission.sec.MDM_LDAP_INTERNAL");
    }

    /**
     * Sends message 1007 with the current mSendingValue as arg1, then replaces mSendingValue with
     * this instance's hashCode.
     */
    private void ldapDisconnect() {
        try {
            Message msg = Message.obtain(null, 1007, mSendingValue, 0);
            msg.replyTo = mMessenger;
            mSendingValue = this.hashCode();
            // A RemoteException from the send is swallowed.
            mService.send(msg);
        } catch (RemoteException e) {
        }
    }
}
