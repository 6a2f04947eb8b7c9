/*
 * Shows a password prompt for one account restored from a SYNC&CONNECT backup and creates that
 * account on the device. One of two static starters launches it, passing a list position plus
 * either the endpoint list or an Exchange flag; setupActivity uses these to pick the entry from
 * the intent's list or from the shared AccountSetupConstants.SncprofileV2. The restore controls
 * are enabled only while the password field holds text. For a non-Exchange entry, the password
 * goes to Controller.addUserAccount, and ControllerResults moves each reply onto the UI thread,
 * which requests the profile and returns an action intent to the caller. For an Exchange entry, an
 * EAS URI is written into SetupData and an AccountCheckTask validates and commits the account in
 * the background.
 */
package com.android.email.activity.setup.snc;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Controller;
import com.android.email.EmailAccountStats;
import com.android.email.EmailLog;
import com.android.email.EmailUtility;
import com.android.email.ExchangeUtils;
import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.activity.setup.AccountSetupActivity;
import com.android.email.activity.setup.AccountSetupConstants;
import com.android.email.activity.setup.SetupData;
import com.android.email.activity.utils.SetupWizardHelper;
import com.android.email.esp.ServiceProvider;
import com.android.email.mail.Sender;
import com.android.email.mail.Store;
import com.android.email.syncnconnect.utils.DatabaseUtils;
import com.android.email.syncnconnect.utils.SncExchangeInfo;
import com.android.email.syncnconnect.utils.SncExchangeProfileUtils;
import com.android.email.syncnconnect.utils.SncProfileV2;
import com.android.email.syncnconnect.utils.SncService;
import com.android.email.syncnconnect.utils.SncSettingsPreference;
import com.android.email.syncnconnect.utils.SncUserEndpoint;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.SyncScheduleData;
import com.android.emailcommon.utility.Utility;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class implments the SYNC&CONNECT Accounts login screen.
 */

