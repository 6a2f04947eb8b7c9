package com.motorola.email.service;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.activity.setup.SetupData;
import com.android.email.mail.Store;
import com.android.email.service.EmailServiceUtils;
import com.android.email.util.AccountUtils;
import com.android.email.Email;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Policy;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.motorola.email.util.SimpleEncryptUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class AutoEmailAccountManager extends IntentService implements Handler.Callback {

    private final static String TAG = "Email_AEAManager";

    private final static String ACTION_DELETE_ACCOUNT = "com.motorola.email.DELETE_ACCOUNT";

    private final static String ACTION_CREATE_ACCOUNT = "com.motorola.email.AUTO_CREATE_ACCOUNT";

    // Host auth direction
    private final static int INCOMING = 0;
    private final static int OUTGOING = 1;

    // Server types
    private final static int IMAP_SERVER = 0;
    private final static int POP3_SERVER = 1;
    private final static int EAS_SERVER = 2;

    private SetupData mSetupData;
    private AccountCheckTask mAccountCheckTask;
    private int mServerType;
    private String mEmail;
    private String[] mEraseList;

    private final Handler mHandler = new Handler(this);


    public AutoEmailAccountManager() {
        super(TAG);
    }

    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == 100) {
            finishAndCommitAccount((Intent) msg.obj);
        } else {
            Intent res;
            if (msg.what == 4) {
                 res = new Intent("com.motorola.email.AutoEmailAccountManager.DELETE_FINISHED");
                 res.putExtra("email_array", mEraseList);
             } else {
                 res = new Intent("com.motorola.email.AutoEmailAccountManager.FINISHED");
                 res.putExtra("result", msg.what);
                 res.putExtra("email", mEmail);
            }

            switch (msg.what) {
                case 0:
                    Long accId = (Long) msg.obj;
                    Log.i(TAG,"Account successfully added! id="+accId);
                    res.putExtra("acc_id", accId);
                    break;
                case 1:
                    Log.e(TAG,"Message Account Duplicate "+ (String)msg.obj);
                    break;
                case 2:
                    Log.e(TAG,"Error adding account: "+ (String)msg.obj);
                    break;
                case 3:
                    Log.e(TAG,"Message Account failed "+ (String)msg.obj);
                    break;
                case 4:
                    Long[] accIds = (Long[]) msg.obj;
                    res.putExtra("deleted_ids", accIds);
                    Log.i(TAG,"Message Account Delete accid="+ Arrays.toString(accIds));
                    break;
                case 5:
                    Log.e(TAG,"Error adding account: "+ (String)msg.obj);
                    break;
                case 6:
                    Log.e(TAG,"Wrong user/password when adding account: "+ (String)msg.obj);
                    break;
                default:
                    Log.w(TAG,"Should not get here");
            }

            sendBroadcast(res);
            stopSelf();
        }

        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_CREATE_ACCOUNT.equals(intent.getAction()))
            createAccount(intent);
        else if (ACTION_DELETE_ACCOUNT.equals(intent.getAction()))
            deleteAccount(intent);
        else
            sendHandlerMessage(2, "No parameters supplied for the service.");
    }

    private void createAccount(Intent intent) {
        mEmail = intent.getStringExtra("email");
        String userName = intent.getStringExtra("user_name");
        String accountDisplayName = intent.getStringExtra("pretty_name");
        int passEncrypt = intent.getIntExtra("pass_encrypted", 3);
        String server_type = intent.getStringExtra("server_type");
        if (TextUtils.isEmpty(mEmail) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(server_type)) {
            sendHandlerMessage(2, "Missing email, username or server type parameters.");
        } else {

            if ("imap".equals(server_type))
                mServerType = IMAP_SERVER;
            else if ("pop3".equals(server_type))
                mServerType = POP3_SERVER;
            else if ("eas".equals(server_type))
                mServerType = EAS_SERVER;
            else {
                sendHandlerMessage(2, "Wrong server type.");
                return;
            }
             mSetupData = new SetupData(4);
             Account account = mSetupData.getAccount();
             account.setSenderName(userName);
             account.setEmailAddress(mEmail);
             accountDisplayName = accountDisplayName == null ? mEmail : accountDisplayName;
             account.setDisplayName(accountDisplayName);

             if (!setAuthParameters(INCOMING, intent, passEncrypt)) {
                 sendHandlerMessage(2, "Missing or wrong incoming login or password parameters.");
             } else {
                 if ((mServerType == EAS_SERVER) || (setAuthParameters(OUTGOING, intent, passEncrypt))) {
                     populateSetupData(intent);
                     if (mServerType == EAS_SERVER)
                         getAccountPolicies(intent);
                     else
                         finishAndCommitAccount(intent);

                 } else {
                     sendHandlerMessage(2, "Missing or wrong outgoing login or password parameters.");
                 }
            }
        }
    }

    private boolean setAuthParameters(int inout, Intent intent, int pass_encrypt) {
        Account account = mSetupData.getAccount();
        HostAuth hostAuth = null;
        String login = null;
        String userName = null;
        String password = null;
        String serverAddress = null;
        int serverPort = -1;
        int securityType = -1;

        switch (inout) {
            case INCOMING:
                hostAuth = account.getOrCreateHostAuthRecv(AutoEmailAccountManager.this);
                login = intent.getStringExtra("in_login");
                userName = intent.getStringExtra("user_name");
                password = intent.getStringExtra("in_password");
                serverAddress = intent.getStringExtra("in_server_address");
                serverPort = intent.getIntExtra("in_server_port", -1);
                securityType = intent.getIntExtra("in_security", -1);
                break;
            case OUTGOING:
                hostAuth = account.getOrCreateHostAuthSend(AutoEmailAccountManager.this);
                login = intent.getStringExtra("out_login");
                userName = intent.getStringExtra("user_name");
                password = intent.getStringExtra("out_password");
                serverAddress = intent.getStringExtra("out_server_address");
                serverPort = intent.getIntExtra("out_server_port", -1);
                securityType = intent.getIntExtra("out_security", -1);
                break;
            default:
                Log.e(TAG, "setAuthParameters wrong server type = "+ inout);
                return false;
        }

        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password) || TextUtils.isEmpty(serverAddress)) {
                 Log.e(TAG, "Login/password/server address is EMPTY");
                 return false;
        } else {

            int flags = 0;
            switch (securityType) {
                case 0:
                    flags |= HostAuth.FLAG_NONE;
                    break;
                case 1:
                    flags |= HostAuth.FLAG_SSL;
                    break;
                case 2:
                    flags |= HostAuth.FLAG_SSL | HostAuth.FLAG_TRUST_ALL;
                    break;
                case 3:
                    flags |= HostAuth.FLAG_TLS;
                    break;
                case 4:
                    flags |= HostAuth.FLAG_TLS | HostAuth.FLAG_TRUST_ALL;
                    break;
                case 5:
                    flags |= HostAuth.FLAG_SSL | HostAuth.FLAG_AUTHENTICATE;
                    break;
                default:
                    Log.e(TAG, "setAuthParameters wrong security type = "+securityType);
                    return false;
            }

            switch (mServerType) {
                case EAS_SERVER:
                    hostAuth.setConnection("eas", serverAddress, serverPort, flags);
                    break;
                case IMAP_SERVER:
                case POP3_SERVER:
                    String protocol = getPop3ImapServerType(inout);
                    hostAuth.setConnection(protocol, serverAddress, serverPort, flags);
                    break;
            }
            String password2 = SimpleEncryptUtil.decryptBasedOnPolicy(pass_encrypt, password, null);
            hostAuth.setLogin(login, password2);
            printAuthDebugInfo(hostAuth);
            return true;
        }
    }

    private void printAuthDebugInfo(HostAuth hostAuth) {
        Log.i(TAG, "add account: protocol=" + hostAuth.mProtocol
                + " | port=" + hostAuth.mPort + " | login=" + hostAuth.mLogin
                + " | serverAddress=" + hostAuth.mAddress + " | flags=" + hostAuth.mFlags
                + " | Uri=" + hostAuth.mBaseUri + " Domain=" + hostAuth.mDomain
                + " ClientAlias=" + hostAuth.mClientCertAlias);

    }
    private String getPop3ImapServerType(int inout) {
        return (inout == OUTGOING ? "smtp" : (mServerType == IMAP_SERVER ? "imap" : "pop3"));
    }

    private void populateSetupData(Intent intent) {
        Account account = mSetupData.getAccount();
        account.setDeletePolicy(12);
        int syncInterval = intent.getIntExtra("sync_interval", 15);
        if (syncInterval < -2 || syncInterval == 0)
            syncInterval = 15;
        account.setSyncInterval(syncInterval);

        int flags = account.getFlags();
        flags &= ~0x101;
        boolean download_wifi = intent.getBooleanExtra("download_wifi", true);
        if (download_wifi)
            flags |= 0x100;

        if (mServerType == IMAP_SERVER)
            flags |= 0x800;

        boolean notify = intent.getBooleanExtra("notify", true);
        if (notify)
            flags |= Account.FLAGS_NOTIFY_NEW_MAIL;
        else
            flags &= ~Account.FLAGS_NOTIFY_NEW_MAIL;

        boolean vibrate = intent.getBooleanExtra("vibrate", false);
        if (vibrate)
            flags |= Account.FLAGS_VIBRATE_ALWAYS;
        else
            flags &= ~Account.FLAGS_VIBRATE_ALWAYS;
        account.setFlags(flags);

        String signature = intent.getStringExtra("signature_b64");
        if (signature != null) {
            byte[] base64EncodedLogo = Base64.decode(signature, Base64.DEFAULT);
            account.setSignature(new String(base64EncodedLogo));
        } else {
            account.setSignature(account.getSignature());
        }

    }

    private void getAccountPolicies(Intent intent) {
        Account account = mSetupData.getAccount();
        if (mAccountCheckTask == null) {
            mAccountCheckTask = (AccountCheckTask) new AccountCheckTask(account, intent).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        }
        printAccountDebugInfo(account);
    }

    private void printAccountDebugInfo(Account account) {
        Log.d(TAG, "Account id=" + account.getId()
                + " name=" + account.getDisplayName()
                + " Email=" + account.getEmailAddress()
                + " SenderName=" + account.getSenderName()
                + " flags=" + account.getFlags()
                + " Delete Policy=" + account.getDeletePolicy()
                + " protocol=" + account.getProtocol(AutoEmailAccountManager.this));

    }

    private void finishAndCommitAccount(Intent intent) {
        Account account = mSetupData.getAccount();
        HostAuth hostAuth = account.getOrCreateHostAuthRecv(this);

        if (hostAuth.mAddress == null) {
            Log.e(TAG, "Error: user entered Email app without finishing account adding process");
            mHandler.sendEmptyMessage(3);
        } else {
            account.mFlags |= Account.FLAGS_INCOMPLETE;
            boolean email = true;
            boolean contact = false;
            boolean calendar = false;
            if (mServerType == EAS_SERVER) {
                if (mSetupData.getPolicy() != null) {
                    account.mFlags |= Account.FLAGS_SECURITY_HOLD;
                    account.mPolicy = mSetupData.getPolicy();
                }

                calendar = intent.getBooleanExtra("aes_sync_calendar", true);
                contact = intent.getBooleanExtra("aes_sync_contacts", true);
                email = intent.getBooleanExtra("aes_sync_email", true) ;
                boolean tasks = intent.getBooleanExtra("aes_sync_tasks", true);
                account.setSyncLookback(intent.getIntExtra("aes_sync_amount", 2));
            }

            final boolean b_email=email;
            final boolean b_calendar=calendar;
            final boolean b_contact=contact;

            EmailAsyncTask.runAsyncSerial(new Runnable() {
                @Override
                public void run() {
                    Context context = AutoEmailAccountManager.this;
                    HostAuth recvAuth = account.getOrCreateHostAuthRecv(context);
                    Account addedAccount = Utility.findExistingAccount(context, -1, recvAuth.mAddress, recvAuth.mLogin);
                    if (addedAccount != null) {
                        Log.e(TAG,"Trying to add duplicate account: "+account.getEmailAddress());
                        mHandler.sendEmptyMessage(1);
                    } else {
                        try {
                            AccountSettingsUtils.commitAccount(context, account);
                            EmailServiceUtils.setupAccountManagerAccount(context, account, b_email, b_calendar, b_contact, mAccountManagerCallback);
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "Error commiting account: "+e.getMessage());
                            mHandler.sendEmptyMessage(3);
                        }
                    }
                }
            });
        }
    }

    AccountManagerCallback<Bundle> mAccountManagerCallback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                final Bundle bundle = future.getResult();
                bundle.keySet();
                optionsComplete();
                return;
            } catch (OperationCanceledException e) {
                Log.e(TAG, "addAccount was canceled");
            } catch (IOException e) {
                Log.e(TAG, "addAccount failed: " + e);
            } catch (AuthenticatorException e) {
                Log.e(TAG, "addAccount failed: " + e);
            }
            mHandler.sendEmptyMessage(3);
        }
    };

    private void optionsComplete() {
        AccountAuthenticatorResponse authenticatorResponse = mSetupData.getAccountAuthenticatorResponse();
        if (authenticatorResponse != null) {
            authenticatorResponse.onResult(null);
            mSetupData.setAccountAuthenticatorResponse(null);
        }
        saveAccountAndFinish();
    }

   private void saveAccountAndFinish() {
       Account account = mSetupData.getAccount();
       account.mFlags &= ~(Account.FLAGS_INCOMPLETE | Account.FLAGS_SECURITY_HOLD);
       AccountSettingsUtils.commitSettings(this, account);
       Email.setServicesEnabledSync(this);
       Message msg = mHandler.obtainMessage(0, new Long(account.mId));
       mHandler.sendMessage(msg);
   }

    private class AccountCheckTask extends AsyncTask<Void, Integer, MessagingException> {
        final Context mContext = AutoEmailAccountManager.this;
        final String mStoreHost;
        final String mCheckEmail;
        final String mCheckPassword;
        final Account mAccount;
        final Intent mIntent;

        public AccountCheckTask(Account checkAccount, Intent intent) {
            this.mAccount = checkAccount;
            this.mStoreHost = checkAccount.mHostAuthRecv.mAddress;
            this.mCheckEmail = checkAccount.mEmailAddress;
            this.mCheckPassword = checkAccount.mHostAuthRecv.mPassword;
            this.mIntent = intent;
        }

        @Override
        protected MessagingException doInBackground(Void... p) {
            MessagingException result = null;

            try {
                Store store = Store.getInstance(mAccount, mContext);
                Bundle bundle = store.checkSettings();

                if (bundle == null) {
                    Log.e(TAG," Bundle NULL ");
                    result = new MessagingException(MessagingException.UNSPECIFIED_EXCEPTION);
                } else {
                    // Get the protocol version and result code from the returned bundle
                    mAccount.mProtocolVersion = bundle.getString("validate_protocol_version");
                    int resultCode = bundle.getInt("validate_result_code");
                    String redirectAddress = bundle.getString("validate_redirect_address", null);

                    // If the server has given a redirect address, we'll set it here (the host auth recv)
                    if (redirectAddress != null) {
                        mAccount.mHostAuthRecv.mAddress = redirectAddress;
                    }

                    // An already saved account doesn't need the policies again
                    if (resultCode == MessagingException.SECURITY_POLICIES_REQUIRED
                            && mAccount.isSaved()) {
                        resultCode = MessagingException.NO_ERROR;
                    }

                    // Handle results accordingly; just check for an error
                    if (resultCode == MessagingException.SECURITY_POLICIES_REQUIRED) {
                        Parcelable parcelable =
                                bundle.getParcelable("validate_policy_set");
                        mSetupData.setPolicy((Policy)parcelable);
                        result = new MessagingException(resultCode, mStoreHost);
                    } else if (resultCode == MessagingException.SECURITY_POLICIES_UNSUPPORTED) {
                        Parcelable parcelable =
                                bundle.getParcelable("validate_policy_set");
                        Policy policy = (Policy)parcelable;
                        String unsupported = policy.mProtocolPoliciesUnsupported;
                        String[] data = unsupported.split("\u0001");
                        Log.e(TAG, "unSupported="+unsupported+" data="+data+" policy= "+policy);
                        result = new MessagingException(resultCode, mStoreHost, data);
                    } else if (resultCode != MessagingException.NO_ERROR) {
                        String errorMessage =
                                bundle.getString("validate_error_message");
                        result = new MessagingException(resultCode, errorMessage);
                    }
                }
            } catch (MessagingException me) {
                result = me;
            }
            return result;
        }

        @Override
        protected void onPostExecute(MessagingException result) {
            mAccountCheckTask = null;
            if (result == null) {
                Message msg = mHandler.obtainMessage (100, mIntent);
                mHandler.sendMessage(msg);
            } else {
                int exceptionType = result.getExceptionType();
                switch (exceptionType) {
                    case MessagingException.NO_ERROR:
                    case MessagingException.GENERAL_SECURITY:
                    case MessagingException.SECURITY_POLICIES_REQUIRED:
                        Log.d(TAG,"Exception Type="+exceptionType);
                        Log.d(TAG, "Ready2Go EAS to add account deferring with security policy enforced");
                        Message msg = mHandler.obtainMessage (100, mIntent);
                        mHandler.sendMessage(msg);
                        break;
                    case MessagingException.AUTHENTICATION_FAILED:
                        sendHandlerMessage(6,"Authentication failed, Wrong User Or Password");
                        break;
                    case MessagingException.SECURITY_POLICIES_UNSUPPORTED:
                        sendHandlerMessage(3,"Security Policies Unsupported");
                        break;
                    default:
                        Log.e(TAG,"Exception Type="+exceptionType);
                        sendHandlerMessage(3,"Account Check Failed");
                }
            }
        }
    }

    private void deleteAccount(Intent intent) {
        mEraseList = intent.getStringArrayExtra("email_array");
        if (mEraseList == null || mEraseList.length == 0) {
            Log.e(TAG, "deleteAccount: no accounts provided");
            mHandler.sendEmptyMessage(4);
        } else {
            EmailAsyncTask.runAsyncSerial(new Runnable() {
                @Override
                public void run() {
                    Context context = AutoEmailAccountManager.this;
                    ContentResolver resolver = AutoEmailAccountManager.this.getContentResolver();
                    Cursor c = resolver.query(com.android.emailcommon.provider.Account.CONTENT_URI,
                            new String[] {
                            "_id", "emailAddress"
                            }, null, null, null);
                    String dbAddress;
                    ArrayList<Long> accIds = new ArrayList<Long>();
                    try {
                        if (c != null) {
                            int addressCol = c.getColumnIndexOrThrow("emailAddress");
                            while (c.moveToNext()) {
                                dbAddress = c.getString(addressCol);
                                for (String accountEmail : mEraseList) {
                                    if (dbAddress.equalsIgnoreCase(accountEmail)) {
                                        accIds.add(c.getLong(0));
                                        break;
                                    }
                                }
                            }
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }

                    Long[] deletedList = null;
                    if (!accIds.isEmpty()) {
                        deletedList = new Long[accIds.size()];
                        int i = 0;
                        for (Long accId: accIds) {
                            Log.i(TAG, "deleteAccount: deleting account id = "+accId);
                            AccountUtils.deleteAccountSync(context, accId);
                            deletedList[i++] = accId;
                        }
                    } else {
                        Log.w(TAG, "deleteAccount: no account found to delete");
                    }
                    Message msg = mHandler.obtainMessage(4, deletedList);
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    private void sendHandlerMessage(int msgID, String informationMessage) {
        Message msg = mHandler.obtainMessage (msgID, informationMessage);
        mHandler.sendMessage(msg);
    }
}
