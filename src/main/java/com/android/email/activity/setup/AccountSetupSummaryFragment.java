/*
 * Shows the last setup screen: a summary for the account held in SetupData, telling which of
 * contacts and calendar will sync, with buttons to open the inbox, add another account or continue
 * a pending share. onCreateView looks up the account's service info and each sync's automatic-sync
 * setting to build the instruction text, and shows a warning dialog when a supported sync is off
 * and the account manager holds an error code. onResume then either hands the account to the
 * restore controller and opens the next add-account screen, or advances the security step. Both
 * read SetupData's current account, which must be set before the fragment is created.
 */
package com.android.email.activity.setup;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.pim.utils.AccountManagerDelegate;
import com.android.email.R;
import com.android.email.activity.AccountSecurityFragment;
import com.android.email.activity.ActivityHelper;
import com.android.email.service.EmailServiceUtils;
import com.android.email.util.SetupUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.IntentUtilities;

/**
 * Final Setup screen, showing the account summary and what will be synced.
 */
public class AccountSetupSummaryFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = AccountSetupSummaryFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.debugSetWindowFlags(getActivity());
        // Clears AccountSecurityFragment's tried flags on each creation of the fragment, before
        // onResume calls advanceSecurity for this account.
        AccountSecurityFragment.resetTriedFlags();
    }

    @Override
    public void onResume() {
        super.onResume();

        final Account account = SetupData.getAccount();

        // onResume runs on every return to the fragment, so this branch is chosen afresh each
        // time; while a restore is pending, the summary passes straight on to the next add-account
        // screen.
        if (AccountRestoreController.getInstance(getActivity()).shouldRestore()) {
            // Save off the newly added account
            AccountRestoreController.getInstance(getActivity()).setPreviousAccount(account);

            // Setup the next account
            AccountSetupViewUtils.showAddAccount(getActivity());
        } else {
            AccountSecurityFragment.advanceSecurity(getActivity(), account);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Account account = SetupData.getAccount();

        View view = inflater.inflate(R.layout.account_setup_summary, container, false);

        View toInbox = view.findViewById(R.id.to_inbox);
        toInbox.requestFocus();
        toInbox.setOnClickListener(this);
        view.findViewById(R.id.add_another).setOnClickListener(this);

        String instructions;
        // This runs in onCreateView, before onResume asks the same controller whether to restore.
        if (!AccountRestoreController.getInstance(getActivity()).hasAccounts(account)) {
            // No restore or no more accounts to setup
            AccountRestoreController.getInstance(getActivity()).clear();
        }

        EmailServiceUtils.EmailServiceInfo info =
                EmailServiceUtils.getServiceInfoForAccount(getActivity(), account.mId);
        // The Android account is built from the email address and the service's account type
        // rather than looked up, and is used only as a key for sync settings and account manager
        // user data.
        android.accounts.Account androidAccount =
                new android.accounts.Account(account.mEmailAddress, info.accountType);

        // Both flags stay false when the service does not support that sync, so the text then
        // mentions only email.
        boolean enableContactsSync = false;
        boolean enableCalendarSync = false;

        if (info.syncContacts) {
            if (ContentResolver.getSyncAutomatically(androidAccount, "com.android.contacts")) {
                enableContactsSync = true;
            } else if (info.syncContacts) {
                // Contacts sync is disabled; check the account manager for a previous sync error
                AccountManagerDelegate amd =
                        AccountManagerDelegate.get(getActivity());
                // Contacts and calendar read the same "errorCode" key, so one stored value raises
                // both dialogs when both syncs are off.
                if (amd.getUserData(androidAccount, "errorCode")
                        != null) {
                    // There was a contacts sync error so warn the user that contacts sync failed
                    SetupDialogsHelper.newAlertDialog(getActivity(),
                            R.string.contacts_sync_error_dlg_title,
                            R.string.try_contacts_sync_later_text_summary_screen).show();
                }
            }
        }

        if (info.syncCalendar) {
            if (ContentResolver.getSyncAutomatically(androidAccount, "com.android.calendar")) {
                enableCalendarSync = true;
            } else if (info.syncCalendar) {
                // Calendar sync is disabled; check the account manager for a previous sync error
                AccountManagerDelegate amd =
                        AccountManagerDelegate.get(getActivity());
                if (amd.getUserData(androidAccount, "errorCode")
                        != null) {
                    // There was a calendar sync error so warn the user that calendar sync failed
                    SetupDialogsHelper.newAlertDialog(getActivity(),
                            R.string.calendar_sync_error_dlg_title,
                            R.string.try_calendar_sync_later_text_summary_screen).show();
                }
            }
        }

        // The sync description is resolved to text before formatting; for example, contacts on and
        // calendar off inserts the email-and-contacts text after the email address.
        instructions = getString(R.string.account_setup_summary_ready,
                account.mEmailAddress,
                getActivity().getString(getSyncingResId(enableContactsSync, enableCalendarSync)));

        ((TextView) view.findViewById(R.id.instructions)).setText(instructions);

        // If the incoming Intent has a share Intent pending, show the button
        Intent pendingShareIntent = IntentUtilities.getPendingShareIntent(
                getActivity().getIntent());
        // The continue button is made visible and clickable only when the launching intent carries
        // a pending share.
        if (pendingShareIntent != null) {
            View button = view.findViewById(R.id.continue_share);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SetupUtils.createHeaderActionBar(getActivity(),
                getString(R.string.account_setup_summary_complete));
    }

    /**
     * Returns the id of the string resource describing what sync services will be synced with
     * the Email provider for the user.
     */
    private static int getSyncingResId(boolean syncContacts, boolean syncCalendar) {
        // Both flags are tested together first, because each single-flag test below would also
        // match that case; true and false gives email and contacts, false and false gives email
        // only.
        if (syncContacts && syncCalendar) return R.string.account_setup_summary_sync_all;
        else if (syncContacts) return R.string.account_setup_summary_sync_email_and_contacts;
        else if (syncCalendar) return R.string.account_setup_summary_sync_email_and_calendar;
        else return R.string.account_setup_summary_sync_email;
    }

    @Override
    public void onClick(View v) {
        // Views with any other id fall through and do nothing.
        switch (v.getId()) {
            case R.id.continue_share:
                AccountSetupViewUtils.continueToShare(getActivity());
                break;
            case R.id.to_inbox:
                AccountSetupViewUtils.showInbox(getActivity());
                break;
            case R.id.add_another:
                AccountSetupViewUtils.showAddAccount(getActivity());
                break;
        }
    }

}
