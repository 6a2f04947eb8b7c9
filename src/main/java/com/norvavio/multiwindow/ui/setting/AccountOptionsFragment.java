/*
 * Shows and edits one mail account's options screen: sender name, signature, check frequency, sync
 * window, folder sync, contact and calendar sync, and installation of signing or encryption
 * certificates. The shared activity view model supplies the account, and once it is loaded the
 * preferences are set up a single time; edits go to AccountOptionsViewModel and raise flags that
 * onPause reads to decide what to save. One permission launcher serves storage, contacts and
 * calendar requests, and its result is sorted by which permission keys come back. Certificate
 * import runs as a chain: file picker, password dialog, parse result, alias dialog, install
 * result, alias saved for the account. Sync checkbox choices and screen results travel through the
 * shared SavedStateHandle, and every exit path runs intentToMain so that settings are saved.
 */
package com.norvavio.multiwindow.ui.setting;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.SavedStateHandle;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.velberia.email.activity.setup.DomainHelper;
import com.velberia.email.permissons.PermissionUtil;
import com.android.email.service.EmailServiceUtils;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.emailcommon.Logging;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.android.email.preferences.AccountPreferences;
import com.velberia.smime.ui.CertificateUtil;
import com.norvavio.mail.appcompat.app.PreferenceFragment;
import com.norvavio.mail.appcompat.widget.CustomButtonPreference;
import com.norvavio.multiwindow.adapter.ActivityResultCallbackWrapper;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;
import com.norvavio.multiwindow.ui.setting.viewmodel.AccountOptionsViewModel;
import com.norvavio.multiwindow.ui.setting.viewmodel.SmimeSettingViewModel;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Map;

import miuix.appcompat.app.WpsAlertDialog;
import miuix.preference.DropDownPreference;

/**
 * Preference screen for one account; it listens to its own preferences and to the sender-name
 * editor's action key.
 */
