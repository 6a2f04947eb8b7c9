/*
 * Holds one email account's settings as plain strings, filled either from a Bundle of
 * "email_account_*" keys or from the JSON that toJson writes and fromJson reads back. toAccount
 * turns those strings into an Account with a receive HostAuth and a send HostAuth, parsing the
 * ports and packing the SSL, TLS and accept-all flags into an int. hasSameLoginParams compares the
 * strings either with an existing Account's two HostAuth records or with another instance, so a
 * caller can tell whether a configuration already matches. Boolean settings count as true only
 * when they equal "1", and every constructor starts each field at "", never null.
 */
package com.huawei.emailmdm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.huawei.email.utils.SignatureHelper;
import com.huawei.emailcommon.utility.HwUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is public and mutable, so other code may assign null after construction; toJson maps
 * null to "" and toAccount replaces null logins and passwords with "", but hashCode,
 * isPasswordEmpty and the protocol checks in hasSameLoginParams(Account, Context) call methods on
 * the field directly.
 */
public class EmailAccount {
    /**
     * Compared first in both hasSameLoginParams overloads, and the only field hashCode uses;
     * setEmailAddress also copies it into both logins.
     */
    public String mEmailAddress;

    public String mInComingProtocol;

    /**
     * Only the exact string "1" sets the accept-all bit in toAccount; hasSameLoginParams(Account,
     * Context) compares it with "1" or "0" taken from shouldTrustAllServerCerts().
     */
    public String mInComingServerAcceptAllCertificates;

    public String mInComingServerAddress;

    public String mInComingServerLogin;

    public String mInComingServerPassword;

    /**
     * Kept as a decimal string; toAccount parses it with Integer.parseInt, and the HostAuth
     * comparison uses Integer.toString of the stored port, so "0993" would not match 993.
     */
    public String mInComingServerPort;

    /**
     * If this and the TLS field are both "1", toAccount sets only the SSL bit, because TLS is
     * checked in an else branch.
     */
    public String mInComingServerUseSSL;

    public String mInComingServerUseTLS;

    /**
     * Stored without a leading slash; toAccount writes "/" + prefix into the receive HostAuth's
     * mDomain, and the HostAuth comparison adds the same slash before comparing.
     */
    public String mInComingPathPrefix;

    /**
     * toAccount ignores this value and always builds the send HostAuth with "smtp", yet
     * hasSameLoginParams(Account, Context) compares it, ignoring case, with the stored send
     * protocol.
     */
    public String mOutGoingProtocol;

    public String mOutGoingServerAcceptAllCertificates;

    public String mOutGoingServerAddress;

    public String mOutGoingServerLogin;

    public String mOutGoingServerPassword;

    public String mOutGoingServerPort;

    public String mOutGoingServerUseSSL;

    public String mOutGoingServerUseTLS;

    public String mSignature;

    public String mSenderName;

    /**
     * Only the exact string "1" makes toAccount mark the account as default; "true" or "yes" give
     * false.
     */
    public String mIsDefault;

    /**
     * Read from the Bundle key "MDMName"; it is part of equals and JSON but is used by neither
     * toAccount nor either hasSameLoginParams.
     */
    public String mFromComponentName;

    /**
     * Package-private, used by fromJson; starting every field at "" means that any key fromJson
     * fails to read leaves "" rather than null.
     */
    EmailAccount() {
        this.mEmailAddress = "";

        this.mInComingProtocol = "";

        this.mInComingServerAcceptAllCertificates = "";

        this.mInComingServerAddress = "";

        this.mInComingServerLogin = "";

        this.mInComingServerPassword = "";

        this.mInComingServerPort = "";

        this.mInComingServerUseSSL = "";

        this.mInComingServerUseTLS = "";

        this.mInComingPathPrefix = "";

        this.mOutGoingProtocol = "";

        this.mOutGoingServerAcceptAllCertificates = "";

        this.mOutGoingServerAddress = "";

        this.mOutGoingServerLogin = "";

        this.mOutGoingServerPassword = "";

        this.mOutGoingServerPort = "";

        this.mOutGoingServerUseSSL = "";

        this.mOutGoingServerUseTLS = "";

        this.mSignature = "";

        this.mSenderName = "";

        this.mIsDefault = "";

        this.mFromComponentName = "";
    }

