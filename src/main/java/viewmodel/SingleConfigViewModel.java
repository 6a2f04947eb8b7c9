package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;

import com.email.sdk.mail.setup.SetupData;
import com.email.sdk.provider.Account2;
import com.email.sdk.provider.Credential;
import com.email.sdk.provider.HostAuth;
import com.velberia.mail.utils.Utils;
import com.velberia.special.OauthInfo;
import com.norvavio.multiwindow.main.viewmode.BaseViewModelWithBundle;

import configcheck.SingleConfigChecker;

/**
 * The server page's check of the entered settings, kept with the page's view model so that it
 * outlives a recreation: SingleConfigChecker runs it and getResult() reports each state. Named under
 * its truncated package as its callers import it.
 */
public class SingleConfigViewModel extends BaseViewModelWithBundle {
    private final SingleConfigChecker checker;

    public SingleConfigViewModel(@NonNull Application application, SavedStateHandle handle) {
        super(application, handle);
        checker = new SingleConfigChecker(application);
    }

    public SingleConfigChecker getChecker() {
        return checker;
    }

    public LiveData<SingleConfigChecker.CheckResult> getResult() {
        return checker.getResults();
    }

    /**
     * Checks the setup data's account with the flags (AccountServerConfigCheckTask's); an OAuth sign-in
     * first gives both servers its token, under the address's provider.
     */
    public void checkConfig(SetupData setupData, int checkFlags, boolean oauth, OauthInfo oauthInfo) {
        Account2 account = setupData.getAccount();
        if (oauth && oauthInfo != null && account != null) {
            Credential credential = new Credential();
            credential.setProvider(Utils.isOutlookDomainsMail(account.getEmailAddress()) ? "OutLook" : "Gmail");
            credential.setAccessToken(oauthInfo.getAccessToken());
            credential.setRefreshToken(oauthInfo.getRefreshToken());
            credential.setExpiresAt(System.currentTimeMillis() + oauthInfo.getExpiresIn() * 1000L);
            HostAuth recv = account.getOrCreateHostAuthRecv();
            recv.setCredential(credential);
            account.getOrCreateHostAuthSend().setCredential(credential);
        }
        checker.startCheck(setupData, checkFlags);
    }

    @Override
    protected void onCleared() {
        checker.stopCheck();
        super.onCleared();
    }
}
