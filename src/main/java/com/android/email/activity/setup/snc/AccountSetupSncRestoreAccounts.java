/*
 * Shows a list of previously configured sync accounts handed in by the caller, and lets the user
 * restore each one through a login screen, add a new account instead, or skip email setup when
 * running inside the setup wizard. actionDisplayAccounts packs the list and an account-manager
 * flag into an Intent; onCreate unpacks them, and setupActivity builds the layout, list header,
 * footer and adapter. The adapter renders one row per endpoint and calls bindView, which wires
 * that row's login button to the login screen with the row position and the full list.
 * Setup-wizard mode is checked in several places and switches the styling, and the account-manager
 * flag is passed on to every following screen.
 */
package com.android.email.activity.setup.snc;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.EmailLog;
import com.android.email.R;
import com.android.email.activity.utils.SetupWizardHelper;
import com.android.email.esp.ServiceProvider;
import com.android.email.syncnconnect.SyncConnectImpl;
import com.android.email.syncnconnect.utils.SncService;
import com.android.email.syncnconnect.utils.SncSettingsPreference;
import com.android.email.syncnconnect.utils.SncUserEndpoint;

import java.util.ArrayList;
import java.util.List;

public class AccountSetupSncRestoreAccounts extends ListActivity implements View.OnClickListener {

    /**
     * Accounts read from the launching intent; passed unchanged to the login and restore-option
     * screens, which are given a position into this same list.
     */
    private List<SncUserEndpoint> mList;
    /**
     * Backing list for the adapter. It starts empty, but the adapter constructor replaces it with
     * the list it receives, so after setup it refers to mList.
     */
    private List<SncUserEndpoint> mSncList = new ArrayList<SncUserEndpoint>();
    private ListView mListView;
    private Button mAddButton;
    private View mListHeaderView;
    private View mFooterView;
    /**
     * True when the screen was reached from the account-manager flow; it changes back navigation
     * and is forwarded to the next screens.
     */
    private boolean mSetupFromAccountManager = false;

    /**
     * Extra key used both when building the intent and when reading it in onCreate, so the two
     * sides must stay the same.
     */
    private static final String SETUP_FROM_ACCOUNTMANAGER = "com.android.email.extra.account_manager_flow";

    /**
     * The list is cast to ArrayList because Bundle.putParcelableArrayList only accepts an
     * ArrayList, so callers must pass one. It is stored under "ConfiguredAccounts" inside a nested
     * Bundle under "Bundle", which are exactly the keys onCreate reads.
     */
    public static void actionDisplayAccounts(Activity fromActivity, List<SncUserEndpoint> list, boolean accountManagerFlow) {
        Intent i = new Intent(fromActivity, AccountSetupSncRestoreAccounts.class);
        Bundle b = new Bundle();
        b.putParcelableArrayList("ConfiguredAccounts", (ArrayList) list);
        i.putExtra("Bundle", b);
        i.putExtra(SETUP_FROM_ACCOUNTMANAGER, accountManagerFlow);
        fromActivity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EmailLog.d("AccountSetupSncRestoreAccounts", "onCreate");
        super.onCreate(savedInstanceState);
        // The theme is set before setupActivity calls setContentView, since a theme applied after
        // the content view is inflated does not restyle it.
        if (SetupWizardHelper.isSetupWizardMode(this)) {
            this.setTheme(R.style.emailBlackTheme);
        }
        Intent intent = getIntent();
        // Reads through the nested bundle, so the activity expects to be started through
        // actionDisplayAccounts or an intent built the same way.
        mList = intent.getBundleExtra("Bundle").getParcelableArrayList("ConfiguredAccounts");
        mSetupFromAccountManager = intent.getBooleanExtra(SETUP_FROM_ACCOUNTMANAGER, false);

        setupActivity();
    }

