/*
 * Holds the configuration for one account that uses the "eas" receive protocol, pushed through
 * device management as string fields. It converts that configuration to and from a Bundle, a JSON
 * string and the email app's Account and HostAuth objects. Values arrive through the Bundle
 * constructor or fromJson. They are compared with stored data through equals or either
 * hasSameLoginParams overload, and become a new Account through toAccount, which runs the private
 * name, signature and sync setters. updateSyncParams reuses the three sync setters on an existing
 * Account. Whether mSyncTasks is read, written or compared depends on HwUtility.isEnableTask() at
 * each call.
 */
package com.huawei.emailmdm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.huawei.email.utils.SignatureHelper;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public field is a string that starts as "". Flag fields hold "1" for on, and the three
 * mAllow* fields hold the allowed form, inverted from the disabled keys of the Bundle.
 */
public class ExchangeAccount {
    public String mAcceptAllCertificates = "";
    public String mDisplayName = "";
    public String mEasDomain = "";
    public String mEasUser = "";
    public String mEmailAddress = "";
    public String mIsDefault = "";
    public String mPeriodCalendar = "";
    public String mProtocolVersion = "";
    public String mSenderName = "";
    public String mServerAddress = "";
    public String mServerPassword = "";
    public String mServerPathPrefix = "";
    public String mSignature = "";
    public String mSyncCalendar = "";
    public String mSyncContacts = "";
    public String mSyncTasks = "";
    public String mSyncInterval = "";
    public String mSyncLookback = "";
    public String mUseSSL = "";
    public String mUseTLS = "";
    public String mAllowScreenShot = "";
    public String mAllowHtml = "";
    public String mAllowForward = "";
    public String mFromComponentName = "";
    /**
     * Used only by isSyncTasks to interpret mSyncTasks; obtained from
     * HwExchangeAccountEx.getInstance() when each instance is built.
     */
    private HwExchangeAccountEx mHwExchangeAccountEx = HwExchangeAccountEx.getInstance();

    public ExchangeAccount() {
    }

    /**
     * A null bundle leaves every field at its "" default. Otherwise each key is read by its fixed
     * name, so senders must use exactly these key strings.
     */
    public ExchangeAccount(Bundle bundle) {
        if (bundle != null) {
            // Each key is fetched twice: a missing key or a null value yields "", so later trim()
            // and hashCode() calls on these fields do not meet null.
            this.mAcceptAllCertificates = bundle.getString("exchange_account_accept_all_certificates") == null ? "" : bundle.getString("exchange_account_accept_all_certificates");
            this.mDisplayName = bundle.getString("exchange_account_display_name") == null ? "" : bundle.getString("exchange_account_display_name");
            this.mEasDomain = bundle.getString("exchange_account_domain") == null ? "" : bundle.getString("exchange_account_domain");
            this.mEasUser = bundle.getString("exchange_account_user") == null ? "" : bundle.getString("exchange_account_user");
            this.mEmailAddress = bundle.getString("exchange_account_email_address") == null ? "" : bundle.getString("exchange_account_email_address");
            this.mIsDefault = bundle.getString("exchange_account_is_default") == null ? "" : bundle.getString("exchange_account_is_default");
            this.mPeriodCalendar = bundle.getString("exchange_account_period_calendar") == null ? "" : bundle.getString("exchange_account_period_calendar");
            this.mProtocolVersion = bundle.getString("exchange_account_protocol_version") == null ? "" : bundle.getString("exchange_account_protocol_version");
            this.mSenderName = bundle.getString("exchange_account_sender_name") == null ? "" : bundle.getString("exchange_account_sender_name");
            this.mServerAddress = bundle.getString("exchange_account_server_address") == null ? "" : bundle.getString("exchange_account_server_address");
            this.mServerPassword = bundle.getString("exchange_account_server_password") == null ? "" : bundle.getString("exchange_account_server_password");
            this.mServerPathPrefix = bundle.getString("exchange_account_server_path_prefix") == null ? "" : bundle.getString("exchange_account_server_path_prefix");
            this.mSignature = bundle.getString("exchange_account_signature") == null ? "" : bundle.getString("exchange_account_signature");
            this.mSyncCalendar = bundle.getString("exchange_account_sync_calendar") == null ? "" : bundle.getString("exchange_account_sync_calendar");
            this.mSyncContacts = bundle.getString("exchange_account_sync_contacts") == null ? "" : bundle.getString("exchange_account_sync_contacts");
            // mSyncTasks is read only when HwUtility.isEnableTask() is true; otherwise it stays
            // "".
            if (HwUtility.isEnableTask()) {
                this.mSyncTasks = bundle.getString("exchange_account_sync_tasks") == null ? "" : bundle.getString("exchange_account_sync_tasks");
            }
            this.mSyncInterval = bundle.getString("exchange_account_sync_interval") == null ? "" : bundle.getString("exchange_account_sync_interval");
            this.mSyncLookback = bundle.getString("exchange_account_sync_lookback") == null ? "" : bundle.getString("exchange_account_sync_lookback");
            this.mUseSSL = bundle.getString("exchange_account_use_ssl") == null ? "" : bundle.getString("exchange_account_use_ssl");
            // The TLS flag comes from the key spelled "exchange_account_use_tsl", and senders must
            // use that exact key.
            this.mUseTLS = bundle.getString("exchange_account_use_tsl") == null ? "" : bundle.getString("exchange_account_use_tsl");
            // The Bundle carries "disabled" switches, but the fields store "allowed". A value of
            // exactly "1" becomes "0", and anything else, including a missing key, becomes "1".
            // For example, screenshot_disabled "1" gives mAllowScreenShot "0", so
            // isScreenShotEnable returns false.
            this.mAllowScreenShot = "1".equals(bundle.getString("exchange_account_screenshot_disabled")) ? "0" : "1";
            this.mAllowHtml = "1".equals(bundle.getString("exchange_account_display_html_disabled")) ? "0" : "1";
            this.mAllowForward = "1".equals(bundle.getString("exchange_account_forward_email_disabled")) ? "0" : "1";
            // The sender's component name comes from the "MDMName" key and is kept so it can be
            // serialized. It is not part of equals.
            this.mFromComponentName = bundle.getString("MDMName") == null ? "" : bundle.getString("MDMName");
        }
    }

