package com.android.email.providers;

import android.database.DataSetObserver;

import com.android.email.ui.AccountController;

/**
 * Watches the current account of an AccountController and hands each change to onChanged.
 */
public abstract class AccountObserver extends DataSetObserver {

    private AccountController controller;

    /** Starts watching and returns the current account. */
    public Account initialize(AccountController controller) {
        if (controller == null) {
            return null;
        }
        this.controller = controller;
        controller.registerAccountObserver(this);
        return controller.getAccount();
    }

    public final Account getAccount() {
        return controller == null ? null : controller.getAccount();
    }

    @Override
    public final void onChanged() {
        if (controller != null) {
            onChanged(controller.getAccount());
        }
    }

    public abstract void onChanged(Account newAccount);

    /** Stops watching; the observer can be initialized again. */
    public void unregisterAndDestroy() {
        if (controller != null) {
            controller.unregisterAccountObserver(this);
            controller = null;
        }
    }
}
