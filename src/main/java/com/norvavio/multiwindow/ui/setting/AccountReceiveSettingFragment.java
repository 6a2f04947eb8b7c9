/*
 * Builds the receive-settings screen for one mail account. When the shared activity state holds an
 * account id, the account is loaded and each preference is bound to its current value and given a
 * change listener. Listeners write changes through the fragment's view model or through the
 * per-address AccountPreferences. A toggle that needs runtime permissions rejects the change and
 * launches one shared permission request; handlePermissionResult then sets the checkbox and the
 * stored setting from what was granted. Which preferences are shown, enabled or offered depends on
 * the account's protocol and its service info.
 */
package com.norvavio.multiwindow.ui.setting;

import android.Manifest;
import android.content.ContentResolver;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.velberia.email.permissons.PermissionUtil;
import com.android.email.service.EmailServiceUtils;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.FilterRuleEvent;
import com.velberia.emailcommon.utility.Utility;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mailstat.EventId;
import com.norvavio.multiwindow.adapter.ActivityResultCallbackWrapper;
import com.norvavio.multiwindow.main.ui.toast.ToastDataSource;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;
import com.norvavio.multiwindow.ui.setting.viewmodel.AccountReceiveViewModel;
import com.norvavio.multiwindow.ui.setting.viewmodel.AccountViewModel;

import java.util.Map;
import java.util.Objects;

import miuix.appcompat.app.WpsAlertDialog;
import miuix.preference.DropDownPreference;

public class AccountReceiveSettingFragment extends BasePreferenceFragment {

    final private static String TAG = "AccountReceiveSettingFragment";

    /**
     * Kept as fields because the never-check dialog and the permission callback update these
     * preferences after the listener that started them has returned.
     */
    private DropDownPreference frequency;
    private CheckBoxPreference attachment;
    private CheckBoxPreference contact;
    private CheckBoxPreference calender;
    private CheckBoxPreference attachmentSecurityCheck;

    /**
     * One launcher serves the storage, calendar and contacts requests; handlePermissionResult
     * tells them apart by which permission keys the result map contains.
     */
    private ActivityResultLauncher<String[]> mPermissionLauncher;

    private AccountReceiveViewModel mViewModel;
    private ApplicationViewModel mShareViewModel;

    /**
     * The account currently shown. buildPreference sets it, and the observer compares each new
     * emission against it so that an equal account does not rebind every preference.
     */
    private Account account;
    /**
     * Sync-framework account built from the email address and the protocol's account type. It is
     * used for the sync frequency and for the calendar and contacts sync switches.
     */
    private android.accounts.Account androidAcct;

    public static AccountReceiveSettingFragment getInstance() {
        AccountReceiveSettingFragment fragment = new AccountReceiveSettingFragment();
        return fragment;
    }

    @Override
    protected void createViewModel() {
        // Nothing is bound until the observed account arrives, so without an account id in the
        // shared state the preferences keep their XML defaults.
        mViewModel = getFragmentViewModel(AccountReceiveViewModel.class);
        mShareViewModel = getActivityViewModel(ApplicationViewModel.class);
        Long flag = mShareViewModel.getSavedStateHandle().get("account_id_flag");
        if (flag != null) {
            AccountViewModel accountViewModel = getFragmentViewModel(AccountViewModel.class);
            // Observing through the view lifecycle stops delivery once the view is destroyed. A
            // null account leaves the back stack instead of binding.
            accountViewModel.getTransAccount(flag).observe(getViewLifecycleOwner(), account -> {
                if (account == null) {
                    noAccount();
                    return;
                }
                if (!account.equals(this.account)) {
                    buildPreference(account);
                }
            });
        }
    }