    /**
     * Builds the whole screen from scratch, including a new adapter. It also runs again from
     * onConfigurationChanged, replacing the previous content view.
     */
    private void setupActivity() {
        setContentView(R.layout.account_setup_snc_restore_accounts);

        final TextView subTitleView = (TextView) findViewById(R.id.account_setup_subtitle);
        // In wizard mode the subtitle keeps the text from the layout; otherwise it shows the
        // restore title.
        if (!SetupWizardHelper.isSetupWizardMode(this)) {
            subTitleView.setText(R.string.account_setup_sncrestore_title);
        }
        SetupWizardHelper.setCustomTitle(this, getActionBar(), subTitleView);

        LayoutInflater infalter = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mListHeaderView  = infalter.inflate(R.layout.account_setup_snc_account_list_header, mListView, false);
        mListView = getListView();
        // Header and footer are added with isSelectable false, and the list itself is made
        // non-clickable, so only the buttons inside each row respond to taps. Both are added
        // before setAdapter, which older ListView versions require.
        mListView.addHeaderView(mListHeaderView, null, false);
        mFooterView = infalter.inflate(R.layout.account_setup_snc_accounts_header, mListView, false);
        mListView.addFooterView(mFooterView, null, false);
        mFooterView.setClickable(false);
        mListHeaderView.setClickable(false);
        mListView.setClickable(false);
        mListView.setLongClickable(false);
        // The adapter wraps mList directly, so row positions index that list.
        mListView.setAdapter(new ConfiguredAccountsAdapter(mList));

        mAddButton = (Button) findViewById(R.id.add);
        mAddButton.setOnClickListener(this);

        Resources res = getResources();

        // The following section is needed only as part of SetupWizard flow
        if (SetupWizardHelper.isSetupWizardMode(this)) {

            // Wizard-only styling: the top and bottom backgrounds come from the setup-wizard
            // drawables.
            getActionBar().setBackgroundDrawable(res.getDrawable(R.drawable.setupwizard_bg_top));
            LinearLayout activityLyt = (LinearLayout) findViewById(R.id.account_setup_snc_restore_accounts);
            if (activityLyt != null) {
                activityLyt.setBackground(getResources().getDrawable(R.drawable.setupwizard_bg_bottom));
            }


            // Update buttonLayout with Winset bottom buttonLayout
            LinearLayout buttonLayout = (LinearLayout) infalter.inflate(
                    R.layout.setupwizard_button_layout, activityLyt);
            // The right-hand layout of the wizard bottom bar is the click target for skipping and
            // is routed through onClick by its id.
            LinearLayout rightBtmLyt = (LinearLayout) buttonLayout.findViewById(R.id.right_btn_layout);
            rightBtmLyt.setOnClickListener(this);

            mAddButton.setTextColor(res.getColor(R.color.setup_wizard_gridview_provider_color));
            mAddButton.setBackground(res.getDrawable(R.drawable.winset_default_button_dark));

            // The skip button is made non-clickable so a tap on it falls through to its parent
            // layout, which handles the skip.
            Button skipButton = (Button) buttonLayout.findViewById(R.id.right);
            skipButton.setBackground(null);
            skipButton.setClickable(false);
            skipButton.setText(R.string.skip);

            ((TextView) findViewById(R.id.guide_username)).setTextColor(res.getColor(R.color.setup_wizard_gridview_provider_color));
            ((TextView) findViewById(R.id.guide_username_header)).setTextColor(res.getColor(R.color.setup_wizard_gridview_provider_color));

            // Divider colours and visibility are swapped so the wizard theme shows the action-bar
            // divider instead of the accounts-header divider.
            findViewById(R.id.top_divider).setBackgroundColor(res.getColor(R.color.message_list_header_text1_color_white_theme));
            findViewById(R.id.top_divider_accounts_header).setBackgroundColor(res.getColor(R.color.message_list_header_text1_color_white_theme));
            findViewById(R.id.divider_accounts_header).setVisibility(View.GONE);
            findViewById(R.id.actionbar_divider).setVisibility(View.VISIBLE);

        } else {
            // Changes related to Winset versus Winset light theme on sncrestoreaccounts page
            mAddButton.setTextColor(res.getColorStateList(R.color.snc_button_text_selector));
            ((TextView) mListHeaderView.findViewById(R.id.guide_username_header)).setTextColor(res.getColor(R.color.account_setup_label_text_white_theme));
            ((TextView) mFooterView.findViewById(R.id.guide_username))
                    .setTextColor(res.getColor(R.color.account_setup_label_text_white_theme));
        }

    }