    @Override // java.lang.Object
    public String toString() {
        // Fields that carry names, addresses, the password, the path prefix, the signature and the
        // component name go through HwUtils.convertAddress before being appended. Flag and numeric
        // fields are appended unchanged.
        return "ExchangeAccount{mAcceptAllCertificates=" + this.mAcceptAllCertificates + ", mDisplayName='" + HwUtils.convertAddress(this.mDisplayName) + "', mEasDomain='" + HwUtils.convertAddress(this.mEasDomain) + "', mEasUser='" + HwUtils.convertAddress(this.mEasUser) + "', mEmailAddress='" + HwUtils.convertAddress(this.mEmailAddress) + "', mIsDefault=" + this.mIsDefault + ", mPeriodCalendar=" + this.mPeriodCalendar + ", mProtocolVersion='" + this.mProtocolVersion + "', mSenderName='" + HwUtils.convertAddress(this.mSenderName) + "', mServerAddress='" + HwUtils.convertAddress(this.mServerAddress) + "', mServerPassword='" + HwUtils.convertAddress(this.mServerPassword) + "', mServerPathPrefix='" + HwUtils.convertAddress(this.mServerPathPrefix) + "', mSignature='" + HwUtils.convertAddress(this.mSignature) + "', mSyncCalendar=" + this.mSyncCalendar + ", mSyncContacts=" + this.mSyncContacts + ", mSyncTasks=" + this.mSyncTasks + ", mSyncInterval=" + this.mSyncInterval + ", mSyncLookback=" + this.mSyncLookback + ", mUseSSL=" + this.mUseSSL + ", mUseTLS=" + this.mUseTLS + ", mAllowScreenShot=" + this.mAllowScreenShot + ", mAllowHtml=" + this.mAllowHtml + ", mAllowForward=" + this.mAllowForward + ", mFromComponentName=" + HwUtils.convertAddress(this.mFromComponentName) + "}";
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        // Requires the exact same runtime class, so a subclass instance never equals an
        // ExchangeAccount. mFromComponentName is not compared, so two configurations pushed by
        // different senders can still be equal.
        if (obj != null && obj.getClass() == getClass()) {
            ExchangeAccount exchangeAccount = (ExchangeAccount) obj;
            // mSyncTasks counts only when HwUtility.isEnableTask() is true; when it is false,
            // differing task values do not affect the result.
            return TextUtils.equals(this.mAcceptAllCertificates, exchangeAccount.mAcceptAllCertificates) && TextUtils.equals(this.mDisplayName, exchangeAccount.mDisplayName) && TextUtils.equals(this.mEasDomain, exchangeAccount.mEasDomain) && TextUtils.equals(this.mEasUser, exchangeAccount.mEasUser) && TextUtils.equals(this.mEmailAddress, exchangeAccount.mEmailAddress) && TextUtils.equals(this.mIsDefault, exchangeAccount.mIsDefault) && TextUtils.equals(this.mPeriodCalendar, exchangeAccount.mPeriodCalendar) && TextUtils.equals(this.mProtocolVersion, exchangeAccount.mProtocolVersion) && TextUtils.equals(this.mSenderName, exchangeAccount.mSenderName) && TextUtils.equals(this.mServerAddress, exchangeAccount.mServerAddress) && TextUtils.equals(this.mServerPassword, exchangeAccount.mServerPassword) && TextUtils.equals(this.mServerPathPrefix, exchangeAccount.mServerPathPrefix) && TextUtils.equals(this.mSignature, exchangeAccount.mSignature) && TextUtils.equals(this.mSyncCalendar, exchangeAccount.mSyncCalendar) && TextUtils.equals(this.mSyncContacts, exchangeAccount.mSyncContacts) && (!HwUtility.isEnableTask() || TextUtils.equals(this.mSyncTasks, exchangeAccount.mSyncTasks)) && TextUtils.equals(this.mSyncInterval, exchangeAccount.mSyncInterval) && TextUtils.equals(this.mSyncLookback, exchangeAccount.mSyncLookback) && TextUtils.equals(this.mUseSSL, exchangeAccount.mUseSSL) && TextUtils.equals(this.mUseTLS, exchangeAccount.mUseTLS) && TextUtils.equals(this.mAllowScreenShot, exchangeAccount.mAllowScreenShot) && TextUtils.equals(this.mAllowHtml, exchangeAccount.mAllowHtml) && TextUtils.equals(this.mAllowForward, exchangeAccount.mAllowForward);
        }
        // Reached only for a null argument or a different class. A mismatch in field values
        // returns false from the statement above without logging.
        LogUtils.i("HwEmailMDM->ExchangeAccount->", "exchange not equal because class");
        return false;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Only the email address is hashed. Because equals requires equal mEmailAddress, equal
        // objects share a hash. A public field set to null here would make this throw
        // NullPointerException.
        return this.mEmailAddress.hashCode();
    }

