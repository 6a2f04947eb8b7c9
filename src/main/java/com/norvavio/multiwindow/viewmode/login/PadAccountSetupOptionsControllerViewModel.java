package com.norvavio.multiwindow.viewmode.login;

import android.accounts.AccountManagerFuture;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.providers.Account;
import com.android.email.providers.MailAppProvider;
import com.android.email.service.EmailServiceUtils;
import com.velberia.email.activity.setup.SetupData;
import com.norvavio.multiwindow.main.viewmode.BaseViewModelWithBundle;

/**
 * The tablet login's last step (written from PadAccountSetupOptionsController's calls): creates the set-up
 * account as the program's own login does (stored, added to the system's accounts, then stored without its
 * incomplete flags and announced) and hands on the program's account; when the system refuses it, the setup
 * data comes back on the error live data.
 */
public class PadAccountSetupOptionsControllerViewModel extends BaseViewModelWithBundle {
    private final MutableLiveData<SetupData> notifyCreateAccountErrorLiveData = new MutableLiveData<>();
    private final MutableLiveData<Account> onAddAccountFinishLiveData = new MutableLiveData<>();

    public PadAccountSetupOptionsControllerViewModel(@NonNull Application application, SavedStateHandle handle) {
        super(application, handle);
    }

    public LiveData<SetupData> getNotifyCreateAccountErrorLiveData() {
        return notifyCreateAccountErrorLiveData;
    }

    public LiveData<Account> getOnAddAccountFinishLiveData() {
        return onAddAccountFinishLiveData;
    }

    /** Runs on the pool; the outcome arrives on one of the two live data. */
    public void createAccount(SetupData setupData) {
        getThreadPool().execute(() -> {
            Context context = getApplication();
            com.android.emailcommon.provider.Account account = setupData.getAccount();
            account.mFlags &= ~0x20;
            AccountSettingsUtils.saveAccount(context, account);
            try {
                AccountManagerFuture<Bundle> future = EmailServiceUtils.addAccountToManager(
                        context, account, true, false, false, null);
                if (future == null) {
                    notifyCreateAccountErrorLiveData.postValue(setupData);
                    return;
                }
                future.getResult();
            } catch (Exception e) {
                notifyCreateAccountErrorLiveData.postValue(setupData);
                return;
            }
            account.mFlags &= ~0x30;
            AccountSettingsUtils.saveAccount(context, account);
            EmailServiceUtils.onAccountAdded(context);
            Account providerAccount = account.toProviderAccount();
            MailAppProvider.getInstance().updateAccount(providerAccount);
            onAddAccountFinishLiveData.postValue(providerAccount);
        });
    }
}