    /**
     * The 22 defaults come first so that a null bundle, or any key missing from it, leaves "" in
     * that field instead of null.
     */
    public EmailAccount(Bundle bundle) {
        this.mEmailAddress = "";

        this.mInComingProtocol = "";

        this.mInComingServerAcceptAllCertificates = "";

        this.mInComingServerAddress = "";

        this.mInComingServerLogin = "";

        this.mInComingServerPassword = "";

        this.mInComingServerPort = "";

        this.mInComingServerUseSSL = "";

        this.mInComingServerUseTLS = "";

        this.mInComingPathPrefix = "";

        this.mOutGoingProtocol = "";

        this.mOutGoingServerAcceptAllCertificates = "";

        this.mOutGoingServerAddress = "";

        this.mOutGoingServerLogin = "";

        this.mOutGoingServerPassword = "";

        this.mOutGoingServerPort = "";

        this.mOutGoingServerUseSSL = "";

        this.mOutGoingServerUseTLS = "";

        this.mSignature = "";

        this.mSenderName = "";

        this.mIsDefault = "";

        this.mFromComponentName = "";
        // Each getString result is checked for null and then fetched a second time; a key whose
        // value is null therefore also yields "".
        if (null != bundle) {
            this.mEmailAddress = bundle.getString("email_account_address") == null ? ""
                    : bundle.getString("email_account_address");
            this.mSignature = bundle.getString("email_account_signature") == null ? ""
                    : bundle.getString("email_account_signature");
            this.mSenderName = bundle.getString("email_account_sender_name") == null ? ""
                    : bundle.getString("email_account_sender_name");
            this.mIsDefault = bundle.getString("email_account_is_default") == null ? ""
                    : bundle.getString("email_account_is_default");
            this.mInComingProtocol = bundle.getString("email_account_incoming_protocol") == null ? ""
                    : bundle.getString("email_account_incoming_protocol");
            this.mInComingPathPrefix = bundle.getString("email_account_incoming_path_prefix") == null ? ""
                    : bundle.getString("email_account_incoming_path_prefix");
            this.mInComingServerAddress = bundle.getString("email_account_incoming_server_address") == null ? ""
                    : bundle.getString("email_account_incoming_server_address");
            this.mInComingServerPassword = bundle.getString("email_account_incoming_server_password") == null ? ""
                    : bundle.getString("email_account_incoming_server_password");
            this.mInComingServerLogin = bundle.getString("email_account_incoming_server_login") == null ? ""
                    : bundle.getString("email_account_incoming_server_login");
            this.mInComingServerPort = bundle.getString("email_account_incoming_server_port") == null ? ""
                    : bundle.getString("email_account_incoming_server_port");
            // Holds "1" when the sender wants every server certificate accepted; the value is
            // copied as given, and only toAccount interprets it.
            this.mInComingServerAcceptAllCertificates = bundle.getString(
                    "email_account_incoming_server_accept_all_certificates") == null ? "" : bundle.getString(
                            "email_account_incoming_server_accept_all_certificates");
            this.mInComingServerUseSSL = bundle.getString("email_account_incoming_server_use_ssl") == null ? ""
                    : bundle.getString("email_account_incoming_server_use_ssl");
            this.mInComingServerUseTLS = bundle.getString("email_account_incoming_server_use_tls") == null ? ""
                    : bundle.getString("email_account_incoming_server_use_tls");
            this.mOutGoingProtocol = bundle.getString("email_account_outgoing_protocol") == null ? ""
                    : bundle.getString("email_account_outgoing_protocol");
            this.mOutGoingServerAddress = bundle.getString("email_account_outgoing_server_address") == null ? ""
                    : bundle.getString("email_account_outgoing_server_address");
            this.mOutGoingServerPassword = bundle.getString("email_account_outgoing_server_password") == null ? ""
                    : bundle.getString("email_account_outgoing_server_password");
            this.mOutGoingServerLogin = bundle.getString("email_account_outgoing_server_login") == null ? ""
                    : bundle.getString("email_account_outgoing_server_login");
            this.mOutGoingServerPort = bundle.getString("email_account_outgoing_server_port") == null ? ""
                    : bundle.getString("email_account_outgoing_server_port");
            this.mOutGoingServerAcceptAllCertificates = bundle.getString(
                    "email_account_outgoing_server_accept_all_certificates") == null ? "" : bundle.getString(
                            "email_account_outgoing_server_accept_all_certificates");
            this.mOutGoingServerUseSSL = bundle.getString("email_account_outgoing_server_use_ssl") == null ? ""
                    : bundle.getString("email_account_outgoing_server_use_ssl");
            this.mOutGoingServerUseTLS = bundle.getString("email_account_outgoing_server_use_tls") == null ? ""
                    : bundle.getString("email_account_outgoing_server_use_tls");
            // The Bundle key for the source component differs from the "email_account_" scheme
            // used by every other field.
            this.mFromComponentName = bundle.getString("MDMName") == null ? "" : bundle.getString("MDMName");
        }
    }