    public void noAccount() {
        popBackStack();
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.settings_account_receive_preferences, rootKey);
        // Result launchers must be registered before the fragment is started, so this is done
        // while the preferences are created rather than when a toggle is tapped.
        mPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallbackWrapper() {
            @Override
            public void onResult(Map<String, Boolean> result) {
                handlePermissionResult(result);
            }
        });
    }

    /**
     * Sets this.account and androidAcct first, because every builder below and every listener
     * reads them. It runs again whenever a different account is emitted.
     */
    public void buildPreference(Account account) {
        this.account = account;
        //获取此时account的协议
        String protocol = this.account.getProtocol(mActivity);
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(mActivity, protocol);
        androidAcct = new android.accounts.Account(account.mEmailAddress, info.accountType);
        frequency = (DropDownPreference) findPreference(R.string.account_settings_frequency);
        buildSyncFrequency(androidAcct, protocol);//邮件检查频率设置
        boolean isGraph = getString(R.string.protocol_graph).equals(protocol);
        boolean isEas = getString(R.string.protocol_eas).equals(protocol);
        DropDownPreference keep = (DropDownPreference) findPreference(R.string.account_settings_keep);
        DropDownPreference sync = (DropDownPreference) findPreference(R.string.account_settings_window);
        // At most one of keep and window is bound. Graph shows neither, EAS uses the window
        // drop-down, and other protocols use keep; both write the same sync lookback value.
        if (isGraph) {
            keep.setVisible(false);
            sync.setVisible(false);
        } else if (isEas) {
            // 保存 24 小时(系统) 隐藏
            keep.setVisible(false);
            buildSyncWindow(sync);
        } else {
            // 同步近期(系统) 隐藏
            sync.setVisible(false);
            buildSyncWindow(keep);
        }
        buildBodyLoad((DropDownPreference) findPreference(R.string.account_settings_body_load));//下载正文设置
        attachment = (CheckBoxPreference) findPreference(R.string.account_settings_background_attachments);
        buildAttachmentLoad(attachment, info);//附件设置
        attachmentSecurityCheck = (CheckBoxPreference) findPreference(R.string.account_settings_background_attachments_security);
        buildAttachementSecurity(attachmentSecurityCheck);
        Preference preference = findPreference(R.string.account_settings_folders);
        // For POP3 the folder entry is disabled with a not-supported summary and gets no click
        // listener.
        if (getString(R.string.protocol_pop3).equals(protocol)) {
            preference.setEnabled(false);
            preference.setSummary(R.string.account_settings_does_not_support_pop);
        } else {
            preference.setOnPreferenceClickListener(preference1 -> {
                // The EAS flag goes into the shared saved state before navigating, so the mailbox
                // sync screen can read it from there.
                mShareViewModel.getSavedStateHandle().set("eas", isEas);
                navigate(R.id.account_receive_to_mailbox_sync);
                return true;
            });
        }
        findPreference(R.string.account_settings_email_filter).setOnPreferenceClickListener(preference1 -> {
            Bundle bundle = new Bundle();
            // The filter screen receives the current account as a parcelable argument under
            // "account".
            bundle.putParcelable("account", account);
            navigate(R.id.account_email_filter, bundle);
            KsoStatProxy.getInstance().onEventHappened(new FilterRuleEvent("rules", EventId.emptyString));
            return true;
        });
        contact = (CheckBoxPreference) findPreference(R.string.account_settings_sync_contacts);
        calender = (CheckBoxPreference) findPreference(R.string.account_settings_sync_calendar);
        buildContact(contact, info, androidAcct);
        buildCalendar(calender, info, androidAcct);
    }

    private void buildSyncFrequency(android.accounts.Account androidAcct, String protocol) {
        // EAS accounts get the push entry and value arrays. The stored interval is then selected
        // by its string form, e.g. 15 becomes "15".
        if (getString(R.string.protocol_eas).equals(protocol)) {
            frequency.setEntries(getResources().getStringArray(R.array.account_settings_check_frequency_entries_push));
            frequency.setEntryValues(getResources().getStringArray(R.array.account_settings_check_frequency_values_push));
        }
        frequency.setValue(String.valueOf(account.getSyncInterval()));
        frequency.setOnPreferenceChangeListener((preference, newValue) -> {
            final String summary = (String) newValue;
            final int newInterval = Integer.parseInt(summary);
            // -1: never check, ask for confirmation first
            if (-1 == newInterval) {
                // Returning false keeps the drop-down on its old value; only the dialog's OK
                // button applies -1.
                showCheckNeverDialog(newInterval, androidAcct);
                return false;
            } else {
                // Other intervals are saved at once, and the value is set explicitly before
                // returning true.
                mViewModel.updateSyncFrequency(androidAcct, account, newInterval, true);
                frequency.setValue(summary);
                return true;
            }
        });
    }

    /**
     * Binds whichever lookback drop-down is visible to the account's sync lookback. Each choice is
     * parsed back to an int and saved through the view model.
     */
    private void buildSyncWindow(DropDownPreference sync) {
        sync.setValue(String.valueOf(account.getSyncLookback()));
        sync.setOnPreferenceChangeListener((preference, newValue) -> {
            final String summary = (String) newValue;
            final int newInterval = Integer.parseInt(summary);
            mViewModel.updateSyncLookBack(account, newInterval);
            sync.setValue(summary);
            return true;
        });
    }

    private void buildBodyLoad(DropDownPreference bodyLoadPref) {
        // Body load type is read from and written to the AccountPreferences for the account's
        // email address, not through the view model.
        AccountPreferences accountPref = AccountPreferences.get(mActivity, account.getEmailAddress());
        //此处需要获取真实缓存类型，需要区分AUTO_LOAD类型，所以传2
        bodyLoadPref.setValue(String.valueOf(accountPref.getRealBodyLoadType(2)));
        bodyLoadPref.setOnPreferenceChangeListener((preference, newValue) -> {
            String summary = (String) newValue;
            int cacheType = Integer.parseInt(summary);
            accountPref.setBodyLoadType(cacheType);
            bodyLoadPref.setValue(summary);
            return true;
        });
    }

    private void buildAttachmentLoad(CheckBoxPreference attachmentLoadPref, EmailServiceUtils.EmailServiceInfo info) {
        // When the service does not offer preload, the checkbox is disabled. For a protocol whose
        // name contains "pop", it is also shown checked with a not-supported summary; any other
        // protocol keeps its XML state.
        if (!info.offerAttachmentPreload) {
            attachmentLoadPref.setEnabled(false);
            if (info.protocol.contains("pop")) {
                // protocol 不支持附件预下载
                attachmentLoadPref.setSummary(R.string.account_settings_does_not_support_pop_attachment);
                attachmentLoadPref.setChecked(true);
            }
        } else {
            // The initial state is bit 0x4000 of the account flags, e.g. flags 0x4001 gives
            // checked and 0x0001 gives unchecked.
            attachmentLoadPref.setChecked((account.getFlags() & 0x4000) != 0);
            attachmentLoadPref.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean newboolean = (Boolean) newValue;
                // Turning the option on without storage permission rejects the change and requests
                // the permission; handlePermissionResult then sets the box. Turning it off never
                // asks for permission.
                if (newboolean && !PermissionUtil.grantedPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    mPermissionLauncher.launch(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    return false;
                }
                mViewModel.updateAttachmentBg(account, newboolean);
                return true;
            });
        }
    }

    /**
     * Disabled and unchecked when the service does not sync calendars. Otherwise it shows whether
     * automatic sync is on for the calendar authority of androidAcct.
     */
    private void buildCalendar(CheckBoxPreference calenderPref, EmailServiceUtils.EmailServiceInfo info,
                               final android.accounts.Account androidAcct) {
        if (!info.syncCalendar) {
            calenderPref.setChecked(false);
            calenderPref.setEnabled(false);
            calenderPref.setSummary(R.string.account_settings_sync_other_tips);
        } else {
            calenderPref.setChecked(ContentResolver.getSyncAutomatically(androidAcct, "com.android.calendar"));
            calenderPref.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean switchStatus = (Boolean) newValue;
                // Called on every toggle, on or off, before the permission check.
                ToastDataSource.syncLocalCalendarAndContacts(account.mId);
                if (switchStatus) {
                    String[] permissions = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
                    // Both read and write are required; missing either one rejects the change and
                    // requests both.
                    if (!PermissionUtil.grantedAllPermissions(mActivity, permissions)) {
                        mPermissionLauncher.launch(permissions);
                        return false;
                    }
                }
                mViewModel.updateCalendarSync(androidAcct, switchStatus);
                return true;
            });
        }
    }

    /**
     * Same flow as buildCalendar, using the contacts authority and the contacts read and write
     * permissions.
     */
    private void buildContact(CheckBoxPreference contactPref, EmailServiceUtils.EmailServiceInfo info,
                              final android.accounts.Account androidAcct) {
        if (!info.syncContacts) {
            contactPref.setChecked(false);
            contactPref.setEnabled(false);
            contactPref.setSummary(R.string.account_settings_sync_other_tips);
        } else {
            contactPref.setChecked(ContentResolver.getSyncAutomatically(androidAcct, "com.android.contacts"));
            contactPref.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean switchStatus = (Boolean) newValue;
                ToastDataSource.syncLocalCalendarAndContacts(account.mId);
                if (switchStatus) {
                    String[] permissions = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
                    if (!PermissionUtil.grantedAllPermissions(mActivity, permissions)) {
                        mPermissionLauncher.launch(permissions);
                        return false;
                    }
                }
                mViewModel.updateContactSync(androidAcct, switchStatus);
                return true;
            });
        }
    }

    /**
     * Each block runs only if its write permission is a key in the result, so a calendar request
     * leaves the attachment and contacts settings untouched. Success needs both permissions of the
     * pair granted. Any denial unchecks the box, saves the setting as off and shows a toast; e.g.
     * {READ_CALENDAR: true, WRITE_CALENDAR: false} turns calendar sync off.
     */
    private void handlePermissionResult(Map<String, Boolean> result) {
        if (result.containsKey(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Storage also requires PermissionUtil.isGrantReadPermission on the same result to
            // return true.
            if (Objects.equals(result.get(Manifest.permission.WRITE_EXTERNAL_STORAGE), true) && Objects.equals(PermissionUtil.isGrantReadPermission(result), true)) {
                attachment.setChecked(true);
                mViewModel.updateAttachmentBg(account, true);
            } else {
                attachment.setChecked(false);
                mViewModel.updateAttachmentBg(account, false);
                Utility.showToast(R.string.att_download_failed_permission_denied, Toast.LENGTH_SHORT);
            }
        }
        if (result.containsKey(Manifest.permission.WRITE_CALENDAR)) {
            if (Objects.equals(result.get(Manifest.permission.WRITE_CALENDAR), true) && Objects.equals(result.get(Manifest.permission.READ_CALENDAR), true)) {
                calender.setChecked(true);
                mViewModel.updateCalendarSync(androidAcct, true);
            } else {
                calender.setChecked(false);
                mViewModel.updateCalendarSync(androidAcct, false);
                Utility.showToast(R.string.failed_read_write_calendar_permission, Toast.LENGTH_SHORT);
            }
        }
        if (result.containsKey(Manifest.permission.WRITE_CONTACTS)) {
            if (Objects.equals(result.get(Manifest.permission.WRITE_CONTACTS), true) && Objects.equals(result.get(Manifest.permission.READ_CONTACTS), true)) {
                contact.setChecked(true);
                mViewModel.updateContactSync(androidAcct, true);
            } else {
                contact.setChecked(false);
                mViewModel.updateContactSync(androidAcct, false);
                Utility.showToast(R.string.failed_read_write_contacts_permission, Toast.LENGTH_SHORT);
            }
        }
    }

    private void showCheckNeverDialog(int frequencyInMinutes, android.accounts.Account androidAcct) {
        // OK saves the interval with false as the last argument, unlike the direct path, and only
        // then selects it in the drop-down.
        new WpsAlertDialog.Builder(mActivity)
                .setMessage(R.string.account_settings_mail_check_frequency_dialog_title)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    mViewModel.updateSyncFrequency(androidAcct,
                            account, frequencyInMinutes, false);
                    frequency.setValue(String.valueOf(frequencyInMinutes));
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // Cancel reapplies the current index, so the drop-down keeps showing the
                    // interval that was selected before.
                    frequency.setValueIndex(frequency.getValueIndex());
                })
                .create().show();
    }

    private void buildAttachementSecurity(CheckBoxPreference attachmentSecurityCheck) {
        // The attachment security check is read from and written to the AccountPreferences for the
        // account's email address, with no permission request.
        AccountPreferences accountPrefs = AccountPreferences.get(mActivity, account.getEmailAddress());
        attachmentSecurityCheck.setChecked(accountPrefs.getAttachmentSecurity());
        attachmentSecurityCheck.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean newBoolean = (Boolean) newValue;
            accountPrefs.setAttachmentSecurity(newBoolean);
            return true;
        });
    }
}
