/*
 * Saves a newly configured mail account in the background of account setup, then hands control
 * back to the provider picker. showSaveFragment adds this fragment with SetupData and a check
 * result in its arguments. onActivityCreated shows a progress dialog and starts a
 * duplicate-account check. Its callback either saves the new account or adopts the existing one
 * behind an alert, and both paths end in finishSetup. finishSetup dismisses the dialog, removes
 * this fragment, starts AccountSetupSelectActivity and finishes the host. If the fragment is
 * destroyed while an authenticator response is still held, onDestroy reports a cancel to it.
 */
package com.android.email.activity.setup;

import android.accounts.AccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.email.DuplicateAccountCheckTask;
import com.android.email.Email;
import com.android.email.MzUtility;
import com.android.email.R;
import com.android.email.activity.WaitProgressDialog;
import com.android.email.service.EmailServiceUtils;
import com.android.email.service.MailService;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.UsageStatsManager;
import com.android.emailcommon.utility.Utility;

import flyme.support.v7.app.AppCompatActivity;

import java.util.HashMap;
import com.velberia.email.activity.setup.SetupData;

public class AccountSaveFragment extends Fragment implements DuplicateAccountCheckTask.DuplicateAccountCheckCallback {
    private Context mContext;
    private Activity activity;
    /**
     * Copied from the "CheckResult" argument; login statistics are sent only when it is 0.
     */
    private int checkResult;
    private SetupData setupData;