    private static final class EasAccountColumns {
    }

    /**
     * Writes every field under its own field name, substituting "" for null. If a put throws, the
     * text is still returned, but the keys after the failing one are missing.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("mAcceptAllCertificates", this.mAcceptAllCertificates == null ? "" : this.mAcceptAllCertificates);
            json.put("mDisplayName", this.mDisplayName == null ? "" : this.mDisplayName);
            json.put("mEasDomain", this.mEasDomain == null ? "" : this.mEasDomain);
            json.put("mEasUser", this.mEasUser == null ? "" : this.mEasUser);
            json.put("mEmailAddress", this.mEmailAddress == null ? "" : this.mEmailAddress);
            json.put("mIsDefault", this.mIsDefault == null ? "" : this.mIsDefault);
            json.put("mPeriodCalendar", this.mPeriodCalendar == null ? "" : this.mPeriodCalendar);
            json.put("mProtocolVersion", this.mProtocolVersion == null ? "" : this.mProtocolVersion);
            json.put("mSenderName", this.mSenderName == null ? "" : this.mSenderName);
            json.put("mServerAddress", this.mServerAddress == null ? "" : this.mServerAddress);
            json.put("mServerPassword", this.mServerPassword == null ? "" : this.mServerPassword);
            json.put("mServerPathPrefix", this.mServerPathPrefix == null ? "" : this.mServerPathPrefix);
            json.put("mSignature", this.mSignature == null ? "" : this.mSignature);
            json.put("mSyncCalendar", this.mSyncCalendar == null ? "" : this.mSyncCalendar);
            json.put("mSyncContacts", this.mSyncContacts == null ? "" : this.mSyncContacts);
            // The mSyncTasks key is written only when the task check is true. fromJson expects the
            // key under the same condition.
            if (HwUtility.isEnableTask()) {
                json.put("mSyncTasks", this.mSyncTasks == null ? "" : this.mSyncTasks);
            }
            json.put("mSyncInterval", this.mSyncInterval == null ? "" : this.mSyncInterval);
            json.put("mSyncLookback", this.mSyncLookback == null ? "" : this.mSyncLookback);
            json.put("mUseSSL", this.mUseSSL == null ? "" : this.mUseSSL);
            json.put("mUseTLS", this.mUseTLS == null ? "" : this.mUseTLS);
            json.put("mAllowScreenShot", this.mAllowScreenShot == null ? "" : this.mAllowScreenShot);
            json.put("mAllowHtml", this.mAllowHtml == null ? "" : this.mAllowHtml);
            json.put("mAllowForward", this.mAllowForward == null ? "" : this.mAllowForward);
            json.put("mFromComponentName", this.mFromComponentName == null ? "" : this.mFromComponentName);
        } catch (JSONException e) {
            LogUtils.w("HwEmailMDM->ExchangeAccount->", "Exception while serializing ExchangeAccount");
        }
        return json.toString();
    }

    /**
     * Starts from a default instance and overwrites fields in declaration order.
     * JSONObject.getString throws JSONException for a missing key, so parsing stops at that key:
     * earlier fields keep their parsed values and later ones keep "". Unparseable text returns an
     * all-default instance after a warning.
     */
    public static ExchangeAccount fromJson(String serializedAccount) {
        ExchangeAccount exchangeAccount = new ExchangeAccount();
        try {
            JSONObject json = new JSONObject(serializedAccount);
            exchangeAccount.mAcceptAllCertificates = json.getString("mAcceptAllCertificates");
            exchangeAccount.mDisplayName = json.getString("mDisplayName");
            exchangeAccount.mEasDomain = json.getString("mEasDomain");
            exchangeAccount.mEasUser = json.getString("mEasUser");
            exchangeAccount.mEmailAddress = json.getString("mEmailAddress");
            exchangeAccount.mIsDefault = json.getString("mIsDefault");
            exchangeAccount.mPeriodCalendar = json.getString("mPeriodCalendar");
            exchangeAccount.mProtocolVersion = json.getString("mProtocolVersion");
            exchangeAccount.mSenderName = json.getString("mSenderName");
            exchangeAccount.mServerAddress = json.getString("mServerAddress");
            exchangeAccount.mServerPassword = json.getString("mServerPassword");
            exchangeAccount.mServerPathPrefix = json.getString("mServerPathPrefix");
            exchangeAccount.mSignature = json.getString("mSignature");
            exchangeAccount.mSyncCalendar = json.getString("mSyncCalendar");
            exchangeAccount.mSyncContacts = json.getString("mSyncContacts");
            // If the text was written while the task check was false, this key is absent when the
            // check is now true. In that case mSyncInterval and every field after it stay "".
            if (HwUtility.isEnableTask()) {
                exchangeAccount.mSyncTasks = json.getString("mSyncTasks");
            }
            exchangeAccount.mSyncInterval = json.getString("mSyncInterval");
            exchangeAccount.mSyncLookback = json.getString("mSyncLookback");
            exchangeAccount.mUseSSL = json.getString("mUseSSL");
            exchangeAccount.mUseTLS = json.getString("mUseTLS");
            exchangeAccount.mAllowScreenShot = json.getString("mAllowScreenShot");
            exchangeAccount.mAllowHtml = json.getString("mAllowHtml");
            exchangeAccount.mAllowForward = json.getString("mAllowForward");
            exchangeAccount.mFromComponentName = json.getString("mFromComponentName");
        } catch (JSONException e) {
            LogUtils.w("HwEmailMDM->ExchangeAccount->", "Exception while deserializing ExchangeAccount");
        }
        return exchangeAccount;
    }

