/*
 * Shows a grid of mail providers for adding an email account and starts the setup screen for
 * whichever provider is tapped. The grid's entries come from mProviderHash, which is filled either
 * with a fixed default list or from Sync and Connect endpoints that the Controller returns
 * asynchronously through ControllerResults, getAvailableAccountResponse and
 * getUserConfiguredAccounts. Those last two steps may instead forward to a restore screen and
 * finish this activity. ImageAdapter and selectAccount both read mProviderHash by grid position,
 * and both rely on mAccountList, which onCreate, onResume and the ChangeObserver reload so that
 * icons and the Done/Skip bar follow the accounts that exist. When SetupWizardHelper reports
 * setup-wizard mode, the activity changes its window flags, bottom bar and back/forward
 * navigation.
 */
package com.android.email.activity.setup.snc;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.EmailConnectivityManager;
import com.android.email.EmailLog;
import com.android.email.EmailUtility;
import com.android.email.R;
import com.android.email.activity.MessageCompose;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.Welcome;
import com.android.email.activity.setup.AccountSetupActivity;
import com.android.email.activity.setup.AccountSetupBasics;
import com.android.email.activity.setup.AccountSetupConstants;
import com.android.email.activity.setup.SetupData;
import com.android.email.activity.utils.SetupWizardHelper;
import com.android.email.esp.ServiceProvider;
import com.android.email.syncnconnect.utils.DatabaseUtils;
import com.android.email.syncnconnect.utils.SncEndpoint;
import com.android.email.syncnconnect.utils.SncExchangeProfileUtils;
import com.android.email.syncnconnect.utils.SncProfileV2;
import com.android.email.syncnconnect.utils.SncService;
import com.android.email.syncnconnect.utils.SncSettingsPreference;
import com.android.email.syncnconnect.utils.SncUserEndpoint;
import com.android.email.util.EmailFeature;
import com.android.email.util.EmailMultiWindow;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;
import com.android.emailcommon.variant.DPMWraper;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener: onClick handles the bottom-bar button, the wizard's right button
 * layout and the Gmail icon and name views wired in setupActivity.
 */
public class AccountSetupWizard extends AccountSetupActivity implements View.OnClickListener{
    /**
     * Inflated from the account_done ViewStub in setupActivity; hidden when there are no accounts
     * outside wizard mode.
     */
    private LinearLayout mBottomBar = null;
    /**
     * A Button outside wizard mode with this activity as its click listener; in wizard mode it is
     * made non-clickable, and clicks go to the surrounding right_btn_layout instead.
     */
    private TextView mDoneButton = null;
    /**
     * Shared with ImageAdapter, which picks each provider icon from this array; the ImageAdapter
     * constructor also assigns it.
     */
    private Account[] mAccountList;
    /**
     * Intent extras from the launching intent; when it carries "fromSetupWizard" it is handed to
     * SetupWizardHelper.
     */
    private Bundle mSetupWizardBundle;
    /**
     * Saved-state key recording whether the Gmail dialog was showing, so onRestoreInstanceState
     * can reopen it.
     */
    private static final String GMAIL_DIALOG_VISIBLE = "gmaildialogvisible";
    private static final String TAG = "AccountSetupWizard";
    private AlertDialog mGmailDialog;
    private TextView mGmailNameView;
    /**
     * Set from the "return" extra; makes onCreate finish at once, the path taken by
     * actionAccountCreateFinished.
     */
    boolean mReturnToCallerFlowMode = false;
    /**
     * Set from the "messagelist" extra; makes onCreate open the inbox of SetupData's account and
     * finish.
     */
    boolean mReturnToMessageList = false;
    /**
     * True when started through actionSetupSncIntent; it also makes the Done button and some error
     * paths simply finish.
     */
    boolean mSetupFromAccountManager = false;
    /**
     * Set once an AccountAuthenticatorResponse arrives in onCreate; finish() then reports
     * cancellation to it.
     */
    private boolean mReportAccountAuthenticatorError;
    private ChangeObserver mChangeObserver = null;
    /**
     * Grid position (0 to size-1) to provider entry. ImageAdapter.getCount uses size() and getView
     * uses get(position), so the builders must use contiguous keys from 0.
     */
    private HashMap<Integer,ProviderInfo> mProviderHash = new HashMap<Integer,ProviderInfo>();
    private ControllerResults mControllerCallback;
    private boolean mIsHelpClose = false;
    private AlertDialog mNoNewtworkDialog;
    private ProgressDialog mProgressDialog;
    /**
     * Set when the S&C response has a non-zero status; setupActivity reads it so the failure text
     * survives a configuration change, and setupGridView reads it to show the wizard button
     * layout.
     */
    private boolean mSncPINFailure = false;
    /**
     * Loaded in onCreate before any call to setupActivity, which uses it to colour the PIN-failure
     * text in wizard mode.
     */
    private int mSetupWizardTextColor;
    private int mTotalAccount;
    /**
     * Updated by LayoutMonitor; while false the global layout listener resizes the grid on every
     * layout pass.
     */
    private boolean mFullWindowMode = true;

    private ActionBar mActionBar = null;

    /**
     * Receives the S&C available-account results and hands them to the UI thread.
     */
    class ControllerResults extends Controller.Result {

        // Owning activity, used by ProfileV3ResponseRunnable
        final AccountSetupWizard wizard = AccountSetupWizard.this;

        /**
         * Private, so only the activity creates it, in onCreate before registering it with the
         * Controller.
         */
        private ControllerResults(){

        }

