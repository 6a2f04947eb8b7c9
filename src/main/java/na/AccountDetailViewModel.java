package na;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.email.sdk.core.callback.WpsQueryHelper;
import com.email.sdk.provider.Account2;
import com.norvavio.multiwindow.arch.livedatawrapper.WpsLiveDataCompat;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;

/**
 * One stored account of the WPS SDK, followed: the account settings page shows it and leaves once
 * it is gone (null).
 */
public class AccountDetailViewModel extends BaseViewModel {

    public AccountDetailViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Account2> getAccount(long accountId) {
        return new WpsLiveDataCompat<>(WpsQueryHelper.INSTANCE.getAccountLiveData(accountId));
    }
}