    /**
     * Compares only the nine fields that affect signing in: certificate trust, domain, user, email
     * address, server, password, path prefix, SSL and TLS. Display name, sender name, signature
     * and sync settings are ignored. Null returns false, and the same reference returns true
     * without comparing.
     */
    public boolean hasSameLoginParams(ExchangeAccount easAccountModel) {
        if (easAccountModel == null) {
            return false;
        }
        if (easAccountModel == this) {
            return true;
        }
        return TextUtils.equals(this.mAcceptAllCertificates, easAccountModel.mAcceptAllCertificates) && TextUtils.equals(this.mEasDomain, easAccountModel.mEasDomain) && TextUtils.equals(this.mEasUser, easAccountModel.mEasUser) && TextUtils.equals(this.mEmailAddress, easAccountModel.mEmailAddress) && TextUtils.equals(this.mServerAddress, easAccountModel.mServerAddress) && TextUtils.equals(this.mServerPassword, easAccountModel.mServerPassword) && TextUtils.equals(this.mServerPathPrefix, easAccountModel.mServerPathPrefix) && TextUtils.equals(this.mUseSSL, easAccountModel.mUseSSL) && TextUtils.equals(this.mUseTLS, easAccountModel.mUseTLS);
    }

    /**
     * Checks this configuration against a stored Account one field at a time, in a fixed order,
     * logging and returning false at the first mismatch. Boolean HostAuth settings become "1" or
     * "0" so they can be compared with the string flags. account must not be null, because its
     * toString() is called first.
     */
    public boolean hasSameLoginParams(Account account, Context context) {
        LogUtils.d("HwEmailMDM->ExchangeAccount->", "exist account = " + account.toString());
        // The receive HostAuth supplies trust, domain, login, server, password, SSL and TLS. Only
        // the email address is read from the Account itself.
        HostAuth accountHostAuthRecv = account.getOrCreateHostAuthRecv(context);
        LogUtils.d("HwEmailMDM->ExchangeAccount->", "exist accountHostAuthRecv = " + accountHostAuthRecv.toString());
        // Example: a stored HostAuth that trusts all certificates gives "1", so
        // mAcceptAllCertificates "0" fails here before any other field is looked at.
        String inComingTrustAllServer = accountHostAuthRecv.shouldTrustAllServerCerts() ? "1" : "0";
        boolean sameTrustAll = MDMUtils.equals(this.mAcceptAllCertificates, inComingTrustAllServer);
        if (!sameTrustAll) {
            LogUtils.d("HwEmailMDM->ExchangeAccount->", "easaccount dont same beacuse inComingTrustAllServer");
        }
        if (!sameTrustAll) {
            return false;
        }
        boolean sameDomain = MDMUtils.equals(this.mEasDomain, accountHostAuthRecv.mDomain);
        if (!sameDomain) {
            LogUtils.d("HwEmailMDM->ExchangeAccount->", "easaccount dont same beacuse mEasDomain");
        }
        if (!sameDomain) {
            return false;
        }
        // With a user name configured, the stored login must equal mEasUser. With mEasUser empty,
        // the stored login must equal the email address instead. Exactly one of these two checks
        // runs.
        if (!TextUtils.isEmpty(this.mEasUser)) {
            boolean sameUser = MDMUtils.equals(this.mEasUser, accountHostAuthRecv.mLogin);
            if (!sameUser) {
                LogUtils.d("HwEmailMDM->ExchangeAccount->", "easaccount dont same beacuse mEasUser");
            }
            if (!sameUser) {
                return false;
            }
        }
        if (TextUtils.isEmpty(this.mEasUser)) {
            boolean sameLogin = MDMUtils.equals(this.mEmailAddress, accountHostAuthRecv.mLogin);
            if (!sameLogin) {
                LogUtils.d("HwEmailMDM->ExchangeAccount->", "easaccount dont same beacuse mEasUser ==null");
            }
            if (!sameLogin) {
                return false;
            }
        }
        // The email address is compared with the Account's own field, separately from the login
        // check above.
        boolean sameEmail = MDMUtils.equals(this.mEmailAddress, account.mEmailAddress);
        if (!sameEmail) {
            LogUtils.d("HwEmailMDM->ExchangeAccount->", "easaccount dont same beacuse mEmailAddress");
        }
        if (!sameEmail) {
            return false;
        }
        boolean sameServer = MDMUtils.equals(this.mServerAddress, accountHostAuthRecv.mAddress);
        if (!sameServer) {
            LogUtils.d("HwEmailMDM->ExchangeAccount->", "easaccount dont same beacuse mServerAddress");
        }
        if (!sameServer) {
            return false;
        }
        // The configured password is compared with the stored HostAuth password, so a changed
        // password counts as a different login.
        boolean samePassword = MDMUtils.equals(this.mServerPassword, accountHostAuthRecv.mPassword);
        if (!samePassword) {
            LogUtils.d("HwEmailMDM->ExchangeAccount->", "easaccount dont same beacuse mServerPassword");
        }
        if (!samePassword) {
            return false;
        }
        // shouldUseSsl() true maps to "1". For example, a stored SSL connection compared with
        // mUseSSL "0" fails here.
        boolean sameSsl = MDMUtils.equals(this.mUseSSL, accountHostAuthRecv.shouldUseSsl() ? "1" : "0");
        if (!sameSsl) {
            LogUtils.d("HwEmailMDM->ExchangeAccount->", "easaccount dont same beacuse mUseSSL");
        }
        if (!sameSsl) {
            return false;
        }
        // flag 2 marks TLS on the receiving host auth
        boolean sameTls = MDMUtils.equals(this.mUseTLS, (accountHostAuthRecv.mFlags & HostAuth.FLAG_TLS) != 0 ? "1" : "0");
        // TLS is the last check, so sameTls true at this point means every earlier field matched.
        if (!sameTls) {
            LogUtils.d("HwEmailMDM->ExchangeAccount->", "easaccount dont same beacuse useTls");
        }
        if (sameTls) {
            return true;
        }
        return false;
    }

