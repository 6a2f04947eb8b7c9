/*
 * Shows and saves per-account S/MIME settings: which certificate signs mail, the signature and
 * encryption algorithms, and the default encrypt, sign, clear-sign and encrypt-local-copy flags.
 * onCreate reads the account id from the fragment arguments and loads the stored
 * AccountAndCertificate record, or makes a fresh one. It fills the certificate list with
 * certificates that carry a key and sets each control from the record. The account's EAS policy
 * then overrides those controls, forcing and locking any required signing, encryption or
 * algorithm. Change listeners keep the summaries in step, and onPause writes every control back
 * through CertificateManager.
 */
package com.talletia.zmail.security.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.android.email.R;
import com.android.email.provider.EASPolicyController;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EASPolicy;
import com.talletia.zmail.security.AccountAndCertificate;
import com.talletia.zmail.security.Certificate;
import com.talletia.zmail.security.CertificationCache;
import com.talletia.zmail.security.certificate.CertificateManager;

import java.util.ArrayList;

public class CertBindingFragment extends PreferenceFragment {

    private Context mContext = null;

    /**
     * The preference keys below must match the keys declared in certificate_binding_preferences,
     * or findPreference returns null for them.
     */
    private static final String PREFERENCE_ADD_SIGNATURE = "cer_add_signature_key";

    private static final String PREFERENCE_ENCRYPTED_LOCAL_MESSAGE = "encrypted_message_stored_encrypted";

    private static final String PREFERENCE_SIGNATURE_CATEGORY = "cer_signature_certificate_category";

    private static final String PREFERENCE_ENCRYPTION_MAIL = "cer_encrypt_mail_key";

    private static final String PREFERENCE_SEND_PLAIN = "cer_send_plainsignature_key";

    private static final String PREFERENCE_SIGNATURE = "cer_signature_certificate_preference";

    private static final String PREFERENCE_SIGNATUREALGORITHM = "cer_signature_algorithm_preference";

    private static final String PREFERENCE_ENCRYPTIONALGORITHM = "cer_encryption_algorithm_label_preference";

    /**
     * Key under which getArgs stores the account id and onCreate reads it back.
     */
    private static final String BUNDLE_KEY_ACCOUNT = "CertBindingFragment.account";

    /**
     * Intent extra name that actionCertBinding uses for the account id.
     */
    private static final String EXTRA_ACCOUNT_ID = "account_id";

    private ListPreference mCertificatePreference;

    private ListPreference mSignaturealgorithm;

    private ListPreference mEncryptionalgorithm;

    private CheckBoxPreference mEncryptEmail;

    private CheckBoxPreference mAddSignature;

    private CheckBoxPreference mSendPlainsignature;

    private CheckBoxPreference mEncryptLocalEmail;

    /**
     * -1 means no account, and onCreate backs out on it.
     */
    private long mAccountId = -1;

    // data
    AccountAndCertificate mAccountAndCertificate;

    CertificateManager mCertificateManager;

    /**
     * Certificate currently bound to the account, or null; it is used only to preselect the list
     * in onCreate.
     */
    Certificate mCertificate;

    /**
     * Starts the CertBinding activity with the account id as an Intent extra under
     * EXTRA_ACCOUNT_ID, not as fragment arguments.
     */
    public static void actionCertBinding(Activity fromActivity, long accountID) {
        Intent i = new Intent(fromActivity, CertBinding.class);
        i.putExtra(EXTRA_ACCOUNT_ID, accountID);
        fromActivity.startActivity(i);

    }

