/*
 * Hosts the server-settings step of account setup inside a fragment and drives it forward. The
 * static launch helpers build the intent and set the shared static settings-mode flag, and
 * onCreate wires the fragment, the action bar buttons and the option controller. The done button
 * runs a duplicate-account lookup on a worker thread, then shows a duplicate dialog, sends Gmail
 * addresses to an OAuth activity, or asks the fragment to proceed. Proceeding adds a
 * settings-check fragment whose outcome returns through onCheckSettingsComplete, which finishes,
 * creates the account through the controller, or goes through toLogin. OAuth results arrive in
 * onActivityResult, and onOauthLoginSuccess stores the tokens in the account's host auths before
 * advancing the fragment.
 */
package com.velberia.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.email.R;
import com.android.email.activity.setup.AccountSetupBasics;
import com.android.emailcommon.provider.Account;
import com.email.sdk.provider.Account2;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Credential;
import com.android.email.EmailApplication;
import com.velberia.email.activity.ActivityHelper;
import com.android.email.activity.UiUtilities;
import com.velberia.email.mail.store.GmailProxy;
import com.android.email.service.EmailServiceUtils;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.LoginStatusEvent;
import com.android.emailcommon.VendorPolicyLoader;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.velberia.mail.utils.Utils;
import com.velberia.mailstat.EventId;
import com.velberia.special.GmailHandle;
import com.velberia.special.OauthInfo;

import java.util.concurrent.Future;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.WpsAlertDialog;