    /**
     * Hashing only the email address keeps hashCode consistent with equals, since equal objects
     * must share that address; it throws NullPointerException if mEmailAddress has been set to
     * null, for example through setEmailAddress(null).
     */
    @Override
    public int hashCode() {
        return this.mEmailAddress.hashCode();
    }

    /**
     * The address, login, password, path prefix, signature, sender name and component name go
     * through HwUtils.convertAddress before concatenation; the protocols, ports and flag strings
     * appear as stored.
     */
    @Override
    public String toString() {
        return "EmailAccount{mEmailAddress='" + HwUtils.convertAddress(mEmailAddress) + '\''
                + ", mInComingProtocol='" + mInComingProtocol + '\''
                + ", mInComingServerAcceptAllCertificates=" + mInComingServerAcceptAllCertificates
                + ", mInComingServerAddress='" + HwUtils.convertAddress(mInComingServerAddress) + '\''
                + ", mInComingServerLogin='" + HwUtils.convertAddress(mInComingServerLogin) + '\''
                + ", mInComingServerPassword='" + HwUtils.convertAddress(mInComingServerPassword) + '\''
                + ", mInComingServerPort=" + mInComingServerPort
                + ", mInComingServerUseSSL=" + mInComingServerUseSSL
                + ", mInComingServerUseTLS=" + mInComingServerUseTLS
                + ", mInComingPathPrefix=" + HwUtils.convertAddress(mInComingPathPrefix)
                + ", mOutGoingProtocol='" + mOutGoingProtocol + '\''
                + ", mOutGoingServerAcceptAllCertificates=" + mOutGoingServerAcceptAllCertificates
                + ", mOutGoingServerAddress='" + HwUtils.convertAddress(mOutGoingServerAddress) + '\''
                + ", mOutGoingServerLogin='" + HwUtils.convertAddress(mOutGoingServerLogin) + '\''
                + ", mOutGoingServerPassword='" + HwUtils.convertAddress(mOutGoingServerPassword) + '\''
                + ", mOutGoingServerPort=" + mOutGoingServerPort
                + ", mOutGoingServerUseSSL=" + mOutGoingServerUseSSL
                + ", mOutGoingServerUseTLS=" + mOutGoingServerUseTLS
                + ", mSignature='" + HwUtils.convertAddress(mSignature) + '\''
                + ", mSenderName='" + HwUtils.convertAddress(mSenderName) + '\''
                + ", mIsDefault='" + mIsDefault + '\''
                + ", mFromComponentName=" + HwUtils.convertAddress(mFromComponentName) + '}';
    }

    /**
     * Exact class comparison with getClass makes an instance never equal to a subclass instance,
     * even with identical fields.
     */
    @Override
    public boolean equals(Object obj) {
        // The log names the class check, but the branch also covers a null argument.
        if (null == obj || obj.getClass() != getClass()) {
            LogUtils.i("HwEmailMDM->EmailAccount->", "emailaccount not equal because class");
            return false;
        } else {
            EmailAccount emailAccount = (EmailAccount) obj;
            // All 22 fields take part, including signature, sender name, default flag and
            // component name; TextUtils.equals treats two nulls as equal. It uses the same
            // ordering as the other overload, so a difference in any one field makes the whole
            // result false.
            return TextUtils.equals(this.mEmailAddress, emailAccount.mEmailAddress)
                    && TextUtils.equals(this.mInComingProtocol, emailAccount.mInComingProtocol)
                    && TextUtils.equals(this.mInComingServerAcceptAllCertificates,
                            emailAccount.mInComingServerAcceptAllCertificates)
                    && TextUtils.equals(this.mInComingServerAddress, emailAccount.mInComingServerAddress)
                    && TextUtils.equals(this.mInComingServerLogin, emailAccount.mInComingServerLogin)
                    && TextUtils.equals(this.mInComingServerPassword, emailAccount.mInComingServerPassword)
                    && TextUtils.equals(this.mInComingServerPort, emailAccount.mInComingServerPort)
                    && TextUtils.equals(this.mInComingServerUseSSL, emailAccount.mInComingServerUseSSL)
                    && TextUtils.equals(this.mInComingServerUseTLS, emailAccount.mInComingServerUseTLS)
                    && TextUtils.equals(this.mInComingPathPrefix, emailAccount.mInComingPathPrefix)
                    && TextUtils.equals(this.mOutGoingProtocol, emailAccount.mOutGoingProtocol)
                    && TextUtils.equals(this.mOutGoingServerAcceptAllCertificates,
                            emailAccount.mOutGoingServerAcceptAllCertificates)
                    && TextUtils.equals(this.mOutGoingServerAddress, emailAccount.mOutGoingServerAddress)
                    && TextUtils.equals(this.mOutGoingServerLogin, emailAccount.mOutGoingServerLogin)
                    && TextUtils.equals(this.mOutGoingServerPassword, emailAccount.mOutGoingServerPassword)
                    && TextUtils.equals(this.mOutGoingServerPort, emailAccount.mOutGoingServerPort)
                    && TextUtils.equals(this.mOutGoingServerUseSSL, emailAccount.mOutGoingServerUseSSL)
                    && TextUtils.equals(this.mOutGoingServerUseTLS, emailAccount.mOutGoingServerUseTLS)
                    && TextUtils.equals(this.mSignature, emailAccount.mSignature)
                    && TextUtils.equals(this.mSenderName, emailAccount.mSenderName)
                    && TextUtils.equals(this.mIsDefault, emailAccount.mIsDefault)
                    && TextUtils.equals(this.mFromComponentName, emailAccount.mFromComponentName);
        }
    }

