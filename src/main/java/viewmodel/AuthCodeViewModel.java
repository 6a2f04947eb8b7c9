package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import com.velberia.email.activity.setup.AccountSettingCheckTask;
import com.velberia.emailcommon.WpsProvider;
import com.velberia.special.OauthInfo;
import com.norvavio.multiwindow.main.viewmode.BaseViewModelWithBundle;

import result.AuthResult;

/**
 * The NetEase authorization code page's check: the address signs in with the code as its password
 * against the provider's server settings (AccountSettingCheckTask, as the WPS phone's NtesAuthCodeActivity
 * does), and the outcome is posted to getSetupResult(). Named under its truncated package as its callers
 * import it.
 */
public class AuthCodeViewModel extends BaseViewModelWithBundle {
    private final MutableLiveData<AuthResult> setupResult = new MutableLiveData<>();

    public AuthCodeViewModel(@NonNull Application application, SavedStateHandle handle) {
        super(application, handle);
    }

    public LiveData<AuthResult> getSetupResult() {
        return setupResult;
    }

    /** Starts the check; false when no server setting is there to check (then no result follows). */
    public boolean checkSettings(String email, String password, int protocol, WpsProvider provider,
            WpsProvider defaultProvider, int flow, OauthInfo oauthInfo, int loginType, boolean isOauth) {
        AccountSettingCheckTask task = new AccountSettingCheckTask(email, password, protocol, provider,
                defaultProvider, getContext(), flow, oauthInfo, loginType, isOauth);
        task.setCheckAccountResult((setupData, exception, errorPrompt) ->
                setupResult.setValue(new AuthResult(setupData, exception)));
        return task.excute();
    }
}
