/*
 * Runs the last setup screen for an account, where the user sets the sender name and the account
 * description and sees which mail and contact services are on. onCreate loads the account from the
 * "accountId" extra and checks the endpoint's service list and the user's subscriptions to decide
 * which checkboxes show and which are ticked. It then fills the two fields from the user endpoint
 * or from the email address. Next, or flow mode 4, calls onNext, which copies the fields and a
 * sync schedule into mAccount and starts FinalSetupTask to save them and then finish the activity.
 * It also refreshes the Exchange profile, sends the names to Controller and adds the account to
 * the account manager. mNextPressed makes sure the save runs once, and the help icons share a
 * single HelpPopup.
 */
package com.android.email.activity.setup.snc;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.email.provider.AccountBackupRestore;
import com.android.email.Controller;
import com.android.email.EmailLog;
import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.activity.ActivityHelper;
import com.android.email.activity.Welcome;
import com.android.email.activity.setup.AccountSetupActivity;
import com.android.email.activity.setup.AccountSetupBasics;
import com.android.email.activity.setup.AccountSetupConstants;
import com.android.email.activity.setup.SetupData;
import com.android.email.activity.utils.HelpPopup;
import com.android.email.activity.utils.SetupWizardHelper;
import com.android.email.syncnconnect.utils.DatabaseUtils;
import com.android.email.syncnconnect.utils.SncEndpoint;
import com.android.email.syncnconnect.utils.SncExchangeProfileUtils;
import com.android.email.syncnconnect.utils.SncService;
import com.android.email.syncnconnect.utils.SncSettingsPreference;
import com.android.email.syncnconnect.utils.SncUserEndpoint;
import com.android.email.util.EmailFeature;
import com.android.email.widget.WidgetManager;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.SyncScheduleData;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;

/**
 * <P>
 * Account setup, names (and description) step
 * </P>
 */
