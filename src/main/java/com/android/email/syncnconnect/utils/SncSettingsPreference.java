/*
 * Keeps Sync-n-Connect settings in a private SharedPreferences file and mirrors each value in a
 * static volatile cache field. initializePreference must run first, because every getter and
 * setter uses the reader and the single shared editor it creates. Getters load a value from the
 * file only while its cache field is null and then serve the cache. Setters update the cache and
 * commit the file at once, all under one lock. clear empties both layers, and
 * updateGetTokenSuccess stores a token response and moves the provisioning state to 3.
 */
package com.android.email.syncnconnect.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.email.Email;
import com.android.email.EmailLog;
import com.android.email.syncnconnect.vo.GetTokenResponseVO;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;

/**
 *Snc related Preferences
 */

public class SncSettingsPreference {

    /**
     * Keys in the preference file; each getter/setter pair below reads and writes one of them, so
     * renaming a string leaves values already stored under the old key unreachable.
     */
    public static final String KEY_PIN_LABEL = "PIN_KEY";
    public static final String KEY_AUTH_TOKEN_LABEL = "AUTH_TOKEN";
    public static final String KEY_TOKEN_EXPIRY_DATE_LABEL = "EXPIRY_DATE";
    public static final String KEY_SNC_VALIDATE_TOKEN = "validateToken";
    public static final String KEY_SNC_MDN = "MDN";
    public static final String KEY_SNC_PIN_EXPIRY_DATE = "PIN_EXPIRY_DATE";
    public static final String KEY_SNC_REGISTERED = "isRegistered";
    public static final String KEY_SNC_PASSWORD_UPDATED = "snc_password_updation_done";
    public static final String KEY_SNC_ICON_FETCH_DONE = "snc_icon_fetch_done";
    public static final String KEY_SNC_MAIL_CONFIG_DONE = "update_eas_profile_done";
    public static final String KEY_SNC_EAS_ACCOUNTS_COUNT = "eas_accounts_count";
    public static final String KEY_SNC_IMAP_SERVER_IP = "snc_imap_server_ip";
    public static final String KEY_SNC_IMAP_SERVER_PORT = "snc_imap_server_port";
    public static final String KEY_SNC_SMTP_SERVER_IP = "snc_smtp_server_ip";
    public static final String KEY_SNC_SMTP_SERVER_PORT = "snc_smtp_server_port";
    public static final String KEY_SNC_SERVER_URL = "snc_server_url";
    public static final String KEY_SNC_PROVISIONING_STATE = "ProvisioningState";
    public static final String KEY_SNC_IMAP_SERVER_FLAGS = "snc_imap_server_flags";
    public static final String KEY_SNC_SMTP_SERVER_FLAGS = "snc_smtp_server_flags";
    public static final String KEY_SNC_EXPECTING_SMS = "isSMSExpected";
    public static final String KEY_SNC_TEST_BUILD = "snc_test_server";
    public static final String KEY_SNC_UPDATE_ENDPOINT_DONE_FLAG = "snc_update_endpoint_done";
    public static final String KEY_SNC_MDN_CHECK_DONE_FLAG = "snc_mdn_check_status";
    public static final String KEY_SNC_SYNCNCONNECT_RESTORE_DONE_FLAG = "snc_restore_flow_done";
    public static final String KEY_SNC_SYNCNCONNECT_INITIAL_PROVISIONING_STATUS = "initial_provisioning_status";