    /**
     * Builds a new Account from the fields: names and signature first, then a receive HostAuth for
     * "eas", then sync settings, then the default flag. SSL wins when both SSL and TLS are "1".
     * Example: mUseSSL "0", mUseTLS "1" and mAcceptAllCertificates "1" give recvFlag 1|2|8 = 11
     * and port 443. With SSL and TLS both off, the port stays 80 and the flag is 0 or 8.
     */
    public Account toAccount() {
        Account account = new Account();
        account.setEmailAddress(this.mEmailAddress);
        setDisplayName(account);
        setSenderName(account);
        setSignature(account);
        int recvFlag = 0;
        int serverPort = 80;
        if ("1".equals(this.mUseSSL)) {
            LogUtils.i("HwEmailMDM->ExchangeAccount->", "use ssl.");
            recvFlag = 0 | 1;
            serverPort = 443;
        } else if ("1".equals(this.mUseTLS)) {
            LogUtils.i("HwEmailMDM->ExchangeAccount->", "use tls.");
            recvFlag = 0 | 1 | 2;
            serverPort = 443;
        }
        if ("1".equals(this.mAcceptAllCertificates)) {
            recvFlag |= 8;
        }
        // The login carries the domain prefix built below, while the domain is also stored on its
        // own in mDomain.
        HostAuth hostAuth = new HostAuth();
        String login = constructLoginByDomainUser();
        LogUtils.i("HwEmailMDM->ExchangeAccount->", "eas toAccount login: " + HwUtils.convertAddress(login));
        hostAuth.setLogin(login, this.mServerPassword);
        hostAuth.setConnection("eas", this.mServerAddress, serverPort, recvFlag);
        hostAuth.mDomain = this.mEasDomain;
        account.mHostAuthRecv = hostAuth;
        // The sync setters run after mHostAuthRecv is assigned, so setSyncInterval asks
        // getProtocol of an account that already holds its receive connection.
        setSyncInterval(account);
        setSyncLookback(account);
        setCalendarLookback(account);
        // Only "1" marks the account as default; "" or any other value passes false.
        account.setDefaultAccount("1".equals(this.mIsDefault));
        return account;
    }

