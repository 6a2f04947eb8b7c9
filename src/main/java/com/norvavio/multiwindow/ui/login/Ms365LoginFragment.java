/*
 * Runs a login through LoginApi without a screen of its own. The fragment inflates an empty
 * FrameLayout, reads its arguments, shows a progress dialog, and starts either a new sign-in or a
 * re-login. MsLoginCallBack receives the result. For a new account it either shows a
 * duplicate-address alert or builds SetupData and hands it to PadAccountSetupOptionsController;
 * for a re-login it broadcasts a status. Every outcome except account creation ends by popping
 * this screen, but only while the current destination is the login graph.
 */
package com.norvavio.multiwindow.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.navigation.NavDestination;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.velberia.email.activity.setup.SetupData;
import com.velberia.mail.graph.graph.api.LoginApi;
import com.velberia.mail.graph.graph.bean.LoginInfo;
import com.velberia.mail.graph.interfac.OnLoginAuthCallback;
import com.norvavio.mail.appcompat.app.WpsProgressDialog;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;
import com.norvavio.multiwindow.ui.BaseFragment;
import com.norvavio.multiwindow.ui.BaseFragmentWithBundle;

import miuix.appcompat.app.AlertDialog;
import nav.NavigationHelper;

public class Ms365LoginFragment extends BaseFragmentWithBundle {
    /**
     * These are argument keys read back in init; start(Account) fills the first two and
     * start(Context, int) fills the third.
     */
    public final static String RE_LOGIN_ACCOUNT_ID_KEY = "RE_LOGIN_ACCOUNT_ID_KEY";
    public final static String RE_LOGIN_ACCOUNT_Address_KEY = "RE_LOGIN_ACCOUNT_ADDRESS_KEY";
    public final static String AZURE_TYPE_KEY = "AZURE_TYPE_KEY_";

    private long reLoginAccountId;
    private String reLoginEmailAddress;
    private int azureType;
    private WpsProgressDialog mAutoLoginProgress;

    /**
     * The Intent carries only the azure type, which sends init down the signAndGetUserInfo branch
     * with no address argument set.
     */
    public static Intent start(Context context, int azureType) {
        Intent intent = new Intent();
        intent.putExtra(AZURE_TYPE_KEY, azureType);
        return intent;
    }

