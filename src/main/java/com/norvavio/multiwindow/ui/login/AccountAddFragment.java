/*
 * Presents the add-account screen, a grid of mail-provider entries. A click records a statistics
 * event, checks network availability and then navigates to either the generic login destination or
 * the OAuth login destination with provider-specific extras. When the view is created it sets up
 * the title bar and gates account setup behind a privacy-policy dialog and a necessary-authority
 * declaration page. Once both are passed, initAccount requests notification permission and
 * preloads providers on a background executor. Results from the OAuth destination and from the
 * declaration page all reach handleLoginResult, keyed by a source code of 1, 2 or 101.
 * isCheckAuthority and declareStarted survive recreation through saved state.
 */
package com.norvavio.multiwindow.ui.login;

import android.Manifest;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.email.R;
import com.velberia.email.EmailApplication;
import com.velberia.email.retrofit.NetworkUtils;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.email.statistics.event.PageViewEvent;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.mail.utils.AsyncExecutors;
import com.velberia.mailstat.EventId;
import com.norvavio.multiwindow.ui.BaseFragment;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import miuix.appcompat.app.AlertDialog;

import observer.SafeObserver;
import com.norvavio.multiwindow.arch.OnFragmentResult;
import navoptions.NavArgsFactory;

import com.velberia.email.activity.setup.DomainHelper;
import com.velberia.email.activity.setup.PermissionDialogUtil;
import com.velberia.email.activity.setup.KidsPrivacy;
import com.velberia.email.activity.setup.NetCheckDialogFragment;
import com.velberia.email.statistics.event.LoginStatusEvent;
import com.velberia.mail.preferences.MailPrefs;

import logging.Logger2;

import prefs.AccountPrefs;

import com.norvavio.multiwindow.utils.BundleUtils;

import viewmodel.AppViewModel;

/**
 * Handles clicks for every provider entry itself, so each entry view is registered with this
 * fragment as its listener rather than with its own lambda.
 */
