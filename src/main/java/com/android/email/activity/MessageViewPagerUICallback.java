/*
 * Callbacks through which the pager controller reaches its host fragment's managers, popups and
 * toolbar items.
 */
package com.android.email.activity;

import android.app.FragmentManager;

public interface MessageViewPagerUICallback {

    FragmentManager getChildFragmentManager();

    FragmentManager getFragmentManager();

    void showOverflowMenu();

    void showRespondMenu();

    void toggleMenuItem(int res);

}