public class AccountSetupSncNames extends AccountSetupActivity implements View.OnClickListener,
        View.OnFocusChangeListener {
    private final String TAG = "AccountSetupSncNames";

    private EditText mDescription;
    private EditText mName;
    private View mDescHelpView;

    private View mNameHelpView;
    private HelpPopup mHelpPopupWindow;

    private CheckBox mSyncEmail;
    private CheckBox mSyncContacts;

    private View mBottomDivider;

    private TextView mWebInstructions;
    private Button mHelpButton;
    private Button mNextButton;
    /**
     * Set once onNext has run, so later Next clicks and back presses do not save the account
     * again.
     */
    private boolean mNextPressed = false;

    /**
     * Not null while the help dialog is open. Both ways of closing the dialog set it back to null,
     * and onClick opens no second dialog while it is set.
     */
    AlertDialog.Builder mHelpDialog = null;

    /**
     * Loaded in onCreate, which throws if no account is found, so the other methods use it without
     * a null check.
     */
    private Account mAccount = null;

    /**
     * onCreate reads the "accountId" extra set here and uses -1 if it is missing.
     */
    public static void actionSetNames(Activity fromActivity, long accountId) {
        Intent i = new Intent(fromActivity, AccountSetupSncNames.class);
        i.putExtra("accountId", accountId);
        fromActivity.startActivity(i);
    }

    /**
     * Any open help popup is closed first, whichever view was clicked. The contacts checkbox also
     * uses this listener, but its id reaches the default branch, so for that checkbox only the
     * popup dismissal happens.
     */
    public void onClick(View v) {
        if (EmailFeature.showEmailHelp()) {
            HelpPopup.dismissPopup(mHelpPopupWindow);
            resetAllHelpView();
        }
        switch (v.getId()) {
        case R.id.next:
            // Without this guard, a second tap on Next would run onNext again and start a second
            // save task.
            if (!mNextPressed) {
                onNext();
            }
            mNextPressed = true;
            break;
        case R.id.help:
            if (mHelpDialog == null) {
                showHelpDialog();
            }
            break;
        default:
            break;
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through the Done button or the Back key
     * handler below. Both clear mHelpDialog so help can be opened again.
     */
    private void showHelpDialog() {
        EmailLog.d(TAG, "showHelpDialog");
        mHelpDialog = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(
                R.layout.account_setup_snc_help_dialog, null);
        mHelpDialog.setView(view);
        mHelpDialog.setCancelable(false);
        mHelpDialog.setTitle(getString(R.string.account_setup_snc_title));
        TextView help = (TextView)view.findViewById(R.id.account_setup_help);
        help.setTextColor(Color.BLACK);
        mHelpDialog.setPositiveButton(R.string.done_action, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                mHelpDialog = null;
            }
        });
        mHelpDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keycode, KeyEvent keyevent) {
                boolean eventHandled = false;
                // Only Back is consumed. Other keys return false and go through normal dispatch.
                if (keycode == KeyEvent.KEYCODE_BACK) {
                    EmailLog.d(TAG, "User Pressed Back button");
                    dialog.dismiss();
                    mHelpDialog = null;
                    eventHandled = true;
                }
                return eventHandled;
            }
        });
        mHelpDialog.show();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        EmailLog.d(TAG, "onCreate");
        ActivityHelper.debugSetWindowFlags(this);

        setContentView(R.layout.account_setup_snc_names);
        EmailUtility.updateIndicatorArea(this, getResources().getConfiguration().orientation);
        SetupWizardHelper.setCustomTitle(this, getActionBar());

        mDescription = (EditText) findViewById(R.id.account_description);
        mName = (EditText) findViewById(R.id.account_name);
        mSyncEmail = (CheckBox) findViewById(R.id.account_sync_mail);
        mSyncContacts = (CheckBox) findViewById(R.id.account_sync_contacts);
        mBottomDivider = findViewById(R.id.bottom_divider);
        String webHelp = getString(R.string.account_setup_email_settings_web_help_label);
        mWebInstructions = (TextView) findViewById(R.id.instructions);
        mWebInstructions.setMovementMethod(LinkMovementMethod.getInstance());
        mWebInstructions.setText(Html.fromHtml(webHelp + " - " +
                "<a href=\"http://www.carrier.example/sync\">" + "www.carrier.example/sync</a>"));

        mHelpButton = (Button) findViewById(R.id.help);
        mHelpButton.setOnClickListener(this);
        mNextButton = (Button) findViewById(R.id.next);
        mNextButton.setOnClickListener(this);

        Intent intent = getIntent();
        // If no account exists for this id, including the -1 default, the null check below throws
        // and the screen never shows.
        long accId = intent.getLongExtra("accountId", -1);
        TextWatcher validationTextWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Re-validate the sender name on every change.
                validateFields();
            }
        };
        mName.addTextChangedListener(validationTextWatcher);

        EmailLog.d(TAG, "Account Id to fetch the account from DB  " + accId);

        mAccount = Account.restoreAccountWithId(this, accId);
        if (mAccount == null) {
            throw new IllegalStateException("unexpected null account");
        }
        // The endpoint lists the services it supports, and the user endpoint lists the ones the
        // user subscribes to. When the endpoint is null, both checkboxes stay visible.
        SncEndpoint sncEndPoint = DatabaseUtils.getSncEndpoint(this, mAccount.mId);
        SncUserEndpoint sncUserEndpoint = DatabaseUtils.getSncUserEndpoint(this, mAccount.mId);

        // Do Email Service Specific operations
        if (sncEndPoint != null
                && !DatabaseUtils.isSncServicePresent(sncEndPoint.getSncServiceList(),
                        "Mail")) {
            Log.d(TAG, "EmailService is not supported for this Endpoint");
            mSyncEmail.setVisibility(View.GONE);
        }

        if (sncUserEndpoint != null
                && DatabaseUtils.isSncServicePresent(sncUserEndpoint.getSncServiceList(),
                        "Mail")) {
            // A subscribed mail service is shown ticked and made unclickable, so the user cannot
            // turn it off here.
            mSyncEmail.setChecked(true);
            mSyncEmail.setClickable(false);
        } else {
            Log.d(TAG, "EmailService is not subscribed for this Endpoint");
            mSyncEmail.setChecked(false);
        }

        // Do Contact Service Specific operations
        if (sncEndPoint != null
                && !DatabaseUtils.isSncServicePresent(sncEndPoint.getSncServiceList(),
                        "Contacts")) {
            Log.d(TAG, "ContactService is not supported for this Endpoint");
            mSyncContacts.setVisibility(View.GONE);
            // The divider is hidden together with the contacts row so no stray line is left
            // behind.
            mBottomDivider.setVisibility(View.GONE);
        }

        if (sncUserEndpoint != null
                && DatabaseUtils.isSncServicePresent(sncUserEndpoint.getSncServiceList(),
                        "Contacts")) {
            // Unlike mail, a subscribed contacts service stays clickable, so the user can untick
            // it.
            mSyncContacts.setChecked(true);
        } else {
            Log.d(TAG, "ConatctService is not subscribed for this Endpoint");
            mSyncContacts.setChecked(false);
        }
        mSyncContacts.setOnClickListener(this);

        // This listener is attached after the initial setChecked calls, so only a change the user
        // makes sends the broadcast, and it is sent each time the box becomes ticked.
        mSyncContacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Log.d(TAG, "mSyncContacts - true");
                    Intent broadcastintent = new Intent();
                    broadcastintent.setAction("com.samsung.BackupAssistant.action.CHECK_PROVISION_STATUS");
                    sendBroadcast(broadcastintent);
                } else {
                    Log.d(TAG, "mSyncContacts - false");
                }
            }
        });

        // Derive default names from the email address
        String email = mAccount.getEmailAddress().trim();
        String[] units = email.split("@");
        char chars[] = units[0].trim().toCharArray();
        String username = new String(chars);
        /*
         * if the endpoint provides names, use them. Otherwise load default values into
         * editable fields
         */
        if (sncUserEndpoint != null && sncUserEndpoint.getDisplayName() != null
                && !sncUserEndpoint.getDisplayName().equals("")
                && !sncUserEndpoint.getDisplayName().equalsIgnoreCase("null")) {
            // The endpoint name is used unless it is null, empty or the literal text "null" in any
            // case. Otherwise the local part of the address is used.
            mName.setText(sncUserEndpoint.getDisplayName());
        } else {
            mName.setText(username);
        }
        // Selecting the prefilled text lets the first keystroke replace the default.
        mName.selectAll();
        String domain = units[1].trim();
        // Takes the first label of the domain and capitalises its first letter. For example,
        // "mail.example.com" gives "mail" and then "Mail". This needs a non-empty first label, or
        // chars[0] fails.
        chars = domain.split("[.]")[0].trim().toCharArray();

        if (Character.isLowerCase(chars[0])) {
            chars[0] = Character.toUpperCase(chars[0]);
        }
        String withOutDotDomain = new String(chars);
        if (sncUserEndpoint != null && sncUserEndpoint.getAccountName() != null
                && !sncUserEndpoint.getAccountName().equals("")
                && !sncUserEndpoint.getAccountName().equalsIgnoreCase("null")) {
            mDescription.setText(sncUserEndpoint.getAccountName());
        } else {
            mDescription.setText(withOutDotDomain);
        }
        mDescription.selectAll();

        // Sets the Next button's state for the prefilled name, because the text watcher only fires
        // on later edits.
        validateFields();
        // Flow mode 4: pass through using the defaults
        if (SetupData.getFlowMode() == 4) {
            onNext();
            // Marking Next as pressed stops a later Next tap or back press from saving a second
            // time.
            mNextPressed = true;
        }
        // Front-load the help for this activity
        setupEmailHelp();
    }

    /**
     * Both help views are always looked up, even when help is off, because resetAllHelpView and
     * getSelectedHelpView read them. Listeners and the popup are only created when help is on.
     */
    private void setupEmailHelp() {
        mDescHelpView = findViewById(R.id.help_account_desc);
        mNameHelpView = findViewById(R.id.help_account_name);
        if (EmailFeature.showEmailHelp()) {
            mDescHelpView.setVisibility(View.VISIBLE);
            mNameHelpView.setVisibility(View.VISIBLE);
            mHelpPopupWindow = new HelpPopup(this);
            mDescription.setOnFocusChangeListener(this);
            mName.setOnFocusChangeListener(this);
            mDescHelpView.setOnClickListener(mHelpClickListener);
            mNameHelpView.setOnClickListener(mHelpClickListener);
        }
    }

    /**
     * Tapping an icon that is already selected while its popup is showing closes the popup. Any
     * other tap loads that field's text and shows the popup at the icon.
     */
    private View.OnClickListener mHelpClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (v.isSelected() && HelpPopup.dismissPopup(mHelpPopupWindow)) {
                v.setSelected(false);
            } else {
                switch (v.getId()) {
                case R.id.help_account_name:
                    mHelpPopupWindow.setText(R.string.help_display_name);
                    break;
                case R.id.help_account_desc:
                    mHelpPopupWindow.setText(R.string.help_check_new_account);
                    break;
                }
                showHelp(v);
            }
        }
    };

    private void showHelp(View v) {
        // Closing the popup and clearing both icons before drawing keeps at most one icon
        // selected, which getSelectedHelpView relies on.
        HelpPopup.dismissPopup(mHelpPopupWindow);
        resetAllHelpView();
        mHelpPopupWindow.drawPopup(v);
        v.setSelected(true);
    }

    private void resetAllHelpView() {
        mDescHelpView.setSelected(false);
        mNameHelpView.setSelected(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EmailUtility.updateIndicatorArea(this, newConfig.orientation);

        if (EmailFeature.showEmailHelp()) {
            View selectedView = getSelectedHelpView();
            mHelpPopupWindow.redrawPopup(selectedView);
        }
    }

    private View getSelectedHelpView() {
        return mDescHelpView != null && mDescHelpView.isSelected() ? mDescHelpView :
                mNameHelpView != null && mNameHelpView.isSelected() ? mNameHelpView : null;
    }

    /**
     * Moving focus between the two fields closes any help popup.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        if (EmailFeature.showEmailHelp()) {
            HelpPopup.dismissPopup(mHelpPopupWindow);
            resetAllHelpView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EmailLog.d(TAG, "onResume");
    }

    /**
     * Next is enabled only when the trimmed sender name is not empty. For example, "   " trims to
     * "", which disables Next and shows the error on the name field. This method only sets the
     * error. It does not clear it when the name becomes valid.
     */
    private void validateFields() {
        String senderName = mName.getText().toString().trim();
        boolean newEnabled = (!TextUtils.isEmpty(senderName));
        if (!newEnabled) {
            mName.setError(getString(R.string.account_setup_names_user_name_empty_error));
        }
        // Guards the call from the text watcher, although the button is assigned before the
        // watcher is added.
        if (mNextButton != null) {
            mNextButton.setEnabled(newEnabled);
        }
    }

    @Override
    public void onBackPressed() {
        if (EmailFeature.showEmailHelp()) {
            boolean ret = HelpPopup.dismissPopup(mHelpPopupWindow);
            resetAllHelpView();
            if (ret == true) {
                return;
            }
        }
        if (!mNextPressed) {
            updateAccountInfo();
            updateExchangeProfile();
        }
    }

    /**
     * Records the account id with AccountSetupBasics and refreshes widgets before closing.
     */
    private void finishActivity() {
        if (mAccount != null) {
            AccountSetupBasics.setAccountId(mAccount.mId);
        } else {
            Welcome.actionStart(this);
        }
        if (mAccount != null) {
            WidgetManager.getInstance().updateAllWidgets();
        }
        finish();
    }

    /**
     * The order matters: updateAccountInfo fills the sender and display names in mAccount
     * synchronously, and onModifyUserAccount reads them right after. The database write itself
     * happens later in FinalSetupTask.
     */
    private void onNext() {
        updateAccountInfo();
        updateExchangeProfile();
        onModifyUserAccount();
        DatabaseUtils.addAccountToAccountManager(this, mAccount);
    }

    private void updateAccountInfo() {
        EmailLog.d(TAG, "updateAccountInfo");
        // An empty description falls back to the user name kept in SetupData.
        String displayName = mDescription.getText().toString().trim();
        if (!TextUtils.isEmpty(displayName)) {
            mAccount.setDisplayName(displayName);
        } else {
            mAccount.setDisplayName(SetupData.getUsername());
        }
        mAccount.setSenderName(mName.getText().toString().trim());
        mAccount.setDefaultAccount(SetupData.isDefault());
        mAccount.setSyncLookback(6);
        mAccount.setEmailSize((byte) 3);
        int offPeakSchedule = -1;
        // These default schedule values apply only when no existing account passes
        // Controller.isSnc. Otherwise all six schedule values are copied from the first such
        // account, so matching accounts share one schedule.
        SyncScheduleData data = new SyncScheduleData(300, 1260, 127, -2, offPeakSchedule, 0);
        Account accounts[] = Account.restoreAccounts(this);
        if (accounts != null) {
            for (Account account : accounts) {
                if (Controller.isSnc(account.mId)) {
                    SyncScheduleData accountData = account.getSyncScheduleData();
                    data.setStartMinute(accountData.getStartMinute());
                    data.setEndMinute(accountData.getEndMinute());
                    data.setPeakDay(accountData.getPeakDay());
                    data.setPeakSchedule(accountData.getPeakSchedule());
                    data.setOffPeakSchedule(accountData.getOffPeakSchedule());
                    data.setRoamingSchedule(accountData.getRoamingSchedule());
                    break;
                }
            }
        }
        mAccount.setSyncScheduleData(data);
        mAccount.setDeletePolicy(Account.DELETE_POLICY_ON_DELETE);
        // Because the task finishes the activity when it completes, both onNext and back leave the
        // screen through this call.
        new FinalSetupTask(mAccount).execute();
    }

    /**
     * Writes only the columns listed below to the account row and then backs up all accounts. It
     * returns the security-hold flag, but onPostExecute does not read it.
     */
    private class FinalSetupTask extends AsyncTask<Void, Void, Boolean> {
        private Context mContext;
        private Account mSncAccount;

        public FinalSetupTask(Account account) {
            mSncAccount = account;
            mContext = AccountSetupSncNames.this;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ContentValues cv = new ContentValues();
            cv.put("displayName", mSncAccount.getDisplayName());
            cv.put("senderName", mSncAccount.getSenderName());
            cv.put("syncLookback", mSncAccount.getSyncLookback());
            cv.put("emailsize", mSncAccount.getEmailSize());
            cv.put("roamingemailsize", mSncAccount.getRoamingEmailSize());
            cv.put("isDefault", mSncAccount.mIsDefault);

            SyncScheduleData data = mSncAccount.getSyncScheduleData();
            cv.put("peakDays", data.getPeakDay());
            cv.put("peakStartMinute", data.getStartMinute());
            cv.put("peakEndMinute", data.getEndMinute());
            cv.put("peakSchedule", data.getPeakSchedule());
            cv.put("offPeakSchedule", data.getOffPeakSchedule());
            cv.put("roamingSchedule", data.getRoamingSchedule());
            cv.put("isPeakScheduleOn", data.getIsPeakScheduleOn());
            cv.put("flags", mSncAccount.mFlags);

            mSncAccount.update(mContext, cv);
            AccountBackupRestore.backupAccounts(AccountSetupSncNames.this);
            return Account.isSecurityHold(mContext, mSncAccount.mId);
        }

        @Override
        protected void onPostExecute(Boolean securityHold) {
            // A cancelled task skips finishing, so the activity stays open.
            if (!isCancelled()) {
                finishActivity();
            }
        }
    }

    @Override
    public void finish() {
        // If the account manager initiated the creation, and success was not reported,
        // we send an error now (we have to do this first so that the account manager knows
        // what to do immediately)
        AccountAuthenticatorResponse response = SetupData.getAccountAuthenticatorResponse();
        // Clearing the response after reporting means a later finish does not report a second
        // time. Every path through finishActivity ends here.
        if (response != null) {
            response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            SetupData.setAccountAuthenticatorResponse(null);
        }
        super.finish();
    }

    /**
     * The sender name is sent under the "sncAccountName" key and the description under
     * "sncDisplayName", together with the endpoint's service list. Without an endpoint the change
     * is only logged and not sent.
     */
    public void onModifyUserAccount() {
        Log.d(TAG,
                "onModifyUserAccount");
        String accountName = mAccount.getSenderName();
        String displayName = mAccount.getDisplayName();
        SncEndpoint mSncEndPoint;
        mSncEndPoint = DatabaseUtils.getSncEndpoint(this, mAccount.mId);
        if (mSncEndPoint == null) {
            Log.e(TAG, "FATAL - mSncEndPoint is null from Snc Module");
        } else {
            ArrayList<SncService> srcList = (ArrayList<SncService>) mSncEndPoint.getSncServiceList();
            Bundle userData = new Bundle();
            userData.putString("com.android.email.sncAccountName", accountName);
            userData.putString("com.android.email.sncDisplayName", displayName);
            Controller.getInstance(this).modifyUserAccount(mAccount.mId, userData, srcList);
        }
    }

    /**
     * Clears the cached profile in AccountSetupConstants and resets the stored Exchange account
     * count to -1. A profile update is handed to Utility.runAsync only when DatabaseUtils reports
     * one as pending.
     */
    private void updateExchangeProfile() {
        EmailLog.d("AccountSetupSncNames", "Into updateExchangeProfile() method");
        AccountSetupConstants.SncprofileV2 = null;

        // Reset Exchange active accounts count in preference
        SncSettingsPreference.setEasAccountsCount(-1);

        if (DatabaseUtils.isUpdateProfileStatePending(this)) {
            Utility.runAsync(new Runnable() {
                public void run() {
                    SncExchangeProfileUtils exchangeProfile = new SncExchangeProfileUtils(
                            AccountSetupSncNames.this);
                    exchangeProfile.updateSncProfile();
                }
            });
        }
    }
}