        /**
         * Posts the response to the UI thread, because getAvailableAccountResponse dismisses
         * dialogs and rebuilds views.
         */
        @Override
        public void getAvailableAccountCallback(final Bundle response , final List <SncEndpoint> benp) {
            EmailLog.d(TAG, "getAvailableAccountCallback");

            runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    getAvailableAccountResponse(response, benp);
                }
            });
        }

    }
    /**
     * Endpoints from the last S&C response or local store; null means none has been received,
     * which checkSnCRestoreFlow uses to decide to fetch again.
     */
    private List<SncEndpoint> mSncEndpointList = null;

    /**
     * Watches Account.NOTIFIER_URI and keeps the account count, grid icons and bottom bar in step
     * with the stored accounts.
     */
    private class ChangeObserver extends ContentObserver {
        public ChangeObserver() {
            // The Handler binds to the thread that creates the observer, the UI thread here, so
            // onChange can touch views directly.
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            EmailLog.d(TAG, "deliverSelfNotifications");
            return true;
        }

        @Override
        public void onChange(boolean selfUpdate) {
            // The array is replaced, not edited, and ImageAdapter reads this same field, so
            // notifyDataSetChanged below redraws icons from the new accounts.
            mAccountList = Account.restoreAccounts(AccountSetupWizard.this);
            mTotalAccount = 0;
            if (mAccountList != null) {
                mTotalAccount = mAccountList.length;
            }
            GridView gridview = (GridView) findViewById(R.id.gridview);
            ImageAdapter adapter = (ImageAdapter) gridview.getAdapter();
            if (adapter != null) {
                EmailLog.d(TAG, "onChange: adapter " + adapter);
                adapter.notifyDataSetChanged();
            }

            EmailLog.d(TAG, "onChange: mTotalAccount " + mTotalAccount);
            // The icon is looked up inside the bottom bar and may be absent from that layout,
            // hence the null checks.
            ImageView rightIcon = (ImageView) mBottomBar.findViewById(R.id.right_btn_img);
            // With zero accounts there is nothing to finish with, so the whole bar is hidden; any
            // other count shows it.
            if (mTotalAccount == 0) {
                mDoneButton.setVisibility(View.GONE);
                if (rightIcon != null) {
                    rightIcon.setVisibility(View.GONE);
                }
                mBottomBar.setVisibility(View.GONE);
            } else {
                mDoneButton.setVisibility(View.VISIBLE);
                if (rightIcon != null) {
                    rightIcon.setVisibility(View.VISIBLE);
                }
                mBottomBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Started with FLAG_ACTIVITY_CLEAR_TOP but without SINGLE_TOP, so an existing instance is
     * finished and recreated; onCreate then sees the "return" extra and finishes, dropping back to
     * the caller.
     */
    public static void actionAccountCreateFinished(Activity fromActivity) {
        Intent i = new Intent(fromActivity, AccountSetupWizard.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SetupData.setFlowMode(5);
        i.putExtra("com.android.email.extra.return", true);
        fromActivity.startActivity(i);
    }

    /**
     * Clears activities above an existing instance and starts the provider grid anew.
     */
    public static void actionNewAccount(Activity fromActivity) {
        Intent i = new Intent(fromActivity, AccountSetupWizard.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("com.android.email.activity.setup.snc.ACCOUNT_CONFIGURED", false);
        fromActivity.startActivity(i);
    }

    /**
     * Returns the intent for the caller to start; it turns off Email's account-change UI
     * notification first and marks the account-manager flow through an extra.
     */
    public static Intent actionSetupSncIntent(Context context) {
        Email.setNotifyUiAccountsChanged(false);
        Intent intent = new Intent(context, AccountSetupWizard.class);
        intent.putExtra("com.android.email.extra.account_manager_flow", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Runs on every exit path, including the early finish() calls in onCreate.
     */
    @Override
    public void finish() {
        // If no email account is left, stop the email debugging background service
        Account[] accounts = Account.restoreAccounts(this);
        if (accounts == null || accounts.length == 0) {
            AccountSetupBasics.stopEmailDebugService(getApplicationContext());
        }
        // onCreate already answered the authenticator with onResult(null); if the activity ends
        // while the flag is set, a cancellation is also sent, and the response is cleared from
        // SetupData so it is sent only once.
        if (mReportAccountAuthenticatorError) {
            AccountAuthenticatorResponse response = SetupData.getAccountAuthenticatorResponse();
            if (response != null) {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
                SetupData.setAccountAuthenticatorResponse(null);
            }
        }
        super.finish();
    }

    /**
     * Reads the intent, answers any account-authenticator request, applies wizard-mode window
     * settings and then either finishes at once, redirects to another screen, or fills the grid.
     * Without S&C the default list is shown straight away; with S&C the grid comes from stored EAS
     * accounts, stored endpoints or a network fetch whose result arrives through
     * ControllerResults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EmailLog.d(TAG, "Oncreate");

        // Points the S&C settings at the test server selected by Email.SNC_DEBUG_DEV.
        if (EmailFeature.isSncEnabled()) {
            SncSettingsPreference.setSncTestServer(Email.SNC_DEBUG_DEV);
        }

        // Reset on each creation and set again below only for the account-manager flow;
        // onCreateDialog reads it to decide whether to finish.
        Email.SETUP_FROM_ACCOUNT_MANAGER_FLOW = false;
        // The activity is starting, if Message List requires,
        // open the message list instead.
        Intent intent = getIntent();
        if (intent != null) {
            // SetupData's provider is always overwritten, with an empty string when there is no
            // extra, so a value left from an earlier run is not reused.
            if (intent.hasExtra("MAIL_PROVIDER")) {
                String mProvider = intent.getStringExtra("MAIL_PROVIDER");
                EmailLog.d(TAG, "Adding Mail Account for Provider: " + mProvider);
                SetupData.setMailProvider(mProvider);
            } else {
                SetupData.setMailProvider("");
            }

            mReturnToMessageList = intent.getBooleanExtra(
                    "com.android.email.extra.messagelist", false);
            mReturnToCallerFlowMode = intent.getBooleanExtra("com.android.email.extra.return",
                    false);
            mSetupFromAccountManager = intent.getBooleanExtra(
                    "com.android.email.extra.account_manager_flow", false);

            mSetupWizardBundle = intent.getExtras();
        }

        AccountAuthenticatorResponse response = getIntent().getParcelableExtra(
                AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        SetupData.setAccountAuthenticatorResponse(response);
        // The response is answered with onResult(null) right away; any later cancellation comes
        // from finish().
        if (response != null) {
            mReportAccountAuthenticatorError = true;
            // Immediately report "OK"; an error is reported from finish() if needed
            response.onResult(null);
        }

        /**
         * Setup Wizard Specific Code Block Start {@
         */
        if ((mSetupWizardBundle != null) && mSetupWizardBundle.getBoolean("fromSetupWizard")) {

           EmailLog.d(TAG, "SetupWizard Mode, Bundle is present");
           SetupData.init(0);
           SetupWizardHelper.setBundleInfo(this, mSetupWizardBundle);

        }

        // In wizard mode the window goes full screen, draws system bar backgrounds and hides the
        // action bar.
        if (SetupWizardHelper.isSetupWizardMode(this)) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            getWindow().setAttributes(lp);
            mActionBar = getActionBar();
            if(mActionBar != null) mActionBar.hide();
        }
        mSetupWizardTextColor = getResources().getColor(R.color.setup_wizard_gridview_provider_color);
        /**
         * } End Setup Wizard Specific Code Block
         */

        setContentView(R.layout.account_setup_wizard);
        if (!SetupWizardHelper.isSetupWizardMode(this)) {
            EmailUtility.updateIndicatorArea(this, getResources().getConfiguration().orientation);
        }

        // The three launch modes are checked in this order. The account-manager flow continues to
        // the grid; the other two finish before any observer, callback or layout listener is
        // registered.
        if (mSetupFromAccountManager) {
            Email.SETUP_FROM_ACCOUNT_MANAGER_FLOW = true;
            EmailLog.d(TAG, "set up from account manager flow is true");
            SetupData.init(0);
        } else if (mReturnToMessageList) {
            Account account = SetupData.getAccount();
            if (account != null) {
                EmailLog.d(TAG, "AccountSetup Done, Go to Message List");
                // Opens the inbox of the account SetupData holds; -1 is passed when it holds none.
                Welcome.actionOpenAccountInbox(this, account.mId);
            } else {
                Welcome.actionOpenAccountInbox(this, -1);
                EmailLog.e(TAG, "Account is Null in Setup data, Goto Default Account");
            }
            finish();
            return;
        } else if (mReturnToCallerFlowMode) {
            EmailLog.d(TAG, "Returning to caller activity");
            Email.SETUP_FROM_ACCOUNT_MANAGER_FLOW = false;
            finish();
            return;
        }

        // Paired with finish(), which stops this service again when no account exists.
        AccountSetupBasics.startEmailDebugService(getApplicationContext());
        mAccountList = Account.restoreAccounts(this);
        mTotalAccount = 0;
        if (mAccountList != null) {
            mTotalAccount = mAccountList.length;
            EmailLog.d(TAG, "mTotalAccount - " + mTotalAccount);
        }

        EmailMultiWindow.IEmailMultiWindowManager multiWinMgr = EmailMultiWindow.getManager(this);
        // LayoutMonitor receives split-window changes for the accounts layout; the matching
        // onDestroy call is in this activity's onDestroy.
        multiWinMgr.onCreate(R.id.accounts, new LayoutMonitor());

        // Must run after setContentView, since it inflates the bottom-bar ViewStub and sets
        // mBottomBar and mDoneButton, which the observer and later calls use.
        setupActivity();

        LinearLayout currentLayout = (LinearLayout) findViewById(R.id.accounts);
        // The listener is removed again in onDestroy; it only resizes the grid while in
        // split-window mode.
        ViewTreeObserver vto = currentLayout.getViewTreeObserver();
        if (null != vto) {
            vto.addOnGlobalLayoutListener(mGloblalLayoutListener);
        }

        // Without S&C the grid is filled from the six default providers and kept current by the
        // content observer.
        if (!EmailFeature.isSncEnabled()) {
            buildDefaultProviderInfo();

            if (mChangeObserver == null) {
                mChangeObserver = new ChangeObserver();
                getContentResolver().registerContentObserver(Account.NOTIFIER_URI, true,
                        mChangeObserver);
            }

            setupGridView();
        } else {
            boolean isPerformGetAccountsFlow = false;
            // Registered before any fetch so the asynchronous getAvailableAccounts result can
            // reach getAvailableAccountResponse; removed in onDestroy.
            mControllerCallback = new ControllerResults();
            mSncEndpointList = null;
            Controller.getInstance(this).addResultCallback(mControllerCallback);


            // Stored EAS accounts take priority: the profile is placed in AccountSetupConstants
            // and the Exchange accounts screen replaces this one. If the profile comes back null,
            // neither branch below runs and no fetch is started.
            if(SncSettingsPreference.getEasAccountsCount()>0){
                // EAS accounts are stored locally, show the Exchange account restore screen
                EmailLog.d(TAG, "Directing to Restore EAS Account Screen");
                SncProfileV2 storedProfile = Controller.getInstance(this).getEasAccountsFromLocalStore();

                if(storedProfile != null){
                    AccountSetupConstants.SncprofileV2 = storedProfile;
                    SncExchangeProfileUtils.printSncProfile(AccountSetupConstants.SncprofileV2);
                    AccountSetupSncExchangeAccounts.actionDisplayExchangeAccounts(AccountSetupWizard.this, mSetupFromAccountManager);
                    finish();
                    return;
                }
            } else if(!SncSettingsPreference.isSncRestoreFlowDone() && (Controller.getInstance(this).getAvailableAccountsFromLocalStore() == null)) {
                //Check for secruity Policy
                if (checkITPolicy_AllowPOPIMAP()) {
                    buildDefaultProviderInfo();
                    setupGridView();
                    showErrorDialog();
                    return;
                }

                isPerformGetAccountsFlow = true;
            } else
            {
                // Restore done or endpoints stored: the stored list is replayed through the same
                // handler with status 0. If nothing is stored, a network fetch is started below as
                // well.
                mSncEndpointList =  Controller.getInstance(this).getAvailableAccountsFromLocalStore();
                if(mSncEndpointList == null)
                    isPerformGetAccountsFlow = true;

                /**
                 * Now update the UI for SnC Supported Server Endpoints
                 */
                Bundle bundle = new Bundle();
                bundle.putInt("status_code", 0);
                getAvailableAccountResponse(bundle, mSncEndpointList);
            }

            // The progress dialog is not cancelable; getAvailableAccountResponse or
            // getUserConfiguredAccounts dismisses it when the result arrives.
            if(isPerformGetAccountsFlow)
            {
                EmailLog.d(TAG, "#######UI Snc Flow Started ######");
                createProgressDialog();
                Controller.getInstance(this).getAvailableAccounts();
            }
        }
    }

    /**
     * Used in split-window mode: picks a grid height from the current column count, e.g. two
     * columns use account_setup_grid_height_for_two_columns; any count other than 1, 2 or 3 gets
     * the minimum height.
     */
    private void setupGridLayoutHeight() {
        GridView gridview = (GridView) findViewById(R.id.gridview);
        LinearLayout.LayoutParams gparam = (LinearLayout.LayoutParams) gridview.getLayoutParams();

        if (gridview.getNumColumns() == 3) {
            gparam.height = getResources().getDimensionPixelSize(
                            R.dimen.account_setup_grid_max_height);
        } else if (gridview.getNumColumns() == 2) {
            gparam.height = getResources().getDimensionPixelSize(
                            R.dimen.account_setup_grid_height_for_two_columns);
        } else if (gridview.getNumColumns() == 1) {
            gparam.height = getResources().getDimensionPixelSize(
                            R.dimen.account_setup_grid_height_for_one_column);
        } else {
            gparam.height = getResources().getDimensionPixelSize(
                            R.dimen.account_setup_grid_min_height);
        }
        gridview.setLayoutParams(gparam);
    }

    /**
     * setup setupwizard layout
     */
    private void setupSetupWizardLayout() {
      LinearLayout  mButtonLayout = (LinearLayout)findViewById(R.id.setup_wizard_buttons_layout);
      mButtonLayout.setVisibility(View.VISIBLE);

      if (SetupWizardHelper.isSetupWizardMode(this) && !SetupWizardHelper.isSetupWizardLaunchMode(this)) {
         mGmailNameView = (TextView) findViewById(R.id.provider_name);
         mGmailNameView.setText(R.string.snc_account_setup_gmail_text);
      }
   }

    /**
     * Wires the bottom bar, title and background for the current layout. Because a ViewStub can be
     * inflated only once, onConfigurationChanged calls setContentView before calling this again.
     */
    private void setupActivity() {
        ViewStub stub = (ViewStub) findViewById(R.id.account_done);
        LinearLayout setupWizardTitle = (LinearLayout)findViewById(R.id.setupwizard_title);
        // Only wizard mode swaps the stub's layout to the wizard button bar; otherwise the wizard
        // title is hidden and the stub's own layout is used.
        if (SetupWizardHelper.isSetupWizardMode(this)) {
            stub.setLayoutResource(R.layout.setupwizard_button_layout);
            } else {
                setupWizardTitle.setVisibility(View.GONE);
            }
            mBottomBar = (LinearLayout) stub.inflate();
            if (SetupWizardHelper.isSetupWizardMode(this)) {
                mDoneButton = (TextView)mBottomBar.findViewById(R.id.right);
            } else {
                mDoneButton = (Button)mBottomBar.findViewById(R.id.right);
                mDoneButton.setOnClickListener(this);
            }
            mGmailNameView = (TextView) findViewById(R.id.provider_name);
            // Needs mBottomBar and mDoneButton set just above, and mTotalAccount from the caller.
            showSkipOrDoneButton();
            // Reapplies the PIN-failure message after the layout is rebuilt, since the flag
            // outlives the views.
            if (mSncPINFailure){
               TextView mPinFailureText = (TextView)findViewById(R.id.pin_failure_text);
               mPinFailureText.setVisibility(View.VISIBLE);
               if (SetupWizardHelper.isSetupWizardMode(this)) {
                  mPinFailureText.setText(R.string.setup_wizard_snc_pin_failure_text);
                  mPinFailureText.setTextColor(mSetupWizardTextColor);
               }
            }
            if (SetupWizardHelper.isSetupWizardMode(this)){
              SetupWizardHelper.setStepIndicator(this);
              TextView mEmailString = (TextView)findViewById(R.id.account_setup_wizard_text);
              mEmailString.setVisibility(View.VISIBLE);
              LinearLayout rightButtonLayout =(LinearLayout)mBottomBar.findViewById(R.id.right_btn_layout);
              rightButtonLayout.setOnClickListener(this);
              // The done text only shows the label; the surrounding right_btn_layout takes the
              // click, handled in onClick.
              mDoneButton.setClickable(false);

              View mSubTitleMargin = findViewById(R.id.subtitle_margin);
              View mWizardActionBar = findViewById(R.id.actionbar_divider);
              mWizardActionBar.setVisibility(View.VISIBLE);
              if(mSubTitleMargin != null)
                mSubTitleMargin.setVisibility(View.VISIBLE);

              LinearLayout setupWizardLayout = (LinearLayout) findViewById(R.id.accounts);
              setupWizardLayout.setBackgroundResource(R.drawable.setupwizard_bg);
              // we are hiding this in Launch point mode
              if (!SetupWizardHelper.isSetupWizardLaunchMode(this)) {
                // Get the images which has to set according to view type
                 ImageView gmailIconView = (ImageView) findViewById(R.id.account_icon);
                 mGmailNameView = (TextView) findViewById(R.id.provider_name);
                 gmailIconView.setOnClickListener(this);
                 mGmailNameView.setOnClickListener(this);
               }
            } else {
              // Outside wizard mode the accounts layout gets the light background and the
              // upper-case intro text.
              setBackgrounforLayout(R.id.accounts, R.drawable.tw_background_light_account_setupwizard);
              //Setup the Text view
              TextView emailString = (TextView) findViewById(R.id.account_setup_text);
              emailString.setVisibility(View.VISIBLE);
              emailString.setAllCaps(true);
           }
    }

    private void setBackgrounforLayout(int id, int setbackground) {
        LinearLayout currentLayout = (LinearLayout) findViewById(id);
        currentLayout.setBackgroundResource(setbackground);
    }

    /**
     * Accounts may have been added by screens started from here, so the list, count, grid icons,
     * bottom bar and help banner are refreshed on each resume.
     */
    @Override
    protected void onResume() {
        EmailLog.d(TAG, "onResume - mTotalAccount: " + mTotalAccount);

        mAccountList = Account.restoreAccounts(this);
        mTotalAccount = 0;
        if (mAccountList != null) {
            mTotalAccount = mAccountList.length;
        }

        GridView gridview = (GridView) findViewById(R.id.gridview);
        ImageAdapter adapter = (ImageAdapter) gridview.getAdapter();
        if (adapter != null) {
            EmailLog.d(TAG, "onResume: adapter " + adapter);
            adapter.notifyDataSetChanged();
        }
        showSkipOrDoneButton();
        setupEmailHelp();
        super.onResume();
    }

    @Override
    protected void onPause() {
        EmailLog.d(TAG, "onPause");
        super.onPause();
    }

    /**
     * Undoes what onCreate and getAvailableAccountResponse registered; each field is nulled so
     * nothing is unregistered twice.
     */
    @Override
    protected void onDestroy() {
        EmailLog.d(TAG, "onDestroy");

        if (mChangeObserver != null) {
            getContentResolver().unregisterContentObserver(mChangeObserver);
            mChangeObserver = null;
        }

        if (mControllerCallback != null) {
            Controller.getInstance(this).removeResultCallback(mControllerCallback);
            mControllerCallback = null;
        }

        LinearLayout currentLayout = (LinearLayout) findViewById(R.id.accounts);
        ViewTreeObserver vto = currentLayout.getViewTreeObserver();
        if (null != vto) {
            vto.removeOnGlobalLayoutListener(mGloblalLayoutListener);
        }

        EmailMultiWindow.getManager(this).onDestroy();

        super.onDestroy();
    }

    /**
     * Rebuilds the whole layout in place; mProviderHash is kept, so the new grid shows the same
     * entries.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        EmailLog.d(TAG, "onConfigurationChanged");
        setContentView(R.layout.account_setup_wizard);
        setupActivity();
        setupGridView();

        if (!SetupWizardHelper.isSetupWizardMode(this)) {
            EmailUtility.updateIndicatorArea(this, config.orientation);
        }
    }

    /**
     * Fills the grid with six entries in the order ServiceProvider ids 1, 2, 5, 6, 4, 7. Grid
     * order follows the keys, so id 4 sits at position 4, after id 6 at position 3.
     */
    private void buildDefaultProviderInfo() {
        EmailLog.d(TAG, "buildDefaultProviderInfo");
        mProviderHash.clear();
        ProviderInfo ex = new ProviderInfo(ServiceProvider.getProviderImageResourceId(1),
                ServiceProvider.getAccountProviderName(1), ServiceProvider.getProviderId(1));
        mProviderHash.put(0, ex);

        ProviderInfo ya = new ProviderInfo(ServiceProvider.getProviderImageResourceId(2),
                ServiceProvider.getAccountProviderName(2), ServiceProvider.getProviderId(2));
        mProviderHash.put(1, ya);

        ProviderInfo aol = new ProviderInfo(ServiceProvider.getProviderImageResourceId(5),
                ServiceProvider.getAccountProviderName(5), ServiceProvider.getProviderId(5));
        mProviderHash.put(2, aol);

        ProviderInfo hotmail = new ProviderInfo(ServiceProvider.getProviderImageResourceId(6),
                ServiceProvider.getAccountProviderName(6), ServiceProvider.getProviderId(6));
        mProviderHash.put(3, hotmail);

        ProviderInfo verizon = new ProviderInfo(ServiceProvider.getProviderImageResourceId(4),
                ServiceProvider.getAccountProviderName(4), ServiceProvider.getProviderId(4));
        mProviderHash.put(4, verizon);

        ProviderInfo other = new ProviderInfo(ServiceProvider.getProviderImageResourceId(7),
                ServiceProvider.getAccountProviderName(7), ServiceProvider.getProviderId(7));
        mProviderHash.put(5, other);
    }

    /**
     * Two-entry grid (ids 1 and 7) used after a failed S&C response.
     */
    private void buildProviderInfo() {
        EmailLog.d(TAG, "buildProviderInfo");
        mProviderHash.clear();
        ProviderInfo ex = new ProviderInfo(ServiceProvider.getProviderImageResourceId(1),
                ServiceProvider.getAccountProviderName(1), ServiceProvider.getProviderId(1));
        mProviderHash.put(0, ex);

        ProviderInfo other = new ProviderInfo(ServiceProvider.getProviderImageResourceId(7),
                ServiceProvider.getAccountProviderName(7), ServiceProvider.getProviderId(7));
        mProviderHash.put(1, other);
    }

    /**
     * Builds grid entries from mSncEndpointList, skipping Google endpoints and keeping keys
     * contiguous. For [Yahoo, Google, AOL] the keys are 0 for Yahoo and 1 for AOL. With a null or
     * empty list it returns before clearing, so the previous entries stay.
     */
    final void buildSncProviderInfo() {
        EmailLog.d(TAG, "buildSncProviderInfo");
        int count = 0;
        if (mSncEndpointList == null || mSncEndpointList.isEmpty()) {
            EmailLog.e(TAG, "Failed to build provider info since list is null/empty");
            return;
        }

        mProviderHash.clear();
        int mSize = mSncEndpointList.size();
        for (int i = 0; i < mSize; i++) {
            String svcProvider = (mSncEndpointList.get(i).getProvider());

            // Gmail is not listed
            if (svcProvider.equalsIgnoreCase("Google")) {
                EmailLog.d(TAG, "Ignore Gmail, Since its not supported in the S&C server");
                continue;
            } else {
                int providerId = ServiceProvider.getSncProvider(svcProvider);
                List<SncService> mServiceList = mSncEndpointList.get(i).getSncServiceList();
                int transport = 5;
                // The provider name comes from a type made from transport 5 and the provider id,
                // while the image is looked up by the raw provider string.
                int mType = ServiceProvider.makeType(transport, providerId);
                ProviderInfo polarisAcct = new ProviderInfo(ServiceProvider
                        .getProviderImageFromSnc(svcProvider), ServiceProvider
                        .getAccountProviderName(mType), providerId, mServiceList, svcProvider);
                mProviderHash.put(count, polarisAcct);
                count++;
            }
        }
    }

    /**
     * Returns true after starting a new fetch when S&C is on, restore is not done and no endpoints
     * have arrived; the caller then stops handling the tap, and the response rebuilds the grid
     * through getAvailableAccountResponse.
     */
    private boolean checkSnCRestoreFlow(){
       if(EmailFeature.isSncEnabled() && !SncSettingsPreference.isSncRestoreFlowDone() && mSncEndpointList == null){
           EmailLog.d(TAG, "SnC Restore flow not completed, trying again");
           // The entries are cleared at once, but the adapter is only replaced once the fetch
           // answers and setupGridView runs.
           mProviderHash.clear();
           createProgressDialog();
           Controller.getInstance(this).getAvailableAccounts();
           return true;
       }
       return false;
    }

    /**
     * Handles a grid tap. The POP/IMAP policy check comes first (id 1 is exempt), then, in wizard
     * mode, a connectivity check. After that the provider id selects the flow, and a provider
     * already in mAccountList gets a confirmation dialog through showDialog(id).
     */
    private void selectAccount(int position) {
        EmailLog.d(TAG, "selectAccount");
        ProviderInfo selitem = mProviderHash.get(position);
        if (selitem != null) {

            // Entries from the default builders have no provider string or service list, so nulls
            // are stored for them.
            SetupData.setSncProviderString(selitem.getProvider());
            SetupData.setProviderServiceList(selitem.mServiceList);

            // every provider except Exchange is subject to the POP/IMAP policy
            if(selitem.getProviderId() != 1 &&
                    checkITPolicy_AllowPOPIMAP()) {
                showErrorDialog();
            } else if (SetupWizardHelper.isSetupWizardMode(this) && !canConnect()) {
                showConnectToWifiDialog();
            } else {
                switch (selitem.getProviderId()) {
                    // exchange
                    case 1: {
                        EmailLog.d(TAG, "Exchange account selected");
                        if (ServiceProvider.checkEasConfigured(mAccountList)) {
                            showDialog(1);
                        } else {
                            addExchangeAccount();
                        }
                        break;
                    }
                    // yahoo
                    case 2: {
                        EmailLog.d(TAG, "YAHOO account selected");
                        if (checkSnCRestoreFlow()) {
                            return;
                        }
                        if (ServiceProvider.checkProviderConfigured(
                                2, mAccountList)) {
                            showDialog(2);
                        } else {
                            addMailAccount(ServiceProvider
                                    .getProviderString(2));
                        }
                        break;
                    }
                    // aol
                    case 5: {
                        EmailLog.d(TAG, "AOL account selected");
                        if (checkSnCRestoreFlow()) {
                            return;
                        }
                        if (ServiceProvider.checkProviderConfigured(
                                5, mAccountList)
                                ||ServiceProvider.checkProviderConfigured(
                                8, mAccountList)) {
                            showDialog(5);
                        } else {
                            addMailAccount(ServiceProvider
                                    .getProviderString(5));
                        }

                        break;
                    }

                    // hotmail
                    case 6: {
                        EmailLog.d(TAG, "HOTMAIL account selected");
                        if (checkSnCRestoreFlow()) {
                            return;
                        }
                        if (ServiceProvider.checkProviderConfigured(
                                6, mAccountList)) {
                            showDialog(6);
                        } else {
                            addMailAccount(ServiceProvider
                                    .getProviderString(6));
                        }
                        break;
                    }

                    // other
                    case 7: {
                        EmailLog.d(TAG, "OTHER account selected");

                        // Resets SetupData and hands off through the CREATE_ACCOUNT action,
                        // without the endpoint list that getSetupIntent would store.
                        SetupData.init(0);

                        // legacy account
                        EmailLog.d(TAG, "getSetupIntent: Legacy Account");

                        Intent i = new Intent("com.android.email.CREATE_ACCOUNT");
                        i.putExtra("MAIL_PROVIDER",
                                ServiceProvider.getProviderString(7));
                        startActivity(i);
                        break;
                    }

                    // verizon
                    case 4: {
                        EmailLog.d(TAG, "VERIZON account selected");

                        if (ServiceProvider.checkProviderConfigured(
                                4, mAccountList)) {
                            showDialog(4);
                        } else {

                            SetupData.init(0);

                            // legacy account
                            EmailLog.d(TAG, "Verizon -  Legacy Account");

                            Intent i = new Intent(
                                    "com.android.email.CREATE_ACCOUNT");
                            i.putExtra(
                                    "MAIL_PROVIDER",
                                    ServiceProvider
                                            .getProviderString(4));
                            startActivity(i);
                        }
                        break;
                    }
                    default: {
                        EmailLog.e(TAG, "No account match !!!");
                    }
                }
            }
        }
    }

    /**
     * Devices reported as Wi-Fi only skip the check and return true; a zero-balance state returns
     * false before any connectivity check.
     */
    private boolean canConnect() {
        if (EmailConnectivityManager.isWifiOnly()) {
            return true;
        }
        if (SetupWizardHelper.isZeroBalance()) {
            return false;
        }

        return EmailConnectivityManager.canConnect(this);
    }

    /**
     * The guard keeps a second dialog from stacking on one already showing; a dismissed dialog is
     * rebuilt.
     */
    private void showConnectToWifiDialog() {
        if (mNoNewtworkDialog == null || !mNoNewtworkDialog.isShowing()) {
            mNoNewtworkDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.unable_to_connect)
            .setMessage(
                    getResources().getString(R.string.email_setup_not_available) + " "
                    + getResources().getString(R.string.connect_to_wifi_message))
            .setNegativeButton(R.string.use_wifi, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Starts the Wi-Fi settings screen for a result, through SetupWizardHelper.
                    SetupWizardHelper.launchWifiIntentForResult(AccountSetupWizard.this);
                }
            })
            .setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();

            mNoNewtworkDialog.show();
            // Dialog buttons exist only after show(), so the caps setting is applied after it.
            mNoNewtworkDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        }
    }

    /**
     * Maps the system font_size setting (default 2) to a dip size: below 4 it is 14 + id - 2, so 0
     * gives 12, 2 gives 14 and 3 gives 15; 4 and above give 15.
     */
    private float setCustomFontSize() {
        // Get the system default font size
        int fontSizeId = Settings.Global.getInt(getContentResolver(),
                "font_size", 2);

        // Set the font size of the respective text depending on the system
        // default font
        // If the font is small, set the font size to as minimum as 12
        float fontesize = 14;
        if (fontSizeId < 4) {
            fontesize = fontesize + fontSizeId - 2;
        } else {
            fontesize = 15;
        }
        return fontesize;
    }

	/**
	 * Shows the cancelable policy dialog; callers ignore the returned dialog.
	 */
	private AlertDialog showErrorDialog() {
		return new AlertDialog.Builder(AccountSetupWizard.this).setTitle(
				getString(R.string.security_policy_dialog_title_text)).setMessage(
				R.string.security_policy_dialog_text).setCancelable(true)
				.setPositiveButton(getString(R.string.okay_action),
						new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							|| (keyCode == KeyEvent.KEYCODE_SEARCH)) {
						EmailLog.d(TAG, "Ignore Serach Key Event");
						return false;
					}
					return false;
				}
			}).show();
	}

    /**
     * Also stores the current endpoint list in SetupData for the account creation screen; the
     * intent is an implicit CREATE_ACCOUNT action.
     */
    private Intent getSetupIntent() {
        EmailLog.d(TAG, "getSetupIntent:");

        Intent i = new Intent("com.android.email.CREATE_ACCOUNT");
        SetupData.setSncEndpointList(mSncEndpointList);
        return i;
    }

    /**
     * Uses an explicit intent to AccountSetupBasics with "Corporate", the same string
     * onCreateDialog and getAvailableAccountResponse test for the Exchange path.
     */
    private void addExchangeAccount() {

        EmailLog.d(TAG, "Adding ExchangeAccount");

        // EAS Account
        final String mailProvider = "Corporate";
        SetupData.init(1);

        Intent i = new Intent(this, AccountSetupBasics.class);
        i.putExtra("MAIL_PROVIDER", mailProvider);
        startActivity(i);

    }

    /**
     * Checks the POP/IMAP policy itself, so callers such as onCreateDialog's default branch need
     * no separate check.
     */
    private void addMailAccount(String provider) {
        EmailLog.d(TAG, "addMailAccount for Provider: " + provider);

        if(checkITPolicy_AllowPOPIMAP()) {
            showErrorDialog();
            return;
        }

        // get intent
        Intent i = getSetupIntent();
        SetupData.init(0);

        i.putExtra("MAIL_PROVIDER", provider);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }

    /**
     * Returns true if the IT policy does not allow POP/IMAP accounts.
     */
    private boolean checkITPolicy_AllowPOPIMAP() {
        boolean bAllowPOPIMAP = false;
        DevicePolicyManager mDPM = (DevicePolicyManager)getSystemService(
            Context.DEVICE_POLICY_SERVICE);
        if(null != mDPM) {
            bAllowPOPIMAP = !DPMWraper.getInstance(getApplicationContext()).getAllowPOPIMAPEmail(null);
            if(bAllowPOPIMAP) {
                EmailLog.d(TAG, "POP/IMAP Email account not allowed");
            }
        }
        return bAllowPOPIMAP;
    }

    /**
     * Shows the "continue?" confirmation for a provider id passed to showDialog by selectAccount.
     * It shows its own dialog and returns null, so Activity keeps no managed dialog and this
     * method runs again on each showDialog call.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        EmailLog.d(TAG, "onCreateDialog for id " + id);
        final String mProvider = ServiceProvider.getProviderStringFromType(id);

        AlertDialog.Builder mDialog = new AlertDialog.Builder(this);

        // The empty handler still closes the dialog, since AlertDialog buttons dismiss on click.
        mDialog.setNegativeButton(R.string.no_action, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        mDialog.setMessage(R.string.account_continue);
        mDialog.setPositiveButton(R.string.yes_action, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // exchange account
                if ("Corporate".equals(mProvider)) {
                    addExchangeAccount();
                } else if (mProvider.equalsIgnoreCase("@verizon.net")) {
                    if(checkITPolicy_AllowPOPIMAP()) {
                        showErrorDialog();
                        return;
                    }
                    SetupData.init(0);

                    // legacy account
                    EmailLog.d(TAG, "Verizon -  Legacy Account");

                    Intent i = new Intent("com.android.email.CREATE_ACCOUNT");
                    i.putExtra("MAIL_PROVIDER",
                            ServiceProvider.getProviderString(4));
                    startActivity(i);

                } else {
                    // Provider option
                    addMailAccount(mProvider);
                }
                // In the account-manager flow this screen finishes once setup has been handed off.
                if (Email.SETUP_FROM_ACCOUNT_MANAGER_FLOW) {
                    finish();
                }
            }
        });

        mDialog.show();
        return null;
    }

    /**
     * One grid entry; the five-argument form also carries the S&C service list and raw provider
     * string that selectAccount stores in SetupData.
     */
    private static class ProviderInfo {
        int mResId;
        String mProviderName;
        int mProviderId;
        List<SncService> mServiceList;
        String mProvider;

        public ProviderInfo(int res, String provider_name, int provider_id) {
            mResId = res;
            mProviderName = provider_name;
            mProviderId = provider_id;
        }

        public ProviderInfo(int res , String provider_name, int provider_id, List<SncService> mSvcList, String provider) {
            mResId = res;
            mProviderName = provider_name;
            mProviderId = provider_id;
            mServiceList = mSvcList;
            mProvider = provider;
        }

        public String getProviderName() {
            return mProviderName;
        }

        public int getProviderId() {
            return mProviderId;
        }

        public String getProvider(){
            return mProvider;
        }
    }

    /**
     * Stored as each item view's tag so a recycled view skips the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView accountNameView;
        public ImageView accountIconView;
    }

    /**
     * Draws mProviderHash entries in position order; the icon reflects whether a provider already
     * has an account in mAccountList.
     */
    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;

        /**
         * Assigns the outer activity's mAccountList, so building a new adapter also replaces the
         * list that selectAccount and the observer use.
         */
        public ImageAdapter(Context c, Account[] accountList) {
            mContext = c;
            mAccountList = accountList;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return mProviderHash.size();
        }

        /**
         * Items are not looked up through the adapter; the click listener uses the position with
         * mProviderHash directly.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, so the item layout's root layout parameters are not
                // applied.
                convertView = mInflater.inflate(R.layout.account_setup_wizard_item, null);
                holder = new ViewHolder();
                holder.accountNameView = (TextView) convertView.findViewById(R.id.provider_name);
                holder.accountIconView = (ImageView) convertView.findViewById(R.id.account_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ProviderInfo pinfo = mProviderHash.get(position);
            if (pinfo != null) {
                // Ids 7 and 1 use fixed string resources; others use the name stored in the entry.
                if (pinfo.mProviderId == 7) {
                    holder.accountNameView.setText(R.string.account_others);
                } else if (pinfo.mProviderId == 1) {
                    holder.accountNameView.setText(R.string.account_exchange);
                } else {
                    holder.accountNameView.setText(pinfo.getProviderName());
                }
            }
            // The font size is read from system settings on every bind, so a settings change shows
            // up on the next redraw.
            holder.accountNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, setCustomFontSize());
            if (pinfo != null) {
                int emailIconImageID = ServiceProvider.getImageForAccount(pinfo.getProviderId(),
                        mAccountList);
                holder.accountIconView.setImageResource(emailIconImageID);
            }

            convertView.setTag(holder);
            return convertView;
        }
    }

    /**
     * Wizard mode and the account-manager flow only move on and finish; the plain flow resumes a
     * pending compose if one exists, otherwise opens the inbox of SetupData's account, or -1 when
     * there is none.
     */
    @Override
    public void onClick(final View v) {

       switch (v.getId()) {
            case R.id.account_icon:
            case R.id.provider_name:
                 showGmailSetupWizardDialog();
              break;
            // In wizard mode mDoneButton is not clickable, so this case serves the non-wizard
            // Button; the wizard branch here handles any call with this id.
            case R.id.right:
               if (SetupWizardHelper.isSetupWizardMode(this)) {
                   SetupWizardHelper.launchForwardIntent(this);
                   finish();
               } else if (mSetupFromAccountManager) {
                   finish();
               } else
               {
                   Account account = SetupData.getAccount();
                   long accountId = -1;
                   if (account != null) {
                       accountId = account.mId;
                   }

                   if (MessageCompose.GetComposerIntent() != null) {
                       // Resume the pending compose
                       UiUtilities.actionCompose(this,
                           MessageCompose.GetComposerIntent(), accountId);
                   } else {
                       Welcome.actionOpenAccountInbox(this, accountId);
                   }
                   finish();
               }
              break;
           case R.id.right_btn_layout:
              SetupWizardHelper.launchForwardIntent(this);
              finish();
              break;
      }
    }

    /**
     * In wizard mode back goes to the previous wizard step through SetupWizardHelper and finishes.
     */
    @Override
    public void onBackPressed() {
       EmailLog.d(TAG, "onBackPressed");
       if(SetupWizardHelper.isSetupWizardMode(this)){
          SetupWizardHelper.launchBackwardIntent(this);
          finish();
       } else {
          super.onBackPressed();
       }
    }

    /**
     * Replaces mProgressDialog with a new, non-cancelable spinner; the key listener consumes no
     * keys.
     */
    private void createProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getText(R.string.snc_account_setup_progress));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    EmailLog.d(TAG, "Ignore the Search Key request");
                }
                return false;
            }
        });
        mProgressDialog.show();
        EmailLog.d(TAG, "Created Progress dialog");
    }

    /** Get the available account from S&C Module
     * @param status
     * @param endPointList
     */
    private void getAvailableAccountResponse(Bundle status, List<SncEndpoint> endPointList) {
        EmailLog.d(TAG, "getAvailableAccountResponse" + " - Bundle " + status);

        boolean isSuccess = false;
        String errorMessage;
        int resultCode;

        // A null bundle returns at once and leaves any progress dialog showing.
        if (status == null) {
            EmailLog.e(TAG, "getAvailableAccountResponse - Bundle is empty from S&C module");
            return;
        } else {

            resultCode = status.getInt("status_code");
            errorMessage = status.getString("status_text");
            EmailLog.d(TAG, "getAvailableAccountResponse - resultCode :" + resultCode
                    + " errorMessage: " + errorMessage);
            // Stored before the branch so buildSncProviderInfo and checkSnCRestoreFlow see the new
            // list.
            mSncEndpointList = endPointList;

            if ((resultCode == 0) && !SncSettingsPreference.isSncRestoreFlowDone()) {
                isSuccess = true;
            }
        }

        if (isSuccess) {
            mSncPINFailure = false;
            Bundle retBundle = new Bundle();
            retBundle.putInt("status_code", 0);
            // Passes a fresh status-0 bundle, so getUserConfiguredAccounts always takes its
            // success branch here.
            getUserConfiguredAccounts(retBundle, Controller.getInstance(this).getUserConfiguredAccountsFromLocalStore());
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            // If launched from AccountManager Setup with Corp provider
            // Add exchange account
            if (mSetupFromAccountManager) {
                String provider = SetupData.getMailProvider();
                if (provider != null && provider.equalsIgnoreCase("Corporate")) {
                    addExchangeAccount();
                    finish();
                    return;
                }
            }

            //Show Toast for specific Errors
            if (resultCode != 0) {
                String message = getString(R.string.account_setup_failed_ioerror);
                if (errorMessage != null) {
                    message += " - " + errorMessage;
                }
                Toast.makeText(AccountSetupWizard.this, message, Toast.LENGTH_LONG).show();
                mSncPINFailure = true;
                TextView mPinFailureText = (TextView)findViewById(R.id.pin_failure_text);
                mPinFailureText.setVisibility(View.VISIBLE);
                if (SetupWizardHelper.isSetupWizardMode(this)) {
                   mPinFailureText.setText(R.string.setup_wizard_snc_pin_failure_text);
                   mPinFailureText.setTextColor(mSetupWizardTextColor);
                }
                buildProviderInfo();
            } else {
                buildSncProviderInfo();
            }
            // Registered only once, since onCreate and getUserConfiguredAccounts may have done it
            // already.
            if (mChangeObserver == null) {
                mChangeObserver = new ChangeObserver();
                getContentResolver().registerContentObserver(Account.NOTIFIER_URI, true,
                        mChangeObserver);
            }
            setupGridView();
        }
    }

    /**
     * Outside wizard mode and when the feature is on, shows the help banner unless closed during
     * this activity instance; the closed flag is not in saved state.
     */
    private void setupEmailHelp() {
        if (EmailFeature.showEmailHelp() && !SetupWizardHelper.isSetupWizardMode(this)) {

            final View helpView = findViewById(R.id.setup_help_view);
            if (!mIsHelpClose) {
                helpView.setVisibility(View.VISIBLE);
            } else {
                helpView.setVisibility(View.GONE);
            }

            TextView helpText = (TextView) findViewById(R.id.help_text);
            if (mAccountList != null && mAccountList.length > 0) {
                helpText.setText(R.string.help_setup_complete_message);
            } else {
                helpText.setText(R.string.help_account_setup);
            }

            ImageView helpClose = (ImageView) findViewById(R.id.close);
            helpClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpView.setVisibility(View.GONE);
                    mIsHelpClose = true;
                }
            });
        }
    }

    /**
     * Sets the grid height, a new adapter and the tap handler, then the help banner and wizard
     * buttons. With six default entries and a numColumns resource of 3, 6 > 3 gives the maximum
     * height.
     */
    final void setupGridView() {
        GridView gridview = (GridView) findViewById(R.id.gridview);
        LinearLayout.LayoutParams gparam = (LinearLayout.LayoutParams) gridview.getLayoutParams();
        if (mProviderHash.size() > getResources().getInteger(R.integer.numColumns)) {
            gparam.height = getResources().getDimensionPixelSize(
                            R.dimen.account_setup_grid_max_height);
        } else {
            gparam.height = getResources().getDimensionPixelSize(
                            R.dimen.account_setup_grid_min_height);
        }
        gridview.setLayoutParams(gparam);
        gridview.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        // A new adapter is created on each call, so mProviderHash must already hold the entries to
        // show.
        gridview.setAdapter(new ImageAdapter(this, mAccountList));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectAccount(position);
            }
        });
        setupEmailHelp();
        if (!EmailFeature.isSncEnabled() || mSncPINFailure || !DatabaseUtils.isSIMCardAvailable(this) || SncSettingsPreference.isSncRestoreFlowDone()){
            setupSetupWizardLayout();
        }
        // && binds tighter than ||, so the Gmail views are hidden in a container, or in wizard
        // mode outside launch mode.
        if (Utility.isInContainer(this) || SetupWizardHelper.isSetupWizardMode(this) && !SetupWizardHelper.isSetupWizardLaunchMode(this)) {
            ImageView gmailIconView = (ImageView) findViewById(R.id.account_icon);
            TextView  mGmailTextView = (TextView) findViewById(R.id.provider_name);
            gmailIconView.setVisibility(View.GONE);
            mGmailTextView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Dismisses the spinner and, for status 0, either shows the S&C grid when no user endpoints
     * are stored or forwards to the restore screen and finishes. A non-zero status changes nothing
     * further.
     */
    private void getUserConfiguredAccounts(Bundle response, List<SncUserEndpoint> usrEndPntList) {
        EmailLog.d(TAG, "getUserConfiguredAccounts" + " - Bundle " + response);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        String errorMessage;
        int resultCode;

        if (response != null) {
            resultCode = response.getInt("status_code");
            errorMessage = response.getString("status_text");
            EmailLog.d(TAG, "getUserConfiguredAccounts - resultCode :" + resultCode
                    + " errorMessage: " + errorMessage);
            if (resultCode == 0) {
                if ((usrEndPntList == null) || (usrEndPntList.size() <= 0)) {
                    buildSncProviderInfo();
                    // Stop the progress bar after Grid View
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }

                    if (mChangeObserver == null) {
                        mChangeObserver = new ChangeObserver();
                        getContentResolver().registerContentObserver(Account.NOTIFIER_URI, true,
                                mChangeObserver);
                    }

                    setupGridView();

                } else {
                    EmailLog.d(TAG, "No of Received SncUserEndpoint - list " + usrEndPntList.size());
                    AccountSetupSncRestoreAccounts.actionDisplayAccounts(this, usrEndPntList, mSetupFromAccountManager);
                    finish();
                    return;
                }
            }
        }
    }

    /**
     * In wizard mode outside launch-point mode the button reads Skip with no accounts and Next
     * otherwise; a missing bundle or launch-point mode reads Done. Outside wizard mode the bar
     * shows only when accounts exist.
     */
    private void showSkipOrDoneButton() {
        if(SetupWizardHelper.isSetupWizardMode(this)){
          Bundle localBundle = SetupWizardHelper.getBundleInfo(this);
           if (localBundle != null && !localBundle.getBoolean("LAUNCH_POINT_MODE")) {
              mBottomBar.setVisibility(View.VISIBLE);
              if ((mTotalAccount == 0)) {
                 mDoneButton.setText(R.string.skip);
              } else
              {
                 mDoneButton.setText(R.string.next_action);
              }
           }
           else {
              mDoneButton.setText(R.string.done_action);
           }
        }
        else {
           if (mTotalAccount == 0) {
              mBottomBar.setVisibility(View.GONE);
           } else
           {
              mBottomBar.setVisibility(View.VISIBLE);
              mDoneButton.setText(R.string.done_with_email);
           }
        }
   }

   /**
    * Runs on every layout pass of the accounts layout, but acts only in split-window mode.
    */
   ViewTreeObserver.OnGlobalLayoutListener mGloblalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (!mFullWindowMode) {
               setupGridLayoutHeight();
            }
        }
    };

    /**
     * The null listener still dismisses the dialog on OK; a new dialog is created only when none
     * is showing.
     */
    private void showGmailSetupWizardDialog() {
         LayoutInflater factory = LayoutInflater.from(AccountSetupWizard.this);
         View textEntryView = factory.inflate(R.layout.gmail_setup_screen, null);
         AlertDialog.Builder showGmailAlertDialog =  new AlertDialog.Builder(this);
         showGmailAlertDialog.setView(textEntryView);
         showGmailAlertDialog.setTitle(R.string.gmail_notification);
         showGmailAlertDialog.setCancelable(true);
         // The label is upper-cased with the default locale.
         showGmailAlertDialog.setPositiveButton(getResources().getString(R.string.okay_action).toString().toUpperCase(), null);
         if (mGmailDialog == null || !mGmailDialog.isShowing()) {
            mGmailDialog = showGmailAlertDialog.show();
         }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        EmailLog.d(TAG, "onSaveInstanceState ");
        // The key is written only once the dialog has been created; getBoolean yields false when
        // it is absent, so nothing reopens.
        if (null != mGmailDialog) {
            outState.putBoolean(GMAIL_DIALOG_VISIBLE, mGmailDialog.isShowing());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        EmailLog.d(TAG, "onRestoreInstanceState");
        if (savedInstanceState.getBoolean(GMAIL_DIALOG_VISIBLE)) {
           showGmailSetupWizardDialog();
        }
    }

    /**
     * Full window reruns setupGridView with the resource-based height; split window only
     * recomputes the height from the column count.
     */
    private class LayoutMonitor implements EmailMultiWindow.OnLayoutChange {
        @Override
        public void onLayoutChange(Rect rect, boolean isFullWindow, int splitState) {
            EmailLog.d(TAG, "onLayoutChange, fullWindow " + isFullWindow + " rect.width() = "
                    + rect.width() + " rect.height()" + rect.height());
            mFullWindowMode = isFullWindow;
            if (mFullWindowMode) {
                setupGridView();
            } else {
                setupGridLayoutHeight();
            }
        }
    }
}
