package com.android.email.oplusui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.android.email.login.callback.IActivityCallback;
import com.android.email.login.fragment.BaseLoginFragment;
import com.android.email.login.fragment.SettingsServerExchangeFragment;
import com.android.email.login.fragment.SettingsServerImapPop3Fragment;
import com.android.email.permissions.helper.ActivityPermissionDispatcher;
import com.android.email.providers.Account;
import com.android.email.ui.settings.AboutEmailFragment;
import com.android.email.ui.settings.AboutEmailICPFragment;
import com.android.email.utils.LogUtils;

/**
 * The settings screen: the general settings ({@link SettingsFragment}) and, switched in by name,
 * one account's settings ({@link AccountSettingFragment}), its server settings or the about pages.
 * An intent with the "uiaccount" extra opens that account's settings directly.
 */
public class SettingsAct extends CloseableActivity implements IActivityCallback {
    private static final String TAG = "SettingsAct";
    private static final String EXTRA_FRAGMENT_NAME = "settings_fragment_name";
    private static final String SAVED_ACCOUNT_ID = "saved_account_id";
    private static final String SAVED_FRAGMENT_NAME = "saved_fragment_name";

    public ActivityPermissionDispatcher mPermissionDispatcher;
    private String accountId = "";
    private String fragmentName = "";
    private Intent launchIntent;

    /** The id of the container that the settings fragments are shown in. */
    public static int getFragmentContainerId() {
        return R.id.settings_fragment_container;
    }

    /**
     * The intent that opens the account's settings; isSetup shows them as the last step of adding
     * the account, with the protocol and the server settings that were entered.
     */
    public static Intent buildIntent(Account account, String protocol, Parcelable receiveHostAuth,
            Parcelable sendHostAuth, boolean isSetup) {
        final Intent intent = new Intent();
        intent.setClassName("com.android.email", SettingsAct.class.getName());
        intent.putExtra("uiaccount", account);
        intent.putExtra("param_protocol", protocol);
        intent.putExtra("param_receive_host_auth", receiveHostAuth);
        intent.putExtra("param_send_host_auth", sendHostAuth);
        intent.putExtra("is_setup", isSetup);
        intent.putExtra(EXTRA_FRAGMENT_NAME, isSetup ? "AccountSetUpFragment" : "AccountSettingFragment");
        return intent;
    }

    /** Opens the account's settings. */
    public static void start(Context context, Account account, boolean isSetup) {
        final Intent intent = buildIntent(account, null, null, null, isSetup);
        intent.setClass(context, SettingsAct.class);
        context.startActivity(intent);
    }

    public static void openAccountSettings(Context context, Account account, boolean fromTip) {
        start(context, account, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_main);
        mPermissionDispatcher = new ActivityPermissionDispatcher(this);
        launchIntent = getIntent();
        if (savedInstanceState != null) {
            accountId = savedInstanceState.getString(SAVED_ACCOUNT_ID, "");
            fragmentName = savedInstanceState.getString(SAVED_FRAGMENT_NAME, "");
            return;
        }
        final Bundle extras = launchIntent == null ? null : launchIntent.getExtras();
        if (extras != null && extras.getParcelable("uiaccount") != null) {
            switchFragment(extras, extras.getString(EXTRA_FRAGMENT_NAME, "AccountSettingFragment"));
        } else {
            switchFragment(new Bundle(), "SettingsFragment");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_ACCOUNT_ID, accountId);
        outState.putString(SAVED_FRAGMENT_NAME, fragmentName);
    }

    private Fragment createFragment(String name, Bundle args) {
        switch (name) {
            case "SettingsFragment":
                return new SettingsFragment();
            case "AccountSettingFragment":
            case "AccountSetUpFragment":
                return new AccountSettingFragment();
            case "AboutEmailFragment":
                return new AboutEmailFragment();
            case "AboutEmailICPFragment":
                return new AboutEmailICPFragment();
            case "AccountConfigSettingActFragment":
                return createServerSettings(args);
            default:
                return null;
        }
    }

    /** The account's server settings: its protocol's login page in its setting mode. */
    private BaseLoginFragment createServerSettings(Bundle args) {
        final String protocol = args.getString("param_protocol");
        args.putString("LoginEmailProtocol", protocol);
        final BaseLoginFragment page = "eas".equals(protocol)
                ? new SettingsServerExchangeFragment() : new SettingsServerImapPop3Fragment();
        page.setAccount(args.getParcelable("param_account"));
        page.setSettingMode(true);
        page.setActivityCallback(this);
        return page;
    }

    /** Shows the settings fragment of that name with the arguments, over the current one. */
    public void switchFragment(Bundle args, String name) {
        final Fragment fragment = createFragment(name, args);
        if (fragment == null) {
            LogUtils.warn(TAG, "switchFragment: no settings page %s", name);
            return;
        }
        fragment.setArguments(args);
        final boolean first = getSupportFragmentManager()
                .findFragmentById(getFragmentContainerId()) == null;
        final androidx.fragment.app.FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction()
                        .replace(getFragmentContainerId(), fragment, name);
        if (!first) {
            transaction.addToBackStack(name);
        }
        transaction.commit();
        fragmentName = name;
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            final Fragment shown = getSupportFragmentManager()
                    .findFragmentById(getFragmentContainerId());
            fragmentName = shown == null ? "" : shown.getTag();
            if ("SettingsFragment".equals(fragmentName)) {
                accountId = "";
            }
        } else {
            super.onBackPressed();
        }
    }

    /** The account was removed: its settings page closes. */
    public void onAccountDeleted(String accountAddress) {
        LogUtils.debug(TAG, "onAccountDeleted %s", LogUtils.anonymizeAccount(accountAddress));
        accountId = "";
        if ("AccountSettingFragment".equals(fragmentName)) {
            onBackPressed();
        }
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId == null ? "" : accountId;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public Intent getLaunchIntent() {
        return launchIntent;
    }

    /** The server settings page's progress and sign-in requests leave the settings screen as it is. */
    @Override
    public void onLoginResult(String text, int code, boolean flag) {
    }

    @Override
    public void onAccountInfoUpdated(String account, String password) {
    }

    /** The server settings were checked and saved: back to the account's settings. */
    @Override
    public void onAccountChanged(com.android.emailcommon.provider.Account account) {
        onBackPressed();
    }
}
