/*
 * Passes each account emitted by the compose view model to the encrypter given at construction, so
 * the encrypter follows the current sender account.
 */
package com.norvavio.multiwindow.compose.monitor;

import androidx.lifecycle.Observer;

import com.velberia.mail.compose.ComposeEncrypter;
import com.android.email.providers.Account;
import com.norvavio.multiwindow.compose.ComposeBindingHolder;
import com.norvavio.multiwindow.compose.viewmode.ComposeViewModel;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.utils.ViewModelUtils;

public class ComposeMonitor implements ViewModeMonitor {
    private ComposeEncrypter encryptor;

    public ComposeMonitor(ComposeEncrypter encryptor) {
        this.encryptor = encryptor;
    }

    @Override
    public void monitor(LifecycleStoreOwner owner, ComposeBindingHolder bindingHolder) {
        ComposeViewModel composeViewModel = ViewModelUtils.getViewModel(owner, ComposeViewModel.class, false);
        // The observer is bound to owner's lifecycle. onAccountChange runs only while owner is
        // active, including once with the current value when it becomes active.
        composeViewModel.getAccount().observe(owner, new Observer<Account>() {
            @Override
            public void onChanged(Account account) {
                encryptor.onAccountChange(account);
            }
        });
    }
}
