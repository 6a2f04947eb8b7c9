/*
 * Shows the send settings of one account (sender name, blind copy to self and signature) and
 * writes edits back. Listeners are attached first, so they exist before the account is observed.
 * When the view model reports that an emitted account needs updating, it replaces mAccount and the
 * summaries are refreshed from it. A signature chosen on another screen comes back through the
 * shared saved state under "signature_bundle". updateSignature applies it both on each emission
 * and on resume, whichever comes after the account is known.
 */
package com.norvavio.multiwindow.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.velberia.email.widget.text.SpannedHtmlParser;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.preferences.MailPrefs;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;
import com.norvavio.multiwindow.ui.setting.viewmodel.AccountSendSettingViewModel;
import com.norvavio.multiwindow.ui.setting.viewmodel.AccountViewModel;

/**
 * 邮箱帐号设置的发送设置界面
 */
public class AccountSendSettingFragment extends BasePreferenceFragment {

    /**
     * Null until the observed account arrives; each listener rejects the interaction while it is
     * null.
     */
    private Account mAccount;
    private AccountSendSettingViewModel mViewModel;
    private ApplicationViewModel mSharedViewModel;
    private EditTextPreference mNamePreference;
    private CheckBoxPreference mBccPreference;
    private Preference mSignaturePreference;
    private MailPrefs mailPrefs;

    public static AccountSendSettingFragment getInstance(Bundle bundle) {
        AccountSendSettingFragment fragment = new AccountSendSettingFragment();

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.settings_account_send_preferences, rootKey);
        mailPrefs = MailPrefs.get(mActivity);
    }

    @Override
    protected void createViewModel() {
        mViewModel = getFragmentViewModel(AccountSendSettingViewModel.class);
        mSharedViewModel = getActivityViewModel(ApplicationViewModel.class);
        Long flag = mSharedViewModel.getSavedStateHandle().get("account_id_flag");
        initPreference();//最开始显示设置界面
        if (flag != null) {
            AccountViewModel accountViewModel = getFragmentViewModel(AccountViewModel.class);
            // Observed on the fragment's own lifecycle; a null account pops the screen.
            accountViewModel.getTransAccount(flag).observe(this, account -> {
                if (account == null) {
                    noAccount();
                    return;
                }
                // needUpdate decides whether the new account replaces mAccount. updateSignature
                // runs regardless, since the signature result may have arrived before the account.
                if (mViewModel.needUpdate(mAccount, account)) {
                    mAccount = account;
                    updatePreference();
                }
                updateSignature();
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSignature();
    }

    //当且仅当选择的签名与原先设置的签名不同时，更新签名显示框中的文字，以及更新account
    private void updateSignature() {
        Bundle bundle = mSharedViewModel.getSavedStateHandle().get("signature_bundle");
        if (bundle == null || mAccount == null) {
            return;
        }
        // Removed before applying, so a result is applied at most once even though onResume and
        // the observer both call this.
        mSharedViewModel.getSavedStateHandle().remove("signature_bundle");
        String signature = bundle.getString("signature");
        // A null or unchanged signature is dropped silently. A changed one updates the summary,
        // the account and storage, then shows a toast.
        if (signature != null && !signature.equals(mViewModel.getSignature(mAccount))) {
            setSignatureSummary(bundle.getString("signature_text"));
            mAccount.setSignature(signature);
            mViewModel.updateSignature(mAccount);
            Utility.showToast(R.string.new_signature_has_saved, Toast.LENGTH_LONG);
        }
    }

    private void noAccount() {
        popBackStack();
    }

    private void updatePreference() {
        if (mAccount == null) {
            return;
        }
        mNamePreference.setSummary(mAccount.mSenderName);
        mNamePreference.setText(mAccount.mSenderName);
        String signature = mViewModel.getSignature(mAccount);
        // A signature containing an image tag is passed as raw HTML so setSignatureSummary can
        // show placeholder text; any other signature is converted from HTML to plain text.
        setSignatureSummary(signature != null && signature.contains("<img")
                ? signature : SpannedHtmlParser.fromHtml(signature).toString());
        boolean bccToMyself = mailPrefs.getBccToMyself(mAccount.getEmailAddress());
        mBccPreference.setChecked(bccToMyself);
    }

    private void initPreference() {
        mNamePreference = (EditTextPreference) findPreference(R.string.account_settings_name);
        mBccPreference = (CheckBoxPreference) findPreference(R.string.account_settings_bcc);
        mSignaturePreference = findPreference(R.string.account_settings_signature);
        mNamePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            if (mAccount == null)
                return false;
            String name = (String) newValue;
            mAccount.setSenderName(name);
            if (TextUtils.isEmpty(name)) {
                name = mAccount.mEmailAddress.substring(0, mAccount.mEmailAddress.indexOf("@"));
            }
            preference.setSummary(name);
            mViewModel.updateSenderName(mAccount, name);
            return true;
        });
        mBccPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            if (mAccount == null)
                return false;
            // Blind copy to self lives in MailPrefs keyed by email address, not in the account.
            mailPrefs.setBccToMyself(mAccount.getEmailAddress(), (Boolean) newValue);
            return true;
        });
        mSignaturePreference.setOnPreferenceClickListener(preference -> {
            if (mAccount == null)
                return false;
            Bundle bundle = new Bundle();
            // The signature editor gets the current signature with signature_saved set to true;
            // its result returns through the shared saved state.
            bundle.putString("signature", mViewModel.getSignature(mAccount));
            bundle.putBoolean("signature_saved", true);
            getActivityNavController().navigate(R.id.account_send_to_signature, bundle);
            return true;
        });
    }

    private void setSignatureSummary(String summary) {
        // A signature containing an image tag shows the inline picture text instead of markup.
        if (summary.contains("<img")) {
            mSignaturePreference.setSummary(getString(R.string.body_inline_pic_text));
        } else {
            mSignaturePreference.setSummary(summary);
        }
    }
}