    private String constructLoginByDomainUser() {
        String user;
        if (TextUtils.isEmpty(this.mEasUser.trim())) {
            user = this.mEmailAddress;
        } else {
            user = this.mEasUser;
        }
        String trimmedUser = user.trim();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(this.mEasDomain.trim());
        stringBuffer.append("\\");
        stringBuffer.append(trimmedUser);
        String login = new String(stringBuffer.toString());
        // without a domain the login would start with a lone backslash
        if (login.startsWith("\\")) {
            return login.substring(1);
        }
        return login;
    }

    /**
     * A non-empty sender name is passed through MDMUtils.getStringInMaxLenth. Otherwise the email
     * address is used unchanged, without that call. A null account only logs.
     */
    private void setSenderName(Account account) {
        if (account == null) {
            LogUtils.w("HwEmailMDM->ExchangeAccount->", "setSignature->account is null, return!");
        } else if (!TextUtils.isEmpty(this.mSenderName)) {
            account.setSenderName(MDMUtils.getStringInMaxLenth(this.mSenderName));
        } else {
            account.setSenderName(this.mEmailAddress);
        }
    }

    /**
     * When mSignature is empty, the default signature from SignatureHelper for the application
     * context is used instead.
     */
    private void setSignature(Account account) {
        if (account == null) {
            LogUtils.w("HwEmailMDM->ExchangeAccount->", "setSignature->account is null, return!");
        } else if (!TextUtils.isEmpty(this.mSignature)) {
            account.setSignature(MDMUtils.getStringInMaxLenth(this.mSignature));
        } else {
            account.setSignature(SignatureHelper.getEmailDefaultSignature(EmailApplication.getApplication()));
        }
    }