    /**
     * Writes every field under a key equal to its Java field name, which is exactly what fromJson
     * reads, so toJson followed by fromJson reproduces equal objects. The passwords are included
     * as stored.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Null fields become "" so fromJson's getString finds a string for every key instead
            // of reading JSON null.
            jsonObject.put("mEmailAddress", this.mEmailAddress == null ? "" : this.mEmailAddress);
            jsonObject.put("mInComingProtocol", this.mInComingProtocol == null ? "" : this.mInComingProtocol);
            jsonObject.put("mInComingServerAcceptAllCertificates",
                    this.mInComingServerAcceptAllCertificates == null ? ""
                            : this.mInComingServerAcceptAllCertificates);
            jsonObject.put("mInComingServerAddress",
                    this.mInComingServerAddress == null ? "" : this.mInComingServerAddress);
            jsonObject.put("mInComingServerLogin",
                    this.mInComingServerLogin == null ? "" : this.mInComingServerLogin);
            jsonObject.put("mInComingServerPassword",
                    this.mInComingServerPassword == null ? "" : this.mInComingServerPassword);
            jsonObject.put("mInComingServerPort", this.mInComingServerPort == null ? "" : this.mInComingServerPort);
            jsonObject.put("mInComingServerUseSSL",
                    this.mInComingServerUseSSL == null ? "" : this.mInComingServerUseSSL);
            jsonObject.put("mInComingServerUseTLS",
                    this.mInComingServerUseTLS == null ? "" : this.mInComingServerUseTLS);
            jsonObject.put("mInComingPathPrefix", this.mInComingPathPrefix == null ? "" : this.mInComingPathPrefix);
            jsonObject.put("mOutGoingProtocol", this.mOutGoingProtocol == null ? "" : this.mOutGoingProtocol);
            jsonObject.put("mOutGoingServerAcceptAllCertificates",
                    this.mOutGoingServerAcceptAllCertificates == null ? ""
                            : this.mOutGoingServerAcceptAllCertificates);
            jsonObject.put("mOutGoingServerAddress",
                    this.mOutGoingServerAddress == null ? "" : this.mOutGoingServerAddress);
            jsonObject.put("mOutGoingServerLogin",
                    this.mOutGoingServerLogin == null ? "" : this.mOutGoingServerLogin);
            jsonObject.put("mOutGoingServerPassword",
                    this.mOutGoingServerPassword == null ? "" : this.mOutGoingServerPassword);
            jsonObject.put("mOutGoingServerPort", this.mOutGoingServerPort == null ? "" : this.mOutGoingServerPort);
            jsonObject.put("mOutGoingServerUseSSL",
                    this.mOutGoingServerUseSSL == null ? "" : this.mOutGoingServerUseSSL);
            jsonObject.put("mOutGoingServerUseTLS",
                    this.mOutGoingServerUseTLS == null ? "" : this.mOutGoingServerUseTLS);
            jsonObject.put("mSignature", this.mSignature == null ? "" : this.mSignature);
            jsonObject.put("mSenderName", this.mSenderName == null ? "" : this.mSenderName);
            jsonObject.put("mIsDefault", this.mIsDefault == null ? "" : this.mIsDefault);
            jsonObject.put("mFromComponentName", this.mFromComponentName == null ? "" : this.mFromComponentName);
        } catch (JSONException e) {
            LogUtils.w("HwEmailMDM->EmailAccount->", "Exception while serializing EmailAccount JSONException.");
        }
        return jsonObject.toString();
    }

    /**
     * Fields are read in declaration order; a JSONException from malformed input or a missing key
     * stops at that key, so earlier fields keep the parsed values and later ones keep the "" from
     * the no-arg constructor. For example, input lacking "mSignature" yields an object with every
     * connection field set but an empty signature, sender name, default flag and component name.
     */
    public static EmailAccount fromJson(String jsonBlob) {
        EmailAccount account = new EmailAccount();

        try {
            JSONObject jsonObject = new JSONObject(jsonBlob);

            // JSONObject.getString also accepts non-string values and converts them to strings, so
            // a port stored as the number 993 still arrives as "993".
            account.mEmailAddress = jsonObject.getString("mEmailAddress");
            account.mInComingProtocol = jsonObject.getString("mInComingProtocol");
            account.mInComingServerAcceptAllCertificates = jsonObject
                    .getString("mInComingServerAcceptAllCertificates");
            account.mInComingServerAddress = jsonObject.getString("mInComingServerAddress");
            account.mInComingServerLogin = jsonObject.getString("mInComingServerLogin");
            account.mInComingServerPassword = jsonObject.getString("mInComingServerPassword");
            account.mInComingServerPort = jsonObject.getString("mInComingServerPort");
            account.mInComingServerUseSSL = jsonObject.getString("mInComingServerUseSSL");
            account.mInComingServerUseTLS = jsonObject.getString("mInComingServerUseTLS");
            account.mInComingPathPrefix = jsonObject.getString("mInComingPathPrefix");
            account.mOutGoingProtocol = jsonObject.getString("mOutGoingProtocol");
            account.mOutGoingServerAcceptAllCertificates = jsonObject
                    .getString("mOutGoingServerAcceptAllCertificates");
            account.mOutGoingServerAddress = jsonObject.getString("mOutGoingServerAddress");
            account.mOutGoingServerLogin = jsonObject.getString("mOutGoingServerLogin");
            account.mOutGoingServerPassword = jsonObject.getString("mOutGoingServerPassword");
            account.mOutGoingServerPort = jsonObject.getString("mOutGoingServerPort");
            account.mOutGoingServerUseSSL = jsonObject.getString("mOutGoingServerUseSSL");
            account.mOutGoingServerUseTLS = jsonObject.getString("mOutGoingServerUseTLS");
            account.mSignature = jsonObject.getString("mSignature");
            account.mSenderName = jsonObject.getString("mSenderName");
            account.mIsDefault = jsonObject.getString("mIsDefault");
            account.mFromComponentName = jsonObject.getString("mFromComponentName");
        } catch (JSONException e) {
            LogUtils.w("HwEmailMDM->EmailAccount->", "Exception while deserializing EmailAccount JSONException.");
        }
        return account;
    }