public class AccountOptionsFragment extends BasePreferenceFragment implements
        Preference.OnPreferenceChangeListener, TextView.OnEditorActionListener {

    public static final String EMAIL_ADDRESS = "emailAddress";
    /**
     * Install result code that the install-result observer treats as an alias clash, which reopens
     * the alias dialog with an error line.
     */
    public static final int INSTALL_CODE_ALIAS_SAME = 3;
    private static final String PREFERENCE_INSTALL_ENCRYPT_CERT = "install_encrypt_cert";
    private static final String PREFERENCE_INSTALL_SIGN_CERT = "install_sign_cert";
    private static final String PREFERENCE_NAME = "account_name";
    private static final String PREFERENCE_SIGNATURE = "account_signature";
    private static final String PREFERENCE_FREQUENCY = "account_check_frequency";
    private static final String PREFERENCE_ACCOUNT_FOLDER_SETTINGS = "account_folder_settings";
    private static final String PREFERENCE_MAIL_WINDOW = "account_mail_window";
    private static final String PREFERENCE_SYNC_CONTACTS = "account_sync_contacts";
    private static final String PREFERENCE_SYNC_CALENDAR = "account_sync_calendar";
    private static final String PREFERENCE_CATEGORY_DATA_USAGE = "data_usage";
    private static final String PREFERENCE_ACCOUNT_TYPE_CHANGE = "account_change_type";
    private static final String PREFERENCE_SENT_SETTING = "qq_login_sent_setting";
    private static final String CATEGORY_USER_USAGE = "user_usage";

    /**
     * Index 0 is the read permission, and handlePermissions prefers it when judging whether
     * contacts were granted.
     */
    private static final String[] CONTACTS_PERMISSIONS = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };

    /**
     * Index 0 is the read permission, and handlePermissions prefers it when judging whether
     * calendar access was granted.
     */
    private static final String[] CALENDAR_PERMISSIONS = new String[]{
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    /**
     * Storage-level account, replaced on every emission of the loading observer and used for all
     * reads and saves.
     */
    @Deprecated
    private Account mAccount;
    private ApplicationViewModel mShareViewModel;
    /**
     * Activity-scoped state shared with other screens: sync checkbox choices, the returned
     * signature, and folder-sync navigation arguments.
     */
    private SavedStateHandle mStateHandle;
    private SmimeSettingViewModel mSmimeViewModel;
    private AccountOptionsViewModel mOptionsViewModel;

    /**
     * Set by loadSettings so that later account emissions update mAccount without building the
     * preferences again.
     */
    private boolean mLoaded;

    private com.android.email.providers.Account mUiAccount;

    private EditTextPreference mAccountName;
    private DropDownPreference mCheckFrequency;
    private DropDownPreference mMailWindow;

    /**
     * True once any setting has been edited in this session; onPause saves only when this and
     * clickSave are both set.
     */
    private boolean mSaveOnExit;
    /**
     * True once contact or calendar sync is known to be allowed, which makes onPause save the
     * checkbox states.
     */
    private boolean mShouldSaveSync = false;

    private CheckBoxPreference mSyncContacts;
    private CheckBoxPreference mSyncCalendar;

    private ActivityResultLauncher<String[]> mPermissionLauncher;
    private ActivityResultLauncher<String> mGetContent;

    /**
     * Last parse result, kept so that an alias clash can reopen the alias dialog with the same
     * key, certificate and suggested alias.
     */
    private CertificateUtil.PKCS12ParseInfo info;
    /**
     * Chosen certificate file, kept so that a failed parse can ask for the password again for the
     * same file.
     */
    private Uri mCertificateUri;
    /**
     * Alias typed in the alias dialog, read later by the install-result observer for saving and
     * for the toast text.
     */
    private String mAlias;
    /**
     * Chooses whether saveCertAlias stores the alias as the signing or the encryption certificate;
     * it is set by installCert.
     */
    private boolean isInstallSignCert = false;
    private Preference mAccountSignature;
    /**
     * Set only by intentToMain, so settings are saved in onPause only when the user leaves through
     * done, the title or back.
     */
    private boolean clickSave;

    /**
     * Sends the back key through intentToMain so that a back exit saves the same way the done
     * button does.
     */
    private final OnBackPressedCallback mBackPressCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            intentToMain();
        }
    };

    /**
     * Builds the fragment with the given arguments; it must be created this way because arguments
     * cannot be passed to the constructor.
     */
    public static PreferenceFragment getInstance(Bundle args) {
        PreferenceFragment fragment = new AccountOptionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Moves focus to the next view below. It returns false when focus moved or no view exists, so
     * the editor's default action still runs, and true only when a next view refused focus.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        View nextView = v.focusSearch(View.FOCUS_DOWN);
        if (nextView != null) {
            return !nextView.requestFocus(View.FOCUS_DOWN);
        }
        return false;
    }

    /**
     * Stops the window from resizing for the keyboard while this screen is shown; onDestroyView
     * sets it back to resize.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        View baseView = super.onCreateView(inflater, container, savedInstanceState);
        initBottomView(baseView);
        return baseView;
    }

    /**
     * Inflates the bottom button bar into the base view (the base view must be a ViewGroup) and
     * makes its title run the same exit as done.
     */
    private void initBottomView(View view) {
        LayoutInflater.from(view.getContext()).inflate(R.layout.bottom_btn_options_preference,
                (ViewGroup) view, true);
        view.findViewById(android.R.id.title).setOnClickListener(v -> intentToMain());
    }

    /**
     * Loads the preference XML and registers the activity-result launchers here, because AndroidX
     * requires registration before the fragment is started.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.account_newoptions_preferences, rootKey);
        CustomButtonPreference submitButton =
                (CustomButtonPreference) findPreference(R.string.setting_key_submit_button);
        submitButton.setTitle(R.string.done);
        submitButton.setOnPreferenceClickListener(preference -> {
            intentToMain();
            return true;
        });
        // One launcher covers storage, contacts and calendar requests; handlePermissions works out
        // which request answered from the keys in the map.
        mPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallbackWrapper() {
                    @Override
                    public void onResult(Map<String, Boolean> result) {
                        handlePermissions(result);
                    }
                });
        // A null uri means the picker was cancelled and nothing happens; otherwise the password
        // dialog opens without an error line.
        mGetContent = registerForActivityResult(new ActivityResultContracts.GetContent(),
                uri -> {
                    if (uri != null) {
                        mCertificateUri = uri;
                        showPromptForCertificatePassword(uri, false);
                    }
                });
        ((ComponentActivity) mActivity).getOnBackPressedDispatcher()
                .addCallback(AccountOptionsFragment.this, mBackPressCallback);
    }

    /**
     * Connects the view models. The account flow loads settings once, and two observers drive the
     * certificate import steps after a password or an alias is entered.
     */
    @Override
    protected void createViewModel() {
        super.createViewModel();
        mShareViewModel = getActivityViewModel(ApplicationViewModel.class);
        mStateHandle = mShareViewModel.getSavedStateHandle();
        mSmimeViewModel = getFragmentViewModel(SmimeSettingViewModel.class);
        mOptionsViewModel = getFragmentViewModel(AccountOptionsViewModel.class);
        // Each UI account emission starts loading the stored account by its key; mAccount and
        // mUiAccount are refreshed on every result, but the preferences are built only on the
        // first.
        mShareViewModel.getAccount().observe(getViewLifecycleOwner(), uiAccount -> {
            mOptionsViewModel.startLoadingAccount(uiAccount.accountKey())
                    .observe(getViewLifecycleOwner(), account -> {
                        mAccount = account;
                        mUiAccount = uiAccount;
                        if (!mLoaded) {
                            loadSettings();
                        }
                    });
        });

        // A parsed result moves on to the alias dialog; a null result is read as a failed parse,
        // and the password dialog reopens with its error line for the same file.
        mSmimeViewModel.getParseInfo().observe(getViewLifecycleOwner(), pkcs12ParseInfo -> {
            info = pkcs12ParseInfo;
            if (pkcs12ParseInfo != null) {
                showPromptForKeyCertificateAlias(info.privateKey, info.certificate, info.alias, false);
            } else {
                showPromptForCertificatePassword(mCertificateUri, true);
            }
        });
        // Code 1 saves the alias for the account and shows a success toast; code 3 reopens the
        // alias dialog with an error if a parse result is still held; any other code shows a
        // failure toast.
        mSmimeViewModel.getInstallKeyResult().observe(getViewLifecycleOwner(), resultCode -> {
            if (resultCode == 1) {
                saveCertAlias(mAlias);
                Utility.showToast(getString(R.string.certificate_added, mAlias));
            } else if (resultCode == INSTALL_CODE_ALIAS_SAME) {
                if (info != null) {
                    showPromptForKeyCertificateAlias(info.privateKey, info.certificate, info.alias, true);
                }
            } else {
                Utility.showToast(getString(R.string.certificate_add_failed, mAlias),
                        Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Applies a signature returned by the signature editor through the shared state handle.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = mShareViewModel.getSavedStateHandle()
                .get("signature_bundle");
        if (bundle != null) {
            // The bundle is removed before use so it is applied only once, not again on every
            // later resume.
            mShareViewModel.getSavedStateHandle().remove("signature_bundle");
            String signature = bundle.getString("signature");
            // The signature is saved and the toast shown only when the text differs from the
            // stored one; a null or unchanged value is ignored.
            if (signature != null && !signature.equals(getSignature())) {
                setSignature(signature);
                Utility.showToast(R.string.new_signature_has_saved, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Saves the check frequency and other edits only when something changed and the user left
     * through intentToMain. Sync checkbox states are saved separately, whenever sync was allowed.
     */
    @Override
    public void onPause() {
        LogUtils.d(Logging.LOG_TAG, "AccountSettingsFragment onPause");
        super.onPause();
        if (mSaveOnExit && clickSave) {
            mOptionsViewModel.saveSettings(mAccount, mCheckFrequency.getValue());
        }

        if (mShouldSaveSync) {
            mOptionsViewModel.saveSyncSettings(mAccount, mSyncContacts.isChecked(),
                    mSyncCalendar.isChecked());
        }
    }

    /**
     * Asks for the certificate file's password. OK sends the uri and password to the view model,
     * whose parse result arrives at the parse-info observer; cancel only closes the dialog.
     */
    private void showPromptForCertificatePassword(Uri intent, boolean isError) {
        View dialogView = LayoutInflater.from(new ContextThemeWrapper(mActivity,
                        R.style.AccountSMimeSettingsTheme_DayNight))
                .inflate(R.layout.certificate_password_prompt, null);

        final EditText password = (EditText) dialogView.findViewById(R.id.password_input);
        // TYPE_CLASS_TEXT combined with the password variation masks the input; the default
        // typeface is set again because a password input type can change it.
        password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        password.setTypeface(Typeface.DEFAULT);
        // Shown on a retry after a failed parse, so the user knows the last password did not work.
        if (isError) {
            TextView textView = dialogView.findViewById(R.id.incorrect_password);
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.certificate_password_tips_w);
        }

        TextView tips = (TextView) dialogView.findViewById(R.id.certificate_tips);
        tips.setText(R.string.certificate_password_tips);
        WpsAlertDialog dialog = new WpsAlertDialog.Builder(mActivity, R.style.dialog_smime_theme)
                .setTitle(getString(R.string.certificate_password_prompt_title))
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, (dialog12, which) -> {
                    String passwordText = password.getText().toString();
                    mSmimeViewModel.importKeyCertificateFromIntent(intent, passwordText);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Taps outside do not close the dialog, so it ends only through OK or cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The watcher and the button lock come after show() because the dialog's buttons exist
        // only once it is shown.
        addTextChangedListener(password, dialog);
        // OK cannot be tapped until text is typed; for example, typing one character makes it
        // clickable and deleting it locks it again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(false);
    }

    /**
     * Asks for an alias under which to install the key pair. It does nothing if the key or
     * certificate is missing, and error adds a line saying the alias clashed.
     */
    private void showPromptForKeyCertificateAlias(PrivateKey privateKey, Certificate certificate,
                                                  String alias, boolean error) {
        if (privateKey == null || certificate == null) {
            return;
        }
        View dialogView = LayoutInflater.from(new ContextThemeWrapper(mActivity,
                        R.style.AccountSMimeSettingsTheme_DayNight))
                .inflate(R.layout.certificate_password_prompt, null);

        // Reuses the password layout and input, but the input type is not set here, so the alias
        // is typed as plain visible text.
        final EditText certificateAlias = (EditText) dialogView.findViewById(R.id.password_input);
        certificateAlias.setHint(R.string.certificate_alias_prompt_hit);
        if (error) {
            TextView textView = dialogView.findViewById(R.id.incorrect_password);
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.certificate_alias_prompt_w);
        }
        TextView tips = (TextView) dialogView.findViewById(R.id.certificate_tips);
        tips.setText(R.string.certificate_alias_prompt_certificate_name);
        WpsAlertDialog dialog = new WpsAlertDialog.Builder(mActivity, R.style.dialog_smime_theme)
                .setTitle(getString(R.string.certificate_alias_prompt_title))
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, (dialog13, which) -> {
                    String intentCertificateAliasSaveText = certificateAlias.getText().toString();
                    // Stored before the install call because the install-result observer reads
                    // mAlias to save the alias and to build its toast.
                    mAlias = intentCertificateAliasSaveText;
                    mSmimeViewModel.installKeyPair(privateKey, certificate, intentCertificateAliasSaveText);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        addTextChangedListener(certificateAlias, dialog);
        // The suggested alias is filled in after the watcher is attached, so setText runs the
        // watcher and makes OK clickable; selectAll lets typing replace it. The OK button is not
        // locked up front here, as it is in the password dialog.
        if (!TextUtils.isEmpty(alias)) {
            certificateAlias.setText(alias);
            certificateAlias.selectAll();
        }
    }

    /**
     * Lets the dialog's OK button be tapped only while the field holds at least one character.
     */
    private void addTextChangedListener(EditText editText, WpsAlertDialog dialog) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(!TextUtils.isEmpty(s));
            }
        });
    }

    /**
     * Stores the installed alias in the account's preferences, keyed by email address, as the
     * signing or encryption alias chosen by the last installCert call.
     */
    private void saveCertAlias(String alias) {
        if (isInstallSignCert) {
            AccountPreferences.get(mActivity.getApplicationContext(), mAccount.getEmailAddress()).saveSignCertAlias(alias);
        } else {
            AccountPreferences.get(mActivity.getApplicationContext(), mAccount.getEmailAddress()).saveEncryptCertAlias(alias);
        }
    }

    /**
     * Returning true lets the preference store the new value itself; the frequency and name cases
     * return false because they set the value in code after checking it.
     */
    @Override
    public boolean onPreferenceChange(final Preference preference, Object newValue) {
        switch (preference.getKey()) {
            case PREFERENCE_SYNC_CONTACTS:
                KingsoftAgent.onEventHappened("WPSMAIL_AS24");
                // Turning sync on first checks permission, and a needed request is finished in
                // handlePermissions; turning it off just marks a change. The choice is kept in the
                // state handle either way.
                if ((boolean) newValue) {
                    checkContactPermission();
                } else {
                    preferenceChanged();
                }
                mStateHandle.set("sync_contact_check", newValue);
                return true;
            case PREFERENCE_SYNC_CALENDAR:
                KingsoftAgent.onEventHappened("WPSMAIL_AS26");
                if ((boolean) newValue) {
                    checkCalendarPermission();
                } else {
                    preferenceChanged();
                }
                mStateHandle.set("sync_calendar_check", newValue);
                return true;
            // The chosen value is applied right away, except -1, which first asks for confirmation
            // with a message that depends on whether the account uses the EAS protocol.
            case PREFERENCE_FREQUENCY:
                String pickedValue = newValue.toString();
                int index = mCheckFrequency.findIndexOfValue(pickedValue);
                CharSequence summary = mCheckFrequency.getEntries()[index];
                if (-1 == Integer.parseInt(pickedValue)) {
                    String dialogTitle = getString(
                            R.string.account_settings_mail_check_frequency_dialog_title);
                    if (getString(R.string.protocol_eas).equals(mAccount.getProtocol(mActivity))) {
                        dialogTitle = getString(
                                R.string.account_settings_mail_check_frequency_dialog_title_eas);
                    }
                    new WpsAlertDialog.Builder(mActivity)
                            .setMessage(dialogTitle)
                            .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                mCheckFrequency.setValue(pickedValue);
                                mOptionsViewModel.updateFrequency(mAccount, pickedValue);
                                preferenceChanged();
                                dialog.dismiss();
                            })
                            .setNegativeButton(
                                    getString(R.string.cancel),
                                    (dialog, which) -> {
                                        // Cancel sets the current stored index again so the
                                        // dropdown shows the old value, since the rejected value
                                        // was never stored.
                                        mCheckFrequency
                                                .setValueIndex(mCheckFrequency.getValueIndex());
                                        dialog.dismiss();
                                    }).create().show();
                } else {
                    mCheckFrequency.setValue(pickedValue);
                    mOptionsViewModel.updateFrequency(mAccount, pickedValue);
                    preferenceChanged();
                }
                return false;
            case PREFERENCE_MAIL_WINDOW:
                String likValue = newValue.toString();
                mOptionsViewModel.updateSyncLookBack(mAccount, likValue);
                preferenceChanged();
                return true;
            case PREFERENCE_NAME:
                // Stays empty if reading the value throws, for example on a null value, so that
                // case is ignored like a blank name.
                String senderName = "";
                try {
                    senderName = newValue.toString().trim();
                } catch (Exception e) {

                }
                // A blank or whitespace-only name is rejected and the old name remains; for
                // example "  Ann " is saved as "Ann".
                if (!TextUtils.isEmpty(senderName)) {
                    mAccountName.setSummary(senderName);
                    mAccountName.setText(senderName);
                    mOptionsViewModel.updateSenderName(mAccount, senderName);
                    preferenceChanged();
                    KingsoftAgent.onEventHappened("WPSMAIL_AS01");
                }
                return false;
            default:
                preferenceChanged();
                return true;
        }
    }

    /**
     * Builds the preferences for the loaded account and hides or adjusts entries by protocol: EAS
     * shows everything, Graph keeps calendar sync only, and the others drop both sync options.
     */
    private void loadSettings() {
        // Set first so that later account emissions do not run this again, and edits start out
        // unsaved.
        mLoaded = true;
        mSaveOnExit = false;
        String protocol = Account.getProtocol(mActivity, mAccount.mId);

        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(mActivity, protocol);
        if (info == null) {
            // This account's protocol is no longer recognized.
            LogUtils.e(Logging.LOG_TAG,
                    "Could not find service info for account " + mAccount.mId + " with protocol "
                            + protocol);
            // Without service info the screen cannot be set up, so it is closed after logging.
            popBackStack();
            return;
        }

        // Setup sender name
        mAccountName = (EditTextPreference) findPreference(PREFERENCE_NAME);
        String senderName = mAccount.getSenderName();
        if (senderName == null) {
            senderName = "";
        }
        mAccountName.setSummary(senderName);
        mAccountName.setText(senderName);
        mAccountName.setOnPreferenceChangeListener(this);
        // The editor exists only when the dialog binds it, so the action and focus listeners are
        // attached each time it is bound.
        mAccountName.setOnBindEditTextListener(editText -> {
            editText.setOnEditorActionListener(this);
            // Puts the cursor at the end of the current name when the field gets focus, rather
            // than at its start.
            editText.setOnFocusChangeListener((v, hasFocus) -> {
                int length = editText.getText().length();
                if (hasFocus) {
                    editText.setSelection(length);
                }
            });
        });

        // Setup signature
        mAccountSignature = findPreference(PREFERENCE_SIGNATURE);
        // Opens the signature editor with the current text; the edited text comes back through the
        // shared state handle in onResume.
        mAccountSignature.setOnPreferenceClickListener(preference -> {
            KingsoftAgent.onEventHappened("WPSMAIL_AS02");
            Bundle bundle = new Bundle();
            bundle.putString("signature", getSignature());
            bundle.putBoolean("signature_saved", false);
            navigate(R.id.account_option_to_edit_signature, bundle);
            return true;
        });

        PreferenceCategory userUsage = (PreferenceCategory) findPreference(CATEGORY_USER_USAGE);
        Preference qqSent = findPreference(PREFERENCE_SENT_SETTING);
        qqSent.setOnPreferenceClickListener(preference -> {
            getActivityNavController().navigate(R.id.account_option_to_only_image);
            return true;
        });
        // The sent-setting entry stays only for addresses that DomainHelper's check accepts.
        if (!DomainHelper.isContainsQQ(mAccount.getEmailAddress())) {
            userUsage.removePreference(qqSent);
        }

        // Setup frequency of mail checks
        mCheckFrequency = (DropDownPreference) findPreference(PREFERENCE_FREQUENCY);
        // For the "eas" protocol the frequency list is swapped for the push entries and values
        // before the stored sync interval is selected.
        if ("eas".equals(protocol)) {
            mCheckFrequency.setEntries(
                    getResources().getStringArray(R.array.account_settings_check_frequency_entries_push));
            mCheckFrequency.setEntryValues(
                    getResources().getStringArray(R.array.account_settings_check_frequency_values_push));
        }
        // The stored interval is chosen by value, so it must match one of the entry values loaded
        // above.
        mCheckFrequency.setValue(String.valueOf(mAccount.getSyncInterval()));
        mCheckFrequency.setOnPreferenceChangeListener(this);

        PreferenceCategory dataUsage = (PreferenceCategory) findPreference(
                PREFERENCE_CATEGORY_DATA_USAGE);
        ListPreference changeType = (ListPreference) findPreference(PREFERENCE_ACCOUNT_TYPE_CHANGE);

        // Setup data usage
        mMailWindow = (DropDownPreference) findPreference(
                PREFERENCE_MAIL_WINDOW);
        mMailWindow.setOnPreferenceChangeListener(this);
        mSyncContacts = (CheckBoxPreference) findPreference(PREFERENCE_SYNC_CONTACTS);
        mSyncCalendar = (CheckBoxPreference) findPreference(PREFERENCE_SYNC_CALENDAR);
        // Choices made earlier in this session, restored from the state handle; a missing value
        // counts as checked.
        Boolean calendarValue = (Boolean) mStateHandle.get("sync_calendar_check");
        Boolean contactValue = (Boolean) mStateHandle.get("sync_contact_check");
        final boolean isEas = getString(R.string.protocol_eas).equals(protocol);
        if (isEas) {
            mMailWindow.setEntries(R.array.account_settings_mail_window_entries_eas);
            mMailWindow.setEntryValues(R.array.account_settings_mail_window_values_eas);
            // Index 2 is only a starting point; the account's stored lookback is applied after the
            // protocol branches.
            mMailWindow.setValueIndex(2);
            // Certificate installation is wired only for EAS; the same listener path serves
            // encryption (false) and signing (true).
            findPreference(PREFERENCE_INSTALL_ENCRYPT_CERT).setOnPreferenceClickListener(preference -> {
                installCert(false);
                return true;
            });
            findPreference(PREFERENCE_INSTALL_SIGN_CERT).setOnPreferenceClickListener(preference -> {
                installCert(true);
                return true;
            });
            mSyncContacts.setOnPreferenceChangeListener(this);
            mSyncCalendar.setOnPreferenceChangeListener(this);
            mSyncContacts.setChecked(contactValue == null || contactValue);
            mSyncCalendar.setChecked(calendarValue == null || calendarValue);
            // Asks for any missing calendar or contact permission; if none are missing it restores
            // the checkbox states and enables saving them.
            checkCalendarAndContactPermission();
        } else {
            // Graph accounts keep only calendar sync: the mime section, mail window and contacts
            // sync are removed.
            if (getString(R.string.protocol_graph).equals(protocol)) {
                mMailWindow.setEntries(R.array.account_settings_mail_window_entries_eas);
                mMailWindow.setEntryValues(R.array.account_settings_mail_window_values_eas);
                mMailWindow.setValueIndex(2);
                Preference mime = findPreference("mime_usage");
                getPreferenceScreen().removePreference(mime);
                dataUsage.removePreference(mMailWindow);
                dataUsage.removePreference(mSyncContacts);
                mSyncCalendar.setOnPreferenceChangeListener(this);
                mSyncCalendar.setChecked(calendarValue == null || calendarValue);
                // Sync is marked for saving only if calendar access is already granted; otherwise
                // handlePermissions marks it once access is granted.
                if (checkCalendarPermission()) {
                    mShouldSaveSync = true;
                }
            } else {
                mMailWindow.setEntryValues(R.array.account_settings_mail_window_values);
                // IMAP and POP3 start at the last window value and use their own title before the
                // stored lookback is applied.
                mMailWindow.setValueIndex(mMailWindow.getEntryValues().length - 1);
                mMailWindow.setTitle(R.string.account_setup_options_mail_window_label_imap_or_pop3);
                Preference mime = findPreference("mime_usage");
                getPreferenceScreen().removePreference(mime);
                dataUsage.removePreference(mSyncContacts);
                dataUsage.removePreference(mSyncCalendar);
            }
        }
        mMailWindow.setValue(String.valueOf(mAccount.getSyncLookback()));

        // Setup folder sync settings
        Preference folderSettings = findPreference(PREFERENCE_ACCOUNT_FOLDER_SETTINGS);
        // POP3 has no folder sync, so the entry is removed; other protocols disable it when the UI
        // account has no full folder list uri.
        if (getString(R.string.protocol_pop3).equals(protocol)) {
            dataUsage.removePreference(folderSettings);
        } else {
            if (null == mUiAccount || mUiAccount.fullFolderListUri == null) {
                folderSettings.setEnabled(false);
            } else {
                folderSettings.setOnPreferenceClickListener(preference -> {
                    ApplicationViewModel model = getActivityViewModel(ApplicationViewModel.class);
                    // The folder-sync screen reads the account id and the EAS flag from the shared
                    // state handle, so both are stored before navigating.
                    model.getSavedStateHandle().set("account_id_flag", mAccount.mId);
                    model.getSavedStateHandle().set("eas", isEas);
                    navigate(R.id.account_option_to_mailbox_sync);
                    return true;
                });
            }
        }

        // Setup change type ( such as change from pop3 to imap )
        if (changeType != null) {
            if (info.protocol.contains("pop")) {
                changeType.setValue("2");
            } else if (info.protocol.contains("eas")) {
                changeType.setValue("1");
            } else if (info.protocol.contains("imap")) {
                changeType.setValue("3");
            }
            changeType.setSummary(changeType.getEntry());
        }
    }

    /**
     * Remembers which certificate type is being installed, then opens the file picker at once or
     * after a storage permission request answered in handlePermissions.
     */
    private void installCert(boolean isInstallSignCert) {
        this.isInstallSignCert = isInstallSignCert;
        String[] strings = PermissionUtil.getStoragePermissions();
        if (!PermissionUtil.grantedAllPermissions(mActivity, strings)) {
            mPermissionLauncher.launch(PermissionUtil.getPermissionWithDes(strings, mActivity));
        } else {
            showFileViewer();
        }
    }

    /**
     * Sorts one permission result by its keys: a storage result opens the file picker only if
     * every entry was granted, while contact and calendar results set their checkboxes and mark
     * sync for saving.
     */
    private void handlePermissions(Map<String, Boolean> map) {
        if (map.containsKey(PermissionUtil.getStoragePermissions()[0])) {
            for (Boolean granted : map.values()) {
                if (Boolean.FALSE.equals(granted)) {
                    Utility.showToast(R.string.att_download_failed_permission_denied, Toast.LENGTH_SHORT);
                    return;
                }
            }
            showFileViewer();
            return;
        }
        // contacts permission
        if (map.containsKey(CONTACTS_PERMISSIONS[0]) || map.containsKey(CONTACTS_PERMISSIONS[1])) {
            Boolean readGranted;
            if (map.containsKey(CONTACTS_PERMISSIONS[0])) {
                readGranted = map.get(CONTACTS_PERMISSIONS[0]);
            } else {
                readGranted = map.get(CONTACTS_PERMISSIONS[1]);
            }

            // Only an explicit grant counts here, so a null result leaves contacts sync unchecked.
            if (Boolean.TRUE.equals(readGranted)) {
                preferenceChanged();
                contactChecked(true);
                mShouldSaveSync = true;
            } else {
                // 权限未通过
                contactChecked(false);
                Utility.showToast(R.string.failed_read_write_contacts_permission, Toast.LENGTH_SHORT);
            }
        }
        // calendar permission
        if (map.containsKey(CALENDAR_PERMISSIONS[0]) || map.containsKey(CALENDAR_PERMISSIONS[1])) {
            Boolean readGranted;
            if (map.containsKey(CALENDAR_PERMISSIONS[0])) {
                readGranted = map.get(CALENDAR_PERMISSIONS[0]);
            } else {
                readGranted = map.get(CALENDAR_PERMISSIONS[1]);
            }
            // Unlike the contacts branch, only an explicit denial unchecks calendar sync; for
            // example {READ_CALENDAR: true, WRITE_CALENDAR: false} is judged by the read entry and
            // counts as granted.
            if (Boolean.FALSE.equals(readGranted)) {
                // 权限未通过
                calendarChecked(false);
                Utility.showToast(R.string.failed_read_write_calendar_permission, Toast.LENGTH_SHORT);
            } else {
                preferenceChanged();
                calendarChecked(true);
                mShouldSaveSync = true;
            }
        }
    }

    /**
     * Opens the system content picker for any file type; the chosen uri arrives at the mGetContent
     * callback.
     */
    public void showFileViewer() {
        mGetContent.launch("*/*");
    }

    private String getSignature() {
        return mOptionsViewModel.getSignature(mAccount);
    }

    /**
     * Marks a change so that onPause saves it, then stores the new signature for the loaded
     * account.
     */
    public void setSignature(String newSignature) {
        preferenceChanged();
        mOptionsViewModel.updateSignature(mAccount, newSignature);
    }

    /**
     * Only raises the flag; it stays set for the rest of the session, since only loadSettings
     * clears it.
     */
    private void preferenceChanged() {
        mSaveOnExit = true;
    }

    /**
     * Already granted permissions just mark a change; otherwise the request result is handled in
     * handlePermissions.
     */
    private void checkContactPermission() {
        if (!PermissionUtil.grantedAllPermissions(mActivity, CONTACTS_PERMISSIONS)) {
            mPermissionLauncher.launch(PermissionUtil.getPermissionWithDes(CONTACTS_PERMISSIONS, mActivity));
        } else {
            preferenceChanged();
        }
    }

    /**
     * Returns true only when both calendar permissions were already granted; false means a request
     * was launched and its answer arrives later.
     */
    private boolean checkCalendarPermission() {
        if (!PermissionUtil.grantedAllPermissions(mActivity, CALENDAR_PERMISSIONS)) {
            mPermissionLauncher.launch(PermissionUtil.getPermissionWithDes(CALENDAR_PERMISSIONS, mActivity));
            return false;
        } else {
            preferenceChanged();
            return true;
        }
    }

    /**
     * Requests only the calendar and contact permissions still missing; when none are missing it
     * restores the checkbox states from the state handle (default checked) and enables saving
     * them.
     */
    private void checkCalendarAndContactPermission() {
        ArrayList<String> needRequestPermission = new ArrayList<>();
        if (!PermissionUtil.grantedPermission(mActivity, Manifest.permission.READ_CALENDAR)) {
            needRequestPermission.add(Manifest.permission.READ_CALENDAR);
        }
        if (!PermissionUtil.grantedPermission(mActivity, Manifest.permission.WRITE_CALENDAR)) {
            needRequestPermission.add(Manifest.permission.WRITE_CALENDAR);
        }
        if (!PermissionUtil.grantedPermission(mActivity, Manifest.permission.READ_CONTACTS)) {
            needRequestPermission.add(Manifest.permission.READ_CONTACTS);
        }
        if (!PermissionUtil.grantedPermission(mActivity, Manifest.permission.WRITE_CONTACTS)) {
            needRequestPermission.add(Manifest.permission.WRITE_CONTACTS);
        }

        if (needRequestPermission.size() > 0) {
            mPermissionLauncher.launch(PermissionUtil.getPermissionWithDes(
                    needRequestPermission.toArray(new String[0]), mActivity));
        } else {
            Boolean calendarValue = (Boolean) mStateHandle.get("sync_calendar_check");
            Boolean contactValue = (Boolean) mStateHandle.get("sync_contact_check");
            calendarChecked(calendarValue == null || calendarValue);
            contactChecked(contactValue == null || contactValue);
            mShouldSaveSync = true;
        }
    }

    /**
     * Keeps the checkbox and the state-handle value in step so the choice survives the view being
     * rebuilt.
     */
    private void calendarChecked(boolean isChecked) {
        mSyncCalendar.setChecked(isChecked);
        mStateHandle.set("sync_calendar_check", isChecked);
    }

    private void contactChecked(boolean isChecked) {
        mSyncContacts.setChecked(isChecked);
        mStateHandle.set("sync_contact_check", isChecked);
    }

    /**
     * clickSave is set before navigating, so the onPause that follows saves; the stored sync
     * choices are cleared so the next visit starts with both checked.
     */
    private void intentToMain() {
        clickSave = true;
        getActivityNavController().navigate(R.id.account_option_to_main);
        mStateHandle.remove("sync_contact_check");
        mStateHandle.remove("sync_calendar_check");
    }

    /**
     * Resets the certificate view model's state and returns the window to keyboard resizing,
     * undoing onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSmimeViewModel.resetCertificateInfo();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