    /**
     * The host must be an AppCompatActivity or the cast throws. The boolean is never read.
     * commitAllowingStateLoss lets this run even after the host saved its state.
     * removeSaveFragment finds the fragment by the tag used here.
     */
    public static void showSaveFragment(Activity activity, boolean unused, SetupData setupData, int checkResult) {
        FragmentTransaction transaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
        transaction.add(newInstance(unused, setupData, checkResult), "AccountSaveFragment");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Must run on the host activity. It always ends by finishing that activity, whichever branch
     * starts the next screen.
     */
    private void finishSetup() {
        WaitProgressDialog.dismissInstance();
        removeSaveFragment(activity);
        // A non-zero flow mode forwards the stored extra intent (type 3 in the picker). Flow mode
        // 0 forwards the account (type 4).
        if (setupData.getFlowMode() != 0) {
            AccountSetupSelectActivity.startWithIntent(activity, setupData.getExtraIntent());
        } else {
            Account mAccount = setupData.getAccount();
            if (mAccount != null && mAccount.mId >= 0 && checkResult == 0) {
                String emailAddress = mAccount.getEmailAddress();
                UsageStatsManager.getInstance().submitUsageIfEnabled("Login_suc", emailAddress.substring(emailAddress.indexOf("@") + 1));
                HashMap hashMap = new HashMap();
                hashMap.put("recv_server:port", new StringBuilder().append(mAccount.getOrCreateHostAuthRecv(mContext).mAddress).append(":").append(mAccount.getOrCreateHostAuthRecv(mContext).mPort).toString());
                hashMap.put("send_server:port", new StringBuilder().append(mAccount.getOrCreateHostAuthSend(mContext).mAddress).append(":").append(mAccount.getOrCreateHostAuthSend(mContext).mPort).toString());
                UsageStatsManager.getInstance().submitUsageEvent("Login_data", hashMap);
            }
            // Runs even when statistics were skipped, so a null account is forwarded as is.
            AccountSetupSelectActivity.startWithAccount(activity, mAccount);
        }
        activity.finish();
    }

    public static AccountSaveFragment newInstance(boolean unused, SetupData setupData, int checkResult) {
        AccountSaveFragment accountSaveFragment = new AccountSaveFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.android.email.setupdata", setupData);
        bundle.putInt("CheckResult", checkResult);
        accountSaveFragment.setArguments(bundle);
        return accountSaveFragment;
    }

    private void saveAccount() {
        Account mAccount = setupData.getAccount();
        // An account that is already saved is left untouched, with no authenticator answer and no
        // settings commit.
        if (mAccount.isSaved()) {
            return;
        }
        mAccount.setDisplayName(mAccount.getEmailAddress());
        if (mAccount.mHostAuthRecv == null || mAccount.mHostAuthRecv.mProtocol == null || mAccount.mEmailAddress == null) {
            Log.e("AccountSaveFragment", "in AccountSetupOptions with null mHostAuthRecv or mEmailAddress == null");
            return;
        }
        // -258 is ~257, so this clears the bits of value 1 and 256 and keeps all other existing
        // flags.
        int flags = mAccount.getFlags() & -258;
        if ("eas".equals(mAccount.mHostAuthRecv.mProtocol)) {
            mAccount.setSyncLookback(3);
            try {
                // A non-numeric version is logged and a null version (NullPointerException) is
                // ignored; in both cases the extra flag bits are not added.
                if (Double.parseDouble(mAccount.mProtocolVersion) >= 12.0d) {
                    flags |= 6272;
                }
            } catch (NumberFormatException e) {
                Log.wtf("AccountSaveFragment", "Exception thrown parsing the protocol version.", e);
            } catch (NullPointerException e2) {
            }
        }
        flags |= Account.FLAGS_NOTIFY_NEW_MAIL;
        if (setupData.getPolicy() != null) {
            flags |= Account.FLAGS_SECURITY_HOLD;
            mAccount.mPolicy = setupData.getPolicy();
        }
        // FLAGS_INCOMPLETE is always set here on top of the flags built above.
        mAccount.setFlags(flags | Account.FLAGS_INCOMPLETE);
        AccountAuthenticatorResponse response = setupData.getAccountAuthenticatorResponse();
        // The authenticator response is answered once and then cleared. Without that, the cancel
        // path would still report an error after a success.
        if (response != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("booleanResult", true);
            response.onResult(bundle);
            setupData.setAccountAuthenticatorResponse(null);
        }
        MzUtility.saveProtocolSettings(mAccount.mEmailAddress, mAccount.mHostAuthRecv.mProtocol, setupData.getIncomingOption(), setupData.getOutgoingOption(), setupData.getSecurityOption());
        // Settings are committed before remote services start, and a sync reschedule happens only
        // if MailService reports one is needed.
        AccountSettingsUtils.commitSettings(mContext, mAccount);
        EmailServiceUtils.startRemoteServices(mContext);
        if (MailService.isSyncNeeded(mContext)) {
            MailService.reschedule(mContext);
        }
    }

    /**
     * Does nothing when no fragment with this tag is attached.
     */
    public static void removeSaveFragment(Activity activity) {
        FragmentActivity fragmentActivity = (AppCompatActivity) activity;
        Fragment fragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag("AccountSaveFragment");
        if (fragment != null) {
            FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The fields are filled from the host and the arguments before super.onCreate. The
        // activity is used here to get the application context.
        this.activity = getActivity();
        mContext = this.activity.getApplicationContext();
        setupData = (SetupData) getArguments().getParcelable("com.android.email.setupdata");
        checkResult = getArguments().getInt("CheckResult");
        super.onCreate(bundle);
        if (this.activity != null) {
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public void onDestroy() {
        // A response that is still present means saveAccount never answered it; clearing it makes
        // sure it is answered only once.
        AccountAuthenticatorResponse response = setupData.getAccountAuthenticatorResponse();
        if (response != null) {
            response.onError(4, "canceled");
            setupData.setAccountAuthenticatorResponse(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDuplicateCheckResult(Account account) {
        // A null result means no matching account exists, so the new account is saved and setup
        // finishes right away.
        if (account == null) {
            saveAccount();
            finishSetup();
        } else {
            // The existing account replaces the one being set up, and saveAccount is not called on
            // this path.
            setupData.setAccount(account);
            final Runnable finishRunnable = new Runnable() {
                public void run() {
                    finishSetup();
                }
            };
            // The same runnable serves both buttons, so either choice ends in finishSetup with the
            // existing account.
            Utility.showAlertDialog(this.activity, getString(R.string.account_setup_basics_account_exists, account.mEmailAddress), finishRunnable, finishRunnable);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        try {
            // A failure to show the dialog is only printed, so the duplicate check still starts.
            WaitProgressDialog.show(getString(R.string.account_setup_saving), false).show(getActivity().getSupportFragmentManager(), "WaitProgressDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Account account = setupData.getAccount();
        HostAuth hostAuth = account.getOrCreateHostAuthRecv(mContext);
        // The check is keyed on the email address plus the incoming server address and login. Its
        // result arrives in onDuplicateCheckResult.
        new DuplicateAccountCheckTask(mContext, this, account.getEmailAddress(), hostAuth.mAddress, hostAuth.mLogin).executeParallel(new Void[0]);
        Email.updateAccountSetupState();
    }
}