    /**
     * The display name falls back to the email address. Unlike setSenderName, both branches go
     * through MDMUtils.getStringInMaxLenth.
     */
    private void setDisplayName(Account account) {
        if (account == null) {
            LogUtils.w("HwEmailMDM->ExchangeAccount->", "setDisplayName->account is null, return!");
        } else if (TextUtils.isEmpty(this.mDisplayName)) {
            account.setDisplayName(MDMUtils.getStringInMaxLenth(this.mEmailAddress));
        } else {
            account.setDisplayName(MDMUtils.getStringInMaxLenth(this.mDisplayName));
        }
    }

    /**
     * Reapplies the interval, lookback and calendar lookback to an existing account, leaving
     * names, login, server and flags untouched.
     */
    public void updateSyncParams(Account account) {
        if (account == null) {
            LogUtils.w("HwEmailMDM->ExchangeAccount->", "updateSyncParams->account is null, return!");
            return;
        }
        LogUtils.i("HwEmailMDM->ExchangeAccount->", "updateSyncParams start.");
        setSyncInterval(account);
        setSyncLookback(account);
        setCalendarLookback(account);
    }

    private void setCalendarLookback(Account account) {
        if (account == null) {
            LogUtils.w("HwEmailMDM->ExchangeAccount->", "setCalendarLookback->account is null, return!");
            return;
        }
        // The default 1 is stored before parsing, so an out-of-range number such as 0 or 6 leaves
        // 1 in place; only 1 to 5 are copied. An empty mPeriodCalendar fails to parse and also
        // ends at 1.
        account.setCalendarLookback(1);
        try {
            int syncCalendarLookback = Integer.parseInt(this.mPeriodCalendar);
            LogUtils.d("HwEmailMDM->ExchangeAccount->", "setSyncLookback->config syncCalendarLookback: " + syncCalendarLookback);
            if (syncCalendarLookback >= 1 && syncCalendarLookback <= 5) {
                account.setCalendarLookback(syncCalendarLookback);
            }
        } catch (NumberFormatException e) {
            LogUtils.w("HwEmailMDM->ExchangeAccount->", "setCalendarLookback->NumberFormatException e: " + e.getMessage());
            account.setCalendarLookback(1);
        }
    }

    private void setSyncLookback(Account account) {
        if (account == null) {
            LogUtils.w("HwEmailMDM->ExchangeAccount->", "setSyncLookback->account is null, return!");
            return;
        }
        // Same pattern, with default 3 and an accepted range of 1 to 6. "4" gives 4, "9" leaves 3,
        // and "" ends at 3 through the catch.
        account.setSyncLookback(3);
        try {
            int syncLookback = Integer.parseInt(this.mSyncLookback);
            LogUtils.d("HwEmailMDM->ExchangeAccount->", "setSyncLookback->config syncLookback: " + syncLookback);
            if (syncLookback >= 1 && syncLookback <= 6) {
                account.setSyncLookback(syncLookback);
            }
        } catch (NumberFormatException e) {
            LogUtils.w("HwEmailMDM->ExchangeAccount->", "setSyncLookback->NumberFormatException.");
            account.setSyncLookback(3);
        }
    }

