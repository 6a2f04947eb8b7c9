/*
 * Shows the S/MIME settings screen for one account, in either signing or encryption mode as chosen
 * by the arguments. It lists installed certificates as radio buttons and lets the user switch the
 * feature on or off. Installing a certificate is a chain of callbacks: storage permission check,
 * file picker, password dialog, view model import, the parse-result observer, alias dialog, view
 * model install, and finally the install-result observer. mCertificateUri, info and mAlias carry
 * data between these callbacks. The certificate-list observer expects mCertCategory to have been
 * set in onCreatePreferences.
 */
package com.norvavio.multiwindow.ui.setting;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.preference.CheckBoxPreference;

import com.android.email.R;
import com.velberia.email.permissons.PermissionUtil;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.PageCheckClickEvent;
import com.velberia.emailcommon.utility.Utility;
import com.android.email.preferences.AccountPreferences;
import com.velberia.smime.ui.CertificatePreference;
import com.velberia.smime.ui.CertificateUtil;
import com.norvavio.multiwindow.adapter.ActivityResultCallbackWrapper;
import com.norvavio.multiwindow.bean.CertificateInfo;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;
import com.norvavio.multiwindow.ui.setting.viewmodel.SmimeSettingViewModel;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Map;

import miuix.appcompat.app.WpsAlertDialog;
import miuix.preference.RadioButtonPreferenceCategory;

public class SmimeSettingFragment extends BasePreferenceFragment {

    /**
     * Argument key for the mode; the value is compared with TYPE_SIGN, and any other value takes
     * the encryption branches.
     */
    public static final String S_TYPE = "s_type";
    public static final String S_ADDRESS = "s_address";
    /**
     * Key for the new switch state, put into the arguments passed to the server-settings
     * destination when the switch changes.
     */
    public static final String EXTRA_SMIME_CHECKED = "smime_checked";
    public static final int TYPE_SIGN = 1;
    public static final int TYPE_ENCRYPT = 2;
    /**
     * Result codes matched against the values from the view model's install-result LiveData.
     */
    public static final int INSTALL_CODE_SUCCESS = 1;
    public static final int INSTALL_CODE_FAIL = 2;
    public static final int INSTALL_CODE_ALIAS_SAME = 3;
    private SmimeSettingViewModel mViewModel;
    private int mType;
    private String emailAddress;
    /**
     * Last parsed key and certificate. It is kept so that a duplicate-alias result can reopen the
     * alias dialog with the same key pair.
     */
    private CertificateUtil.PKCS12ParseInfo info;
    /**
     * Alias typed in the most recent alias dialog; the install-result observer uses it to save the
     * alias and to fill in the toast text.
     */
    private String mAlias;
    private RadioButtonPreferenceCategory mCertCategory;
    private ActivityResultLauncher<String> mGetContentLauncher;
    private ActivityResultLauncher<String[]> mPermissionLauncher;
    /**
     * Picked file, kept so that a failed parse can reopen the password dialog for the same file.
     */
    private Uri mCertificateUri;