    @Override
    protected void onPause() {
        EmailLog.d("AccountSetupSncRestoreAccounts", "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        EmailLog.d("AccountSetupSncRestoreAccounts", "onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EmailLog.d("AccountSetupSncRestoreAccounts", "onDestroy");
        super.onDestroy();
    }

    /**
     * Instead of the activity being recreated, the UI is rebuilt in place. mList and the flag from
     * the original intent are kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupActivity();
    }

    /**
     * Sets a new click listener each time a row is bound, so a recycled row view always opens the
     * login screen for the position it currently shows. The position is the adapter index, which
     * does not count the list header, so it points straight into mList.
     */
    public void bindView(View view, final int position) {
        final ViewHolder vh = (ViewHolder) view.getTag();

        vh.restoreloginButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailLog.d("AccountSetupSncRestoreAccounts", "onClick");
                int accountPosition = position;
                AccountSetupSncAccountsLogin.actionRestoreAccounts(AccountSetupSncRestoreAccounts.this, accountPosition, mList , mSetupFromAccountManager);
            }
        });

    }

    /**
     * Feeds mSncList to the list; each row shows the user name, the provider name and the provider
     * icon, plus a login button.
     */
    private class ConfiguredAccountsAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public ConfiguredAccountsAdapter(List<SncUserEndpoint> SncList) {
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Assigns the outer activity's field, not a field of the adapter.
            mSncList = SncList;
        }

        @Override
        public int getCount() {
            return mSncList.size();
        }

        @Override
        public SncUserEndpoint getItem(int position) {
            return mSncList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, as the list has no stable ids of its own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row view is inflated only when none is recycled, and its ViewHolder is cached in
            // the tag so findViewById runs once per row view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.account_setup_snc_restore_accounts_item, null);

                holder = new ViewHolder();
                holder.userNameView = (TextView) convertView.findViewById(R.id.name);
                holder.accountNameView = (TextView) convertView.findViewById(R.id.provider_name);
                holder.accountIconView = (ImageView) convertView.findViewById(R.id.account_icon);
                holder.restoreloginButtonView = (Button) convertView.findViewById(R.id.accountrestore_login);
                holder.restoreloginButtonView.setClickable(true);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Resources res = getResources();

            // Colours are reapplied on every bind, so a recycled view always matches the current
            // mode.
            if (SetupWizardHelper.isSetupWizardMode(AccountSetupSncRestoreAccounts.this)) {
                holder.userNameView.setTextColor(res.getColorStateList(R.color.account_restore_flow_mail_text_color));
                holder.accountNameView.setTextColor(res.getColorStateList(R.color.setup_wizard_gridview_provider_color));
                holder.restoreloginButtonView.setTextColor(res.getColorStateList(R.color.setup_wizard_gridview_provider_color));
                holder.restoreloginButtonView.setBackground(res.getDrawable(R.drawable.winset_default_button_dark));
            } else {
                // Theme colors for the restore accounts list
                holder.userNameView.setTextColor(res.getColorStateList(R.color.snc_email_address_text_selector));
                holder.accountNameView.setTextColor(res.getColorStateList(R.color.snc_provider_text_selector));
                holder.restoreloginButtonView.setTextColor(res.getColorStateList(R.color.snc_provider_text_selector));
            }
            SncUserEndpoint userEndPoint = mSncList.get(position);
            holder.userNameView.setText(userEndPoint.getUserName());

            holder.accountNameView.setText(userEndPoint.getProvider());

            // The icon resource is chosen from the provider name.
            int resId = ServiceProvider.getProviderImageFromSnc(userEndPoint.getProvider());

            holder.accountIconView.setImageResource(resId);

            // Keeps the endpoint's services, provider and user name alongside the views in the
            // holder.
            holder.serviceList = userEndPoint.getSncServiceList();
            holder.endpointName = userEndPoint.getProvider();
            holder.userName = userEndPoint.getUserName();
            convertView.setTag(holder);

            // bindView is called last so the login button listener captures this exact position.
            bindView(convertView, position);
            return convertView;
        }
    }

    /**
     * Caches a row's child views and the data of the endpoint that row shows.
     */
    public static class ViewHolder {
        public TextView userNameView;
        public TextView accountNameView;
        public ImageView accountIconView;
        public Button restoreloginButtonView;
        public List<SncService> serviceList;
        public String endpointName;
        public String userName;
    }

    /**
     * After the default back handling, the wizard helper is told to move backward. In the
     * account-manager flow, account creation is also reported as finished before the screen
     * closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EmailLog.d("AccountSetupSncRestoreAccounts", "onBackPressed");
        SetupWizardHelper.launchBackwardIntent(this);
        if(mSetupFromAccountManager) {
            EmailLog.d("AccountSetupSncRestoreAccounts", "Going back to AccountSetupActivity, since its from account manager");
            AccountSetupWizard.actionAccountCreateFinished(this);
        }
        finish();
    }

    /**
     * Handles both the Add button and the wizard's right-hand bottom layout; any other id is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.add:
            addNewAccount();
            break;

        case R.id.right_btn_layout:
            skipEmailSetup();
            break;

        default:
            break;
        }
    }

    /**
     * Moves the setup wizard forward past email setup and closes this screen.
     */
    private void skipEmailSetup() {
        SetupWizardHelper.launchForwardIntent(this);
        finish();
    }

    /**
     * Marks the restore flow as done and clears the stored sync accounts before starting
     * new-account setup, then closes this screen.
     */
    private void addNewAccount() {
        SncSettingsPreference.setSncRestoreFlowDone(true);
        SyncConnectImpl.getInstance(this).clearSncAccountsFromXML();
        AccountSetupWizard.actionNewAccount(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        EmailLog.d("AccountSetupSncRestoreAccounts", "onActivityResult requestCode = " + requestCode +
                " resultCode = " + resultCode + " data = " + data);
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1001 is handled. On RESULT_OK, the returned action picks the next
        // screen: the all-accounts options screen (given mList) or the Exchange accounts screen.
        // The screen finishes on any OK result, even when data is null or its action matches
        // neither.
        switch(requestCode) {
         case 1001:
             if (resultCode == Activity.RESULT_OK) {
                 if (data != null) {
                     if (data.getAction().equals("com.android.email.activity.setup.snc.actionDisplayAllAccounts")) {
                         AccountSetupSncRestoreOptions.actionDisplayAllAccounts(this, mList, mSetupFromAccountManager);
                     } else if (data.getAction().equals("com.android.email.activity.setup.snc.actionDisplayAllExchangeAccounts")) {
                         AccountSetupSncExchangeAccounts.actionDisplayExchangeAccounts(this, mSetupFromAccountManager);
                     }
                 }
                 finish();
             }
             break;
        }
    }

}