    /**
     * Carries the account's id and address; init re-logs in only if the id is not -1 and the
     * address is non-empty.
     */
    public static Intent start(Account account) {
        Intent intent = new Intent();
        intent.putExtra(RE_LOGIN_ACCOUNT_ID_KEY, account.mId);
        intent.putExtra(RE_LOGIN_ACCOUNT_Address_KEY, account.mEmailAddress);
        return intent;
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSta) {
        return new FrameLayout(thisActivity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceSta) {
        super.onViewCreated(view, savedInstanceSta);

        init();
    }

    private void init() {
        // Missing keys fall back to -1 for the id and the type. If a read throws, the fields not
        // yet read keep their Java defaults, 0 or null, instead of -1.
        try {
            reLoginAccountId = getLongExtra(RE_LOGIN_ACCOUNT_ID_KEY, -1);
            reLoginEmailAddress = getStringExtra(RE_LOGIN_ACCOUNT_Address_KEY);
            azureType = getIntExtra(AZURE_TYPE_KEY, -1);
        } catch (Exception e) {
        }

        mAutoLoginProgress = new WpsProgressDialog(thisActivity);
        mAutoLoginProgress.setIndeterminate(true);
        mAutoLoginProgress.setCanceledOnTouchOutside(false);
        mAutoLoginProgress.setMessage(getString(R.string.check_setup_data));
        mAutoLoginProgress.show();

        // azureType takes precedence: any value other than -1 starts a fresh sign-in and still
        // passes the re-login id along. Otherwise a re-login needs both the id and the address;
        // with neither, no login starts and the dialog stays up until finish.
        if (azureType != -1) {
            LoginApi.signAndGetUserInfo(thisActivity, reLoginEmailAddress, azureType, new MsLoginCallBack(this, reLoginAccountId));
        } else if (reLoginAccountId != -1 && !TextUtils.isEmpty(reLoginEmailAddress)) {
            LoginApi.reLogin(thisActivity,
                    reLoginEmailAddress, new MsLoginCallBack(this, reLoginAccountId));
        }
    }

    @Override
    public void finish() {
        // The dialog is dismissed only if it exists and is showing, so calling finish before init,
        // or calling it twice, does nothing extra.
        super.finish();
        if (mAutoLoginProgress != null && mAutoLoginProgress.isShowing()) {
            mAutoLoginProgress.dismiss();
        }
    }

    /**
     * Toasts and account lookups use the application context, taken once in the constructor.
     * Building the callback therefore needs the fragment to be attached.
     */
    static class MsLoginCallBack implements OnLoginAuthCallback {
        private final long reLoginAccountId;
        Context context;

        private BaseFragment fragment;

        public MsLoginCallBack(BaseFragment fragment, long reLoginAccountId) {
            this.fragment = fragment;
            this.context = fragment.getContext().getApplicationContext();
            this.reLoginAccountId = reLoginAccountId;
        }

        @Override
        public void onSuccess(LoginInfo loginInfo) {
            if (reLoginAccountId == -1) {
                // A new account whose address is already stored gets an alert, and both the OK
                // button and cancelling pop this screen.
                if (isDuplicateAccount(loginInfo)) {
                    new AlertDialog.Builder(fragment.getContext())
                            .setTitle(R.string.account_duplicate_dlg_title)
                            .setMessage(context.getString(R.string.account_duplicate_dlg_message_fmt,
                                    loginInfo.getEmail()))
                            .setPositiveButton(R.string.okay_action,
                                    (dialog, which) -> finishCurrentFragment())
                            .setCancelable(true)
                            .setOnCancelListener((dialog) -> finishCurrentFragment())
                            .create()
                            .show();
                } else {
                    SetupData setupData = new SetupData();
                    fillSetupData(loginInfo, setupData);
                    new PadAccountSetupOptionsController(fragment.requireActivity(),fragment)
                            .createAccount(setupData);
                }
            } else {
                // A re-login only reports a status for the existing account id and then leaves; no
                // SetupData is built.
                ToastHelper.sendToastBarStatusBroadcast(true, 64, reLoginAccountId);
                finishCurrentFragment();
            }
        }

        private boolean isDuplicateAccount(LoginInfo loginInfo) {
            String email = loginInfo.getEmail();
            Account account = Account.restoreAccountWithAddress(context,
                    email);
            return account != null;
        }

        private void fillSetupData(LoginInfo loginInfo, SetupData setupData) {
            setupData.setUsername(loginInfo.getEmail());
            setupData.getAccount().setMsalId(loginInfo.getMsalAccountId());
            setupData.getAccount().setGraphUserId(loginInfo.getUserId());
            setupData.getAccount().setDisplayName(loginInfo.getMailNickname());
            setupData.getAccount().setEmailAddress(loginInfo.getEmail());

            // The receive host auth is created if needed and given the graph protocol string; the
            // send host auth is only created, with whatever defaults getOrCreateHostAuthSend
            // gives.
            setupData.getAccount().getOrCreateHostAuthRecv(context).mProtocol =
                    context.getResources().getString(R.string.protocol_graph);
            setupData.getAccount().getOrCreateHostAuthSend(context);

            // OR sets bit 0x80 and keeps the other flags, while the type is overwritten outright.
            setupData.getAccount().mFlags |= 0x00000080;
            setupData.getAccount().mType = 18;

        }

        @Override
        public void onError(Throwable t) {
            Toast.makeText(context, R.string.login_failed, Toast.LENGTH_SHORT).show();
            finishCurrentFragment();
        }

        @Override
        public void onCancelled(Throwable t) {
            Toast.makeText(context, R.string.login_cancelled, Toast.LENGTH_SHORT).show();
            finishCurrentFragment();
        }

        /**
         * Pops only while the current destination is the login graph, so a callback that arrives
         * after the user has moved elsewhere does not pop an unrelated screen.
         */
        private void finishCurrentFragment() {
            NavDestination currentDestination = NavigationHelper.currentDestination(fragment);
            if (currentDestination != null && currentDestination.getId() == R.id.graph_login) {
                fragment.popBackStack();
            }
        }
    }
}
