/*
 * Runs a Microsoft 365 OAuth login behind an empty screen, with a progress dialog showing while
 * the login runs. The two start methods choose the mode through extras: an Azure application type
 * starts a new sign-in, and an account id plus address start a re-login of an existing account.
 * init reads those extras and calls LoginApi, and MsLoginCallBack handles the outcome. For a new
 * login, the callback either shows a duplicate-address dialog or fills SetupData and creates a
 * Graph account. For a re-login, it broadcasts a status for the account and finishes. Errors and
 * cancellation show a toast and finish, and finish dismisses the dialog if it is still showing.
 */
package com.velberia.graph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.velberia.email.activity.setup.AccountSetupOptionsController;
import com.velberia.email.activity.setup.DomainHelper;
import com.velberia.email.activity.setup.SetupData;
import com.velberia.mail.graph.graph.api.LoginApi;
import com.velberia.mail.graph.graph.bean.LoginInfo;
import com.velberia.mail.graph.interfac.OnLoginAuthCallback;
import com.norvavio.mail.appcompat.app.AppCompatActivity;
import com.norvavio.mail.appcompat.app.WpsProgressDialog;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;

import miuix.appcompat.app.AlertDialog;

/**
 * 微软MS365OAuth授权登录界面Activity
 */

public class Ms365LoginActivity extends AppCompatActivity {
    public static final String RE_LOGIN_ACCOUNT_ID_KEY = "RE_LOGIN_ACCOUNT_ID_KEY";
    public static final String RE_LOGIN_ACCOUNT_Address_KEY = "RE_LOGIN_ACCOUNT_ADDRESS_KEY";
    public static final String AZURE_TYPE_KEY = "AZURE_TYPE_KEY_";
    /**
     * Stays -1 unless the re-login extra is present, and the callback reads -1 as a new login.
     */
    private long reLoginAccountId;
    private String reLoginEmailAddress;
    private WpsProgressDialog mAutoLoginProgress;
    /**
     * Stays -1 unless started with an application type, and any other value selects the new
     * sign-in branch in init.
     */
    private int azureType;

    /**
     * Sets no account extras, so reLoginAccountId stays -1 and a successful login creates a new
     * account.
     */
    public static void start(Context context, int azureApplicationType) {
        Intent newLoginIntent = new Intent(context, Ms365LoginActivity.class);
        newLoginIntent.putExtra(AZURE_TYPE_KEY, azureApplicationType);
        context.startActivity(newLoginIntent);
    }

    /**
     * Sets no Azure type, so init falls through to the re-login branch, which needs both the id
     * and a non-empty address.
     */
    public static void start(Context context, Account account) {
        Intent loginIntent = new Intent(context, Ms365LoginActivity.class);
        loginIntent.putExtra(RE_LOGIN_ACCOUNT_ID_KEY, account.mId);
        loginIntent.putExtra(RE_LOGIN_ACCOUNT_Address_KEY, account.mEmailAddress);
        context.startActivity(loginIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen has no content of its own; the progress dialog and the login flow that
        // LoginApi starts are all the user sees.
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);
        init();
    }

    private void init() {
        try {
            // The -1 defaults mark extras that are absent, and the branch chosen below depends on
            // them.
            reLoginAccountId = getIntent().getLongExtra(RE_LOGIN_ACCOUNT_ID_KEY, -1);
            reLoginEmailAddress = getIntent().getStringExtra(RE_LOGIN_ACCOUNT_Address_KEY);
            azureType = getIntent().getIntExtra(AZURE_TYPE_KEY, -1);
        } catch (Exception ingore) {

        }
        // The dialog is shown before the login call and cannot be dismissed by tapping outside;
        // only finish removes it.
        mAutoLoginProgress = new WpsProgressDialog(this);
        mAutoLoginProgress.setIndeterminate(true);
        mAutoLoginProgress.setCanceledOnTouchOutside(false);
        mAutoLoginProgress.setMessage(getString(R.string.check_setup_data));
        mAutoLoginProgress.show();

        // The Azure type takes priority over re-login extras, and in this branch the address is
        // normally null and the account id -1. If neither branch matches, no login call is made.
        if (azureType != -1) {
            LoginApi.signAndGetUserInfo(this, reLoginEmailAddress, azureType, new MsLoginCallBack(
                    Ms365LoginActivity.this, reLoginAccountId));
        } else if (reLoginAccountId != -1 && !TextUtils.isEmpty(reLoginEmailAddress)) {
            // 重新登录接口
            LoginApi.reLogin(this, reLoginEmailAddress,
                    new MsLoginCallBack(Ms365LoginActivity.this, reLoginAccountId));
        }
    }