    /**
     * Set by initializePreference; until then both are null and any getter or setter throws a
     * NullPointerException. The one editor is shared by all setters, so puts from different
     * callers accumulate in it until the next commit.
     */
    private static SharedPreferences mPrefReader = null;
    private static SharedPreferences.Editor mPrefWriter = null;
    /**
     * Guards the cache fields and the shared editor; Java monitors are reentrant, which lets
     * updateGetTokenSuccess call setProvisioningState while it already holds this lock.
     */
    private static Object mLock = new Object();
    /**
     * Caches use boxed or reference types so that null means not yet loaded; a getter whose key is
     * absent and whose default is null keeps finding null and reads the file again on every call.
     */
    private static volatile String mAuthToken;
    private static volatile String mTokenExpiryDate;
    private static volatile String mPinExpiryDate;
    private static volatile String mPin;
    private static volatile Integer mUpdateProfileStatus;
    private static volatile Boolean mIsRegistered;
    private static volatile Boolean mIsSncPasswordUpdationDone;
    private static volatile Boolean mIsSncIconFetchDone;
    private static volatile Boolean mIsTokenValid;
    private static volatile String mMdn;
    private static volatile Integer mEasAccountsCount;
    private static volatile String mSncSmtpServerIp;
    private static volatile Integer mSncSmtpServerPort;
    private static volatile String mSncImapServerIp;
    private static volatile Integer mSncImapServerPort;
    private static volatile String mSncServerUrl;
    private static volatile String mSncImapServerFlags;
    private static volatile String mSncSmtpServerFlags;
    private static volatile Integer mProvisioningState;
    private static volatile Boolean mIsSMSExpected;
    private static volatile Boolean mIsSncTestServer;
    private static volatile String mSncUpdateEndpointDone;
    private static volatile Boolean mdnCheckStatus;
    private static volatile Boolean mIsSncRestoreFlowDone;
    private static volatile String mDecryptionKey;
    private static volatile String mDecryptionAlgo;
    private static volatile Integer mSimChangeEvent;
    private static volatile Boolean mInitialProvisioningStatus;

    /**
     * Initialize the preference.
     */
    public static void initializePreference(Context context) {

       // Creates the reader and editor together so the editor always belongs to the same file;
       // calling this again replaces both, and puts not yet committed on the old editor are lost,
       // while cached values are kept.
       synchronized (mLock) {
             mPrefReader =
                    context.getSharedPreferences("snc_settings_preferences",Context.MODE_PRIVATE);
             mPrefWriter = mPrefReader.edit();
       }
   }

    /**
     * Resets every cache field to null so each getter reloads from the file, then wipes the file;
     * afterwards getters return their coded defaults, for example getSncImapServerPort gives 2682
     * and isRegistered gives false.
     */
    public static void clear(Context context) {
        synchronized (mLock) {
            mPinExpiryDate = null;
            mSncImapServerPort = null;
            mSncImapServerFlags = null;
            mPin = null;
            mIsSncIconFetchDone = null;
            mUpdateProfileStatus = null;
            mIsRegistered = null;
            mSncServerUrl = null;
            mIsSncPasswordUpdationDone = null;
            mMdn = null;
            mSncSmtpServerIp = null;
            mSncImapServerIp = null;
            mdnCheckStatus = null;
            mTokenExpiryDate = null;
            mIsSncRestoreFlowDone = null;
            mSncSmtpServerPort = null;
            mIsTokenValid = null;
            mAuthToken = null;
            mEasAccountsCount = null;
            mProvisioningState = null;
            mIsSMSExpected = null;
            mSncSmtpServerFlags = null;
            mIsSncTestServer = null;
            mDecryptionKey = null;
            mDecryptionAlgo = null;
            mSncUpdateEndpointDone = null;
            mSimChangeEvent = null;
            mInitialProvisioningStatus = null;
            mPrefWriter.clear();
            // commit writes the emptied file synchronously before returning.
            mPrefWriter.commit();
        }
    }

    public static String getPinExpiryDate() {
        synchronized (mLock) {
            // Lazy load: returns the stored string, or null when absent, in which case the cache
            // stays empty and the next call reads the file again.
            if (mPinExpiryDate == null) {
                mPinExpiryDate = mPrefReader.getString(KEY_SNC_PIN_EXPIRY_DATE, null);
            }
            return mPinExpiryDate;
        }
    }
    public static void setPinExpiryDate(final String pinExpiryDate) {
        synchronized (mLock) {
            mPinExpiryDate = pinExpiryDate;
            // Each setter changes the cache and the file inside the same lock, so no getter can
            // interleave between the two; passing null to putString removes the key from the file.
            mPrefWriter.putString(KEY_SNC_PIN_EXPIRY_DATE, pinExpiryDate);
            mPrefWriter.commit();
        }
    }    public static int getSncImapServerPort() {
        synchronized (mLock) {
            if (mSncImapServerPort == null) {
                // Defaults to 2682 when no port was stored; the cached Integer unboxes to int on
                // return.
                mSncImapServerPort = mPrefReader.getInt(KEY_SNC_IMAP_SERVER_PORT, 2682);
            }
            return mSncImapServerPort;
        }
    }
    public static void setSncImapServerPort(final int port) {
        synchronized (mLock) {
            mSncImapServerPort = port;
            mPrefWriter.putInt(KEY_SNC_IMAP_SERVER_PORT, port);
            mPrefWriter.commit();
        }
    }
    public static String getSncImapServerFlags() {
        synchronized (mLock) {
            if (mSncImapServerFlags == null) {
                // Defaults to "+ssl+" when no flags were stored, the same default the SMTP flags
                // getter uses.
                mSncImapServerFlags = mPrefReader.getString(KEY_SNC_IMAP_SERVER_FLAGS,
                        "+ssl+");
            }
            return mSncImapServerFlags;
        }
    }