public class AccountSetupServer extends AccountSetupActivity implements AccountServerBaseFragment.Callback,
        View.OnClickListener, GmailHandle.OauthCallback {
  /**
   * Intent extra keys read by this activity; OAUTH_FLAG is set to true only by oauthToSettings.
   */
  public static final String OAUTH_INFO = "oauth_info";
  public static final String OAUTH_FLAG = "oauth_flag";
  /**
   * Static, so the launch helpers set it before the activity exists and onCheckSettingsComplete
   * reads it later; the most recent launch decides it for every instance.
   */
  public static boolean mSettingsModle;
  AccountServerBaseFragment mFragment;
  /**
   * Mirrors the enabled state last pushed by the fragment through onEnableProceedButtons.
   */
  boolean mNextButtonEnabled;
  /* Default oauth flag is false, here we setting it when we doing login from oauth. */
  private boolean oauthFlag = false;
  private Button mNextButton;

  private static final String STATE_STARTED_AUTODISCOVERY = "AccountSetupExchange.StartedAutoDiscovery";
  private EmailServiceUtils.EmailServiceInfo mServiceInfo;
  private boolean mStartedAutoDiscovery;
  private AccountSetupOptionsController mAccountSetupOptionsController;

  private boolean mIsFromBill;

  /**
   * Pending duplicate-account lookup started by the done button; onDestroy cancels it if it is
   * still running.
   */
  private Future mCheckDuplicateFuture;

  @SuppressWarnings("null")
  public static void actionIncomingSettings(Activity fromActivity, SetupData setupData, VendorPolicyLoader.Provider providerFromXml,
                                            boolean isSettingsModle, boolean isFromBill) {
    // Delegates with isForceExchange false, so the launched intent carries no account_type extra.
    actionIncomingSettings(fromActivity, setupData, providerFromXml, isSettingsModle, isFromBill, false);
  }

  public static void actionIncomingSettings(Activity fromActivity, SetupData setupData, VendorPolicyLoader.Provider providerFromXml,
                                            boolean isSettingsModle, boolean isFromBill, boolean isForceExchange, int acctType) {
    final Intent i = createIncomingSettingsIntent(fromActivity, setupData, providerFromXml, isSettingsModle, isFromBill);
    i.putExtra("force_exchange", isForceExchange);
    // Only this overload adds account_type; every other launch path leaves that extra absent.
    i.putExtra("account_type", acctType);
    fromActivity.startActivity(i);
  }

  @SuppressWarnings("null")
  public static void actionIncomingSettings(Activity fromActivity, SetupData setupData, VendorPolicyLoader.Provider providerFromXml,
                                            boolean isSettingsModle, boolean isFromBill, boolean isForceExchange) {
    final Intent i = createIncomingSettingsIntent(fromActivity, setupData, providerFromXml, isSettingsModle, isFromBill);
    i.putExtra("force_exchange", isForceExchange);
    fromActivity.startActivity(i);
  }

  /**
   * Started for result with request code 1 and no forwarded result. With OAUTH_FLAG set,
   * cancelling returns RESULT_CANCELED to the caller, and a successful check in settings mode goes
   * through toLogin instead of finishing.
   */
  public static void oauthToSettings(Activity fromActivity, SetupData setupData, boolean isSettingsModle, boolean isFromBill, OauthInfo oauthInfo) {
    final Intent i = new Intent(fromActivity, AccountSetupServer.class);
    AccountSetupServer.mSettingsModle = isSettingsModle;
    i.putExtra("com.android.email.setupdata", setupData);
    i.putExtra(OAUTH_FLAG, true);
    i.putExtra(OAUTH_INFO, oauthInfo);
    i.putExtra("is_from_bill", isFromBill);
    fromActivity.startActivityForResult(i, 1);
  }

  /**
   * Create the login settings intent
   */
  public static Intent createIncomingSettingsIntent(Context ctx, SetupData setupData, VendorPolicyLoader.Provider providerFromXml, boolean isSettingsModle, boolean isFromBill) {
    final Intent i = new Intent(ctx, AccountSetupServer.class);
    // Side effect on the static flag shared by all instances, made before the activity is started.
    AccountSetupServer.mSettingsModle = isSettingsModle;
    if (providerFromXml != null) {
      Bundle bundle = new Bundle();
      bundle.putSerializable("CONFIG_PROVIDER", providerFromXml);
      i.putExtras(bundle);
    }
    // With this flag the result this activity sets is delivered to the activity that started the
    // caller, so callers launch it with plain startActivity, as the overloads above do.
    i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

    i.putExtra("com.android.email.setupdata", setupData);
    i.putExtra("is_from_bill", isFromBill);
    return i;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initActionBar();
    ActivityHelper.debugSetWindowFlags(this);
    // Paired with remove in onDestroy.
    AccountSetupEng.getInstance().push(this);
    // Looks up the service from the receive host auth's protocol, creating that host auth if it is
    // absent; a null service info skips the autodiscovery block below.
    mServiceInfo = EmailServiceUtils.getServiceInfo(this,
            mSetupData.getAccount().getOrCreateHostAuthRecv(this).mProtocol);
    setContentView(R.layout.account_setup_server);
    // The layout must hold a fragment with id setup_fragment that is an AccountServerBaseFragment;
    // any other type fails here with ClassCastException.
    mFragment = (AccountServerBaseFragment) getSupportFragmentManager().findFragmentById(R.id.setup_fragment);
    // The fragment reports input changes and proceed requests back through this callback.
    mFragment.setCallback(this);

    mNextButton = (Button) UiUtilities.getView(this, R.id.next);
    mNextButton.setOnClickListener(this);
    View previousButton = UiUtilities.getView(this, R.id.previous);
    previousButton.setOnClickListener(this);

    if (mServiceInfo != null && mServiceInfo.usesAutodiscover) {
      // restore the account setup from exchange.
      mStartedAutoDiscovery = false;
      if (savedInstanceState != null) {
        mStartedAutoDiscovery = savedInstanceState.getBoolean(STATE_STARTED_AUTODISCOVERY);
      }
      // Autodiscover is never started from here.
      mStartedAutoDiscovery = true;
      if (false) {
        startAutoDiscover();
      }
    }

    // Read before the controller is built because the controller receives it.
    mIsFromBill = getIntent().getBooleanExtra("is_from_bill", false);
    mAccountSetupOptionsController = new AccountSetupOptionsController(this, mSetupData, mIsFromBill);

    oauthFlag = getIntent().getBooleanExtra(OAUTH_FLAG, false);
  }

  private void initActionBar() {
    View actionBar = LayoutInflater.from(this).inflate(R.layout.contact_list_action_bar, null);
    ActionBar temp = AccountSetupServer.this.getAppCompatActionBar();
    Utils.setActionBarBigTitleDisable(temp);
    // button2 is the done action and button1 the cancel action; both route to onClick.
    Button btn = actionBar.findViewById(android.R.id.button2);
    btn.setText("");
    if (Utils.isDarkMode()){
      btn.setBackgroundResource(R.drawable.ic_done_selector_dark);
    }else {
      btn.setBackgroundResource(R.drawable.ic_done_selector);
    }
    btn.setOnClickListener(this);

    btn = actionBar.findViewById(android.R.id.button1);
    btn.setOnClickListener(this);
    TextView tv = actionBar.findViewById(android.R.id.title);
    tv.setText(getResources().getString(R.string.account_settings_servers));
    // Only the custom-view display option is switched on, so the inflated bar replaces the default
    // title layout.
    temp.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM, androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
    temp.setCustomView(actionBar, new androidx.appcompat.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    temp.setTitle(getResources().getText(R.string.contact_list_title));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    AccountSetupEng.getInstance().remove(this);
    mAccountSetupOptionsController = null;
    // cancel(true) interrupts the lookup thread if it is still running when the activity goes
    // away.
    if (mCheckDuplicateFuture != null && !mCheckDuplicateFuture.isCancelled() && !mCheckDuplicateFuture.isDone()) {
      mCheckDuplicateFuture.cancel(true);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case android.R.id.button2:

        // Runs only when the fragment's repeat validation reports true. It copies the email from
        // the fragment into the account, looks up duplicates off the main thread, and posts the
        // decision back to the main thread because the decision shows dialogs or advances the
        // fragment.
        final AccountSetupServerFragment.ValidRepeatCall callBack = new AccountSetupServerFragment.ValidRepeatCall() {
          @Override
          public void validIsOk(boolean isOk) {
            if (isOk) {
              Account account = mSetupData.getAccount();
              if (mFragment instanceof AccountSetupServerFragment) {
                account.setEmailAddress(((AccountSetupServerFragment) mFragment).getEmailAddress());
              }
              final String email = account.getEmailAddress();

              mCheckDuplicateFuture = ThreadPoolUtil.getCommonThreadPool().submit(new Runnable() {
                @Override
                public void run() {
                  Thread.currentThread().setName("AccountSetupServer:Check Duplicate Thread");
                  // A non-empty result means another account already uses this email with this
                  // account type; null or empty means none was found.
                  final String duplicateAccount = Utility.findExistingAccount(EmailApplication.getInstance().getApplicationContext(),
                          email, account.mType);
                  Utility.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                      // The cast holds because the callback is only handed over when mFragment is
                      // an AccountSetupServerFragment. The duplicate dialog appears only outside
                      // settings mode; in settings mode a match is ignored.
                      if (!((AccountSetupServerFragment) mFragment).mSettingsMode && !TextUtils.isEmpty(duplicateAccount)) {
                        DuplicateAccountDialogFragment dialogFragment =
                                DuplicateAccountDialogFragment.newInstance(email);
                        dialogFragment.showAllowingStateLoss(getSupportFragmentManager(), "DuplicateAccountDialogFragment");
                      } else {
                        // A Gmail address goes to OAuth only when the account is not already OAuth
                        // and its account type is 0; every other case lets the fragment proceed.
                        if (GmailProxy.isGmail(email)) {
                          if (!account.isOAuthAccount()
                                  && account.getAccountType(getBaseContext()) == 0) {
                            // When the global switch is on but this address has no proxy enabled,
                            // the user is asked first; both answers still start OAuth and differ
                            // only in the saved proxy setting.
                            if (GmailProxy.isGmailAndGlobalSwitchOn(email) && !GmailProxy.isProxyEnable(email)) {
                              showConfirmDialogForUsingGmailProxy(email);
                            } else {
                              startGmailOauth(email, mIsFromBill);
                            }
                          } else {
                            mFragment.onNext();
                          }
                        } else {
                          mFragment.onNext();
                        }
                      }
                    }
                  });
                }
              });
            }
          }
        };

        // For any other fragment type the done button does nothing.
        if (mFragment instanceof AccountSetupServerFragment) {
          final AccountSetupServerFragment fragment = (AccountSetupServerFragment) mFragment;
          fragment.validRepeatAccountCall(callBack);
        }

        break;

      case android.R.id.button1:
        // Only an OAuth launch reports a cancel result to its caller; the missing break is
        // harmless because this is the last case.
        if (oauthFlag) {
          setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
  }

  /**
   * Each answer records its own analytics event and saves the proxy choice before OAuth starts.
   */
  private void showConfirmDialogForUsingGmailProxy(final String email) {
    new WpsAlertDialog.Builder(this).setTitle(R.string.prompt_title).setMessage(
            R.string.gmail_login_confirm_to_use_proxy).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        KingsoftAgent.onEventHappened("WPSMAIL_GMAIL_OP_0C");
        GmailProxy.setProxyEnable(true);
        startGmailOauth(email, mIsFromBill);
      }
    })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                KingsoftAgent.onEventHappened("WPSMAIL_GMAIL_OP_0D");
                GmailProxy.setProxyEnable(false);
                startGmailOauth(email, mIsFromBill);
              }
            }).create().show();
  }

  /**
   * Request code 1 is handled by the Gmail branch of onActivityResult, which treats result code 1
   * as success and 3 as failure carrying an error extra.
   */
  public void startGmailOauth(String email, boolean isFromBill) {
    KingsoftAgent.onEventHappened("WPSMAIL_GMAIL_OP_0E");
    final Intent intent = new Intent(AccountSetupServer.this, OAuthAuthenticationActivity.class);
    intent.putExtra("email_address", email);
    intent.putExtra("provider", "Gmail");
    intent.putExtra("from_add_account", false);
    intent.putExtra("is_from_bill", isFromBill);
    startActivityForResult(intent, 1);
  }

  /**
   * Request code 2 is handled in onActivityResult, where only failure and cancel are logged and
   * success takes no action there.
   */
  public void startOutLookOauth(String email, boolean isFromBill) {
    KingsoftAgent.onEventHappened("WPSMAIL_OUTLOOK_OP_08");
    final Intent intent = new Intent(AccountSetupServer.this, OAuthAuthenticationActivity.class);
    intent.putExtra("email_address", email);
    intent.putExtra("provider", "OutLook");
    intent.putExtra("from_add_account", false);
    intent.putExtra("is_from_bill", isFromBill);
    startActivityForResult(intent, 2);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back finishes the activity; false is returned for every key, so the event is never reported
    // as consumed.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
    }
    return false;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved so that a recreated activity can read it in onCreate.
    outState.putBoolean(STATE_STARTED_AUTODISCOVERY, mStartedAutoDiscovery);
  }

  private void startAutoDiscover() {
    mStartedAutoDiscovery = true;

    // The started flag is already set, so a disallowed autodiscovery is marked as started and not
    // retried.
    if (!mSetupData.isAllowAutodiscover()) {
      return;
    }
    final Account account = mSetupData.getAccount();
    final String email = account.mHostAuthRecv == null ? null
            : account.mHostAuthRecv.mLogin;
    // A missing receive host auth gives a null email, so the check is skipped; with a host auth
    // present, a null password also skips it.
    final String password = account.mHostAuthRecv == null ? ""
            : account.mHostAuthRecv.mPassword;
    if (email != null && password != null) {
      // 4: autodiscover check mode
      onProceedNext(4, mFragment);
    }
  }

  // AccountServerBaseFragment Callbacks

  /**
   * Starts checking the settings of the given fragment.
   */
  @Override
  public void onProceedNext(int checkMode, final AccountServerBaseFragment target) {
    // The checker is added by tag without a container, runs headless, and reports back through
    // onCheckSettingsComplete.
    final AccountCheckSettingsFragment checkerFragment =
            AccountCheckSettingsFragment.newInstance(checkMode, target);

    Bundle bundle = new Bundle();
    bundle.putBoolean("is_from_bill", mIsFromBill);
    checkerFragment.setArguments(bundle);

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.add(checkerFragment, "AccountCheckStgFrag");
    // Placed on the back stack so the checker transaction can be popped as a unit.
    transaction.addToBackStack("back");
    try {
      // Committing with state loss lets the check start even after onSaveInstanceState; if the
      // commit still throws, the exception is only logged and no check starts.
      transaction.commitAllowingStateLoss();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
    // Result is reported back via the callback, below
  }

  /**
   * Called by AccountServerBaseFragment when making changes to input fields
   */
  @Override
  public void onEnableProceedButtons(boolean enable) {
    // The fragment calls this on each input change, so the next button always reflects the
    // fragment's latest validity.
    mNextButtonEnabled = enable;
    mNextButton.setEnabled(enable);
  }

  // AccountCheckSettingsFragment Callbacks

  /**
   * Called by AccountCheckSettingsFragment when checking settings is complete
   */
  @Override
  public void onCheckSettingsComplete(int result, SetupData setupData) {
    // Each check result replaces mSetupData, so later steps read the checked copy.
    mSetupData = setupData;
    // Only result 0 acts; any other result leaves the screen unchanged.
    if (result == 0) {
      try {
        // In settings mode an OAuth launch creates the account through toLogin while a plain edit
        // just finishes; outside settings mode login success is recorded before the account is
        // created.
        if (mSettingsModle) {
          if (oauthFlag) {
            toLogin(setupData);
          } else {
            finish();
          }
        } else {
          KingsoftAgent.onEventHappened("WPSMAIL_L49");
          KingsoftAgent.onEventHappened("WPSMAIL_L8D");
          KsoStatProxy.getInstance().onEventHappened(
                  new LoginStatusEvent("login",
                          "success",
                          setupData.getAccount().getDomain(),
                          EventId.emptyString));
          KingsoftAgent.recordLoginSuccess();

          // Null after onDestroy, so a late result creates nothing.
          if (mAccountSetupOptionsController != null) {
            mAccountSetupOptionsController.createAccount(this, mSetupData, mIsFromBill);
          }
        }
      } catch (IllegalStateException e) {
        // Fragment or activity state errors during creation are logged and the screen stays open.
        e.printStackTrace();
      }
    }
  }

  public void toLogin(SetupData setupData) {
    // Set default scheduling features
    Account account = setupData.getAccount();
    // The account is marked non-temporary and given protocol defaults before creation so the
    // stored account includes them.
    account.setTemporary(false);
    AccountSetupBasics.setDefaultsForProtocol(this, account);
    // A fresh controller built from the given setup data, independent of the field used by the
    // normal path.
    AccountSetupOptionsController accountSetupOptionsController = new AccountSetupOptionsController(this, setupData, mIsFromBill);
    accountSetupOptionsController.createAccount(this, setupData, mIsFromBill);
    // The Microsoft check comes first, so the Gmail event is recorded only for accounts that are
    // neither Outlook-domain nor Microsoft type.
    if (Utils.isOutlookDomainsMail(account.getEmailAddress()) || Account.isMicrosofMailType(account.mType)) {
      KingsoftAgent.onEventHappened("WPSMAIL_OPT3C");
    } else {
      if (GmailProxy.isGmail(account.getEmailAddress()) || account.mType == Account2.TYPE_GMAIL) {
        KingsoftAgent.onEventHappened("WPSMAIL_OPT2A");
        KsoStatProxy.getInstance().onEventHappened(
                new LoginStatusEvent("oauth", "success",
                        "gmail", EventId.emptyString));
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1) {
      if (resultCode == 1) {
        // On success the token data goes to GmailHandle with this activity as its OAuth callback;
        // a success without data is ignored.
        if (data != null) {
          KingsoftAgent.onEventHappened("WPSMAIL_GMAIL_OP_0F");
          GmailHandle.onOauthTokenLoaded(data, null, this);
        }
      } else if (resultCode == 3) {
        if (data != null) {
          KingsoftAgent.onEventHappened("WPSMAIL_GMAIL_OP_10");
          LogUtils.w("GmailProxy",
                  "Gmail OAuth Failed with error: " + data.getStringExtra("result_oauth_failure_error"),
                  new Object[0]);
        }
      } else if (resultCode == Activity.RESULT_CANCELED) {
        KingsoftAgent.onEventHappened("WPSMAIL_GMAIL_OP_11");
        LogUtils.w("GmailProxy", "Gmail OAuth Canceled", new Object[0]);
      }
    } else if (requestCode == 2) {
      if (resultCode == 3) {
        if (data != null) {
          LogUtils.w("GmailProxy",
                  "OutLook OAuth Failed with error: " + data.getStringExtra("result_oauth_failure_error"),
                  new Object[0]);
        }
      } else if (resultCode == Activity.RESULT_CANCELED) {
        LogUtils.w("GmailProxy", "OutLook OAuth Canceled", new Object[0]);
      }
    }
    else if (requestCode == 3) {
      if (resultCode == Activity.RESULT_CANCELED) {
        mAccountSetupOptionsController.saveAccountAndFinish(this, false);
      } else {
        mAccountSetupOptionsController.saveAccountAndFinish(this, true);
      }
    }
  }

  @Override
  public void onOauthLoginSuccess(OauthInfo oauthInfo) {
    // The fragment's activity serves as the context for creating the host auth and credential.
    FragmentActivity activity = mFragment.getActivity();
    Credential credential = mSetupData.getAccount().getOrCreateHostAuthRecv(activity).getOrCreateCredential(activity);
    credential.mProviderId = "Gmail";
    credential.mAccessToken = oauthInfo.getAccessToken();
    credential.mRefreshToken = oauthInfo.getRefreshToken();
    // Expiry is absolute milliseconds: expiresIn 3600 at time T gives T + 3,600,000; the 1000L
    // keeps the product in long arithmetic.
    credential.mExpiration = System.currentTimeMillis()
            + oauthInfo.getExpiresIn() * 1000L;

    // The send host auth gets the same Credential object as the receive host auth, so both carry
    // the same tokens.
    mSetupData.getAccount().getOrCreateHostAuthSend(activity).mCredential = credential;
    // 0x10: OAuth flag of the outgoing host auth
    mSetupData.getAccount().getOrCreateHostAuthSend(activity).mFlags |= HostAuth.FLAG_OAUTH;
    // The fragment continues setup once the tokens are stored.
    mFragment.onNext();
  }
}
