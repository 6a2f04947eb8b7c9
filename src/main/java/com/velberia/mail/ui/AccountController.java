package com.velberia.mail.ui;

import android.database.DataSetObserver;

/**
 * The WPS mail screen's account controller: the program's, with observers told when the drawer
 * has closed (a DrawerClosedObserver registers here and runs its due work then). Written from its
 * callers.
 */
public interface AccountController extends com.android.email.ui.AccountController {

    void registerDrawerClosedObserver(DataSetObserver observer);

    void unregisterDrawerClosedObserver(DataSetObserver observer);
}