    /**
     * Compares this configuration, field by field, with an existing Account: address first, then
     * the receive HostAuth, then the send HostAuth, and the path prefix last. It returns false at
     * the first mismatch and logs which field differed. Signature, sender name, default flag and
     * component name are not checked. The receive HostAuth is fetched before the send one, and the
     * send one is fetched only after every receive check has passed.
     */
    public boolean hasSameLoginParams(Account account, Context context) {
        // Both accounts are logged in full before comparing, so the log shows the two sides behind
        // any mismatch message that follows.
        LogUtils.i("HwEmailMDM->EmailAccount->", " account =" + toString());
        LogUtils.i("HwEmailMDM->EmailAccount->", " exist account =" + account.toString());
        if (!MDMUtils.equals(this.mEmailAddress, account.mEmailAddress)) {
            LogUtils.i("HwEmailMDM->EmailAccount->", " emailaccount dont same beacuse mEmailAddress");
            return false;
        }
        HostAuth hostAuthRecv = account.getOrCreateHostAuthRecv(context);
        LogUtils.i("HwEmailMDM->EmailAccount->", " exist accountHostAuthRecv =" + hostAuthRecv.toString());
        // The protocol is compared ignoring case, so "IMAP" matches "imap"; calling
        // equalsIgnoreCase on this field requires it to be non-null.
        if (!this.mInComingProtocol.equalsIgnoreCase(hostAuthRecv.mProtocol)) {
            LogUtils.i("HwEmailMDM->EmailAccount->", " emailaccount dont same beacuse mInComingProtocol");
            return false;
        } else {
            boolean inComingTrustAllServer = hostAuthRecv.shouldTrustAllServerCerts();
            // The HostAuth booleans are turned into "1" or "0" before comparing, so a stored value
            // such as "true" or "" never matches even when the flag agrees.
            if (!MDMUtils.equals(this.mInComingServerAcceptAllCertificates,
                    inComingTrustAllServer ? "1" : "0")) {
                LogUtils.i("HwEmailMDM->EmailAccount->", " emailaccount dont same beacuse inComingTrustAllServer");
                return false;
            } else if (!MDMUtils.equals(this.mInComingServerAddress, hostAuthRecv.mAddress)) {
                LogUtils.i("HwEmailMDM->EmailAccount->", " emailaccount dont same beacuse mInComingServerAddress");
                return false;
            } else if (!MDMUtils.equals(this.mInComingServerLogin, hostAuthRecv.mLogin)) {
                LogUtils.i("HwEmailMDM->EmailAccount->", " emailaccount dont same beacuse mInComingServerLogin");
                return false;
            } else if (!MDMUtils.equals(this.mInComingServerPassword, hostAuthRecv.mPassword)) {
                LogUtils.i("HwEmailMDM->EmailAccount->", " emailaccount dont same beacuse mInComingServerPassword");
                return false;
            } else if (!MDMUtils.equals(this.mInComingServerPort, Integer.toString(hostAuthRecv.mPort))) {
                LogUtils.i("HwEmailMDM->EmailAccount->", " emailaccount dont same beacuse mInComingServerPort");
                return false;
            } else {
                boolean inComingUseSsl = hostAuthRecv.shouldUseSsl();
                if (!MDMUtils.equals(this.mInComingServerUseSSL, inComingUseSsl ? "1" : "0")) {
                    LogUtils.i("HwEmailMDM->EmailAccount->", " emailaccount dont same beacuse inComingUseSsl");
                    return false;
                } else {
                    // TLS is read directly from the FLAG_TLS bit of mFlags, while SSL and
                    // trust-all use HostAuth helper methods.
                    boolean inComingUseTls = (hostAuthRecv.mFlags & HostAuth.FLAG_TLS) != 0;
                    if (!MDMUtils.equals(this.mInComingServerUseTLS, inComingUseTls ? "1" : "0")) {
                        LogUtils.i("HwEmailMDM->EmailAccount->", " emailaccount dont same beacuse inComingUseTls");
                        return false;
                    } else {
                        HostAuth hostAuthSend = account.getOrCreateHostAuthSend(context);
                        LogUtils.i("HwEmailMDM->EmailAccount->", " exist accountHostAuthSend ="
                                + hostAuthSend.toString());
                        // An Account built by toAccount always carries "smtp" here, so such an
                        // account matches only when mOutGoingProtocol is "smtp" in any case.
                        if (!this.mOutGoingProtocol.equalsIgnoreCase(hostAuthSend.mProtocol)) {
                            LogUtils.i("HwEmailMDM->EmailAccount->", " emailaccount dont same beacuse mOutGoingProtocol");
                            return false;
                        } else {
                            boolean outGoingTrustAllServer = hostAuthSend.shouldTrustAllServerCerts();
                            if (!MDMUtils.equals(this.mOutGoingServerAcceptAllCertificates,
                                    outGoingTrustAllServer ? "1" : "0")) {
                                LogUtils.i("HwEmailMDM->EmailAccount->",
                                        " emailaccount dont same beacuse mOutGoingServerAcceptAllCertificates");
                                return false;

                            } else if (!MDMUtils.equals(this.mOutGoingServerAddress, hostAuthSend.mAddress)) {
                                LogUtils.i("HwEmailMDM->EmailAccount->", " emailaccount dont same beacuse mOutGoingServerAddress");
                                return false;

                            } else if (!MDMUtils.equals(this.mOutGoingServerLogin, hostAuthSend.mLogin)) {
                                LogUtils.i("HwEmailMDM->EmailAccount->", " emailaccount dont same beacuse mOutGoingServerLogin");
                                return false;

                            } else if (!MDMUtils.equals(this.mOutGoingServerPassword, hostAuthSend.mPassword)) {
                                LogUtils.i("HwEmailMDM->EmailAccount->",
                                        " emailaccount dont same beacuse mOutGoingServerPassword");
                                return false;
                            } else if (!MDMUtils.equals(this.mOutGoingServerPort,
                                    Integer.toString(hostAuthSend.mPort))) {
                                LogUtils.i("HwEmailMDM->EmailAccount->", " emailaccount dont same beacuse mOutGoingServerPort");
                                return false;
                            } else {
                                boolean outGoingUseSsl = hostAuthSend.shouldUseSsl();
                                if (!MDMUtils.equals(this.mOutGoingServerUseSSL, outGoingUseSsl ? "1" : "0")) {
                                    LogUtils.i("HwEmailMDM->EmailAccount->",
                                            " emailaccount dont same beacuse mOutGoingServerUseSSL");
                                    return false;
                                } else {
                                    boolean outGoingUseTls = (hostAuthSend.mFlags & HostAuth.FLAG_TLS) != 0;
                                    if (!MDMUtils.equals(this.mOutGoingServerUseTLS, outGoingUseTls ? "1" : "0")) {
                                        LogUtils.i("HwEmailMDM->EmailAccount->",
                                                " emailaccount dont same beacuse mOutGoingServerUseTLS");
                                        return false;
                                    } else if (!MDMUtils.equals("/" + this.mInComingPathPrefix, hostAuthRecv.mDomain)) {
                                        LogUtils.i("HwEmailMDM->EmailAccount->",
                                                " emailaccount dont same beacuse mInComingPathPrefix");
                                        return false;
                                    } else {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares this with another instance on the 18 connection fields only: the address and every
     * incoming and outgoing server setting. Signature, sender name, default flag and component
     * name are ignored. Unlike the Account overload, the protocols here must match exactly,
     * including case.
     */
    public boolean hasSameLoginParams(EmailAccount account) {
        if (account == null) {
            return false;
        }
        // The same reference is reported as matching without comparing fields.
        if (account == this) {
            return true;
        }
        return TextUtils.equals(this.mEmailAddress, account.mEmailAddress)
                && TextUtils.equals(this.mInComingProtocol, account.mInComingProtocol)
                && TextUtils.equals(this.mInComingServerAcceptAllCertificates,
                        account.mInComingServerAcceptAllCertificates)
                && TextUtils.equals(this.mInComingServerAddress, account.mInComingServerAddress)
                && TextUtils.equals(this.mInComingServerLogin, account.mInComingServerLogin)
                && TextUtils.equals(this.mInComingServerPassword, account.mInComingServerPassword)
                && TextUtils.equals(this.mInComingPathPrefix, account.mInComingPathPrefix)
                && TextUtils.equals(this.mInComingServerPort, account.mInComingServerPort)
                && TextUtils.equals(this.mInComingServerUseSSL, account.mInComingServerUseSSL)
                && TextUtils.equals(this.mInComingServerUseTLS, account.mInComingServerUseTLS)
                && TextUtils.equals(this.mOutGoingProtocol, account.mOutGoingProtocol)
                && TextUtils.equals(this.mOutGoingServerAcceptAllCertificates,
                        account.mOutGoingServerAcceptAllCertificates)
                && TextUtils.equals(this.mOutGoingServerAddress, account.mOutGoingServerAddress)
                && TextUtils.equals(this.mOutGoingServerLogin, account.mOutGoingServerLogin)
                && TextUtils.equals(this.mOutGoingServerPassword, account.mOutGoingServerPassword)
                && TextUtils.equals(this.mOutGoingServerPort, account.mOutGoingServerPort)
                && TextUtils.equals(this.mOutGoingServerUseSSL, account.mOutGoingServerUseSSL)
                && TextUtils.equals(this.mOutGoingServerUseTLS, account.mOutGoingServerUseTLS);
    }

    /**
     * Also overwrites both server logins with the address, so a login that differs from the
     * address must be assigned after this call.
     */
    public void setEmailAddress(String emailAddress) {
        this.mEmailAddress = emailAddress;
        mInComingServerLogin = emailAddress;
        mOutGoingServerLogin = emailAddress;
    }

    /**
     * One password is used for both the receive and send servers.
     */
    public void setPassword(String password) {
        this.mInComingServerPassword = password;
        this.mOutGoingServerPassword = password;
    }

    /**
     * An empty or null sender name falls back to the email address; a non-empty one passes through
     * MDMUtils.getStringInMaxLenth first.
     */
    private void setSenderName(Account account) {
        if (null == account) {
            LogUtils.w("HwEmailMDM->EmailAccount->", "setSignature->account is null, return!");
            return;
        }

        if (!TextUtils.isEmpty(mSenderName)) {
            account.setSenderName(MDMUtils.getStringInMaxLenth(mSenderName));
        } else {
            account.setSenderName(this.mEmailAddress);
        }
    }

    /**
     * An empty or null signature falls back to SignatureHelper's default signature, which it
     * builds from the application context, so this depends on EmailApplication.getApplication()
     * returning the app.
     */
    private void setSignature(Account account) {
        if (null == account) {
            LogUtils.w("HwEmailMDM->EmailAccount->", "setSignature->account is null, return!");
            return;
        }

        if (!TextUtils.isEmpty(mSignature)) {
            account.setSignature(MDMUtils.getStringInMaxLenth(mSignature));
        } else {
            account.setSignature(SignatureHelper.getEmailDefaultSignature(EmailApplication.getApplication()));
        }
    }

    /**
     * Builds a new Account from the strings. Both ports must parse as integers; an empty port,
     * which is the default for a missing Bundle key, makes Integer.parseInt throw
     * NumberFormatException before either HostAuth is attached. Null logins and passwords are
     * replaced with "" in this object's own fields, so the call mutates the object it reads.
     */
    public Account toAccount() {
        // Accumulates the receive connection flags; despite the prefix, it is a local variable and
        // not a field.
        int mInSsl = 0;
        Account account = new Account();

        account.setEmailAddress(mEmailAddress);
        // The display name is the email address, regardless of the sender name.
        account.setDisplayName(mEmailAddress);

        setSenderName(account);
        setSignature(account);

        // "1".equals(...) stays false for a null field rather than throwing.
        boolean isDefaultAccount = "1".equals(mIsDefault);
        account.setDefaultAccount(isDefaultAccount);
        if (null == mInComingServerLogin) {
            mInComingServerLogin = "";
        }
        if (null == mInComingServerPassword) {
            mInComingServerPassword = "";
        }

        int inPort = Integer.parseInt(mInComingServerPort);

        // Connection flags: 1 = SSL, 2 = TLS, 8 = trust all certificates
        if ("1".equals(mInComingServerUseSSL)) {
            mInSsl |= 1;
        } else if ("1".equals(mInComingServerUseTLS)) {
            mInSsl |= 2;
        }

        if ("1".equals(mInComingServerAcceptAllCertificates)) {
            mInSsl |= 8;
        }

        HostAuth hostAuthRecv = new HostAuth();
        hostAuthRecv.setLogin(mInComingServerLogin, mInComingServerPassword);
        hostAuthRecv.setConnection(mInComingProtocol, mInComingServerAddress, inPort, mInSsl);
        // hasSameLoginParams(Account, Context) later checks this domain against "/" +
        // mInComingPathPrefix, so the two places must add the slash the same way.
        hostAuthRecv.mDomain = "/" + mInComingPathPrefix;

        if (null == mOutGoingServerLogin) {
            mOutGoingServerLogin = "";
        }
        if (null == mOutGoingServerPassword) {
            mOutGoingServerPassword = "";
        }

        // Parsed after the receive HostAuth is built; a bad outgoing port therefore throws after
        // the incoming fields have already been normalised.
        int outPort = Integer.parseInt(mOutGoingServerPort);
        int mOutSsl = 0;
        // Uses the same packing as the receive flags: SSL takes precedence over TLS, and
        // accept-all adds 8 on top of either.
        if ("1".equals(mOutGoingServerUseSSL)) {
            mOutSsl |= 1;
        } else if ("1".equals(mOutGoingServerUseTLS)) {
            mOutSsl |= 2;
        }

        if ("1".equals(mOutGoingServerAcceptAllCertificates)) {
            mOutSsl |= 8;
        }

        HostAuth hostAuthSend = new HostAuth();
        hostAuthSend.setLogin(mOutGoingServerLogin, mOutGoingServerPassword);
        // The protocol is always "smtp", whatever mOutGoingProtocol holds.
        hostAuthSend.setConnection("smtp", mOutGoingServerAddress, outPort, mOutSsl);

        // The HostAuth objects are only attached to the account here and are not saved by this
        // method.
        account.mHostAuthRecv = hostAuthRecv;
        account.mHostAuthSend = hostAuthSend;

        // Runs last, after the host auths are attached, and sets a fixed interval of 15 on every
        // Account built here.
        setSyncInterval(account);
        return account;
    }

    /**
     * The null guard only logs and returns; toAccount always passes the Account it has just
     * created.
     */
    private void setSyncInterval(Account account) {
        if (null == account) {
            LogUtils.i("HwEmailMDM->EmailAccount->", "setSyncInterval->account is null, return!");
            return;
        }
        account.setSyncInterval(15);
    }

    public static final class EmailAccountColumns {
    }

    /**
     * Checks only the incoming password; whitespace-only counts as empty, for example "   " trims
     * to "" and gives true. The field must be non-null, since trim() is called on it directly.
     */
    public boolean isPasswordEmpty() {
        return TextUtils.isEmpty(this.mInComingServerPassword.trim());
    }
}
