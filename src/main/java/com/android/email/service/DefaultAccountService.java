package com.android.email.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.email.Preferences;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.util.AccountUtils;
import com.android.email.utils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

/**
 * Adds, changes and removes accounts on the commands of the device's enterprise agents: device
 * management (MdmReceiver; a carrier's setup, AccountCreationService) and Samsung's Knox single
 * sign-on agent (SingleReceiver). Each action starts this service with the command's extras, which
 * it works through one after the other. An added account has the address as its login; where the
 * command brings no password, the agent sets it later (MdmReceiver's SET_EMAILACCOUNT_PASSWORD).
 */
public class DefaultAccountService extends IntentService {
    private static final String TAG = "DefaultAccountService";

    public static final int OPERATION_STATUS_SUCCESS = 0;
    public static final int OPERATION_STATUS_ERROR = -1;

    private static final String ACTION_SET_DEFAULT_ACCOUNT = "com.android.email.SET_DEFAULT_ACCOUNT";
    private static final String ACTION_REMOVE_NOT_VALIDATED = "com.android.email.REMOVE_NOT_VALIDATED_ACCOUNT";
    private static final String ACTION_SSO_ADD = "com.android.email.SSO_ADD_ACCOUNT_INFO";
    private static final String ACTION_SSO_ADD_RESULT = "com.android.email.SSO_ADD_RESULT_FROM_AGENT";
    private static final String ACTION_SSO_DELETE = "com.android.email.SSO_DEL_SYNCHRONIZE_DELETION";
    private static final String ACTION_SSO_MODIFY = "com.android.email.SSO_MOD_ACCOUNT_INFO";
    private static final String ACTION_SSO_MODIFY_RESULT = "com.android.email.SSO_MOD_RESULT_FROM_AGENT";
    private static final String ACTION_SSO_EAS_DEBUG = "com.android.email.SSO_EAS_DEBUG";

    public DefaultAccountService() {
        super(TAG);
    }

    /** Device management's (or the carrier setup's) new account: service, user_id, server_name or receive_host. */
    public static void actionSetDefaultAccount(Context context, Intent command) {
        start(context, ACTION_SET_DEFAULT_ACCOUNT, command);
    }

    /** Removes the account device management added (user_id) that was never checked. */
    public static void actionRemoveNotValidatedAccount(Context context, Intent command) {
        start(context, ACTION_REMOVE_NOT_VALIDATED, command);
    }

    /** The single sign-on agent's new account: user.email, user.password, user.id, service.id, server.domain, server.address, use_ssl, trust_all. */
    public static void actionSso_Add_Account_info(Context context, Intent command) {
        start(context, ACTION_SSO_ADD, command);
    }

    public static void actionSso_Add_Result_from_Agent(Context context, Intent command) {
        start(context, ACTION_SSO_ADD_RESULT, command);
    }

    /** The agent removed the account (user.email): it goes here too. */
    public static void actionSso_Del_synchronize_Deletion(Context context, Intent command) {
        start(context, ACTION_SSO_DELETE, command);
    }

    /** The account's (user.email) new password (user.password). */
    public static void actionSso_Mod_Account_Info(Context context, Intent command) {
        start(context, ACTION_SSO_MODIFY, command);
    }

    public static void actionSso_Mod_Result_From_Agent(Context context, Intent command) {
        start(context, ACTION_SSO_MODIFY_RESULT, command);
    }

    /** The agent asks for the Exchange protocol's log. */
    public static void actionSso_EAS_Debug(Context context, Intent command) {
        start(context, ACTION_SSO_EAS_DEBUG, command);
    }

    private static void start(Context context, String action, Intent command) {
        Intent intent = new Intent(context, DefaultAccountService.class).setAction(action);
        if (command != null && command.getExtras() != null) {
            intent.putExtras(command.getExtras());
        }
        context.startService(intent);
    }

