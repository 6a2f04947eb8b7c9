/*
 * Runs the S/MIME security options panel for one email account inside a PreferenceActivity. The
 * panel lets the user pick encryption and signing certificates, the sign-all and encrypt-all
 * switches, and the signing and encryption algorithms. onCreate loads the account named by the
 * "account_id" argument and reads its policy from SecurityPolicy and from a content provider. It
 * locks every control that the policy dictates and wires the certificate preferences to the system
 * KeyChain chooser. The chosen alias arrives in alias(), which checks it on a worker thread and
 * posts codes to mHandler, and mHandler refreshes the summaries on the UI thread through
 * setCertificateSummary. onResume repeats the policy read and drops aliases that no longer exist;
 * Done hands the choices back to the host activity as Intent extras, and Cancel returns
 * RESULT_CANCELED with no data.
 */
package com.android.email.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.email.EmailLog;
import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.SecurityPolicy;
import com.android.email.activity.PoliciesList;
import com.android.emailcommon.cac.CACManager;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.service.PolicySet;
import com.android.emailcommon.smime.CertificateManagerException;
import com.android.emailcommon.smime.CertificateMgr;
import com.android.emailcommon.smime.CertificateUtil;
import com.android.emailcommon.utility.Utility;
import com.samsung.android.cepproxyks.ISCEPKeystoreService;

import java.io.IOException;
import java.security.Key;
import java.security.cert.X509Certificate;

/**
 * Implements KeyChainAliasCallback so that KeyChain.choosePrivateKeyAlias, started from the two
 * certificate preferences, delivers the user's choice to alias().
 */