public class AccountAddFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Taken from the arguments and passed on unchanged to the login destination by navigateToLogin
     * when present.
     */
    private AccountAuthenticatorResponse accountAuthenticatorResponse;
    private Dialog kidsCheckDialog = null;
    /**
     * When non-null, navigateToLogin sends FLOW_MODE 1 with this type; when null it sends
     * FLOW_MODE 8.
     */
    private String accountType;
    /**
     * One-shot flag read from the arguments; onResume clears it before showing the kids privacy
     * dialog.
     */
    private boolean isCheckKids = false;
    /**
     * Guards launchAccountPicker so the declaration page is launched at most once until onCreate
     * clears it after a locale change.
     */
    private boolean isCheckAuthority = false; // 是否已申请授权
    /**
     * Set after a launch attempt, even when no declaration intent was available, and carried
     * across recreation in saved state.
     */
    private boolean declareStarted = false;
    /**
     * Registered in onCreate, because AndroidX requires registration before the fragment is
     * started; every result it delivers reaches handleLoginResult tagged 101.
     */
    private ActivityResultLauncher<Intent> oauthLauncher;
    private AlertDialog signInDialog;
    private AlertDialog privacyDialog;
    private AppViewModel accountViewModel;

    /**
     * 提前初始化Provider
     */
    private static class InitAccountTask implements Runnable {
        @Override
        public void run() {
            // Uses the application context, so the background task holds no reference to this
            // fragment or its activity.
            Context context = EmailApplication.getInstance().getApplicationContext();
            try {
                preload.ProviderPreloader.preload(context);
            } catch (IOException e) {
                // A failed preload is only printed; StartupInitializer.init still runs afterwards.
                e.printStackTrace();
            }
            startup.StartupInitializer.init(context);
        }
    }

    /**
     * Runs only after the declaration page has succeeded or authority was already granted; the
     * permission request stays on the calling thread, and only the provider warm-up moves to the
     * executor.
     */
    private void initAccount() {
        requestNotificationPermission();
        // 在后台提前初始化Provider
        AsyncExecutors.getExecutor().execute(new AccountAddFragment.InitAccountTask());
    }

    /**
     * Called from onDestroyView; nulling each field makes the next office click build a fresh
     * sign-in dialog instead of reusing one tied to a destroyed view.
     */
    private void dismissDialogs() {
        // 关闭登录选择对话框
        if (null != signInDialog) {
            if (signInDialog.isShowing()) {
                signInDialog.dismiss();
            }
            signInDialog = null;
        }

        // 关闭儿童隐私合规中心弹窗
        if (kidsCheckDialog != null) {
            if (kidsCheckDialog.isShowing()) {
                kidsCheckDialog.dismiss();
            }
            kidsCheckDialog = null;
        }

        // 关闭隐私政策框
        if (null != privacyDialog) {
            if (privacyDialog.isShowing()) {
                privacyDialog.dismiss();
            }
            privacyDialog = null;
        }
    }

    /**
     * Asks at most once per stored preference: the requested flag is set only when a request is
     * actually issued on API 33 or higher. If the permission is already granted, the flag stays
     * false and the check repeats on the next call.
     */
    private void requestNotificationPermission() {
        AccountPrefs accountPrefs = AccountPrefs.getInstance(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !accountPrefs.isNotificationPermissionRequested()) {
            final Activity activity = getActivity();
            if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
                accountPrefs.setNotificationPermissionRequested(true);
            }
        }
    }

    private void setupTitleBar() {
        setTitle(R.string.account_add_title);
        setStartIconVisible(false);
        setTitleMargin();
        setTitleResizable();
        // Observing with the view lifecycle owner ends the observation when the view is destroyed,
        // so a recreated view registers afresh.
        accountViewModel.getAccounts().observe(getViewLifecycleOwner(), new SafeObserver<Object>() {
            @Override
            protected void onValueChanged(Object value) {
                updateStartIcon((List) value);
            }

            protected void updateStartIcon(List value) {
                // The start icon is only ever shown here, never hidden again; an empty or null
                // list leaves it in the hidden state set above.
                if (value != null && value.size() > 0) {
                    setStartIconVisible(true);
                    setTitleMargin();
                }
            }
        });
    }

    private void showNetCheckDialog() {
        // Skipped when the activity is missing or finishing; commitAllowingStateLoss lets the
        // dialog be added even after state was saved.
        if (thisActivity != null && !thisActivity.isFinishing()) {
            NetCheckDialogFragment fragment = NetCheckDialogFragment.newInstance();
            FragmentManager manage = getChildFragmentManager();
            FragmentTransaction transaction = manage.beginTransaction();
            transaction.add(fragment, "NetCheckDialogFragment");
            transaction.commitAllowingStateLoss();
        }
    }

    private void initData() {
        // The callback forwards the raw ActivityResult; the tag 101 is applied in
        // handleOauthResult.
        oauthLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            handleOauthResult(result);
        });
    }

    /**
     * Builds the intent for the create-account action; the type travels under FLOW_ACCOUNT_TYPE,
     * the same key onCreate reads into accountType.
     */
    public static Intent createAccountIntent(String type) {
        Intent action = new Intent();
        action.putExtra("FLOW_ACCOUNT_TYPE", type);
        action.setAction("com.android.email.CREATE_ACCOUNT");
        return action;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    public int getActionBarBackgroundDrawableResID() {
        return R.drawable.action_bar_bg_gray;
    }

    /**
     * The activity-scoped AppViewModel shares its accounts list with the activity, and
     * setupTitleBar reads this field, so it must be assigned before the view is created.
     */
    @Override
    protected void initBundleViewModel(Consumer consumer) {
        accountViewModel = getActivityViewModel(AppViewModel.class);
    }

    private void onQqClick() {
        // The click is tracked before the network check, so an offline tap is still counted,
        // unlike in onProviderClick.
        statistics.StatisticsTracker.getInstance().track(new PageClickEvent("logo", "logo", "qq"));
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetCheckDialog();
            return;
        }
        navigateToLogin(5);
    }

    /**
     * The network check comes first, so nothing is tracked offline. The switch only picks a
     * statistics label; a type it does not list, such as 5, is tracked nowhere here but still
     * navigates. Both 15 and 17 are logged as office.
     */
    private void onProviderClick(int providerType) {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetCheckDialog();
            return;
        }
        switch (providerType) {
            case 1:
                statistics.StatisticsTracker.getInstance().track(new PageClickEvent("logo", "logo", "163"));
                break;
            case 2:
                statistics.StatisticsTracker.getInstance().track(new PageClickEvent("logo", "logo", "126"));
                break;
            case 0:
                statistics.StatisticsTracker.getInstance().track(new PageClickEvent("logo", "logo", "other"));
                break;
            case 7:
                statistics.StatisticsTracker.getInstance().track(new PageClickEvent("logo", "logo", "hotmail"));
                break;
            case 11:
                statistics.StatisticsTracker.getInstance().track(new PageClickEvent("logo", "logo", "rediff"));
                break;
            case 8:
                statistics.StatisticsTracker.getInstance().track(new PageClickEvent("logo", "logo", "yahoo"));
                break;
            case 9:
                statistics.StatisticsTracker.getInstance().track(new PageClickEvent("logo", "logo", "mailru"));
                break;
            case 10:
                statistics.StatisticsTracker.getInstance().track(new PageClickEvent("logo", "logo", "yandex"));
                break;
            case 14:
                statistics.StatisticsTracker.getInstance().track(new PageClickEvent("logo", "logo", "exchange"));
                break;
            case 17:
                statistics.StatisticsTracker.getInstance().track(new PageClickEvent("logo", "logo", "office"));
                break;
            case 15:
                statistics.StatisticsTracker.getInstance().track(new PageClickEvent("logo", "logo", "office"));
                break;
            case 19:
                //icloud
                statistics.StatisticsTracker.getInstance().track(new PageClickEvent("logo", "logo", "icloud"));
                break;
        }
        navigateToLogin(providerType);
    }

    /**
     * Gmail goes through the OAuth destination with loginType 4 instead of the generic login
     * destination.
     */
    private void onGmailClick() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetCheckDialog();
            return;
        }
        statistics.StatisticsTracker.getInstance().track(new PageClickEvent("logo", "logo", "gmail"));
        Intent intent = new Intent();
        intent.putExtra("loginType", 4);
        intent.putExtra("email_address", "");
        intent.putExtra("provider", "Gmail");
        intent.putExtra("from_add_account", true);
        // Extras are merged into the shared data for OAuthAuthenticationFragment before
        // navigating, so the destination can read them when it starts.
        sharedViewModel.getShareData(OAuthAuthenticationFragment.class).mergeData(intent.getExtras());
        navigate(R.id.oauth_login, intent.getExtras(), NavArgsFactory.defaultOptionsBuilder().build());
        Bundle bundle = new Bundle();
        // EXTRA_FROM_KEY 1 marks this result as Gmail, both in the live callback and when
        // onFragmentRestoreResult replays it after recreation.
        bundle.putInt("EXTRA_FROM_KEY", 1);
        registerFragmentResult(R.id.oauth_login, new OnFragmentResult() {
            @Override
            protected void onResult(int resultCode, Intent data) {
                // The callback passes a copy of the result intent.
                handleLoginResult(1, resultCode, new Intent(data));
            }
        }, bundle);
    }

    /**
     * domainFlag is 17, 6 or 15 from the sign-in dialog; 7 is also tracked, and any other value is
     * navigated without tracking. EXTRA_FROM_KEY 2 marks the result as Outlook.
     */
    private void onOutlookClick(final int domainFlag) {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetCheckDialog();
            return;
        }
        switch (domainFlag) {
            case 6:
                statistics.StatisticsTracker.getInstance().track(new PageClickEvent("logo", "logo", "outlook"));
                break;
            case 7:
                statistics.StatisticsTracker.getInstance().track(new PageClickEvent("logo", "logo", "hotmail"));
                break;
            case 15:
            case 17:
                statistics.StatisticsTracker.getInstance().track(new PageClickEvent("logo", "logo", "office"));
                break;
        }
        Intent intent = new Intent();
        intent.putExtra("loginType", domainFlag);
        intent.putExtra("provider", "OutLook");
        intent.putExtra("email_address", "");
        intent.putExtra("from_add_account", true);
        sharedViewModel.getShareData(OAuthAuthenticationFragment.class).mergeData(intent.getExtras());
        navigate(R.id.oauth_login, intent.getExtras(), NavArgsFactory.defaultOptionsBuilder().build());
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_FROM_KEY", 2);
        registerFragmentResult(R.id.oauth_login, new OnFragmentResult() {
            @Override
            protected void onResult(int resultCode, Intent data) {
                handleLoginResult(2, resultCode, new Intent(data));
            }
        }, bundle);
    }

    /**
     * Produces language plus lower-cased country, for example en and US give "en_us"; onCreate
     * compares it with the saved value to detect a locale change.
     */
    private String getLanguageTag() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry().toLowerCase();
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateLayout(inflater, container);
        return view;
    }

    /**
     * Wires four entries on the inflated root; setupViews wires the remaining four after the view
     * is created.
     */
    private View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.pad_account_add, container, false);
        findViewById(rootView, R.id.click_163).setOnClickListener(this);
        findViewById(rootView, R.id.click_126).setOnClickListener(this);
        findViewById(rootView, R.id.click_qq).setOnClickListener(this);
        findViewById(rootView, R.id.click_office).setOnClickListener(this);
        return rootView;
    }

    /**
     * Without granted authority, launchAccountPicker is posted to the main thread 100 ms later;
     * with authority, account initialisation starts at once.
     */
    private void proceedAfterPermission() {
        if (!PermissionDialogUtil.checkNecessaryAuthorityAccessed()) {
            com.velberia.emailcommon.utility.Utility.getMainThreadHandler().postDelayed(() ->
                launchAccountPicker(), 100L);
        } else {
            initAccount();
        }
    }

    private void checkPrivacyAgreement() {
        AccountPrefs accountPrefs = AccountPrefs.getInstance(getContext());

        // 显示隐私政策
        final boolean needShowAgreement = !MailPrefs.get(getContext()).getPrivacyPolicy() && !KidsPrivacy.isPrivacyOpen();
        if (needShowAgreement) {
            privacyDialog = ActionBarUtils.showPrivacyDialog(getActivity(), (dialog, which) -> {
                onPrivacyAccepted(accountPrefs, dialog, which);
            });
        } else {
            proceedAfterPermission();
        }
    }

    private void setupViews(View rootView) {
        setupTitleBar();
        // Runs on every view creation, such as after rotation, so an unanswered privacy dialog
        // reappears and the authority check repeats.
        checkPrivacyAgreement();

        statistics.StatisticsTracker.getInstance().track(new PageViewEvent("logo", EventId.emptyString));
        findViewById(R.id.click_gmail).setOnClickListener(this);
        findViewById(R.id.click_others).setOnClickListener(this);
        findViewById(R.id.click_exchange).setOnClickListener(this);
        findViewById(R.id.click_icloud).setOnClickListener(this);
    }

    private void handleOauthResult(ActivityResult result) {
        handleLoginResult(101, result.getResultCode(), result.getData());
    }

    /**
     * isCheckAuthority is set before launching, so later calls do nothing. If
     * getNecessaryAuthorityActivtyIntent returns null, nothing is launched, but both flags are
     * still set.
     */
    private void launchAccountPicker() {
        if (thisActivity != null) {
            // 没有权限 直接展示授权页面
            if (!isCheckAuthority) {
                isCheckAuthority = true;
                Intent declareIntent = PermissionDialogUtil.getNecessaryAuthorityActivtyIntent(thisActivity);
                if (declareIntent != null) {
                    oauthLauncher.launch(declareIntent);
                }
                declareStarted = true;
            }
        }
    }

    /**
     * The policy is stored as accepted before dismissing, so later visits skip the dialog in
     * checkPrivacyAgreement.
     */
    private void onPrivacyAccepted(final AccountPrefs accountPrefs, DialogInterface dialog, int which) {
        // Persist privacy notice agreement.
        MailPrefs.get(getContext()).setPrivacyPolicy(true);
        // Dismiss dialog.
        dialog.dismiss();
        proceedAfterPermission();
    }

    /**
     * Maps the item index of R.array.sign_in_dialog_item to a domain flag: 0 gives 17, 1 gives 6
     * and 2 gives 15. Reordering the array changes the flag each row opens.
     */
    private void onSignInItemSelected(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                onOutlookClick(17);
                break;
            case 1:
                onOutlookClick(6);
                break;
            case 2:
                onOutlookClick(15);
                break;
        }
    }

    private void onKidsDialogResult(DialogInterface dialog, int which) {
        // Only which equal to 1 opens the user-privacy destination; any other value just lets the
        // dialog close.
        if (which == 1) {
            navigate(R.id.account_add_to_user_privacy);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_163:
                onProviderClick(1);
                break;
            case R.id.click_126:
                onProviderClick(2);
                break;
            case R.id.click_exchange:
                onProviderClick(14);
                break;
            case R.id.click_gmail:
                onGmailClick();
                break;
            case R.id.click_others:
                onProviderClick(0);
                break;
            case R.id.click_qq:
                onQqClick();
                break;
            case R.id.click_office: {
                // Built lazily once against thisActivity and reused until dismissDialogs clears
                // it.
                if (signInDialog == null) {
                    signInDialog = new AlertDialog.Builder(thisActivity).setTitle(R.string.sign_in_dialog_title)
                            .setNegativeButton(R.string.cancel, null)
                            .setItems(R.array.sign_in_dialog_item, (dialog, which) -> {
                                onSignInItemSelected(dialog, which);
                            }).create();
                }
                // Showing is skipped when the activity is missing or finishing, but the built
                // dialog is kept for the next click.
                if (thisActivity != null && !thisActivity.isFinishing()) {
                    signInDialog.show();
                }
                break;
            }
            case R.id.click_icloud:
                onProviderClick(19);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // isCheckKids comes from the arguments, which outlive recreation, so a recreated fragment
        // can show the kids dialog again.
        isCheckKids = BundleUtils.getBooleanExtra(bundle, "is_check_kids", false);

        accountAuthenticatorResponse = (AccountAuthenticatorResponse) BundleUtils.getParcelableExtra(bundle, "accountAuthenticatorResponse");
        accountType = BundleUtils.getStringExtra(bundle, "FLOW_ACCOUNT_TYPE");
        // Both flags default to false when there is no saved state, as on first creation.
        isCheckAuthority = BundleUtils.getBooleanExtra(savedInstanceState, "is_check_authority", false);
        declareStarted = BundleUtils.getBooleanExtra(savedInstanceState, "declareStarted", false);
        // Example: saved "en_us" and a current value of "fr_fr" clear isCheckAuthority, which lets
        // launchAccountPicker launch the declaration page again.
        if (!TextUtils.equals(BundleUtils.getStringExtra(savedInstanceState, "last_time_language"), getLanguageTag())) {
            if (isCheckAuthority) {
                isCheckAuthority = false;
            }
        }
        // Must stay in onCreate so the launcher is registered before the fragment starts.
        initData();
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dialogs are dismissed before super tears the view down, so no dialog window outlives the
        // view.
        dismissDialogs();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    @Override
    protected boolean isMainNav() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The kids dialog waits for granted authority. Until then isCheckKids stays true, so a
        // later resume, for example after the declaration page returns, can still show it.
        if (PermissionDialogUtil.checkNecessaryAuthorityAccessed()) {
            if (isCheckKids) {
                isCheckKids = false;
                if (KidsPrivacy.checkShowKindProvacy()) {
                    kidsCheckDialog = KidsPrivacy.createDialogAndShow(thisActivity, (dialog, which) -> {
                        onKidsDialogResult(dialog, which);
                    });
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("declareStarted", declareStarted);
        // Stored so onCreate can tell whether the locale changed across recreation.
        outState.putString("last_time_language", getLanguageTag());
        outState.putBoolean("is_check_authority", isCheckAuthority);
    }

    @Override
    public void onFragmentRestoreResult(int nestedId, int resultCode, Intent resultData, Bundle bundle) {
        super.onFragmentRestoreResult(nestedId, resultCode, resultData, bundle);
        // The bundle carries the EXTRA_FROM_KEY registered in onGmailClick or onOutlookClick; a
        // null bundle is ignored.
        if (nestedId == R.id.oauth_login && bundle != null) {
            handleLoginResult(bundle.getInt("EXTRA_FROM_KEY"), resultCode, resultData);
        }
    }

    /**
     * For type 1 (Gmail), result code 3 with an intent is tracked and logged with its error, and
     * RESULT_CANCELED is tracked and logged. Type 2 (Outlook) is only logged. For type 101,
     * RESULT_CANCELED finishes the screen and -3 leaves everything unchanged. Any other code, for
     * example RESULT_OK, marks authority accessed and starts initAccount. Codes not listed for
     * types 1 and 2 do nothing.
     */
    public void handleLoginResult(int authenticationType, int resultCode, Intent intent) {
        if (authenticationType == 1) {
            if (resultCode == 3) {
                if (intent != null) {
                    statistics.StatisticsTracker.getInstance().track(new LoginStatusEvent("oauth", "fail", "gmail", "permission"));
                    Logger2.warn("BaseFragment", "Gmail OAuth Failed with error: " + intent.getStringExtra("result_oauth_failure_error"));
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                statistics.StatisticsTracker.getInstance().track(new LoginStatusEvent("oauth", "fail", "gmail", "cancle"));
                Logger2.warn("BaseFragment", "Gmail OAuth Canceled");
            }
        } else if (authenticationType == 2) {
            if (resultCode == 3) {
                if (intent != null) {
                    Logger2.warn("BaseFragment", "OutLook OAuth Failed with error: " + intent.getStringExtra("result_oauth_failure_error"));
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Logger2.warn("BaseFragment", "OutLook OAuth Canceled");
            }
        } else if (authenticationType == 101) {
            // 101: result of the declare page launched by oauthLauncher
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            } else if (resultCode != -3) {
                PermissionDialogUtil.setNecessaryAuthorityAccessed(true);
                initAccount();
            }
        }
    }

    /**
     * Example: providerType 1 with no account type sends FLOW_MODE 8, domain_flag from
     * DomainHelper.getDomain(1) and provider_type 1. Extras are merged into LoginBasicFragment's
     * shared data before navigating so the destination can read them.
     */
    public void navigateToLogin(int providerType) {
        final Intent intent = new Intent();
        if (accountAuthenticatorResponse != null) {
            intent.putExtra("accountAuthenticatorResponse", accountAuthenticatorResponse);
        }
        if (accountType != null) {
            intent.putExtra("FLOW_MODE", 1);
            intent.putExtra("FLOW_ACCOUNT_TYPE", accountType);
        } else {
            intent.putExtra("FLOW_MODE", 8);
        }
        intent.putExtra("domain_flag", DomainHelper.getDomain(providerType));
        intent.putExtra("provider_type", providerType);
        sharedViewModel.getShareData(LoginBasicFragment.class).mergeData(intent.getExtras());
        navigate(R.id.login, intent.getExtras(), NavArgsFactory.defaultOptionsBuilder().build());
    }

}
