package com.android.email.activity.setup;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.email.syncnconnect.utils.SncEndpoint;
import com.android.email.syncnconnect.utils.SncService;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.BackupAccount;
import com.android.emailcommon.provider.Policy;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The state of the account being set up, shared by the steps of the other builds' setup flow (basics, auto-discovery,
 * the server checks, security, save): one setup runs at a time, so it is held statically. {@link #init} starts a new
 * setup; {@link #save} and {@link #restore} carry it over a recreated activity.
 */
public class SetupData {
    private static final String TAG = "SetupData";

    /** The steps of a setup, in the order the flow goes through them; a listener hears each change. */
    public enum SetupState {
        INIT, AUTO_SETUP, AUTODISCOVERY, AUTODISCOVERY_FAILED, MANUAL_SETUP, GET_PASSWORD, DUPLICATE_CHECK,
        DUPLICATE_CHECK_FAILED, INCOMING_CHECK, INCOMING_CHECK_FAILED, OUTGOING_CHECK, OUTGOING_CHECK_FAILED,
        TRY_TRUST_CERTIFICATES, SECURITY_HOLD, SECURITY_SETTINGS_EDIT, SAVE, DONE, CANCELLED, CLEAN_UP
    }

    /** Told when {@link #setState} changes the step. */
    public interface SetupStateChangeListener {
        void onStateChanged();
    }

    private static final String KEY_PREFIX = "com.android.email.setupdata.";

    private static int sFlowMode;
    private static Account sAccount;
    private static SetupState sState = SetupState.INIT;
    private static SetupStateChangeListener sStateChangeListener;
    private static String sEmailAddress;
    private static String sUsername;
    private static String sPassword;
    private static int sCheckSettingsMode;
    private static boolean sAllowAutodiscover = true;
    private static boolean sManualSetup;
    private static boolean sAutoSetup;
    private static boolean sKnownProvider;
    private static boolean sOverlayDismissed;
    private static boolean sEmailEditEnabled = true;
    private static boolean sDefault;
    private static boolean sUseOauth;
    private static CredentialResult sCredentialResults;
    private static boolean sFromSystem;
    private static boolean sRestore;
    private static boolean sOtherProviderSetup;
    private static boolean sEasFlowInAccountManagerPopImap;
    private static boolean sSncFlowMode;
    private static String sSncProviderString;
    private static String sMailProvider;
    private static int sAccountType;
    private static Policy sPolicy;
    private static AccountAuthenticatorResponse sAccountAuthenticatorResponse;
    private static List<BackupAccount.Metadata> sBackupAccounts;
    private static List<SncService> sProviderServiceList;
    private static List<SncEndpoint> sSncEndpointList;
    private static boolean sEmailSyncEnabled = true;
    private static boolean sCalendarSyncEnabled;
    private static boolean sContactsSyncEnabled;
    private static final Set<String> sVerifiedDomains = new HashSet<>();

    private SetupData() {
    }

    /** The Motorola setup's form of {@link #init(int)}: a new setup in the given flow mode, with a new account. */
    public SetupData(int flowMode) {
        init(flowMode);
    }

    /** Starts a new setup in the given flow mode, with a new account. */
    public static synchronized void init(int flowMode) {
        init(flowMode, new Account());
    }

    /** Starts a new setup in the given flow mode for the given account. */
    public static synchronized void init(int flowMode, Account account) {
        sFlowMode = flowMode;
        sAccount = account;
        sState = SetupState.INIT;
        sEmailAddress = null;
        sUsername = null;
        sPassword = null;
        sCheckSettingsMode = 0;
        sAllowAutodiscover = true;
        sManualSetup = false;
        sAutoSetup = false;
        sKnownProvider = false;
        sOverlayDismissed = false;
        sEmailEditEnabled = true;
        sDefault = false;
        sUseOauth = false;
        sCredentialResults = null;
        sFromSystem = false;
        sRestore = false;
        sOtherProviderSetup = false;
        sEasFlowInAccountManagerPopImap = false;
        sSncFlowMode = false;
        sSncProviderString = null;
        sMailProvider = null;
        sAccountType = 0;
        sPolicy = null;
        sAccountAuthenticatorResponse = null;
        sBackupAccounts = null;
        sProviderServiceList = null;
        sSncEndpointList = null;
        sEmailSyncEnabled = true;
        sCalendarSyncEnabled = false;
        sContactsSyncEnabled = false;
        sVerifiedDomains.clear();
    }

    public static synchronized int getFlowMode() {
        return sFlowMode;
    }

    public static synchronized void setFlowMode(int flowMode) {
        sFlowMode = flowMode;
    }

    /** The account being set up; a new one if no setup was started. */
    public static synchronized Account getAccount() {
        if (sAccount == null) {
            sAccount = new Account();
        }
        return sAccount;
    }

    public static synchronized void setAccount(Account account) {
        sAccount = account;
    }

    public static synchronized SetupState getState() {
        return sState;
    }

    /** Moves the setup to the given step and tells the listener. */
    public static void setState(SetupState state) {
        final SetupStateChangeListener listener;
        synchronized (SetupData.class) {
            sState = state;
            listener = sStateChangeListener;
        }
        if (listener != null) {
            listener.onStateChanged();
        }
    }

    public static synchronized void setStateChangeListener(SetupStateChangeListener listener) {
        sStateChangeListener = listener;
    }

    public static synchronized String getEmailAddress() {
        return sEmailAddress;
    }

    public static synchronized void setEmailAddress(String emailAddress) {
        sEmailAddress = emailAddress;
    }

    public static synchronized String getUsername() {
        return sUsername;
    }

    public static synchronized void setUsername(String username) {
        sUsername = username;
    }

    public static synchronized String getPassword() {
        return sPassword;
    }

    public static synchronized void setPassword(String password) {
        sPassword = password;
    }

    public static synchronized void setCheckSettingsMode(int checkSettingsMode) {
        sCheckSettingsMode = checkSettingsMode;
    }

    public static synchronized void setAllowAutodiscover(boolean allowAutodiscover) {
        sAllowAutodiscover = allowAutodiscover;
    }

    /** Whether the Exchange server screen may look the server up by autodiscovery (the address screen says). */
    public static synchronized boolean isAllowAutodiscover() {
        return sAllowAutodiscover;
    }

    public static synchronized boolean isManualSetup() {
        return sManualSetup;
    }

    public static synchronized void setManualSetup(boolean manualSetup) {
        sManualSetup = manualSetup;
    }

    public static synchronized boolean isAutoSetup() {
        return sAutoSetup;
    }

    public static synchronized void setAutoSetup(boolean autoSetup) {
        sAutoSetup = autoSetup;
    }

    /** Whether the address's provider was found among the presets. */
    public static synchronized boolean hasKnownProvider() {
        return sKnownProvider;
    }

    public static synchronized void setKnownProvider(boolean knownProvider) {
        sKnownProvider = knownProvider;
    }

    public static synchronized boolean overlayDismissed() {
        return sOverlayDismissed;
    }

    public static synchronized void setOverlayDismissed(boolean overlayDismissed) {
        sOverlayDismissed = overlayDismissed;
    }

    public static synchronized boolean emailEditEnabled() {
        return sEmailEditEnabled;
    }

    public static synchronized void setEmailEditEnabled(boolean emailEditEnabled) {
        sEmailEditEnabled = emailEditEnabled;
    }

    public static synchronized boolean isDefault() {
        return sDefault;
    }

    public static synchronized void setDefault(boolean isDefault) {
        sDefault = isDefault;
    }

    /** Whether the account signs in with an OAuth token rather than a password. */
    public static synchronized void setUseOauth(boolean useOauth) {
        sUseOauth = useOauth;
    }

    /** The tokens of the OAuth sign-in that the account being set up uses, or null. */
    public static synchronized CredentialResult getCredentialResults() {
        return sCredentialResults;
    }

    public static synchronized void setCredentialResults(CredentialResult credentialResults) {
        sCredentialResults = credentialResults;
    }

    /** What an OAuth sign-in handed back: the tokens, the provider that issued them, their lifetime. */
    public static class CredentialResult {
        public final String accessToken;
        public final String refreshToken;
        public final String provider;
        public final long expiresInSeconds;

        public CredentialResult(String accessToken, String refreshToken, String provider, long expiresInSeconds) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.provider = provider;
            this.expiresInSeconds = expiresInSeconds;
        }
    }

    public static synchronized boolean isFromSystem() {
        return sFromSystem;
    }

    public static synchronized void setFromSystem(boolean fromSystem) {
        sFromSystem = fromSystem;
    }

    public static synchronized boolean isRestore() {
        return sRestore;
    }

    public static synchronized void setRestore(boolean restore) {
        sRestore = restore;
    }

    public static synchronized void setOtherProviderSetup(boolean otherProviderSetup) {
        sOtherProviderSetup = otherProviderSetup;
    }

    public static synchronized void setEASFlowInAccountManagerPopImap(boolean easFlow) {
        sEasFlowInAccountManagerPopImap = easFlow;
    }

    public static synchronized void setSncFlowMode(boolean sncFlowMode) {
        sSncFlowMode = sncFlowMode;
    }

    public static synchronized void setSncProviderString(String provider) {
        sSncProviderString = provider;
    }

    public static synchronized String getMailProvider() {
        return sMailProvider;
    }

    public static synchronized void setMailProvider(String mailProvider) {
        sMailProvider = mailProvider;
    }

    public static synchronized void setAccountType(int accountType) {
        sAccountType = accountType;
    }

    /** The security policy a server demanded during the incoming check. */
    public static synchronized Policy getPolicy() {
        return sPolicy;
    }

    public static synchronized void setPolicy(Policy policy) {
        sPolicy = policy;
    }

    public static synchronized AccountAuthenticatorResponse getAccountAuthenticatorResponse() {
        return sAccountAuthenticatorResponse;
    }

    public static synchronized void setAccountAuthenticatorResponse(AccountAuthenticatorResponse response) {
        sAccountAuthenticatorResponse = response;
    }

    public static synchronized List<BackupAccount.Metadata> getBackupAccounts() {
        return sBackupAccounts;
    }

    public static synchronized void setBackupAccounts(List<BackupAccount.Metadata> backupAccounts) {
        sBackupAccounts = backupAccounts;
    }

    public static synchronized void setProviderServiceList(List<SncService> serviceList) {
        sProviderServiceList = serviceList;
    }

    public static synchronized void setSncEndpointList(List<SncEndpoint> endpointList) {
        sSncEndpointList = endpointList;
    }

    public static synchronized void setSyncsEnabled(boolean email, boolean calendar, boolean contacts) {
        sEmailSyncEnabled = email;
        sCalendarSyncEnabled = calendar;
        sContactsSyncEnabled = contacts;
    }

    public static synchronized boolean getEmailSyncEnabled() {
        return sEmailSyncEnabled;
    }

    public static synchronized boolean getCalendarSyncEnabled() {
        return sCalendarSyncEnabled;
    }

    public static synchronized boolean getContactsSyncEnabled() {
        return sContactsSyncEnabled;
    }

    /** A domain whose certificate the user accepted in this setup. */
    public static synchronized void putVerifiedDomain(String domain) {
        sVerifiedDomains.add(domain);
    }

    public static synchronized boolean isVerified(String domain) {
        return sVerifiedDomains.contains(domain);
    }

    /** The name of the device's first Google account, or null if it has none. */
    public static String getGoogleAccountName(Context context) {
        final android.accounts.Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : null;
    }

    /** Keeps the setup in a saved instance state. */
    public static synchronized void save(Bundle outState) {
        outState.putInt(KEY_PREFIX + "flowMode", sFlowMode);
        outState.putParcelable(KEY_PREFIX + "account", sAccount);
        outState.putString(KEY_PREFIX + "state", sState.name());
        outState.putString(KEY_PREFIX + "emailAddress", sEmailAddress);
        outState.putString(KEY_PREFIX + "username", sUsername);
        outState.putString(KEY_PREFIX + "password", sPassword);
        outState.putInt(KEY_PREFIX + "checkSettingsMode", sCheckSettingsMode);
        outState.putBoolean(KEY_PREFIX + "allowAutodiscover", sAllowAutodiscover);
        outState.putBoolean(KEY_PREFIX + "manualSetup", sManualSetup);
        outState.putBoolean(KEY_PREFIX + "autoSetup", sAutoSetup);
        outState.putBoolean(KEY_PREFIX + "knownProvider", sKnownProvider);
        outState.putBoolean(KEY_PREFIX + "default", sDefault);
        outState.putBoolean(KEY_PREFIX + "restore", sRestore);
        outState.putString(KEY_PREFIX + "mailProvider", sMailProvider);
        outState.putParcelable(KEY_PREFIX + "policy", sPolicy);
        outState.putParcelable(KEY_PREFIX + "accountAuthenticatorResponse", sAccountAuthenticatorResponse);
    }

    /** Takes back a setup that {@link #save} kept; a null state leaves the current setup as it is. */
    public static synchronized void restore(Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.containsKey(KEY_PREFIX + "flowMode")) {
            return;
        }
        sFlowMode = savedInstanceState.getInt(KEY_PREFIX + "flowMode");
        sAccount = savedInstanceState.getParcelable(KEY_PREFIX + "account");
        sState = SetupState.valueOf(savedInstanceState.getString(KEY_PREFIX + "state", SetupState.INIT.name()));
        sEmailAddress = savedInstanceState.getString(KEY_PREFIX + "emailAddress");
        sUsername = savedInstanceState.getString(KEY_PREFIX + "username");
        sPassword = savedInstanceState.getString(KEY_PREFIX + "password");
        sCheckSettingsMode = savedInstanceState.getInt(KEY_PREFIX + "checkSettingsMode");
        sAllowAutodiscover = savedInstanceState.getBoolean(KEY_PREFIX + "allowAutodiscover");
        sManualSetup = savedInstanceState.getBoolean(KEY_PREFIX + "manualSetup");
        sAutoSetup = savedInstanceState.getBoolean(KEY_PREFIX + "autoSetup");
        sKnownProvider = savedInstanceState.getBoolean(KEY_PREFIX + "knownProvider");
        sDefault = savedInstanceState.getBoolean(KEY_PREFIX + "default");
        sRestore = savedInstanceState.getBoolean(KEY_PREFIX + "restore");
        sMailProvider = savedInstanceState.getString(KEY_PREFIX + "mailProvider");
        sPolicy = savedInstanceState.getParcelable(KEY_PREFIX + "policy");
        sAccountAuthenticatorResponse = savedInstanceState.getParcelable(KEY_PREFIX + "accountAuthenticatorResponse");
    }

    /** Logs the setup's step and settings (no password) and returns the same text. */
    public static synchronized String debugString() {
        final String text = "SetupData{flowMode=" + sFlowMode + ", state=" + sState + ", email=" + sEmailAddress
                + ", username=" + sUsername + ", manual=" + sManualSetup + ", auto=" + sAutoSetup
                + ", knownProvider=" + sKnownProvider + ", checkSettingsMode=" + sCheckSettingsMode
                + ", accountType=" + sAccountType + ", sncFlow=" + sSncFlowMode + ", sncProvider=" + sSncProviderString
                + ", otherProvider=" + sOtherProviderSetup + ", easFlowInPopImap=" + sEasFlowInAccountManagerPopImap
                + ", allowAutodiscover=" + sAllowAutodiscover + ", policy=" + (sPolicy != null)
                + ", services=" + (sProviderServiceList == null ? 0 : sProviderServiceList.size())
                + ", endpoints=" + (sSncEndpointList == null ? 0 : sSncEndpointList.size()) + "}";
        Log.d(TAG, text);
        return text;
    }
}
