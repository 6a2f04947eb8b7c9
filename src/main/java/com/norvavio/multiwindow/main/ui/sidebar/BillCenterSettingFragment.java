/*
 * Builds the bill center settings screen once from the activity's account list. It adds one row
 * per account with a bind or unbind button for bill parsing, an entry for adding another account,
 * and an automatic-reminder switch. Button clicks write the per-account bill switch to
 * AccountPreferences and set the bind-switch-changed flag in BankBillsPreference, which the bank
 * card list reads to decide whether to parse again. The reminder switch writes BankBillsPreference
 * directly, and when the fragment stops after that switch went from off to on, the remind time is
 * queried on a background pool.
 */
package com.norvavio.multiwindow.main.ui.sidebar;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import com.android.email.R;
import com.velberia.bankbill.BankBillsEngine;
import com.velberia.bankbill.BankBillsPreference;
import com.velberia.email.EmailApplication;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.log.utils.LogUtils;
import com.android.email.preferences.AccountPreferences;
import com.android.email.providers.Account;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.velberia.mail.widget.CheckBoxPreference;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;
import com.norvavio.multiwindow.utils.NavigationUtils;

import java.util.List;

import miuix.appcompat.app.WpsAlertDialog;

public class BillCenterSettingFragment extends BasePreferenceFragment {

    /**
     * Auto-remind value captured when the switch was built; onStop compares against it so the
     * remind-time query only runs after an off-to-on change.
     */
    private boolean mOriRemindSwitch;
    /**
     * Makes the screen build once per instance; later account emissions are ignored.
     */
    private boolean needCreate = true;
    public static BillCenterSettingFragment getInstance(){
        return new BillCenterSettingFragment();
    }

    @Override
    protected void createViewModel() {
        super.createViewModel();
        // A screen has to exist before addAccountPreferencesEntry calls removeAll and
        // addPreference on it.
        if (getPreferenceScreen() == null) {
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(mActivity));
        }

