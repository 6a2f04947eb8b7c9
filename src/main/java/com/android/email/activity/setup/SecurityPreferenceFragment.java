/*
 * Shows and edits an email account's S/MIME settings: the sign-all, encrypt-all and force-encrypt
 * switches, the signing and encryption algorithm lists, and the KeyChain aliases of the signing
 * and encryption certificates. onActivityCreated resolves the account id. LoadAccountTask then
 * reads the account and its receive host off the main thread, and loadSettings binds the
 * preferences while initialSmimeUi applies account values and any S/MIME policy locks. Listeners
 * and the certificate picker set mSaveSettings and the change flags, and onPause writes flags,
 * algorithms and changed aliases back to the account row through saveSettings. On resume,
 * LoadCertTask checks whether the stored aliases still resolve in KeyChain and marks missing ones
 * for clearing.
 */
package com.android.email.activity.setup;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.email.security.SmimeController;
import com.android.email.security.SmimeControllerFactory;
import com.android.email.security.SmimePolicies;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.huawei.emailcommon.report.EmailBigDataReport;
import com.huawei.emailcommon.utility.HwUtility;

import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class SecurityPreferenceFragment extends PreferenceFragmentEx implements KeyChainAliasCallback {
    /**
     * -1 means no account id was resolved; onActivityCreated finishes the activity in that case.
     */
    private long mAccountId = -1;
    /**
     * Set by LoadAccountTask and null until then, which is why showCert returns early while it is
     * null.
     */
    private Account mAccount;
    private ListPreference mAccountSignatureAlgorithm;
    /**
     * Display labels and stored values of the encryption algorithm list; loadSettings requires
     * both to be non-null and of equal length, so an index found in one also addresses the other.
     */
    private CharSequence[] mEncryptionAlgorithmsEntries;
    private CharSequence[] mEncryptionAlgorithmsEntryValues;
    private SwitchPreference mAccountDigitalSignature;
    private Preference mAccountEncryptCert;
    private Preference mAccountSignatureCert;
    private SwitchPreference mAccountEncryption;
    private ListPreference mAccountEncryptionAlgorithm;
    /**
     * Labels and values of the signing algorithm list, held to the same equal-length rule as the
     * encryption arrays.
     */
    private CharSequence[] mSigningAlgorithmsEntries;
    private CharSequence[] mSigningAlgorithmsEntryValues;
    private SmimeController mSmimeHandler;
    private SwitchPreference mAccountForceEnc;
    /**
     * Dirty flag set by any preference change, certificate pick or missing-certificate detection;
     * onPause saves only while it is true.
     */
    private boolean mSaveSettings;
    /**
     * Which certificate the pending picker is for: 0 for none, REQ_SELECT_SIGN_CERT or
     * REQ_SELECT_ENC_CERT. It is static, so all instances share it, and onCreate resets it to 0.
     */
    private static int mReqType=0;
    /**
     * Receive host settings read in LoadAccountTask; its address and port prefill the certificate
     * picker, which is not opened while this is null.
     */
    private HostAuth recvAuth;
    /**
     * Cleared by onCertificateRequested so the onResume after the picker closes skips reloading
     * the certificate summaries; onResume sets it back to true afterwards.
     */
    private boolean needCheckCert = true;

    /**
     * When true, saveSettings writes the signing alias column; if mSignCertChangeToNull is also
     * true, the alias is cleared instead of being taken from the row summary.
     */
    private boolean mSignCertChange;
    private boolean mSignCertChangeToNull;
    /**
     * Same pair as the signing flags, but for the encryption alias column.
     */
    private boolean mEncCertChange;
    private boolean mEncCertChangeToNull;
    private final int REQ_SELECT_SIGN_CERT = 1;
    private final int REQ_SELECT_ENC_CERT = 2;
    /**
     * Last started certificate check, kept so onDestroyView can cancel it.
     */
    private LoadCertTask mLoadCertTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.account_security_preferences);
        // Resets the shared request type, because the static value may still hold a request from
        // an earlier instance.
        mReqType = 0;
        setHasOptionsMenu(true);
        mSmimeHandler = SmimeControllerFactory.getInstance();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAccountId = -1;
        // Restored state takes priority over the arguments. onSaveInstanceState stores the id
        // under its own key, while the arguments use "account" with a default of -1.
        if (savedInstanceState != null) {
            mAccountId = savedInstanceState.getLong("SecurityPreferenceFragment.account");
        } else {
            final Bundle args = getArguments();
            if (args != null) {
                mAccountId = args.getLong("account", -1);
                LogUtils.d("SecurityPreferenceFragment", "args not null");
            }
        }

        if (mAccountId != -1) {
            // Runs on the thread pool executor, so loading does not queue behind other AsyncTasks
            // on the default serial executor.
            new LoadAccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            LogUtils.e("SecurityPreferenceFragment", "can't get mAccountId");
            // Without an account id there is nothing to edit, so the host activity is closed.
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        // Stored aliases are re-checked on each resume except the one right after the picker;
        // before the account loads, showCert does nothing.
        if (needCheckCert) {
            showCert();
        }
        needCheckCert = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        LogUtils.d("SecurityPreferenceFragment", "onPause mSaveSettings: " + mSaveSettings);
        // Pending changes are written when the fragment leaves the foreground, which also happens
        // while the KeyChain picker covers it.
        if (mSaveSettings) {
            saveSettings();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shared by the three switches. It logs a usage event for the encrypt or sign switch and marks
     * settings dirty, and returning true lets the switch take its new checked state. The logged
     * value is 1 whether the switch turns on or off.
     */
    private final Preference.OnPreferenceChangeListener mPreferenceChangeListener =
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, java.lang.Object newValue) {
                    if (preference.getKey().equals("encrypt_email")) {
                        EmailBigDataReport.reportData(1110, "{ENCRYPT_ALL_EMAIL:%d}", 1);
                    } else if (preference.getKey().equals("sign_email")) {
                        EmailBigDataReport.reportData(1103, "{SIGN_ALL_EMAIL:%d}", 1);
                    }
                    mSaveSettings = true;
                    return true;
                }
            };

    /**
     * Must run on the main thread after mAccount is set. It clears the dirty and change flags,
     * sets switch states from the account flags, installs listeners, checks the algorithm arrays,
     * and then hands off to initialSmimeUi. If either list's labels and values disagree, the
     * activity is finished and later preferences stay unbound.
     */
    private void loadSettings() {
        mSaveSettings = false;
        mSignCertChange = false;
        mEncCertChange = false;
        mSignCertChangeToNull = false;
        mEncCertChangeToNull = false;

        // S/MIME account flags: 0x04000000 sign all, 0x08000000 encrypt all, 0x10000000 force encrypt
        mAccountEncryption = (SwitchPreference)findPreference("encrypt_email");
        // Example: flags 0x0C000000 check both the encrypt and sign switches, since each mask
        // leaves a nonzero bit.
        mAccountEncryption.setChecked((mAccount.getFlags() & 0x08000000) != 0);
        mAccountEncryption.setOnPreferenceChangeListener(mPreferenceChangeListener);
        mAccountEncryptCert = findPreference("encrypt_credential");
        // Clicking the encryption certificate row opens the KeyChain picker for that certificate
        // and logs two usage events.
        mAccountEncryptCert.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                onCertificateRequested(REQ_SELECT_ENC_CERT);
                EmailBigDataReport.reportData(1104, "{SELECT_ENCRYPT_CERT_ARITHMETIC:%d}", 1);
                EmailBigDataReport.reportData(1107, "{ADD_CERTIFICATE:%d}", 1);
                return true;
            }
        });

        mAccountEncryptionAlgorithm = (ListPreference) findPreference("encrypt_algorithm");
        mEncryptionAlgorithmsEntries = mAccountEncryptionAlgorithm.getEntries();
        mEncryptionAlgorithmsEntryValues = mAccountEncryptionAlgorithm.getEntryValues();
        if (mEncryptionAlgorithmsEntries == null || mEncryptionAlgorithmsEntryValues == null
                || mEncryptionAlgorithmsEntries.length != mEncryptionAlgorithmsEntryValues.length) {
            LogUtils.e("SecurityPreferenceFragment", "Encrypt algorithm entries and entryvalues not match");
            getActivity().finish();
            return;
        }
        // Keeps the summary in step with the choice; findIndexOfValue maps the new stored value to
        // the row whose label becomes the summary.
        mAccountEncryptionAlgorithm.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,
                    java.lang.Object newValue) {
                String stringValue = newValue.toString();
                int index = mAccountEncryptionAlgorithm.findIndexOfValue(stringValue);
                mAccountEncryptionAlgorithm.setSummary(mAccountEncryptionAlgorithm.getEntries()[index]);
                mAccountEncryptionAlgorithm.setValue(stringValue);
                mSaveSettings = true;
                EmailBigDataReport.reportData(1104, "{SELECT_ENCRYPT_CERT_ARITHMETIC:%d}", 1);
                return true;
            }
        });

        mAccountDigitalSignature = (SwitchPreference)findPreference("sign_email");
        mAccountDigitalSignature.setChecked((mAccount.getFlags() & 0x04000000) != 0);
        mAccountDigitalSignature.setOnPreferenceChangeListener(mPreferenceChangeListener);
        mAccountSignatureCert = findPreference("sign_credential");
        // Same as the encryption row, but the request type routes the picked alias to the signing
        // certificate.
        mAccountSignatureCert.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                onCertificateRequested(REQ_SELECT_SIGN_CERT);
                EmailBigDataReport.reportData(1105, "{SELECT_SIGN_CERT_ARITHMETIC:%d}", 1);
                EmailBigDataReport.reportData(1107, "{ADD_CERTIFICATE:%d}", 1);
                return true;
            }
        });

        mAccountSignatureAlgorithm = (ListPreference) findPreference("sign_algorithm");
        mSigningAlgorithmsEntries = mAccountSignatureAlgorithm.getEntries();
        mSigningAlgorithmsEntryValues = mAccountSignatureAlgorithm.getEntryValues();
        if (mSigningAlgorithmsEntries == null || mSigningAlgorithmsEntryValues == null
                || mSigningAlgorithmsEntries.length != mSigningAlgorithmsEntryValues.length) {
            LogUtils.e("SecurityPreferenceFragment", "Sign algorithm entries and entryvalues not match");
            getActivity().finish();
            return;
        }
        mAccountSignatureAlgorithm.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,
                    java.lang.Object newValue) {
                String stringValue = newValue.toString();
                int index = mAccountSignatureAlgorithm.findIndexOfValue(stringValue);
                mAccountSignatureAlgorithm.setSummary(mAccountSignatureAlgorithm.getEntries()[index]);
                mAccountSignatureAlgorithm.setValue(stringValue);
                mSaveSettings = true;
                EmailBigDataReport.reportData(1105, "{SELECT_SIGN_CERT_ARITHMETIC:%d}", 1);
                return true;
            }
        });

        // The category title is the compose security string, upper-cased in the default locale.
        PreferenceCategory groupCategory = (PreferenceCategory) findPreference("smime_force_enc");
        groupCategory.setTitle(getContext().getResources()
                .getString(R.string.compose_security).toUpperCase());

        mAccountForceEnc = (SwitchPreference)findPreference("force_enc");
        // Bit 0x10000000 drives force encryption; unlike the other two switches, initialSmimeUi
        // neither reapplies nor locks it.
        mAccountForceEnc.setChecked((mAccount.getFlags() & 0x10000000) != 0);
        mAccountForceEnc.setOnPreferenceChangeListener(mPreferenceChangeListener);
        initialSmimeUi();
    }

    private void initialSmimeUi() {
        boolean encryptionSwitchDisabled = false;
        boolean encryptionAlgorithmsDisabled = false;
        boolean signingSwitchDisabled = false;
        boolean signingAlgorithmsDisabled = false;
        String signatureAlgorithm;
        String cryptoAlgorithm;

        // Policies take effect only when the S/MIME policy option is on and the account has
        // policies; otherwise every control stays enabled and values come from the account.
        final SmimePolicies policies = SmimePolicies.instance(getActivity(), mAccount);
        final boolean smimeEnabledAndPoliciesExistsForAccount = HwUtility.isEnableSmimePolicy()
                && policies.policiesExists();

        if (smimeEnabledAndPoliciesExistsForAccount) {
            // A required algorithm both replaces the account's stored one and disables its list,
            // so the user cannot pick another.
            if (policies.getRequireSignedSmimeAlgorithm() != null) {
                signingAlgorithmsDisabled = true;
                signatureAlgorithm = policies.getRequireSignedSmimeAlgorithm().name();
            } else {
                signatureAlgorithm = mAccount.getSigningAlgorithm();
            }
            if (policies.getRequireEncryptionSmimeAlgorithm() != null) {
                encryptionAlgorithmsDisabled = true;
                cryptoAlgorithm = policies.getRequireEncryptionSmimeAlgorithm().name();
            } else {
                cryptoAlgorithm = mAccount.getEncryptionAlgorithm();
            }

            // Required signing or encryption only disables the switch; its checked state still
            // comes from the account flags below.
            if (policies.isRequireSignedSmimeMessages()) {
                signingSwitchDisabled = true;
            }

            if (policies.isRequireEncryptedSmimeMessages()) {
                encryptionSwitchDisabled = true;
            }
        } else {
            signatureAlgorithm = mAccount.getSigningAlgorithm();
            cryptoAlgorithm = mAccount.getEncryptionAlgorithm();
        }

        boolean signatureSwitchChecked = (mAccount.mFlags & 0x04000000) != 0;
        boolean encryptionSwitchChecked = (mAccount.mFlags & 0x08000000) != 0;

        // When neither a policy nor the account names an algorithm, the controller defaults are
        // used, so both strings are non-null below.
        if (signatureAlgorithm == null) {
            signatureAlgorithm = mSmimeHandler.getDefaultSignatureAlgorithm().name();
        }
        if (cryptoAlgorithm == null) {
            cryptoAlgorithm = mSmimeHandler.getDefaultCryptoAlgorithm().name();
        }

        mAccountEncryption.setEnabled(!encryptionSwitchDisabled);
        mAccountEncryption.setChecked(encryptionSwitchChecked);

        mAccountEncryptionAlgorithm.setEnabled(!encryptionAlgorithmsDisabled);
        // A value missing from the list falls back to row 0, so an unknown stored algorithm still
        // selects a real entry instead of leaving the list unset.
        int index = mAccountEncryptionAlgorithm.findIndexOfValue(cryptoAlgorithm);
        if (index == -1) {
            index = 0;
            LogUtils.d("SecurityPreferenceFragment", "mAccountEncryptionAlgorithm not found");
        }
        mAccountEncryptionAlgorithm.setValue(mEncryptionAlgorithmsEntryValues[index].toString());
        mAccountEncryptionAlgorithm.setSummary(mEncryptionAlgorithmsEntries[index].toString());

        mAccountDigitalSignature.setEnabled(!signingSwitchDisabled);
        mAccountDigitalSignature.setChecked(signatureSwitchChecked);
        // Certificate summaries are refreshed here, once the account is bound.
        showCert();

        mAccountSignatureAlgorithm.setEnabled(!signingAlgorithmsDisabled);
        index = mAccountSignatureAlgorithm.findIndexOfValue(signatureAlgorithm);
        if (index == -1) {
            index = 0;
            LogUtils.d("SecurityPreferenceFragment", "mAccountSignatureAlgorithm not found");
        }
        mAccountSignatureAlgorithm.setValue(mSigningAlgorithmsEntryValues[index].toString());
        mAccountSignatureAlgorithm.setSummary(mSigningAlgorithmsEntries[index].toString());
    }

    /**
     * Marks the signing alias with bit 0x01 and the encryption alias with 0x02 when they need
     * checking; unset aliases get the not-selected summary at once. Example: only an encryption
     * alias set gives 0x02, so LoadCertTask checks that one alone, and with neither set no task
     * starts.
     */
    private void showCert() {
        int needLoadCert = 0;
        if (mAccount != null) {
            if (mAccount.getPrivateKeyAlias() == null) {
                mAccountSignatureCert.setSummary(R.string.sign_cert_not_selected);
            } else {
                needLoadCert = needLoadCert | 0x01;
            }
            if (mAccount.getEncryptKeyAlias() == null) {
                mAccountEncryptCert.setSummary(R.string.sign_cert_not_selected);
            } else {
                needLoadCert = needLoadCert | 0x02;
            }
        } else {
            // Account not loaded yet, so there is nothing to show.
            return;
        }
        if (needLoadCert > 0) {
            mLoadCertTask = new LoadCertTask();
            mLoadCertTask.execute(needLoadCert);
        }
    }

    private void saveSettings() {
        mSaveSettings = false;
        int accountFlags = mAccount.getFlags();
        // Clears the three S/MIME bits so each is set again only from its switch, keeping all
        // other flags. Example: 0x0C000001 with only the sign switch checked becomes 0x04000001.
        accountFlags &= ~(0x04000000 + 0x08000000 + 0x10000000);

        // Alias fields change only when marked. A non-null change takes the alias from the row
        // summary text, which saveSelect and LoadCertTask set to the alias.
        if (mSignCertChange) {
            if (mSignCertChangeToNull) {
                mAccount.setPrivateKeyAlias(null);
                mSignCertChangeToNull = false;
            } else {
                mAccount.setPrivateKeyAlias((String)mAccountSignatureCert.getSummary());
            }
        }
        if (mEncCertChange) {
            if (mEncCertChangeToNull) {
                mAccount.setEncryptKeyAlias(null);
                mEncCertChangeToNull = false;
            } else {
                mAccount.setEncryptKeyAlias((String)mAccountEncryptCert.getSummary());
            }
        }
        mAccount.setSigningAlgorithm(mAccountSignatureAlgorithm.getValue());
        mAccount.setEncryptionAlgorithm(mAccountEncryptionAlgorithm.getValue());
        accountFlags |= mAccountDigitalSignature.isChecked() ?
                0x04000000 : 0;
        accountFlags |= mAccountEncryption.isChecked() ?
                0x08000000 : 0;
        accountFlags |= mAccountForceEnc.isChecked() ?
                0x10000000 : 0;
        mAccount.setFlags(accountFlags);

        // The update carries flags and both algorithms every time, but an alias column only when
        // its change flag is set, so an untouched alias keeps its stored value.
        ContentValues cv = new ContentValues();
        cv.put("flags", mAccount.mFlags);
        if (mSignCertChange) {
            cv.put("signCertAlias", mAccount.getPrivateKeyAlias());
        }
        cv.put("signingAlgorithm", mAccount.getSigningAlgorithm());
        if (mEncCertChange) {
            cv.put("encryptCertAlias", mAccount.getEncryptKeyAlias());
        }
        cv.put("encryptionAlgorithm", mAccount.getEncryptionAlgorithm());
        LogUtils.d("SecurityPreferenceFragment", "onPause mSignCertChange: " + mSignCertChange +
            ", mEncCertChange: " + mEncCertChange);
        // Change flags are cleared before the update, so the next save starts clean.
        mSignCertChange = false;
        mEncCertChange = false;
        mAccount.update(getActivity(), cv);
    }

    /**
     * Requests the user to pick a certificate.
     */
    public void onCertificateRequested(int type) {
        // The request type tells saveSelect which row the returned alias belongs to; clearing
        // needCheckCert keeps the next onResume from reloading summaries.
        mReqType = type;
        needCheckCert = false;
        // Queue up a request to ask which certificate to use for this connection.
        if (null != recvAuth) {
            // The receive server's host and port are passed to the picker; key types, issuers and
            // a preselected alias are left null.
            final String prefillHost = recvAuth.mAddress;
            final int prefillPort = recvAuth.mPort;
            KeyChain.choosePrivateKeyAlias(getActivity(), this, null, null, prefillHost,
                    prefillPort, null);
        } else {
            LogUtils.e("SecurityPreferenceFragment", "mAccount null, can't execute CertificateRequested");
        }
    }

    /**
     * KeyChain callback with the user's choice; a null alias means nothing was chosen, and nothing
     * changes.
     */
    @Override
    public void alias(final @Nullable String alias) {
        if (alias != null) {
            try {
                // The chain is read before the alias is accepted. Its leaf at index 0 must carry
                // an email address that matches the account's, compared case-insensitively.
                X509Certificate[] x509Cert = KeyChain.getCertificateChain(getActivity().getApplicationContext(),
                        alias);
                if (x509Cert != null && x509Cert.length > 0) {
                    X509Certificate x509CertificateSetResult = x509Cert[0];
                    if (x509CertificateSetResult != null) {
                        X500Principal mSubjectPrincipal = x509CertificateSetResult.getSubjectX500Principal();
                        CertNameParser mCertParser = new CertNameParser(mSubjectPrincipal);
                        String mAddr = mCertParser.getEmailAddr();
                        String address = mAccount.getEmailAddress();
                        // Falls back to a second lookup when the first yields an empty address. If
                        // both yield nothing, equalsIgnoreCase returns false and the mismatch
                        // toast is shown.
                        if (TextUtils.isEmpty(mAddr)) {
                            mAddr = new CertNameParser(mSubjectPrincipal).getEmailE();
                        }
                        if (!address.equalsIgnoreCase(mAddr)) {
                            // UI work is posted with runOnUiThread, and a mismatching certificate
                            // is rejected without changing any setting.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), R.string.cert_not_associated_with_account, Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                saveSelect(alias);
                            }
                        });
                    }
                }
            } catch (KeyChainException e) {
                // Lookup failures are only logged, and the selection is dropped.
                LogUtils.e("SecurityPreferenceFragment", "KeyChainException is " + e);
            } catch (InterruptedException e) {
                LogUtils.e("SecurityPreferenceFragment", "Exception is " + e);
            }
        }
    }

    /**
     * Returns true only when KeyChain returns a non-empty chain; a null alias, an empty chain or a
     * lookup failure all count as missing.
     */
    private boolean checkCertExist(String alias) {
        if (alias != null) {
            try {
                X509Certificate[] x509Cert = KeyChain.getCertificateChain(getActivity().getApplicationContext(),
                        alias);
                if (x509Cert != null && x509Cert.length > 0) {
                    return true;
                }
            } catch (KeyChainException e) {
                LogUtils.e("SecurityPreferenceFragment", "KeyChainException is " + e);
            } catch (InterruptedException e) {
                LogUtils.e("SecurityPreferenceFragment", "Exception is " + e);
            }
        }
        return false;
    }

    /**
     * Applies a picked alias to the row chosen by mReqType, updating its summary and the in-memory
     * account and marking that alias changed; no row changes when mReqType is 0. A new signing
     * certificate also calls needSetResult on a SecureSettingsActivity host, and mSaveSettings is
     * set in every case.
     */
    private void saveSelect(String alias) {
        if (mReqType == REQ_SELECT_ENC_CERT) {
            mAccountEncryptCert.setSummary(alias);
            mAccount.setEncryptKeyAlias(alias);
            mEncCertChange = true;
        } else if (mReqType == REQ_SELECT_SIGN_CERT) {
            mAccountSignatureCert.setSummary(alias);
            mAccount.setPrivateKeyAlias(alias);
            mSignCertChange = true;
            if (getActivity() instanceof SecureSettingsActivity) {
                ((SecureSettingsActivity) getActivity()).needSetResult();
            }
        }
        mSaveSettings = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the account id across recreation; onActivityCreated reads it back under this key.
        outState.putLong("SecurityPreferenceFragment.account", mAccountId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLoadCertTask != null) {
            // Cancelling makes AsyncTask skip onPostExecute, so the task cannot update preferences
            // after their view is gone.
            mLoadCertTask.cancel(true);
            mLoadCertTask = null;
        }
    }

    /**
     * Reads the account and, when found, its receive host off the main thread. onPostExecute
     * closes the activity for a missing account and otherwise binds the settings unless the task
     * was cancelled.
     */
    private class LoadAccountTask extends AsyncTask<Void, Void, Account> {
        @Override
        protected Account doInBackground(Void... params) {
            Account account = Account.restoreAccountWithId(getActivity().getApplicationContext(), mAccountId);
            if (account != null) {
                recvAuth = account.getOrCreateHostAuthRecv(getActivity());
            }
            return account;
        }

        @Override
        protected void onPostExecute(Account account) {
            if (account == null) {
                getActivity().finish();
            } else if (!isCancelled()) {
                mAccount = account;
                loadSettings();
            }
        }
    }

    /**
     * Checks in the background whether stored aliases still resolve to certificates, then updates
     * the rows on the main thread. In the result, 0x04 and 0x08 mean the signing or encryption
     * certificate exists, and 0x10 and 0x20 mean it is missing.
     */
    private class LoadCertTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        // certBits: first bit true presents sign cert, second bit true presents encrypt cert
        protected Integer doInBackground(Integer... certBits) {
            int changeBits = 0;
            // Each checked alias also sets its change flag, so the next save writes that alias
            // column. Example: input 0x03 with only the signing certificate present returns 0x04 |
            // 0x20 = 0x24.
            if ((certBits[0] & 0x01) != 0) {
                mSignCertChange = true;
                if (checkCertExist(mAccount.getPrivateKeyAlias())) {
                    changeBits = changeBits | 0x04;
                } else {
                    changeBits = changeBits | 0x10;
                }
            }

            if ((certBits[0] & 0x02) != 0) {
                mEncCertChange = true;
                if (checkCertExist(mAccount.getEncryptKeyAlias())) {
                    changeBits = changeBits | 0x08;
                } else {
                    changeBits = changeBits | 0x20;
                }
            }
            return changeBits;
        }

        @Override
        // certBits: (1)record sign cert alias exist or not (2)record encrypt cert alias exist or not (3)record sign cert alias change or not
        // (4)record encrypt cert alias change or not
        protected void onPostExecute(Integer certBits) {
            // An existing certificate shows its alias. A missing one shows not-selected, marks
            // settings dirty and sets its ToNull flag, so saveSettings clears the stored alias.
            // Example: 0x24 keeps the signing alias shown and clears the encryption alias on the
            // next pause.
            if ((certBits & 0x04) != 0) {
                mAccountSignatureCert.setSummary(mAccount.getPrivateKeyAlias());
            } else if ((certBits & 0x10) != 0){
                mSaveSettings = true;
                mSignCertChangeToNull = true;
                mAccountSignatureCert.setSummary(R.string.sign_cert_not_selected);
            }

            if ((certBits & 0x08) != 0) {
                mAccountEncryptCert.setSummary(mAccount.getEncryptKeyAlias());
            } else if ((certBits & 0x20) != 0){
                mSaveSettings = true;
                mEncCertChangeToNull = true;
                mAccountEncryptCert.setSummary(R.string.sign_cert_not_selected);
            }
        }
    }

}
