package setupmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;

import com.android.emailcommon.mail.MessagingException;
import com.velberia.email.activity.setup.AccountSettingCheckTask;
import com.velberia.email.activity.setup.AutoGetDomainSetupData;
import com.velberia.emailcommon.WpsProvider;
import com.velberia.special.OauthInfo;
import com.norvavio.multiwindow.main.viewmode.BaseViewModelWithBundle;

import account.AccountHelper;
import livedata.EventLiveData;
import setupresult.BodyPartHeader;
import setupresult.ServerConfigResult;

/**
 * The sign-in page's server work: the domain's server settings from the domain configuration service
 * (AutoGetDomainSetupData), and the check of the signed-in address against them (the WPS
 * AccountSettingCheckTask, which the tablet's login uses), each outcome an event for the page. Named under
 * its truncated package as its callers import it.
 */
public class AccountSetupViewModel extends BaseViewModelWithBundle {
    private final EventLiveData<ServerConfigResult> serverConfigData = new EventLiveData<>();
    private final EventLiveData<BodyPartHeader> checkResultData = new EventLiveData<>();
    private AccountSettingCheckTask checkTask;

    public AccountSetupViewModel(@NonNull Application application, SavedStateHandle handle) {
        super(application, handle);
    }

    public EventLiveData<ServerConfigResult> getServerConfigData() {
        return serverConfigData;
    }

    public EventLiveData<BodyPartHeader> getCheckResultData() {
        return checkResultData;
    }

    /** Asks the domain configuration service for the domain's servers (the login type is its domain type). */
    public void loadProviderConfig(String domain, int loginType) {
        new AutoGetDomainSetupData((configDomain, provider, defaultProvider, domainInvalid) ->
                serverConfigData.setValue(new ServerConfigResult(configDomain, provider, defaultProvider)), loginType)
                .execute(domain);
    }

    /**
     * Checks the address with the password or the OAuth sign-in against the servers; false when no server
     * setting is there to check (then no result follows).
     */
    public boolean startCheck(String email, String password, int protocol, WpsProvider incoming,
            WpsProvider outgoing, int flow, OauthInfo oauthInfo, int loginType, boolean isOauth) {
        checkTask = new AccountSettingCheckTask(email, password, protocol, incoming, outgoing, getContext(), flow,
                oauthInfo, loginType, isOauth);
        checkTask.setCheckAccountResult((setupData, exception, errorPrompt) -> {
            MessagingException failure = exception == null || exception instanceof MessagingException
                    ? (MessagingException) exception
                    : new MessagingException(exception.getExceptionType(), exception.getMessage());
            checkResultData.setValue(new BodyPartHeader(AccountHelper.toSdkSetupData(setupData), failure, errorPrompt));
        });
        return checkTask.excute();
    }

    /** The check's outcome is handled: it is not handed on again. */
    public void resetCheck() {
        checkTask = null;
        checkResultData.clearValue();
    }
}
