package com.android.email.provider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the ids of the accounts whose setup is still running: the setup marks an account
 * incomplete when its row is first saved and complete once it is set up.
 */
public class AccountReconciler {

    private static final Set<Long> sIncompleteAccounts = Collections.synchronizedSet(new HashSet<>());

    public static void markAccountIncomplete(long accountId) {
        sIncompleteAccounts.add(accountId);
    }

    public static void markAccountComplete(long accountId) {
        sIncompleteAccounts.remove(accountId);
    }
}
