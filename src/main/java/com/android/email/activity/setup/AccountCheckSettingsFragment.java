package com.android.email.activity.setup;

import android.app.Fragment;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.email.R;
import com.android.email.activity.WaitProgressDialog;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.velberia.email.activity.setup.SetupData;

/**
 * The Meizu setup's settings check: the setup account's receiving server, then its sending server, checked off the
 * main thread through {@link AccountSettingsChecker} while a wait dialog shows. The result (0: the settings work,
 * 1: the server refused the login, 3: another failure) goes to the server fragment that asked for the check, or
 * else to the activity as {@link Callbacks}. Written from its callers.
 */
public class AccountCheckSettingsFragment extends Fragment {
    public static final int CHECK_SETTINGS_OK = 0;
    public static final int CHECK_SETTINGS_AUTHENTICATION_ERROR = 1;
    public static final int CHECK_SETTINGS_SERVER_ERROR = 3;

    public static final String TAG = "AccountCheckSettingsFragment";

    /** What a check covers: the receiving server, the sending server (both: 3). */
    public static final int CHECK_INCOMING = 1;
    public static final int CHECK_OUTGOING = 2;

    private static final String WAIT_DIALOG_TAG = "WaitProgressDialog";

    /** The activity told of a check that no server fragment asked for. */
    public interface Callbacks {
        /** The check is over with this result; the setup state goes on with it. */
        void onAccountCheckDone(int result, SetupData setupData);

        /** A server of the setup failed its check (the check reports its failures through onAccountCheckDone). */
        void onCheckFailed(int result, HostAuth badAuth);
    }

    private AccountServerBaseFragment mTarget;
    private SetupData mSetupData;
    private int mCheckMode = CHECK_INCOMING | CHECK_OUTGOING;

    /** A check of the setup's account, for the server fragment that asked (null when the activity asked). */
    public static AccountCheckSettingsFragment newInstance(AccountServerBaseFragment target, SetupData setupData) {
        AccountCheckSettingsFragment fragment = new AccountCheckSettingsFragment();
        fragment.mTarget = target;
        fragment.mSetupData = setupData;
        return fragment;
    }

    /** A check of the target's setup, of the servers the mode names (the Amazon form's check of one form). */
    public static AccountCheckSettingsFragment newInstance(int checkMode, AccountServerBaseFragment target) {
        AccountCheckSettingsFragment fragment = newInstance(target, target.getSetupData());
        fragment.mCheckMode = checkMode;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        reportProgress();
        final android.content.Context context = getActivity().getApplicationContext();
        final Account account = mSetupData.getAccount();
        new EmailAsyncTask<Void, Void, Integer>(null) {
            @Override
            protected Integer doInBackground(Void... params) {
                AccountSettingsChecker.SettingsCheckerResult result = (mCheckMode & CHECK_INCOMING) != 0
                        ? AccountSettingsChecker.checkIncoming(account, context)
                        : AccountSettingsChecker.SettingsCheckerResult.SUCCESS;
                if (result == AccountSettingsChecker.SettingsCheckerResult.SUCCESS && account.mHostAuthSend != null
                        && (mCheckMode & CHECK_OUTGOING) != 0) {
                    result = AccountSettingsChecker.checkOutgoing(account, context);
                }
                if (result == AccountSettingsChecker.SettingsCheckerResult.SUCCESS) {
                    return CHECK_SETTINGS_OK;
                }
                MessagingException exception = result.getException();
                return exception != null && exception.getExceptionType() == MessagingException.AUTHENTICATION_FAILED
                        ? CHECK_SETTINGS_AUTHENTICATION_ERROR : CHECK_SETTINGS_SERVER_ERROR;
            }

            @Override
            protected void onSuccess(Integer result) {
                reportResult(result);
            }
        }.executeParallel();
    }

    /** The wait dialog of the check shows (again, once a certificate warning let the check go on). */
    public void reportProgress() {
        WaitProgressDialog.show(getString(R.string.account_setup_check_settings_check_msg), false)
                .show(((FragmentActivity) getActivity()).getSupportFragmentManager(), WAIT_DIALOG_TAG);
    }

    /** The wait dialog goes while a certificate warning asks the user; the check itself waits for the answer. */
    public void recoverAndDismissCheckingDialog() {
        WaitProgressDialog.dismissInstance();
    }

    private void reportResult(int result) {
        WaitProgressDialog.dismissInstance();
        if (!isAdded()) {
            return;
        }
        getFragmentManager().popBackStack();
        if (mTarget != null) {
            mTarget.onCheckSettingsComplete(result, mSetupData);
            return;
        }
        ((Callbacks) getActivity()).onAccountCheckDone(result, mSetupData);
    }
}