    public static void setSncImapServerFlags(final String sncImapServerFlags) {
        synchronized (mLock) {
            mSncImapServerFlags = sncImapServerFlags;
            mPrefWriter.putString(KEY_SNC_IMAP_SERVER_FLAGS, sncImapServerFlags);
            mPrefWriter.commit();
        }
    }


    public static String getPin() {
        synchronized (mLock) {
            if(mPin == null) {
                mPin = mPrefReader.getString(KEY_PIN_LABEL, null);
            }
            return mPin;
        }
    }
    public static void setPin(final String pin) {
        synchronized (mLock) {
            mPin = pin;
            mPrefWriter.putString(KEY_PIN_LABEL, pin);
            mPrefWriter.commit();
        }
    }
    public static void setSncIconFetchDone(final boolean sncIconFetchDone){
        synchronized (mLock) {
            mIsSncIconFetchDone = sncIconFetchDone;
            mPrefWriter.putBoolean(KEY_SNC_ICON_FETCH_DONE, sncIconFetchDone);
            mPrefWriter.commit();
        }
    }
    public static int getUpdateProfileStatus() {
        synchronized (mLock) {
            if (mUpdateProfileStatus == null) {
                // Defaults to 0 when the key is absent.
                mUpdateProfileStatus = mPrefReader.getInt(KEY_SNC_MAIL_CONFIG_DONE, 0);
            }
        }
        return mUpdateProfileStatus;
    }
    public static void setUpdateProfileStatus(final int updateProfileStatus) {
        synchronized (mLock) {
            mUpdateProfileStatus = updateProfileStatus;
            mPrefWriter.putInt(KEY_SNC_MAIL_CONFIG_DONE, updateProfileStatus);
            mPrefWriter.commit();
        }
    }
    public static boolean isRegistered() {
        synchronized (mLock) {
            if (mIsRegistered == null) {
                // An absent key reads as false, so a fresh or cleared store counts as
                // unregistered.
                mIsRegistered = mPrefReader.getBoolean(KEY_SNC_REGISTERED, false);
            }
            return mIsRegistered;
        }
    }
    public static void setRegistered(final boolean registered) {
        synchronized (mLock) {
            mIsRegistered = registered;
            mPrefWriter.putBoolean(KEY_SNC_REGISTERED, registered);
            mPrefWriter.commit();
        }
    }
    public static String getSncServerURL() {
        synchronized (mLock) {
            if (mSncServerUrl == null) {
                // Falls back to a built-in gateway address when no URL is stored; setSncServerURL
                // overrides it for all later calls.
                mSncServerUrl = mPrefReader.getString(KEY_SNC_SERVER_URL,
                        "https://gateway.example/icsProvisioningGateway");
            }
            return mSncServerUrl;
        }
    }
    public static void setSncServerURL(final String sncServerUrl) {
        synchronized (mLock) {
            mSncServerUrl = sncServerUrl;
            mPrefWriter.putString(KEY_SNC_SERVER_URL, sncServerUrl);
            mPrefWriter.commit();
        }
    }
    public static boolean isSncPasswordUpdationDone() {
        synchronized (mLock) {
            if (mIsSncPasswordUpdationDone == null) {
                mIsSncPasswordUpdationDone = mPrefReader.getBoolean(KEY_SNC_PASSWORD_UPDATED, false);
            }
            return mIsSncPasswordUpdationDone;
        }
    }
    public static void setSncPasswordUpdationDone(final boolean
            isSncPasswordUpdationDone) {
        synchronized (mLock) {
            mIsSncPasswordUpdationDone = isSncPasswordUpdationDone;
            mPrefWriter.putBoolean(KEY_SNC_PASSWORD_UPDATED, isSncPasswordUpdationDone);
            mPrefWriter.commit();
        }
    }
    public static String getMdn() {
        synchronized (mLock) {
            if (mMdn == null) {
                mMdn = mPrefReader.getString(KEY_SNC_MDN, null);
            }
            return mMdn;
        }
    }
    public static void setMdn(final String mdn) {
        synchronized (mLock) {
            mMdn = mdn;
            mPrefWriter.putString(KEY_SNC_MDN, mdn);
            mPrefWriter.commit();
        }
    }
    public static String getSncSmtpServerIp() {
        synchronized (mLock) {
            if (mSncSmtpServerIp == null) {
                // Falls back to a built-in host name when nothing is stored.
                mSncSmtpServerIp = mPrefReader.getString(KEY_SNC_SMTP_SERVER_IP,
                        "smtp.mail.example");
            }
            return mSncSmtpServerIp;
        }
    }
    public static void setSncSmtpServerIp(final String sncSmtpServerIp) {
        synchronized (mLock) {
            mSncSmtpServerIp = sncSmtpServerIp;
            mPrefWriter.putString(KEY_SNC_SMTP_SERVER_IP, sncSmtpServerIp);
            mPrefWriter.commit();
        }
    }

