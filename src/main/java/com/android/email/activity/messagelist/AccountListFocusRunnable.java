/*
 * Gives input focus to the account list of the assigned DrawerManager.
 */
package com.android.email.activity.messagelist;

class AccountListFocusRunnable implements Runnable {
    DrawerManager drawerManager;

    @Override
    public void run() {
        drawerManager.mAccountDrawerListView.requestFocus();
    }
}
