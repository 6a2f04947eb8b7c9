/*
 * Builds the bank-bill settings screen and acts on what the user picks there. On each resume a
 * background task loads the mail accounts, and on the main thread the preference screen is rebuilt
 * with a bind/unbind row per account, an entry that opens account setup, and an automatic-remind
 * checkbox. The bind flag for each address is stored in AccountPreferences. The remind flag and a
 * bind-changed flag live in BankBillsPreference. The remind value read when the screen was built
 * is kept, so that onStop starts a remind-time query only when reminding was switched on during
 * this visit.
 */
package com.velberia.bankbill;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.email.EmailApplication;
import com.android.email.activity.setup.AccountSetupBasics;
import com.velberia.email.statistics.KingsoftAgent;
import com.android.email.preferences.AccountPreferences;
import com.android.email.providers.Account;
import com.android.email.utils.AccountUtils;
import com.velberia.bankbill.CheckBoxPreference;

import miui.app.AlertDialog;
import miui.preference.PreferenceFragment;

public class BillCenterSettingFragment extends PreferenceFragment {
    /**
     * Kept so onDestroy can cancel the load if the fragment goes away before the accounts arrive.
     */
    private LoadAccountListTask mLoadAccountListTask;
    AlertDialog.Builder mDialog;
    /**
     * Remind setting as read when the screen was last built, so onStop can tell whether it changed
     * from off to on.
     */
    private boolean mOriRemindSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.PreferenceFragmentThemeStyle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BankBillActivity) getActivity()).getActionBarController().changeMode(3);
        // Runs on every resume, so accounts added through account setup appear when the user comes
        // back.
        addAccountPreferencesEntry();
    }

    private void addAccountPreferencesEntry() {
        // An empty screen is created only on the first pass; later passes reuse it, and
        // onPostExecute clears it before adding rows.
        if (getPreferenceScreen() == null) {
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
        }
        mLoadAccountListTask = (LoadAccountListTask) new LoadAccountListTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, -1L);
    }

    /**
     * Reads the accounts off the main thread and hands them back in a one-element array whose slot
     * 0 holds the Account[].
     */
    private class LoadAccountListTask extends AsyncTask<Long, Void, Object[]> {

        @Override
        protected Object[] doInBackground(Long... params) {
            Account[] accounts;

            accounts = AccountUtils.getAccounts(EmailApplication.getInstance());
            return new Object[] {
                accounts
            };
        }

        @Override
        protected void onPostExecute(Object[] result) {
            PreferenceScreen preferenceScreen = BillCenterSettingFragment.this
                    .getPreferenceScreen();
            // Clearing first keeps repeated resumes from stacking duplicate rows on the reused
            // screen.
            preferenceScreen.removeAll();
            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setTitle(R.string.bill_center_setting_head);
            category.setOrder(0);
            preferenceScreen.addPreference(category);
            // The order of these calls sets the order on screen: account rows, then the import
            // entry, then the remind heading and its checkbox.
            addAccountPreference(category, (Account[]) result[0]);
            addOtherAccount(preferenceScreen);

            PreferenceCategory category2 = new PreferenceCategory(getActivity());
            category2.setTitle(R.string.automatic_remind_text);
            preferenceScreen.addPreference(category2);
            addRemindSwitch(preferenceScreen);
        }

    }

    /**
     * Adds one custom checkbox row per shown account address, titled with that address. Example:
     * with three accounts only indices 1 and 2 get rows, with one account index 0 gets its row,
     * and an empty array adds nothing.
     */
    private void addAccountPreference(PreferenceCategory category, Account[] accounts) {
        for (int i = 0; i < accounts.length; i++) {
            // The first entry is skipped when there is more than one account
            if (i == 0 && accounts.length > 1) {
                continue;
            } else {
                final String email = accounts[i].getEmailAddress();

                final CheckBoxPreference checkbox = new CheckBoxPreference(getActivity());
                checkbox.setTitle(email);

                final AccountPreferences prefs = AccountPreferences.get(getActivity(), email);

                // Label and background show the stored bind state at build time; clicks later
                // update the same button in place without rebuilding the list.
                if (prefs.isBillSwitchOn()) {
                    checkbox.setButtonBackgroundResource(R.drawable.account_unbind_selector);
                    checkbox.setButtonShowText(R.string.auto_remind_unbind);
                } else {
                    checkbox.setButtonBackgroundResource(R.drawable.login_next_bac);
                    checkbox.setButtonShowText(R.string.auto_remind_bind);
                }
                checkbox.setonclick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_09");
                        final TextView btn = ((TextView) v);
                        // Read again at click time, so the choice follows the currently stored
                        // state rather than the one seen when the row was built.
                        AccountPreferences prefs = AccountPreferences.get(getActivity(), email);
                        // Unbinding asks for confirmation and changes the button and the stored
                        // flag only on OK, while binding takes effect at once.
                        if (prefs.isBillSwitchOn()) {
                            // Held in a field so onDestroy can drop the reference.
                            mDialog = new AlertDialog.Builder(getActivity());
                            mDialog.setMessage(R.string.unbind_dialog_text);
                            mDialog.setPositiveButton(R.string.okay_action,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_0A");
                                            btn.setText(R.string.auto_remind_bind);
                                            btn.setBackgroundResource(R.drawable.login_next_bac);
                                            prefs.setBillSwitch(false);
                                            dialog.dismiss();
                                        }
                                    });
                            mDialog.setNegativeButton(R.string.cancel_action,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            mDialog.show();
                        } else {
                            btn.setText(R.string.auto_remind_unbind);
                            btn.setBackgroundResource(R.drawable.account_unbind_selector);
                            prefs.setBillSwitch(true);
                            KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_08");
                        }
                        // 保存设置
                        BankBillsPreference.get(getActivity()).setBindSwitchChanged(true);
                    }
                });
                category.addPreference(checkbox);
            }
        }
    }

    private void addOtherAccount(PreferenceScreen preferenceScreen) {
        Preference pre = new Preference(getActivity());
        pre.setTitle(getActivity().getResources().getString(R.string.import_from_other_account));
        // Opens account setup with is_from_bill set; returning false reports the click as not
        // consumed by this listener.
        pre.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_0B");
                Intent intent = new Intent(getActivity(), AccountSetupBasics.class);
                intent.putExtra("is_from_bill", true);
                getActivity().startActivity(intent);

                return false;
            }
        });

        preferenceScreen.addPreference(pre);
    }

    private void addRemindSwitch(PreferenceScreen preferenceScreen) {
        // The full class name is needed because the package's own CheckBoxPreference is imported
        // for the account rows.
        final android.preference.CheckBoxPreference checkBoxPreference = new android.preference.CheckBoxPreference(
                getActivity());
        final BankBillsPreference prefs = BankBillsPreference.get(getActivity());
        // The stored value sets both the initial check mark and mOriRemindSwitch, so they match
        // each time the screen is built.
        if (prefs.isAutoRemind()) {
            checkBoxPreference.setChecked(true);
            mOriRemindSwitch = true;
        } else {
            checkBoxPreference.setChecked(false);
            mOriRemindSwitch = false;
        }

        checkBoxPreference.setTitle(getActivity().getResources().getString(
                R.string.auto_remind_text));
        checkBoxPreference.setSummary(getActivity().getResources().getString(
                R.string.auto_remind_discribe_text));
        checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The listener flips the state itself based on the current check mark, stores it,
                // and returns false so the framework does not apply newValue a second time.
                if (checkBoxPreference.isChecked()) {
                    prefs.setAutoRemind(false);
                    checkBoxPreference.setChecked(false);
                    KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_0E");
                } else {
                    prefs.setAutoRemind(true);
                    checkBoxPreference.setChecked(true);
                    KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_0D");
                }

                return false;
            }
        });

        preferenceScreen.addPreference(checkBoxPreference);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDialog != null) {
            mDialog = null;
        }
        if (mLoadAccountListTask != null) {
            // cancel(false) does not interrupt doInBackground, but a cancelled AsyncTask skips
            // onPostExecute, so no rows are added to a destroyed fragment.
            mLoadAccountListTask.cancel(false);
        }
        mLoadAccountListTask = null;
    }

    @Override
    public void onStop() {
        super.onStop();

        BankBillsPreference prefs = BankBillsPreference.get(getActivity());
        // Only the off-to-on case starts the query. For example, off at build and on now starts
        // it, while on at build stays quiet even if it was toggled off and back on. The work runs
        // on its own named thread with the application instance, so it does not depend on this
        // fragment staying alive.
        if (prefs.isAutoRemind() && !mOriRemindSwitch) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					BankBillsEngine.queryBillRemindTime(EmailApplication
							.getInstance());
				}
			}, "BSFOpenBillRemind").start();
        }
    }
}
