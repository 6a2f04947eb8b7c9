package configcheck;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.email.login.utils.LoginErrorDialogHelper;
import com.android.emailcommon.mail.MessagingException;
import com.email.sdk.mail.setup.AccountServerConfigCheckTask;
import com.email.sdk.mail.setup.SetupData;
import com.email.sdk.provider.Account2;

/**
 * The login pages' check of one server configuration: runs the SDK's AccountServerConfigCheckTask
 * on the set-up data and hands each state it reports on, as a CheckResult, to the observers of
 * getResults() (OnLoginSingleConfigResult). A stopped check reports nothing more.
 */
public class SingleConfigChecker implements AccountServerConfigCheckTask.ConfigCheckStateCallback {

    private final Context context;
    private final MutableLiveData<CheckResult> results = new MutableLiveData<>();
    private volatile AccountServerConfigCheckTask task;

    public SingleConfigChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public LiveData<CheckResult> getResults() {
        return results;
    }

    /** Starts the check of the account of setupData (flags as AccountServerConfigCheckTask's). */
    public void startCheck(SetupData setupData, int checkFlags) {
        stopCheck();
        task = new AccountServerConfigCheckTask(setupData, checkFlags, this);
        task.start();
    }

    public void stopCheck() {
        task = null;
    }

    @Override
    public void onStateChanged(SetupData setupData, AccountServerConfigCheckTask.LoginState progress,
            Account2 account, MessagingException result, boolean canGoBack) {
        AccountServerConfigCheckTask current = task;
        if (current == null || current.getSetupData() != setupData) {
            return;
        }
        String errorMessage = null;
        if (result != null) {
            String protocol = account.getHostAuthRecv() == null ? null : account.getHostAuthRecv().getProtocol();
            errorMessage = LoginErrorDialogHelper.Companion.buildErrorMessage(context, result,
                    account.getEmailAddress(), protocol);
        }
        results.postValue(new CheckResult(setupData, progress, account, result, errorMessage, canGoBack));
    }

    /** One state of a check, with the account, the failure and its message where it failed. */
    public static class CheckResult {
        private final SetupData setupData;
        private final AccountServerConfigCheckTask.LoginState loginState;
        private final Account2 account;
        private final MessagingException exception;
        private final String errorMessage;
        private final boolean removeAccountOnFailure;

        public CheckResult(SetupData setupData, AccountServerConfigCheckTask.LoginState loginState,
                Account2 account, MessagingException exception, String errorMessage,
                boolean removeAccountOnFailure) {
            this.setupData = setupData;
            this.loginState = loginState;
            this.account = account;
            this.exception = exception;
            this.errorMessage = errorMessage;
            this.removeAccountOnFailure = removeAccountOnFailure;
        }

        public SetupData getSetupData() {
            return setupData;
        }

        public AccountServerConfigCheckTask.LoginState getLoginState() {
            return loginState;
        }

        public Account2 getAccount() {
            return account;
        }

        public MessagingException getException() {
            return exception;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public boolean isRemoveAccountOnFailure() {
            return removeAccountOnFailure;
        }
    }
}