    @Override
    public void finish() {
        // Dismissing here covers every finish path (success, error, cancel, duplicate dialog) so
        // the dialog does not outlive its window.
        super.finish();
        if (mAutoLoginProgress != null && mAutoLoginProgress.isShowing()) {
            mAutoLoginProgress.dismiss();
        }
    }

    /**
     * 登陆的回调类
     */
    static class MsLoginCallBack implements OnLoginAuthCallback {
        /**
         * Used for the dialogs, the toasts and finishing the screen.
         */
        private Activity activity;
        /**
         * Application context used for string resources and for creating the HostAuth records.
         */
        Context context;
        /**
         * A value of -1 selects the new-account path in onSuccess; any other value is the id of
         * the account being re-logged in.
         */
        private final long reLoginAccountId;

        /**
         * 构造器
         *
         * @param activity
         * @param reLoginAccountId
         */
        public MsLoginCallBack(Activity activity, final long reLoginAccountId) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.reLoginAccountId = reLoginAccountId;
        }

        /**
         * 登录成功的方法回调
         *
         * @param loginInfo 登录信息
         */
        @Override
        public void onSuccess(final LoginInfo loginInfo) {
            // New login: the account is either refused as a duplicate or created from the returned
            // login info.
            if (reLoginAccountId == -1) {
                if (isDuplicateAccount(loginInfo)) {
                    // Both the OK button and a cancel close the activity, so the user returns to
                    // where the login began.
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.account_duplicate_dlg_title)
                            .setMessage(context.getString(R.string.account_duplicate_dlg_message_fmt,
                                    loginInfo.getEmail()))
                            .setPositiveButton(R.string.okay_action, (dialog, which) -> activity.finish())
                            .setCancelable(true)
                            .setOnCancelListener(dialog -> activity.finish())
                            .create()
                            .show();
                } else {
                    SetupData setupData = new SetupData();
                    fillSetupData(loginInfo, setupData);
                    // The screen is not finished here; account creation continues in
                    // AccountSetupOptionsController using this activity.
                    new AccountSetupOptionsController(activity, setupData, false).createAccount(activity,
                            setupData, false);
                }
            } else {
                // The receiver sent (false, 64) for this account when re-login was needed; this
                // sends (true, 64) for the same id once the login succeeds.
                ToastHelper.sendToastBarStatusBroadcast(true, 64, reLoginAccountId);
                activity.finish();
            }
        }

        private boolean isDuplicateAccount(LoginInfo loginInfo) {
            String email = loginInfo.getEmail();
            // A duplicate means any stored account already has the email address returned by the
            // login.
            Account duplicate = Account.restoreAccountWithAddress(activity, email);
            return duplicate != null;
        }

        /**
         * 填充 邮箱的登陆数据
         *
         * @param loginInfo
         * @param setupData
         */
        private void fillSetupData(LoginInfo loginInfo, SetupData setupData) {
            // The username and the account's email address both come from the login email; the
            // display name comes from the mail nickname.
            setupData.setUsername(loginInfo.getEmail());
            Account mAccount = setupData.getAccount();
            mAccount.setMsalId(loginInfo.getMsalAccountId());
            mAccount.setGraphUserId(loginInfo.getUserId());
            mAccount.setDisplayName(loginInfo.getMailNickname());
            mAccount.setEmailAddress(loginInfo.getEmail());
            // Marks the receive HostAuth with the Graph protocol string, the same resource that
            // InlinePicUtils compares against the account protocol.
            mAccount.getOrCreateHostAuthRecv(context).mProtocol =
                    context.getResources().getString(R.string.protocol_graph);
            // The send HostAuth is created but left with its default values.
            mAccount.getOrCreateHostAuthSend(context);
            // ORs in bit 0x80 while keeping any flags SetupData already set.
            mAccount.mFlags |= 0x80;
            mAccount.mType = DomainHelper.OFFICE_GRAPH;
        }

        /**
         * 登录失败时提示并结束界面
         *
         * @param throwable 错误 信息
         */
        @Override
        public void onError(Throwable throwable) {
            Toast.makeText(activity, R.string.login_failed, Toast.LENGTH_SHORT).show();
            activity.finish();
        }

        /**
         * 登录取消时提示并结束界面
         *
         * @param throwable 取消的错误信息
         */
        @Override
        public void onCancelled(Throwable throwable) {
            Toast.makeText(activity, R.string.login_cancelled, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