        getActivityViewModel(ApplicationViewModel.class).getAccounts().observe(
                getViewLifecycleOwner(), accountBeans -> {
                    addAccountPreferencesEntry(accountBeans);
        });
    }

    private void addAccountPreferencesEntry(List<Account> accountBeans) {
        if(!needCreate) {
            return;
        }
        needCreate = false;
        if (!isAdded()) {
            LogUtils.w(LogUtils.TAG, "BillCenterSettingFragment fragment is detached");
            return;
        }

        final PreferenceScreen screen = getPreferenceScreen();
        // Clears whatever the screen held before the categories are added in display order.
        screen.removeAll();
        // Account
        final PreferenceCategory accountCategory = new PreferenceCategory(mActivity);
        accountCategory.setTitle(R.string.bill_center_setting_head);
        accountCategory.setOrder(0);

        screen.addPreference(accountCategory);
        addAccountPreference(accountCategory, accountBeans);
        addOtherAccount(accountCategory);

        final PreferenceCategory setting = new PreferenceCategory(mActivity);
        setting.setTitle(R.string.automatic_remind_text);
        screen.addPreference(setting);
        // The switch is added to the screen itself, after the reminder header category.
        addRemindSwitch(screen);
    }

    private void addAccountPreference(PreferenceCategory generalCategory, List<Account> list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            // The first account is skipped whenever there is more than one. Example: three
            // accounts give rows for indexes 1 and 2, while a single account gives a row for index
            // 0.
            if (i == 0 && list.size() > 1) {
                continue;
            }
            String emailAddress = list.get(i).getEmailAddress();
            final CheckBoxPreference preference = new CheckBoxPreference(mActivity);
            preference.setTitle(emailAddress);
            AccountPreferences accountPreferences = AccountPreferences.get(mActivity, emailAddress);
            // The button shows unbind when bill parsing is already on for this address, and bind
            // otherwise.
            if (accountPreferences.isBillSwitchOn()) {
                preference.setButtonBackgroundResource(R.drawable.account_unbind_selector);
                preference.setButtonShowText(R.string.auto_remind_unbind);
            } else {
                preference.setButtonBackgroundResource(R.drawable.login_next_bac);
                preference.setButtonShowText(R.string.auto_remind_bind);
            }
            preference.setonclick(v -> {
                KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_09");
                // Preferences are read again at click time because the stored switch may have
                // changed since the row was built.
                final AccountPreferences accountPreferences1 = AccountPreferences.get(mActivity, emailAddress);
                // Turning parsing off needs confirmation, while turning it on applies at once; the
                // button background and text are swapped together with the stored switch.
                if (accountPreferences1.isBillSwitchOn()) {
                    final WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(mActivity);
                    builder.setMessage(R.string.unbind_dialog_text);
                    builder.setPositiveButton(R.string.okay_action,
                            (dialog, which) -> {
                                KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_0A");
                                preference.setButtonBackgroundResource(R.drawable.login_next_bac);
                                preference.setButtonShowText(R.string.auto_remind_bind);
                                accountPreferences1.setBillSwitch(false);
                                dialog.dismiss();
                            });
                    builder.setNegativeButton(R.string.cancel_action,
                            (dialog, which) -> dialog.dismiss());
                    builder.show();
                } else {
                    preference.setButtonBackgroundResource(R.drawable.account_unbind_selector);
                    preference.setButtonShowText(R.string.auto_remind_unbind);
                    accountPreferences1.setBillSwitch(true);
                    KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_08");
                }
                // Runs on every click, before any dialog answer, so the bank card list parses
                // again the next time it evaluates the accounts.
                BankBillsPreference.get(mActivity).setBindSwitchChanged(true);
            });
            generalCategory.addPreference(preference);
        }
    }

    private void addOtherAccount(PreferenceCategory generalCategory) {
        final Preference preference = new Preference(mActivity);
        preference.setTitle(getString(R.string.import_from_other_account));
        preference.setOnPreferenceClickListener(preference1 -> {
            KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_0B");
            Bundle bundle=new Bundle();
            // The is_from_bill flag is passed to the account add page, which opens through the
            // activity-level controller rather than the right pane.
            bundle.putBoolean("is_from_bill", true);
            getActivityNavController().navigate(R.id.accountAdd, bundle ,NavigationUtils.getRightNavOptions().build());
            // Returning true marks the click as handled.
            return true;
        });
        generalCategory.addPreference(preference);
    }

    private void addRemindSwitch(PreferenceScreen screen) {
        final androidx.preference.CheckBoxPreference preference = new androidx.preference.CheckBoxPreference(mActivity);
        BankBillsPreference bankBillsPreference = BankBillsPreference.get(mActivity);
        boolean isAutoRemind = bankBillsPreference.isAutoRemind();
        if (isAutoRemind) {
            preference.setChecked(true);
            mOriRemindSwitch = true;
        } else {
            preference.setChecked(false);
            mOriRemindSwitch = false;
        }
        preference.setTitle(getString(R.string.auto_remind_text));
        preference.setSummary(getString(R.string.auto_remind_discribe_text));
        preference.setOnPreferenceChangeListener((preference1, newValue) -> {
            // isChecked() still holds the old value here
            boolean isChecked = preference.isChecked();
            // Example: clicking an unchecked box gives isChecked false, so auto-remind is stored
            // as true and the box is checked.
            if (!isChecked) {
                bankBillsPreference.setAutoRemind(true);
                preference.setChecked(true);
                KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_0D");
            } else {
                bankBillsPreference.setAutoRemind(false);
                preference.setChecked(false);
                KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_0E");
            }
            // Returning false stops the framework from applying newValue, because the box was
            // already set by hand above.
            return false;
        });
        screen.addPreference(preference);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only an off-to-on change triggers the query; on, then off, then on again leaves
        // mOriRemindSwitch true and skips it. The query runs on the shared pool with the
        // application instance rather than this fragment.
        if (BankBillsPreference.get(mActivity).isAutoRemind() && !mOriRemindSwitch) {
            ThreadPoolUtil.getCommonThreadPool().execute(
                    () -> BankBillsEngine.queryBillRemindTime(
                            EmailApplication.getInstance()));
        }
    }
}