    /**
     * Builds the arguments bundle that onCreate expects; pass it to setArguments before the
     * fragment is created.
     */
    public static synchronized Bundle getArgs(long accountId) {
        Bundle args = new Bundle();
        args.putLong(BUNDLE_KEY_ACCOUNT, accountId);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountId = getArguments().getLong(BUNDLE_KEY_ACCOUNT);
        // An id of -1 closes the screen before any record is loaded, so mAccountAndCertificate
        // stays null and saveSettings does nothing on pause.
        if (mAccountId == -1) {
            getActivity().onBackPressed();
            return;
        }
        mCertificateManager = CertificateManager.getCertificateManager();
        mAccountAndCertificate = mCertificateManager.getAccountAndCertificate(mAccountId);
        // With no stored binding yet, start from a new record tied to this account so that
        // saveSettings can still write one.
        if (mAccountAndCertificate == null) {
            mAccountAndCertificate = new AccountAndCertificate();
            mAccountAndCertificate.mAccountID = mAccountId;

        }

        mContext = getActivity();
        addPreferencesFromResource(R.xml.certificate_binding_preferences);
        mCertificate = mCertificateManager.getAccountRelateCertificate(mAccountId);
        mCertificatePreference = (ListPreference)findPreference(PREFERENCE_SIGNATURE);
        mSignaturealgorithm = (ListPreference)findPreference(PREFERENCE_SIGNATUREALGORITHM);
        mEncryptionalgorithm = (ListPreference)findPreference(PREFERENCE_ENCRYPTIONALGORITHM);

        // get certificates for the account's email address; without an account, all private certificates
        ArrayList<Certificate> cerlist;
        Account account = Account.restoreAccountWithId(mContext, mAccountId);
        if (account != null) {
            cerlist = mCertificateManager.query(account.mEmailAddress);
        } else {
            cerlist = mCertificateManager.getAllPrivateCert();
        }

        // drop certificates without a key
        ArrayList<Certificate> cerlistDel = new ArrayList<Certificate>();
        // Removal happens in a second loop because removing from cerlist inside this for-each
        // would throw ConcurrentModificationException.
        for (Certificate cert : cerlist) {
            if (cert.mKey == null || cert.mKey.length() <= 0) {
                cerlistDel.add(cert);
            }
        }
        for (Certificate cert : cerlistDel) {
            cerlist.remove(cert);
        }

        // Slot 0 is the 'none' entry with value -1, and certificate k-1 fills slot k, so two
        // certificates with ids 7 and 9 give the values [-1, 7, 9].
        String[] signatureentries = new String[cerlist.size() + 1];
        String[] signatureentryValues = new String[cerlist.size() + 1];
        signatureentries[0] = getString(R.string.account_setup_incoming_security_none_label);
        signatureentryValues[0] = String.valueOf(-1);
        for (int k = 1; k < cerlist.size() + 1; k++) {
            Certificate cer = cerlist.get(k - 1);
            signatureentries[k] = cer.mName;
            signatureentryValues[k] = String.valueOf(cer.mId);
        }
        mCertificatePreference.setEntries(signatureentries);
        mCertificatePreference.setEntryValues(signatureentryValues);

        mEncryptEmail = (CheckBoxPreference)findPreference(PREFERENCE_ENCRYPTION_MAIL);
        mEncryptEmail.setChecked(mAccountAndCertificate.mDefaultEncryption);

        mAddSignature = (CheckBoxPreference)findPreference(PREFERENCE_ADD_SIGNATURE);
        mAddSignature.setChecked(mAccountAndCertificate.mDefaultSignature);

        mSendPlainsignature = (CheckBoxPreference)findPreference(PREFERENCE_SEND_PLAIN);
        mSendPlainsignature.setChecked(mAccountAndCertificate.mDefaultClearSignature);

        mEncryptLocalEmail = (CheckBoxPreference)findPreference(PREFERENCE_ENCRYPTED_LOCAL_MESSAGE);
        mEncryptLocalEmail.setChecked(mAccountAndCertificate.mIsEncryption);

        // getEntry maps the stored numeric value to its label; a value that matches no entry
        // leaves the summary null.
        mSignaturealgorithm.setValue(String.valueOf(mAccountAndCertificate.mContentSignatureAlgorithm));
        mSignaturealgorithm.setSummary(mSignaturealgorithm.getEntry());

        mEncryptionalgorithm.setValue(String.valueOf(mAccountAndCertificate.mContentEncryptionAlgorithm));
        mEncryptionalgorithm.setSummary(mEncryptionalgorithm.getEntry());

        // With a bound certificate, preselect it and allow an algorithm choice; otherwise select
        // 'none' and disable the algorithm lists.
        if (mCertificate != null) {
            mCertificatePreference.setValue(String.valueOf(mCertificate.mId));
            mCertificatePreference.setSummary(mCertificate.mName);
            setListviewalgorithmEnable(true);
        } else {
            mCertificatePreference.setValue(signatureentryValues[0]);
            mCertificatePreference.setSummary(signatureentries[0]);
            setListviewalgorithmEnable(false);
        }

        mCertificatePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final String summary = newValue.toString();
                // index is the position in the entries built above, so 0 means 'none' and disables
                // the algorithm lists.
                int index = mCertificatePreference.findIndexOfValue(summary);
                mCertificatePreference.setSummary(mCertificatePreference.getEntries()[index]);
                mCertificatePreference.setValue(summary);
                if (index == 0) {
                    setListviewalgorithmEnable(false);
                } else {
                    setListviewalgorithmEnable(true);
                }
                // Returning false stops the framework from applying newValue a second time, since
                // setValue above has already applied it.
                return false;
            }
        });

        mSignaturealgorithm.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final String summary = newValue.toString();
                int index = mSignaturealgorithm.findIndexOfValue(summary);
                mSignaturealgorithm.setSummary(mSignaturealgorithm.getEntries()[index]);
                mSignaturealgorithm.setValue(summary);
                // Returns false for the same reason as the certificate listener: setValue above
                // has already applied the change.
                return false;
            }
        });

        mEncryptionalgorithm.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final String summary = newValue.toString();
                int index = mEncryptionalgorithm.findIndexOfValue(summary);
                mEncryptionalgorithm.setSummary(mEncryptionalgorithm.getEntries()[index]);
                mEncryptionalgorithm.setValue(summary);
                return false;
            }
        });

        // use account policy
        fillAccountPolicySetting();
    }

    // set Preferences value according to account policy setting
    private void fillAccountPolicySetting() {
        // A null policy leaves every control as it was loaded from the stored record.
        EASPolicy policy = EASPolicyController.getInstance(mContext).getAccountPolicy(mAccountId);
        if (policy != null) {

            // A policy that requires signing forces the box on and locks it; the algorithm is
            // locked as well only when the policy names one, that is, when the value is 0 or more.
            if (policy.mRequireSignedSMIMEMessages) {
                mAddSignature.setChecked(true);
                mAddSignature.setEnabled(false);
                if (policy.mRequireSignedSMIMEAlgorithm >= 0) {
                    mSignaturealgorithm.setValue(String.valueOf(policy.mRequireSignedSMIMEAlgorithm));
                    mSignaturealgorithm.setSummary(mSignaturealgorithm.getEntry());
                    mSignaturealgorithm.setEnabled(false);
                }
            }

            // Encryption follows the same rule: the box is forced on and locked, and a
            // non-negative policy algorithm replaces and locks the encryption list.
            if (policy.mRequireEncryptedSMIMEMessages) {
                mEncryptEmail.setChecked(true);
                mEncryptEmail.setEnabled(false);
                if (policy.mRequireEncryptionSMIMEAlgorithm >= 0) {
                    mEncryptionalgorithm.setValue(String.valueOf(policy.mRequireEncryptionSMIMEAlgorithm));
                    mEncryptionalgorithm.setSummary(mEncryptionalgorithm.getEntry());
                    mEncryptionalgorithm.setEnabled(false);
                }
            }
        }
    }

    /**
     * Enables or disables both algorithm lists together, then reapplies the policy so that a list
     * the policy locked stays disabled even after a certificate is chosen.
     */
    private void setListviewalgorithmEnable(Boolean enable) {
        mSignaturealgorithm.setEnabled(enable);
        mEncryptionalgorithm.setEnabled(enable);
        fillAccountPolicySetting();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause keeps the screen's state, including any policy-forced values,
        // whenever the user leaves it.
        saveSettings();

        // clear certification cache
        CertificationCache.getInstance().clear();
    }

    private void saveSettings() {
        // This is null only when onCreate returned early for account id -1.
        if (mAccountAndCertificate == null) {
            return;
        }
        // Preference values are strings, and the 'none' entry parses to certificate id -1.
        mAccountAndCertificate.mCertID = Long.parseLong(mCertificatePreference.getValue());
        mAccountAndCertificate.mContentSignatureAlgorithm = Integer.parseInt(mSignaturealgorithm.getValue());
        mAccountAndCertificate.mContentEncryptionAlgorithm = Integer.parseInt(mEncryptionalgorithm.getValue());
        mAccountAndCertificate.mDefaultEncryption = mEncryptEmail.isChecked();
        mAccountAndCertificate.mDefaultSignature = mAddSignature.isChecked();
        mAccountAndCertificate.mDefaultClearSignature = mSendPlainsignature.isChecked();
        mAccountAndCertificate.mIsEncryption = mEncryptLocalEmail.isChecked();
        // The whole record, new or existing, goes to the manager in one call.
        mCertificateManager.setAccountRelateCertificate(mAccountAndCertificate);

    }

}
