/*
 * Handles device-management broadcasts that install, remove or assign S/MIME certificates for an
 * "eas" account, and reports most outcomes back by broadcast. onReceive first validates the
 * account and builds a CertificateMgr keyed by the device id. It then dispatches on the action.
 * Force actions fetch a password from the secure content provider and import the certificate file,
 * release actions delete stored aliases, and the enforce action binds a keystore proxy and points
 * the account at an existing alias. When the Android keystore is not unlocked and CCM is off,
 * force actions store the request in Preferences and show a lock-screen notification instead of
 * importing. Replies go out through two static senders that read the static mContext, which
 * onReceive sets first.
 */
package com.android.email.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.security.KeyStore;

import com.android.email.Email;
import com.android.email.EmailUtility;
import com.android.email.NotificationController;
import com.android.email.Preferences;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.emailcommon.crypto.AESEncryptionUtil;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.smime.CertificateManagerException;
import com.android.emailcommon.smime.CertificateMgr;
import com.android.emailcommon.utility.Utility;
import com.samsung.android.emailksproxy.EmailKeystoreManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MdmSMIMEReceiver extends BroadcastReceiver {

    /**
     * Static so the static status senders can broadcast through it. It holds the context from the
     * most recent onReceive call, so every send must follow the assignment there.
     */
    static Context mContext;
    /**
     * Keystore proxy cached across receives once bindKeyStoreProxy obtains it. It stays null until
     * a lookup succeeds.
     */
    private static EmailKeystoreManager mRemoteServiceKeystore;


    @Override
    public void onReceive(Context context, Intent intent) {

        Email.loge("MdmSMIMEReceiver >> ", intent.getAction());
        // Must come before any status send below, since both sender methods broadcast through this
        // static field.
        mContext = context;
        Account mAccount;
        CertificateMgr mCertMgr = null;
        // A missing account_id yields -1, which the first check rejects with status 3.
        long accId = intent.getLongExtra("account_id", -1L);
        String certPath = intent.getStringExtra("cert_path");
        // Not sent back in any reply. It only selects the password row that the force branches
        // query from the secure content provider.
        long cert_password_id = intent.getLongExtra("cert_password_id", -1L);
        // Echoed unchanged in every reply broadcast, whether it reports success or failure.
        long cert_result_id = intent.getLongExtra("certificate_result_id", -1L);
        //MDM needs sMime Install status with cert type FORCE_BOTH, _ENC, _SIGN.
        int smimeCert_type = getSMIMEModeFromAction(intent.getAction());

        // Three early exits share status 3: a missing id, an unknown account and a protocol other
        // than "eas". All of them happen before the certificate manager exists.
        if (accId == -1L) {
            Email.loge("MdmSMIMEReceiver >> ", "Invalid accountId!!");
            sendSMIMECertInstallStatusToMdm(accId, 3, smimeCert_type, cert_result_id);
            return;
        }

        mAccount = Account.restoreAccountWithId(context, accId);
        if (mAccount == null) {
            Email.loge("MdmSMIMEReceiver >> ", "No Account to be controlled!!");
            sendSMIMECertInstallStatusToMdm(accId, 3, smimeCert_type, cert_result_id);
            return;
        }

        // The literal is the receiver of equals, so a null protocol simply fails the check rather
        // than throwing.
        if (!"eas".equals(mAccount.getProtocol(context))) {
            Email.loge("MdmSMIMEReceiver >> ", "No EAS Account!!");
            sendSMIMECertInstallStatusToMdm(accId, 3, smimeCert_type, cert_result_id);
            return;
        }

        try {
            // The device id serves as the keystore password for CertificateMgr. If it is null, no
            // manager is built and the null check further down reports status 0.
            String keystorePw = EmailUtility.getDeviceId(context);

            if (keystorePw != null) {
                mCertMgr = new CertificateMgr(keystorePw, context);
            }

        } catch (Exception e) {
            // Any failure while building the manager is reported as status 0, the same generic
            // code used for unrecognised import errors.
            e.printStackTrace();
            sendSMIMECertInstallStatusToMdm(accId, 0, smimeCert_type, cert_result_id);
            return;
        }
        // Shared by all branches to read and clear pending-request records for this account.
        Preferences prefs = Preferences.getPreferences(context);
        boolean savePreference = false;

        // savePreference becomes true only when the keystore instance exists, is in any state
        // other than UNLOCKED, and CCM is off. Force branches then store the request instead of
        // importing it; release and enforce branches ignore the flag.
        KeyStore androidKeyStore = KeyStore.getInstance();
        if (androidKeyStore != null && androidKeyStore.state() != KeyStore.State.UNLOCKED && !CertificateMgr.isCCMEnabled(context)) {
            Email.loge("MdmSMIMEReceiver >> ", "KeyStore is Locked");
            savePreference = true;
        }

        // Checked after the keystore probe. Reaching here with a null manager means getDeviceId
        // returned null.
        if (mCertMgr == null) {
            Email.loge("MdmSMIMEReceiver >> ", "mCertMgr is null!!");
            sendSMIMECertInstallStatusToMdm(accId, 0, smimeCert_type, cert_result_id);
            return;
        }

        String certPW;
        String importedCertName;

        // This is the first chain of action branches; a second if chain starts with the encryption
        // actions. Each action string matches only one branch, so at most one body runs per
        // broadcast.
        if ("com.sec.enterprise.email.FORCE_SMIME_CERTIFICATE".equals(intent.getAction())) {
            boolean m_b_ForceEnable;

            try {
                // The force flag is looked up by account id (default false), while the password is
                // looked up by cert_password_id (default null). Both come from the provider named
                // by Utility.getExchangePolicy().
                String[] selectionArgsFcCert = {String.valueOf(mAccount.mId)};
                String[] selectionArgsPwCert = {String.valueOf(cert_password_id)};
                m_b_ForceEnable = Utility.getBooleanFromSecContentProvider(context, Utility.getExchangePolicy(), selectionArgsFcCert, "getForceSMIMECertificate", false);

                certPW = Utility.getStringFromSecContentProvider(context, Utility.getExchangePolicy(), selectionArgsPwCert, "getAccountCertificatePassword", null);

                // A null password aborts with status 1001 before any existing certificate is
                // removed.
                if (certPW == null) {
                    Email.loge("MdmSMIMEReceiver >> ", "PW from EDM is null!!");
                    sendSMIMECertInstallStatusToMdm(accId, 1001, smimeCert_type, cert_result_id);
                    return;
                }


                // Old aliases are deleted only when the force flag is set. Otherwise they are kept
                // and later overwritten by the imported alias once the import succeeds.
                if (mAccount.mEncryptKeyAlias != null && m_b_ForceEnable) {
                    mCertMgr.removeCertificate(mAccount.mEncryptKeyAlias);
                    mAccount.mEncryptKeyAlias = null;
                }

                if (mAccount.mPrivateKeyAlias != null && m_b_ForceEnable) {
                    mCertMgr.removeCertificate(mAccount.mPrivateKeyAlias);
                    mAccount.mPrivateKeyAlias = null;
                }


                // With the force flag set, any earlier pending request is cleared here.
                // setPreferences then writes the new request.
                if (savePreference && prefs.getMDMSMIMECertPref(accId) != null && m_b_ForceEnable) {
                    prefs.clearMDMSMIMECertPref(accId);
                }

                // Keystore locked: commit whatever aliases were cleared, persist the request
                // through setPreferences, and return without sending any install status.
                if (savePreference) {
                    AccountSettingsUtils.commitSettings(context, mAccount);
                    setPreferences(context, intent.getAction(), accId, certPW, certPath, cert_result_id);
                    return;
                }

                // Import failures arrive as CertificateManagerException, and the exception it
                // wraps picks the status code sent below.
                importedCertName = mCertMgr.importCertificate(new File(certPath), certPW);

            } catch (CertificateManagerException e) {
                Email.loge("MdmSMIMEReceiver >> ", "CertificateManagerException " + e.getMessage());
                e.printStackTrace();

                // FileNotFoundException is tested first because it is a subclass of IOException.
                // Swapping the checks would report every missing file as status 2. Anything else
                // maps to 0.
                if (e.exception instanceof FileNotFoundException) {
                    Email.loge("MdmSMIMEReceiver >> ", "FileNotFoundException " + e.exception);
                    sendSMIMECertInstallStatusToMdm(accId, 1, smimeCert_type, cert_result_id);
                } else if (e.exception instanceof IOException) {
                    Email.loge("MdmSMIMEReceiver >> ", "IOException " + e.exception);
                    sendSMIMECertInstallStatusToMdm(accId, 2, smimeCert_type, cert_result_id);
                } else {
                    sendSMIMECertInstallStatusToMdm(accId, 0, smimeCert_type, cert_result_id);
                }
                return;
            }

            // For the combined action, the same imported alias serves both signing and encryption.
            mAccount.mEncryptKeyAlias = importedCertName;
            mAccount.mPrivateKeyAlias = importedCertName;

            AccountSettingsUtils.commitSettings(context, mAccount);
            // -1 is the success status throughout this receiver.
            sendSMIMECertInstallStatusToMdm(accId, -1, smimeCert_type, cert_result_id);

        } else if ("com.sec.enterprise.email.RELEASE_SMIME_CERTIFICATE".equals(intent.getAction())) {
            try {

                // Release removes both certificates without a force flag or password and sends no
                // status. A CertificateManagerException on the first removal skips the remaining
                // steps, including the commit.
                if (mAccount.mEncryptKeyAlias != null) {
                    mCertMgr.removeCertificate(mAccount.mEncryptKeyAlias);
                }

                mAccount.mEncryptKeyAlias = null;
                if (mAccount.mPrivateKeyAlias != null) {
                    mCertMgr.removeCertificate(mAccount.mPrivateKeyAlias);
                }

                mAccount.mPrivateKeyAlias = null;


                // Drops any pending request that setPreferences stored while the keystore was
                // locked.
                if (prefs.getMDMSMIMECertPref(accId) != null) {
                    prefs.clearMDMSMIMECertPref(accId);
                }

                AccountSettingsUtils.commitSettings(context, mAccount);

            } catch (CertificateManagerException e) {
                e.printStackTrace();
            }

        } else if ("com.sec.enterprise.email.FORCE_SMIME_CERTIFICATE_FOR_SIGNING".equals(intent.getAction())) {
            // Signing-only variant of the combined force branch. It queries the signing force flag
            // and touches only mPrivateKeyAlias and the sign preference.
            boolean m_b_ForceEnable;

            try {
                String[] selectionArgsFcCert = {String.valueOf(mAccount.mId)};
                String[] selectionArgsPwCert = {String.valueOf(cert_password_id)};
                m_b_ForceEnable = Utility.getBooleanFromSecContentProvider(context, Utility.getExchangePolicy(), selectionArgsFcCert, "getForceSMIMECertificateForSigning", false);

                certPW = Utility.getStringFromSecContentProvider(context, Utility.getExchangePolicy(), selectionArgsPwCert, "getAccountCertificatePassword", null);

                if (certPW == null) {
                    Email.loge("MdmSMIMEReceiver >> ", "PW from EDM is null!!");
                    sendSMIMECertInstallStatusToMdm(accId, 1001, smimeCert_type, cert_result_id);
                    return;
                }

                if (mAccount.mPrivateKeyAlias != null && m_b_ForceEnable) {
                    mCertMgr.removeCertificate(mAccount.mPrivateKeyAlias);
                    mAccount.mPrivateKeyAlias = null;
                }

                if (savePreference && prefs.getMDMSMIMESignCertPref(accId) != null && m_b_ForceEnable) {
                    prefs.clearMDMSMIMESignCertPref(accId);
                }

                if (savePreference) {
                    AccountSettingsUtils.commitSettings(context, mAccount);
                    setPreferences(context, intent.getAction(), accId, certPW, certPath, cert_result_id);
                    return;
                }

                importedCertName = mCertMgr.importCertificate(new File(certPath), certPW);

            } catch (CertificateManagerException e) {
                Email.loge("MdmSMIMEReceiver >> ", "CertificateManagerException " + e.getMessage());
                e.printStackTrace();

                if (e.exception instanceof FileNotFoundException) {
                    Email.loge("MdmSMIMEReceiver >> ", "FileNotFoundException " + e.exception);
                    sendSMIMECertInstallStatusToMdm(accId, 1, smimeCert_type, cert_result_id);
                } else if (e.exception instanceof IOException) {
                    Email.loge("MdmSMIMEReceiver >> ", "IOException " + e.exception);
                    sendSMIMECertInstallStatusToMdm(accId, 2, smimeCert_type, cert_result_id);
                } else {
                    sendSMIMECertInstallStatusToMdm(accId, 0, smimeCert_type, cert_result_id);
                }
                return;
            }

            // Only the signing alias is replaced; an existing encryption alias stays as it is.
            mAccount.mPrivateKeyAlias = importedCertName;
            AccountSettingsUtils.commitSettings(context, mAccount);

            sendSMIMECertInstallStatusToMdm(accId, -1, smimeCert_type, cert_result_id);

        } else if ("com.sec.enterprise.email.RELEASE_SMIME_CERTIFICATE_FOR_SIGNING".equals(intent.getAction())) {
            try {
                // Unlike the combined release, this branch commits the account before clearing the
                // sign preference.
                if (mAccount.mPrivateKeyAlias != null) {
                    mCertMgr.removeCertificate(mAccount.mPrivateKeyAlias);
                }

                mAccount.mPrivateKeyAlias = null;
                AccountSettingsUtils.commitSettings(context, mAccount);

                if (prefs.getMDMSMIMESignCertPref(accId) != null) {
                    prefs.clearMDMSMIMESignCertPref(accId);
                }

            } catch (CertificateManagerException e) {
                e.printStackTrace();
            }

        }

        // Second chain, holding the encryption-only counterparts of the signing branches. They
        // touch mEncryptKeyAlias and the encrypt preference.
        if ("com.sec.enterprise.email.FORCE_SMIME_CERTIFICATE_FOR_ENCRYPTION".equals(intent.getAction())) {
            boolean m_b_ForceEnable;

            try {
                String[] selectionArgsFcCert = {String.valueOf(mAccount.mId)};
                String[] selectionArgsPwCert = {String.valueOf(cert_password_id)};
                m_b_ForceEnable = Utility.getBooleanFromSecContentProvider(context, Utility.getExchangePolicy(), selectionArgsFcCert, "getForceSMIMECertificateForEncryption", false);

                certPW = Utility.getStringFromSecContentProvider(context, Utility.getExchangePolicy(), selectionArgsPwCert, "getAccountCertificatePassword", null);

                if (certPW == null) {
                    Email.loge("MdmSMIMEReceiver >> ", "PW from EDM is null!!");
                    sendSMIMECertInstallStatusToMdm(accId, 1001, smimeCert_type, cert_result_id);
                    return;
                }

                if (mAccount.mEncryptKeyAlias != null && m_b_ForceEnable) {
                    mCertMgr.removeCertificate(mAccount.mEncryptKeyAlias);
                    mAccount.mEncryptKeyAlias = null;
                }


                if (savePreference && prefs.getMDMSMIMEEncryptCertPref(accId) != null && m_b_ForceEnable) {
                    prefs.clearMDMSMIMEEncryptCertPref(accId);
                }

                if (savePreference) {
                    AccountSettingsUtils.commitSettings(context, mAccount);
                    setPreferences(context, intent.getAction(), accId, certPW, certPath, cert_result_id);
                    return;
                }

                importedCertName = mCertMgr.importCertificate(new File(certPath), certPW);

            } catch (CertificateManagerException e) {
                Email.loge("MdmSMIMEReceiver >> ", "CertificateManagerException " + e.getMessage());
                e.printStackTrace();

                if (e.exception instanceof FileNotFoundException) {
                    Email.loge("MdmSMIMEReceiver >> ", "FileNotFoundException " + e.exception);
                    sendSMIMECertInstallStatusToMdm(accId, 1, smimeCert_type, cert_result_id);
                } else if (e.exception instanceof IOException) {
                    Email.loge("MdmSMIMEReceiver >> ", "IOException " + e.exception);
                    sendSMIMECertInstallStatusToMdm(accId, 2, smimeCert_type, cert_result_id);
                } else {
                    sendSMIMECertInstallStatusToMdm(accId, 0, smimeCert_type, cert_result_id);
                }
                return;
            }

            // Only the encryption alias changes; the signing alias is left untouched.
            mAccount.mEncryptKeyAlias = importedCertName;
            AccountSettingsUtils.commitSettings(context, mAccount);

            sendSMIMECertInstallStatusToMdm(accId, -1, smimeCert_type, cert_result_id);

        } else if ("com.sec.enterprise.email.RELEASE_SMIME_CERTIFICATE_FOR_ENCRYPTION".equals(intent.getAction())) {
            try {
                if (mAccount.mEncryptKeyAlias != null) {
                    mCertMgr.removeCertificate(mAccount.mEncryptKeyAlias);
                }

                mAccount.mEncryptKeyAlias = null;
                AccountSettingsUtils.commitSettings(context, mAccount);

                if (prefs.getMDMSMIMEEncryptCertPref(accId) != null) {
                    prefs.clearMDMSMIMEEncryptCertPref(accId);
                }

            } catch (CertificateManagerException e) {
                e.printStackTrace();
            }

        } else if ("com.samsung.edm.intent.action.ENFORCE_SMIME_ALIAS_INTERNAL".equals(intent.getAction())) {
            // Declared outside the try so the catch can echo the type. It stays -1 if reading the
            // extra throws.
            int enforceType = -1;
            try {
                enforceType = intent.getIntExtra("com.samsung.edm.intent.extra.ENFORCE_SMIME_ALIAS_TYPE", -1);
                String alias = intent.getStringExtra("com.samsung.edm.intent.extra.ENFORCE_SMIME_ALIAS_NAME");

                Email.logd("MdmSMIMEReceiver >> ", "enforceType: " + enforceType);
                Email.logd("MdmSMIMEReceiver >> ", "alias: " + alias);

                // A failed proxy lookup reports result 0 before any alias is inspected.
                if (!bindKeyStoreProxy()) {
                    sendSmimeEnforceResultToMdm(accId, 0,
                            enforceType, cert_result_id);
                    return;
                }

                if (mRemoteServiceKeystore != null) {
                    // When the proxy's isAliasExists returns 0, the uids of both named packages
                    // are granted access to the alias. A missing package makes getApplicationInfo
                    // throw, and the catch turns that into result 0.
                    if (mRemoteServiceKeystore.isAliasExists(alias, false) == 0) {
                        int exchangeUid = context.getPackageManager()
                                .getApplicationInfo("com.android.exchange",
                                        PackageManager.GET_META_DATA).uid;

                        int emailUid = context.getPackageManager()
                                .getApplicationInfo("com.android.email",
                                        PackageManager.GET_META_DATA).uid;

                        mRemoteServiceKeystore.grantAccessForAKS(exchangeUid,
                                alias);

                        mRemoteServiceKeystore.grantAccessForAKS(emailUid,
                                alias);
                    }
                }

                // A non-null alias must already exist in CertificateMgr. Type 1 sets the signing
                // alias, type 0 the encryption alias, any other type yields 0, and an absent
                // certificate yields 1. A null alias instead clears that type's alias together
                // with its pending preference.
                if (alias != null) {
                    if (mCertMgr.isAliasExists(alias)) {
                        if (1 == enforceType) {
                            mAccount.mPrivateKeyAlias = alias;
                            AccountSettingsUtils.commitSettings(context, mAccount);
                        } else if (0 == enforceType) {
                            mAccount.mEncryptKeyAlias = alias;
                            AccountSettingsUtils.commitSettings(context, mAccount);
                        } else {
                            Email.logd("MdmSMIMEReceiver >> ", "Unknown enforceType: " + enforceType);
                            sendSmimeEnforceResultToMdm(accId, 0, enforceType, cert_result_id);
                            return;
                        }
                    } else {
                        Email.loge("MdmSMIMEReceiver >> ", "Certificate does not exist");
                        sendSmimeEnforceResultToMdm(accId, 1, enforceType, cert_result_id);
                        return;
                    }
                } else if (1 == enforceType) {
                    mAccount.mPrivateKeyAlias = null;
                    AccountSettingsUtils.commitSettings(context, mAccount);

                    if (prefs.getMDMSMIMESignCertPref(accId) != null) {
                        prefs.clearMDMSMIMESignCertPref(accId);
                    }
                } else if (0 == enforceType) {
                    mAccount.mEncryptKeyAlias = null;
                    AccountSettingsUtils.commitSettings(context, mAccount);

                    if (prefs.getMDMSMIMEEncryptCertPref(accId) != null) {
                        prefs.clearMDMSMIMEEncryptCertPref(accId);
                    }
                } else {
                    Email.logd("MdmSMIMEReceiver >> ", "Unknown enforceType: " + enforceType);
                    sendSmimeEnforceResultToMdm(accId, 0, enforceType, cert_result_id);
                    return;
                }
            } catch (Exception e) {
                Email.logd("MdmSMIMEReceiver >> ", "Exception while handling ACTION_ENFORCE_SMIME_ALIAS  " + e.getMessage());
                e.printStackTrace();
                sendSmimeEnforceResultToMdm(accId, 0, enforceType, cert_result_id);
                return;
            }

            // Reached only when no branch returned early. It reports success (-1) with the
            // requested enforceType.
            sendSmimeEnforceResultToMdm(accId, -1, enforceType, cert_result_id);
        }
    }

    /**
     * Reply for the enforce action. Its smime_type carries enforceType, not the value from
     * getSMIMEModeFromAction. The broadcast goes to all users and is received only by holders of
     * the named permission.
     */
    private static void sendSmimeEnforceResultToMdm(long accId, int result, int type, long certificate_result_id) {
        Email.logd("MdmSMIMEReceiver >> ", "sendSmimeEnforceResultToMdm: start");
        Email.logd("MdmSMIMEReceiver >> ", "accId: " + accId);
        Email.logd("MdmSMIMEReceiver >> ", "result: " + result);
        Email.logd("MdmSMIMEReceiver >> ", "type: " + type);
        Email.logd("MdmSMIMEReceiver >> ", "certificate_result_id: " + certificate_result_id);

        Intent responseIntent = new Intent(
                "com.samsung.edm.intent.action.ENFORCE_SMIME_ALIAS_EMAIL_INTERNAL");
        responseIntent.putExtra("account_id", accId);
        responseIntent.putExtra("result", result);
        responseIntent.putExtra("smime_type", type);
        responseIntent.putExtra("certificate_result_id", certificate_result_id);

        mContext.sendBroadcastAsUser(responseIntent, UserHandle.ALL,
                "android.permission.sec.MDM_EXCHANGE");

    }

    /**
     * Returns true when a proxy is already cached or is newly obtained from
     * EmailKeystoreManager.getService(). A null service leaves the cache empty, so the next call
     * retries the lookup.
     */
    public boolean bindKeyStoreProxy() {
        if (mRemoteServiceKeystore == null) {
            mRemoteServiceKeystore = EmailKeystoreManager.getService();
        }

        if (mRemoteServiceKeystore == null) {
            return false;
        } else {
            Email.logd("SCEP Bind", mRemoteServiceKeystore.getClass().getName());
        }
        return true;
    }

    /**
     * The password is stored only after AESEncryptionUtil encryption, alongside the raw
     * certificate path and result id. The slot depends on the action; for any other action only
     * setMDMSmimeCertsAcc records the account. The lock-screen notification is shown in every
     * case.
     */
    private void setPreferences(Context context, String action, long accId, String cert_password, String certPath, long result_id) {
        Preferences pref = Preferences.getPreferences(context);
        String password = AESEncryptionUtil.AESEncryption(cert_password);
        pref.setMDMSmimeCertsAcc(accId);

        if ("com.sec.enterprise.email.FORCE_SMIME_CERTIFICATE".equals(action)) {
            pref.setMDMSmimeCertificate(accId, certPath, password, result_id);
        } else if ("com.sec.enterprise.email.FORCE_SMIME_CERTIFICATE_FOR_ENCRYPTION".equals(action)) {
            pref.setMDMSmimeEncryptCertificate(accId, certPath, password, result_id);
        } else if ("com.sec.enterprise.email.FORCE_SMIME_CERTIFICATE_FOR_SIGNING".equals(action)) {
            pref.setMDMSmimeSignCertificate(accId, certPath, password, result_id);
        }

        {
            NotificationController notificationController = NotificationController.getInstance(context);
            notificationController.showSetLockScreen();
        }
    }

    /**
     * Reply for force actions and early failures. It carries the caller's ids, the mode from
     * getSMIMEModeFromAction and the status code.
     */
    public static void sendSMIMECertInstallStatusToMdm(long accId, int status, int type, long certificate_result_id) {
        Intent responseIntent = new Intent("com.samsung.edm.intent.action.EXCHANGE_SMIME_INSTALL_STATUS");
        responseIntent.putExtra("account_id", accId);
        responseIntent.putExtra("smime_type", type);
        responseIntent.putExtra("certificate_result_id", certificate_result_id);
        responseIntent.putExtra("result", status);
        mContext.sendBroadcastAsUser(responseIntent, UserHandle.ALL, "android.permission.sec.MDM_EXCHANGE");
    }


    /**
     * Maps the combined force action to 1, encryption to 2 and signing to 3. Every other action,
     * such as a release or enforce action, yields -1.
     */
    public static int getSMIMEModeFromAction(String action) {

        int ret = -1;

        if (action.equals("com.sec.enterprise.email.FORCE_SMIME_CERTIFICATE")) {
            ret = 1; //FORCE_BOTH type
        } else if (action.equals("com.sec.enterprise.email.FORCE_SMIME_CERTIFICATE_FOR_ENCRYPTION")) {
            ret = 2;//FORCE_ENC
        } else if (action.equals("com.sec.enterprise.email.FORCE_SMIME_CERTIFICATE_FOR_SIGNING")) {
            ret = 3;//FORCE_SIGN
        }

        return ret;
    }

}