    public static String getSncImapServerIp() {
        synchronized (mLock) {
            if (mSncImapServerIp == null) {
                // Falls back to a built-in host name when nothing is stored.
                mSncImapServerIp = mPrefReader.getString(KEY_SNC_IMAP_SERVER_IP,
                        "imap.mail.example");
            }
            return mSncImapServerIp;
        }
    }
    public static void setSncImapServerIp(final String sncImapServerIp) {
        synchronized (mLock) {
            mSncImapServerIp = sncImapServerIp;
            mPrefWriter.putString(KEY_SNC_IMAP_SERVER_IP, sncImapServerIp);
            mPrefWriter.commit();
        }
    }
    public static boolean getMdnCheckStatus() {
        synchronized (mLock) {
            if (mdnCheckStatus == null) {
                mdnCheckStatus = mPrefReader.getBoolean(KEY_SNC_MDN_CHECK_DONE_FLAG, false);
            }
            return mdnCheckStatus;
        }
    }
    public static void setMdnCheckStatus(final boolean flag) {
        synchronized (mLock) {
            mdnCheckStatus = flag;
            // Writes the field assigned just above, which equals flag.
            mPrefWriter.putBoolean(KEY_SNC_MDN_CHECK_DONE_FLAG, mdnCheckStatus);
            mPrefWriter.commit();
        }
    }
    public static String getTokenExpiryDate() {
        synchronized (mLock) {
            if (mTokenExpiryDate == null) {
                mTokenExpiryDate = mPrefReader.getString(KEY_TOKEN_EXPIRY_DATE_LABEL, null);
            }
            return mTokenExpiryDate;
        }
    }
    public static void setTokenExpiryDate(final String tokenExpiryDate) {
        synchronized (mLock) {
            mTokenExpiryDate = tokenExpiryDate;
            mPrefWriter.putString(KEY_TOKEN_EXPIRY_DATE_LABEL, tokenExpiryDate);
            mPrefWriter.commit();
        }
    }
    public static boolean isSncRestoreFlowDone() {
        synchronized (mLock) {
            if (mIsSncRestoreFlowDone == null) {
                mIsSncRestoreFlowDone = mPrefReader.getBoolean(
                        KEY_SNC_SYNCNCONNECT_RESTORE_DONE_FLAG, false);
            }
            return mIsSncRestoreFlowDone;
        }
    }
    public static void setSncRestoreFlowDone(final boolean isSncRestoreFlowDone) {
        synchronized (mLock) {
            mIsSncRestoreFlowDone = isSncRestoreFlowDone;
            mPrefWriter.putBoolean(KEY_SNC_SYNCNCONNECT_RESTORE_DONE_FLAG,
                    isSncRestoreFlowDone);
            mPrefWriter.commit();
        }
    }
    public static int getSncSmtpServerPort() {
        synchronized (mLock) {
            if (mSncSmtpServerPort == null) {
                // Defaults to 587 when no port was stored.
                mSncSmtpServerPort = mPrefReader.getInt(KEY_SNC_SMTP_SERVER_PORT, 587);
            }
            return mSncSmtpServerPort;
        }
    }
    public static void setSncSmtpServerPort(final int sncSmtpServerPort) {
        synchronized (mLock) {
            mSncSmtpServerPort = sncSmtpServerPort;
            mPrefWriter.putInt(KEY_SNC_SMTP_SERVER_PORT, sncSmtpServerPort);
            mPrefWriter.commit();
        }
    }
    public static boolean getValidateToken() {
        synchronized (mLock) {
            if (mIsTokenValid == null) {
                // Defaults to false, so a token does not count as validated until
                // setValidateToken(true) has run.
                mIsTokenValid = mPrefReader.getBoolean(KEY_SNC_VALIDATE_TOKEN, false);
            }
            return mIsTokenValid;
        }
    }
    public static void setValidateToken(final boolean isTokenValid) {
        synchronized (mLock) {
            mIsTokenValid = isTokenValid;
            mPrefWriter.putBoolean(KEY_SNC_VALIDATE_TOKEN, isTokenValid);
            mPrefWriter.commit();
        }
    }
    /**
     * This method gets auth token.
     */
    public static String getAuthToken() {
        // Returns the token stored by setAuthToken or updateGetTokenSuccess; while none exists it
        // returns null and reads the file on every call.
        synchronized (mLock) {
            if (mAuthToken == null) {
                mAuthToken = mPrefReader.getString(KEY_AUTH_TOKEN_LABEL, null);
            }
            return mAuthToken;
        }
    }
    public static void setAuthToken(final String token) {
        synchronized (mLock) {
            mAuthToken = token;
            mPrefWriter.putString(KEY_AUTH_TOKEN_LABEL, mAuthToken);
            mPrefWriter.commit();
        }
    }
    public static int getEasAccountsCount() {
        synchronized (mLock) {
            if (mEasAccountsCount == null) {
                mEasAccountsCount = mPrefReader.getInt(KEY_SNC_EAS_ACCOUNTS_COUNT, 0);
            }
            return mEasAccountsCount;
        }
    }
    public static void setEasAccountsCount(final int easAccountsCount) {
        synchronized (mLock) {
            mEasAccountsCount = easAccountsCount;
            mPrefWriter.putInt(KEY_SNC_EAS_ACCOUNTS_COUNT, easAccountsCount);
            mPrefWriter.commit();
        }
    }
    public static int getProvisioningState() {
        synchronized (mLock) {
            if (mProvisioningState == null) {
                // Defaults to -1 when no state was stored, a value that neither
                // isProvisioningStateVerified (2) nor isProvisioningStateActive (3) matches.
                mProvisioningState = mPrefReader.getInt(KEY_SNC_PROVISIONING_STATE, -1);
            }
            return mProvisioningState;
        }
    }
    public static void setProvisioningState(final int provisioningState) {
        synchronized (mLock) {
            // Logs the old and new values at error level before overwriting; the old value prints
            // as null if the state was never loaded or was cleared.
            EmailLog.e("SncSettingsPreference", "setProvisioningState: mProvisioningState "
                    + mProvisioningState + " to " + provisioningState);

            mProvisioningState = provisioningState;
            mPrefWriter.putInt(KEY_SNC_PROVISIONING_STATE, provisioningState);
            mPrefWriter.commit();
        }
    }
    public static boolean isSMSExpected() {
        synchronized (mLock) {
            if (mIsSMSExpected == null) {
                mIsSMSExpected = mPrefReader.getBoolean(KEY_SNC_EXPECTING_SMS, false);
            }
            return mIsSMSExpected;
        }
    }
    public static void setSMSExpected(final boolean isSMSExpected) {
        synchronized (mLock) {
            mIsSMSExpected = isSMSExpected;
            mPrefWriter.putBoolean(KEY_SNC_EXPECTING_SMS, isSMSExpected);
            mPrefWriter.commit();
        }
    }
    public static String getSncSmtpServerFlags() {
        synchronized (mLock) {
            if(mSncSmtpServerFlags == null){
                mSncSmtpServerFlags = mPrefReader.getString(KEY_SNC_SMTP_SERVER_FLAGS,
                        "+ssl+");
            }
            return mSncSmtpServerFlags;
        }
    }
    public static void setSncSmtpServerFlags(final String sncSmtpServerFlags){
        synchronized (mLock) {
            mSncSmtpServerFlags = sncSmtpServerFlags;
            mPrefWriter.putString(KEY_SNC_SMTP_SERVER_FLAGS, sncSmtpServerFlags);
            mPrefWriter.commit();
        }
    }
    public static boolean isSncTestServer() {
        synchronized (mLock) {
            if (mIsSncTestServer == null) {
                mIsSncTestServer = mPrefReader.getBoolean(KEY_SNC_TEST_BUILD, false);
            }
            return mIsSncTestServer;
        }
    }
    public static void setSncTestServer(final boolean isSncTestServer){
        synchronized (mLock) {
            mIsSncTestServer = isSncTestServer;
            mPrefWriter.putBoolean(KEY_SNC_TEST_BUILD, isSncTestServer);
            mPrefWriter.commit();
        }
    }