    public static SmimeSettingFragment getInstance(Bundle args) {
        SmimeSettingFragment fragment = new SmimeSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.account_smime_preferences, rootKey);
        String[] permissions = PermissionUtil.getStoragePermissions();
        // Any requested permission missing from the result map counts as denied: one toast appears
        // and the picker is not opened. If the array is empty, the loop does nothing and the
        // picker opens.
        mPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallbackWrapper() {
                    @Override
                    public void onResult(Map<String, Boolean> map) {
                        boolean allPermissionGranted = true;
                        for (String permission : permissions) {
                            Boolean granted = map.getOrDefault(permission, false);
                            if (Boolean.FALSE.equals(granted)) {
                                Utility.showToast(R.string.att_download_failed_permission_denied, Toast.LENGTH_SHORT);
                                allPermissionGranted = false;
                                break;
                            }
                        }
                        if (allPermissionGranted) {
                            showFileViewer();
                        }
                    }
                });
        mGetContentLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(), uri -> {
                    if (uri != null) {
                        mCertificateUri = uri;
                        showPromptForCertificatePassword(uri, false);
                    }
                });
        // Without arguments, mType stays 0 and emailAddress stays null, and every mType check then
        // follows the encryption branch.
        if (getArguments() != null) {
            // A missing type defaults to TYPE_SIGN.
            mType = getArguments().getInt(S_TYPE, TYPE_SIGN);
            emailAddress = getArguments().getString(S_ADDRESS);
        }
        CheckBoxPreference smimeEnable = (CheckBoxPreference) findPreference(
                R.string.account_settings_enable_account_smime);
        AccountPreferences accountPreferences = AccountPreferences.get(mActivity, emailAddress);
        if (mType == TYPE_SIGN) {
            smimeEnable.setTitle(R.string.account_smime_sign);
            smimeEnable.setChecked(accountPreferences.smimeSignOpen());
        } else {
            smimeEnable.setTitle(R.string.account_smime_encrypt);
            smimeEnable.setChecked(accountPreferences.smimeEncryptOpen());
        }
        findPreference(R.string.account_settings_smime_install_cert).setOnPreferenceClickListener(preference -> {
            if (!PermissionUtil.grantedAllPermissions(mActivity, permissions)) {
                mPermissionLauncher.launch(permissions);
            } else {
                showFileViewer();
            }
            return true;
        });
        mCertCategory = (RadioButtonPreferenceCategory) findPreference(R.string.account_smime_cert_category);
        // Returning false keeps the old checkbox state. That only happens when the list is empty
        // and the user tries to switch on. Switching off with an empty list, or any change with
        // certificates present, saves the flag, navigates and logs the event.
        smimeEnable.setOnPreferenceChangeListener((preference, newValue) -> {
            if (mCertCategory.getPreferenceCount() == 0) {
                if ((boolean) newValue) {
                    Utility.showToast(R.string.no_open_smime_toast, Toast.LENGTH_SHORT);
                    if (mType == TYPE_SIGN) {
                        // In this case the event is logged with 0, 0 instead of the boolean
                        // overload.
                        KsoStatProxy.getInstance().onEventHappened(new PageCheckClickEvent("account_setting", "smime_sign", 0, 0));
                    } else {
                        KsoStatProxy.getInstance().onEventHappened(new PageCheckClickEvent("account_setting", "smime_encrypt", 0, 0));
                    }
                    return false;
                }
            } else {
                //找到已经选择的证书
                if(TextUtils.isEmpty(getCheckeCertdAlias())) {
                    //如果列表中有证书，但是没有选择任何一个，默认选择第一个证书
                    CertificatePreference certChecked = (CertificatePreference) mCertCategory.getPreference(0);
                    // Saving the alias first means getCheckeCertdAlias returns this certificate on
                    // later list rebuilds.
                    saveCertAlias(certChecked.getCertAlias());
                    certChecked.setChecked(true);
                }
            }
            AccountPreferences preferences = AccountPreferences.get(mActivity, emailAddress);
            if (mType == TYPE_SIGN) {
                preferences.openSmimeSign((boolean) newValue);
            } else {
                preferences.openSmimeEncrypt((boolean) newValue);
            }
            Bundle args = new Bundle();
            args.putInt(S_TYPE, mType);
            args.putBoolean(EXTRA_SMIME_CHECKED, (boolean) newValue);
            // The destination receives the mode and the new state through its own Bundle.
            navigate(R.id.smime_set_to_server_set, args);
            if (mType == TYPE_SIGN) {
                KsoStatProxy.getInstance().onEventHappened(new PageCheckClickEvent("account_setting", "smime_sign", (boolean) newValue));
            } else {
                KsoStatProxy.getInstance().onEventHappened(new PageCheckClickEvent("account_setting", "smime_encrypt", (boolean) newValue));
            }
            return true;
        });
    }

    @Override
    protected void createViewModel() {
        mViewModel = getFragmentViewModel(SmimeSettingViewModel.class);
        // The saved alias is read before removeAll, and each emission rebuilds the whole radio
        // list. An entry is checked only when its alias equals the saved one, so a saved alias
        // that matches no entry leaves every radio unchecked.
        mViewModel.getCertificate().observe(getViewLifecycleOwner(), certificateInfos -> {
            String certAlias = getCheckeCertdAlias();
            mCertCategory.removeAll();
            CertificatePreference certCheck;
            for (CertificateInfo info : certificateInfos) {
                // Entries whose alias is exactly "RSA_KEY" are never listed.
                if (info.alias.equals("RSA_KEY")) {
                    continue;
                }
                certCheck = new CertificatePreference(mActivity);
                mCertCategory.addPreference(certCheck);
                certCheck.setKey(info.alias);
                // The preference key is the alias, so selecting a radio saves that alias for the
                // current mode.
                certCheck.setOnPreferenceChangeListener((preference, newValue) -> {
                    saveCertAlias(preference.getKey());
                    return true;
                });
                X509Certificate cert = (X509Certificate) info.cert;
                if (info.alias.equals(certAlias)) {
                    certCheck.setChecked(true);
                } else {
                    certCheck.setChecked(false);
                }
                // The row shows the alias together with the subject CN taken from the certificate
                // cast above.
                certCheck.setCertInfo(info.alias, CertificateUtil.getSubjectCN(cert));
            }
        });
        mViewModel.loadCertificate();
        // A null result is treated as a wrong password: the password dialog reopens for
        // mCertificateUri with the error line visible. Otherwise the alias dialog opens with the
        // parsed alias prefilled.
        mViewModel.getParseInfo().observe(getViewLifecycleOwner(), parseInfo -> {
            this.info = parseInfo;
            if (parseInfo == null) {
                showPromptForCertificatePassword(mCertificateUri, true);
            } else {
                showPromptForKeyCertificateAlias(info.privateKey, info.certificate, info.alias, false);
            }
        });
        mViewModel.getInstallKeyResult().observe(getViewLifecycleOwner(), result -> {
            // On success, the new alias becomes the selected one for this mode, and reloading
            // makes the list observer rebuild with it checked.
            if (result == INSTALL_CODE_SUCCESS) {
                saveCertAlias(mAlias);
                Utility.showToast(getString(R.string.certificate_added, mAlias));
                mViewModel.loadCertificate();
            } else if (result == INSTALL_CODE_ALIAS_SAME) {
                // The alias dialog reopens with the error tip and the parsed alias only if the
                // parse data is still held.
                if (info != null) {
                    showPromptForKeyCertificateAlias(info.privateKey, info.certificate, info.alias, true);
                }
            } else {
                Utility.showToast(getString(R.string.certificate_add_failed, mAlias), Toast.LENGTH_LONG);
            }
        });
    }

    private void showPromptForCertificatePassword(Uri certificateUri, boolean errorPwd) {
        // Cleared first so that stale parse data from an earlier file cannot feed a later
        // duplicate-alias prompt.
        info = null;
        if (isDetached()) {
            return;
        }
        LayoutInflater li = LayoutInflater.from(
                new ContextThemeWrapper(mActivity, R.style.AccountSMimeSettingsTheme_DayNight));
        View view = li.inflate(R.layout.certificate_password_prompt, null);
        EditText passwordInput = (EditText) view.findViewById(R.id.password_input);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // A password input type makes an EditText use a monospace font, so the default typeface is
        // set back here.
        passwordInput.setTypeface(Typeface.DEFAULT);
        if (errorPwd) {
            TextView incorrectPassword = (TextView) view.findViewById(R.id.incorrect_password);
            incorrectPassword.setVisibility(View.VISIBLE);
            incorrectPassword.setText(R.string.certificate_password_tips_w);
        }
        TextView tvTips = (TextView) view.findViewById(R.id.certificate_tips);
        tvTips.setText(R.string.certificate_password_tips);
        WpsAlertDialog alert = new WpsAlertDialog.Builder(mActivity, R.style.dialog_smime_theme)
                .setTitle(getString(R.string.certificate_password_prompt_title))
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String password = passwordInput.getText().toString();
                    // The result arrives asynchronously through the parse-info observer, not here.
                    mViewModel.importKeyCertificateFromIntent(certificateUri, password);
                }).setNegativeButton(android.R.string.cancel, null).create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
        addTextChangedListener(passwordInput, alert);
        // OK starts unclickable after the watcher is attached. It becomes clickable only once the
        // field holds text.
        alert.getButton(WpsAlertDialog.BUTTON_POSITIVE).setClickable(false);
    }

    /**
     * The same layout as the password dialog is reused. The password_input and incorrect_password
     * views here hold the alias and its error tip.
     */
    private void showPromptForKeyCertificateAlias(PrivateKey privateKey, Certificate certificate,
                                                  String oldAlias, boolean errorTips) {
        if (isDetached() || privateKey == null || certificate == null) {
            return;
        }
        LayoutInflater li = LayoutInflater.from(
                new ContextThemeWrapper(mActivity, R.style.AccountSMimeSettingsTheme_DayNight));
        View view = li.inflate(R.layout.certificate_password_prompt, null);
        EditText aliasInput = (EditText) view.findViewById(R.id.password_input);
        aliasInput.setHint(R.string.certificate_alias_prompt_hit);
        if (errorTips) {
            TextView incorrectAlias = (TextView) view.findViewById(R.id.incorrect_password);
            incorrectAlias.setVisibility(View.VISIBLE);
            incorrectAlias.setText(R.string.certificate_alias_prompt_w);
        }
        TextView tvTips = (TextView) view.findViewById(R.id.certificate_tips);
        tvTips.setText(R.string.certificate_alias_prompt_certificate_name);
        WpsAlertDialog alert = new WpsAlertDialog.Builder(mActivity, R.style.dialog_smime_theme)
                .setTitle(getString(R.string.certificate_alias_prompt_title))
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    mAlias = aliasInput.getText().toString();
                    mViewModel.installKeyPair(privateKey, certificate, mAlias);
                }).setNegativeButton(android.R.string.cancel, null).create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
        addTextChangedListener(aliasInput, alert);
        alert.getButton(WpsAlertDialog.BUTTON_POSITIVE).setClickable(false);
        // The text is set after the watcher is attached. A prefilled alias therefore fires
        // afterTextChanged and makes OK clickable right away, and selectAll lets typing replace
        // it.
        if (!TextUtils.isEmpty(oldAlias)) {
            aliasInput.setText(oldAlias);
            aliasInput.selectAll();
        }
    }

    private void addTextChangedListener(EditText editText, WpsAlertDialog alert) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                aliasChanged(s, alert);
            }
        });
    }

    /**
     * Shared by both dialogs: empty text turns OK off, and any non-empty text turns it on.
     */
    private void aliasChanged(Editable s, WpsAlertDialog alert) {
        Button positiveButton = alert.getButton(WpsAlertDialog.BUTTON_POSITIVE);
        if (!TextUtils.isEmpty(s)) {
            positiveButton.setClickable(true);
        } else {
            positiveButton.setClickable(false);
        }
    }

    public void showFileViewer() {
        mGetContentLauncher.launch("*/*");
    }

    /**
     * Reads the alias stored for the current mode; the sign and encrypt selections are kept apart.
     */
    private String getCheckeCertdAlias() {
        if (mType == TYPE_SIGN) {
            return AccountPreferences.get(mActivity, emailAddress).getSignCertAlias();
        }
        return AccountPreferences.get(mActivity, emailAddress).getEncryptCertAlias();
    }

    private void saveCertAlias(String key) {
        if (mType == TYPE_SIGN) {
            AccountPreferences.get(mActivity, emailAddress).saveSignCertAlias(key);
        } else {
            AccountPreferences.get(mActivity, emailAddress).saveEncryptCertAlias(key);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view model's certificate state when the view is destroyed; the observers
        // above are tied to the view lifecycle.
        mViewModel.resetCertificateInfo();
    }
}