public class AccountSetupSncAccountsLogin extends AccountSetupActivity
        implements View.OnClickListener{

    /**
     * Key of the endpoint list inside the nested bundle, which is itself stored under
     * EXTRA_ACCOUNTS_LIST_BUNDLE; onCreate reads both levels in the same order.
     */
    static final String BUNDLE_KEY_ACCOUNTS = "ConfiguredAccounts";
    static final String EXTRA_ACCOUNTS_LIST_BUNDLE = "snc_accounts_bundle";
    static final String EXTRA_ACCOUNT_MANAGER_FLOW = "com.android.email.extra.account_manager_flow";
    public static final String EXTRA_EXCHANGE_ACCOUNT = "exchange_account";
    public static final String EXTRA_LIST_POSITION = "list_position";
    /**
     * Request codes passed to startActivityForResult, so the caller can tell which starter
     * produced a result.
     */
    private static final int REQUEST_SNC_ACCOUNT_LOGIN = 1001;
    private static final int REQUEST_SNC_EXCHANGE_ACCOUNT_LOGIN = 1002;
    /**
     * Bit flags tested against AccountCheckTask.mMode: the store check runs when the INCOMING bit
     * is set, the sender check when the OUTGOING bit is set.
     */
    private static final int INCOMING = 0x01;
    private static final int OUTGOING = 0x02;

    /**
     * Selector values for createProgressDialog: DIALOG_ID_NONE picks the
     * checking-additional-accounts text, DIALOG_ID_EXCHANGE the server-restore text, and any other
     * value, DIALOG_ID_ACCOUNTCHECK included, the exchange-restore text.
     */
    private static final int DIALOG_ID_NONE = 100;
    private static final int DIALOG_ID_EXCHANGE = 101;
    private static final int DIALOG_ID_ACCOUNTCHECK = 102;

    /**
     * At most one progress dialog is referenced at a time; each response handler dismisses and
     * clears it before it may create the next one.
     */
    ProgressDialog mProgressDialog;
    /**
     * Assigned only in the Exchange flow; onDestroy, the back button and onBackPressed cancel it
     * and clear the reference.
     */
    AccountCheckTask mAccountCheckTask;
    /**
     * Null when started by actionRestoreExchangeAccounts, because that starter puts no list bundle
     * in the intent.
     */
    private List<SncUserEndpoint> mList;
    private Button mBackButton;
    private Button mRestoreButton;
    private ControllerResults mControllerCallback;
    private TextView mEmailView;
    private EditText mPasswordView;
    private CheckBox mShowPassword;
    /**
     * Chooses between the Exchange restore path and the addUserAccount path in restoreAccount and
     * in the cleanup code.
     */
    private boolean mExchangeAccount = false;
    private LinearLayout mLeftButtonLayout;
    private LinearLayout mRightButtonLayout;
    private ImageView mRightArrow;
    /**
     * Set by populateSetupData from SetupData and left null when the URI cannot be built;
     * restoreExchangeAccount checks this before starting the task.
     */
    private Account mAccount;
    private SncUserEndpoint mUserEndpoint;
    /**
     * Static, so it is shared by all instances; only actionRestoreAccounts resets it to 0.
     * getProfileV2Response retries while it is below 2, so 0 and 1 trigger retries and 2 stops,
     * giving at most three profile requests after a reset.
     */
    private static int sRetryCount = 0;

    /**
     * Entry of the shared profile's Exchange list at mPosition; getUri and AccountCheckTask read
     * server, user and sync settings from it.
     */
    private SncExchangeInfo mExchangeInfo;

    /**
     * Defaults to -1 when the extra is missing; used directly as a list index in setupActivity.
     */
    int mPosition;//position of the Item based on the selection



    /**
     * Start AccountSetupSncAccountsLogin as an Activity
     * This will be called for non Exchange accounts
     * @param fromActivity
     * @param position position of the list based on the selection
     * @param list List of the user endpoints
     * @param accountManagerFlow If this flow is started from the account manager
     */
     public static void actionRestoreAccounts(final Activity fromActivity, int position,
             List<SncUserEndpoint> list, boolean accountManagerFlow) {
         EmailLog.d("AccountSetupSncAccountsLogin", "actionRestoreAccounts ");
         // Starts a new restore with a fresh retry budget for the profile request.
         sRetryCount = 0;
         final Intent i = new Intent(fromActivity, AccountSetupSncAccountsLogin.class);

         Bundle b = new Bundle();
         // The cast requires the caller's list to be an ArrayList; any other List implementation
         // throws ClassCastException here.
         b.putParcelableArrayList(BUNDLE_KEY_ACCOUNTS,(ArrayList<SncUserEndpoint>) list);
         i.putExtra(EXTRA_ACCOUNTS_LIST_BUNDLE, b);

         i.putExtra(EXTRA_ACCOUNT_MANAGER_FLOW, accountManagerFlow);
         i.putExtra(EXTRA_LIST_POSITION, position);
         fromActivity.startActivityForResult(i, REQUEST_SNC_ACCOUNT_LOGIN);
     }


    /**
     * Start AccountSetupSncAccountsLogin as an Activity
     * This will be called for Exchange accounts
     * @param fromActivity
     * @param position position of the list based on the selection
     * @param accountManagerFlow If this flow is started from the account manager
     */

     public static void actionRestoreExchangeAccounts(final Activity fromActivity, int position,
             boolean accountManagerFlow) {
         // No list bundle is added: the Exchange entry at position is read later from
         // AccountSetupConstants.SncprofileV2.
         final Intent i = new Intent(fromActivity, AccountSetupSncAccountsLogin.class);
         i.putExtra(EXTRA_ACCOUNT_MANAGER_FLOW, accountManagerFlow);
         i.putExtra(EXTRA_LIST_POSITION, position);
         i.putExtra(EXTRA_EXCHANGE_ACCOUNT, true);
         fromActivity.startActivityForResult(i, REQUEST_SNC_EXCHANGE_ACCOUNT_LOGIN);
     }

      @Override
      public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);

          EmailLog.d("AccountSetupSncAccountsLogin", "onCreate");

          // The theme is applied before setupActivity calls setContentView, so the inflated views
          // pick it up.
          if (SetupWizardHelper.isSetupWizardMode(this)){
              setTheme(R.style.emailBlackTheme);
          }
          Intent intent = getIntent();

          // Only actionRestoreAccounts supplies this bundle, so mList stays null in the Exchange
          // flow.
          Bundle b = intent.getBundleExtra(EXTRA_ACCOUNTS_LIST_BUNDLE);
          if (null != b) {
             mList = b.getParcelableArrayList(BUNDLE_KEY_ACCOUNTS);
          }

          mExchangeAccount = intent.getBooleanExtra(EXTRA_EXCHANGE_ACCOUNT, false);
          mPosition = intent.getIntExtra(EXTRA_LIST_POSITION, -1);

          // setupActivity may call finish and return early. That return leaves only setupActivity,
          // so onCreate still updates the indicator and registers the callback below.
          setupActivity();
          EmailUtility.updateIndicatorArea(this,
                  this.getResources().getConfiguration().orientation);

          // Registering the callback routes Controller results to addUserAccountResponse and
          // getProfileV2Response; onDestroy removes it.
          mControllerCallback = new ControllerResults();
          Controller.getInstance(this).addResultCallback(mControllerCallback);
      }

     /**
      * Initialize the Activity
      */
    private void setupActivity() {
        setContentView(R.layout.account_setup_snc_accounts_login);

        // The subtitle is kept only in setup wizard mode.
        if (!SetupWizardHelper.isSetupWizardMode(this)) {
            TextView subTitle = (TextView) findViewById(R.id.account_setup_subtitle);
            subTitle.setVisibility(View.GONE);
        }
        final ActionBar actionBar = getActionBar();
        SetupWizardHelper.setCustomTitle(this, actionBar);

        LinearLayout activityLayout = (LinearLayout) findViewById(R.id.account_setup_snc_account_login);
        TextView passwordPromptView = (TextView)findViewById(R.id.password_prompt_view);
        // In wizard mode the stub inflates the wizard button layout instead of its default; both
        // layouts are expected to provide buttons with ids left and right.
        ViewStub stub = (ViewStub)findViewById(R.id.account_button_layout_id);
        if(SetupWizardHelper.isSetupWizardMode(this)){
        	stub.setLayoutResource(R.layout.setupwizard_button_layout);
        }
        LinearLayout buttonLayout = (LinearLayout)stub.inflate();
    	mBackButton = (Button) buttonLayout.findViewById(R.id.left);
    	mBackButton.setOnClickListener(this);
    	mRestoreButton = (Button)buttonLayout.findViewById(R.id.right);
    	mRestoreButton.setOnClickListener(this);
    	// Disabled until validateFields sees a non-empty password.
    	mRestoreButton.setEnabled(false);

        mEmailView = (TextView) findViewById(R.id.email_address);

        String emailAddress = null;
        // The position must be valid for the chosen source: -1 or an out-of-range value makes get
        // throw, and the non-Exchange branch needs mList from the intent.
        if(mExchangeAccount) {
            // Without a stored profile there is no Exchange entry to show, so the screen closes.
            if (AccountSetupConstants.SncprofileV2 == null) {
                EmailLog.e("AccountSetupSncAccountsLogin", "FATAL: SncprofileV2 is null");
                finish();
                return;
            }
            mExchangeInfo = AccountSetupConstants.SncprofileV2
                    .getExchangeProfileList().get(mPosition);
            emailAddress = mExchangeInfo.getExchangeEmail();
        } else {
            mUserEndpoint = mList.get(mPosition);
            emailAddress = mUserEndpoint.getUserName();
        }
        mEmailView.setText(emailAddress);

        mPasswordView = (EditText)findViewById(R.id.account_password);
        mPasswordView.requestFocus();
        mPasswordView.setCursorVisible(true);

        // After every edit, the watcher re-runs validateFields, which toggles the restore controls
        // and runs the password space check.
        TextWatcher validationTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                validateFields();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        mPasswordView.addTextChangedListener(validationTextWatcher);
        mPasswordView.setOnClickListener(this);
        // The IME Done action restores only when a password is present; returning false leaves the
        // editor's default handling of the action in place.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        && Utility.isTextViewNotEmpty(mPasswordView)) {
                	restoreAccount();
                }
				return false;
			}
        });
        mShowPassword = (CheckBox)findViewById(R.id.check_show_password);
        // Applies the checkbox's current state once, because the change listener attached below
        // fires only on later changes.
        if(mShowPassword.isChecked()) {
            showHidePassword(true);
        }
        mShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showHidePassword(isChecked);
			}
        });
        // Runs once at setup, which disables the restore button because the password starts empty.
        validateFields();
        Resources res = getResources();
        if(SetupWizardHelper.isSetupWizardMode(this)){
            activityLayout.setBackgroundColor(Color.BLACK);
            passwordPromptView.setTextColor(res.getColor(R.color.setup_wizard_gridview_provider_color));
            mPasswordView.setBackground(res.getDrawable(R.drawable.password_input_bg));
            mPasswordView.setTextColor(res.getColor(R.color.setup_wizard_gridview_provider_color));
            mEmailView.setTextColor(res.getColor(R.color.account_restore_flow_mail_text_color));
            buttonLayout.getLayoutParams().height = res.getDimensionPixelSize(R.dimen.main_button_pabnel_height);
            // In wizard mode a tap on the surrounding layout acts as the back button, because
            // onClick treats left_btn_layout the same as left.
            mLeftButtonLayout = (LinearLayout) buttonLayout.findViewById(R.id.left_btn_layout);
            if(mLeftButtonLayout != null){
              mBackButton.setVisibility(View.VISIBLE);
              mLeftButtonLayout.setOnClickListener(this);
            }
            buttonLayout.findViewById(R.id.left_btn_img).setVisibility(View.VISIBLE);
            mRightButtonLayout = (LinearLayout) buttonLayout.findViewById(R.id.right_btn_layout);
            if( mRightButtonLayout != null){
            	// validateFields already ran above, before this layout and arrow were looked up,
            	// so they are disabled here explicitly; later edits enable them through
            	// onEnableProceedButtons.
            	mRightButtonLayout.setEnabled(false);
            	mRightButtonLayout.setOnClickListener(this);
            	mRightArrow = (ImageView)buttonLayout.findViewById(R.id.right_btn_img);
                if(mRightArrow != null){
                    mRightArrow.setEnabled(false);
                }
            }
            // The wizard buttons themselves are made non-clickable, so taps reach the enclosing
            // layouts, which onClick maps to the same actions.
            mRestoreButton.setClickable(false);
            mRestoreButton.setText(R.string.restore_action);
            mBackButton.setClickable(false);
            mRestoreButton.setBackground(null);
            mBackButton.setBackground(null);
            findViewById(R.id.top_divider).setBackgroundColor(res.getColor
                    (R.color.message_list_header_text1_color_white_theme));
            findViewById(R.id.bottom_divider).setBackgroundColor(res.getColor
                    (R.color.message_list_header_text1_color_white_theme));
            mShowPassword.setTextColor(res.getColor(R.color.setup_wizard_gridview_provider_color));
            mShowPassword.setButtonDrawable(res.getDrawable(R.drawable.checkbox_selector_dark_bg));
        }else{
            mBackButton.setTextColor(res.getColorStateList(R.color.snc_button_text_selector));
            mRestoreButton.setTextColor(res.getColorStateList(R.color.snc_button_text_selector));
            mShowPassword.setTextColor(res.getColor(R.color.account_setup_label_text_white_theme));
            passwordPromptView.setTextColor(res.getColor(R.color.account_setup_label_text_white_theme));
            mEmailView.setTextColor(res.getColor(R.color.snc_restore_emailaddr_text_white_theme));
        }
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The indicator area is refreshed for the new orientation, as onCreate does for the
		// initial one.
		EmailUtility.updateIndicatorArea(this, newConfig.orientation);
	}

    @Override
    protected void onDestroy() {
        EmailLog.d("AccountSetupSncAccountsLogin", "onDestroy");
        // Removing the callback keeps Controller from calling into this finished activity.
        Controller.getInstance(this).removeResultCallback(mControllerCallback);
        if(mExchangeAccount) {
            // Stops a running account check so it does not commit settings after the screen is
            // gone.
            Utility.cancelTaskAndInterrupt(mAccountCheckTask);
            mAccountCheckTask = null;
        }
        super.onDestroy();
    }

	/**
	 * Create a progress dialog
	 * @param dialogText id selecting the message displayed in the progress dialog
	 */

	private void createProgressDialog(int dialogText){
	    mProgressDialog = new ProgressDialog(this);
        // The selector chooses only the message; every dialog is an indeterminate, non-cancelable
        // spinner.
        if(DIALOG_ID_NONE == dialogText) {
            mProgressDialog.setMessage
                    (getText(R.string.account_setup_snc_checking_additional_accounts));
        } else if(DIALOG_ID_EXCHANGE == dialogText) {
            mProgressDialog.setMessage
            (getText(R.string.account_setup_snc_server_restore_settings));
        }else {
            mProgressDialog.setMessage
            (getText(R.string.account_setup_snc_exchange_restore_settings));
        }
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        // The key listener consumes only the search key; every other key returns false and gets
        // default dialog handling.
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()  {
                    public boolean onKey(DialogInterface info, int keycode, KeyEvent keyevent) {
                        boolean bRet = false;
                        switch(keycode) {
                            case KeyEvent.KEYCODE_SEARCH:
                                EmailLog.d("AccountSetupSncAccountsLogin", "Ignore the Search Key request");
                                bRet = true;
                                break;
                            }
                        return bRet;
                    }
                }
            );

        // Shown at once; the response handlers or AccountCheckTask.onPostExecute dismiss it.
        mProgressDialog.show();
        EmailLog.d("AccountSetupSncAccountsLogin", "Created Progress dialog");
	}

	@Override
	public void onClick(View v) {
		// Back and restore each have two ids, the plain button and the wizard layout around it.
		switch(v.getId()){
		case R.id.left:
		case R.id.left_btn_layout:
			EmailLog.d("AccountSetupSncAccountsLogin", "User pressed back");
            if(mExchangeAccount) {
                Utility.cancelTaskAndInterrupt(mAccountCheckTask);
                mAccountCheckTask = null;
            }
			finish();
			break;
		case R.id.right:
		case R.id.right_btn_layout:
		    restoreAccount();
		    break;
		case R.id.show_password:
            showHidePassword(mShowPassword.isChecked());
            validateFields();
            break;
		}
	}

	/**
     * Show/hide the user password.
     */
    private void showHidePassword(boolean show) {
        // Switching between the visible-password and password variations shows or masks the text
        // without changing its content.
        if (show) {
            mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        String password = mPasswordView.getText().toString();
        // Places the cursor after the last character once the input type has changed.
        mPasswordView.setSelection(password.length());

        mPasswordView.invalidate();
    }

    /**
     * Enables the restore buttons only when a password has been entered.
     */
    private void validateFields() {
        // Only emptiness is checked here; the password itself is verified later by the server or
        // by AccountCheckTask.
        boolean valid = Utility.isTextViewNotEmpty(mPasswordView);
        onEnableProceedButtons(valid);
        AccountSettingsUtils.checkPasswordSpaces(this, mPasswordView);
    }
    private void onEnableProceedButtons(boolean enabled) {
    	mRestoreButton.setEnabled(enabled);
    	// The wizard arrow and layout are updated only when both were found in the inflated button
    	// layout.
    	if (SetupWizardHelper.isSetupWizardMode(this) && mRightButtonLayout != null && mRightArrow != null){
        	mRightArrow.setEnabled(enabled);
        	mRightButtonLayout.setEnabled(enabled);
    	}
    }

    /**
     * Restores Big4 accounts
     */

    private void restoreBig4Account() {
        // With no endpoint selected, nothing is sent and no dialog is shown.
        if(null == mUserEndpoint){
            EmailLog.e("AccountSetupSncAccountsLogin", "UserEndpoint is NULL");
        } else {
            // The spinner stays up until addUserAccountResponse dismisses it.
            createProgressDialog(DIALOG_ID_EXCHANGE);
            final String pass = mPasswordView.getText().toString();
            // The user name is logged as the privacy placeholder, not the real value.
            EmailLog.d("AccountSetupSncAccountsLogin", "EndpointName - "
                    +mUserEndpoint.getProvider()+" userName- "+EmailLog.LOG_PRIVACY
                    +" serviceList- "+mUserEndpoint.getSncServiceList());
            List<SncService> snService = mUserEndpoint.getSncServiceList();
            String provider = mUserEndpoint.getProvider();
            // The request runs in Controller; its result comes back through
            // ControllerResults.addUserAccountCallback.
            Controller.getInstance
                (this).addUserAccount(provider, mUserEndpoint.getUserName(), pass, snService,true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EmailLog.d("AccountSetupSncAccountsLogin", "onBackPressed");
        if (mExchangeAccount) {
            Utility.cancelTaskAndInterrupt(mAccountCheckTask);
            mAccountCheckTask = null;
        }
        finish();
    }

    /**
     * Both callbacks forward their arguments through runOnUiThread, because the handlers dismiss
     * and show dialogs and finish the activity.
     */
    class ControllerResults extends Controller.Result {
        @Override
        public void addUserAccountCallback(final Bundle status, final long accountId)
        {
            EmailLog.d("AccountSetupSncAccountsLogin", "addUserAccountCallback");
            runOnUiThread(new Runnable() {
                public void run() {
                    addUserAccountResponse(status, accountId);
                }
            });
        }

        @Override
        public void getUserProfileV2Callback(final Bundle status, final SncProfileV2 sncProfile)
        {
            EmailLog.d("AccountSetupSncAccountsLogin", "getUserProfileV2Callback");
            runOnUiThread(new Runnable() {
                public void run() {
                    getProfileV2Response(status, sncProfile);
                }
            });
        }
    }

    /**
     * Response for adding a user account into the SNC server.
     * After adding a user account, the user profile is requested from the server.
     * @param status - result of the operation
     * @param accountId - Id of the user account
     */

    private void addUserAccountResponse(final Bundle status, final long accountId) {
        EmailLog.d("AccountSetupSncAccountsLogin", "addUserAccountResponse");
        // The dialog from restoreBig4Account is dismissed before the result is examined.
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // With a null status, only the dialog is dismissed and the screen stays open.
        if (null != status) {
            int resultCode = status.getInt("status_code");
            String errorMessage = status.getString("status_text");
            EmailLog.d("AccountSetupSncAccountsLogin", "addUserAccountCallback - resultCode :"+resultCode+
                    " errorMessage: " +errorMessage);
            // A status code of 0 counts as success. RESULT_OK is set now, and the profile request
            // that follows finishes the activity in getProfileV2Response.
            if (resultCode == 0) {
                setResult(RESULT_OK);
                createProgressDialog(DIALOG_ID_NONE);
                Controller.getInstance(this).getUserProfile(0);
            } else {

                // On failure, the server's status text is shown and the user stays on the screen
                // to correct the password.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.account_setup_snc_error);
                builder.setMessage(errorMessage);
                builder.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        }
    }

    /**
     * Response for get user profile 2. Puts in the corresponding bundles and sends an intent to
     * the parent activity which displays the proper layout
     * @param status - result of the operation
     * @param profile - profile containing all the exchange accounts
     */

    private void getProfileV2Response(Bundle status, SncProfileV2 profile) {
        EmailLog.d("AccountSetupSncAccountsLogin", "getProfileV2Response");
        // Dismisses the dialog opened before the profile request, including one opened by a retry.
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        final Intent data = new Intent();

        // With a null status, data carries no action but is still returned with RESULT_OK.
        if (null != status) {
            int resultCode = status.getInt("status_code");
            String errorMessage = status.getString("status_text");

            EmailLog.d("AccountSetupSncAccountsLogin", "getProfileV2Response - resultCode :"+
                    resultCode+" errorMessage: "+errorMessage);
            if (resultCode == 0) {
                if (null != profile) {
                    // The profile is kept in the shared static so that later Exchange restores
                    // started with actionRestoreExchangeAccounts can read their entry from it.
                    AccountSetupConstants.SncprofileV2 = profile;
                    EmailLog.d("AccountSetupSncAccountsLogin", "getProfileV2Response - resultCode :"+
                            resultCode+" errorMessage: "+errorMessage);

                    // An empty Exchange list sends the caller the all-accounts action and a
                    // non-empty one the Exchange-accounts action; a null profile also falls back
                    // to all accounts.
                    if(profile.getExchangeProfileList().isEmpty()) {
                        Toast.makeText(this, R.string.snc_no_eas_account_backup, Toast.LENGTH_LONG).show();
                        data.setAction("com.android.email.activity.setup.snc.actionDisplayAllAccounts");
                    } else {
                        SncExchangeProfileUtils.printSncProfile(profile);
                        data.setAction("com.android.email.activity.setup.snc.actionDisplayAllExchangeAccounts");
                    }
                } else {
                    EmailLog.d("AccountSetupSncAccountsLogin", "No Exchange Account Backed up from the SNC Server");
                    Toast.makeText(this, R.string.snc_no_eas_account_backup, Toast.LENGTH_LONG).show();
                    data.setAction("com.android.email.activity.setup.snc.actionDisplayAllAccounts");
                }
            } else {//error case
                EmailLog.e("AccountSetupSncAccountsLogin", "getProfileV2Response failure - "+errorMessage);
                // A retry reopens the spinner and returns without finishing, so this method runs
                // again when the next callback arrives.
                if(sRetryCount < 2) {//retrying
                    createProgressDialog(DIALOG_ID_NONE);
                    EmailLog.d("AccountSetupSncAccountsLogin", "Retrying to get the Exchange profile");
                    Controller.getInstance(this).getUserProfile(0);
                    sRetryCount++;
                    return;
                }
                //if reached here means some error which cannot be handled, show the error and load
                //up the layout
                Toast.makeText(this, getString(R.string.snc_no_exch_prof_server_err) + errorMessage,
                        Toast.LENGTH_LONG).show();
                data.setAction("com.android.email.activity.setup.snc.actionDisplayAllAccounts");
            }
        }
        //Send result back to the calling activity
        EmailLog.d("AccountSetupSncAccountsLogin", "Calling setresult ok ");
        setResult(RESULT_OK, data);
        finish();
     }


    /**
     * Response for get user profile 3. Stores the user endpoint list and sends an intent to
     * the parent activity which displays the proper layout
     */

    final void getProfileV3Response(Bundle status, List<SncUserEndpoint> list) {
        // Package-private so that ProfileV3Callback can call it. It follows the same flow as
        // getProfileV2Response but stores the endpoint list in
        // AccountSetupConstants.SncUserEndpointList and does not retry.
        EmailLog.d("AccountSetupSncAccountsLogin", "getProfileV3Response");
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        final Intent data = new Intent();
        // A null status or a non-zero code leaves data without an action; it is still returned
        // with RESULT_OK.
        if (null != status) {
            int resultCode = status.getInt("status_code");
            String errorMessage = status.getString("status_text");

            EmailLog.d("AccountSetupSncAccountsLogin", "getProfileV3Response - resultCode :"+
                    resultCode+" errorMessage: "+errorMessage);
            if (resultCode == 0) {
                if (null != list) {
                    AccountSetupConstants.SncUserEndpointList = list;
                    EmailLog.d("AccountSetupSncAccountsLogin", "getProfileV3Response - resultCode :"+
                            resultCode+" errorMessage: "+errorMessage);

                    // An empty endpoint list selects the all-accounts action, as a null list does.
                    if(list.isEmpty()) {
                        Toast.makeText( this, R.string.snc_no_eas_account_backup, Toast.LENGTH_LONG ).show();
                        data.setAction("com.android.email.activity.setup.snc.actionDisplayAllAccounts");
                    } else {
                        data.setAction("com.android.email.activity.setup.snc.actionDisplayAllExchangeAccounts");
                    }
                } else {
                    EmailLog.d("AccountSetupSncAccountsLogin", "No Account Backed up from the SNC Server");
                    Toast.makeText( this, R.string.snc_no_eas_account_backup, Toast.LENGTH_LONG ).show();
                    data.setAction("com.android.email.activity.setup.snc.actionDisplayAllAccounts");
                }
            }
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Helper function which calls the function to populate the setup data and then starts
     * an account validation process
     */

    private void restoreExchangeAccount() {
        EmailLog.d("AccountSetupSncAccountsLogin", "restoreExchangeAccount");
        // With no Exchange entry, nothing is started and only an error is logged.
        if(null == mExchangeInfo) {
            EmailLog.e("AccountSetupSncAccountsLogin", "mExchangeInfo is NULL");
        } else {
            SncExchangeProfileUtils.printSncExchangeinfo(mExchangeInfo);
            // populateSetupData builds the EAS URI from the typed password and sets mAccount to
            // null if that fails.
            populateSetupData(mExchangeInfo);
            if (null == mAccount) {
                showErrorDialog(getString(R.string.account_setup_restore_failed));
                return;
            }
            Account checkAccount = SetupData.getAccount();
            // The task's constructor opens the progress dialog, so the dialog appears on the UI
            // thread before the background work starts.
            mAccountCheckTask = (AccountCheckTask)new AccountCheckTask(this, checkAccount).execute();
        }
    }

    /**
     * AccountCheckTask task does two things:
     * 1. Validate the account
     * 2. If successful, save the account in the database
     *
     */

    private class AccountCheckTask extends AsyncTask<Void, Integer, MessagingException> {
        /**
         * Starts with only the INCOMING bit set, and nothing in the task changes it.
         */
        private int mMode = INCOMING;
        /**
         * This field hides the activity's mAccount inside the task; it is the account passed to
         * the constructor.
         */
        private Account mAccount;
        private String mStoreUri = null;
        private String mSenderUri = null;
        private Context mContext;

        public AccountCheckTask(Context context, Account checkAccount) {
            createProgressDialog(DIALOG_ID_ACCOUNTCHECK);
            mAccount = checkAccount;
            mContext = context;
            // Both URIs are read from the account in the constructor, on the UI thread, before the
            // background work starts.
            mSenderUri = checkAccount.getSenderUri(context);
            mStoreUri = checkAccount.getStoreUri(context);
        }

        @Override
        protected MessagingException doInBackground(Void... params) {
            // Stays 0 if checkSettings returns null. The final commit runs only when this value
            // equals one of the two success codes.
            int resultCode = 0;
            if((mMode & INCOMING) != 0) {
                // Cancellation is checked before each network stage. A cancelled AsyncTask does
                // not call onPostExecute, so a cancelled check leaves the screen unchanged.
                if (isCancelled())  return null;
                Bundle bundle = null;
                try {
                    Store store = Store.getInstance(mStoreUri, AccountSetupSncAccountsLogin.this, null);
                    // checkSettings reports its outcome in a bundle holding the validation code
                    // and, when known, the protocol version.
                    bundle = store.checkSettings();
                } catch (MessagingException me) {
                    EmailLog.dumpException("AccountSetupSncAccountsLogin", me);
                    // A thrown exception supplies its own type, so the -1 passed here is not used.
                    return getException(me, -1);
                }

                if(null != bundle) {
                    resultCode = bundle.getInt("validate_result_code");
                    // 7 and -1 are the results that count as a successful check
                    if (resultCode == MessagingException.SECURITY_POLICIES_REQUIRED || resultCode == MessagingException.NO_ERROR) {
                        final String protocolVersion =
                            bundle.getString("validate_protocol_version");
                        if (protocolVersion != null) {
                            mAccount.mProtocolVersion = protocolVersion;
                        }
                    } else {
                        // Any other code becomes an exception with a localized message, which
                        // onPostExecute shows.
                        return getException(null, resultCode );
                    }
                }
                EmailLog.d("AccountSetupSncAccountsLogin", "Result code  -- "+resultCode);
            }
            if((mMode & OUTGOING) != 0) {
                if (isCancelled())  return null;
                try {
                    // The sender is opened between two closes to exercise the connection, and the
                    // reported capabilities are stored on SetupData's account.
                    final Sender sender = Sender.getInstance(mContext, mSenderUri);
                    sender.close();
                    sender.open();
                    sender.close();
                    final String smtpCapabilities = sender.getSenderCapabilities();
                    Account acc = SetupData.getAccount();
                    acc.mHostAuthSend.mCapabilities = smtpCapabilities;
                } catch (MessagingException me) {
                    EmailLog.dumpException("AccountSetupSncAccountsLogin", me);
                    return getException(me, -1);
                }
            }
            // Settings are committed only when the check ended with one of the two success codes.
            if (resultCode == MessagingException.SECURITY_POLICIES_REQUIRED || resultCode == MessagingException.NO_ERROR) {
            	if(mExchangeAccount) {
	                mExchangeInfo.getExchangeMailSyncFlag();
	                // The contacts and calendar flags from the backup are passed to
	                // addSystemAccount below.
	                boolean contactsBackup =
	                        mExchangeInfo.getExchangeABSyncFlag();
	                boolean calendarBackup =
	                        mExchangeInfo.getExchangeCalSyncFlag();
	                SyncScheduleData mSyncData = new SyncScheduleData(
	                Account.DEFAULT_PEAK_START_MINUTE,
	                Account.DEFAULT_PEAK_END_MINUTE,
	                62,
	                -2,
	                -2,
	                0);
	                mAccount.setSyncScheduleData(mSyncData);
	                mAccount.setEmailAddress(mExchangeInfo.getExchangeEmail());
	                int numCalDefaultLookbackDays = 4;
	                mAccount.setCalendarSyncLookback(numCalDefaultLookbackDays);
	                mAccount.setSyncInterval(Account.CHECK_INTERVAL_PUSH);
	                mAccount.setSignature(getString(R.string.account_settings_signature_verizon_default_value));
	                mAccount.setDeletePolicy(Account.DELETE_POLICY_ON_DELETE);

	                // The display name is set to the email address set just above.
	                mAccount.setDisplayName(mAccount.getEmailAddress());

	                // Bit 0 is cleared and then set, so it always ends up on; for example, flags 6
	                // becomes 6 and then 7.
	                int newFlags = mAccount.getFlags() & ~1;
	                newFlags |= 1;
	                mAccount.setFlags(newFlags);

	                int days = mExchangeInfo.getExchangeDaysToSync();
	                Controller controller = Controller.getInstance(mContext);
	                // The backup's day count is converted to a lookback window by
	                // Controller.getSyncLookbackWindow.
	                mAccount.setSyncLookback(controller.getSyncLookbackWindow(days));

	                try {
	                    // The stored size text is parsed and only its low 8 bits are kept; for
	                    // example, "300" gives 300 & 0xFF = 44. Non-numeric or null text throws
	                    // and falls back to size 1 in the catch.
	                    byte syncSize =
	                            (byte)(Integer.parseInt(
	                                    mExchangeInfo.getExchangeMailSize()) & 0xFF);
	                    mAccount.setEmailSize(syncSize);
	                } catch (Exception exe) {
	                    EmailLog.dumpException("AccountSetupSncAccountsLogin", exe);
	                    mAccount.setEmailSize((byte) 1);
	                }

	                // The backup entry's order value is stored as the account's compatibility
	                // UUID.
	                mAccount.mCompatibilityUuid = mExchangeInfo.getOrder();

	                // Settings are saved to the database before the system account is added and
	                // the Exchange service is started.
	                AccountSettingsUtils.commitSettings(AccountSetupSncAccountsLogin.this, mAccount);
	                EmailLog.d("AccountSetupSncAccountsLogin","[ACCOUNT@LOGIN - SUCCESS - SETTINGS COMMITED INTO DB]");

	                String protocol = null;
	                //Update the Account Manager
	                controller.addSystemAccount(mContext, mAccount,
	                        true,
	                        contactsBackup, calendarBackup, true, true, protocol);
	                ExchangeUtils.startExchangeService(AccountSetupSncAccountsLogin.this);

	                // Lowers the stored EAS account count by one for this restored account.
	                SncSettingsPreference.setEasAccountsCount
	                (SncSettingsPreference.getEasAccountsCount()-1);
                } else {
                    // Setup the account with all of the known settings
                    mAccount.setDisplayName(mUserEndpoint.getDisplayName());
                    mAccount.setSenderName(mUserEndpoint.getUserName());
                    mAccount.setEmailAddress(mUserEndpoint.getUserName());
                    SyncScheduleData syncScheduleData = new SyncScheduleData(
                            Account.DEFAULT_PEAK_START_MINUTE, Account.DEFAULT_PEAK_END_MINUTE,
                            62, 15, -1, 0);
                    mAccount.setSyncScheduleData(syncScheduleData);
                    mAccount.setSignature(getString(R.string.account_settings_signature_verizon_default_value));
                    // Bit 0 of the flags is forced on, as in the Exchange branch.
                    int newFlags = mAccount.getFlags() & ~1;
                    newFlags |= 1;
                    mAccount.setFlags(newFlags);
                    mAccount.setEmailRetrieveSize(mAccount.
                            getDefaultEmailRetrieveSize(getApplicationContext()));
                    mAccount.mSyncLookback = 6;
                    mAccount.setEmailSize((byte) 3);
                    AccountSettingsUtils.commitSettings(AccountSetupSncAccountsLogin.this, mAccount);

                    // Records the address and the transport derived from the account type in the
                    // account stats log.
                    EmailAccountStats.logStats("email="
                            + mAccount.mEmailAddress
                            + " type="
                            + ServiceProvider
                                    .getTransportFromType(mAccount.mAccountType)
                            + " action=added");

                    //Add a new Account manager entry for the account
                    DatabaseUtils.addAccountToAccountManager(mContext, mAccount);
                    //Update the Mailbox list for the newly added Account
                    Controller.getInstance().updateMailboxList(mAccount.mId);
                }
            }
            // A null result tells onPostExecute that the check and the commit succeeded.
            return null;
        }

        @Override
        protected void onPostExecute(MessagingException result) {
            mProgressDialog.dismiss();
            // On success, RESULT_OK is returned and the screen closes. On error, the dialog shows
            // the message and the screen stays open so the password can be retyped.
            if (result == null) {
                setResult(RESULT_OK);
                finish();
            } else {
                final String message = result.getMessage();
                EmailLog.e("AccountSetupSncAccountsLogin", "errorMessage  -- "+message);
                showErrorDialog(message);
            }
        }
    }

    private MessagingException getException(MessagingException me, int resultcode) {
        EmailLog.d("AccountSetupSncAccountsLogin", "getException");
        int resultCode;
        // The exception's own type overrides resultcode. For example, getException(null, 97)
        // returns a new exception of type 97 carrying the maximum-devices message.
        if (me != null) {
            resultCode = me.getExceptionType();
        } else {
            resultCode = resultcode;
        }
        // For NO_ERROR, me is returned unchanged, which is null when called with null.
        if (resultCode != MessagingException.NO_ERROR) {
            int id;
            switch (resultCode) {
                case MessagingException.TLS_REQUIRED:
                    id = R.string.account_setup_failed_tls_required;
                    break;
                case MessagingException.AUTH_REQUIRED:
                    id = R.string.account_setup_failed_auth_required;
                    break;
                case MessagingException.AUTHENTICATION_FAILED:
                    id = R.string.account_setup_failed_dlg_auth_message;
                    break;
                case 20:
                    id = R.string.server_no_response;
                    break;
                case 73:
                    id = R.string.pop3_server_15min_restriction;
                    break;
                case 74:
                    id = R.string.account_setup_failed_dlg_certificate_message;
                    break;
                case 77:
                    id = R.string.account_setup_failed_check_credentials_message;
                    break;
                case 97:
                    id = R.string.account_setup_fail_maximum_devices;
                    break;
                // Codes not listed get the generic restore-failed text.
                default:
                    id = R.string.account_setup_restore_failed;
            }
            final String errorMessage = getString(id);
            EmailLog.e("AccountSetupSncAccountsLogin", "errorMessage  -- "+errorMessage);
            me = new MessagingException(resultCode, errorMessage);

        }
        return me;
    }

    private void populateSetupData(final SncExchangeInfo exchangeInfo) {
        EmailLog.d("AccountSetupSncAccountsLogin", "populateSetupData");
        // Initializes the shared SetupData and takes its account, so the URIs below land on the
        // account AccountCheckTask later reads through SetupData.getAccount.
        SetupData.init(1);
        mAccount = SetupData.getAccount();
        URI uri = null;
        try {
            uri = getUri();
        } catch (Exception e) {
            EmailLog.dumpException("AccountSetupSncAccountsLogin", e);
            mAccount = null;
            return;
        }
        EmailLog.d("AccountSetupSncAccountsLogin", "getURI  = "+EmailLog.LOG_PRIVACY);
        // The same EAS URI serves as both the store URI and the sender URI.
        mAccount.setStoreUri(this, uri.toString());
        mAccount.setSenderUri(this, uri.toString());

        SetupData.setAccount(mAccount);
        int accountType = ServiceProvider.makeType(1, 1);
        SetupData.setAccountType(accountType);
    }

    private URI getUri() throws URISyntaxException, NullPointerException {
        final boolean sslRequired = mExchangeInfo.getExchangeSecureFlag();
        final boolean trustCertificates = mExchangeInfo.getExchangeVerifyCertFlag();
        String userName;
        String scheme;

        // SSL with certificate trust gives "eas+ssl+trustallcerts", SSL alone gives "eas+ssl+",
        // and no SSL gives plain "eas".
        if(sslRequired) {
            if(trustCertificates) {
                scheme = "eas+ssl+trustallcerts";
            }
            else {
                scheme = "eas+ssl+";
            }
        } else scheme = "eas";

        userName = mExchangeInfo.getExchangeDomain() +"\\"+ mExchangeInfo.getExchangeUser();

        if (userName.startsWith("\\")) {
            userName = userName.substring(1);
        }

        // The password comes from the field as typed; it is embedded in the URI's user info after
        // a colon.
        final String userInfo = userName + ":" + mPasswordView.getText();
        final String host = mExchangeInfo.getExchangeServer();
        String path;

        SetupData.debugString();
        path = null;

        // Port 0 and no path, query or fragment are used. This multi-argument URI constructor
        // quotes characters not legal in user info, such as spaces in the password.
        final URI uri = new URI(scheme, userInfo, host, 0, path, null, null);

        return uri;
    }

    /**
     * A cancelable alert with a single OK button that only dismisses it; the activity stays open.
     */
    private void showErrorDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.account_setup_snc_error);
        builder.setCancelable(true);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Uses the exchange flag to determine which type of account is being restored
     */
    private void restoreAccount() {
        // Called from both restore controls and from the IME Done action.
        if(mExchangeAccount) {
            restoreExchangeAccount();
        } else {
            restoreBig4Account();
        }
    }


}