    public static String getSncUpdateEndpointDone() {
        synchronized (mLock) {
            if (null == mSncUpdateEndpointDone) {
                // Stored as a string marker, not a boolean; the result is null both when the key
                // was never set and when it was removed.
                mSncUpdateEndpointDone = mPrefReader.getString(
                        KEY_SNC_UPDATE_ENDPOINT_DONE_FLAG, null);
            }
            return mSncUpdateEndpointDone;
        }
    }
    public static void setSncUpdateEndpointDone(final String sncUpdateEndpointDone) {
        synchronized (mLock) {
            mSncUpdateEndpointDone = sncUpdateEndpointDone;
            mPrefWriter.putString(KEY_SNC_UPDATE_ENDPOINT_DONE_FLAG,
                    sncUpdateEndpointDone);
            mPrefWriter.commit();
        }
    }

    public static boolean isInitialProvisioningDone() {
        synchronized (mLock) {
            if (null == mInitialProvisioningStatus) {
                // Loads the persisted flag once, with false as the default.
                mInitialProvisioningStatus = mPrefReader.getBoolean(
                        KEY_SNC_SYNCNCONNECT_INITIAL_PROVISIONING_STATUS, false);
            }

            // While the flag is false, each call looks up the unified account, and finding one
            // persists true. For example, a first call with no account returns false; a later call
            // after the account exists writes and returns true, and later calls skip the lookup
            // until setInitialProvisioningStatus(false) or clear resets the flag.
            if (false == mInitialProvisioningStatus) {
                // Check the unified account
                Account unifiedAccount =
                        Account.restoreUnifiedAccount(Email.getEmailContext());
                if (null != unifiedAccount) {
                    mPrefWriter.putBoolean(KEY_SNC_SYNCNCONNECT_INITIAL_PROVISIONING_STATUS,true);
                    mPrefWriter.commit();
                    mInitialProvisioningStatus = true;
                }
            }
            return mInitialProvisioningStatus;
        }
    }
    /**
     * Setting false reopens the unified-account check in isInitialProvisioningDone, which flips
     * the flag back to true as soon as such an account exists.
     */
    public static void setInitialProvisioningStatus(final boolean initialProvisioningStatus){
        synchronized (mLock) {
            mInitialProvisioningStatus = initialProvisioningStatus;
            mPrefWriter.putBoolean(KEY_SNC_SYNCNCONNECT_INITIAL_PROVISIONING_STATUS,
                    initialProvisioningStatus);
            mPrefWriter.commit();
        }
    }

