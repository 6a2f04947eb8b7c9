/*
 * Hands out one ReentrantLock per account id, created lazily in a static map so every caller
 * asking for the same id gets the same lock object.
 */
package com.velberia.email.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LockHelper {

    private static final Map<Long, Lock> sAccountLocks =
            Collections.synchronizedMap(new HashMap<Long, Lock>());

    public static Lock obtainAccountLock(long accountId) {
        Map<Long, Lock> locks = sAccountLocks;
        Lock l = locks.get(accountId);
        if (l == null) {
            // Re-reading under the class lock stops two threads that both missed above from
            // storing different locks for one id.
            synchronized (LockHelper.class) {
                l = locks.get(accountId);
                if (l == null) {
                    l = new ReentrantLock();
                    locks.put(accountId, l);
                }
            }
        }
        return l;
    }

}
