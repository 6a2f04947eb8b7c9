/*
 * Lists the Exchange accounts from a restored sync profile and lets the user restore each one
 * through a login screen, or skip on to the full restore options. onCreate builds the row list
 * from the static profile held in AccountSetupConstants. setupActivity inflates the layout,
 * adapter and button bar, and runs again on every configuration change. Rows whose address matches
 * an existing account show a check mark and relabel the skip button as next. A counter of
 * successful results is compared with the profile's Exchange account count when leaving, to decide
 * whether a profile update is marked pending.
 */
package com.android.email.activity.setup.snc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.EmailLog;
import com.android.email.R;
import com.android.email.activity.setup.AccountSetupConstants;
import com.android.email.activity.setup.SetupData;
import com.android.email.activity.utils.SetupWizardHelper;
import com.android.email.syncnconnect.utils.DatabaseUtils;
import com.android.email.syncnconnect.utils.SncExchangeInfo;
import com.android.email.syncnconnect.utils.SncProfileV2;
import com.android.email.syncnconnect.utils.SncSettingsPreference;
import com.android.email.syncnconnect.utils.SyncConnectConstants;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class AccountSetupSncExchangeAccounts extends ListActivity implements View.OnClickListener{
    private final static String TAG = "AccountSetupSncExchangeAccounts";
    private ListView mListView;
    /**
     * Row source shared by the adapter, the item click handler and checkExistingAccount, so a list
     * position indexes the same entry in all three.
     */
    private List<UserEndpointList> mList;
    /**
     * Incremented once for each RESULT_OK result with request code 1002 and reset to 0 when the
     * user leaves through the skip/next button; restoring the same row twice counts twice.
     */
    private int easAccountsRestored;
    /**
     * Starts as skip on every setupActivity call and switches to next once any bound row matches
     * an existing account; nothing in this code switches it back.
     */
    private Button mNextButton;
    /**
     * Display name of the stored account that clashes with the tapped row, or null when there is
     * none; it is rewritten on every row tap.
     */
    private String mDuplicateAccountName;
    //- if it is TRUE, this flow is from AccountSetupActivity(Account Manager)
    private boolean mSetupFromAccountManager = false;

    /**
     * CLEAR_TOP brings back an instance already in the task instead of stacking a second one; the
     * boolean extra is read back in onCreate under the same key.
     */
    public static void actionDisplayExchangeAccounts(Activity fromActivity, boolean accountManager) {
        Intent i = new Intent(fromActivity, AccountSetupSncExchangeAccounts.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //- if it is TRUE, this flow is from AccountSetupActivity(Account Manager)
        i.putExtra("com.android.email.extra.account_manager_flow", accountManager);
        fromActivity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EmailLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The theme is chosen before setupActivity calls setContentView, so the setup wizard style
        // applies to the inflated views.
        if (SetupWizardHelper.isSetupWizardMode(this)) {
            setTheme(R.style.emailBlackTheme);
        }
        // populateList returns an empty list rather than null when the profile is missing, so the
        // else branch also closes the screen when there is nothing to restore.
        mList = populateList();
        if((mList != null) && !mList.isEmpty()) {
            setupActivity();
            //- get extras from the intent
            Intent intent = getIntent();
            // The account manager flag is only read when the screen stays open, because otherwise
            // it finishes immediately.
            if (intent != null) {
                //- if it is TRUE, this flow is from AccountSetupActivity(Account Manager)
                mSetupFromAccountManager = intent.getBooleanExtra(
                        "com.android.email.extra.account_manager_flow", false);
            }
        } else {
            EmailLog.e(TAG, "FATAL: mList is null");
            finish();
        }
     }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the whole view tree and a new adapter over the same mList, so the skip/next
        // label is reset and then recomputed as rows are bound again.
        setupActivity();
    }

    private void setupActivity() {
        setContentView(R.layout.account_setup_snc_exchange_accounts);
        TextView subTitleView = (TextView) findViewById(R.id.account_setup_subtitle);
        if (!SetupWizardHelper.isSetupWizardMode(this)) {
            subTitleView.setText(R.string.account_setup_sncrestore_title);
        }
        SetupWizardHelper.setCustomTitle(this, getActionBar(), subTitleView);
        mListView = getListView();
        mListView.setLongClickable(true);
        mListView.setAdapter(new ConfiguredAccountsAdapter(mList));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                EmailLog.d(TAG, "onItemClick - position : " + position);
                // The position indexes mList directly, which matches the adapter because the
                // adapter wraps this same list.
                final String exchangeEmail = mList.get(position).getEmailAddress();
                com.android.emailcommon.provider.Account duplicate = Utility.findDuplicateAccount(AccountSetupSncExchangeAccounts.this, exchangeEmail);
                mDuplicateAccountName = duplicate == null ? null : duplicate.getDisplayName();
                // An address that is already configured blocks the login flow and only shows an
                // error dialog naming the existing account.
                if (mDuplicateAccountName != null) {
                    EmailLog.d(TAG, "Duplicate Account !!!!");
                    AlertDialog.Builder builder = new AlertDialog.Builder(AccountSetupSncExchangeAccounts.this);
                    builder.setTitle(R.string.account_setup_snc_error);
                    builder.setCancelable(true);
                    builder.setMessage(getString(R.string.account_duplicate_dlg_message_fmt, mDuplicateAccountName));
                    builder.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                } else {
                    // With no duplicate, the login screen receives the row position and the
                    // account manager flag.
                    AccountSetupSncAccountsLogin.actionRestoreExchangeAccounts(AccountSetupSncExchangeAccounts.this, position,
                            mSetupFromAccountManager);
                }
            }
        });

        // A ViewStub can be inflated only once, so its layout resource must be replaced before
        // inflate; setContentView above supplies a fresh stub on each call.
        ViewStub stub = (ViewStub)findViewById(R.id.exchange_account_button_layout_id);
        if(SetupWizardHelper.isSetupWizardMode(this)) {
            stub.setLayoutResource(R.layout.setupwizard_button_layout);
        }
        LinearLayout buttonLayout = (LinearLayout) stub.inflate();
        mNextButton = (Button) buttonLayout.findViewById(R.id.right);
        mNextButton.setOnClickListener(this);
        mNextButton.setText(R.string.skip);
        Resources res = getResources();
        // In setup wizard mode both the button and its surrounding layout get this activity as
        // click listener, and onClick handles the two ids the same way.
        if (SetupWizardHelper.isSetupWizardMode(this)) {
            getActionBar().setBackgroundDrawable(res.getDrawable(
                    R.drawable.setupwizard_bg_top));
            LinearLayout activityLyt = (LinearLayout) findViewById(R.id.description);
            if (activityLyt != null) {
                activityLyt.setBackground(res.getDrawable(
                        R.drawable.setupwizard_bg_bottom));
            }
             LinearLayout rightBtmLyt = (LinearLayout) buttonLayout.findViewById(R.id.right_btn_layout);
             rightBtmLyt.setOnClickListener(this);
             mNextButton.setBackground(null);
             mNextButton.setText(R.string.skip);
             ((TextView) findViewById(R.id.guide_username)).setTextColor(res.getColor(
                     R.color.setup_wizard_gridview_provider_color));
             findViewById(R.id.top_divider).setBackgroundColor(res.getColor(
                     R.color.message_list_header_text1_color_white_theme));
             findViewById(R.id.actionbar_divider).setVisibility(View.VISIBLE);
        } else {
            mNextButton.setBackground(res.getDrawable(R.drawable.tw_btn_selector_light));
            mNextButton.setShadowLayer(2.0f, 2.0f, 2.0f, res.getColor(R.color.text_black_color));
            ((TextView) findViewById(R.id.guide_username)).setTextColor(res.getColor(
                    R.color.account_setup_label_text_white_theme));
        }
    }

    @Override
    public void onResume() {
        EmailLog.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        EmailLog.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        EmailLog.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The base implementation already finishes the activity; the wizard back intent and the
        // optional return to account creation are then launched on top of that.
        super.onBackPressed();
        EmailLog.d(TAG, "onBackPressed");
        SetupWizardHelper.launchBackwardIntent(this);
        if(mSetupFromAccountManager) {
            EmailLog.d(TAG, "Going back to AccountSetupActivity, since its from account manager");
            AccountSetupWizard.actionAccountCreateFinished(this);
        }
        finish();
    }

    /**
     * Compares the row's address case-insensitively with every stored account, for example a row
     * address in capitals still matches the same address stored in lower case; with no stored
     * accounts it returns false. It runs on every getView call.
     */
    private boolean checkExistingAccount(int position) {
        final String exchangeEmail = mList.get(position).getEmailAddress();
        Account[] accounts = Account.restoreAccounts(this);
        if (accounts != null) {
            for(Account a : accounts){
                if (a.getEmailAddress().equalsIgnoreCase(exchangeEmail)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the ViewHolder that getView stored in the view's tag, so it must be called after
     * setTag. The button starts the same login flow as a row tap but without the duplicate check;
     * getView hides this button for rows that already match an account.
     */
    public void bindView(View view, final int position) {
        ViewHolder vh = (ViewHolder) view.getTag();
        // Set up the click handler for the restore login button
        final int accountPosition = position;
        vh.restoreLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSetupSncAccountsLogin.actionRestoreExchangeAccounts(
                        AccountSetupSncExchangeAccounts.this, accountPosition,
                        mSetupFromAccountManager);
            }
        });
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView userNameView;
        public TextView accountNameView;
        public ImageView accountIconView;
        public ImageView checkedIconView;
        public Button restoreLoginButton;
    }

    /**
     * Binds each UserEndpointList to a row whose look depends on setup wizard mode and whose check
     * mark depends on whether the account already exists.
     */
    private class ConfiguredAccountsAdapter extends BaseAdapter
                                                             {
        private LayoutInflater mInflater;
        /**
         * The empty list from the initializer is replaced in the constructor by the caller's list,
         * which is the activity's mList.
         */
        private List<UserEndpointList> mExchangeList = new ArrayList<UserEndpointList>();

        public ConfiguredAccountsAdapter(List<UserEndpointList> ExchangeList) {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mExchangeList = ExchangeList;
        }

        @Override
        public int getCount() {
            return mExchangeList.size();
        }

        @Override
        public UserEndpointList getItem(int position) {
            return mExchangeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since entries carry nothing but an address.
            return position;
        }

        @Override
        public View getView(int position, View convertview, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its holder created only when there is no recycled view to
            // reuse.
            if (convertview == null) {
                convertview = mInflater.inflate(
                        R.layout.account_setup_snc_exchange_accounts_item, null);
                holder = new ViewHolder();
                holder.userNameView = (TextView) convertview.findViewById(R.id.name);
                holder.accountNameView  = (TextView) convertview.findViewById(R.id.provider_name);
                holder.accountIconView  = (ImageView) convertview.findViewById(R.id.account_icon);
                holder.checkedIconView = (ImageView) convertview.findViewById(R.id.snc_checked);
                holder.restoreLoginButton = (Button)convertview.findViewById(R.id.easaccountrestore_login);
                convertview.setTag(holder);
            } else {
                holder = (ViewHolder) convertview.getTag();
            }
            // Colours are applied on every call, so a recycled row always gets the current mode's
            // styling.
            Resources res = getResources();
            if (SetupWizardHelper.isSetupWizardMode(AccountSetupSncExchangeAccounts.this)) {
                holder.userNameView.setTextColor(res.getColorStateList(
                        R.color.account_restore_flow_mail_text_color));
                holder.accountNameView.setTextColor(res.getColorStateList(
                        R.color.setup_wizard_gridview_provider_color));
                holder.restoreLoginButton.setTextColor(res.getColorStateList(
                        R.color.setup_wizard_gridview_provider_color));
                holder.restoreLoginButton.setBackground(res.getDrawable(
                        R.drawable.winset_default_button_dark));
                holder.checkedIconView.setImageDrawable(res.getDrawable(
                        R.drawable.check_mark_dark_bg));
            } else {
                holder.userNameView.setTextColor(res.getColorStateList(
                        R.color.snc_email_address_text_selector));
                holder.accountNameView.setTextColor(res.getColorStateList(
                        R.color.snc_provider_text_selector));
                holder.restoreLoginButton.setTextColor(res.getColorStateList(
                        R.color.snc_provider_text_selector));
            }
            holder.userNameView.setText(mExchangeList.get(position).getEmailAddress());
            holder.accountNameView.setText(getString(R.string.account_others));
            holder.accountIconView.setImageResource(R.drawable.sync_icon_others);
            // An existing account gets a check mark and no restore button, and also turns the
            // bottom button from skip into next.
            if (checkExistingAccount(position)) {
                holder.checkedIconView.setVisibility(View.VISIBLE);
                holder.restoreLoginButton.setVisibility(View.GONE);
                mNextButton.setText(R.string.next_action);
            } else {
                holder.checkedIconView.setVisibility(View.GONE);
                holder.restoreLoginButton.setVisibility(View.VISIBLE);
            }
            convertview.setTag(holder);
            // Attaches the restore click handler for this position, since a recycled row's old
            // handler would point at its previous position.
            bindView(convertview, position);
            return convertview;
        }
    }

    @Override
    public void onClick(View v) {

        // The button and, in setup wizard mode, its container both lead to the same action.
        switch (v.getId()) {
            case R.id.right:
                // fall through to right_btn_layout
            case R.id.right_btn_layout:
                // The update status is only written when no update is already pending. Example: a
                // profile with 3 Exchange accounts and 2 successful restores gives 3 != 2, so the
                // state becomes pending; with all 3 restored the status is left unchanged.
                if (!DatabaseUtils.isUpdateProfileStatePending(this)) {
                    if (SncSettingsPreference.getEasAccountsCount() != easAccountsRestored)
                        DatabaseUtils.setUpdateProfileStatus(this, SyncConnectConstants.RequestState.PENDING_STATE);
                }
                easAccountsRestored = 0;
                // Opens the all-accounts restore screen with the endpoint list read from the
                // database, marks the SNC flow mode and closes this screen.
                AccountSetupSncRestoreOptions.actionDisplayAllAccounts(this,
                        DatabaseUtils.getUserEndpointList(this), mSetupFromAccountManager);
                SetupData.setSncFlowMode(true);
                finish();
                break;
           default:
               break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
        // Only this request code is handled, and only an OK result counts as a restore.
        case 1002: {
            if (resultCode == Activity.RESULT_OK) {
                easAccountsRestored++;
                // Refresh the data in the View
                EmailLog.d(TAG, "onActivityResult");
                // Refreshing the adapter reruns getView, and so checkExistingAccount, which lets a
                // newly restored row show its check mark and relabel the skip button.
                ConfiguredAccountsAdapter adapter = (ConfiguredAccountsAdapter)mListView.getAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }

        }
         break;
         }
    }

    /**
     * Builds one entry per Exchange profile, in profile order, holding just its email address; a
     * null profile gives an empty list.
     */
    private List<UserEndpointList> populateList(){
        List<UserEndpointList> list = new ArrayList<UserEndpointList>();
        SncProfileV2 sncProfile = AccountSetupConstants.SncprofileV2;
        if(sncProfile != null)
        {
            List<SncExchangeInfo> exchangeList = sncProfile.getExchangeProfileList();
            UserEndpointList endpointList;
            if (!exchangeList.isEmpty()) {
                for(SncExchangeInfo exchangeInfo:exchangeList){
                    endpointList = new UserEndpointList();
                    endpointList.setEmailAddress(exchangeInfo.getExchangeEmail());
                    list.add(endpointList);
                }
            }
        }
        return list;
    }

    /**
     * Row model holding only an email address, which is null until setEmailAddress is called.
     */
    private static class UserEndpointList{
        private String emailAddress = null;

        public String getEmailAddress() {
            return emailAddress;
        }

        public void setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
        }
    }
}