    /**
     * Stores the token and expiry from the response, marks password updation done, drops the
     * cached pin expiry, then sets provisioning state 3, the value isProvisioningStateActive
     * checks; newToken must be non-null.
     */
    public static void updateGetTokenSuccess(GetTokenResponseVO newToken) {
        synchronized (mLock) {
            mAuthToken = newToken.getToken();
            mTokenExpiryDate = newToken.getExpiryDate();
            mIsSncPasswordUpdationDone = true;
            mPinExpiryDate = null;

            // These puts are not committed here; the commit inside setProvisioningState persists
            // them together with the new state in one write.
            mPrefWriter.putString(KEY_AUTH_TOKEN_LABEL, mAuthToken);
            mPrefWriter.putString(KEY_TOKEN_EXPIRY_DATE_LABEL, mTokenExpiryDate);
            mPrefWriter.putBoolean(KEY_SNC_PASSWORD_UPDATED, mIsSncPasswordUpdationDone);

            setProvisioningState(3);
        }
    }

    public static boolean isProvisioningStateVerified() {
        // True only when the cached or stored state equals 2; the default of -1 gives false.
        return getProvisioningState() == 2;
    }

   public static boolean isProvisioningStateActive() {
       // True only for state 3, which updateGetTokenSuccess sets.
       return getProvisioningState() == 3;
   }
}
