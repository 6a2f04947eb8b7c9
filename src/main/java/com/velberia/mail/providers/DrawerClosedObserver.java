package com.velberia.mail.providers;

import android.database.DataSetObserver;

import com.velberia.mail.ui.AccountController;

public abstract class DrawerClosedObserver extends DataSetObserver {
    private AccountController mController;

    public void initialize(AccountController controller) {
        mController = controller;
        controller.registerDrawerClosedObserver(this);
    }

    @Override
    public final void onChanged() {
        // Notifications are ignored until initialize has set the controller.
        if (mController != null) {
            // Drawer was closed. Proceed with any due operations.
            onDrawerClosed();
        }
    }

    /**
     * Unregisters the observer from the required {@link com.velberia.mail.ui.AccountController}
     * and cleans up any open references.
     */
    public void unregisterAndDestroy() {
        // This does nothing if initialize never ran. The controller reference itself is kept.
        if (mController != null) {
            mController.unregisterDrawerClosedObserver(this);
        }
    }

    /**
     * Call-back to do the operations necessary after the drawer has been closed.
     */
    public abstract void onDrawerClosed();
}