public class AccountSettingsSecurityOptionsFragment extends PreferenceFragment implements
        KeyChainAliasCallback {
    private ActionBar mActionBar;
    private Button mDoneButton;
    private Button mCancelButton;
    private CertificateMgr mCertificateMgr;
    /**
     * Static, so once alias() has obtained the keystore service it is shared by every instance of
     * this fragment and is not looked up again.
     */
    private static ISCEPKeystoreService mRemoteAndroidKeystoreService ;
    /**
     * Working copies of the chosen aliases. They start from the stored account, may be replaced by
     * the chooser or by onActivityResult, are set to null in onResume when the key is gone, and
     * are returned by doneAction.
     */
    private String mSmimeOwnEncryptCertAlias;
    private String mSmimeOwnSignCertAlias;
    private CheckBoxPreference mSmimeEncryptAll;
    private CheckBoxPreference mSmimeSignAll;
    private ListPreference mSmimeEncryptionAlgorithm;
    private ListPreference mSmimeSignAlgorithm;
    /**
     * Kept so that onResume can re-read the account policy; onResume checks it for null because it
     * is only set once an account has loaded.
     */
    private SecurityPolicy sp;
    private Boolean isSignChecked;
    private Boolean isEncryptChecked;

    private PreferenceScreen policiesList;
    private Account mAccount;
    /**
     * -1 marks a missing "account_id" argument, which closes the panel in onCreate.
     */
    private long mAccountId = -1;
    /**
     * Last non-zero forced-certificate code seen by onResume; setCertificateSummary reloads the
     * stored alias once the force is lifted and then clears this back to 0.
     */
    private int mMDMCertForced = 0;
    /**
     * True when policy requires signing (or encrypting) all mail; the matching checkbox is then
     * locked on and doneAction leaves that extra out.
     */
    private boolean mSmimeSignAllPolicyApplied;
    private boolean mSmimeEncryptAllPolicyApplied;
    private boolean mSmimeSignAlgorithmPolicyApplied;
    private boolean mSmimeEncryptionAlgorithmPolicyApplied;
    private int signAlgorithm = -1;
    private int encryptAlgorithm = -1;

    /**
     * Policy flags read from the security content provider, each defaulting to false; onResume
     * reads them again.
     */
    private boolean bRequireSignedSMIME = false;
    private boolean bRequireEncryptedSMIME = false;

    private Context mContext;
    // 0 = none, 1 = signing, 2 = encryption, 3 = both
    private int mForcedCertificate = 0;
    // 2 = encryption certificate, 3 = signing certificate
    private int mCertType = 0;
    /**
     * Set when a certificate chooser is opened, so that the onResume which follows skips
     * rebuilding the certificate manager and checking aliases; the 101 message clears it again.
     */
    private boolean isResumeNotNeeded;

    /**
     * Set by the worker in alias() only after a certificate is accepted; the IMPORT_OPR_DONE
     * message reads it and then resets it to false for the next attempt.
     */
    private boolean mImportOpState;
    private final int IMPORT_OPR_DONE = 103;
    private final int IMPORT_FAILURE = 104;


    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * the fragment; the worker thread in alias() posts codes here so that toasts and preference
     * changes happen on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 101: // certificate accepted, refresh summaries
                // The message may arrive after the fragment has been detached; without this check
                // setCertificateSummary would call getActivity() and get null.
                if (isActivityExists()) {
                    setCertificateSummary(mForcedCertificate);
                }
                // Clearing the flag lets the next onResume validate the aliases again.
                isResumeNotNeeded = false;
                break;
            case 102: // chosen certificate is invalid
                Toast.makeText(mContext, R.string.account_invalid_cert_error,
                        Toast.LENGTH_SHORT).show();
                break;
            // alias() sends this from its finally block after every attempt, so a flag still false
            // means the success path was never reached. That covers an exception, a missing
            // keystore service, or a rejected certificate, where the 102 toast is shown as well.
            case IMPORT_OPR_DONE:
                if (!mImportOpState) {
                    Toast.makeText(mContext, R.string.account_security_select_cert_failure_pop,
                            Toast.LENGTH_SHORT).show();
                }
                mImportOpState = false;
                break;
             // The keystore service could not be obtained; IMPORT_OPR_DONE still follows from the
             // finally block and shows the failure toast.
             case IMPORT_FAILURE:
            	mImportOpState = false;
            	break;
            default:
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getActionBar().setTitle(null);
        mContext = getActivity().getApplicationContext();

        // These four keys are read into fields here; the checkbox states are restored further down
        // from the two "com.android.email.securitypreference" keys that onSaveInstanceState
        // writes.
        if(savedInstanceState != null) {
            isSignChecked = savedInstanceState.getBoolean("SmimeSignAll", false);
            signAlgorithm = savedInstanceState.getInt("SmimeSignAlgorithm", 0);
            isEncryptChecked = savedInstanceState.getBoolean("SmimeEncryptAll", false);
            encryptAlgorithm = savedInstanceState.getInt("SmimeEncryptionAlgorithm", 0);
        }

        addPreferencesFromResource(R.xml.security_options_preference);

        mAccountId = getArguments().getLong("account_id", -1);
        if (mAccountId == -1) {
            ((PreferenceActivity) getActivity()).finishPreferencePanel(this,
                    Activity.RESULT_CANCELED, null);
        } else {
            // The account may have been deleted since the panel was opened; a null result closes
            // the panel like a missing id.
            mAccount = Account.
                restoreAccountWithId(getActivity(), mAccountId);

            if (mAccount == null) {
                ((PreferenceActivity) getActivity()).finishPreferencePanel(this,
                        Activity.RESULT_CANCELED, null);
            } else {

                final Preference ownEncryptCertPref =
                    findPreference("account_own_encrypt_certificate");
                final Preference ownSignCertPref =
                    findPreference("account_own_sign_certificate");

                mSmimeOwnEncryptCertAlias = mAccount.getEncryptKeyAlias();
                // mCertType 2 tells alias() to accept only encryption-capable certificates.
                // isResumeNotNeeded is set because opening the chooser pauses and resumes this
                // fragment. Passing the current alias preselects it in the chooser, and returning
                // false lets the click go on to normal handling.
                ownEncryptCertPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                mCertType = 2;
                                isResumeNotNeeded = true;
                                // We greyed out these two elements, to prevent two keychain screens
                                // to overlap & to save the user two messy situation as the KeyChain
                                // screen & Email preference list screen are orthogonal.
                                ownEncryptCertPref.setEnabled(false);
                                ownSignCertPref.setEnabled(false);
                                KeyChain.choosePrivateKeyAlias(getActivity(),
                                        AccountSettingsSecurityOptionsFragment.this,
                                        null,
                                        null,
                                        null,
                                        -1,
                                        mSmimeOwnEncryptCertAlias);
                                return false;
                            }
                        });

                mSmimeOwnSignCertAlias = mAccount.getPrivateKeyAlias();
                // Same flow as the encryption preference, but mCertType 3 asks alias() for a
                // signing certificate.
                ownSignCertPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        mCertType = 3;
                        isResumeNotNeeded = true;
                        // We greyed out these two elements, to prevent two keychain screens
                        // to overlap & to save the user two messy situation as the KeyChain
                        // screen & Email preference list screen are orthogonal.
                        ownEncryptCertPref.setEnabled(false);
                        ownSignCertPref.setEnabled(false);
                        KeyChain.choosePrivateKeyAlias(getActivity(),
                                AccountSettingsSecurityOptionsFragment.this,
                                null,
                                null,
                                null,
                                -1,
                                mSmimeOwnSignCertAlias);
                        return false;
                    }
                });

                mSmimeEncryptAll = (CheckBoxPreference) findPreference(
                        "account_smime_encrypt_all");
                mSmimeSignAll = (CheckBoxPreference) findPreference(
                        "account_smime_sign_all");

                sp = SecurityPolicy.getInstance(getActivity());
                // ps is dereferenced below without a check, so the policy lookup must succeed
                // here.
                PolicySet ps = sp.getAccountPolicy(mAccountId);

                // Each provider query is keyed by the account id and falls back to false when no
                // value is found.
                String[] selectionArgs = new String[] {String.valueOf(mAccount.mId)};
                bRequireSignedSMIME = Utility.getBooleanFromSecContentProvider(mContext,
                        Utility.getExchangePolicy(),
                        selectionArgs,
                        "getRequiredSignedMIMEMessages", false);
                bRequireEncryptedSMIME = Utility.getBooleanFromSecContentProvider(mContext,
                        Utility.getExchangePolicy(),
                        selectionArgs,
                        "getRequiredEncryptedMIMEMessages", false);
                boolean isSignForced = Utility.getBooleanFromSecContentProvider(mContext,
                        Utility.getExchangePolicy(),
                        selectionArgs,
                                      "getForceSMIMECertificateForSigning", false);
                boolean isEncEnforced = Utility.getBooleanFromSecContentProvider(mContext,
                        Utility.getExchangePolicy(),
                        selectionArgs,
                                      "getForceSMIMECertificateForEncryption", false);
                boolean isSingleForce = Utility.getBooleanFromSecContentProvider(mContext,
                        Utility.getExchangePolicy(),
                        selectionArgs,
                                      "getForceSMIMECertificate", false);
                // Either single flag gives 1 (sign) or 2 (encrypt); both flags, or the combined
                // flag alone, give 3. For example, sign=true, enc=false, single=false yields 1.
                // With no flag set the field keeps its initial 0.
                if ((isSignForced && isEncEnforced) || isSingleForce) {
                    mForcedCertificate = 3;
                } else if (isSignForced) {
                    mForcedCertificate = 1;
                } else if (isEncEnforced) {
                    mForcedCertificate = 2;
                }
                setCertificateSummary(mForcedCertificate);
                // A requirement from either source, the stored policy or the provider, locks the
                // matching checkbox.
                mSmimeSignAllPolicyApplied = (ps.mRequireSignedSMIMEMessages || bRequireSignedSMIME);
                mSmimeEncryptAllPolicyApplied = (ps.mRequireEncryptedSMIMEMessages ||
                        bRequireEncryptedSMIME) ;

                if (mSmimeEncryptAllPolicyApplied) {
                    mSmimeEncryptAll.setChecked(true);
                    mSmimeEncryptAll.setEnabled(false);
                }  else {
                    // With no requirement, a recreated fragment restores the user's unsaved check
                    // state; otherwise the stored account value is used.
                    if (savedInstanceState != null) {
                        mSmimeEncryptAll.setChecked(savedInstanceState.getBoolean(
                                "com.android.email.securitypreference.encrypt"));
                    }  else {
                        mSmimeEncryptAll.setChecked(mAccount.mSmimeEncryptAll);
                    }
                }

                if (mSmimeSignAllPolicyApplied) {
                    mSmimeSignAll.setChecked(true);
                    mSmimeSignAll.setEnabled(false);
                }  else {
                    if (savedInstanceState != null) {
                        mSmimeSignAll.setChecked(savedInstanceState.getBoolean(
                                "com.android.email.securitypreference.sign"));
                    }  else {
                        mSmimeSignAll.setChecked(mAccount.mSmimeSignAll);
                    }
                }

                // Only a notice: the certificate preferences are still wired up when soft
                // certificates are not allowed.
                if(ps.mAllowSMIMESoftCerts == false) {
                    String strErr =
                        getResources().getString(R.string.message_compose_soft_certs_false);
                    Toast.makeText(getActivity(), strErr, Toast.LENGTH_SHORT).show();
                }

                mSmimeSignAlgorithm = (ListPreference) findPreference
                                                ("account_smime_sign_algorithm");
                mSmimeEncryptionAlgorithm = (ListPreference) findPreference
                                                ("account_smime_encryption_algorithm");
                policiesList = (PreferenceScreen)findPreference(
                        "security_policy_list");

                // The algorithm lists are optional in the XML, so each is configured only if it
                // was found.
                if(mSmimeSignAlgorithm != null) {
                    // Only the policy's signing requirement locks the algorithm list to the policy
                    // algorithm; the provider flag bRequireSignedSMIME does not.
                    if (ps.mRequireSignedSMIMEMessages) {
                        mSmimeSignAlgorithm.setValue(String.valueOf(ps.mRequireSignedSMIMEAlgorithm));
                        mSmimeSignAlgorithm.setEnabled(false);
                    } else {
                        mSmimeSignAlgorithm.setEnabled(true);
                        mSmimeSignAlgorithm.setValue(String.valueOf(mAccount.mSmimeSignAlgorithm));
                        mSmimeSignAlgorithm.setOnPreferenceChangeListener(
                                new OnPreferenceChangeListener() {
                                    @Override
                                    public boolean onPreferenceChange(Preference preference,
                                            Object newValue) {
                                        // newValue must be one of the list's entry values, because
                                        // findIndexOfValue returns -1 otherwise and the array
                                        // lookup fails. The listener updates the value and summary
                                        // itself and returns false, so the framework does not
                                        // apply the change a second time.
                                        final String summary = newValue.toString();
                                        int index =
                                            mSmimeSignAlgorithm.findIndexOfValue(summary);
                                        mSmimeSignAlgorithm.setSummary(
                                                mSmimeSignAlgorithm.getEntries()[index]);
                                        mSmimeSignAlgorithm.setValue(summary);
                                        return false;
                                    }
                                }
                            );
                    }
                    // Runs for both branches so the summary shows the entry that matches the value
                    // just set.
                    mSmimeSignAlgorithm.setSummary(mSmimeSignAlgorithm.getEntry());
                }
                if(mSmimeEncryptionAlgorithm != null) {
                    if (ps.mRequireEncryptedSMIMEMessages) {
                        // When policy requires any of the three RC2 codes listed below, the list
                        // shows value 0 instead of the policy code; any other code is shown as it
                        // is.
                        final boolean isRC2Algo = (ps.mRequireEncryptionSMIMEAlgorithm == 0x02
                                || ps.mRequireEncryptionSMIMEAlgorithm == 0x03
                                || ps.mRequireEncryptionSMIMEAlgorithm == 0x04) ;
                        // 0x02 = ENCRYPTION_ALGORITHM_RC2_128_BIT
                        // 0x03 = ENCRYPTION_ALGORITHM_RC2_64_BIT
                        // 0x04 = ENCRYPTION_ALGORITHM_RC2_40_BIT
                        if (isRC2Algo) {
                            mSmimeEncryptionAlgorithm.setValue(String.valueOf(0));
                        } else {
                            mSmimeEncryptionAlgorithm.setValue(
                                    String.valueOf(ps.mRequireEncryptionSMIMEAlgorithm));
                        }
                        mSmimeEncryptionAlgorithm.setEnabled(false);
                    } else{
                        mSmimeEncryptionAlgorithm.setEnabled(true);
                        mSmimeEncryptionAlgorithm.setValue(
                                String.valueOf(mAccount.mSmimeEncryptionAlgorithm));
                        mSmimeEncryptionAlgorithm.setOnPreferenceChangeListener(
                                new OnPreferenceChangeListener() {
                                    @Override
                                    public boolean onPreferenceChange(Preference preference,
                                            Object newValue) {
                                        // Same rule as the signing listener: the value must exist
                                        // in the list, and the listener sets value and summary
                                        // itself before returning false.
                                        final String summary = newValue.toString();
                                        int index = mSmimeEncryptionAlgorithm.
                                            findIndexOfValue(summary);
                                        mSmimeEncryptionAlgorithm.setSummary(
                                                mSmimeEncryptionAlgorithm.getEntries()[index]);
                                        mSmimeEncryptionAlgorithm.setValue(summary);
                                        return false;
}
                                 }
                         );
                    }
                    mSmimeEncryptionAlgorithm.setSummary(mSmimeEncryptionAlgorithm.getEntry());
                }

                // Opens the PoliciesList panel for the same account id.
                policiesList.setOnPreferenceClickListener(
                        new OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                PreferenceActivity pa =
                                    (PreferenceActivity)getActivity();
                                Bundle acc = new Bundle();
                                acc.putLong("account_id", mAccountId);
                                pa.startPreferencePanel(PoliciesList.class.getName(), acc,
                                R.string.account_settings_smime_security_policy_list, null, null, 0);
                                return false;
                            }
                        }
                    );

                // Needed so that onCreateOptionsMenu runs and installs the Done and Cancel action
                // bar.
                setHasOptionsMenu(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate ended early without an account (or it is gone): the panel is closing and none
        // of its preferences are wired up.
        if (mAccount == null) {
            return;
        }
        // ps stays null when the policy was not loaded, and the checks below allow for that.
        PolicySet ps = null;
        if (sp != null) {
            ps = sp.getAccountPolicy(mAccountId);
        }
        String[] selectionArgs = new String[] {String.valueOf(mAccount.mId)};

        bRequireSignedSMIME = Utility.getBooleanFromSecContentProvider(mContext,
                Utility.getExchangePolicy(),
                selectionArgs,
                "getRequiredSignedMIMEMessages", false);

        bRequireEncryptedSMIME = Utility.getBooleanFromSecContentProvider(mContext,
                Utility.getExchangePolicy(),
                selectionArgs,
                "getRequiredEncryptedMIMEMessages", false);

        boolean isSignForced = Utility.getBooleanFromSecContentProvider(mContext,
                Utility.getExchangePolicy(),
                selectionArgs,
                              "getForceSMIMECertificateForSigning", false);
        boolean isEncEnforced = Utility.getBooleanFromSecContentProvider(mContext,
                Utility.getExchangePolicy(),
                selectionArgs,
                              "getForceSMIMECertificateForEncryption", false);
        boolean isSingleForce = Utility.getBooleanFromSecContentProvider(mContext,
                Utility.getExchangePolicy(),
                selectionArgs,
                              "getForceSMIMECertificate", false);
        // Unlike onCreate, this has an else that resets to 0, so a force that has been lifted no
        // longer locks the certificate preferences.
        if ((isSignForced && isEncEnforced) || isSingleForce) {
            mForcedCertificate = 3;
        } else if (isSignForced) {
            mForcedCertificate = 1;
        } else if (isEncEnforced) {
            mForcedCertificate = 2;
        } else {
            mForcedCertificate = 0;
        }

        // Re-applies the lock; when no requirement remains it only re-enables the checkbox and
        // leaves its checked state as it was.
        if (bRequireSignedSMIME || (ps != null && ps.mRequireSignedSMIMEMessages)) {
            mSmimeSignAll.setChecked(true);
            mSmimeSignAll.setEnabled(false);
        } else {
            mSmimeSignAll.setEnabled(true);
        }

        // Skipped right after a chooser was opened; the 101 message from alias() refreshes the
        // summaries in that case.
        if (isResumeNotNeeded == false) {
            try {
                // With CCM enabled the manager is built over the PKCS11 provider arguments shown;
                // otherwise the default constructor is used.
                if (CertificateMgr.isCCMEnabled(mContext) == false) {
                    mCertificateMgr = new CertificateMgr(EmailUtility.getDeviceId(mContext),
                            mContext);
                } else {
                    mCertificateMgr = new CertificateMgr(EmailUtility.getDeviceId(mContext),
                            mContext, "PKCS11", "SECPkcs11");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (CertificateManagerException e) {
                e.printStackTrace();
            }

            // An alias whose key no longer exists in the certificate store is dropped, so the
            // preference falls back to its default summary.
            if (mSmimeOwnEncryptCertAlias != null && mCertificateMgr != null &&
                    mCertificateMgr.isAliasExists(mSmimeOwnEncryptCertAlias) == false)
                mSmimeOwnEncryptCertAlias = null;

            if (mSmimeOwnSignCertAlias != null && mCertificateMgr != null &&
                    mCertificateMgr.isAliasExists(mSmimeOwnSignCertAlias) == false) {
                mSmimeOwnSignCertAlias = null;
            }
            mHandler.sendEmptyMessage(101);
        }

        // The != tests compare String references. Inside the block, only an alias that was set to
        // null above while the account still stored one leads to a database write.
        if ((mAccount != null) && (mSmimeOwnEncryptCertAlias != mAccount.mEncryptKeyAlias
            || mSmimeOwnSignCertAlias != mAccount.mPrivateKeyAlias)) {
            ContentValues cv = new ContentValues();
            if (mSmimeOwnEncryptCertAlias == null && mAccount.mEncryptKeyAlias != null) {
                // Writes a null into the encryption alias column and mirrors it in the in-memory
                // account.
                cv.put("smimeOwnCertificateAlias", mSmimeOwnEncryptCertAlias);
                mAccount.mEncryptKeyAlias = null;
            }

            if (mSmimeOwnSignCertAlias == null && mAccount.mPrivateKeyAlias != null) {
                cv.put("smimeOwnSignCertAlias", mSmimeOwnSignCertAlias);
                mAccount.mPrivateKeyAlias = null;
            }

            // The provider is updated only when at least one column was cleared.
            if (mContext != null && cv.size() > 0) {
                Log.d("Email", "Clean up alias in the DB");
                final Uri uri = ContentUris.withAppendedId(Account.CONTENT_URI,
                        mAccount.mId);
                mContext.getContentResolver().update(uri, cv, null, null);
            }
        }

        if (bRequireEncryptedSMIME || (ps != null && ps.mRequireEncryptedSMIMEMessages)) {
            mSmimeEncryptAll.setChecked(true);
            mSmimeEncryptAll.setEnabled(false);
        } else {
            mSmimeEncryptAll.setEnabled(true);
        }
        // Both branches refresh the summaries; the forced branch also records the code so that
        // setCertificateSummary can restore the stored aliases once the force is gone.
        if (mForcedCertificate != 0) {
            // Remember the forced state so the stored aliases are restored once it is lifted
            mMDMCertForced = mForcedCertificate;
            setCertificateSummary(mForcedCertificate);
        } else {
            setCertificateSummary(mForcedCertificate);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        configureActionBar(0);
        if (mActionBar != null) {
            View customView = mActionBar.getCustomView();
            if (customView != null) {
                mCancelButton = (Button) customView.findViewById(R.id.menu_cancel);
                mCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelAction();
                    }
                });
                mDoneButton = (Button) customView.findViewById(R.id.menu_done);
                mDoneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doneAction();
                    }
                });
            }
        }
    }

    /**
     * Installs the Done/Cancel layout as the action bar's only display content.
     */
    private void configureActionBar(int action) {
        mActionBar = getActivity().getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(R.layout.custom_action_bar_donecancel);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Ensures both buttons are visible once the menu is prepared.
        if (mDoneButton != null) {
            mDoneButton.setVisibility(View.VISIBLE);
        }
        if (mCancelButton != null) {
            mCancelButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu items are handled here; every selection goes to the superclass.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void cancelAction() {
        // Closes the panel with RESULT_CANCELED and no data, so none of the choices on this screen
        // are returned.
        PreferenceActivity pa = (PreferenceActivity)getActivity();
        pa.finishPreferencePanel(this, Activity.RESULT_CANCELED, null);
    }

    private void doneAction() {
        // Both aliases are always put, even when null. Each flag-gated extra is added only while
        // its PolicyApplied flag is false. The algorithm values must parse as integers, or
        // parseInt throws.
        final Intent data = new Intent();
        data.putExtra("SmimeOwnEncryptCertAlias",
                mSmimeOwnEncryptCertAlias);
        data.putExtra("SmimeOwnSignCertAlias",
                mSmimeOwnSignCertAlias);
        if(!mSmimeEncryptAllPolicyApplied)
            data.putExtra("SmimeEncryptAll",
                    mSmimeEncryptAll.isChecked());
        if(!mSmimeSignAllPolicyApplied)
            data.putExtra("SmimeSignAll",
                    mSmimeSignAll.isChecked());
        if(!mSmimeSignAlgorithmPolicyApplied)
            data.putExtra("SmimeSignAlgorithm",
                    Integer.parseInt(mSmimeSignAlgorithm.getValue()));
        if(!mSmimeEncryptionAlgorithmPolicyApplied)
            data.putExtra("SmimeEncryptionAlgorithm",
                    Integer.parseInt(mSmimeEncryptionAlgorithm.getValue()));

        ((PreferenceActivity) getActivity()).finishPreferencePanel(this, Activity.RESULT_OK, data);
    }
    
    /**
     * mIsForced uses the mForcedCertificate codes: 3 or 2 forces the encryption preference and 3
     * or 1 forces the signing one. A forced preference shows the stored alias and is disabled. A
     * CAC credential account shows the CAC alias and is disabled. Otherwise the preference is
     * enabled, which also undoes the greying done by the click handlers, and shows the working
     * alias or the default text.
     */
    private void setCertificateSummary(int mIsForced) {
        // Reload the account so the stored aliases are current
    	mAccount = Account.restoreAccountWithId(getActivity(), mAccountId);
        // The reload above replaces mAccount and may leave it null if the account is gone, which
        // is why each use below checks it.
        final Preference ownEncryptCertPref =
                findPreference("account_own_encrypt_certificate");

        // Under force, the working alias is overwritten with the stored one, so a chooser pick
        // cannot replace it.
        if (mIsForced == 3
                || mIsForced == 2) {
            mSmimeOwnEncryptCertAlias =  mAccount != null ? mAccount.getEncryptKeyAlias() :
                null;
            ownEncryptCertPref.setSummary(getActivity().getString(
                        R.string.account_settings_security_smime_mdm_forced,
                        CertificateUtil.getAliasNameFromUri(mSmimeOwnEncryptCertAlias)));
            ownEncryptCertPref.setEnabled(false);
        } else {
            Activity activity = getActivity();
            // No activity or no account is treated as a non-CAC account.
            if (activity == null || mAccount == null ||
                !CACManager.isCredentialAccount(activity.getApplicationContext(),
                    mAccount.getEmailAddress())) {
                ownEncryptCertPref.setEnabled(true);
                // A recorded force of 3 or 1 reloads the stored encryption alias and clears the
                // marker. Because the marker is cleared here, the signing branch below does not
                // match it in the same call.
                if (mMDMCertForced == 3 ||
                    mMDMCertForced == 1) {
                    mSmimeOwnEncryptCertAlias =  mAccount != null
                        ? mAccount.mEncryptKeyAlias : null;
                    mMDMCertForced = 0;
                }

                // An empty alias is treated the same as none and shows the default summary.
                if (mSmimeOwnEncryptCertAlias != null && mSmimeOwnEncryptCertAlias.length() > 0) {
                    ownEncryptCertPref.setSummary(
                            CertificateUtil.getAliasNameFromUri(mSmimeOwnEncryptCertAlias));
                } else {
                    ownEncryptCertPref.setSummary(
                            R.string.account_settings_smime_own_certificate_summary);
                }
            } else  {
                // CAC is enabled, So forcibly disable the EncryptCert
                CACManager.initCAC(activity.getApplicationContext());
                String cacEncAlias = CACManager.getAliasForEncryption(mAccount.getEmailAddress());
                // A missing CAC alias is shown as an empty name rather than passing null on.
                cacEncAlias = cacEncAlias != null ? cacEncAlias : "";
                ownEncryptCertPref.setSummary(getActivity().getString(
                        R.string.account_settings_security_smime_mdm_forced,
                        CertificateUtil.getAliasNameFromUri(cacEncAlias)));
                ownEncryptCertPref.setEnabled(false);
            }
        }

        final Preference ownSignCertPref =
                findPreference("account_own_sign_certificate");

        // Same rules as the encryption preference, using codes 3 or 1 and reading the private key
        // alias.
        if (mIsForced == 3
                || mIsForced == 1) {
            mSmimeOwnSignCertAlias =  mAccount != null ?
                    mAccount.getPrivateKeyAlias() : null;
            ownSignCertPref.setSummary(getActivity().getString(
                        R.string.account_settings_security_smime_mdm_forced,
                    CertificateUtil.getAliasNameFromUri(mSmimeOwnSignCertAlias)));
            ownSignCertPref.setEnabled(false);
        } else {
            Activity activity = getActivity();
            if (activity == null || mAccount == null ||
                !CACManager.isCredentialAccount(activity.getApplicationContext(),
                    mAccount.getEmailAddress())) {
                ownSignCertPref.setEnabled(true);
                // Reloads the stored signing alias when the recorded force was 3 or 2, then clears
                // the marker.
                if (mMDMCertForced == 3 ||
                    mMDMCertForced == 2) {
                    mSmimeOwnSignCertAlias =  mAccount != null
                        ? mAccount.mPrivateKeyAlias : null;
                    mMDMCertForced = 0;
                }
                if (mSmimeOwnSignCertAlias != null && mSmimeOwnSignCertAlias.length() > 0) {
                    ownSignCertPref.setSummary(
                            CertificateUtil.getAliasNameFromUri(mSmimeOwnSignCertAlias));
                } else {
                    ownSignCertPref.setSummary(
                            R.string.account_settings_smime_own_certificate_summary);
                }
            } else {
                // CAC is enabled, So forcibly disable the Signing Cert
                CACManager.initCAC(activity.getApplicationContext());
                String cacSignAlias = CACManager.getAliasForSignature(mAccount.getEmailAddress());
                cacSignAlias = cacSignAlias != null ? cacSignAlias : "";
                ownSignCertPref.setSummary(getActivity().getString(
                        R.string.account_settings_security_smime_mdm_forced,
                        CertificateUtil.getAliasNameFromUri(cacSignAlias)));
                ownSignCertPref.setEnabled(false);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2 and 3 match the encryption and signing values of mCertType. On
        // RESULT_OK, data must carry extras.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                EmailLog.d("Email", "inside on activity result*********");
                Bundle bundleFile = data.getExtras();
                String mAliasName = bundleFile.getString("CERTIFICATE_ALIAS");
                if (mAliasName != null) {
                    mSmimeOwnEncryptCertAlias = mAliasName;
                    setCertificateSummary(mForcedCertificate);
                }
            }
        }
        else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                EmailLog.d("Email", "inside on activity result*********");
                Bundle bundleFile = data.getExtras();
                String mAliasName = bundleFile.getString("CERTIFICATE_ALIAS");
                if (mAliasName != null) {
                    mSmimeOwnSignCertAlias = mAliasName;
                    setCertificateSummary(mForcedCertificate);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the two checkbox states are saved; the algorithms persist through their
        // ListPreferences and the aliases are not saved.
        outState.putBoolean("com.android.email.securitypreference.sign",
                mSmimeSignAll.isChecked());

        outState.putBoolean("com.android.email.securitypreference.encrypt",
                mSmimeEncryptAll.isChecked());

        super.onSaveInstanceState(outState);
    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public AccountSettingsSecurityOptionsFragment() {
    }

    /**
     * Null while the fragment is detached, for example when a handler message arrives after the
     * panel closed.
     */
    private boolean isActivityExists() {
        return getActivity() != null;
    }

    @Override
    public void alias(final String alias) {
        if (alias == null) {
            return;
        }
        final Thread childThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The service is looked up once and cached in the static field; if it is
                    // unavailable, IMPORT_FAILURE is posted and the finally block still sends
                    // IMPORT_OPR_DONE.
                    if (mRemoteAndroidKeystoreService == null) {
                        mRemoteAndroidKeystoreService = ISCEPKeystoreService.Stub
                                .asInterface(ServiceManager.getService("cepproxyks"));
                        if (mRemoteAndroidKeystoreService == null)
                        {
                            mHandler.sendEmptyMessage(IMPORT_FAILURE);
                            return;
                        }
                    }
                    // Stops if the fragment was detached while the chooser was open; the finally
                    // block still sends IMPORT_OPR_DONE.
                    if(getActivity() == null)return;
                    X509Certificate[] certs = KeyChain.getCertificateChain(
                                getActivity().getApplicationContext(),
                                alias);
                    Key key = KeyChain.getPrivateKey(
                                  getActivity().getApplicationContext(),
                                  alias);
                    // A certificate with no chain or no private key is rejected with the 102
                    // toast.
                    if (certs == null || certs.length == 0 || key == null) {
                        mHandler.sendEmptyMessage(102);
                        return;
                    }
                    // The leaf certificate's type must match the requested use, or be 1. For
                    // example, mCertType 3 with a type-2 certificate is rejected with 102, while a
                    // type-1 certificate is accepted for either use.
                    int choosenCertType = CertificateUtil.getCertType(certs[0]);
                    // 1 = certificate usable for both signing and encryption
                    if ((choosenCertType == mCertType) || (choosenCertType == 1)) {
                        if (mCertType == 3) {
                            mSmimeOwnSignCertAlias = alias;
                        }
                        if (mCertType == 2) {
                            mSmimeOwnEncryptCertAlias = alias;
                        }
                        if (mRemoteAndroidKeystoreService != null)
                        {
                            // When the service reports 0 for the alias, the uid of the exchange
                            // package is granted access to it; a missing package throws
                            // NameNotFoundException, which is caught below.
                            if(mRemoteAndroidKeystoreService.isAliasExists(alias,false) == 0)
                            {
                                PackageManager pm = getActivity().getPackageManager();
                                String exchangePkg = "com.android.exchange";
                                int flags = PackageManager.GET_META_DATA;
                                ApplicationInfo applicationInfo = pm.getApplicationInfo(exchangePkg, flags);
                                int uid = applicationInfo.uid;
                                mRemoteAndroidKeystoreService.grantAccessForAKS(uid, alias);
                            }
                        }
                        // The flag is set before the finally block sends IMPORT_OPR_DONE, so that
                        // message reports success.
                        mHandler.sendEmptyMessage(101);
                        mImportOpState = true;
                    } else{
                        mHandler.sendEmptyMessage(102);
                        return;
                    }
                } catch (KeyChainException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }catch (NameNotFoundException e) {
                    e.printStackTrace();
                }catch(Exception e)
                {
                 e.printStackTrace();
                } finally {
                    // Runs on every exit path, including the early returns, so each chooser result
                    // ends with exactly one IMPORT_OPR_DONE.
                    mHandler.sendEmptyMessage(IMPORT_OPR_DONE);
                }
            }
        });
        childThread.start();
    }
}
