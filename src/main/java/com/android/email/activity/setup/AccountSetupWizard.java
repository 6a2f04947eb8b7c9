/*
 * Presents a grid of mail providers and routes the user into account setup for the one they tap.
 * onCreate stores the launch intent's extras in SetupData and in flags, and may finish at once to
 * return to the inbox or the caller. Otherwise it loads the configured accounts, fills a six-entry
 * position-to-provider map and builds the grid, whose clicks go to selectAccount. selectAccount
 * either starts a setup activity or, for a provider that is already configured, opens a
 * confirmation dialog through showDialog and onCreateDialog. mAccountList and mTotalAccount are
 * re-read in onCreate, onResume and ChangeObserver.onChange, and they drive the grid icons and the
 * bottom-bar button. In setup-wizard mode the window flags, the buttons, an entry animation and
 * back navigation all change.
 */
package com.android.email.activity.setup;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.EmailLog;
import com.android.email.EmailUtility;
import com.android.email.R;
import com.android.email.activity.MessageCompose;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.Welcome;
import com.android.email.activity.animation.AnimationHelper;
import com.android.email.activity.utils.SetupWizardHelper;
import com.android.email.esp.ServiceProvider;
import com.android.email.util.EmailFeature;
import com.android.email.util.EmailMultiWindow;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;
import com.android.emailcommon.variant.DPMWraper;

import java.util.HashMap;