    /**
     * Takes the allowed intervals from the service info for the account's protocol. Without
     * service info or its list, 15 is stored. Otherwise the service default is stored first and
     * replaced only when mSyncInterval matches one of the offered entries.
     */
    private void setSyncInterval(Account account) {
        if (account == null) {
            LogUtils.w("HwEmailMDM->ExchangeAccount->", "setSyncInterval->account is null, return!");
            return;
        }
        String protocolEx = account.getProtocol(EmailApplication.getApplication());
        LogUtils.d("HwEmailMDM->ExchangeAccount->", "setSyncInterval->protocol: " + protocolEx);
        EmailServiceUtils.EmailServiceInfo serviceInfo = EmailServiceUtils.getServiceInfo(EmailApplication.getApplication(), protocolEx);
        if (serviceInfo == null || serviceInfo.syncIntervals == null) {
            LogUtils.w("HwEmailMDM->ExchangeAccount->", "EmailServiceUtils.EmailServiceInfo for Exchange is null!");
            account.setSyncInterval(15);
            return;
        }
        LogUtils.d("HwEmailMDM->ExchangeAccount->", "setSyncInterval-> set default syncInterval: " + serviceInfo.defaultSyncInterval);
        account.setSyncInterval(serviceInfo.defaultSyncInterval);
        try {
            // only intervals offered by the service are accepted
            for (CharSequence interval : serviceInfo.syncIntervals) {
                // Each CharSequence entry is compared with the String field through equals.
                // Example: with entries "15" and "30", mSyncInterval "30" stores 30, while "20"
                // keeps the service default.
                if (interval.equals(this.mSyncInterval)) {
                    LogUtils.d("HwEmailMDM->ExchangeAccount->", "setSyncInterval->config syncInterval: " + this.mSyncInterval);
                    account.setSyncInterval(Integer.parseInt(this.mSyncInterval));
                    return;
                }
            }
        } catch (NumberFormatException e) {
            // A matched entry that is not a whole number ends here, keeping the service default
            // already stored.
            LogUtils.w("HwEmailMDM->ExchangeAccount->", "setSyncInterval->NumberFormatException.");
        }
    }

    /**
     * An empty value means sync on, and "1" or "2" also mean on. Any other value, such as "0",
     * means off.
     */
    public boolean isSyncCalendar() {
        if (TextUtils.isEmpty(this.mSyncCalendar)) {
            return true;
        }
        boolean sync = false;
        if (String.valueOf(1).equals(this.mSyncCalendar) || String.valueOf(2).equals(this.mSyncCalendar)) {
            sync = true;
        }
        return sync;
    }

    public boolean isSyncContacts() {
        if (TextUtils.isEmpty(this.mSyncContacts)) {
            return true;
        }
        boolean sync = false;
        if (String.valueOf(1).equals(this.mSyncContacts) || String.valueOf(2).equals(this.mSyncContacts)) {
            sync = true;
        }
        return sync;
    }

    /**
     * A non-empty value that is not numeric makes Integer.parseInt throw NumberFormatException to
     * the caller. An empty value gives 1, which isSyncCalendar also treats as on.
     */
    public int getCalendarSyncValue() {
        if (!TextUtils.isEmpty(this.mSyncCalendar)) {
            return Integer.parseInt(this.mSyncCalendar);
        }
        return 1;
    }

    /**
     * Mirrors getCalendarSyncValue for contacts: an empty value gives 1, and text that is not
     * numeric throws NumberFormatException.
     */
    public int getContactsSyncValue() {
        if (!TextUtils.isEmpty(this.mSyncContacts)) {
            return Integer.parseInt(this.mSyncContacts);
        }
        return 1;
    }

    /**
     * Unlike the calendar and contacts checks, the meaning of mSyncTasks, including the empty
     * case, is left to HwExchangeAccountEx.
     */
    public boolean isSyncTasks() {
        return this.mHwExchangeAccountEx.isSyncTasks(this.mSyncTasks);
    }

    /**
     * An empty value counts as enabled; otherwise only "1" enables. Instances built from a
     * non-null Bundle hold "1" or "0" here, so the empty branch serves the default constructor and
     * JSON that carried "".
     */
    public boolean isDisplayHtmlEnable() {
        if (!TextUtils.isEmpty(this.mAllowHtml)) {
            return "1".equals(this.mAllowHtml);
        }
        return true;
    }

    /**
     * Same rule as isDisplayHtmlEnable: empty means allowed, and otherwise only "1" allows
     * forwarding.
     */
    public boolean isForwardEmailEnable() {
        if (!TextUtils.isEmpty(this.mAllowForward)) {
            return "1".equals(this.mAllowForward);
        }
        return true;
    }

    /**
     * Same rule for screenshots. The constructor's inversion means a Bundle with
     * screenshot_disabled "1" makes this return false.
     */
    public boolean isScreenShotEnable() {
        if (!TextUtils.isEmpty(this.mAllowScreenShot)) {
            return "1".equals(this.mAllowScreenShot);
        }
        return true;
    }

    /**
     * Trims first, so a password made only of whitespace counts as empty. mServerPassword must not
     * be null.
     */
    public boolean isPasswordEmpty() {
        return TextUtils.isEmpty(this.mServerPassword.trim());
    }
}