    /** Tells device management how its command ended (the action of its result), under its permission. */
    public static void sendResponseToMDM(Context context, String action, String email, String type,
            String serverName, String receiveHost, int status, long accountId) {
        Intent intent = new Intent(action)
                .putExtra("user_id", email)
                .putExtra("service", type)
                .putExtra("server_name", serverName)
                .putExtra("receive_host", receiveHost)
                .putExtra("status", status)
                .putExtra("account_id", accountId);
        context.sendBroadcast(intent, "android.permission.sec.MDM_EMAIL");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Context context = getApplicationContext();
        switch (intent.getAction()) {
            case ACTION_SET_DEFAULT_ACCOUNT: {
                String type = intent.getStringExtra("service");
                String email = intent.getStringExtra("user_id");
                String serverName = intent.getStringExtra("server_name");
                String receiveHost = intent.getStringExtra("receive_host");
                String protocol = TextUtils.isEmpty(type) ? HostAuth.SCHEME_EAS : type.toLowerCase();
                Account account = addAccount(context, email, email, null, protocol,
                        HostAuth.SCHEME_EAS.equals(protocol) ? serverName : receiveHost, null, true, false);
                sendResponseToMDM(context, "edm.intent.action.sec.MDM_ACCOUNT_SETUP_RESULT", email, type,
                        serverName, receiveHost, account != null ? OPERATION_STATUS_SUCCESS : OPERATION_STATUS_ERROR,
                        account != null ? account.mId : -1L);
                break;
            }
            case ACTION_REMOVE_NOT_VALIDATED:
            case ACTION_SSO_DELETE: {
                String email = intent.getStringExtra(ACTION_SSO_DELETE.equals(intent.getAction())
                        ? "user.email" : "user_id");
                Account account = email == null ? null : Account.restoreAccountWithAddress(context, email);
                if (account != null) {
                    AccountUtils.deleteAccount(context, account);
                }
                break;
            }
            case ACTION_SSO_ADD: {
                String email = intent.getStringExtra("user.email");
                String domain = intent.getStringExtra("server.domain");
                String user = intent.getStringExtra("user.id");
                String protocol = intent.getStringExtra("service.id");
                addAccount(context, email, user, intent.getStringExtra("user.password"),
                        protocol == null ? HostAuth.SCHEME_EAS : protocol.toLowerCase(),
                        intent.getStringExtra("server.address"), domain,
                        intent.getIntExtra("use_ssl", 1) == 1, intent.getIntExtra("trust_all", 0) == 1);
                break;
            }
            case ACTION_SSO_MODIFY: {
                String email = intent.getStringExtra("user.email");
                String password = intent.getStringExtra("user.password");
                Account account = email == null ? null : Account.restoreAccountWithAddress(context, email);
                if (account != null && password != null) {
                    for (HostAuth hostAuth : new HostAuth[] {account.getOrCreateHostAuthRecv(context),
                            account.getOrCreateHostAuthSend(context)}) {
                        if (hostAuth.isSaved()) {
                            hostAuth.mPassword = password;
                            hostAuth.update(context, hostAuth.toContentValues());
                        }
                    }
                }
                break;
            }
            case ACTION_SSO_EAS_DEBUG:
                Preferences.getPreferences(context).setEnableExchangeLogging(true);
                break;
            default:
                // The agent's answers to this program's requests: nothing waits on them here.
                LogUtils.debug(TAG, "agent result %s", intent.getAction());
                break;
        }
    }

    /**
     * Saves a new account of the protocol on the host (an Exchange account sends through the same
     * server; POP3 and IMAP ones through SMTP on it), with its security, and registers it with the
     * system's accounts. Null where the address or host is missing or the account exists.
     */
    private static Account addAccount(Context context, String email, String login, String password,
            String protocol, String host, String domain, boolean ssl, boolean trustAll) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(host)
                || Account.restoreAccountWithAddress(context, email) != null) {
            LogUtils.warn(TAG, "no account added for %s on %s", email, host);
            return null;
        }
        int flags = (ssl ? HostAuth.FLAG_SSL : HostAuth.FLAG_NONE) | (trustAll ? HostAuth.FLAG_TRUST_ALL : 0);
        String userName = TextUtils.isEmpty(login) ? email : login;
        Account account = new Account();
        account.mEmailAddress = email;
        account.mDisplayName = email;
        HostAuth recv = account.getOrCreateHostAuthRecv(context);
        setServer(recv, protocol, host, flags, userName, password, domain);
        HostAuth send = account.getOrCreateHostAuthSend(context);
        setServer(send, HostAuth.SCHEME_EAS.equals(protocol) ? protocol : HostAuth.SCHEME_SMTP, host, flags,
                userName, password, domain);
        AccountSettingsUtils.saveAccount(context, account);
        EmailServiceUtils.addAccountToManager(context, account, true, false, false, null);
        return account;
    }

    private static void setServer(HostAuth hostAuth, String protocol, String host, int flags, String login,
            String password, String domain) {
        hostAuth.mProtocol = protocol;
        hostAuth.mAddress = host;
        hostAuth.mFlags = flags;
        hostAuth.mPort = HostAuth.getDefaultPort(protocol, flags);
        hostAuth.mLogin = !TextUtils.isEmpty(domain) && HostAuth.SCHEME_EAS.equals(protocol)
                ? domain + "\\" + login : login;
        hostAuth.mPassword = password;
        hostAuth.mDomain = domain;
    }
}