public class AccountSetupWizard extends AccountSetupActivity implements View.OnClickListener,
        View.OnKeyListener {

    /**
     * Read from the launch intent in onCreate; when true, onCreate finishes the activity without
     * building the grid.
     */
    boolean mReturnToCallerFlowMode = false;

    /**
     * When true, onCreate opens an account inbox and finishes. The account-manager flag below is
     * checked first and takes priority.
     */
    boolean mReturnToMessageList = false;

    /**
     * Set from the intent in onCreate. It keeps the grid shown, and it makes the Done button and
     * the confirmation dialog's Yes button finish the wizard.
     */
    boolean mSetupFromAccountManager = false;

    private static final String TAG = "AccountSetupWizard";

    /**
     * Created and registered once in onCreate, and unregistered and cleared in onDestroy.
     */
    private ChangeObserver mChangeObserver = null;
    /**
     * Maps a grid position (0 to 5, filled by buildDefaultProviderInfo) to the provider shown in
     * that cell. The adapter's item count is this map's size.
     */
    private HashMap<Integer, ProviderInfo> mProviderHash = new HashMap<Integer, ProviderInfo>();
    /**
     * Null when restoreAccounts returns null. ImageAdapter's constructor also writes this field,
     * because the adapter has no field of its own by that name.
     */
    private Account mAccountList[];
    /**
     * Stays 0 whenever mAccountList is null. It decides the Skip/Next/Done labels, whether the
     * bottom bar is shown, and whether finish() stops the debug service.
     */
    private int mTotalAccount;
    /**
     * Holds the last Gmail dialog shown, so a second tap while it is open does not stack another
     * one, and so its visibility can be saved.
     */
    private AlertDialog mGmailDialog;
    /**
     * Set once the user closes the help banner, so setupEmailHelp keeps it hidden when it runs
     * again on this instance.
     */
    private boolean mIsHelpClose = false;
    /**
     * Set in onCreate when an authenticator response came with the intent; finish() then reports a
     * cancellation to it.
     */
    private boolean mReportAccountAuthenticatorError;
    /**
     * Updated by LayoutMonitor. The global layout listener resizes the grid only while this is
     * false.
     */
    private boolean mFullWindowMode = true;
    private LinearLayout mBottomBar;
    private TextView mAccountsetupEmailString;
    private TextView mDoneButton;
    private GridView mGridview;
    private LinearLayout mRightBtnLayout;
    private Bundle mSetupWizardBundle = null;
    private TextView mGmailNameView;
    private ImageView mGmailIcon;

    /**
     * Undoes start-up side effects before closing. With no configured accounts it stops the debug
     * service that onCreate started. If an authenticator response is pending, it reports
     * ERROR_CODE_CANCELED and clears the reference in SetupData.
     */
    @Override
    public void finish() {
        if (mTotalAccount == 0) {
            // No account was set up, so stop the email debug service
            AccountSetupBasics.stopEmailDebugService(getApplicationContext());
        }
        // If the wizard has reported an account authenticator error,
        // cancel that - we're finishing the activity anyway.
        if (mReportAccountAuthenticatorError) {
            AccountAuthenticatorResponse authenticatorResponse = SetupData
                    .getAccountAuthenticatorResponse();
            if (authenticatorResponse != null) {
                authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
                SetupData.setAccountAuthenticatorResponse(null);
            }
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EmailLog.d(TAG, "Oncreate");
        // Reset on every creation; only the account-manager branch below sets it back to true.
        Email.SETUP_FROM_ACCOUNT_MANAGER_FLOW = false;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("MAIL_PROVIDER")) {
                String mProvider = intent.getStringExtra("MAIL_PROVIDER");
                EmailLog.d(TAG, "Adding Mail Account for Provider: " + mProvider);
                SetupData.setMailProvider(mProvider);
            } else {
                // Without the extra, SetupData gets an empty provider string rather than keeping
                // whatever a previous flow left there.
                SetupData.setMailProvider("");
            }

            mReturnToMessageList = intent.getBooleanExtra(
                    "com.android.email.extra.messagelist", false);

            mReturnToCallerFlowMode = intent.getBooleanExtra(
                    "com.android.email.extra.return", false);

            mSetupFromAccountManager = intent.getBooleanExtra(
                    "com.android.email.extra.account_manager_flow", false);
            
            // Null when the intent carries no extras, which skips the setup-wizard bundle handling
            // below.
            mSetupWizardBundle = intent.getExtras();
        }

        // Process incoming intent to see if this Activity is in
        // "account authentication" mode.
        AccountAuthenticatorResponse authenticatorResponse = (AccountAuthenticatorResponse) getIntent()
                .getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        SetupData.setAccountAuthenticatorResponse(authenticatorResponse);
        // onResult(null) is sent at once, and the flag makes finish() later send a cancellation
        // error to the same response.
        if (authenticatorResponse != null) {
            mReportAccountAuthenticatorError = true;
            authenticatorResponse.onResult(null);
        }

        // Resets SetupData and hands the wizard bundle to SetupWizardHelper before any of the
        // isSetupWizardMode checks below run.
        if (mSetupWizardBundle != null
                && mSetupWizardBundle.getBoolean("fromSetupWizard")) {
            EmailLog.d(TAG, "SetupWizard Mode, Bundle is present");
            SetupData.init(0);
            SetupWizardHelper.setBundleInfo(this, mSetupWizardBundle);
        }

        if (SetupWizardHelper.isSetupWizardMode(this)) {
            // Extra window flags used in setup wizard mode
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Applied before setContentView, so the wizard screen is laid out with these window
            // flags from its first layout pass.
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            getWindow().setAttributes(lp);
            // Hide the action bar in setup wizard mode
            if (getActionBar() != null) {
                getActionBar().hide();
            }
        }

        // Must come before setupActivity and setupGridView, which look up views in this layout.
        setContentView(R.layout.account_setup_wizard);

        EmailUtility.updateIndicatorArea(this, getResources().getConfiguration().orientation);

        // Only the first matching flag is acted on. The account-manager flow falls through to the
        // grid, while the other two open the inbox or return, then finish.
        if (mSetupFromAccountManager) {
            Email.SETUP_FROM_ACCOUNT_MANAGER_FLOW = true;
            EmailLog.d(TAG, "set up from account manager flow is true");
            SetupData.init(0);
        } else if (mReturnToMessageList) {
            Account account = SetupData.getAccount();
            if (account != null) {
                EmailLog.d(TAG, "AccountSetup Done, Go to Message List");
                Welcome.actionOpenAccountInbox(this, account.mId);
            } else {
                // -1 is passed when SetupData holds no account.
                Welcome.actionOpenAccountInbox(this, -1);
                EmailLog.e(TAG, "Account is Null in Setup data, Goto Default Account");
            }

            // The return after finish() skips the debug service, the observers and the grid setup,
            // none of which this short-lived path needs.
            finish();
            return;
        } else if (mReturnToCallerFlowMode) {
            EmailLog.d(TAG, "Returning to caller activity");
            Email.SETUP_FROM_ACCOUNT_MANAGER_FLOW = false;
            finish();
            return;
        }

        // Started only on the path that shows the grid; finish() stops it again if no account
        // exists at that point.
        AccountSetupBasics.startEmailDebugService(getApplicationContext());


        mAccountList = Account.restoreAccounts(this);
        mTotalAccount = 0;
        if (mAccountList != null) {
            mTotalAccount = mAccountList.length;
            EmailLog.d(TAG, "mTotalAccount - " + mTotalAccount);
        }
        EmailMultiWindow.IEmailMultiWindowManager manager =
                EmailMultiWindow.getManager(AccountSetupWizard.this);
        // The LayoutMonitor registered here gets multi-window layout changes; onDestroy releases
        // the manager.
        manager.onCreate(R.id.accounts, new LayoutMonitor());

        // Inflates the bottom bar and sets mBottomBar and mDoneButton. ChangeObserver and
        // showSkipOrDoneButton dereference both fields.
        setupActivity();
        LinearLayout currentLayout = (LinearLayout) findViewById(R.id.accounts);
        ViewTreeObserver vto = currentLayout.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(mGloblalLayoutListener);
        }

        // Must run before setupGridView, which sizes the grid from mProviderHash.size() and builds
        // an adapter whose count is that size.
        buildDefaultProviderInfo();

        // listen for any changes to the number of configured accounts
        if (mChangeObserver == null) {
            mChangeObserver = new ChangeObserver();
            // true also delivers changes to URIs below NOTIFIER_URI.
            getContentResolver().registerContentObserver(Account.NOTIFIER_URI, true,
                    mChangeObserver);
        }

        setupGridView();

    }

    /**
     * Runs on every global layout pass of the accounts layout. It acts only when LayoutMonitor has
     * reported a non-full window.
     */
    ViewTreeObserver.OnGlobalLayoutListener mGloblalLayoutListener = new ViewTreeObserver.
            OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (!mFullWindowMode) {
                setupGridLayoutHeight();
            }
        }
    };

    /**
     * Sets the grid height from its current column count: 3 columns use grid_max_height, 2 use
     * grid_height_for_two_columns, and 1 uses grid_height_for_one_column. Any other value, for
     * example 4, falls back to grid_min_height.
     */
    private void setupGridLayoutHeight() {
        GridView gridview = (GridView) findViewById(R.id.gridview);
        LinearLayout.LayoutParams gridLayoutParams = (LinearLayout.LayoutParams) gridview
                .getLayoutParams();
        if (gridview.getNumColumns() == 3) {
            gridLayoutParams.height = getResources().
                    getDimensionPixelSize(R.dimen.grid_max_height);
        } else if (gridview.getNumColumns() == 2) {
            gridLayoutParams.height = getResources().
                    getDimensionPixelSize(R.dimen.grid_height_for_two_columns);
        } else if (gridview.getNumColumns() == 1) {
            gridLayoutParams.height = getResources().
                    getDimensionPixelSize(R.dimen.grid_height_for_one_column);
        } else {
            gridLayoutParams.height = getResources().
                    getDimensionPixelSize(R.dimen.grid_min_height);
        }
        gridview.setLayoutParams(gridLayoutParams);
    }

    /**
     * Makes the wizard button layout visible. In wizard mode outside launch mode it also sets the
     * Gmail label text.
     */
    private void setupSetupWizardLayout() {
        LinearLayout setupwizardButtonsLayout = (LinearLayout)
                findViewById(R.id.setup_wizard_buttons_layout);
        setupwizardButtonsLayout.setVisibility(View.VISIBLE);
        if (SetupWizardHelper.isSetupWizardMode(this)
                && !SetupWizardHelper.isSetupWizardLaunchMode(this)) {
            mGmailNameView = (TextView) findViewById(R.id.provider_name);
            mGmailNameView.setText(R.string.snc_account_setup_gmail_text);
        }
    }

    /**
     * Rebuilds the mode-dependent views of the current content view. A ViewStub can be inflated
     * only once, so setContentView must run before each call, as both onCreate and
     * onConfigurationChanged do.
     */
    private void setupActivity() {
        ViewStub stub = (ViewStub) findViewById(R.id.account_done);
        LinearLayout setupWizardTitle = (LinearLayout) findViewById(R.id.setupwizard_title);

        if (SetupWizardHelper.isSetupWizardMode(this)) {
            // The stub's layout has to be chosen before inflate(); outside wizard mode the stub
            // keeps the layout it was declared with.
            stub.setLayoutResource(R.layout.setupwizard_button_layout);
        } else {
            // view is GONE in case of non-setupwizard mode
            setupWizardTitle.setVisibility(View.GONE);
        }
        mBottomBar = (LinearLayout) stub.inflate();
        // The Done/Skip/Next label is the view with id right inside whichever bottom-bar layout
        // was inflated.
        mDoneButton = (TextView) mBottomBar.findViewById(R.id.right);
        // In setup wizard mode, clicks are handled by the right button layout
        if (!SetupWizardHelper.isSetupWizardMode(this)) {
            // In wizard mode the label gets no listener and is made non-clickable below, so its
            // taps fall through to right_btn_layout.
            mDoneButton.setOnClickListener(this);
        }
        mGmailNameView = (TextView) findViewById(R.id.provider_name);
        mGmailIcon = (ImageView) findViewById(R.id.account_icon);
        // Needs mBottomBar and mDoneButton, which were assigned just above.
        showSkipOrDoneButton();
        if (SetupWizardHelper.isSetupWizardMode(this)) {
            SetupWizardHelper.setStepIndicator(this);
            mAccountsetupEmailString = (TextView) findViewById(R.id.account_setup_wizard_text);
            mAccountsetupEmailString.setVisibility(View.VISIBLE);
            mRightBtnLayout = (LinearLayout) mBottomBar.findViewById(R.id.right_btn_layout);
            mRightBtnLayout.setOnClickListener(this);
            mDoneButton.setClickable(false);
            View mSubtitleMargin = findViewById(R.id.subtitle_margin);
            // The extra subtitle margin is shown only in portrait, and only when the layout has
            // that view.
            if ((mSubtitleMargin != null)
                    && getResources().getConfiguration().orientation == 
                    Configuration.ORIENTATION_PORTRAIT) {
                mSubtitleMargin.setVisibility(View.VISIBLE);
            }
            // The Gmail icon and name are wired to the Gmail dialog only in wizard mode outside
            // launch mode; setupActivity wires them in no other case.
            if (!SetupWizardHelper.isSetupWizardLaunchMode(this)) {
                mGmailIcon.setOnClickListener(this);
                mGmailNameView.setOnClickListener(this);
            }
            resetAnimation();
        } else {
            TextView accountsetupEmailString = (TextView) findViewById(R.id.account_setup_text);
            accountsetupEmailString.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Waits for the first pre-draw of the title, after it has been measured, then removes the
     * listener so the entry animation starts only once per setupActivity call.
     */
    private void resetAnimation() {
        if (mAccountsetupEmailString != null) {
            ViewTreeObserver observer = mAccountsetupEmailString.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mAccountsetupEmailString.getViewTreeObserver().removeOnPreDrawListener(this);
                    startInitAnimation();
                    return true;
                }
            });
        }
    }

    /**
     * Both views are set fully transparent first, so they stay hidden until AnimationHelper brings
     * them in.
     */
    private void startInitAnimation() {
        mAccountsetupEmailString.setAlpha(0f);
        mBottomBar.setAlpha(0f);
        AnimationHelper.animTitleFromRight(mAccountsetupEmailString, 600, 400);
        AnimationHelper.animCommonFromBottom(mBottomBar, 600, 400);
    }

    /**
     * Re-reads the accounts each time the screen returns to the foreground. The adapter is then
     * refreshed, since cell icons depend on mAccountList, and the button labels are updated for
     * the new count.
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

        // Must follow the recount above, because the label choice depends on mTotalAccount.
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
     * Undoes onCreate's registrations in turn: the content observer, the global layout listener,
     * and the multi-window manager.
     */
    @Override
    protected void onDestroy() {
        EmailLog.d(TAG, "onDestroy");
        if (mChangeObserver != null) {
            getContentResolver().unregisterContentObserver(mChangeObserver);
            mChangeObserver = null;
        }
        LinearLayout currentLayout = (LinearLayout) findViewById(R.id.accounts);
        ViewTreeObserver vto = currentLayout.getViewTreeObserver();

        if (vto != null) {
            vto.removeOnGlobalLayoutListener(mGloblalLayoutListener);
        }
        EmailMultiWindow.IEmailMultiWindowManager manager =
                EmailMultiWindow.getManager(AccountSetupWizard.this);
        manager.onDestroy();
        super.onDestroy();
    }

    /**
     * Rebuilds the layout in place: a new content view, then the bottom bar and the grid with a
     * new adapter. mProviderHash and the account list are kept as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EmailLog.d(TAG, "onConfigurationChanged");
        setContentView(R.layout.account_setup_wizard);
        setupActivity();
        setupGridView();
        EmailUtility.updateIndicatorArea(this, newConfig.orientation);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the observer.
     * onCreate creates it on the main thread, so onChange can touch views.
     */
    private class ChangeObserver extends ContentObserver {
        public ChangeObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            EmailLog.d(TAG, "deliverSelfNotifications");
            return true;
        }

        /**
         * Repeats onResume's recount and adapter refresh, then shows or hides the bottom bar from
         * the count alone in every mode. With 0 accounts the label, the optional right_btn_img
         * icon and the whole bar are set to GONE.
         */
        @Override
        public void onChange(boolean selfChange) {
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
            // right_btn_img is looked up in the bottom bar and may be absent from it, hence the
            // null checks below.
            ImageView rightIcon = (ImageView) mBottomBar
                    .findViewById(R.id.right_btn_img);
            if (mTotalAccount == 0) {
                mDoneButton.setVisibility(View.GONE);
                if (null != rightIcon) {
                    rightIcon.setVisibility(View.GONE);
                }
                mBottomBar.setVisibility(View.GONE);
            } else {
                mDoneButton.setVisibility(View.VISIBLE);
                if (null != rightIcon) {
                    rightIcon.setVisibility(View.VISIBLE);
                }
                mBottomBar.setVisibility(View.VISIBLE);
            }
            
        }
    }

    /**
     * Data for one grid cell: the ServiceProvider image resource, display name and provider id.
     * The id is what selectAccount switches on and what picks the cell's icon.
     */
    private static class ProviderInfo {
        int mResId;
        String mProviderName;
        String mProvider;
        int mProviderId;

        public ProviderInfo(int resId, String providerName, int providerId) {
            mResId = resId;
            mProviderName = providerName;
            mProviderId = providerId;
        }

        public String getProviderName() {
            return mProviderName;
        }

        public int getProviderId() {
            return mProviderId;
        }

        public String getProvider() {
            return mProvider;
        }
    }

    /**
     * Binds the six provider cells to the grid. Positions index mProviderHash directly, and
     * getItem and getItemId return nothing useful, so clicks rely only on the position.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public ImageAdapter(Context c, Account accountList[]) {
            mContext = c;
            // Writes the activity's mAccountList, not a field of the adapter.
            mAccountList = accountList;
            mInflater = (LayoutInflater) AccountSetupWizard.this.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return mProviderHash.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates a cell only when there is no recycled view, and keeps its two child views
            // in a ViewHolder tag for reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.account_setup_wizard_item, null);

                holder = new ViewHolder();
                holder.accountNameView = (TextView) convertView.findViewById(R.id.provider_name);
                holder.accountIconView = (ImageView) convertView.findViewById(R.id.account_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ProviderInfo provider = mProviderHash.get(position);

            if (provider != null) {
                // Ids 7 and 1 take their labels from fixed string resources; every other id uses
                // the ServiceProvider name.
                if (provider.mProviderId == 7) {
                    holder.accountNameView.setText(R.string.account_others);
                } else if (provider.mProviderId == 1) {
                    holder.accountNameView.setText(R.string.account_exchange);
                } else {
                    holder.accountNameView.setText(provider.getProviderName());
                }
            }
            // The text size is recomputed on every bind from the global font setting; see
            // setCustomFontSize.
            holder.accountNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    setCustomFontSize());
            if (provider != null) {
                // The icon depends on the current account list as well as the provider id, which
                // is why account changes call notifyDataSetChanged.
                int resId = ServiceProvider.getImageForAccount(provider.getProviderId(),
                        mAccountList);
                holder.accountIconView.setImageResource(resId);
            }
            convertView.setTag(holder);

            return convertView;
        }
    }

    /**
     * Holds a grid cell's views so a recycled cell skips its findViewById calls.
     */
    public static class ViewHolder {
        public ImageView accountIconView;
        public TextView accountNameView;
    }

    /**
     * Fills grid positions 0 to 5 in a fixed order with ServiceProvider indexes 1, 2, 5, 6, 4 and
     * 7. For example, tapping position 2 selects the provider built from index 5. The map is
     * cleared first, so the grid always has exactly these six cells.
     */
    private void buildDefaultProviderInfo() {
        EmailLog.d(TAG, "buildDefaultProviderInfo");
        mProviderHash.clear();
        ProviderInfo provider = null;

        provider = new ProviderInfo(ServiceProvider.getProviderImageResourceId(1),
                ServiceProvider.getAccountProviderName(1),
                ServiceProvider.getProviderId(1));
        mProviderHash.put(0, provider);

        provider = new ProviderInfo(ServiceProvider.getProviderImageResourceId(2),
                ServiceProvider.getAccountProviderName(2),
                ServiceProvider.getProviderId(2));
        mProviderHash.put(1, provider);

        provider = new ProviderInfo(ServiceProvider.getProviderImageResourceId(5),
                ServiceProvider.getAccountProviderName(5),
                ServiceProvider.getProviderId(5));
        mProviderHash.put(2, provider);

        provider = new ProviderInfo(ServiceProvider.getProviderImageResourceId(6),
                ServiceProvider.getAccountProviderName(6),
                ServiceProvider.getProviderId(6));
        mProviderHash.put(3, provider);

        provider = new ProviderInfo(ServiceProvider.getProviderImageResourceId(4),
                ServiceProvider.getAccountProviderName(4),
                ServiceProvider.getProviderId(4));
        mProviderHash.put(4, provider);

        provider = new ProviderInfo(ServiceProvider.getProviderImageResourceId(7),
                ServiceProvider.getAccountProviderName(7),
                ServiceProvider.getProviderId(7));
        mProviderHash.put(5, provider);
    }

    /**
     * Sets the SNC provider string first. Any provider other than id 1 is blocked by the POP/IMAP
     * policy check and gets the error dialog. Otherwise, an already configured provider triggers
     * showDialog with its provider id, and an unconfigured one starts setup directly.
     */
    private void selectAccount(int position) {
        EmailLog.d(TAG, "selectAccount");
        ProviderInfo provider = mProviderHash.get(position);
        if (provider != null) {
            SetupData.setSncProviderString(provider.getProvider());
            if (provider.getProviderId() != 1
                    && checkITPolicy_AllowPOPIMAP()) {
                showErrorDialog();
            } else {
                switch (provider.getProviderId()) {
                    case 1:
                        EmailLog.d(TAG, "Exchange account selected");
                        if (ServiceProvider.checkEasConfigured(mAccountList)) {
                            showDialog(1);
                        } else {
                            addExchangeAccount();
                        }
                        break;

                    case 4:
                        EmailLog.d(TAG, "VERIZON account selected");
                        // For ids 4 and 7 the CREATE_ACCOUNT intent is started here directly,
                        // without the CLEAR_TOP flag that addMailAccount sets.
                        if (ServiceProvider.checkProviderConfigured(4, mAccountList)) {
                            showDialog(4);
                        } else {
                            SetupData.init(0);
                            EmailLog.d(TAG, "Verizon -  Legacy Account");
                            Intent intent = new Intent("com.android.email.CREATE_ACCOUNT");
                            intent.putExtra("MAIL_PROVIDER",
                                    ServiceProvider.getProviderString(4));
                            startActivity(intent);
                        }
                        break;

                    case 7:
                        EmailLog.d(TAG, "OTHER account selected");
                        SetupData.init(0);
                        EmailLog.d(TAG, "getSetupIntent: Legacy Account");
                        Intent intent = new Intent("com.android.email.CREATE_ACCOUNT");
                        intent.putExtra("MAIL_PROVIDER",
                                ServiceProvider.getProviderString(7));
                        startActivity(intent);
                        break;

                    case 2:
                        EmailLog.d(TAG, "YAHOO account selected");
                        if (ServiceProvider.checkProviderConfigured(2, mAccountList)) {
                            showDialog(2);
                        } else {
                            addMailAccount(ServiceProvider.getProviderString(2));
                        }
                        break;

                    case 6:
                        EmailLog.d(TAG, "HOTMAIL account selected");
                        if (ServiceProvider.checkProviderConfigured(6, mAccountList)) {
                            showDialog(6);
                        } else {
                            addMailAccount(ServiceProvider.getProviderString(6));
                        }
                        break;

                    case 5:
                        EmailLog.d(TAG, "AOL account selected");
                        // Id 5 counts as configured when an account exists for either 5 or 8, and
                        // either case shows the confirmation for 5.
                        if (ServiceProvider.checkProviderConfigured(5, mAccountList)
                                || ServiceProvider.checkProviderConfigured(8, mAccountList)) {
                            showDialog(5);
                        } else {
                            addMailAccount(ServiceProvider.getProviderString(5));
                        }
                        break;

                    default:
                        EmailLog.e(TAG, "No account match !!!");
                        break;
                }
            }
        }
    }

    /**
     * Maps the global font_size setting (default 2) to a dip size of 14 + setting - 2 for settings
     * below 4, and to 15 otherwise. For example, 0 gives 12, 2 gives 14, 3 gives 15 and 5 gives
     * 15.
     */
    private float setCustomFontSize() {
        float defaultSize = 14;
        int fontSize = Settings.Global.getInt(getContentResolver(), "font_size", 2);
        if (fontSize < 4) {
            defaultSize = defaultSize + fontSize - 2;
        } else {
            defaultSize = 15;
        }
        return defaultSize;
    }

    /**
     * Builds and shows the policy error dialog. The key listener only logs Back and Search and
     * returns false, so default key handling still runs and Back still cancels the dialog.
     */
    private AlertDialog showErrorDialog() {
        return new AlertDialog.Builder(this)
                .setTitle(this.getString(R.string.security_policy_dialog_title_text))
                .setMessage(R.string.security_policy_dialog_text)
                .setCancelable(true)
                .setPositiveButton(this.getString(R.string.okay_action),
                        new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    public boolean onKey(DialogInterface info, int keycode, KeyEvent keyevent) {
                        if (keycode == KeyEvent.KEYCODE_BACK
                                || keycode == KeyEvent.KEYCODE_SEARCH) {
                            EmailLog.d(TAG, "Ignore Serach Key Event");
                        }
                        return false;
                    }
                })
                .show();
    }

    /**
     * Builds and shows the "continue?" dialog itself and returns null, so the Activity keeps no
     * managed dialog for this id and each showDialog call shows a new one. The id is a provider id
     * and is turned into a provider string for the Yes branch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        EmailLog.d(TAG, "onCreateDialog for id " + id);
        final String mProvider = ServiceProvider.getProviderStringFromType(id);
        AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
        mDialog.setNegativeButton(R.string.no_action, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        mDialog.setMessage(R.string.account_continue);
        mDialog.setPositiveButton(R.string.yes_action,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only the Verizon branch checks the policy again here; addMailAccount makes its
                // own check, and the "Corporate" branch makes none.
                if ("Corporate".equals(mProvider)) {
                    addExchangeAccount();
                } else if (mProvider.equalsIgnoreCase("@verizon.net")) {
                    if (checkITPolicy_AllowPOPIMAP()) {
                        showErrorDialog();
                        return;
                    } else {
                        SetupData.init(0);
                        EmailLog.d(TAG, "Verizon -  Legacy Account");
                        Intent intent = new Intent("com.android.email.CREATE_ACCOUNT");
                        intent.putExtra("MAIL_PROVIDER",
                                ServiceProvider.getProviderString(4));
                        startActivity(intent);
                    }
                } else {
                    addMailAccount(mProvider);
                }
                // In the account-manager flow, the wizard closes after Yes has started setup.
                if (Email.SETUP_FROM_ACCOUNT_MANAGER_FLOW) {
                    finish();
                }
            }
        });
        mDialog.show();
        return null;
    }

    /**
     * The only path that calls SetupData.init(1); every other path uses 0. It targets
     * AccountSetupBasics explicitly with "Corporate" as the provider.
     */
    private void addExchangeAccount() {
        EmailLog.d(TAG, "Adding ExchangeAccount");
        String mailProvider = "Corporate";
        SetupData.init(1);
        Intent intent = new Intent(this, AccountSetupBasics.class);
        intent.putExtra("MAIL_PROVIDER", mailProvider);
        startActivity(intent);
    }

    private Intent getSetupIntent() {
        EmailLog.d(TAG, "getSetupIntent:");
        Intent intent;

        // An implicit intent resolved by the CREATE_ACCOUNT action.
        intent = new Intent("com.android.email.CREATE_ACCOUNT");
        return intent;
    }

    /**
     * Starts generic mail setup for the given provider string unless policy forbids POP/IMAP, in
     * which case only the error dialog appears.
     */
    private void addMailAccount(String mProvider) {
        EmailLog.d(TAG, "addMailAccount for Provider: " + mProvider);
        if (checkITPolicy_AllowPOPIMAP()) {
            showErrorDialog();
        } else {
            Intent intent = getSetupIntent();
            SetupData.init(0);
            intent.putExtra("MAIL_PROVIDER", mProvider);
            // CLEAR_TOP makes an existing instance of the target in this task come to the front,
            // closing the activities above it, rather than stacking a new one on them.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Returns true when POP/IMAP is not allowed, that is, when setup must be blocked. It also
     * returns false when no DevicePolicyManager is available.
     */
    private boolean checkITPolicy_AllowPOPIMAP() {
        DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(
                Context.DEVICE_POLICY_SERVICE);
        if (mDPM != null
                && !DPMWraper.getInstance(getApplicationContext())
                        .getAllowPOPIMAPEmail(null)) {
            EmailLog.d(TAG, "POP/IMAP Email account not allowed");
            return true;
        }
        return false;
    }

    /**
     * Gmail icon and name open the Gmail dialog. The right label goes forward in wizard mode, just
     * closes in the account-manager flow, and otherwise opens the composer or the inbox.
     * right_btn_layout always goes forward.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_icon:
            case R.id.provider_name:
                showGmailSetupWizardDialog();
                break;
            case R.id.right:
                if (SetupWizardHelper.isSetupWizardMode(this)) {
                    SetupWizardHelper.launchForwardIntent(this);
                    finish();
                } else if (mSetupFromAccountManager) {
                    finish();
                } else {
                    Account account = SetupData.getAccount();
                    long accountId = -1;
                    if (account != null) {
                        accountId = account.mId;
                    }
                    // A pending composer intent takes priority, so the user goes back to composing
                    // with the account id (-1 if SetupData has none) instead of to the inbox.
                    if (MessageCompose.GetComposerIntent() != null) {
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

            default:
                break;

        }
    }

    /**
     * In wizard mode Back hands off to the wizard's previous step and closes this screen instead
     * of using the default handling.
     */
    @Override
    public void onBackPressed() {
        EmailLog.d(TAG, "onBackPressed");
        if (SetupWizardHelper.isSetupWizardMode(this)) {
            SetupWizardHelper.launchBackwardIntent(this);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs only when the help feature is on and not in wizard mode. The banner stays hidden once
     * the user has closed it, and its text switches to the completion message when any account
     * exists.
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

            ImageView closeButton = (ImageView) findViewById(R.id.close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpView.setVisibility(View.GONE);
                    mIsHelpClose = true;
                }
            });
        }
    }

    /**
     * Sizes the grid, attaches a new adapter and click handling, then sets up the help banner, the
     * wizard buttons and the Gmail shortcut. The height uses grid_max_height when there are more
     * providers than numColumns; for example, 6 providers with 3 columns gives the max height.
     */
    private void setupGridView() {
        mGridview = (GridView) findViewById(R.id.gridview);
        LinearLayout.LayoutParams gridLayoutParams = (LinearLayout.LayoutParams) mGridview
                .getLayoutParams();
        if (mProviderHash.size() > getResources().getInteger(R.integer.numColumns)) {
            gridLayoutParams.height = getResources().
                    getDimensionPixelSize(R.dimen.grid_max_height);
        } else {
            gridLayoutParams.height = getResources().
                    getDimensionPixelSize(R.dimen.grid_min_height);
        }
        mGridview.setLayoutParams(gridLayoutParams);
        mGridview.setTranscriptMode(GridView.TRANSCRIPT_MODE_DISABLED);
        // Building the adapter reassigns mAccountList to the same array.
        mGridview.setAdapter(new ImageAdapter(this, mAccountList));
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View v, int position,
                    long id) {
                selectAccount(position);
            }
        });

        setupEmailHelp();
        setupSetupWizardLayout();

        // Hides the Gmail icon and name whenever isGmailIconRequired is false, in any mode.
        if (!isGmailIconRequired()) {
            ImageView gmailIcon = (ImageView) findViewById(R.id.account_icon);
            TextView gmailText = (TextView) findViewById(R.id.provider_name);
            gmailIcon.setVisibility(View.GONE);
            gmailText.setVisibility(View.GONE);
        }
    }

    /**
     * In wizard mode with a bundle whose LAUNCH_POINT_MODE is false, it shows the bar with Skip
     * for 0 accounts and Next otherwise. In wizard mode with that flag set, or with no bundle, it
     * only sets Done. Outside wizard mode the bar is hidden for 0 accounts and labelled
     * done_with_email otherwise.
     */
    private void showSkipOrDoneButton() {
        if (SetupWizardHelper.isSetupWizardMode(this)) {
            Bundle bundle = SetupWizardHelper.getBundleInfo(this);
            if (bundle != null
                    && !bundle.getBoolean("LAUNCH_POINT_MODE")) {
                mBottomBar.setVisibility(View.VISIBLE);
                if (mTotalAccount == 0) {
                    mDoneButton.setText(R.string.skip);
                } else {
                    mDoneButton.setText(R.string.next_action);
                }
            } else {
                mDoneButton.setText(R.string.done_action);
            }
        } else {
            if (mTotalAccount == 0) {
                mBottomBar.setVisibility(View.GONE);
            } else {
                mBottomBar.setVisibility(View.VISIBLE);
                mDoneButton.setText(R.string.done_with_email);
            }
        }
    }

    /**
     * A null listener on the OK button leaves the default behaviour of dismissing the dialog. A
     * new dialog is shown only if none is currently showing.
     */
    private void showGmailSetupWizardDialog() {
        View gmailDialogView = LayoutInflater.from(this).inflate(R.layout.gmail_setup_screen, null);
        AlertDialog.Builder showGmailAlertDialog = new AlertDialog.Builder(this);
        showGmailAlertDialog.setView(gmailDialogView);
        showGmailAlertDialog.setTitle(R.string.gmail_notification);
        showGmailAlertDialog.setCancelable(true);
        showGmailAlertDialog.setPositiveButton(getResources().
                getString(R.string.okay_action).toString(). toUpperCase(),
                (DialogInterface.OnClickListener) null);
        if (mGmailDialog == null || !mGmailDialog.isShowing()) {
            mGmailDialog = showGmailAlertDialog.show();
        }
    }

    /**
     * The flag is saved only once a Gmail dialog has been created; on restore, a missing key reads
     * as false, so nothing is reopened.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        EmailLog.d(TAG, "onSaveInstanceState ");
        if (mGmailDialog != null) {
            outState.putBoolean("gmaildialogvisible", mGmailDialog.isShowing());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        EmailLog.d(TAG, "onRestoreInstanceState");
        boolean isDialogVisible = savedInstanceState.getBoolean("gmaildialogvisible");
        if (isDialogVisible) {
            showGmailSetupWizardDialog();
        }
    }

    /**
     * Stores whether the window is full-size. A full-size window gets the whole grid rebuilt;
     * otherwise only the grid height is recomputed from the column count.
     */
    private class LayoutMonitor implements EmailMultiWindow.OnLayoutChange {

        @Override
        public void onLayoutChange(Rect rect, boolean embeded, int currOrientation) {
            EmailLog.d(TAG, "onLayoutChange, fullWindow " + embeded +
                    " rect.width() = " + rect.width() +
                    " rect.height()" + rect.height());
            mFullWindowMode = embeded;
            if (mFullWindowMode) {
                setupGridView();
            } else {
                setupGridLayoutHeight();
            }

        }

    }

    /**
     * Never consumes a key, so normal key handling continues.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Down on the grid moves the selection to the Gmail icon if it is shown, else to the wizard's
     * right layout, else to Done when accounts exist. From the icon it moves to the name, and from
     * the name to the next button. The event always reaches super afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mGridview.isFocused()) {
                    boolean isGmailIconRequired = isGmailIconRequired();
                    if (isGmailIconRequired) {
                        focusNextView(mGmailIcon);
                    } else if (SetupWizardHelper.isSetupWizardMode(this)) {
                        focusNextView(mRightBtnLayout);
                    } else if (mTotalAccount > 0) {
                        focusNextView(mDoneButton);
                    }
                } else if (mGmailIcon.isFocused()) {
                    focusNextView(mGmailNameView);
                } else if (mGmailNameView.isFocused()) {
                    if (SetupWizardHelper.isSetupWizardMode(this)) {
                        focusNextView(mRightBtnLayout);
                    } else if (mTotalAccount > 0){
                        focusNextView(mDoneButton);
                    }
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only marks the view selected and focusable; it does not request focus.
     */
    private void focusNextView(View view) {
        view.setSelected(true);
        view.setFocusable(true);
    }

    /**
     * Requires both that the activity is not running in a container and that SetupWizardHelper
     * asks for the Gmail icon.
     */
    private boolean isGmailIconRequired() {
            return (!Utility.isInContainer(this)
                    && SetupWizardHelper.isGmailIconRequired());
    }
}
